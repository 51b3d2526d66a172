/*
 * Replaces a placeholder with a newly inflated layout at the same child index in its parent and
 * returns the new view, or returns null when the parent is not a ViewGroup, which includes having
 * no parent.
 */
package com.dalridex.tonosparawhatsapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

final class ViewFinder {
    static View inflateInPlace(View placeholder, int layoutId) {
        ViewParent parent = placeholder.getParent();
        if(!(parent instanceof ViewGroup)) {
            return null;
        }

        ViewGroup group = (ViewGroup)parent;
        int index = group.indexOfChild(placeholder);
        View view = LayoutInflater.from(placeholder.getContext()).inflate(layoutId, group, false);
        group.removeViewAt(index);
        group.addView(view, index);
        return view;
    }
}
