/*
 * Copies a stream in buffer-sized chunks and reports progress to an optional listener, which can
 * stop the copy until it is mostly done. Also closes resources while ignoring errors.
 */
package app.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IoUtils {
    private static boolean shouldAbort(ProgressListener progressListener, int current, int total) {
        if (progressListener == null) {
            return false;
        }
        boolean shouldContinue = progressListener.onProgress(current, total);
        // Integer division in long, so large counts don't overflow: 400000 of 512000 gives 78, so
        // a refusal past 75% is ignored.
        if (shouldContinue || ((current * 100L) / total >= 75)) {
            return false;
        }
        return true;
    }

    public static boolean copyStream(InputStream is, OutputStream os, ProgressListener listener, int bufferSize) throws IOException {
        int current = 0;
        int total = is.available();
        // If available() gives no length, 512000 is assumed as the total. Progress can then exceed
        // 100 on larger streams.
        if (total <= 0) {
            total = 512000;
        }
        byte[] bytes = new byte[bufferSize];
        // The listener is asked once at 0 before any read, so it can cancel before a byte is
        // written. The method returns false when cancelled and true at end of stream.
        if (shouldAbort(listener, current, total)) {
            return false;
        }
        while (true) {
            int count = is.read(bytes, 0, bufferSize);
            if (count == -1) {
                os.flush();
                return true;
            }
            os.write(bytes, 0, count);
            current += count;
            if (shouldAbort(listener, current, total)) {
                return false;
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        try {
            // A null argument throws NullPointerException here, and it is swallowed like any other
            // close failure.
            closeable.close();
        } catch (Exception e) {
        }
    }
}
