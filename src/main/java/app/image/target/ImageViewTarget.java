/*
 * Adapts an ImageView as an image target. Bitmaps and drawables are set directly on the view. When
 * the base class reports no size limit, the max width and height fall back to the view's own
 * private fields. The view is fetched through the inherited viewReference, and each lookup checks
 * that get() returned a view before using it.
 */
package app.image.target;

import lib.image.loader.core.model.ImageSize;
import com.nostra13.universalimageloader.utils.L;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

public final class ImageViewTarget extends BaseImageTarget {
    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    protected final void showBitmap(Bitmap bitmap, View targetObj) {
        ((ImageView) targetObj).setImageBitmap(bitmap);
    }

    @Override
    protected final void showDrawable(Drawable drawable, View targetObj) {
        ((ImageView) targetObj).setImageDrawable(drawable);
        // An AnimationDrawable shows only its first frame until started, so it is started once it
        // is on the view.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public final int getMaxWidth() {
        int width = super.getMaxWidth();
        // A value at or below zero from the base class means no limit is known there, so the
        // view's private mMaxWidth is read instead. If the view is gone, the base value is kept.
        if (width <= 0) {
            ImageView imageView = (ImageView) this.viewReference.get();
            if (imageView != null) {
                width = readIntField(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    @Override
    public final int getMaxHeight() {
        int height = super.getMaxHeight();
        // Same fallback as the width, reading mMaxHeight.
        if (height <= 0) {
            ImageView imageView = (ImageView) this.viewReference.get();
            if (imageView != null) {
                height = readIntField(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public final ImageSize getSize() {
        ImageView imageView = (ImageView) this.viewReference.get();
        // Measures the live view; the base class size is used only when the reference no longer
        // yields a view.
        return imageView != null ? ImageSize.fromView(imageView) : super.getSize();
    }

    // Reads a private int field of ImageView via reflection; 0 when unset or unavailable
    private static int readIntField(Object instance, String fieldName) {
        try {
            Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            int fieldValue = ((Integer) field.get(instance)).intValue();
            // Zero, negatives and Integer.MAX_VALUE are all treated as unset, so an unbounded view
            // yields 0 rather than a huge limit.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                return fieldValue;
            }
        } catch (Exception e) {
            // A missing field or refused access is logged and falls through to 0.
            L.e(e);
        }
        return 0;
    }
}
