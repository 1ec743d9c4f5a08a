/*
 * Declares one step that receives a decoded bitmap together with the image target it should reach.
 */
package app.image.processor;

import android.graphics.Bitmap;

import lib.image.loader.core.target.ImageTarget;

public interface BitmapProcessor {
    void process(Bitmap bitmap, ImageTarget targetView);
}
