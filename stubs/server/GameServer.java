/*
 * STAND-IN for the game's server, which can't be had here. It listens on this machine only, keeps
 * its state in memory and answers the SDK's requests. Not the real service.
 *
 * Wire form (what HttpProcessor sends): POST of {"id", "action", "method", "data", "ext"} as JSON
 * to the server URL; the answer is HTTP 200 with {"status": code, "data": object or array}, where
 * code is the status the controllers read (200, 201, 211, ...).
 *
 * Alone: java -cp <build dir>/classes:<android-all jar, for org.json> server.GameServer [port]
 * [app data file]; another app data file (e.g. with a newer app_ext version_code) gives the app an
 * update notice.
 */
package server;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    public static final int DEFAULT_PORT = 8765;
    public static final String DEFAULT_APP_DATA = "stubs/server/appdata.json";

    /** One action: gets the match of the action path, the request's data and ext. */
    public interface Action {
        Reply handle(Matcher path, JSONObject data, JSONObject ext) throws Exception;
    }

    /** Status code the controllers read, and a JSONObject or JSONArray body (or null). */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private static class Route {
        final Pattern pattern;
        final Action action;

        Route(Pattern pattern, Action action) {
            this.pattern = pattern;
            this.action = action;
        }
    }

    private static GameServer running;

    public final HttpServer http;
    /** The app data file's content: app, app_ext, markets, achievements, awards. */
    public volatile JSONObject appData;
    /** Users by user id, in the JSON form the User model reads. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** device_id -> user id. */
    public final Map<String, String> deviceUsers = new ConcurrentHashMap<>();
    private final List<Route> routes = new ArrayList<>();

    public GameServer(int port, File appDataFile) throws IOException {
        loadAppData(appDataFile.getPath());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        Actions.registerAll(this);
    }

    /** Replaces the app data with that of the given file (e.g. one with a newer version_code). */
    public void loadAppData(String path) throws IOException {
        try {
            appData = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad app data file " + path, e);
        }
    }

    /** Registers an action for the action paths that match the regular expression. */
    public void on(String regex, Action action) {
        routes.add(new Route(Pattern.compile(regex), action));
    }

    /** The user a device belongs to, or null. */
    public JSONObject userOfDevice(String deviceId) {
        String id = deviceId == null ? null : deviceUsers.get(deviceId);
        return id == null ? null : users.get(id);
    }

    Reply dispatch(String action, JSONObject data, JSONObject ext) throws Exception {
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(action);
            if (m.matches()) {
                return route.action.handle(m, data, ext);
            }
        }
        return new Reply(404, new JSONObject().put("error", "unknown action " + action));
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            answer(ex);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void answer(HttpExchange ex) throws IOException, JSONException {
        Reply reply;
        try {
            JSONObject req = new JSONObject(read(ex.getRequestBody()));
            JSONObject data = req.optJSONObject("data");
            JSONObject ext = req.optJSONObject("ext");
            reply = dispatch(req.getString("action"), data == null ? new JSONObject() : data,
                    ext == null ? new JSONObject() : ext);
        } catch (Exception e) {
            reply = new Reply(500, new JSONObject().put("error", String.valueOf(e)));
        }
        JSONObject out = new JSONObject().put("status", reply.status);
        out.put("data", reply.body == null ? JSONObject.NULL : reply.body);
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    /** Starts one server on the default port for this process, unless one already runs. */
    public static synchronized GameServer ensureStarted() throws IOException {
        if (running == null) {
            running = new GameServer(DEFAULT_PORT, new File(DEFAULT_APP_DATA));
            running.start();
        }
        return running;
    }

    /** Args: [port] [app data file]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File file = new File(args.length > 1 ? args[1] : DEFAULT_APP_DATA);
        new GameServer(port, file).start();
        System.out.println("game server stand-in on http://127.0.0.1:" + port + "/");
    }
}
