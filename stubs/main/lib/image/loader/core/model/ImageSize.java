// Stand-in for the image library's ImageSize: Universal Image Loader's ImageSize plus fromView.
package lib.image.loader.core.model;

import android.view.View;
import android.view.ViewGroup;

public class ImageSize extends com.nostra13.universalimageloader.core.assist.ImageSize {
    public ImageSize(int width, int height) {
        super(width, height);
    }

    /**
     * The view's laid-out size; where the view is not laid out yet, the size its layout params
     * fix. 0 for a side that neither gives.
     */
    public static ImageSize fromView(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getWidth();
        if (width <= 0 && params != null && params.width > 0) {
            width = params.width;
        }
        int height = view.getHeight();
        if (height <= 0 && params != null && params.height > 0) {
            height = params.height;
        }
        return new ImageSize(width, height);
    }
}
