/*
 * Android service shell that forwards binding and lifecycle calls to the DownloadServiceProvider
 * singleton, which owns the binder, the command queue and the download manager. Because that
 * static singleton outlives any one service instance, its state stays in place when the service is
 * recreated within the same process.
 */
package cn.uc.un.sdk.core.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 下载器service
 */
public class DefaultDownloadService extends Service {

    private static final String TAG = DefaultDownloadService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG,"onUnbind...");
        return DownloadServiceProvider.getInstance().onBind(intent);
    }

    @Override
    public void onCreate() {
        Log.d(TAG,"onCreate...");
        super.onCreate();
        DownloadServiceProvider.getInstance().onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy...");
        super.onDestroy();
        DownloadServiceProvider.getInstance().onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG,"onUnbind...");
        super.onUnbind(intent);
        return DownloadServiceProvider.getInstance().onUnbind(intent);

    }


}
