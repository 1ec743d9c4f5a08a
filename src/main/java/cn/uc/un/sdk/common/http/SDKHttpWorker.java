/*
 * Makes one blocking JSON POST per call. The path is appended to the configured server URL and the
 * body goes out as UTF-8. The whole reply is then buffered and parsed into a Response that exposes
 * its data object. Streams and connection are closed in finally, whether the call succeeds or
 * throws.
 */
package cn.uc.un.sdk.common.http;

import android.content.Context;

import app.io.IoUtils;
import cn.uc.un.sdk.common.AppCommonConfig;
import cn.uc.un.sdk.common.util.IOUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON to the server named by AppCommonConfig.getServerUrl().
 */
public class SDKHttpWorker {

    /**
     * Used for connecting and again for each wait on the reply, so a stalled server fails the call
     * instead of blocking forever.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Blocks until the reply is read, so it must not run on the UI thread. A failed connection,
     * an error status or a reply that is not JSON throws.
     */
    public static Response syncPost(String path, JSONObject body, Context context) throws IOException, JSONException {
        // The path is joined as is, so it needs its leading slash, e.g. server_url followed by
        // /mapi/stat.realtime. With no config loaded, the URL is the path alone and the URL
        // constructor throws MalformedURLException.
        HttpURLConnection conn = (HttpURLConnection) new URL(AppCommonConfig.getServerUrl() + path).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.flush();
            // getInputStream throws for an error status.
            in = conn.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            // No listener is given, so nothing can stop the copy before the stream ends.
            IoUtils.copyStream(in, reply, null, 4096);
            return new Response(new JSONObject(reply.toString("UTF-8")));
        } finally {
            IOUtil.close(out);
            IOUtil.close(in);
            // Runs after both streams are closed, releasing the connection even when writing or
            // reading threw.
            conn.disconnect();
        }
    }

    /**
     * A reply of the server.
     */
    public static final class Response {

        private final JSONObject json;

        Response(JSONObject json) {
            this.json = json;
        }

        /**
         * The reply's "data" object, or null when it has none.
         */
        public JSONObject getData() {
            return json.optJSONObject("data");
        }
    }
}
