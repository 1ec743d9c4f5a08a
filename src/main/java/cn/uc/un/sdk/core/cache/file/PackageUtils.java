/*
 * Reads package metadata from APK files and hands an APK to the system installer.
 * getArchivePackageInfo parses an archive with no flags and backs isValidPackageArchive, while
 * getArchiveAppLabel parses it again with activity info. Each method catches its own failures and
 * returns null or false rather than throwing.
 */
package cn.uc.un.sdk.core.cache.file;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import cn.uc.un.sdk.core.shell.ChmodUtils;

import java.io.File;
import java.lang.reflect.Field;

public final class PackageUtils {

    // Android package installation location.
    private static Field installLocationField;

    static {
        try {
            // The field is looked up by reflection on PackageInfo first, then on ApplicationInfo;
            // if neither declares it, installLocationField stays null.
            installLocationField = PackageInfo.class
                    .getField("installLocation");
        } catch (NoSuchFieldException e) {

            try {
                installLocationField = ApplicationInfo.class.getField("installLocation");
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            }

        }
    }


    public static PackageInfo getArchivePackageInfo(Context context, String sourcePath) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageArchiveInfo(sourcePath, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getArchiveAppLabel(Context context, String archiveSourcePath) {
        String label = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageArchiveInfo(archiveSourcePath, PackageManager.GET_ACTIVITIES);
            if (packageInfo == null) {
                return null;
            }
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Both source paths are pointed at the archive before loadLabel, so the label is read
            // from the archive's own resources rather than from an installed package.
            appInfo.sourceDir = archiveSourcePath;
            appInfo.publicSourceDir = archiveSourcePath;
            label = (String) appInfo.loadLabel(pm);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return label;
    }

    public static boolean isValidPackageArchive(Context context, String sourcePath) {
        return getArchivePackageInfo(context, sourcePath) != null;
    }

    public static boolean installApk(final Context context, final String apkPath) {
        Log.d("SPPPackageUtils", "system install package for " + apkPath);

        boolean success = true;
        try {
            // Files under getFilesDir are private to the app, so they get mode 755 before another
            // process opens them; paths elsewhere are left unchanged.
            if (apkPath.startsWith(context.getFilesDir().getAbsolutePath())) {
                ChmodUtils.chmod(apkPath, "755");
            }
            Uri uri = Uri.fromFile(new File(apkPath));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK is required because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } catch (Exception e) {
            // The result only says whether the activity was started, not whether installation
            // succeeded.
            success = false;
            e.printStackTrace();
        }
        return success;
    }

}
