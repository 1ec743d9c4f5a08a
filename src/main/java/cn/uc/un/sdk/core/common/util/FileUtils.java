/*
 * Path-string helpers split a path into its file name and that name without extension, while the
 * file helpers check existence, create parent folders, rename, copy and delete recursively.
 * copyFileOrDir and renameFile both call createParentDirs, which relies on getParentPath, so the
 * destination folder exists before anything is written. Failures are mostly printed or logged and
 * reported as a false result rather than thrown.
 */
package cn.uc.un.sdk.core.common.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {

    private static final String TAG = FileUtils.class.getSimpleName();

	/**
	 * 从一个完整文件路径中提取不带扩展名的文件名
	 * @param path 文件路径
	 * @return 文件名
	 */
	public static String getNameWithoutExtension(String path) {
		// For example, "/sdcard/x/a.apk" becomes "a.apk" and then "a".
		String name = getFileName(path);
		return removeExtension(name);
	}

	/**
	 * 复制文件或文件夹
	 *
	 * @param srcPath 源文件或者文件夹
	 * @param desPath 目标文件或者文件夹
	 */
    public static boolean copyFileOrDir(String srcPath, String desPath) {
        boolean bResult = false;
        // The source must exist and the destination's parent folder must exist or be created;
        // otherwise false is returned and nothing is copied.
        if (fileExists(srcPath) && createParentDirs(desPath)) {
            File srcFile = new File(srcPath);
            if (srcFile.isFile()) {
				Log.d(TAG, "copyFileOrDir for " + srcPath + " and size = " + srcFile.length());
                bResult = copyFile(srcPath, desPath);
            } else {
                // A directory is copied by recursing on each child under the same name; the first
                // failing child returns false at once, leaving the children already copied in
                // place.
                File[] files = srcFile.listFiles();
                // listFiles gives null on an I/O error; that case, like an empty directory, is
                // counted as success.
                if (files != null) {
                    for (File file : files) {
                        if (!copyFileOrDir(srcPath + File.separator + file.getName(), desPath + File.separator + file.getName()))
                            return false;
                    }
                }
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * 去除文件名中的后缀名
     */
    public static String removeExtension(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            // lastIndexOf strips only the final suffix: "a.b.txt" gives "a.b", and ".bashrc" gives
            // an empty string. Null or empty input is returned unchanged.
            int index = fileName.lastIndexOf(".");
            if (index != -1) {
                fileName = fileName.substring(0, index);
            }
        }
        return fileName;
    }

    /**
     * 文件重命名
     *
     * @param oldPath 原文件路径
     * @param newPath 新文件路径
     */
    public static boolean renameFile(String oldPath, String newPath) {
        boolean bOk = false;
        try {
            File file = new File(oldPath);
            // A missing source returns false without touching the target.
            if (file.exists()) {
                File toFile = new File(newPath);
                // An existing target is deleted first; if the rename then fails, the target stays
                // gone. A rename onto the same path keeps the file.
                if (toFile.exists() && !toFile.equals(file)) {
                    toFile.delete();
                }
                // The target's parent folder is created first so that renameTo does not fail on a
                // missing directory.
                if (createParentDirs(newPath)) {
                    if(file.renameTo(toFile)){ //renameTo：若Src不存在，100%会失败
                        bOk=true;
                    }
                }
            }
        } catch (Exception e) {//可能存在NPE释出
            e.printStackTrace();
        }
        return bOk;

    }

    /**
     * 根据传入的文件路径，获取一个文件名
     *
     * @param path 文件路径
     */
    public static String getFileName(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Splits on File.separator, so "/sdcard/x/a.apk" gives "a.apk", a trailing separator
            // gives an empty string, and a path with no separator comes back whole.
            int index = path.lastIndexOf(File.separator);
            if (index != -1) {
                path = path.substring(index + 1);
            }
        }
        return path;
    }

    /**
     * Streams srcPath into desPath in 8 KB chunks, overwriting any existing target; on failure the
     * partial target is deleted and false is returned.
     */
    private static boolean copyFile(String srcPath, String desPath) {
        boolean bOk = false;
        InputStream in = null;
        long startTime = System.currentTimeMillis();
        FileOutputStream out = null;
        try {
            in = new FileInputStream(srcPath);
            out = new FileOutputStream(desPath);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            bOk = true;
        } catch (Exception e) {
            e.printStackTrace();
            File nullFile = new File(desPath);//最终失败时，删除目标文件
            nullFile.delete();
        }finally {
            // Sits in finally, so the elapsed time is logged on success and failure alike.
            Log.d(TAG, "copyFileOrDir for " + srcPath + " and cost time = " + (System.currentTimeMillis() - startTime));
            // Each stream is closed in its own try, so a failing close of one still lets the other
            // close.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return bOk;
    }

	/**
	 * 获得传入文件路径的父路径。如果传入的是一个文件夹，直接返回本身。
	 * @param original 原始文件路径，必须有效
	 */
	public static String getParentPath(String original) {
        if (TextUtils.isEmpty(original)) {
            return original;
        }
		File dir = new File(original);
		// An existing directory is its own result, so createParentDirs on a folder path ensures
		// that folder rather than its parent.
		if (dir.exists() && dir.isDirectory()) {
			return original;
		}

        int index = original.lastIndexOf(File.separator);
        // A bare name such as "a.txt" yields an empty string, which createParentDirs treats as
        // failure.
        if (index == -1) {
            return "";
        }

        // For example, "/sdcard/x/a.apk" gives "/sdcard/x", while "/a.txt" gives an empty string
        // because the separator sits at index 0.
        return original.substring(0, index);
    }

    /**
     * 创建一个文件对应的父目录
     */
    public static boolean createParentDirs(String path) {
        String parent = getParentPath(path);
        if (TextUtils.isEmpty(parent)) {
            return false;
        }

        File localFile = new File(parent);
        if (localFile.exists() && localFile.isDirectory()) {
            return true;
        }
        // mkdirs creates every missing level; its false result, such as when a plain file already
        // holds that name, is returned as-is.
        return localFile.mkdirs();
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String filePath) {
        // Null or empty paths are logged and reported as missing instead of reaching the File
        // constructor.
        if (TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "filePath is null");
            return false;
        }
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 删除一个文件或文件夹，支持递归删除
     *
     * @param filePath 需要删除的文件或文件夹路径
     */
    public static boolean deleteFileOrDir(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) { //文件或文件夹不存在的话，直接返回删除成功
            return true;
        }
        //存在的话，判断文件类型
        if (file.isFile()) {
            return file.delete();
        } else {
            try { //文件夹的话，递归删除
            	boolean deleteOk = true;
                File[] files = file.listFiles();
                if (files != null) {
					// Children are removed depth-first; the first failure stops the loop, so the
					// directory itself is kept and false is returned.
					for (int i = 0; i < files.length; i++) {
						if (!deleteFileOrDir(files[i].getAbsolutePath())) {
							deleteOk = false;
							break;
						}
					}
                }
				if (deleteOk) {
					// 如果文件夹里面全部都删除成功了，再删除（空）文件夹。这样可以避免递归遍历子目录时，中间不完整的空目录
					deleteOk = file.delete();
				}
                return deleteOk;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached only when an exception interrupted deleting a directory.
        return false;
    }

}
