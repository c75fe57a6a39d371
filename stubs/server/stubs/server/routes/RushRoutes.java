package stubs.server.routes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import stubs.server.StubServer;

/**
 * Detection orders for the technician broker: the hall of open orders, grabbing one, driving there,
 * beginning service, the customer's cars, diagnosis reports and finishing. An order goes
 * 0 (open, in the hall) -> 10 (grabbed, the broker drives there) -> 20 (in service) -> 30 (served,
 * waiting for the customer's payment); -1 is cancelled. Only the grabbing broker sees his order once
 * grabbed.
 * Customers, their orders and the report labels come from the customer app and the back office,
 * which nothing here can create, so they are seeded plainly.
 */
public class RushRoutes {

    public static final int OPEN = 0;
    public static final int GRABBED = 10;
    public static final int IN_SERVICE = 20;
    public static final int SERVED = 30;
    public static final int CANCELLED = -1;

    public static final class State {
        public final AtomicLong ids = new AtomicLong(5000);
        /** Order id -> the order (the fields of DetectionOrder, plus faceCheck). */
        public final Map<Long, JSONObject> orders = new LinkedHashMap<>();
        /** Customer id -> customer {id, name, phone, avatar}. */
        public final Map<Long, JSONObject> users = new LinkedHashMap<>();
        /** Car id -> customer car (the fields of TestReportCarInfo). */
        public final Map<Long, JSONObject> cars = new LinkedHashMap<>();
        /** Order id -> its flow entries, oldest first. */
        public final Map<Long, List<JSONObject>> flows = new LinkedHashMap<>();
        /** Report id -> report prepared for preview (the ReportBean sent) and, once sent, final. */
        public final Map<Long, JSONObject> reports = new LinkedHashMap<>();
        /** Positions uploaded while listening, in order: {brokerId, createTime, latitude, longitude}. */
        public final List<JSONObject> positions = new ArrayList<>();
        /** Question types with their phrases (back office catalogue). */
        public final JSONArray labels = new JSONArray();
    }

    public static State state(StubServer server) {
        return server.state("rush", () -> {
            State s = new State();
            seed(s);
            return s;
        });
    }

    private static void seed(State s) {
        JSONObject zhang = user(s, "张先生", "13800000001");
        JSONObject li = user(s, "李女士", "13800000002");
        order(s, zhang, "实时单", null, 1, "北京市海淀区上地十街10号", 39.9390, 116.3050, false);
        order(s, li, "预约单", System.currentTimeMillis() + 24 * 3600 * 1000L, 2, "北京市朝阳区望京街9号", 39.9960, 116.4700, true);
        s.labels.add(label("发动机", new String[]{"发动机异响", "怠速抖动"}, new String[]{"更换火花塞", "清洗节气门"}));
        s.labels.add(label("制动系统", new String[]{"刹车片磨损", "刹车异响"}, new String[]{"更换刹车片", "更换刹车盘"}));
        s.labels.add(label("轮胎", new String[]{"胎纹过浅", "胎压不足"}, new String[]{"更换轮胎", "补胎充气"}));
    }

    private static JSONObject user(State s, String name, String phone) {
        JSONObject u = new JSONObject(true);
        u.put("id", s.ids.incrementAndGet());
        u.put("name", name);
        u.put("phone", phone);
        u.put("avatar", "");
        s.users.put(u.getLong("id"), u);
        return u;
    }

    /** An order the customer app would have placed, waiting in the hall. */
    public static JSONObject order(State s, JSONObject user, String type, Long appointTime, int carNum,
                                   String address, double latitude, double longitude, boolean faceCheck) {
        JSONObject o = new JSONObject(true);
        long id = s.ids.incrementAndGet();
        o.put("id", id);
        o.put("code", "JC" + id);
        o.put("userId", user.getLong("id"));
        o.put("orderType", type);
        o.put("appointTime", appointTime);
        o.put("carNum", carNum);
        o.put("address", address);
        o.put("cityName", "北京");
        o.put("provinceName", "北京");
        o.put("adcode", "110100");
        o.put("latitude", latitude);
        o.put("longitude", longitude);
        o.put("amount", String.valueOf(99 * carNum));
        o.put("createTime", System.currentTimeMillis());
        o.put("status", OPEN);
        o.put("faceCheck", faceCheck);
        o.put("paid", false);
        o.put("evaluate", false);
        s.orders.put(id, o);
        flow(s, id, "下单", "车主已下单，等待车大师抢单", null);
        return o;
    }

