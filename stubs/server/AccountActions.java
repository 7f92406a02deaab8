/*
 * Part of the game server STAND-IN (see GameServer): the account actions (login, logout, register,
 * password reset, login name / email / password update) and the avatar upload, which the real
 * service takes as a multipart POST at its own address. Passwords and avatars are kept in memory.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class AccountActions {
    static final int MIN_PASSWORD_LENGTH = 6;
    static final int SUGGESTIONS = 3;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

    static void register(GameServer server) {
        // user id -> password, for registered users
        Map<String, String> passwords = new ConcurrentHashMap<>();
        // file name (user id and type) -> uploaded avatar image
        Map<String, byte[]> avatars = new ConcurrentHashMap<>();

        // 200 and the user (now on this device) for a registered login name or email with its
        // password; 201 when no registered user has that login name or email, 202 when the
        // password is wrong.
        server.on("/service/user/([^/]+)/login", (m, data, ext) -> {
            JSONObject user = findRegistered(server, data.optString("login_or_email"));
            if (user == null) {
                return new GameServer.Reply(201, new JSONObject());
            }
            if (!data.optString("password").equals(passwords.get(user.getString("id")))) {
                return new GameServer.Reply(202, new JSONObject());
            }
            server.deviceUsers.put(deviceId(m, ext), user.getString("id"));
            return new GameServer.Reply(200, new JSONObject().put("user", user.put("device_id", deviceId(m, ext))));
        });

        // 200 and the device's own (device) user, which the device is back to.
        server.on("/service/user/([^/]+)/logout", (m, data, ext) -> {
            JSONObject user = deviceUser(server, deviceId(m, ext));
            server.deviceUsers.put(deviceId(m, ext), user.getString("id"));
            return new GameServer.Reply(200, new JSONObject().put("user", user));
        });

        // 201 passwords differ, 202 password too short, 203 malformed email, 205 the email is
        // taken or the device's user is registered already; otherwise 200 and a new registered
        // user, whose login name comes from the email, which the device then belongs to.
        server.on("/service/user/([^/]+)/register", (m, data, ext) -> {
            String password = data.optString("password");
            String email = data.optString("email");
            JSONObject current = currentUser(server, m, ext);
            int status = !password.equals(data.optString("password_confirm")) ? 201
                    : password.length() < MIN_PASSWORD_LENGTH ? 202
                    : !EMAIL.matcher(email).matches() ? 203
                    : findRegistered(server, email) != null || isRegistered(current) ? 205 : 200;
            if (status != 200) {
                return new GameServer.Reply(status, new JSONObject());
            }
            String login = freeLogins(server, email.substring(0, email.indexOf('@')), 0, 1).getString(0);
            JSONObject user = newUser(server, deviceId(m, ext), "registered").put("email", email).put("login", login);
            passwords.put(user.getString("id"), password);
            server.deviceUsers.put(deviceId(m, ext), user.getString("id"));
            return new GameServer.Reply(200, new JSONObject().put("user", user));
        });

        // 200 and the device's user when the email belongs to a registered user (who would get
        // the reset mail), 201 otherwise.
        server.on("/service/user/([^/]+)/resetpassword", (m, data, ext) -> {
            if (findRegistered(server, data.optString("email")) == null) {
                return new GameServer.Reply(201, new JSONObject());
            }
            return new GameServer.Reply(200, new JSONObject().put("user", currentUser(server, m, ext)));
        });

        // 200 and the user with the new login name; 201 the device's user is not registered; 202
        // another user has that name, with suggested_logins made from it.
        server.on("/service/user/([^/]+)/updatelogin", (m, data, ext) -> {
            JSONObject user = currentUser(server, m, ext);
            String login = data.optString("new_login");
            if (!isRegistered(user)) {
                return new GameServer.Reply(201, new JSONObject());
            }
            JSONObject owner = findRegistered(server, login);
            if (owner != null && !owner.getString("id").equals(user.getString("id"))) {
                return new GameServer.Reply(202, new JSONObject()
                        .put("suggested_logins", freeLogins(server, login, 1, SUGGESTIONS)));
            }
            user.put("login", login);
            return new GameServer.Reply(200, new JSONObject().put("user", user));
        });

        // 220 changed, 221 the device's user is not registered, 222 the email belongs to another
        // user, 223 wrong password; every answer carries the (possibly changed) user.
        server.on("/service/user/([^/]+)/updateemail", (m, data, ext) -> {
            JSONObject user = currentUser(server, m, ext);
            String email = data.optString("new_email");
            JSONObject owner = findRegistered(server, email);
            int status = !isRegistered(user) ? 221
                    : !data.optString("password").equals(passwords.get(user.getString("id"))) ? 223
                    : owner != null && !owner.getString("id").equals(user.getString("id")) ? 222 : 220;
            if (status == 220) {
                user.put("email", email);
            }
            return new GameServer.Reply(status, new JSONObject().put("user", user));
        });

        // 230 changed, 231 the device's user is not registered, 234 wrong current password, 233
        // new and confirmation differ, 232 new password too short.
        server.on("/service/user/([^/]+)/updatepass", (m, data, ext) -> {
            JSONObject user = currentUser(server, m, ext);
            String password = data.optString("new_password");
            int status = !isRegistered(user) ? 231
                    : !data.optString("current_password").equals(passwords.get(user.getString("id"))) ? 234
                    : !password.equals(data.optString("confirm_new_password")) ? 233
                    : password.length() < MIN_PASSWORD_LENGTH ? 232 : 230;
            if (status == 230) {
                passwords.put(user.getString("id"), password);
            }
            return new GameServer.Reply(status, new JSONObject().put("user", user));
        });

        // The avatar upload: a multipart POST of device_id, user_id and the image as
        // "uploadedfile"; answers [{"data": {"user": ...}}] with the user's new avatar address, or
        // [] when the user is not the device's or the file is no image. GET gives the image back.
        server.http.createContext("/upload", ex -> {
            try {
                if ("GET".equals(ex.getRequestMethod())) {
                    String name = ex.getRequestURI().getPath().substring("/upload/".length());
                    byte[] image = avatars.get(name);
                    send(ex, image == null ? 404 : 200, image == null ? new byte[0] : image);
                    return;
                }
                Map<String, Part> parts = Part.parse(ex);
                Part file = parts.get("uploadedfile");
                JSONObject user = server.userOfDevice(parts.containsKey("device_id") ? parts.get("device_id").text() : null);
                JSONArray answer = new JSONArray();
                if (user != null && parts.containsKey("user_id") && user.getString("id").equals(parts.get("user_id").text())
                        && file != null && file.body.length > 0 && file.contentType.startsWith("image/")) {
                    String name = user.getString("id") + "." + file.contentType.substring("image/".length());
                    avatars.put(name, file.body);
                    user.put("avatar", "http://127.0.0.1:" + server.http.getAddress().getPort() + "/upload/" + name);
                    answer.put(new JSONObject().put("data", new JSONObject().put("user", user)));
                }
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    private static String deviceId(Matcher m, JSONObject ext) {
        return ext.optString("device_id", m.group(1));
    }

    private static JSONObject currentUser(GameServer server, Matcher m, JSONObject ext) {
        return server.userOfDevice(deviceId(m, ext));
    }

    private static boolean isRegistered(JSONObject user) {
        return user != null && "registered".equals(user.optString("state"));
    }

    /** The registered user whose login name or email is the given one (in any case), or null. */
    static JSONObject findRegistered(GameServer server, String loginOrEmail) {
        for (JSONObject user : server.users.values()) {
            if (isRegistered(user) && (loginOrEmail.equalsIgnoreCase(user.optString("login"))
                    || loginOrEmail.equalsIgnoreCase(user.optString("email")))) {
                return user;
            }
        }
        return null;
    }

    /** count login names no registered user has: base, then base1, base2, ... from base+first. */
    static JSONArray freeLogins(GameServer server, String base, int first, int count) {
        JSONArray free = new JSONArray();
        for (int i = first; free.length() < count; i++) {
            String login = i == 0 ? base : base + i;
            if (findRegistered(server, login) == null) {
                free.put(login);
            }
        }
        return free;
    }

    /** The device's own user (state device), made when it has none. */
    private static JSONObject deviceUser(GameServer server, String deviceId) throws Exception {
        for (JSONObject user : server.users.values()) {
            if ("device".equals(user.optString("state")) && deviceId.equals(user.optString("device_id"))) {
                return user;
            }
        }
        return newUser(server, deviceId, "device");
    }

    private static JSONObject newUser(GameServer server, String deviceId, String state) throws Exception {
        synchronized (server.users) {
            int id = 1;
            for (String key : server.users.keySet()) {
                id = Math.max(id, Integer.parseInt(key) + 1);
            }
            JSONObject user = new JSONObject().put("id", id).put("device_id", deviceId).put("state", state)
                    .put("user_ext", new JSONObject());
            server.users.put(String.valueOf(id), user);
            return user;
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** One part of a multipart/form-data body. */
    static class Part {
        final String contentType;
        final byte[] body;

        Part(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The parts of the request's body by field name. */
        static Map<String, Part> parse(HttpExchange ex) throws IOException {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(
                    String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
            Map<String, Part> parts = new ConcurrentHashMap<>();
            if (!b.find()) {
                return parts;
            }
            // ISO-8859-1 maps each byte to one char and back, so file bytes come through unchanged
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            for (String chunk : body.split(Pattern.quote("--" + b.group(1)))) {
                int end = chunk.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(end < 0 ? "" : chunk.substring(0, end));
                if (!name.find() || !chunk.endsWith("\r\n")) {
                    continue;
                }
                Matcher type = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(chunk.substring(0, end));
                parts.put(name.group(1), new Part(type.find() ? type.group(1) : "text/plain",
                        chunk.substring(end + 4, chunk.length() - 2).getBytes(StandardCharsets.ISO_8859_1)));
            }
            return parts;
        }
    }
}
