package stubs.server.routes;

import com.alibaba.fastjson.JSONObject;

import stubs.server.StubServer;

/** The version check: answers from the version last published to it (none at first). */
public class AppVersionRoutes {

    public static void register(StubServer server) {
        server.route("/api/open/app-version/publish.htm", req -> {
            server.state("app-version", JSONObject::new).putAll(req.json());
            return StubServer.ok(true);
        });
        server.route("/api/open/app-version/check-version.htm", req -> {
            JSONObject published = server.state("app-version", JSONObject::new);
            return StubServer.ok(published.isEmpty() ? null : published);
        });
    }
}
