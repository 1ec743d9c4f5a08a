// Stand-in for the image library's ErrorLogger: hands errors on to Universal Image Loader's log.
package lib.image.loader.util;

import com.nostra13.universalimageloader.utils.L;

public final class ErrorLogger {
    public static void log(Throwable throwable) {
        L.e(throwable);
    }
}
