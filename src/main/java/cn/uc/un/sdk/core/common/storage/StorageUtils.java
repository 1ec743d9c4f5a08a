/*
 * Static helpers that check whether external storage is mounted, return its absolute path or null,
 * and compute free, used and total bytes for any path through StatFs.
 */
package cn.uc.un.sdk.core.common.storage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class StorageUtils {

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 获取存储信息，失败返回{0, 0, 0}
	 * @param path 传入的路径，必须有效
	 * @return {空闲：已使用：全部大小}
	 */
	public static long[] getStorageStats(String path) {
		// Left zero-filled so that a failing StatFs call returns {0, 0, 0} instead of throwing.
		long[] stats = new long[3];
		try {
			StatFs fs = new StatFs(path);
			long blockSize = fs.getBlockSize();
			long availableBlocks = fs.getAvailableBlocks();
			long totalBlocks = fs.getBlockCount();

			// Byte counts are block counts times block size: 250 free of 1000 blocks at 4096 bytes
			// gives 1,024,000 free, 3,072,000 used and 4,096,000 total.
			stats[0] = availableBlocks * blockSize;
			stats[1] = (totalBlocks - availableBlocks) * blockSize;
			stats[2] = totalBlocks * blockSize;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return stats;
	}

	public static String getExternalStoragePath() {
		// Returns null rather than a path when storage is not mounted, so callers must check
		// before building file paths.
		if (!isExternalStorageMounted()) {
			return null;
		}
		File dir = Environment.getExternalStorageDirectory();
		return dir.getAbsolutePath();
	}

}
