package stubs.server.routes;

import com.alibaba.fastjson.JSONObject;

import stubs.server.StubServer;

/**
 * App versions: a release is published to the server (version, content, packageUrl, force, and
 * optionally title and remind), and its installation package may be uploaded. Both update checks
 * answer from the release last published for the asking system (none at first):
 * - the app's check `/api/open/app-version/check-version.htm?system=ANDROID` (read into UpDataBean:
 *   remind, force, packageUrl, content);
 * - the framework's check `/api/open/v3/update/check.htm` (read into CheckUpdateInfo: version,
 *   title, message, forceUpdate, action.ok.clickUrl); the client compares the version itself.
 */
public class AppVersionRoutes {

    private static final String PACKAGE_PATH = "/api/open/app-version/package.apk";

    public static void register(StubServer server) {
        server.route("/api/open/app-version/publish.htm", req -> {
            JSONObject in = req.json();
            String system = in.getString("system") == null ? "ANDROID" : in.getString("system").toUpperCase();
            if (in.getString("version") == null && in.getString("content") == null) {
                return StubServer.fail(400, "version or content required");
            }
            JSONObject release = new JSONObject(true);
            release.put("version", in.getString("version"));
            release.put("title", in.getString("title"));
            release.put("content", in.getString("content"));
            String packageUrl = in.getString("packageUrl");
            release.put("packageUrl", packageUrl == null ? StubServer.ADDRESS + PACKAGE_PATH : packageUrl);
            release.put("force", Boolean.TRUE.equals(in.getBoolean("force")));
            release.put("remind", in.get("remind") == null || Boolean.TRUE.equals(in.getBoolean("remind")));
            releases(server).put(system, release);
            return StubServer.ok(true);
        });
        // The installation package offered by the release: the bytes uploaded last.
        server.route("/api/open/app-version/upload-package.htm", req -> {
            server.state("app-package", () -> new byte[1][])[0] = req.body;
            return StubServer.ok(req.body.length);
        });
        server.route(PACKAGE_PATH, req -> {
            byte[] bytes = server.state("app-package", () -> new byte[1][])[0];
            if (bytes == null) {
                return new StubServer.Raw(404, "text/plain", new byte[0]);
            }
            return new StubServer.Raw(200, "application/vnd.android.package-archive", bytes);
        });
        server.route("/api/open/app-version/check-version.htm", req -> {
            JSONObject release = releases(server).getJSONObject(req.param("system", "ANDROID").toUpperCase());
            JSONObject answer = new JSONObject(true);
            answer.put("remind", release != null && release.getBooleanValue("remind"));
            answer.put("force", release != null && release.getBooleanValue("force"));
            if (release != null) {
                answer.put("packageUrl", release.getString("packageUrl"));
                answer.put("content", release.getString("content"));
            }
            return StubServer.ok(answer);
        });
        server.route("/api/open/v3/update/check.htm", req -> {
            JSONObject release = releases(server).getJSONObject(req.param("system", "ANDROID").toUpperCase());
            if (release == null || release.getString("version") == null) {
                return StubServer.ok(null);
            }
            JSONObject info = new JSONObject(true);
            info.put("version", release.getString("version"));
            info.put("title", release.getString("title") == null ? "发现新版本 " + release.getString("version") : release.getString("title"));
            info.put("message", release.getString("content"));
            info.put("forceUpdate", release.getBooleanValue("force"));
            JSONObject ok = new JSONObject(true);
            ok.put("clickUrl", release.getString("packageUrl"));
            JSONObject action = new JSONObject(true);
            action.put("ok", ok);
            info.put("action", action);
            return StubServer.ok(info);
        });
    }

    private static JSONObject releases(StubServer server) {
        return server.state("app-versions", JSONObject::new);
    }
}
