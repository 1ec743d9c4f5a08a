/*
 * Adapts a view to the ImageTarget the loader writes into. setBitmap and setDrawable fetch the
 * view from a weak reference and pass it to the subclass's show method. getSize reports the size
 * ImageSize.fromView takes from the view or, once the view is gone, the size limits. Subclasses
 * supply the drawing and may override the limits.
 */
package app.image.target;

import lib.image.loader.core.model.ImageSize;
import lib.image.loader.core.target.ImageTarget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Holds its view weakly and shows images in it while the view is still referenced.
 */
public abstract class BaseImageTarget implements ImageTarget {
    /**
     * Weak, so a pending load does not keep a destroyed view in memory; get returns null after the
     * view is collected.
     */
    protected Reference<View> viewReference;

    public BaseImageTarget(View view) {
        this.viewReference = new WeakReference<View>(view);
    }

    /**
     * Only called with a view that was still referenced at that moment.
     */
    protected abstract void showBitmap(Bitmap bitmap, View targetObj);

    protected abstract void showDrawable(Drawable drawable, View targetObj);

    @Override
    public void setBitmap(Bitmap bitmap) {
        View view = this.viewReference.get();
        // Nothing to show in once the view is gone.
        if (view != null) {
            showBitmap(bitmap, view);
        }
    }

    public void setDrawable(Drawable drawable) {
        View view = this.viewReference.get();
        // Nothing to show in once the view is gone.
        if (view != null) {
            showDrawable(drawable, view);
        }
    }

    /**
     * The base target sets no width limit: 0. Subclasses may take one from their view.
     */
    public int getMaxWidth() {
        return 0;
    }

    /**
     * The base target sets no height limit: 0.
     */
    public int getMaxHeight() {
        return 0;
    }

    /**
     * The view's size while it is referenced; after that the size limits.
     */
    public ImageSize getSize() {
        View view = this.viewReference.get();
        // With the base limits this fallback is 0 by 0.
        return view != null ? ImageSize.fromView(view) : new ImageSize(getMaxWidth(), getMaxHeight());
    }
}
