package cn.uc.un.sdk.core.shell;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs shell commands and builds command strings for them.
 */
public class ShellExecutor {

    private static final String TAG = ShellExecutor.class.getSimpleName();


    private static String prefix = "";

    public static CommandResult execute(final String command) {
        String[] commands = new String[1];
        commands[0] = command;
        return runCommands(commands, "sh");
    }

    /**
     * Internally execute the commands: starts the given shell, writes the commands to it and collects its output.
     *
     * @param commands the commands to execute. Should include full path for any
     * non-internal binary commands.
     * @return the result holding respectively:
     * <br/>
     * <pre>
     *  process exit value (0 usually indicates a successful execution)
     *  standard output of process (String)
     *  standard error of process (String)
     * </pre>
     */
    private static CommandResult runCommands(String[] commands, String shell) {
        // A null or empty array returns exit code -1 with null output and never starts a process.
        if (null == commands || commands.length == 0) {
            return new CommandResult(-1, null, null);
        }
        Process process = null;
        DataOutputStream os = null;

        int exitCode = -1;
        StringBuilder buffer = null;
        StringBuilder stderr = null;
        BufferedReader input = null;
        BufferedReader errorResult = null;

        try {
            // Starts the shell named by the shell argument and feeds it commands on stdin.
            process = Runtime.getRuntime().exec(shell);
            os = new DataOutputStream(process.getOutputStream());
            // setting the commands
            for (String command : commands) {
                // Null entries are skipped rather than written as text.
                if (command != null) {
                    os.write(command.getBytes());
                    os.writeBytes("\n");
                    os.flush();
                }
            }
            // Without "exit" the shell keeps waiting for input and waitFor() never returns.
            os.writeBytes("exit");
            os.writeBytes("\n");
            os.flush();

            buffer = new StringBuilder();
            stderr = new StringBuilder();
            input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream()));

            // Standard error is read on its own thread while standard output is read here, so the
            // shell never blocks on a full pipe before it exits.
            final BufferedReader errors = errorResult;
            final StringBuilder errorText = stderr;
            Thread errorReader = new Thread() {
                @Override
                public void run() {
                    try {
                        String line = null;
                        while ((line = errors.readLine()) != null) {
                            errorText.append(line + "\n");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
            errorReader.start();
            String line = null;
            while ((line = input.readLine()) != null) {
                buffer.append(line + "\n");
            }
            errorReader.join();

            // On any exception before this point, exitCode stays -1.
            exitCode = process.waitFor();

        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (input != null) {
                    input.close();
                }
                if (null != errorResult) {
                    errorResult.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The process is destroyed even after a failure so no shell is left running.
            if (process != null) {
                process.destroy();
            }
        }
        Log.w(TAG, stderr == null ? "" : stderr.toString());
        return new CommandResult(exitCode,
                buffer == null ? "" : buffer.toString(),
                stderr == null ? "" : stderr.toString());
    }

    /**
     * The result starts with the prefix field, then the command and attr, each separated by single
     * spaces, with a trailing space left for the argument.
     */
    public static StringBuffer beginCommand(String command, String attr) {
        return new StringBuffer(prefix).append(" ").append(command).append(" ").append(attr).append(" ");
    }

    public static StringBuffer appendArgument(StringBuffer commandHead, String sourcePath) {
        // escape single quotes so the path cannot leave the quoted argument
        String quotedPath = sourcePath.replace("\'", "\'\\\'\'");
        commandHead.append(" \'");
        if (quotedPath.endsWith("/*")) {
            return commandHead.append(quotedPath.replace("/*", "\'")).append("/* ");
        } else {
            return commandHead.append(quotedPath).append("\' ");
        }
    }

    public static boolean isAvailable() {
        return !TextUtils.isEmpty(prefix);
    }


    /**
     * Checks the fixed directories in order and stops at the first match. Any exception makes the
     * result false.
     */
    public static boolean isBinaryInSystem(String binaryName) {

        boolean isBinaryInSystem = false;

        try {

            final String directory[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};

            for (int i = 0; i < directory.length; i++) {

                File file = new File(directory[i] + binaryName);

                if (file.exists()) {
                    isBinaryInSystem = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            isBinaryInSystem = false;
        }

        return isBinaryInSystem;
    }


}
