/*
 * Asks the Android media scanner to index one existing file. scanFile checks that the path is
 * non-empty and exists, then creates a helper whose constructor opens a MediaScannerConnection
 * with the helper itself as the client. Once the connection is up, onMediaScannerConnected starts
 * the scan, and onScanCompleted disconnects. Any events are passed on to listener when it is set.
 */
package cn.uc.un.sdk.core.common.queue;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * 文件扫描
 */
public class MediaScanHelper implements MediaScannerConnection.MediaScannerConnectionClient {
    private static final String TAG = MediaScanHelper.class.getSimpleName();

    private MediaScannerConnection.MediaScannerConnectionClient listener;
    private MediaScannerConnection scanner;
    private String filePath;

    private MediaScanHelper(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            Log.w(TAG, "the arg of filePath should not be empty");
            return;
        }
        this.listener = null;
        this.filePath = filePath;
        this.scanner = new MediaScannerConnection(context, this);
        this.scanner.connect();
    }

    /**
     * Returns true once a scan request has been started; the scan runs later through callbacks, so
     * true does not mean the file is already indexed.
     */
    public static boolean scanFile(Context context, String filePath) {
        boolean isSucceed = false;
        if (TextUtils.isEmpty(filePath)) {
            Log.w(TAG, "filePath is empty");

        } else if (!new File(filePath).exists()) {
            Log.w(TAG, "filePath is not exist");
        } else {
            new MediaScanHelper(context, filePath);
            isSucceed = true;
        }
        return isSucceed;
    }

    @Override
    public void onMediaScannerConnected() {
        if (scanner.isConnected()) {
            Log.d(TAG, "scan the file->" + filePath);
            // A null MIME type lets the scanner infer the type from the file.
            scanner.scanFile(filePath, null);
            if (listener != null) {
                listener.onMediaScannerConnected();
            }
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        // Disconnects once this helper's single path has been scanned.
        scanner.disconnect();
        if (listener != null) {
            listener.onScanCompleted(path, uri);
        }
    }
}
