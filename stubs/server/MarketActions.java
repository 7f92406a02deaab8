/*
 * Part of the game server STAND-IN (see GameServer): the other-games market. Not the real service.
 *
 * Actions: /service/app-market (the catalogues of appdata.json's "markets", as "app_market") and
 * /service/app-market/<catalog> (that catalogue's apps, as "app-market-catalog"; 404 for an
 * unknown one). Plain HTTP beside them on the same port:
 *   /apps/images/<name>.png  a small PNG for each catalogue category and each app icon the data
 *                            names (colour from the name), 404 for any other name;
 *   /apps/referrer.php       records the referrer query (from, to, campaign, action) and answers
 *                            {"status":"ok"} for a known app ("to" = an app_short_name), else 404;
 *   /gallery/...             the gift gallery stand-in (see Gallery).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class MarketActions {
    /** Referrer queries received, in order (the raw query strings). */
    public static final List<String> referrers = Collections.synchronizedList(new ArrayList<>());

    static void register(GameServer server) {
        server.on("/service/app-market", (m, data, ext) -> {
            JSONArray catalogs = catalogs(server);
            JSONArray list = new JSONArray();
            for (int i = 0; i < catalogs.length(); i++) {
                JSONObject c = catalogs.getJSONObject(i);
                list.put(new JSONObject().put("category", c.getString("category")).put("name", c.getString("name")));
            }
            return new GameServer.Reply(200, new JSONObject().put("app_market", list));
        });
        server.on("/service/app-market/([^/]+)", (m, data, ext) -> {
            JSONObject c = catalog(catalogs(server), m.group(1));
            if (c == null) {
                return new GameServer.Reply(404, new JSONObject().put("error", "no catalog " + m.group(1)));
            }
            return new GameServer.Reply(200, new JSONObject().put("app-market-catalog", c.getJSONArray("apps")));
        });

        server.http.createContext("/apps/images/", http(ex -> {
            String path = ex.getRequestURI().getPath();
            String name = path.substring("/apps/images/".length());
            if (name.endsWith(".png") && hasImage(catalogs(server), name.substring(0, name.length() - 4))) {
                send(ex, 200, "image/png", png(name));
            } else {
                send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            }
        }));
        server.http.createContext("/apps/referrer.php", http(ex -> {
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = query(query);
            JSONObject app = app(catalogs(server), q.get("to"));
            if (app == null) {
                send(ex, 404, "application/json", new JSONObject().put("status", "unknown app").toString()
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            referrers.add(query);
            JSONObject out = new JSONObject().put("status", "ok").put("app_package", app.getString("app_package"))
                    .put("campaign", q.get("campaign"));
            send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
        }));
        new Gallery().register(server.http);
    }

    /** A plain HTTP handler that may throw; a failure answers 500. */
    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    static HttpHandler http(Handler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    /** The catalogues of the app data in use (it may be replaced while the server runs). */
    private static JSONArray catalogs(GameServer server) {
        JSONArray markets = server.appData.optJSONArray("markets");
        return markets == null ? new JSONArray() : markets;
    }

    private static JSONObject catalog(JSONArray catalogs, String category) throws JSONException {
        for (int i = 0; i < catalogs.length(); i++) {
            if (catalogs.getJSONObject(i).getString("category").equals(category)) {
                return catalogs.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject app(JSONArray catalogs, String shortName) throws JSONException {
        for (int i = 0; i < catalogs.length(); i++) {
            JSONArray apps = catalogs.getJSONObject(i).getJSONArray("apps");
            for (int j = 0; j < apps.length(); j++) {
                if (apps.getJSONObject(j).getString("app_short_name").equals(shortName)) {
                    return apps.getJSONObject(j);
                }
            }
        }
        return null;
    }

    private static boolean hasImage(JSONArray catalogs, String name) throws JSONException {
        if (catalog(catalogs, name) != null) {
            return true;
        }
        for (int i = 0; i < catalogs.length(); i++) {
            JSONArray apps = catalogs.getJSONObject(i).getJSONArray("apps");
            for (int j = 0; j < apps.length(); j++) {
                if (("images/" + name + ".png").equals(apps.getJSONObject(j).optString("app_icon"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Query string to a map (values URL-decoded). */
    static Map<String, String> query(String query) {
        Map<String, String> map = new HashMap<>();
        if (query == null) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** A 16x16 PNG of one solid colour taken from the name. */
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode() | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 16; y++) {
                z.write(0);
                for (int x = 0; x < 16; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(16);
        d.writeInt(16);
        d.write(new byte[] {8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
