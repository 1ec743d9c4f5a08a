/*
 * Opens an asset by path and decodes it into a Bitmap. For the drawable form, it wraps that bitmap
 * with the application resources, so density comes from them. Both go through
 * AppApplication.getApplicationContext and need it to be set.
 */
package cn.uc.un.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import cn.uc.un.sdk.common.AppApplication;

import java.io.IOException;
import java.io.InputStream;

/**
 * Images from the assets, read through the application context's AssetManager.
 */
public class AssetsHelper {

    private static final String TAG = AssetsHelper.class.getSimpleName();

    /**
     * Null when the asset can't be read.
     */
    public static Bitmap getBitmapFromAsset(String path) {
        InputStream in = null;
        try {
            in = AppApplication.getApplicationContext().getAssets().open(path);
            // decodeStream returns null for data it can't decode, which also reaches the caller as
            // null.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.e(TAG, "fail to read asset " + path, e);
            return null;
        } finally {
            // Closed only after decoding, since decodeStream reads from the open stream.
            IOUtil.close(in);
        }
    }

    /**
     * Null when the asset can't be read.
     */
    public static Drawable getDrawableFromAsset(String path) {
        Bitmap bitmap = getBitmapFromAsset(path);
        if (bitmap == null) {
            return null;
        }
        Context context = AppApplication.getApplicationContext();
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
