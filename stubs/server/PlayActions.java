/*
 * Part of the game server STAND-IN (see GameServer): play data. Keeps scores, challenges and
 * friendships in memory and answers the SDK's score submit, scores, leaderboard, user
 * achievements, achievement, challenge submit, challenges list, find user, add friend and
 * friends list requests. Achievement definitions come from the app data file ("achievements";
 * an entry is reached once the user's best result in its app_mode is at least its "goal_result").
 * The session user is the user of ext.device_id.
 */
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class PlayActions {
    /** More matches than this make find user answer 201 (too many results). */
    static final int MAX_FOUND_USERS = 10;

    /** A stored score: its board (app_context_id), app uid, user id, the score JSON and its day. */
    static class StoredScore {
        final String board;
        final String appUid;
        final String userId;
        final JSONObject score;
        final long day;

        StoredScore(String board, String appUid, String userId, JSONObject score) throws JSONException {
            this.board = board;
            this.appUid = appUid;
            this.userId = userId;
            this.score = score;
            this.day = LocalDate.parse(score.getString("date")).toEpochDay();
        }

        int mode() {
            return score.optInt("app_mode", 1);
        }

        int level() {
            return score.optInt("level", 1);
        }

        int result() {
            return score.optInt("result", 0);
        }
    }

    static final List<StoredScore> scores = new ArrayList<>();
    /** Challenges by id, in the JSON form the Challenge model reads. */
    static final Map<Integer, JSONObject> challenges = new ConcurrentHashMap<>();
    /** user id -> ids of the users it added as friends. */
    static final Map<String, Set<String>> friends = new ConcurrentHashMap<>();

    static void register(GameServer server) {
        // ScoreRequestController: 201 best of the user for mode and level, 200 stored, 202 rejected.
        server.on("/service/score/([^/]+)/submit", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            if (me == null) {
                return noUser();
            }
            JSONObject score = data.getJSONObject("score");
            if (score.optInt("result", -1) < 0) {
                return new GameServer.Reply(202, new JSONObject().put("error", "bad score"));
            }
            if (!score.has("date")) {
                score.put("date", LocalDate.now().toString());
            }
            StoredScore s = new StoredScore(data.optString("app_context_id", m.group(1)), m.group(1),
                    me.getString("id"), score);
            boolean best;
            synchronized (scores) {
                StoredScore old = best(select(s.board, null, s.mode(), s.level(), s.userId, Long.MIN_VALUE));
                best = old == null || old.result() < s.result();
                scores.add(s);
            }
            return new GameServer.Reply(best ? 201 : 200, new JSONObject().put("score", score));
        });

        // ScoresRequestController: the board's scores for mode and level, best first.
        server.on("/service/scores/([^/]+)", (m, data, ext) -> {
            JSONArray list = new JSONArray();
            for (StoredScore s : select(data.optString("app_context_id", m.group(1)), null,
                    data.optInt("app_mode", 1), data.optInt("app_level", 1), null, Long.MIN_VALUE)) {
                list.put(s.score);
            }
            return new GameServer.Reply(200, new JSONObject().put("scores", list));
        });

        // LeaderboardRequestController: each user's best, ranked; "week" counts the last 7 days.
        server.on("/service/leaderboard/([^/]+)/(life|week)", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            long since = "week".equals(m.group(2)) ? LocalDate.now().toEpochDay() - 6 : Long.MIN_VALUE;
            List<StoredScore> ranked = new ArrayList<>();
            for (StoredScore s : select(data.optString("app_context_id", m.group(1)), null,
                    data.optInt("app_mode", 1), data.optInt("app_level", 1), null, since)) {
                boolean seen = false;
                for (StoredScore r : ranked) {
                    seen |= r.userId.equals(s.userId);
                }
                if (!seen) {
                    ranked.add(s);
                }
            }
            JSONArray board = new JSONArray();
            JSONObject myScore = null;
            for (int i = 0; i < ranked.size(); i++) {
                StoredScore s = ranked.get(i);
                JSONObject row = new JSONObject().put("rank", i + 1)
                        .put("user", publicUser(server.users.get(s.userId))).put("score", s.score);
                board.put(row);
                if (me != null && s.userId.equals(me.getString("id"))) {
                    myScore = row;
                }
            }
            JSONObject body = new JSONObject().put("leaderboard", board);
            if (myScore != null) {
                body.put("myscore", myScore);
            }
            return new GameServer.Reply(200, body);
        });

        // UserAchievementsRequestController: per app mode the user's best score and reached
        // achievements.
        server.on("/service/user/([^/]+)/achievements", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            if (me == null) {
                return noUser();
            }
            int modes = data.getJSONObject("app").optInt("mode_count", 1);
            JSONObject high = new JSONObject();
            JSONObject reached = new JSONObject();
            for (int mode = 1; mode <= modes; mode++) {
                StoredScore best = best(select(null, m.group(1), mode, 0, me.getString("id"), Long.MIN_VALUE));
                if (best != null) {
                    high.put(String.valueOf(mode), best.score);
                }
                reached.put(String.valueOf(mode), reached(server, mode, best));
            }
            return new GameServer.Reply(200, new JSONObject().put("scores", high).put("achievements", reached));
        });

        // AchievementRequestController: the highest achievement the user reached in ext.app_mode
        // and the best score that reached it.
        server.on("/service/achievement", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            if (me == null) {
                return noUser();
            }
            int mode = ext.optInt("app_mode", 1);
            StoredScore best = best(select(null, data.getJSONObject("app").optString("uid"), mode, 0,
                    me.getString("id"), Long.MIN_VALUE));
            JSONArray reached = reached(server, mode, best);
            JSONObject body = new JSONObject().put("achievement_exist", reached.length() > 0)
                    .put("score_exist", best != null);
            if (reached.length() > 0) {
                body.put("achievement", reached.get(reached.length() - 1));
            }
            if (best != null) {
                body.put("score", best.score);
            }
            return new GameServer.Reply(200, body);
        });

        // ChallengeRequestController.submitChallenge: a new challenge (no id) from its contender,
        // or the contestant's accept / reject of a stored one; an accepted challenge that comes
        // with the contestant's score is completed.
        server.on("/service/challenge/([^/]+)/submit", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            if (me == null) {
                return noUser();
            }
            JSONObject sent = data.getJSONObject("challenge");
            String state = sent.optString("state");
            synchronized (challenges) {
                if (!sent.has("id")) {
                    JSONObject contender = sent.optJSONObject("contender");
                    if (contender == null || !me.getString("id").equals(contender.optString("id"))
                            || !sent.has("contender_score") || !(state.equals("open") || state.equals("assigned"))) {
                        return new GameServer.Reply(400, new JSONObject().put("error", "not a new challenge"));
                    }
                    int id = challenges.size() + 1;
                    JSONObject c = new JSONObject(sent.toString()).put("id", id).put("app_id", data.optInt("app_id"))
                            .put("created_at", longDate().format(new Date()))
                            .put("contender", publicUser(me));
                    c.remove("context");
                    if (sent.has("contestant")) {
                        c.put("contestant", publicUser(server.users.get(sent.getJSONObject("contestant").optString("id"))));
                    }
                    challenges.put(id, c);
                    return new GameServer.Reply(201, new JSONObject().put("challenge", c));
                }
                JSONObject c = challenges.get(sent.getInt("id"));
                if (c == null) {
                    return new GameServer.Reply(404, new JSONObject().put("error", "no such challenge"));
                }
                JSONObject contestant = c.optJSONObject("contestant");
                boolean mine = contestant == null ? !c.getJSONObject("contender").optString("id").equals(me.getString("id"))
                        : contestant.optString("id").equals(me.getString("id"));
                String was = c.getString("state");
                boolean accept = state.equals("accepted");
                boolean answerable = was.equals("open") || was.equals("assigned") || (accept && was.equals("accepted"));
                if (!mine || !answerable || !(accept || state.equals("rejected"))) {
                    return new GameServer.Reply(409, new JSONObject().put("accepted", false).put("challenge", c));
                }
                c.put("contestant", publicUser(me)).put("state", state);
                if (accept && sent.has("contestant_score")) {
                    JSONObject score = sent.getJSONObject("contestant_score");
                    boolean contestantWins = score.optInt("result") > c.getJSONObject("contender_score").optInt("result");
                    JSONObject winner = contestantWins ? c.getJSONObject("contestant") : c.getJSONObject("contender");
                    c.put("contestant_score", score).put("state", "complete").put("winner", winner)
                            .put("winner_id", winner.getInt("id")).put("completed_at", longDate().format(new Date()));
                }
                return new GameServer.Reply(200, new JSONObject().put("accepted", accept).put("challenge", c));
            }
        });

        // ChallengesRequestController: "open" lists the unfinished challenges the user made, was
        // asked to or may take; "history" the user's rejected and completed ones. Newest first.
        server.on("/service/challenges/([^/]+)/(open|history)", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            if (me == null) {
                return noUser();
            }
            String id = me.getString("id");
            boolean open = m.group(2).equals("open");
            JSONArray list = new JSONArray();
            for (int i = challenges.size(); i >= 1; i--) {
                JSONObject c = challenges.get(i);
                String state = c.getString("state");
                boolean finished = state.equals("rejected") || state.equals("complete");
                JSONObject contestant = c.optJSONObject("contestant");
                boolean involved = c.getJSONObject("contender").optString("id").equals(id)
                        || (contestant != null && contestant.optString("id").equals(id));
                if (finished != open && (involved || (open && contestant == null))) {
                    list.put(c);
                }
            }
            return new GameServer.Reply(200, new JSONObject().put("challenges", list));
        });

        // FindUserRequestController: users whose login contains the query (ignoring case), not
        // the asking user; 201 when more than MAX_FOUND_USERS match.
        server.on("/service/user/([^/]+)/find", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            String query = data.optString("query", m.group(1)).toLowerCase(Locale.US);
            JSONArray found = new JSONArray();
            for (JSONObject u : server.users.values()) {
                String login = u.optString("login", "").toLowerCase(Locale.US);
                if (!login.isEmpty() && login.contains(query) && (me == null || u != me)) {
                    found.put(publicUser(u));
                }
            }
            if (found.length() > MAX_FOUND_USERS) {
                return new GameServer.Reply(201, new JSONObject().put("error", "too many results"));
            }
            return new GameServer.Reply(200, new JSONObject().put("users", found));
        });

        // AddFriendRequestController: the session user adds data.user2; 201 added, 200 already a
        // friend, 404 no such user.
        server.on("/service/friend/([^/]+)/add", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            if (me == null) {
                return noUser();
            }
            String friendId = data.getJSONObject("user2").optString("id");
            if (!server.users.containsKey(friendId) || friendId.equals(me.getString("id"))) {
                return new GameServer.Reply(404, new JSONObject().put("error", "no such user"));
            }
            boolean added = friends.computeIfAbsent(me.getString("id"), k -> ConcurrentHashMap.newKeySet()).add(friendId);
            return new GameServer.Reply(added ? 201 : 200, new JSONObject().put("user", publicUser(server.users.get(friendId))));
        });

        // FetchFriendsRequestController: the users the session user added.
        server.on("/service/friends/([^/]+)/list", (m, data, ext) -> {
            JSONObject me = server.userOfDevice(ext.optString("device_id", null));
            if (me == null) {
                return noUser();
            }
            JSONArray list = new JSONArray();
            for (String id : friends.getOrDefault(me.getString("id"), Set.of())) {
                list.put(publicUser(server.users.get(id)));
            }
            return new GameServer.Reply(200, new JSONObject().put("users", list));
        });
    }

    static GameServer.Reply noUser() throws JSONException {
        return new GameServer.Reply(401, new JSONObject().put("error", "no user for this device"));
    }

    /**
     * Scores best first (earlier first on ties) matching board or app uid (null: any), mode,
     * level (0: any), user (null: any) and dated on or after the day since (epoch day).
     */
    static List<StoredScore> select(String board, String appUid, int mode, int level, String userId, long since) {
        List<StoredScore> out = new ArrayList<>();
        synchronized (scores) {
            for (StoredScore s : scores) {
                if ((board == null || board.equals(s.board)) && (appUid == null || appUid.equals(s.appUid))
                        && s.mode() == mode && (level == 0 || s.level() == level)
                        && (userId == null || userId.equals(s.userId)) && s.day >= since) {
                    out.add(s);
                }
            }
        }
        out.sort((a, b) -> Integer.compare(b.result(), a.result()));
        return out;
    }

    static StoredScore best(List<StoredScore> sorted) {
        return sorted.isEmpty() ? null : sorted.get(0);
    }

    /** The mode's achievements from the app data whose goal_result the best score reaches. */
    static JSONArray reached(GameServer server, int mode, StoredScore best) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray all = server.appData.optJSONArray("achievements");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (best != null && a.optInt("app_mode", 1) == mode && best.result() >= a.optInt("goal_result")) {
                out.put(a);
            }
        }
        return out;
    }

    /** The user as others may see it. */
    static JSONObject publicUser(JSONObject u) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "login", "avatar", "state"}) {
            if (u.has(key)) {
                out.put(key, u.get(key));
            }
        }
        return out;
    }

    static SimpleDateFormat longDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
