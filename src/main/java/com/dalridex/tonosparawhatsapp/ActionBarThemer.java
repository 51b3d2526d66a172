/*
 * Decides on its first call whether the action bar shows an up arrow, false for the "classic"
 * style or screen 0; later arguments are ignored.
 */
package com.dalridex.tonosparawhatsapp;

import android.app.Activity;

public final class ActionBarThemer {
    private Boolean homeAsUp;

    public boolean isHomeAsUp(Activity activity, String navigationStyle) {
        if(this.homeAsUp == null) {
            this.homeAsUp = !"classic".equals(navigationStyle) && ActionBarHelper.getScreenIndex(activity) != 0;
        }
        return this.homeAsUp;
    }
}
