/*
 * Changes file modes recursively by building a quoted chmod -R command, running it through sh,
 * logging the result message and returning its success flag.
 */
package cn.uc.un.sdk.core.shell;

import android.util.Log;

public class ChmodUtils {

    public static final String TAG = ChmodUtils.class.getSimpleName();

    public static boolean chmod(String sourcePath, String attr) {
        StringBuffer buffer = ShellExecutor.beginCommand("chmod -R", attr);
        ShellExecutor.appendArgument(buffer, sourcePath);
        CommandResult result = ShellExecutor.execute(buffer.toString());
        Log.e(TAG, result.getMessage());
        return result.isSuccess();
    }
}
