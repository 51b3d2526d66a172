/*
 * Contract for resetting a fallback index and showing the next fallback in a view.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;
import android.view.View;

public interface FallbackListener {
    void resetFallbackIndex();

    void showNextFallback(Activity activity, View view);
}
