// Stand-in for the game's server, which can't be had: a small HTTP server on 127.0.0.1 for the
// start example and the tests. It answers from its requests and its data file standin/games.json.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * POST /mapi/game.detail {gameId, chId}: the game of games.json, or {"data":null}.
 * GET /files/NAME: a file of filesDir (Range gives 206). GET /logos/NAME: a logo of standin/logos/.
 * GET /portal/index.html: the portal page. POST /mapi/stat.realtime and /mapi/log.upload: kept.
 */
public final class GameServer {

    private static final String[] KEPT_POSTS = {"/mapi/stat.realtime", "/mapi/log.upload"};

    private final HttpServer server;
    private final File filesDir;
    private final JSONObject data;
    private final Map<String, List<String>> received = new HashMap<>();

    private GameServer(HttpServer server, File filesDir, JSONObject data) {
        this.server = server;
        this.filesDir = filesDir;
        this.data = data;
    }

    /** Binds 127.0.0.1; port 0 takes any free port. */
    public static GameServer start(int port, File filesDir) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(readAll(GameServer.class.getResourceAsStream("games.json")),
                    StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad games.json", e);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        GameServer gs = new GameServer(http, filesDir, data);
        http.createContext("/", exchange -> {
            try {
                gs.handle(exchange);
            } catch (Exception e) {
                gs.send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        http.start();
        return gs;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Bodies of the POSTs got on that path, in order. */
    public List<String> received(String path) {
        synchronized (received) {
            return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException, JSONException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("POST".equals(method) && path.equals("/mapi/game.detail")) {
            JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            sendJson(ex, new JSONObject().put("data", gameDetail(req.optString("gameId"))));
        } else if ("POST".equals(method) && List.of(KEPT_POSTS).contains(path)) {
            int count;
            synchronized (received) {
                List<String> bodies = received.computeIfAbsent(path, k -> new ArrayList<>());
                bodies.add(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                count = bodies.size();
            }
            sendJson(ex, new JSONObject().put("data", new JSONObject().put("received", count)));
        } else if ("GET".equals(method) && path.startsWith("/files/")) {
            sendFile(ex, new File(filesDir, path.substring("/files/".length())));
        } else if ("GET".equals(method) && path.startsWith("/logos/")) {
            InputStream logo = GameServer.class.getResourceAsStream("logos/" + path.substring("/logos/".length()));
            if (logo == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "image/png", readAll(logo));
            }
        } else if ("GET".equals(method) && path.equals("/portal/index.html")) {
            send(ex, 200, "text/html; charset=utf-8", portalPage().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** The game of that id with URLs on this server, or null. */
    private Object gameDetail(String gameId) throws JSONException {
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            if (String.valueOf(game.getInt("gameId")).equals(gameId)) {
                File file = new File(filesDir, game.getString("file"));
                return new JSONObject()
                        .put("gameId", game.getInt("gameId"))
                        .put("name", game.getString("name"))
                        .put("downloadUrl", baseUrl() + "/files/" + game.getString("file"))
                        .put("logoUrl", baseUrl() + "/logos/" + game.getString("logo"))
                        .put("instruction", game.getString("instruction"))
                        .put("category", game.getString("category"))
                        .put("size", String.format(Locale.US, "%.2f", file.length() / 1048576.0));
            }
        }
        return JSONObject.NULL;
    }

    private String portalPage() throws JSONException {
        StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(data.getString("title")).append("</title></head><body><ul>");
        JSONArray games = data.getJSONArray("games");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            sb.append("<li><img src=\"/logos/").append(game.getString("logo")).append("\"> ")
                    .append(game.getString("name")).append(" (").append(game.getString("category")).append(")</li>");
        }
        return sb.append("</ul></body></html>").toString();
    }

    /** The whole file, or with "Range: bytes=START-[END]" that part of it (206). */
    private void sendFile(HttpExchange ex, File file) throws IOException {
        if (!file.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        long total = file.length();
        long start = 0;
        long end = total - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        boolean partial = range != null && range.startsWith("bytes=");
        if (partial) {
            String[] parts = range.substring("bytes=".length()).split("-", 2);
            start = Long.parseLong(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(parts[1].trim()));
            }
            if (start > end) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + total);
                send(ex, 416, "text/plain", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        byte[] body = new byte[(int) (end - start + 1)];
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            raf.readFully(body);
        }
        send(ex, partial ? 206 : 200, "application/octet-stream", body);
    }

    private void sendJson(HttpExchange ex, JSONObject json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in; ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            is.transferTo(out);
            return out.toByteArray();
        }
    }
}
