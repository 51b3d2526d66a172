/*
 * Decodes a drawable resource into a full-size bitmap on the calling thread and sets it on an
 * ImageView.
 */
package com.dalridex.tonosparawhatsapp;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public final class ImageLoader {
    public static void loadImage(ImageView imageView, Resources resources, int resId) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
    }
}
