/*
 * Three availability checks for downloaded files: general files, media files and web files. Only
 * the general check does more than test existence, by passing an .apk to PackageUtils.installApk.
 */
package cn.uc.un.sdk.core.common.util;

import android.content.Context;

import cn.uc.un.sdk.core.cache.file.PackageUtils;
import cn.uc.un.sdk.core.common.queue.MediaScanHelper;

/**
 * Checks a downloaded file before it is used, and hands it on where it has a next step.
 */
public final class StorageUtils {

	/**
	 * False when the file is missing. An .apk goes to the installer and its result is returned;
	 * any other file only has to exist.
	 */
	public static boolean isFileAvailable(Context context, String path) {
		if (!FileUtils.fileExists(path)) {
			return false;
		}
		// The suffix is lowercased first, so a name ending in .APK also goes to the installer.
		if (path.toLowerCase().endsWith(".apk")) {
			return PackageUtils.installApk(context, path);
		}
		return true;
	}

	/**
	 * An existing media file is also handed to the media scanner.
	 */
	public static boolean isMediaFileAvailable(Context context, String path) {
		return MediaScanHelper.scanFile(context, path);
	}

	public static boolean isWebFileAvailable(Context context, String path) {
		return FileUtils.fileExists(path);
	}
}
