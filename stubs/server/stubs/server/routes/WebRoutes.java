package stubs.server.routes;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/**
 * Web navigation tracking (core.activity.tracker) on the stat / click tracker hosts:
 * - `/api/open/v3/stat/url-list.htm`: the URL rules (regexes) whose pages are tracked; set by
 *   `/api/open/v3/stat/url-list/set.htm` (param `rules`, comma separated), none at first;
 * - `/api/open/v3/stat/click.htm`: one navigation (url, fromUrl, i, r), kept in order;
 * - `/api/internal/click/statistics.htm`: a batch of page timings, kept as received.
 * `/api/open/v3/stat/clicks.htm` lists the clicks and the number of timing batches received.
 */
public class WebRoutes {

    static class State {
        final List<String> rules = new ArrayList<>();
        final List<JSONObject> clicks = new ArrayList<>();
        final List<byte[]> timings = new ArrayList<>();
    }

    private static State state(StubServer server) {
        return server.state("web-tracker", State::new);
    }

    public static void register(StubServer server) {
        server.route("/api/open/v3/stat/url-list/set.htm", req -> {
            State s = state(server);
            synchronized (s) {
                s.rules.clear();
                String rules = req.param("rules", "");
                for (String rule : rules.split(",")) {
                    if (!rule.trim().isEmpty()) {
                        s.rules.add(rule.trim());
                    }
                }
                return StubServer.ok(s.rules.size());
            }
        });
        server.route("/api/open/v3/stat/url-list.htm", req -> {
            State s = state(server);
            synchronized (s) {
                JSONObject data = new JSONObject(true);
                data.put("itemList", new ArrayList<>(s.rules));
                return StubServer.ok(data);
            }
        });
        server.route("/api/open/v3/stat/click.htm", req -> {
            String url = req.param("url");
            if (url == null) {
                return StubServer.fail(400, "url required");
            }
            JSONObject click = new JSONObject(true);
            click.put("url", url);
            click.put("fromUrl", req.param("fromUrl"));
            click.put("i", req.param("i"));
            click.put("r", req.param("r"));
            State s = state(server);
            synchronized (s) {
                s.clicks.add(click);
                return StubServer.ok(s.clicks.size());
            }
        });
        server.route("/api/internal/click/statistics.htm", req -> {
            State s = state(server);
            synchronized (s) {
                s.timings.add(req.body);
                return StubServer.ok(s.timings.size());
            }
        });
        server.route("/api/open/v3/stat/clicks.htm", req -> {
            State s = state(server);
            synchronized (s) {
                JSONObject data = new JSONObject(true);
                data.put("clicks", new ArrayList<>(s.clicks));
                data.put("timingBatches", s.timings.size());
                return StubServer.ok(data);
            }
        });
    }
}
