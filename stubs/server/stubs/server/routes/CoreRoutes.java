package stubs.server.routes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import stubs.server.StubServer;

/**
 * The framework's own services (cn.callalin.android.core): the Oort log collector, the click-event
 * admin, the remote config, the risk check that makes the admin's read answer error 444 (an SMS
 * check, then the app retries) and the captcha check that an API error action leads to (the phone
 * check is AccountRoutes'). Everything answers from what was sent before.
 */
public class CoreRoutes {

    /** What the collector, the admin and the checks hold. */
    public static final class State {
        /** Every event the collector received, in order. */
        public final List<JSONObject> logs = new ArrayList<>();
        /** Click-event names by id, as added on the admin. */
        public final Map<String, String> clickEvents = new LinkedHashMap<>();
        /** The remote config (key to value), as set on the admin. */
        public final Map<String, String> config = new LinkedHashMap<>();
        /** Bumped on every change of the config: its eTag. */
        public final AtomicLong configVersion = new AtomicLong();
        /** How many config reads were answered 304 (the client's copy still current). */
        public final AtomicLong notModified = new AtomicLong();
        /** Captcha challenges handed out, by reqId. */
        public final Map<String, String> challenges = new LinkedHashMap<>();
        final AtomicLong ids = new AtomicLong();
    }

    public static State state(StubServer server) {
        return server.state("core", State::new);
    }

    public static void register(StubServer server) {
        // Oort collector: a JSON array of events, gzipped when x-data-gzip is true. Answers with the
        // click-event white-list version (the number of names added), which the client syncs to.
        server.route("/api/open/receiver/send.htm", req -> {
            byte[] body = "true".equals(req.headers.get("x-data-gzip")) ? gunzip(req.body) : req.body;
            JSONArray events = JSON.parseArray(new String(body, StandardCharsets.UTF_8));
            State s = state(server);
            synchronized (s) {
                for (int i = 0; i < events.size(); i++) {
                    s.logs.add(events.getJSONObject(i));
                }
                JSONObject data = new JSONObject(true);
                data.put("received", events.size());
                data.put("oortClientEventLatestVersion", s.clickEvents.size());
                return StubServer.ok(data);
            }
        });
        // Click-event admin: a signed-in user names events; view answers the stored name.
        server.route("/api/open/client-event/view.htm", req -> {
            JSONObject user = AccountRoutes.signedIn(server, req);
            if (user == null) {
                return StubServer.fail(403, "请先登录");
            }
            if (!"TRUE".equals(user.getString("checkType"))) {
                return phoneCheckNeeded();
            }
            State s = state(server);
            String id = req.param("clientEventId", "");
            synchronized (s) {
                String name = s.clickEvents.get(id);
                if (name == null) {
                    return StubServer.fail(404, "没有这个点击事件");
                }
                JSONObject data = new JSONObject(true);
                data.put("clientEventId", id);
                data.put("clientEventName", name);
                return StubServer.ok(data);
            }
        });
        server.route("/api/open/client-event/add.htm", req -> {
            if (AccountRoutes.signedIn(server, req) == null) {
                return StubServer.fail(403, "请先登录");
            }
            String id = req.param("clientEventId", "");
            String name = req.param("clientEventName", "");
            if (id.isEmpty() || name.isEmpty()) {
                return StubServer.fail(400, "缺少事件 id 或名称");
            }
            State s = state(server);
            synchronized (s) {
                s.clickEvents.put(id, name);
            }
            return StubServer.ok(true);
        });
        // The white list the client syncs: [id, name] pairs.
        server.route("/api/open/client-event/fetch.htm", req -> {
            State s = state(server);
            JSONArray items = new JSONArray();
            synchronized (s) {
                for (Map.Entry<String, String> e : s.clickEvents.entrySet()) {
                    JSONArray pair = new JSONArray();
                    pair.add(e.getKey());
                    pair.add(e.getValue());
                    items.add(pair);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("itemList", items);
            return StubServer.ok(data);
        });
        // Risk check: the admin asks a user to verify the phone again (by SMS) before reading the
        // click events; the phone check (AccountRoutes' verify-phone) marks it verified again.
        server.route("/api/open/risk/verify-phone.htm", req -> {
            JSONObject user = AccountRoutes.account(server, req.param("phoneNumber", ""));
            if (user == null) {
                return StubServer.fail(404, "没有这个用户");
            }
            user.put("checkType", "FALSE");
            return StubServer.ok(true);
        });
        // Remote config: set by the admin (key, value); get answers the map with its eTag, or 304
        // when the client's _eTag is still current.
        server.route("/api/open/v4/config/set.htm", req -> {
            State s = state(server);
            synchronized (s) {
                s.config.put(req.param("key", ""), req.param("value", ""));
                s.configVersion.incrementAndGet();
            }
            return StubServer.ok(true);
        });
        server.route("/api/open/v4/config/get.htm", req -> {
            State s = state(server);
            synchronized (s) {
                String eTag = "v" + s.configVersion.get();
                if (eTag.equals(req.param("_eTag"))) {
                    s.notModified.incrementAndGet();
                    return new StubServer.Raw(304, "application/json", new byte[0]);
                }
                JSONObject answer = StubServer.ok(new LinkedHashMap<>(s.config));
                answer.put("eTag", eTag);
                return answer;
            }
        });
        // Captcha check (error action /verify/geetest).
        server.route("/api/open/v2/geetest-captcha/refresh.htm", req -> {
            State s = state(server);
            synchronized (s) {
                long n = s.ids.incrementAndGet();
                String reqId = "req" + n;
                String challenge = Long.toHexString(n * 1000003L);
                s.challenges.put(reqId, challenge);
                JSONObject content = new JSONObject(true);
                content.put("gt", "stub-gt");
                content.put("challenge", challenge);
                content.put("success", true);
                JSONObject data = new JSONObject(true);
                data.put("reqId", reqId);
                data.put("content", content.toJSONString());
                return StubServer.ok(data);
            }
        });
        server.route("/api/open/v2/geetest-captcha/validate.htm", req -> {
            State s = state(server);
            synchronized (s) {
                String challenge = s.challenges.get(req.param("reqId", ""));
                if (challenge == null || !challenge.equals(req.param("challenge"))) {
                    return StubServer.fail(20010, "验证失败");
                }
                s.challenges.remove(req.param("reqId"));
                return StubServer.ok(true);
            }
        });
    }

    /** Error 444 with the action that opens the SMS check; the app retries the request after it. */
    private static JSONObject phoneCheckNeeded() throws IOException {
        JSONObject answer = StubServer.fail(444, "请先验证手机号");
        JSONObject data = new JSONObject(true);
        data.put("action", "http://error.nav.example/verify/sms?retry=true&message="
                + URLEncoder.encode("为了账号安全，请验证手机号", "UTF-8"));
        data.put("minVersion", "1.0");
        answer.put("data", data);
        return answer;
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }
}
