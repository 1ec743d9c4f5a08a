/*
 * Exercises ImageViewTarget against a real ImageView, first while the view is reachable and then
 * after its reference is cleared. While the view exists, a bitmap is shown wrapped in a
 * BitmapDrawable, a plain drawable is shown as is, and an AnimationDrawable is also started. The
 * target reports its maximum size from the view's max width and height, and its size from the
 * view's layout params.
 */
package app.image.target;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.uc.un.sdk.HostTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ImageViewTargetTest extends HostTestCase {

    @Test
    public void showsImagesAndReportsViewLimitsUntilTheViewIsGone() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        ImageViewTarget target = new ImageViewTarget(view);
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        target.setBitmap(bitmap);
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());

        ColorDrawable color = new ColorDrawable(0xffff0000);
        target.setDrawable(color);
        assertSame(color, view.getDrawable());

        AnimationDrawable animation = new AnimationDrawable();
        animation.addFrame(new ColorDrawable(0xff00ff00), 100);
        target.setDrawable(animation);
        assertSame(animation, view.getDrawable());
        assertTrue(animation.isRunning());

        // Before any limits are set on the view, the target reports 0 for both maxima.
        assertEquals(0, target.getMaxWidth());
        assertEquals(0, target.getMaxHeight());
        view.setMaxWidth(50);
        view.setMaxHeight(40);
        // The layout params (30 by 20) feed getSize, while the max values (50 by 40) feed
        // getMaxWidth and getMaxHeight, so each pair is checked separately.
        view.setLayoutParams(new ViewGroup.LayoutParams(30, 20));
        assertEquals(50, target.getMaxWidth());
        assertEquals(40, target.getMaxHeight());
        assertEquals(30, target.getSize().getWidth());
        assertEquals(20, target.getSize().getHeight());

        // Clearing viewReference makes the target act as if its view were gone: all four numbers
        // fall to 0.
        target.viewReference.clear();
        assertEquals(0, target.getMaxWidth());
        assertEquals(0, target.getMaxHeight());
        assertEquals(0, target.getSize().getWidth());
        assertEquals(0, target.getSize().getHeight());
        target.setBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // The new 2 by 2 bitmap never reached the view, which still shows the earlier animation.
        assertSame(animation, view.getDrawable());
    }
}
