/*
 * Part of the game server STAND-IN (see GameServer): the session (a device gets a user, and the
 * app's data comes with it), the user load and the app ext actions.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionActions {
    static void register(GameServer server) {
        // SessionRequestController: 201 when the device gets a new (device) user, 200 when it
        // has one; with the user, app, app_ext, achievements and awards. 404 for an app the
        // server doesn't know.
        server.on("/service/session/([^/]+)", (m, data, ext) -> {
            if (!knownApp(server, m.group(1))) {
                return new GameServer.Reply(404, new JSONObject().put("error", "unknown app " + m.group(1)));
            }
            JSONObject sent = data.optJSONObject("user");
            String deviceId = ext.optString("device_id", sent == null ? "" : sent.optString("device_id"));
            if (deviceId.isEmpty()) {
                return new GameServer.Reply(400, new JSONObject().put("error", "no device_id"));
            }
            boolean known = server.userOfDevice(deviceId) != null;
            JSONObject answer = new JSONObject()
                    .put("user", userOfDevice(server, deviceId))
                    .put("app", server.appData.getJSONObject("app"))
                    .put("app_ext", server.appData.getJSONObject("app_ext"))
                    .put("achievements", server.appData.optJSONArray("achievements") == null
                            ? new JSONArray() : server.appData.getJSONArray("achievements"))
                    .put("awards", server.appData.optJSONArray("awards") == null
                            ? new JSONArray() : server.appData.getJSONArray("awards"));
            return new GameServer.Reply(known ? 200 : 201, answer);
        });

        // UserRequestController: 200 and the user of the device in the path, 404 when the
        // device has none.
        server.on("/service/user/([^/]+)", (m, data, ext) -> {
            JSONObject user = server.userOfDevice(m.group(1));
            return user == null ? new GameServer.Reply(404, new JSONObject())
                    : new GameServer.Reply(200, new JSONObject().put("user", user));
        });

        // DummyRequestController: 200 and the user with that id (scoped to a known game when
        // one is named), 404 otherwise.
        server.on("/service/(?:games/([^/]+)/)?users/([^/]+)", (m, data, ext) -> {
            JSONObject user = server.users.get(m.group(2));
            if (user == null || (m.group(1) != null && !knownApp(server, m.group(1)))) {
                return new GameServer.Reply(404, new JSONObject());
            }
            return new GameServer.Reply(200, new JSONObject().put("user", user));
        });

        // AppExtController: 200 and the app's app_ext, 404 for an unknown app.
        server.on("/service/app/([^/]+)/ext", (m, data, ext) -> {
            if (!knownApp(server, m.group(1))) {
                return new GameServer.Reply(404, new JSONObject());
            }
            return new GameServer.Reply(200, new JSONObject().put("app_ext", server.appData.getJSONObject("app_ext")));
        });
    }

    private static boolean knownApp(GameServer server, String uid) throws JSONException {
        return uid.equals(server.appData.getJSONObject("app").optString("uid", uid));
    }

    /** The device's user, a new user in state "device" when the device has none. */
    static JSONObject userOfDevice(GameServer server, String deviceId) throws Exception {
        synchronized (server.users) {
            JSONObject user = server.userOfDevice(deviceId);
            if (user == null) {
                int id = 1;
                for (String key : server.users.keySet()) {
                    id = Math.max(id, Integer.parseInt(key) + 1);
                }
                user = new JSONObject().put("id", id).put("device_id", deviceId).put("state", "device")
                        .put("user_ext", new JSONObject());
                server.users.put(String.valueOf(id), user);
                server.deviceUsers.put(deviceId, String.valueOf(id));
            }
            return user;
        }
    }
}
