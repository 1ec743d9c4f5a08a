/*
 * Checks that DirectBitmapProcessor.process hands its bitmap to an ImageViewTarget as the very
 * same instance. The ImageView ends up with a BitmapDrawable whose bitmap is compared by identity,
 * not by pixels.
 */
package app.image.processor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.image.target.ImageViewTarget;
import cn.uc.un.sdk.HostTestCase;

import static org.junit.Assert.assertSame;

public class DirectBitmapProcessorTest extends HostTestCase {

    @Test
    public void handsTheBitmapUnchangedToTheTarget() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(3, 5, Bitmap.Config.ARGB_8888);
        new DirectBitmapProcessor().process(bitmap, new ImageViewTarget(view));
        // assertSame fails on an equal copy, so any copying or scaling on the way would fail the
        // test.
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
