package standin;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import cn.uc.un.sdk.core.downloader.DefaultDownloadService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the device that hosts the SDK, under Robolectric: the parts Android itself would
 * do. Robolectric creates no service on bindService, so the download service is created here and
 * its binder handed to the binding; the storage card is mounted with room to spare; the network is
 * the one the caller names.
 */
public final class RobolectricHost {

    private RobolectricHost() {
    }

    public static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Gives every bindService for the download service that service's binder, as Android would.
     * The service is built but not created: call create() on the controller once the SDK has set
     * its context (after the binding activity's onCreate), before the main looper runs the
     * connection. As on Android, unbinding does not call the connection's onServiceDisconnected.
     */
    public static ServiceController<DefaultDownloadService> bindDownloadService() {
        ServiceController<DefaultDownloadService> controller = Robolectric.buildService(DefaultDownloadService.class);
        shadowOf(application()).setUnbindServiceCallsOnServiceDisconnected(false);
        shadowOf(application()).setComponentNameAndServiceForBindService(
                new ComponentName(application(), DefaultDownloadService.class),
                controller.get().onBind(new Intent()));
        return controller;
    }

    /** Mounts the storage card with 1 GiB free. */
    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The counts are ShadowStatFs blocks of 4096 bytes, so 2^18 blocks give 1 GiB total, free
        // and available alike, whatever the machine really has.
        ShadowStatFs.registerStats(root, 1 << 18, 1 << 18, 1 << 18);
    }

    /**
     * Makes the given network type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE) the active one,
     * or none for -1, and sends the connectivity broadcast.
     */
    public static void setNetwork(int type) {
        ConnectivityManager manager =
                (ConnectivityManager) application().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(manager).setActiveNetworkInfo(info);
        // The test sends the connectivity broadcast itself, while on Android only the system may
        // send it.
        application().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
