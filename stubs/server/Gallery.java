/*
 * Part of the game server STAND-IN (see GameServer): the gift gallery, which can't be had here.
 * Not the real service. Keeps the gifts in memory, on the same port under /gallery/:
 *   GET  index.php?query=loadgifts&profileId=P&category=C   {"gifts": {"uploaded": [gifts from P],
 *                                                            "received": [gifts to P]}} in category C
 *   GET  index.php?query=loadgallery&page=N&limit=L&category=C   {"gallery": [page N (from 1) of
 *                                                            the public gifts of C, L a page],
 *                                                            "page": N, "total": their number}
 *   POST index.php?<gift fields> with a multipart "file"     stores the gift and its image, answers
 *                                                            {"status": "ok", "id": n}; without a
 *                                                            file or profile ids {"status": "error"}
 *   GET  galleryUploaded/<id>.png                           the stored image
 * A gift's JSON carries the fields as uploaded (fromProfileId, toProfileId, fromProfileName,
 * toProfileName, fbProfileUrl, giftCategory, giftDesctiption, isPublic) plus id and giftImage.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class Gallery {
    private static final String[] TEXT_FIELDS = {"fromProfileName", "toProfileName", "fbProfileUrl", "giftCategory",
            "giftDesctiption"};

    private final List<JSONObject> gifts = new ArrayList<>();
    private final Map<Integer, byte[]> images = new ConcurrentHashMap<>();

    void register(HttpServer http) {
        http.createContext("/gallery/index.php", MarketActions.http(this::index));
        http.createContext("/gallery/galleryUploaded/", MarketActions.http(ex -> {
            String name = ex.getRequestURI().getPath().substring("/gallery/galleryUploaded/".length());
            byte[] image = name.matches("\\d+\\.png") ? images.get(Integer.valueOf(name.replace(".png", ""))) : null;
            if (image == null) {
                MarketActions.send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            } else {
                MarketActions.send(ex, 200, "image/png", image);
            }
        }));
    }

    private synchronized void index(HttpExchange ex) throws Exception {
        Map<String, String> q = MarketActions.query(ex.getRequestURI().getRawQuery());
        JSONObject out;
        if ("POST".equals(ex.getRequestMethod())) {
            out = upload(q, ex.getRequestHeaders().getFirst("Content-Type"), read(ex.getRequestBody()));
        } else if ("loadgifts".equals(q.get("query"))) {
            int profile = Integer.parseInt(q.get("profileId"));
            JSONArray uploaded = new JSONArray();
            JSONArray received = new JSONArray();
            for (JSONObject gift : gifts) {
                if (gift.getString("giftCategory").equals(q.get("category"))) {
                    if (gift.getInt("fromProfileId") == profile) {
                        uploaded.put(gift);
                    }
                    if (gift.getInt("toProfileId") == profile) {
                        received.put(gift);
                    }
                }
            }
            out = new JSONObject().put("gifts", new JSONObject().put("uploaded", uploaded).put("received", received));
        } else if ("loadgallery".equals(q.get("query"))) {
            int page = Integer.parseInt(q.get("page"));
            int limit = Integer.parseInt(q.get("limit"));
            List<JSONObject> shown = new ArrayList<>();
            for (JSONObject gift : gifts) {
                if (gift.getString("giftCategory").equals(q.get("category")) && gift.getInt("isPublic") == 1) {
                    shown.add(gift);
                }
            }
            JSONArray gallery = new JSONArray();
            for (int i = Math.max(0, (page - 1) * limit); i < Math.min(shown.size(), page * limit); i++) {
                gallery.put(shown.get(i));
            }
            out = new JSONObject().put("gallery", gallery).put("page", page).put("total", shown.size());
        } else {
            out = new JSONObject().put("status", "error").put("error", "unknown query");
        }
        MarketActions.send(ex, 200, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject upload(Map<String, String> q, String type, byte[] body) throws Exception {
        byte[] file = type == null || !type.contains("boundary=") ? null
                : filePart(body, type.substring(type.indexOf("boundary=") + 9));
        if (file == null || file.length == 0 || !q.containsKey("fromProfileId") || !q.containsKey("toProfileId")) {
            return new JSONObject().put("status", "error");
        }
        int id = gifts.size() + 1;
        JSONObject gift = new JSONObject().put("id", id)
                .put("fromProfileId", Integer.parseInt(q.get("fromProfileId")))
                .put("toProfileId", Integer.parseInt(q.get("toProfileId")))
                .put("isPublic", "1".equals(q.get("isPublic")) ? 1 : 0)
                .put("giftImage", id + ".png");
        for (String field : TEXT_FIELDS) {
            gift.put(field, q.getOrDefault(field, ""));
        }
        gifts.add(gift);
        images.put(id, file);
        return new JSONObject().put("status", "ok").put("id", id);
    }

    /** The content of the part named "file" in a multipart body, or null. */
    private static byte[] filePart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"file\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        int end = start < 0 ? -1 : text.indexOf("\r\n--" + boundary, start + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, start + 4, end);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toByteArray();
    }
}
