/*
 * Callback a copy loop calls with current and total counts to ask whether it should go on.
 */
package app.io;

/**
 * Told how far a copy has come; returning false asks IoUtils.copyStream to stop.
 */
public interface ProgressListener {
    boolean onProgress(int current, int total);
}