    private static JSONObject label(String type, String[] phrases, String[] schemes) {
        JSONObject l = new JSONObject(true);
        l.put("type", type);
        l.put("labelList", phrases);
        l.put("schemeLabels", schemes);
        return l;
    }

    private static void flow(State s, long orderId, String title, String message, JSONObject userInfo) {
        JSONObject f = new JSONObject(true);
        f.put("title", title);
        f.put("message", message);
        f.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        f.put("userInfo", userInfo);
        s.flows.computeIfAbsent(orderId, k -> new ArrayList<>()).add(f);
    }

    public static String statusDesc(int status) {
        switch (status) {
            case OPEN:
                return "待抢单";
            case GRABBED:
                return "待服务";
            case IN_SERVICE:
                return "服务中";
            case SERVED:
                return "等待支付";
            case CANCELLED:
                return "已取消";
            default:
                return "已完成";
        }
    }

    interface Handler {
        Object handle(State s, JSONObject broker, StubServer.Request r) throws Exception;
    }

    public static void register(StubServer server) {
        String o = "/api/open/c-detection-order/";
        on(server, o + "can-click-grab-logo.htm", (s, b, r) -> ok(value(b.getBooleanValue("grabOrder"))));
        on(server, o + "grab-order-list.htm", RushRoutes::grabList);
        on(server, o + "grab-view.htm", RushRoutes::grabView);
        on(server, o + "grab-order.htm", RushRoutes::grab);
        on(server, o + "view.htm", RushRoutes::view);
        on(server, o + "flow.htm", (s, b, r) -> page(s.flows.getOrDefault(mine(s, b, r).getLong("id"), new ArrayList<>())));
        on(server, o + "is-face.htm", (s, b, r) -> ok(value(mine(s, b, r).getBooleanValue("faceCheck"))));
        on(server, o + "begin-service.htm", RushRoutes::begin);
        on(server, o + "service-done.htm", RushRoutes::done);
        on(server, o + "list.htm", RushRoutes::myList);
        on(server, o + "pending-order-list.htm", RushRoutes::pendingList);
        on(server, o + "upload-location.htm", RushRoutes::uploadLocation);
        on(server, "/api/open/surveyorRegister/face-check.htm", RushRoutes::faceCheck);
        on(server, "/api/open/c-user-car/list-by-user-id.htm", RushRoutes::cars);
        on(server, "/api/open/c-user-car/generate-user-car-info.htm", RushRoutes::saveCar);
        on(server, "/api/open/enquiry/get-car-info.htm", RushRoutes::enquiryCars);
        on(server, "/api/open/c-detection-report/list-label.htm", (s, b, r) -> page(s.labels));
        on(server, "/api/open/c-detection-report/create-prepare-detection-report.htm", RushRoutes::prepareReport);
        on(server, "/api/open/c-detection-report/create.htm", RushRoutes::sendReport);
        on(server, "/api/open/c-detection-report/list-service-label.htm", RushRoutes::serviceLabels);
        on(server, "/api/open/c-detection-report/view.htm", RushRoutes::viewReport);
    }

    private static void on(StubServer server, String path, Handler handler) {
        server.route(path, request -> {
            JSONObject broker;
            try {
                broker = BranchMainRoutes.signedIn(server, request);
            } catch (BranchMainRoutes.Failure f) {
                return StubServer.fail(f.code, f.getMessage());
            }
            State s = state(server);
            synchronized (s) {
                try {
                    return handler.handle(s, broker, request);
                } catch (IllegalStateException e) {
                    return StubServer.fail(1301, e.getMessage());
                }
            }
        });
    }

    // ---------------------------------------------------------------- the hall

