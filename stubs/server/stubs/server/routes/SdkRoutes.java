package stubs.server.routes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/**
 * The advert service (advert.sdkhost.example, /api/open/v3/advert-sdk), its page statistics, the
 * message service (master.mercury.example and the slave host it names), the social service
 * (api.social.example, nearby.example) and plain files for the download manager.
 *
 * The advert service serves the ads it was given: an ad is put to put.htm (the "data" part plus
 * cacheTime/checkTime in seconds) and then served by get.htm. Tracks arrive at track.htm and
 * offline-track.htm and are kept. Messages are put to message/put.htm and handed out by
 * receive.htm after the cursor sent (the cursor is the number of groups already handed out).
 * Files are put to sdk/file-put.htm and served by sdk/file.htm with Range support.
 */
public class SdkRoutes {

    static final String AD = "/api/open/v3/advert-sdk";

    /** Everything this service keeps. */
    public static class State {
        public final Map<Integer, JSONObject> ads = new ConcurrentHashMap<>();
        public final Map<Integer, Integer> adFetches = new ConcurrentHashMap<>();
        public final List<JSONObject> tracks = new CopyOnWriteArrayList<>();
        public final List<JSONObject> offlineTracks = new CopyOnWriteArrayList<>();
        public final List<JSONObject> webStats = new CopyOnWriteArrayList<>();
        public final List<JSONObject> messageGroups = new CopyOnWriteArrayList<>();
        public final List<String> cursorsAsked = new CopyOnWriteArrayList<>();
        public final List<JSONObject> nearby = new CopyOnWriteArrayList<>();
        public final Map<String, Boolean> follows = new ConcurrentHashMap<>();
        public final Map<String, byte[]> files = new ConcurrentHashMap<>();
        public final List<String> ranges = new CopyOnWriteArrayList<>();
    }

    public static State state(StubServer server) {
        return server.state("sdk", State::new);
    }

