/*
 * Stand-in routes for the broker app's sign-in, broker profile, account and message paths
 * (cn.solnetro.branch.login / main / message / api). Brokers, SMS codes, tokens, balances and
 * messages are held in the server's memory. A broker comes into being through the app's own
 * registration (/api/open/broker-register/*); there is no review desk here, so a registered broker
 * can sign in at once. Signed-in calls carry the "userToken" parameter; an unknown or expired token
 * is answered with error 6003, as the app's ApiClient expects.
 */
package stubs.server.routes;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import stubs.server.StubServer;

public class BranchMainRoutes {

    /** Error code of an unknown or expired sign-in token (cn.solnetro.base.config.ApiClient). */
    public static final int TOKEN_EXPIRED = 6003;
    /** How long a sign-in token stays valid. */
    public static final long TOKEN_LIFETIME_MS = 7L * 24 * 3600 * 1000;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** Thrown by a route to answer with the error envelope. */
    static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(StubServer server, StubServer.Request request) throws Exception;
    }

    /** All state of these routes, kept under one name on the server (cleared by reset()). */
    public static final class State {
        public final AtomicLong ids = new AtomicLong(1000);
        /** Broker id -> broker record (the fields of JavaLoginInfo.BrokerBean and the account). */
        public final Map<Long, JSONObject> brokers = new LinkedHashMap<>();
        /** SMS request id -> {phone, code, purpose}. */
        public final Map<String, JSONObject> smsRequests = new LinkedHashMap<>();
        /** Token -> {brokerId, issued}. */
        public final Map<String, JSONObject> tokens = new LinkedHashMap<>();
        /** Broker id -> its system messages, newest first. */
        public final Map<Long, List<JSONObject>> messages = new LinkedHashMap<>();
        /** Broadcast messages to every broker, newest first. */
        public final List<JSONObject> broadcasts = new ArrayList<>();
    }

    public static State state(StubServer server) {
        return server.state("branch.main", () -> {
            State s = new State();
            seed(s);
            return s;
        });
    }

    /** Data only the platform's back office creates: one broadcast notice. */
    private static void seed(State s) {
        JSONObject notice = new JSONObject(true);
        notice.put("id", s.ids.incrementAndGet());
        notice.put("title", "平台公告");
        notice.put("content", "欢迎使用经纪人服务平台");
        notice.put("createTime", System.currentTimeMillis());
        s.broadcasts.add(notice);
    }

    public static void register(StubServer server) {
        // sign-in
        on(server, "/api/open/login/sendSms.htm", BranchMainRoutes::sendLoginSms);
        on(server, "/api/open/login/login.htm", BranchMainRoutes::login);
        // registration
        on(server, "/api/open/broker-register/send-sms.htm", BranchMainRoutes::sendRegisterSms);
        on(server, "/api/open/broker-register/create.htm", BranchMainRoutes::createBroker);
        // broker profile
        on(server, "/api/open/broker/personal-view.htm", BranchMainRoutes::personalView);
        on(server, "/api/open/broker/view.htm", BranchMainRoutes::brokerView);
        on(server, "/api/open/broker/update.htm", BranchMainRoutes::updateBroker);
        on(server, "/api/open/broker/is-cross-reg-order.htm", BranchMainRoutes::isCrossRegOrder);
        on(server, "/api/open/broker/change-cityCode.htm", BranchMainRoutes::changeCity);
        on(server, "/api/open/broker/listen-order-status.htm", BranchMainRoutes::listenOrderStatus);
        // figures and account
        on(server, "/api/open/account/stat-broker.htm", BranchMainRoutes::statBroker);
        on(server, "/api/open/broker/stat-month-total.htm", BranchMainRoutes::monthTotal);
        on(server, "/api/open/broker/stat-cash-back-total.htm", BranchMainRoutes::cashBackTotal);
        on(server, "/api/open/account/balance.htm", BranchMainRoutes::balance);
        on(server, "/api/open/account/has-pay-password.htm", BranchMainRoutes::hasPayPassword);
        on(server, "/api/open/temp-account/total-amount.htm", BranchMainRoutes::tempAccountTotal);
        on(server, "/api/open/transferRecord/depost-withdraw.htm", BranchMainRoutes::depositWithdraw);
        // service tab
        on(server, "/api/open/show/get-show-rule.htm", BranchMainRoutes::showRule);
        on(server, "/api/open/rank/get-rank-list.htm", BranchMainRoutes::rankList);
        on(server, "/api/open/rank/get-award.htm", BranchMainRoutes::award);
        on(server, "/api/open/show/get-recommend-list.htm", BranchMainRoutes::recommendList);
        // exclusive repair shop
        on(server, "/api/open/vendor/list.htm", BranchMainRoutes::vendorList);
        // messages
        on(server, "/api/open/message/list.htm", BranchMainRoutes::messageList);
        on(server, "/api/open/message/list-dao.htm", BranchMainRoutes::broadcastList);
    }

    private static void on(StubServer server, String path, Handler handler) {
        server.route(path, request -> {
            State s = state(server);
            synchronized (s) {
                try {
                    return handler.handle(server, request);
                } catch (Failure f) {
                    return StubServer.fail(f.code, f.getMessage());
                }
            }
        });
    }

    // ---------------------------------------------------------------- sign-in

    private static Object sendLoginSms(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        String phone = required(r, "phone", "请输入手机号");
        if (findByPhone(s, phone) == null) {
            // LoginActivity offers the registration screen when the message says 跳转.
            throw new Failure(1101, "该手机号尚未注册，请跳转注册");
        }
        return StubServer.ok(value(newSmsRequest(s, phone, "login")));
    }

    private static Object login(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        String phone = required(r, "phone", "请输入手机号");
        String code = r.param("code");
        String requestId = r.param("requestId");
        JSONObject broker = findByPhone(s, phone);
        if (broker == null) {
            throw new Failure(1101, "该手机号尚未注册，请跳转注册");
        }
        if (!isSmsFree(phone)) {
            checkSms(s, requestId, phone, code, "login");
        }
        String mainType = r.param("mainType");
        if (mainType != null && !mainType.isEmpty() && !isOfType(broker, mainType)) {
            throw new Failure(1104, "该账号不是" + mainType + "账号");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject t = new JSONObject();
        t.put("brokerId", broker.getLong("id"));
        t.put("issued", System.currentTimeMillis());
        s.tokens.put(token, t);
        return StubServer.ok(loginInfo(s, broker, token));
    }

    /** Phones the app signs in without an SMS code (LoginActivity: numbers starting with 199). */
    public static boolean isSmsFree(String phone) {
        return phone != null && phone.startsWith("199");
    }

    private static boolean isOfType(JSONObject broker, String mainType) {
        // Both kinds of broker sign in to the broker app.
        return broker.getString("mainType") != null && broker.getString("mainType").endsWith(mainType);
    }

    private static JSONObject loginInfo(State s, JSONObject broker, String token) {
        JSONObject info = new JSONObject(true);
        info.put("token", token);
        JSONArray tags = new JSONArray();
        tags.add("broker");
        tags.add("city_" + broker.getString("cityCode"));
        info.put("tags", tags);
        info.put("broker", brokerBean(broker));
        JSONObject user = new JSONObject(true);
        user.put("id", broker.getLong("id"));
        user.put("fullName", broker.getString("name"));
        user.put("phone", broker.getString("phone"));
        info.put("user", user);
        info.put("branch", null);
        info.put("contract", null);
        return info;
    }

    // ---------------------------------------------------------------- registration

    private static Object sendRegisterSms(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        String phone = required(r, "phone", "请输入手机号");
        if (findByPhone(s, phone) != null) {
            throw new Failure(1102, "该手机号已注册，请直接登录");
        }
        return StubServer.ok(value(newSmsRequest(s, phone, "register")));
    }

    private static Object createBroker(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        String phone = required(r, "phone", "请输入手机号");
        String name = required(r, "fullName", "请输入姓名");
        String cityCode = required(r, "cityCode", "请选择城市");
        if (findByPhone(s, phone) != null) {
            throw new Failure(1102, "该手机号已注册，请直接登录");
        }
        checkSms(s, r.param("requestId"), phone, r.param("code"), "register");
        JSONObject broker = newBroker(s, phone, name, cityCode, r.param("mainType", "经纪人"), false);
        broker.put("sex", r.param("sex"));
        broker.put("idNo", r.param("idNo"));
        broker.put("address", r.param("address"));
        broker.put("email", r.param("email"));
        broker.put("inviteCodeUsed", r.param("inviteCode"));
        broker.put("accountNumber", r.param("accountNumber"));
        broker.put("bankName", r.param("bankName"));
        broker.put("ownerName", r.param("ownerName"));
        broker.put("carPaperImage", r.param("carPaperImage"));
        broker.put("idCardImage", r.param("idCardImage"));
        addMessage(s, broker.getLong("id"), "注册成功", "您的经纪人注册信息已提交", null);
        return StubServer.ok(value(true));
    }

    /**
     * Creates a broker as the back office would after registration or technician sign-up.
     * Used by createBroker and by tests that need a technician (grabOrder) account.
     */
    public static JSONObject newBroker(State s, String phone, String name, String cityCode, String mainType, boolean grabOrder) {
        long id = s.ids.incrementAndGet();
        JSONObject b = new JSONObject(true);
        b.put("id", id);
        b.put("phone", phone);
        b.put("name", name);
        b.put("mainType", mainType);
        b.put("grabOrder", grabOrder);
        b.put("cityCode", cityCode);
        b.put("pushId", "broker_" + id);
        b.put("inviteCode", Long.toString(id * 7919L, 36).toUpperCase());
        b.put("grabOrderStatus", "休息");
        b.put("balance", "0.00");
        b.put("balanceTime", null);
        b.put("deposit", "0.00");
        b.put("payable", "0.00");
        b.put("tempAccountTotal", "0.00");
        b.put("authenticationStatus", grabOrder ? "已认证" : "未认证");
        b.put("headImage", null);
        s.brokers.put(id, b);
        return b;
    }

    // ---------------------------------------------------------------- broker profile

    private static Object personalView(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        JSONObject entity = new JSONObject(true);
        entity.put("id", broker.getLong("id"));
        entity.put("name", broker.getString("name"));
        entity.put("headImage", broker.getString("headImage"));
        entity.put("grabOrderStatus", broker.getString("grabOrderStatus"));
        JSONObject data = new JSONObject(true);
        data.put("brokerEntity", entity);
        data.put("lastTime", broker.getLong("balanceTime"));
        return StubServer.ok(data);
    }

    private static Object brokerView(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        JSONObject data = brokerBean(broker);
        data.put("deposit", broker.getString("deposit"));
        data.put("payable", broker.getString("payable"));
        return StubServer.ok(data);
    }

    private static JSONObject brokerBean(JSONObject broker) {
        JSONObject b = new JSONObject(true);
        for (String key : new String[]{"id", "name", "mainType", "grabOrder", "cityCode", "pushId", "idNo",
                "inviteCode", "accountNumber", "bankName", "ownerName", "vendorId", "vendorName"}) {
            b.put(key, broker.get(key));
        }
        return b;
    }

    /** Saves the bank account (accountNumber, bankName, ownerName) or the exclusive shop (vendorId). */
    private static Object updateBroker(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        JSONObject broker = signedIn(server, r);
        String vendorId = r.param("vendorId");
        if (vendorId != null && !vendorId.isEmpty()) {
            JSONObject vendor = null;
            for (JSONObject v : CommerceRoutes.state(server).vendors) {
                if (vendorId.equals(String.valueOf(v.getLong("id")))) {
                    vendor = v;
                }
            }
            if (vendor == null) {
                throw new Failure(1201, "维修厂不存在");
            }
            broker.put("vendorId", vendor.getLong("id"));
            broker.put("vendorName", vendor.getString("name"));
            return StubServer.ok(true);
        }
        String accountNumber = r.param("accountNumber");
        if (accountNumber != null) {
            if (accountNumber.trim().isEmpty()) {
                throw new Failure(1202, "请输入银行卡号");
            }
            broker.put("accountNumber", accountNumber.trim());
            broker.put("bankName", r.param("bankName"));
            broker.put("ownerName", r.param("ownerName"));
        }
        return StubServer.ok(true);
    }

    /** Whether the broker still has detection orders in progress in his current city. */
    private static Object isCrossRegOrder(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        return StubServer.ok(value(detectionOrders(server, broker.getLongValue("id"), true) > 0));
    }

    private static Object changeCity(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        String cityCode = required(r, "chooseCityCode", "请选择城市");
        if (!cityCode.matches("\\d{6}")) {
            throw new Failure(1203, "城市编码错误");
        }
        if (detectionOrders(server, broker.getLongValue("id"), true) > 0) {
            throw new Failure(1204, "您还有未完成的订单，暂不能切换城市");
        }
        broker.put("cityCode", cityCode);
        return StubServer.ok(value(true));
    }

    /** 正在听单 / 休息: whether the technician takes new detection orders. */
    private static Object listenOrderStatus(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        String status = required(r, "status", "状态不能为空");
        if (!"正在听单".equals(status) && !"休息".equals(status)) {
            throw new Failure(1205, "状态错误");
        }
        if (!broker.getBooleanValue("grabOrder")) {
            throw new Failure(1206, "暂未获取车大师授权");
        }
        broker.put("grabOrderStatus", status);
        return StubServer.ok(value(true));
    }

    // ---------------------------------------------------------------- figures and account

    /** The technician's detection orders (RushRoutes): in progress, served, and what they earned. */
    private static Object statBroker(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        long id = broker.getLongValue("id");
        int pending = 0;
        int served = 0;
        BigDecimal income = BigDecimal.ZERO;
        for (JSONObject o : RushRoutes.state(server).orders.values()) {
            if (o.getLongValue("grabMainId") != id) {
                continue;
            }
            int st = o.getIntValue("status");
            if (st == RushRoutes.GRABBED || st == RushRoutes.IN_SERVICE) {
                pending++;
            } else if (st == RushRoutes.SERVED) {
                served++;
                income = income.add(money(o.getString("amount")));
            }
        }
        JSONObject entity = new JSONObject(true);
        entity.put("grabOrderStatus", broker.getString("grabOrderStatus"));
        JSONObject data = new JSONObject(true);
        data.put("brokerEntity", entity);
        data.put("pendingOrderNum", pending);
        data.put("totalIncome", income.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        data.put("totalOrderNum", served);
        return StubServer.ok(data);
    }

    /** This month's orders of the broker (CommerceRoutes): how many, their total and the rebate. */
    private static Object monthTotal(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        int count = 0;
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal rebate = BigDecimal.ZERO;
        for (JSONObject o : brokerOrders(server, broker)) {
            if (o.getLongValue("createTime") >= start.getTimeInMillis()) {
                count++;
                amount = amount.add(money(o.getString("branchPrice")));
                rebate = rebate.add(money(o.getString("rebateAmount")));
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("count", String.valueOf(count));
        data.put("amount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        data.put("balance", rebate.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        return StubServer.ok(data);
    }

    /** How many detection orders (RushRoutes) the technician has in progress, or has served. */
    private static int detectionOrders(StubServer server, long brokerId, boolean inProgress) {
        int n = 0;
        for (JSONObject o : RushRoutes.state(server).orders.values()) {
            int st = o.getIntValue("status");
            if (o.getLongValue("grabMainId") == brokerId && (inProgress
                    ? st == RushRoutes.GRABBED || st == RushRoutes.IN_SERVICE : st == RushRoutes.SERVED)) {
                n++;
            }
        }
        return n;
    }

    /** The broker's orders that are not cancelled or deleted. */
    private static List<JSONObject> brokerOrders(StubServer server, JSONObject broker) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject o : CommerceRoutes.state(server).orders.values()) {
            if (o.getLongValue("brokerId") == broker.getLongValue("id") && !o.getBooleanValue("deleted")
                    && o.getIntValue("status") != CommerceRoutes.ORDER_CANCEL) {
                list.add(o);
            }
        }
        return list;
    }

    private static BigDecimal money(String text) {
        try {
            return text == null || text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    /** The rebate of all the broker's paid orders. */
    private static Object cashBackTotal(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        BigDecimal rebate = BigDecimal.ZERO;
        for (JSONObject o : brokerOrders(server, broker)) {
            if (o.getBooleanValue("paid")) {
                rebate = rebate.add(money(o.getString("rebateAmount")));
            }
        }
        return StubServer.ok(value(rebate.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()));
    }

    private static Object balance(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        JSONObject data = new JSONObject(true);
        data.put("balance", broker.getString("balance"));
        String account = broker.getString("accountNumber");
        data.put("cardNum", account == null || account.isEmpty() ? 0 : 1);
        data.put("lastTime", broker.getLong("balanceTime"));
        return StubServer.ok(data);
    }

    private static Object hasPayPassword(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        String pw = broker.getString("payPassword");
        return StubServer.ok(value(pw != null && !pw.isEmpty()));
    }

    private static Object tempAccountTotal(StubServer server, StubServer.Request r) throws Failure {
        JSONObject broker = signedIn(server, r);
        JSONObject data = new JSONObject(true);
        data.put("totalAmount", broker.getString("tempAccountTotal"));
        return StubServer.ok(data);
    }

    /** Takes the whole deposit out as a withdrawal record; answers the record's code. */
    private static Object depositWithdraw(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        JSONObject broker = signedIn(server, r);
        BigDecimal deposit = new BigDecimal(broker.getString("deposit"));
        if (deposit.signum() <= 0) {
            throw new Failure(1301, "没有可提取的押金");
        }
        broker.put("deposit", "0.00");
        broker.put("depositWithdrawn", deposit.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        String code = "TR" + s.ids.incrementAndGet();
        addMessage(s, broker.getLong("id"), "押金提现", "押金" + deposit.toPlainString() + "元提现申请已提交", null);
        JSONObject data = new JSONObject(true);
        data.put("code", code);
        return StubServer.ok(data);
    }

    /** Puts money on a broker's account, as a recharge or a paid order would. */
    public static void credit(State s, long brokerId, String amount) {
        JSONObject broker = s.brokers.get(brokerId);
        BigDecimal sum = new BigDecimal(broker.getString("balance")).add(new BigDecimal(amount));
        broker.put("balance", sum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
        broker.put("balanceTime", System.currentTimeMillis());
    }

    // ---------------------------------------------------------------- service tab

    private static List<JSONObject> techniciansIn(State s, String cityCode) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject b : s.brokers.values()) {
            if (b.getBooleanValue("grabOrder") && cityCode != null && cityCode.equals(b.getString("cityCode"))) {
                list.add(b);
            }
        }
        return list;
    }

    /** The ranking shows where the city has technicians (ranked by served detection orders); the
     * experts where one is certified. */
    private static Object showRule(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        JSONObject broker = signedIn(server, r);
        List<JSONObject> technicians = techniciansIn(s, broker.getString("cityCode"));
        boolean certified = false;
        for (JSONObject b : technicians) {
            certified |= "已认证".equals(b.getString("authenticationStatus"));
        }
        JSONObject data = new JSONObject(true);
        data.put("rankShow", !technicians.isEmpty());
        data.put("expertsRecommendShow", certified);
        return StubServer.ok(data);
    }

    private static Object rankList(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        JSONObject broker = signedIn(server, r);
        List<JSONObject> technicians = techniciansIn(s, broker.getString("cityCode"));
        Collections.sort(technicians, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.compare(detectionOrders(server, b.getLongValue("id"), false),
                        detectionOrders(server, a.getLongValue("id"), false));
            }
        });
        JSONArray rows = new JSONArray();
        for (JSONObject b : technicians) {
            JSONObject row = new JSONObject(true);
            row.put("brokerId", b.getLong("id"));
            row.put("brokerName", b.getString("name"));
            row.put("brokerHeadImage", b.getString("headImage"));
            int served = detectionOrders(server, b.getLongValue("id"), false);
            row.put("serviceValue", served);
            row.put("serviceValueDesc", String.valueOf(served));
            row.put("serviceTimes", served);
            row.put("serviceTimesDesc", String.valueOf(served));
            row.put("authenticationStatus", b.getString("authenticationStatus"));
            row.put("staffLabelDtoList", new JSONArray());
            rows.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("rankListVoList", rows);
        return StubServer.ok(data);
    }

    /** The prize of the ranking: an image the platform publishes. */
    private static Object award(StubServer server, StubServer.Request r) throws Failure {
        signedIn(server, r);
        return StubServer.ok(value(StubServer.ADDRESS + "/static/rank-award.png"));
    }

    private static Object recommendList(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        JSONObject broker = signedIn(server, r);
        JSONArray items = new JSONArray();
        for (JSONObject b : techniciansIn(s, broker.getString("cityCode"))) {
            if ("已认证".equals(b.getString("authenticationStatus"))) {
                JSONObject e = new JSONObject(true);
                e.put("brokerId", b.getLong("id"));
                e.put("brokerName", b.getString("name"));
                e.put("headImage", b.getString("headImage"));
                e.put("authenticationStatus", b.getString("authenticationStatus"));
                items.add(e);
            }
        }
        return StubServer.ok(itemList(items));
    }

    /** The repair shops (those that quote the enquiries) a broker can bind as his exclusive shop. */
    private static Object vendorList(StubServer server, StubServer.Request r) throws Failure {
        signedIn(server, r);
        JSONArray items = new JSONArray();
        for (JSONObject v : CommerceRoutes.state(server).vendors) {
            JSONObject o = new JSONObject(true);
            o.put("id", v.getLong("id"));
            o.put("name", v.getString("name"));
            o.put("address", v.getString("address"));
            o.put("linkPhone", v.getString("linkPhone"));
            items.add(o);
        }
        return StubServer.ok(itemList(page(items, r.intParam("page", 1), r.intParam("limit", 10))));
    }

    // ---------------------------------------------------------------- messages

    private static Object messageList(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        JSONObject broker = signedIn(server, r);
        List<JSONObject> mine = s.messages.get(broker.getLong("id"));
        JSONArray items = new JSONArray();
        if (mine != null) {
            items.addAll(mine);
        }
        return StubServer.ok(itemList(page(items, r.intParam("page", 1), r.intParam("limit", 10))));
    }

    private static Object broadcastList(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        signedIn(server, r);
        JSONArray items = new JSONArray();
        items.addAll(s.broadcasts);
        return StubServer.ok(itemList(page(items, r.intParam("page", 1), r.intParam("limit", 10))));
    }

    /** A system message to one broker; extraData is the link a tap on it opens. */
    public static JSONObject addMessage(State s, long brokerId, String title, String content, String extraData) {
        JSONObject m = new JSONObject(true);
        m.put("id", s.ids.incrementAndGet());
        m.put("brand", title);
        m.put("content", content);
        m.put("createTime", System.currentTimeMillis());
        m.put("extraData", extraData);
        List<JSONObject> list = s.messages.get(brokerId);
        if (list == null) {
            list = new ArrayList<>();
            s.messages.put(brokerId, list);
        }
        list.add(0, m);
        return m;
    }

    // ---------------------------------------------------------------- helpers

    /** The broker the request's token belongs to; error 6003 when the token is unknown or expired. */
    static JSONObject signedIn(StubServer server, StubServer.Request r) throws Failure {
        State s = state(server);
        String token = r.param("userToken");
        JSONObject t = token == null ? null : s.tokens.get(token);
        if (t == null || System.currentTimeMillis() - t.getLongValue("issued") > TOKEN_LIFETIME_MS) {
            if (t != null) {
                s.tokens.remove(token);
            }
            throw new Failure(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        JSONObject broker = s.brokers.get(t.getLong("brokerId"));
        if (broker == null) {
            throw new Failure(TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        return broker;
    }

    /** Makes every token issued so far older than its lifetime (a day passes for the server). */
    public static void expireTokens(State s) {
        for (JSONObject t : s.tokens.values()) {
            t.put("issued", t.getLongValue("issued") - TOKEN_LIFETIME_MS - 1);
        }
    }

    public static JSONObject findByPhone(State s, String phone) {
        for (JSONObject b : s.brokers.values()) {
            if (phone.equals(b.getString("phone"))) {
                return b;
            }
        }
        return null;
    }

    private static String newSmsRequest(State s, String phone, String purpose) {
        String requestId = UUID.randomUUID().toString();
        JSONObject req = new JSONObject();
        req.put("phone", phone);
        req.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        req.put("purpose", purpose);
        req.put("sent", System.currentTimeMillis());
        s.smsRequests.put(requestId, req);
        return requestId;
    }

    /** The code the server "sent" by SMS to the phone last (what a test reads instead of a phone). */
    public static String lastSmsCode(State s, String phone) {
        String code = null;
        for (JSONObject req : s.smsRequests.values()) {
            if (phone.equals(req.getString("phone"))) {
                code = req.getString("code");
            }
        }
        return code;
    }

    private static void checkSms(State s, String requestId, String phone, String code, String purpose) throws Failure {
        JSONObject req = requestId == null ? null : s.smsRequests.get(requestId);
        if (req == null || !phone.equals(req.getString("phone")) || !purpose.equals(req.getString("purpose"))) {
            throw new Failure(1103, "请先获取验证码");
        }
        if (System.currentTimeMillis() - req.getLongValue("sent") > 10 * 60 * 1000L) {
            throw new Failure(1103, "验证码已过期，请重新获取");
        }
        if (code == null || !code.trim().equals(req.getString("code"))) {
            throw new Failure(1103, "验证码错误");
        }
        s.smsRequests.remove(requestId);
    }

    private static String required(StubServer.Request r, String name, String message) throws Failure {
        String v = r.param(name);
        if (v == null || v.trim().isEmpty()) {
            throw new Failure(1001, message);
        }
        return v.trim();
    }

    private static JSONObject value(Object v) {
        JSONObject o = new JSONObject(true);
        o.put("value", v);
        return o;
    }

    private static JSONObject itemList(List<?> items) {
        JSONObject o = new JSONObject(true);
        o.put("itemList", items);
        return o;
    }

    private static List<Object> page(List<Object> items, int page, int limit) {
        int from = Math.max(0, (page - 1) * limit);
        if (from >= items.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(items.subList(from, Math.min(items.size(), from + limit)));
    }
}
