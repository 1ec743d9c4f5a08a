// Stand-in for the image library's target type that the app.image pieces use: only setBitmap.
package lib.image.loader.core.target;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that a BitmapProcessor produced.
 */
public interface ImageTarget {
    void setBitmap(Bitmap bitmap);
}
