package stubs.server.routes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StubServer;

/**
 * The car catalogue (api.example, /api/open/v3/car-basic), the share host (share.example,
 * new-share/get-share.htm) and the push/feature host (jupiter.example). The catalogue is seeded
 * plainly (a few brands, series and models; nothing in the app creates it; each brand's logo is one
 * placeholder picture, car-logo.png). A share request is
 * answered from the share data the page sent, over the place's defaults, and kept; push ids,
 * push-open counts and uploaded features are kept as sent.
 */
public class ModulesRoutes {

    static final String CAR = "/api/open/v3/car-basic";

    public static void register(StubServer server) {
        // ---- car catalogue
        server.route(CAR + "/get-grouped-brand-list.htm", req -> {
            Map<String, JSONArray> groups = new TreeMap<>();
            for (JSONObject brand : catalogue(server).brands) {
                groups.computeIfAbsent(brand.getString("firstLetter"), k -> new JSONArray()).add(brand);
            }
            JSONArray data = new JSONArray();
            for (Map.Entry<String, JSONArray> e : groups.entrySet()) {
                JSONObject group = new JSONObject(true);
                group.put("groupName", e.getKey());
                group.put("brandList", e.getValue());
                data.add(group);
            }
            return StubServer.ok(data);
        });
        server.route(CAR + "/get-hot-brand-list.htm", req -> {
            JSONArray data = new JSONArray();
            for (JSONObject brand : catalogue(server).brands) {
                if (brand.getBooleanValue("hot")) {
                    data.add(brand);
                }
            }
            return StubServer.ok(data);
        });
        // Each brand's logoUrl: one plain placeholder picture for all.
        server.route("/logo/", req -> new StubServer.Raw(200, "image/png",
                Files.readAllBytes(Paths.get(ModulesRoutes.class.getResource("car-logo.png").toURI()))));
        server.route(CAR + "/get-serial-list-by-brand.htm", req -> {
            long brandId = Long.parseLong(req.param("brandId", "0"));
            Catalogue c = catalogue(server);
            JSONObject brand = c.brand(brandId);
            if (brand == null) {
                return StubServer.fail(404, "没有这个品牌");
            }
            Map<String, JSONArray> onSale = new TreeMap<>();
            Map<String, JSONArray> stopped = new TreeMap<>();
            for (JSONObject serial : c.serials) {
                if (serial.getLongValue("brandId") == brandId) {
                    (serial.getBooleanValue("stopped") ? stopped : onSale)
                            .computeIfAbsent(serial.getString("factory"), k -> new JSONArray()).add(serial);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("brand", brand);
            data.put("showList", groups(onSale, "serialList"));
            data.put("hideList", groups(stopped, "serialList"));
            return StubServer.ok(data);
        });
        server.route(CAR + "/get-group-car-list-by-serial.htm", req -> {
            long serialId = Long.parseLong(req.param("serialId", "0"));
            Catalogue c = catalogue(server);
            JSONObject serial = c.serial(serialId);
            if (serial == null) {
                return StubServer.fail(404, "没有这个车系");
            }
            Map<String, JSONArray> onSale = new TreeMap<>();
            Map<String, JSONArray> stopped = new TreeMap<>();
            for (JSONObject car : c.cars) {
                if (car.getLongValue("serialId") == serialId) {
                    (car.getIntValue("saleStatus") == 1 ? onSale : stopped)
                            .computeIfAbsent(car.getString("year") + "款", k -> new JSONArray()).add(car);
                }
            }
            JSONObject data = new JSONObject(true);
            data.put("serial", serial);
            data.put("saleCarGroupList", groups(onSale, "carList"));
            data.put("stopCarGroupList", groups(stopped, "carList"));
            return StubServer.ok(data);
        });

        // ---- share
        server.route("/api/open/new-share/get-share.htm", req -> {
            JSONObject sent = new JSONObject();
            try {
                JSONObject parsed = JSON.parseObject(req.param("shareData", "{}"));
                if (parsed != null) {
                    sent = parsed;
                }
            } catch (Exception ignored) {
                // not JSON: the place defaults answer alone
            }
            String placeKey = req.param("placeKey", "default");
            JSONObject data = new JSONObject(true);
            data.put("shareWords", sent.getString("title") != null ? sent.getString("title") : "分享给你");
            data.put("description", sent.getString("content") != null ? sent.getString("content") : "来自 " + placeKey);
            data.put("url", sent.getString("url") != null ? sent.getString("url")
                    : placeKey.startsWith("http") ? placeKey : "http://share.example/s/" + placeKey);
            data.put("imageUrl", sent.getString("imageUrl"));
            data.put("iconUrl", sent.getString("iconUrl") != null ? sent.getString("iconUrl") : "http://share.example/icon.png");
            JSONObject record = new JSONObject(true);
            record.put("placeKey", placeKey);
            record.put("channel", req.param("channel"));
            record.put("answer", data);
            shares(server).add(record);
            return StubServer.ok(data);
        });

        // ---- push and feature tags
        server.route("/api/open/user/save-push-id.htm", req -> {
            String pushId = req.param("pushId", "");
            if (pushId.isEmpty()) {
                return StubServer.fail(400, "pushId为空");
            }
            pushIds(server).put(req.param("authToken", "") , pushId);
            return StubServer.ok(true);
        });
        server.route("/api/open/push/count.htm", req -> {
            String key = req.param("pushId", "") + ":" + req.param("pushStatus", "");
            pushCounts(server).merge(key, 1, Integer::sum);
            return StubServer.ok(true);
        });
        server.route("/api/open/user/feature.htm", req -> {
            JSONObject features = JSON.parseObject(req.param("features", "{}"));
            Map<String, Object> kept = features(server).computeIfAbsent(req.param("authToken", ""), k -> new ConcurrentHashMap<>());
            if (features != null) {
                kept.putAll(features);
            }
            return StubServer.ok(true);
        });
    }

    /** The share requests answered so far (placeKey, channel, answer). */
    public static List<JSONObject> shares(StubServer server) {
        return server.state("modules-shares", CopyOnWriteArrayList::new);
    }

    /** Saved push ids by the authToken sent with them ("" when signed out). */
    public static Map<String, String> pushIds(StubServer server) {
        return server.state("modules-push-ids", ConcurrentHashMap::new);
    }

    /** Push-open reports, "pushId:STATUS" to count. */
    public static Map<String, Integer> pushCounts(StubServer server) {
        return server.state("modules-push-counts", ConcurrentHashMap::new);
    }

    /** Uploaded features by authToken. */
    public static Map<String, Map<String, Object>> features(StubServer server) {
        return server.state("modules-features", ConcurrentHashMap::new);
    }

    private static JSONArray groups(Map<String, JSONArray> byName, String listName) {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byName.entrySet()) {
            JSONObject group = new JSONObject(true);
            group.put("groupName", e.getKey());
            group.put(listName, e.getValue());
            out.add(group);
        }
        return out;
    }

    static Catalogue catalogue(StubServer server) {
        return server.state("modules-catalogue", Catalogue::seeded);
    }

    /** The seeded catalogue: brands, their series and models. */
    static class Catalogue {
        final List<JSONObject> brands = new ArrayList<>();
        final List<JSONObject> serials = new ArrayList<>();
        final List<JSONObject> cars = new ArrayList<>();

        JSONObject brand(long id) {
            for (JSONObject b : brands) {
                if (b.getLongValue("id") == id) {
                    return b;
                }
            }
            return null;
        }

        JSONObject serial(long id) {
            for (JSONObject s : serials) {
                if (s.getLongValue("id") == id) {
                    return s;
                }
            }
            return null;
        }

        static Catalogue seeded() {
            Catalogue c = new Catalogue();
            c.brand(1, "奥迪", "A", "德国", true);
            c.brand(2, "宝马", "B", "德国", true);
            c.brand(3, "本田", "B", "日本", true);
            c.brand(4, "大众", "D", "德国", true);
            c.brand(5, "丰田", "F", "日本", false);
            c.serial(101, 1, "一汽-大众奥迪", "奥迪A4L", 300000, 400000, false);
            c.serial(102, 1, "一汽-大众奥迪", "奥迪Q5L", 400000, 500000, false);
            c.serial(103, 1, "奥迪(进口)", "奥迪A3(进口)", 200000, 300000, true);
            c.serial(201, 2, "华晨宝马", "宝马3系", 300000, 400000, false);
            c.serial(301, 3, "广汽本田", "雅阁", 180000, 250000, false);
            c.serial(401, 4, "上汽大众", "帕萨特", 180000, 260000, false);
            c.serial(501, 5, "一汽丰田", "卡罗拉", 110000, 160000, false);
            c.car(10101, 101, "2023", "40 TFSI 时尚动感型", 321800, 1);
            c.car(10102, 101, "2023", "45 TFSI quattro 臻选动感型", 381800, 1);
            c.car(10103, 101, "2020", "40 TFSI 进取型", 309800, 0);
            c.car(10201, 102, "2023", "40 TFSI 时尚动感型", 409800, 1);
            c.car(20101, 201, "2023", "325Li M运动套装", 349900, 1);
            c.car(30101, 301, "2023", "260TURBO 精英版", 179800, 1);
            c.car(40101, 401, "2023", "330TSI 精英版", 199900, 1);
            c.car(50101, 501, "2023", "1.5L 先锋版", 115800, 1);
            return c;
        }

        private void brand(long id, String name, String letter, String country, boolean hot) {
            JSONObject b = new JSONObject(true);
            b.put("id", id);
            b.put("name", name);
            b.put("firstLetter", letter);
            b.put("country", country);
            b.put("logoUrl", "http://api.example/logo/" + id + ".png");
            b.put("hot", hot);
            brands.add(b);
        }

        private void serial(long id, long brandId, String factory, String name, long minPrice, long maxPrice, boolean stopped) {
            JSONObject s = new JSONObject(true);
            s.put("id", id);
            s.put("brandId", brandId);
            s.put("brandName", brand(brandId).getString("name"));
            s.put("factory", factory);
            s.put("name", name);
            s.put("minPrice", minPrice);
            s.put("maxPrice", maxPrice);
            s.put("stopped", stopped);
            serials.add(s);
        }

        private void car(long id, long serialId, String year, String name, long price, int saleStatus) {
            JSONObject serial = serial(serialId);
            JSONObject car = new JSONObject(true);
            car.put("id", id);
            car.put("serialId", serialId);
            car.put("serialName", serial.getString("name"));
            car.put("brandId", serial.getLongValue("brandId"));
            car.put("brandName", serial.getString("brandName"));
            car.put("year", year);
            car.put("name", name);
            car.put("price", price);
            car.put("saleStatus", saleStatus);
            cars.add(car);
        }
    }
}
