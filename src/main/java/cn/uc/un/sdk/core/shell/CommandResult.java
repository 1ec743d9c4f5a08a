/*
 * Holds the exit code, standard output and error output of one shell run, fixed at construction.
 * It reduces them to a success flag and a single message string for callers.
 */
package cn.uc.un.sdk.core.shell;

/**
 * 命令执行结果: the exit code and the two output streams of one ShellExecutor run.
 */
public class CommandResult {

    private final int exitCode;

    private final String output;

    private final String error;

    public CommandResult(int exitCode, String output, String error) {
        this.exitCode = exitCode;
        this.output = output;
        this.error = error;
    }

    /**
     * An exit code of 0 means success; -1 means the shell never ran.
     */
    public boolean isSuccess() {
        return exitCode == 0;
    }

    /**
     * Never null: the error output when there is one, else the standard output, else "".
     */
    public String getMessage() {
        // Non-empty error output wins even when the exit code is 0, so a run that succeeded but
        // wrote to stderr reports that text.
        if (error != null && error.length() > 0) {
            return error;
        }
        return output == null ? "" : output;
    }
}
