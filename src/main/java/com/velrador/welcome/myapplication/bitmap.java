/*
 * Mutable holder for one Android Bitmap, null until setBitmap is called.
 */
package com.velrador.welcome.myapplication;

import android.graphics.Bitmap;

public class bitmap {
    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