    public static void register(StubServer server) {
        // ---- advert service
        server.route(AD + "/put.htm", req -> {
            JSONObject ad = req.json();
            int id = ad.getJSONObject("data").getIntValue("id");
            state(server).ads.put(id, ad);
            return StubServer.ok(id);
        });
        server.route(AD + "/get.htm", req -> {
            int id = req.intParam("adid", -1);
            State s = state(server);
            s.adFetches.merge(id, 1, Integer::sum);
            JSONObject ad = s.ads.get(id);
            if (ad == null) {
                return StubServer.fail(404, "广告位没有广告");
            }
            JSONObject answer = StubServer.ok(ad.getJSONObject("data"));
            answer.put("cacheTime", ad.getIntValue("cacheTime"));
            answer.put("checkTime", ad.getIntValue("checkTime"));
            return answer;
        });
        server.route(AD + "/resource.htm", req -> {
            JSONArray urls = new JSONArray();
            for (String id : req.param("adidList", "").split(",")) {
                JSONObject ad = id.isEmpty() ? null : state(server).ads.get(Integer.parseInt(id.trim()));
                if (ad == null) {
                    continue;
                }
                JSONArray list = ad.getJSONObject("data").getJSONArray("list");
                for (int i = 0; list != null && i < list.size(); i++) {
                    JSONObject content = list.getJSONObject(i).getJSONObject("content");
                    if (content != null && content.getString("image") != null) {
                        urls.add(content.getString("image"));
                    }
                }
            }
            return StubServer.ok(urls);
        });
        server.route(AD + "/track.htm", req -> {
            JSONObject track = new JSONObject(true);
            track.putAll(req.params);
            state(server).tracks.add(track);
            return StubServer.ok(true);
        });
        server.route(AD + "/offline-track.htm", req -> {
            JSONArray rows = JSON.parseArray(req.bodyText());
            for (int i = 0; i < rows.size(); i++) {
                state(server).offlineTracks.add(rows.getJSONObject(i));
            }
            return StubServer.ok(rows.size());
        });
        server.route("/api/open/v3/stat/webview.htm", req -> {
            JSONObject stat = new JSONObject(true);
            stat.putAll(req.params);
            state(server).webStats.add(stat);
            return StubServer.ok(true);
        });

        // ---- message service
        server.route("/api/open/master/slave-host.htm", req -> {
            JSONObject data = new JSONObject(true);
            data.put("host", StubServer.ADDRESS);
            return StubServer.ok(data);
        });
        server.route("/api/open/user/active.htm", req -> StubServer.ok(true));
        server.route("/api/open/message/put.htm", req -> {
            state(server).messageGroups.add(req.json());
            return StubServer.ok(state(server).messageGroups.size());
        });
        server.route("/api/open/message/receive.htm", req -> {
            State s = state(server);
            String cursor = req.param("cursor", "");
            s.cursorsAsked.add(cursor);
            int from = cursor.isEmpty() ? 0 : Integer.parseInt(cursor);
            List<JSONObject> groups = new ArrayList<>();
            for (int i = from; i < s.messageGroups.size(); i++) {
                groups.add(s.messageGroups.get(i));
            }
            JSONObject data = new JSONObject(true);
            data.put("itemList", groups);
            data.put("cursor", String.valueOf(s.messageGroups.size()));
            data.put("sleepTime", 30);
            return StubServer.ok(data);
        });

        // ---- social service
        server.route("/api/open/user/nearly-put.htm", req -> {
            state(server).nearby.add(req.json());
            return StubServer.ok(true);
        });
        server.route("/api/open/user/nearly.htm", req -> {
            JSONArray items = new JSONArray();
            for (JSONObject item : state(server).nearby) {
                JSONObject copy = (JSONObject) item.clone();
                JSONObject user = (JSONObject) copy.getJSONObject("user").clone();
                user.put("followStatus", Boolean.TRUE.equals(state(server).follows.get(user.getString("userId"))) ? 1 : 0);
                copy.put("user", user);
                items.add(copy);
            }
            JSONObject data = new JSONObject(true);
            data.put("itemList", items);
            return StubServer.ok(data);
        });
        server.route("/api/open/user-follow/follow.htm", req -> {
            String userId = req.param("userId");
            if (userId == null || userId.isEmpty()) {
                return StubServer.fail(400, "userId?");
            }
            state(server).follows.put(userId, true);
            return StubServer.ok(true);
        });
        server.route("/api/open/user-follow/unfollow.htm", req -> {
            Boolean was = state(server).follows.remove(req.param("userId", ""));
            return StubServer.ok(was != null);
        });
        server.route("/api/open/user-follow/my-follow-users.htm", req -> {
            List<JSONObject> users = new ArrayList<>();
            for (String id : state(server).follows.keySet()) {
                for (JSONObject item : state(server).nearby) {
                    JSONObject user = item.getJSONObject("user");
                    if (id.equals(user.getString("userId"))) {
                        JSONObject u = new JSONObject(true);
                        u.put("userId", id);
                        u.put("nickname", user.getString("name"));
                        u.put("avatar", user.getString("avatar"));
                        users.add(u);
                    }
                }
            }
            return StubServer.page(users, false, null);
        });

        // ---- plain files (ad images, downloads)
        server.route("/api/open/sdk/file-put.htm", req -> {
            state(server).files.put(req.param("name"), req.body);
            return StubServer.ok(req.body.length);
        });
        server.route("/api/open/sdk/file.htm", req -> {
            byte[] bytes = state(server).files.get(req.param("name", ""));
            if (bytes == null) {
                return StubServer.fail(404, "no such file");
            }
            String etag = "\"" + md5(bytes) + "\"";
            String range = req.headers.get("range");
            StubServer.Raw raw;
            if (range != null && range.startsWith("bytes=")) {
                state(server).ranges.add(range);
                String[] se = range.substring(6).split("-", -1);
                int start = Integer.parseInt(se[0]);
                int end = se.length > 1 && !se[1].isEmpty() ? Math.min(Integer.parseInt(se[1]), bytes.length - 1) : bytes.length - 1;
                if (start >= bytes.length) {
                    raw = new StubServer.Raw(416, "application/octet-stream", new byte[0]);
                    raw.headers.put("Content-Range", "bytes */" + bytes.length);
                    return raw;
                }
                byte[] part = new byte[end - start + 1];
                System.arraycopy(bytes, start, part, 0, part.length);
                raw = new StubServer.Raw(206, contentType(req.param("name")), part);
                raw.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            } else {
                raw = new StubServer.Raw(200, contentType(req.param("name")), bytes);
            }
            raw.headers.put("Accept-Ranges", "bytes");
            raw.headers.put("ETag", etag);
            return raw;
        });
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(new String(bytes, StandardCharsets.ISO_8859_1).hashCode());
        }
    }
}
