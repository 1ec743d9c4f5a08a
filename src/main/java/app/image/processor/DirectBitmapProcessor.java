/*
 * Hands the bitmap to the target exactly as received, with no transformation before setBitmap is
 * called.
 */
package app.image.processor;

import android.graphics.Bitmap;

import lib.image.loader.core.target.ImageTarget;

public final class DirectBitmapProcessor implements BitmapProcessor {
    @Override
    public final void process(Bitmap srcBitmap, ImageTarget targetView) {
        targetView.setBitmap(srcBitmap);
    }
}
