/*
 * Holds the bitmap shown in one grid cell for a picked video.
 */
package com.evnonex.videomerge;

import android.graphics.Bitmap;

class Thumbnail {
    private Bitmap bitmap;
    Thumbnail(Bitmap bitmap)
    {
        this.bitmap = bitmap;
    }
    public Bitmap getBitmap()
    {
        return bitmap;
    }
}