    private static Object grabList(State s, JSONObject b, StubServer.Request r) {
        int tab = r.intParam("tab", 0);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : s.orders.values()) {
            if (o.getIntValue("status") != OPEN) {
                continue;
            }
            if ((tab == 1 && !"实时单".equals(o.getString("orderType"))) || (tab == 2 && !"预约单".equals(o.getString("orderType")))) {
                continue;
            }
            items.add(item(s, o, r));
        }
        return pageOf(items, r);
    }

    private static Object grabView(State s, JSONObject b, StubServer.Request r) {
        JSONObject o = order(s, r);
        JSONObject v = item(s, o, r);
        v.put("detectionOrderType", o.getString("orderType"));
        v.put("serviceType", "上门检测");
        v.put("detectionOrderId", o.getLong("id"));
        return ok(v);
    }

    private static Object grab(State s, JSONObject b, StubServer.Request r) {
        JSONObject o = order(s, r);
        if (!b.getBooleanValue("grabOrder")) {
            throw new IllegalStateException("暂未获取车大师授权");
        }
        if (o.getIntValue("status") != OPEN) {
            throw new IllegalStateException("该订单已被抢");
        }
        o.put("status", GRABBED);
        o.put("grabMainId", b.getLong("id"));
        o.put("grabMainName", b.getString("name"));
        o.put("grabMainType", b.getString("mainType"));
        flow(s, o.getLongValue("id"), "已抢单", "车大师正在赶来", brokerInfo(b));
        counts(s, b);
        return ok(value(true));
    }

    // ---------------------------------------------------------------- the broker's orders

    /** An open order is shown to any technician, who looks at it before grabbing; a grabbed one to its grabber. */
    private static Object view(State s, JSONObject b, StubServer.Request r) {
        JSONObject o = order(s, r);
        if (o.getIntValue("status") != OPEN || !b.getBooleanValue("grabOrder")) {
            o = mine(s, b, r);
        }
        JSONObject d = new JSONObject(true);
        d.put("detectionOrder", o);
        d.put("user", s.users.get(o.getLong("userId")));
        d.put("distance", distance(o, r));
        List<JSONObject> reports = reportsOf(s, o.getLongValue("id"));
        d.put("detectionReportList", reports);
        d.put("userCar", null);
        return ok(d);
    }

    private static Object begin(State s, JSONObject b, StubServer.Request r) {
        JSONObject o = mine(s, b, r);
        if (o.getIntValue("status") != GRABBED) {
            throw new IllegalStateException("订单状态不能开始服务");
        }
        o.put("status", IN_SERVICE);
        flow(s, o.getLongValue("id"), "开始服务", "车大师已到达，开始检测", brokerInfo(b));
        counts(s, b);
        return ok(value(true));
    }

    private static Object done(State s, JSONObject b, StubServer.Request r) {
        JSONObject o = mine(s, b, r);
        if (o.getIntValue("status") != IN_SERVICE) {
            throw new IllegalStateException("订单不在服务中");
        }
        if (reportsOf(s, o.getLongValue("id")).size() < o.getIntValue("carNum")) {
            throw new IllegalStateException("请先为每辆车录入诊断报告");
        }
        o.put("status", SERVED);
        flow(s, o.getLongValue("id"), "服务完成", "检测完成，等待车主支付", brokerInfo(b));
        counts(s, b);
        return ok(value(true));
    }

    private static Object myList(State s, JSONObject b, StubServer.Request r) {
        int tab = r.intParam("tab", 0);
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : s.orders.values()) {
            if (!b.getLong("id").equals(o.getLong("grabMainId"))) {
                continue;
            }
            int st = o.getIntValue("status");
            boolean shown = tab == 0 || (tab == 1 && (st == GRABBED || st == IN_SERVICE))
                    || (tab == 2 && st >= SERVED) || (tab == 3 && st == CANCELLED);
            if (shown) {
                items.add(item(s, o, r));
            }
        }
        return pageOf(items, r);
    }

    private static Object pendingList(State s, JSONObject b, StubServer.Request r) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject o : s.orders.values()) {
            int st = o.getIntValue("status");
            if (b.getLong("id").equals(o.getLong("grabMainId")) && (st == GRABBED || st == IN_SERVICE)) {
                items.add(item(s, o, r));
            }
        }
        return page(items);
    }

    private static Object uploadLocation(State s, JSONObject b, StubServer.Request r) {
        JSONArray sent = JSON.parseArray(r.param("params", "[]"));
        for (int i = 0; i < sent.size(); i++) {
            JSONObject p = new JSONObject(true);
            p.put("brokerId", b.getLong("id"));
            p.putAll(sent.getJSONObject(i));
            s.positions.add(p);
        }
        return ok(value(true));
    }

    private static Object faceCheck(State s, JSONObject b, StubServer.Request r) {
        JSONObject o = order(s, r.param("orderId"));
        if (!b.getLong("id").equals(o.getLong("grabMainId")) || !String.valueOf(b.getLong("id")).equals(r.param("brokerId"))) {
            throw new IllegalStateException("身份不符");
        }
        return ok(value(!r.param("bestPath", "").isEmpty()));
    }

    // ---------------------------------------------------------------- cars and reports

    private static Object cars(State s, JSONObject b, StubServer.Request r) {
        long userId = Long.parseLong(r.param("userId", "0"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject c : s.cars.values()) {
            if (c.getLongValue("userId") == userId) {
                items.add(c);
            }
        }
        return page(items);
    }

    private static Object saveCar(State s, JSONObject b, StubServer.Request r) {
        JSONObject sent = JSON.parseObject(r.param("params", "{}"));
        JSONObject o = order(s, r.param("detectionOrderId"));
        if (sent.getString("carNo") == null || sent.getString("carNo").trim().isEmpty()) {
            throw new IllegalStateException("请先填写车牌号");
        }
        String vin = sent.getString("vinNo");
        if (vin != null && !vin.isEmpty() && vin.length() != 17) {
            throw new IllegalStateException("请输入正确的17位车架号");
        }
        sent.put("userId", o.getLong("userId"));
        JSONObject car = null;
        for (JSONObject c : s.cars.values()) {
            if ((sent.getLongValue("id") != 0 && c.getLongValue("id") == sent.getLongValue("id"))
                    || (c.getLongValue("userId") == o.getLongValue("userId") && c.getString("carNo").equals(sent.getString("carNo")))) {
                car = c;
            }
        }
        if (car == null) {
            car = new JSONObject(true);
            car.put("id", s.ids.incrementAndGet());
            s.cars.put(car.getLong("id"), car);
        }
        sent.remove("id");
        car.putAll(sent);
        return ok(value(true));
    }

    /** The cars with a report in the order: what a repair enquiry from it may be about. */
    private static Object enquiryCars(State s, JSONObject b, StubServer.Request r) {
        JSONObject o = mine(s, b, r);
        List<JSONObject> cars = new ArrayList<>();
        for (JSONObject report : reportsOf(s, o.getLongValue("id"))) {
            for (JSONObject c : s.cars.values()) {
                if (c.getLongValue("userId") == o.getLongValue("userId") && c.getString("carNo").equals(report.getString("carNo"))) {
                    cars.add(c);
                }
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("carInfo", cars);
        d.put("detectionId", o.getLongValue("id"));
        return ok(d);
    }

    private static Object prepareReport(State s, JSONObject b, StubServer.Request r) {
        JSONObject sent = JSON.parseObject(r.param("params", "{}"));
        JSONObject o = order(s, sent.getString("detectionOrderId"));
        if (!b.getLong("id").equals(o.getLong("grabMainId")) || o.getIntValue("status") != IN_SERVICE) {
            throw new IllegalStateException("订单不在服务中");
        }
        String status = sent.getString("status");
        if (sent.getString("carNo") == null || sent.getString("mileage") == null || sent.getString("mileage").isEmpty()) {
            throw new IllegalStateException("车辆或里程未填写");
        }
        if ("异常".equals(status) && (sent.getJSONArray("questions") == null || sent.getJSONArray("questions").isEmpty())) {
            throw new IllegalStateException("请添加诊断详情");
        }
        if (sent.getJSONArray("mancarImages") == null || sent.getJSONArray("mancarImages").isEmpty()
                || sent.getJSONArray("inVehicleImages") == null || sent.getJSONArray("inVehicleImages").isEmpty()) {
            throw new IllegalStateException("请添加人车合影与车内照片");
        }
        long id = s.ids.incrementAndGet();
        sent.put("id", id);
        sent.put("sent", false);
        sent.put("createTime", System.currentTimeMillis());
        sent.put("grabMainId", b.getLong("id"));
        s.reports.put(id, sent);
        return ok(value(id));
    }

    /** Sends the prepared report with the same content: it becomes the order's report of that car. */
    private static Object sendReport(State s, JSONObject b, StubServer.Request r) {
        JSONObject sent = JSON.parseObject(r.param("params", "{}"));
        JSONObject prepared = null;
        for (JSONObject p : s.reports.values()) {
            if (!p.getBooleanValue("sent") && p.getString("detectionOrderId").equals(sent.getString("detectionOrderId"))
                    && p.getString("carNo").equals(sent.getString("carNo"))) {
                prepared = p;
            }
        }
        if (prepared == null) {
            throw new IllegalStateException("请先预览报告");
        }
        // A second report for the same car replaces the first.
        for (JSONObject old : reportsOf(s, prepared.getLongValue("detectionOrderId"))) {
            if (old.getString("carNo").equals(prepared.getString("carNo"))) {
                s.reports.remove(old.getLong("id"));
            }
        }
        prepared.put("sent", true);
        flow(s, prepared.getLongValue("detectionOrderId"), "诊断报告", prepared.getString("carNo") + "的诊断报告已发送", brokerInfo(b));
        return ok(value(true));
    }

    /** The new-test (检测服务) items offered: the detection types of the label catalogue. */
    private static Object serviceLabels(State s, JSONObject b, StubServer.Request r) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < s.labels.size(); i++) {
            names.add(s.labels.getJSONObject(i).getString("type"));
        }
        return page(names);
    }

    /** A report this broker prepared or sent, as the older preview screen reads it (PreviewReportBean). */
    private static Object viewReport(State s, JSONObject b, StubServer.Request r) {
        JSONObject p = null;
        try {
            p = s.reports.get(Long.parseLong(r.param("id", "")));
        } catch (NumberFormatException ignored) {
            // no such report
        }
        if (p == null || !b.getLong("id").equals(p.getLong("grabMainId"))) {
            throw new IllegalStateException("报告不存在");
        }
        JSONObject o = order(s, p.getString("detectionOrderId"));
        JSONObject car = new JSONObject(true);
        for (JSONObject c : s.cars.values()) {
            if (c.getLongValue("userId") == o.getLongValue("userId") && c.getString("carNo").equals(p.getString("carNo"))) {
                car.putAll(c);
            }
        }
        for (String k : new String[]{"carNo", "vinNo", "brandId", "brandName", "seriesId", "seriesName", "modelId",
                "modelName", "logo", "leaveFactoryTime", "mileage"}) {
            if (p.get(k) != null) {
                car.put(k, p.get(k));
            }
        }
        car.put("userId", o.getLong("userId"));
        List<JSONObject> issues = new ArrayList<>();
        // The older screens send detectionIssueList, the newer ones questions (QuestionBean).
        JSONArray sentIssues = p.getJSONArray("detectionIssueList");
        JSONArray questions = p.getJSONArray("questions");
        int n = sentIssues != null ? sentIssues.size() : questions != null ? questions.size() : 0;
        for (int i = 0; i < n; i++) {
            JSONObject issue = new JSONObject(true);
            JSONObject scheme = new JSONObject(true);
            if (sentIssues != null) {
                JSONObject x = sentIssues.getJSONObject(i);
                issue.put("detectionType", x.getString("detectionType"));
                issue.put("status", x.getString("status"));
                issue.put("labels", JSON.toJSONString(x.get("labels")));
                issue.put("images", JSON.toJSONString(x.get("images")));
                scheme.put("detectionSchemeList", x.get("detectionSchemeList"));
            } else {
                JSONObject q = questions.getJSONObject(i);
                issue.put("detectionType", q.getString("questionType"));
                issue.put("status", q.getBooleanValue("normal") ? "正常" : "异常");
                issue.put("labels", JSON.toJSONString(q.get("labels")));
                issue.put("images", JSON.toJSONString(q.get("photos")));
                scheme.put("detectionSchemeList", q.get("solutions"));
            }
            issue.put("id", p.getLongValue("id") * 100 + i);
            scheme.put("detectionIssue", issue);
            issues.add(scheme);
        }
        JSONObject report = new JSONObject(true);
        report.put("id", p.getLong("id"));
        report.put("detectionOrderId", o.getLong("id"));
        report.put("userId", o.getLong("userId"));
        report.put("userCarId", car.getLongValue("id"));
        report.put("carNo", p.getString("carNo"));
        report.put("grabMainId", p.getLong("grabMainId"));
        report.put("grabMainName", b.getString("name"));
        report.put("grabMainType", b.getString("mainType"));
        report.put("predictMinDay", p.getIntValue("predictMinDay"));
        report.put("predictMaxDay", p.getIntValue("predictMaxDay"));
        report.put("createTime", p.getLong("createTime"));
        report.put("mancarImages", JSON.toJSONString(p.get("mancarImages")));
        report.put("inVehicleImages", JSON.toJSONString(p.get("inVehicleImages")));
        JSONObject d = new JSONObject(true);
        d.put("userCar", car);
        d.put("detectionServiceList", p.get("detectionServiceList") != null ? p.get("detectionServiceList") : new JSONArray());
        d.put("issueSchemeList", issues);
        d.put("detectionReport", report);
        return ok(d);
    }

    // ---------------------------------------------------------------- helpers

    private static List<JSONObject> reportsOf(State s, long orderId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : s.reports.values()) {
            if (p.getBooleanValue("sent") && p.getLongValue("detectionOrderId") == orderId) {
                JSONObject report = new JSONObject(true);
                report.put("id", p.getLong("id"));
                report.put("detectionOrderId", orderId);
                report.put("carNo", p.getString("carNo"));
                report.put("userId", s.orders.get(orderId).getLong("userId"));
                report.put("grabMainId", p.getLong("grabMainId"));
                report.put("createTime", p.getLong("createTime"));
                report.put("mancarImages", JSON.toJSONString(p.get("mancarImages")));
                report.put("inVehicleImages", JSON.toJSONString(p.get("inVehicleImages")));
                list.add(report);
            }
        }
        return list;
    }

    /** Keeps the broker's counters, which stat-broker shows, in step with his orders. */
    private static void counts(State s, JSONObject b) {
        int pending = 0;
        int total = 0;
        double income = 0;
        for (JSONObject o : s.orders.values()) {
            if (!b.getLong("id").equals(o.getLong("grabMainId"))) {
                continue;
            }
            total++;
            int st = o.getIntValue("status");
            if (st == GRABBED || st == IN_SERVICE) {
                pending++;
            }
            if (st >= SERVED) {
                income += Double.parseDouble(o.getString("amount"));
            }
        }
        b.put("pendingOrderNum", pending);
        b.put("totalOrderNum", total);
        b.put("totalIncome", String.format("%.2f", income));
    }

    private static JSONObject item(State s, JSONObject o, StubServer.Request r) {
        JSONObject user = s.users.get(o.getLong("userId"));
        JSONObject i = new JSONObject(true);
        i.put("id", o.getLong("id"));
        i.put("status", o.getIntValue("status"));
        i.put("statusDesc", statusDesc(o.getIntValue("status")));
        i.put("orderType", o.getString("orderType"));
        i.put("distance", distance(o, r));
        i.put("appointTime", o.getLong("appointTime"));
        i.put("address", o.getString("address"));
        i.put("carNum", o.getIntValue("carNum"));
        i.put("carInfo", "");
        i.put("carNo", "");
        i.put("userName", user.getString("name"));
        i.put("userAvatar", user.getString("avatar"));
        return i;
    }

    /** Straight-line distance from the position the app sent, as text. */
    private static String distance(JSONObject o, StubServer.Request r) {
        double lat = Double.parseDouble(r.param("latitude", "0"));
        double lng = Double.parseDouble(r.param("longitude", "0"));
        if (lat == 0 && lng == 0) {
            return "未知";
        }
        double dLat = Math.toRadians(o.getDoubleValue("latitude") - lat);
        double dLng = Math.toRadians(o.getDoubleValue("longitude") - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(o.getDoubleValue("latitude"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return String.format("%.1fkm", km);
    }

    private static JSONObject brokerInfo(JSONObject b) {
        JSONObject u = new JSONObject(true);
        u.put("id", b.getLong("id"));
        u.put("name", b.getString("name"));
        u.put("phone", b.getString("phone"));
        return u;
    }

    private static JSONObject order(State s, StubServer.Request r) {
        return order(s, r.param("id"));
    }

    private static JSONObject order(State s, String id) {
        JSONObject o = null;
        try {
            o = s.orders.get(Long.parseLong(id));
        } catch (NumberFormatException | NullPointerException ignored) {
            // no such order
        }
        if (o == null) {
            throw new IllegalStateException("订单不存在");
        }
        return o;
    }

    /** The order, if this broker grabbed it. */
    private static JSONObject mine(State s, JSONObject b, StubServer.Request r) {
        JSONObject o = order(s, r);
        if (!b.getLong("id").equals(o.getLong("grabMainId"))) {
            throw new IllegalStateException("订单不存在");
        }
        return o;
    }

    private static Object pageOf(List<JSONObject> items, StubServer.Request r) {
        int page = Math.max(1, r.intParam("page", 1));
        int limit = Math.max(1, r.intParam("limit", 20));
        int from = Math.min(items.size(), (page - 1) * limit);
        int to = Math.min(items.size(), from + limit);
        return StubServer.page(new ArrayList<>(items.subList(from, to)), to < items.size(), String.valueOf(page + 1));
    }

    private static Object page(List<?> items) {
        return StubServer.page(items, false, null);
    }

    private static JSONObject ok(Object data) {
        return StubServer.ok(data);
    }

    private static JSONObject value(Object v) {
        JSONObject o = new JSONObject(true);
        o.put("value", v);
        return o;
    }
}
