/*
 * Stand-in routes for the broker app's commerce paths: enquiries and their quotes, boutique goods,
 * orders (booking, lists, detail, cancel, refund, invoice, hand-over QR), payments, the wallet's
 * recharge, bills, withdrawals and statement, and the pay password. All is held in the server's
 * memory. The signed-in broker and his balance and pay password are the broker records of
 * BranchMainRoutes (shared state, one lock). What only the platform's partners create here is
 * seeded plainly: the service catalogue, the repair shops that quote, the insurers, the boutique
 * goods. Vendors quote an enquiry as soon as it is created when they offer its service.
 */
package stubs.server.routes;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;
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
import stubs.server.routes.BranchMainRoutes.Failure;

public class CommerceRoutes {

    // Enquiry states (EnquiryTabFragment): 0 waiting for quotes, 2 quoted, 4 cancelled.
    public static final int ENQUIRY_WAITING = 0;
    public static final int ENQUIRY_QUOTED = 2;
    public static final int ENQUIRY_CANCELLED = 4;
    // Quote states (QuoteAdapterFactory, QuoteBrokerFragment): -1 not quoted, 1 open, 2 closed.
    public static final int QUOTE_OPEN = 1;
    public static final int QUOTE_CLOSED = 2;
    // Order states (cn.solnetro.base.Constants.OrderStatus).
    public static final int ORDER_NEW = 20;
    public static final int ORDER_STAFF_BACKED_CAR = 90;
    public static final int ORDER_PAID = 100;
    public static final int ORDER_FINISH = 110;
    public static final int ORDER_CANCEL = -100;
    // Refund states (OrderActionFragment): -100 asked, -110 turned down, -120 refunded.
    public static final int REFUND_ASKED = -100;
    public static final int REFUND_REJECTED = -110;
    public static final int REFUND_DONE = -120;
    /** Pay status the app reads as paid (ToPayActivity). */
    public static final String PAID_STATUS = "100";
    /** The least a withdrawal may be (yuan). */
    public static final BigDecimal MIN_WITHDRAWAL = new BigDecimal("1.00");

    private static final SecureRandom RANDOM = new SecureRandom();

    interface Handler {
        Object handle(StubServer server, StubServer.Request r) throws Exception;
    }

    public static final class State {
        public final AtomicLong ids = new AtomicLong(50000);
        public final Map<Long, JSONObject> enquiries = new LinkedHashMap<>();
        public final Map<Long, JSONObject> quotes = new LinkedHashMap<>();
        public final Map<Long, JSONObject> orders = new LinkedHashMap<>();
        /** Payments handed to a pay app (recharges, bills, app payments of orders), by order number. */
        public final Map<String, JSONObject> payments = new LinkedHashMap<>();
        /** Broker id -> statement lines, newest first. */
        public final Map<Long, List<JSONObject>> waters = new LinkedHashMap<>();
        /** SMS request id -> {brokerId, code, sent}; verified code token -> broker id. */
        public final Map<String, JSONObject> sms = new LinkedHashMap<>();
        public final Map<String, Long> passwordTokens = new LinkedHashMap<>();
        /** Hand-over QR id -> {orderId, verify, staff}. */
        public final Map<String, JSONObject> qrCodes = new LinkedHashMap<>();
        /** Partner (shop) order numbers already used for an activity sale. */
        public final List<String> usedPartnerOrders = new ArrayList<>();
        /** Cars seen in enquiries and orders, by plate. */
        public final Map<String, JSONObject> cars = new LinkedHashMap<>();
        // seeded catalogue
        public final Map<String, List<JSONObject>> services = new LinkedHashMap<>();
        public final List<JSONObject> vendors = new ArrayList<>();
        public final List<JSONObject> insurers = new ArrayList<>();
        public final List<JSONObject> goods = new ArrayList<>();
    }

    public static State state(StubServer server) {
        return server.state("commerce", () -> {
            State s = new State();
            seed(s);
            return s;
        });
    }

    // ------------------------------------------------------------------ seed

    private static void seed(State s) {
        service(s, "维保", "小保养", "58.00", 1);
        service(s, "维保", "大保养", "298.00", 1);
        service(s, "维保", "刹车片更换", "180.00", 4);
        service(s, "轮胎", "轮胎更换", "420.00", 4);
        service(s, "轮胎", "四轮定位", "120.00", 1);
        service(s, "钣喷", "前保险杠喷漆", "350.00", 1);
        service(s, "钣喷", "车门钣金", "450.00", 4);
        vendorSeed(s, "示例汽修一店", "北京市朝阳区示例路1号", "13800000001", 39.92, 116.46, 1, "1.00", "0.05", "维保", "轮胎", "钣喷");
        vendorSeed(s, "示例汽修二店", "北京市海淀区示例路2号", "13800000002", 39.96, 116.30, 3, "0.90", "0.08", "维保", "钣喷");
        vendorSeed(s, "示例轮胎店", "北京市丰台区示例路3号", "13800000003", 39.85, 116.28, 2, "1.10", "0.11", "轮胎");
        insurer(s, "示例财险", "0.25", "0.04");
        insurer(s, "示例人保", "0.20", "0.03");
        goods(s, "精品", "行车记录仪", "前后双录", new String[][]{{"0", "399.00", "0.10"}, {"1", "369.00", "0.08"}});
        goods(s, "精品", "脚垫", "全包围", new String[][]{{"0", "288.00", "0.12"}});
        goods(s, "活动", "免费洗车", "活动赠送", new String[][]{{"0", "0.00", "0.00"}});
        goods(s, "活动", "空调清洗", "活动特价", new String[][]{{"1", "99.00", "0.05"}});
    }

    private static void service(State s, String category, String name, String price, int maxCount) {
        JSONObject o = new JSONObject(true);
        o.put("id", s.ids.incrementAndGet());
        o.put("name", name);
        o.put("category", category);
        o.put("remark", "");
        o.put("displayOrder", s.services.computeIfAbsent(category, k -> new ArrayList<>()).size());
        o.put("maxCount", maxCount);
        o.put("price", price);
        s.services.get(category).add(o);
    }

    private static void vendorSeed(State s, String name, String address, String phone, double lat, double lng,
                                   int promiseDays, String priceFactor, String rebateRate, String... categories) {
        JSONObject v = new JSONObject(true);
        v.put("id", s.ids.incrementAndGet());
        v.put("name", name);
        v.put("address", address);
        v.put("linkPhone", phone);
        v.put("latitude", lat);
        v.put("longitude", lng);
        v.put("promiseDays", promiseDays);
        JSONArray cats = new JSONArray();
        Collections.addAll(cats, (Object[]) categories);
        v.put("categories", cats);
        // Each shop asks its own share of the catalogue price and gives the broker its own rebate.
        v.put("priceFactor", priceFactor);
        v.put("rebateRate", rebateRate);
        s.vendors.add(v);
    }

    private static void insurer(State s, String name, String businessRebate, String trafficRebate) {
        JSONObject o = new JSONObject(true);
        o.put("id", s.ids.incrementAndGet());
        o.put("insuranceName", name);
        o.put("businessRebate", businessRebate);
        o.put("trafficRebate", trafficRebate);
        s.insurers.add(o);
    }

    private static void goods(State s, String sellType, String name, String desc, String[][] offers) {
        JSONObject g = new JSONObject(true);
        g.put("serviceId", s.ids.incrementAndGet());
        g.put("serviceName", name);
        g.put("desc", desc);
        g.put("logoUrl", "");
        g.put("sellType", sellType);
        JSONArray list = new JSONArray();
        for (String[] offer : offers) {
            JSONObject vendor = s.vendors.get(Integer.parseInt(offer[0]));
            JSONObject vs = new JSONObject(true);
            vs.put("id", s.ids.incrementAndGet());
            vs.put("serviceId", g.getLong("serviceId"));
            vs.put("vendorId", vendor.getLong("id"));
            vs.put("vendorName", vendor.getString("name"));
            vs.put("serviceName", name);
            vs.put("price", offer[1]);
            vs.put("rebate", offer[2]);
            vs.put("canSelect", true);
            list.add(vs);
        }
        g.put("vendorServiceList", list);
        s.goods.add(g);
    }

    // ------------------------------------------------------------------ routes

    public static void register(StubServer server) {
        // catalogue
        on(server, "/api/open/service-content/show.htm", CommerceRoutes::serviceShow);
        on(server, "/api/open/service-content/get-goods.htm", CommerceRoutes::goodsList);
        on(server, "/api/open/service-content/repair-list.htm", CommerceRoutes::repairList);
        on(server, "/api/open/service-content/sale-price.htm", CommerceRoutes::salePrice);
        on(server, "/api/open/insurance-rebate/insurance-list.htm", CommerceRoutes::insurerList);
        on(server, "/api/open/insurance-rebate/all-Insurance-company.htm", CommerceRoutes::insurerList);
        on(server, "/api/open/vendor-insurance-compensation/get-insurance-company.htm", CommerceRoutes::insurerList);
        on(server, "/api/open/vendor/compensationVendor.htm", CommerceRoutes::compensationVendors);
        on(server, "/api/open/car-info/car.htm", CommerceRoutes::carInfo);
        on(server, "/api/open/car/xianxing.htm", CommerceRoutes::xianxing);
        // enquiries and quotes
        on(server, "/api/open/enquiry/createService1.htm", CommerceRoutes::createServiceEnquiry);
        on(server, "/api/open/enquiry/create-insurance.htm", CommerceRoutes::createInsuranceEnquiry);
        on(server, "/api/open/enquiry/createUsedCar.htm", CommerceRoutes::createUsedCarEnquiry);
        on(server, "/api/open/enquiry/list.htm", CommerceRoutes::enquiryList);
        on(server, "/api/open/enquiry/view.htm", CommerceRoutes::enquiryView);
        on(server, "/api/open/enquiry/append.htm", CommerceRoutes::enquiryAppend);
        on(server, "/api/open/quote/list.htm", CommerceRoutes::quoteList);
        on(server, "/api/open/quote/view.htm", CommerceRoutes::quoteView);
        // orders
        on(server, "/api/open/order/trailer-fee1.htm", CommerceRoutes::towFee);
        on(server, "/api/open/order/trailer-fee2.htm", CommerceRoutes::takeSendTypes);
        on(server, "/api/open/order/get-take-and-send-way.htm", CommerceRoutes::takeSendWays);
        on(server, "/api/open/order/order.htm", CommerceRoutes::createOrder);
        on(server, "/api/open/order/list.htm", CommerceRoutes::orderList);
        on(server, "/api/open/order/view.htm", CommerceRoutes::orderView);
        on(server, "/api/open/order/view-by-car.htm", CommerceRoutes::orderByCar);
        on(server, "/api/open//order/view-by-car.htm", CommerceRoutes::orderByCar);
        on(server, "/api/open/orderLog/list.htm", CommerceRoutes::orderLog);
        on(server, "/api/open/order/canPay.htm", CommerceRoutes::canPay);
        on(server, "/api/open/order/cancel-order.htm", CommerceRoutes::cancelOrder);
        on(server, "/api/open/order/remind.htm", CommerceRoutes::remindOrder);
        on(server, "/api/open/order/update.htm", CommerceRoutes::updateOrder);
        on(server, "/api/open/order/share-order.htm", CommerceRoutes::shareOrder);
        on(server, "/api/open/order/check-hs-do-risk-order.htm", CommerceRoutes::riskOrder);
        on(server, "/api/open/order/supplement-content.htm", CommerceRoutes::supplement);
        on(server, "/api/open/orderInvoice/create.htm", CommerceRoutes::createInvoice);
        on(server, "/api/open/order/logistics-for-main-order.htm", CommerceRoutes::logistics);
        on(server, "/api/open/order/confirm-receipt.htm", CommerceRoutes::confirmReceipt);
        on(server, "/api/open/order-refund/amount-details.htm", CommerceRoutes::refundAmount);
        on(server, "/api/open/order-refund/refund.htm", CommerceRoutes::refund);
        on(server, "/api/open/order-refund/list.htm", CommerceRoutes::refundList);
        on(server, "/api/open/staff/order/added-service.htm", CommerceRoutes::addedService);
        on(server, "/api/open/qr-code/orderQrcode.htm", CommerceRoutes::orderQrCode);
        on(server, "/api/open/qr-code/fetchResult.htm", CommerceRoutes::qrResult);
        // payments and wallet
        on(server, "/api/open/pay/support-pay-type.htm", CommerceRoutes::payTypes);
        on(server, "/api/open/pay/pay.htm", CommerceRoutes::pay);
        on(server, "/api/open/pay/recharge.htm", CommerceRoutes::recharge);
        on(server, "/api/open/broker/deposit-recharge.htm", CommerceRoutes::depositRecharge);
        on(server, "/api/open/pay/bill.htm", CommerceRoutes::bill);
        on(server, "/api/open/transferRecord/create.htm", CommerceRoutes::withdraw);
        on(server, "/api/open/account/waters.htm", CommerceRoutes::waters);
        // pay password
        on(server, "/api/open/account/send-sms.htm", CommerceRoutes::sendPasswordSms);
        on(server, "/api/open/account/verify-code.htm", CommerceRoutes::verifyPasswordSms);
        on(server, "/api/open/account/set-pay-password.htm", CommerceRoutes::setPayPassword);
    }

    private static void on(StubServer server, String path, Handler handler) {
        server.route(path, request -> {
            // One lock with the broker routes: balances and pay passwords live in their records.
            BranchMainRoutes.State brokers = BranchMainRoutes.state(server);
            synchronized (brokers) {
                try {
                    return handler.handle(server, request);
                } catch (Failure f) {
                    return StubServer.fail(f.code, f.getMessage());
                }
            }
        });
    }

    private static JSONObject me(StubServer server, StubServer.Request r) throws Exception {
        return BranchMainRoutes.signedIn(server, r);
    }

    // ------------------------------------------------------------------ catalogue

    private static Object serviceShow(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        List<JSONObject> list = state(server).services.get(r.param("category", ""));
        return StubServer.ok(itemList(list == null ? new ArrayList<>() : list));
    }

    private static Object goodsList(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        State s = state(server);
        String sellType = r.param("sellType", "");
        String partnerOrderNo = r.param("partnerOrderNo", "");
        if ("活动".equals(sellType)) {
            if (partnerOrderNo.isEmpty()) {
                throw new Failure(1001, "请输入订单号");
            }
            if (s.usedPartnerOrders.contains(partnerOrderNo)) {
                throw new Failure(2101, "该订单已参加过活动");
            }
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : s.goods) {
            if (sellType.equals(g.getString("sellType"))) {
                list.add(g);
            }
        }
        return StubServer.ok(itemList(list));
    }

    private static Object repairList(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        State s = state(server);
        JSONObject vendor = vendor(s, r.param("vendorId"));
        List<JSONObject> list = new ArrayList<>();
        if (vendor != null) {
            for (Object c : vendor.getJSONArray("categories")) {
                list.addAll(s.services.get(c));
            }
        }
        return StubServer.ok(itemList(list));
    }

    private static Object salePrice(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        BigDecimal price = money(r.param("price", "0"));
        JSONObject order = state(server).orders.get(longParam(r, "orderId"));
        BigDecimal rate = order == null ? BigDecimal.ZERO : money(order.getString("rebateRate"));
        // The customer pays the shop's price plus the broker's share on top.
        return StubServer.ok(value(price.add(price.multiply(rate)).setScale(2, RoundingMode.HALF_UP).toPlainString()));
    }

    private static Object insurerList(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject i : state(server).insurers) {
            JSONObject o = new JSONObject(true);
            o.put("id", i.getLong("id"));
            o.put("insuranceName", i.getString("insuranceName"));
            list.add(o);
        }
        // The "all companies" and "compensation" lists are read as plain names.
        if (r.path.contains("all-Insurance") || r.path.contains("compensation")) {
            List<Object> names = new ArrayList<>();
            for (JSONObject o : list) {
                names.add(o.getString("insuranceName"));
            }
            return StubServer.ok(itemList(names));
        }
        return StubServer.ok(itemList(list));
    }

    private static Object compensationVendors(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        State s = state(server);
        double lat = doubleParam(r, "_latitude"), lng = doubleParam(r, "_longitude");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject v : s.vendors) {
            if (v.getJSONArray("categories").contains("钣喷")) {
                list.add(vendorBean(v));
            }
        }
        list.sort(Comparator.comparingDouble(v -> distance(v, lat, lng)));
        return StubServer.ok(itemList(list));
    }

    private static Object carInfo(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        JSONObject car = state(server).cars.get(r.param("carNo", ""));
        // A plate the platform has not seen yet is not found; the app keeps the car it has.
        if (car == null) {
            throw new Failure(2004, "未找到该车辆信息");
        }
        return StubServer.ok(car);
    }

    /**
     * Driving restriction by weekday (Monday 1/6, Tuesday 2/7 ... Friday 5/0, none at weekends), for
     * today and tomorrow.
     */
    private static Object xianxing(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        List<JSONObject> days = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 2; i++) {
            JSONObject d = new JSONObject(true);
            d.put("dateTime", c.getTimeInMillis());
            d.put("xianxing", restrictedEndings(c.get(Calendar.DAY_OF_WEEK)));
            days.add(d);
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return StubServer.ok(itemList(days));
    }

    public static List<String> restrictedEndings(int dayOfWeek) {
        List<String> list = new ArrayList<>();
        if (dayOfWeek >= Calendar.MONDAY && dayOfWeek <= Calendar.FRIDAY) {
            int n = dayOfWeek - Calendar.MONDAY + 1;
            list.add(String.valueOf(n));
            list.add(String.valueOf((n + 5) % 10));
        }
        return list;
    }

    // ------------------------------------------------------------------ enquiries

    private static JSONObject newEnquiry(State s, JSONObject broker, StubServer.Request r, String type) {
        long id = s.ids.incrementAndGet();
        JSONObject e = new JSONObject(true);
        e.put("id", id);
        e.put("code", "XJ" + id);
        e.put("type", type);
        e.put("status", ENQUIRY_WAITING);
        e.put("carNo", r.param("carNo"));
        e.put("vinNo", r.param("vinNo"));
        e.put("brand", r.param("brand"));
        e.put("series", r.param("series"));
        e.put("model", r.param("model"));
        e.put("logoUrl", r.param("logoUrl"));
        e.put("content", r.param("content"));
        e.put("createTime", String.valueOf(System.currentTimeMillis()));
        e.put("brokerId", broker.getLong("id"));
        e.put("remindList", new JSONArray());
        s.enquiries.put(id, e);
        rememberCar(s, r);
        return e;
    }

    private static void rememberCar(State s, StubServer.Request r) {
        String carNo = r.param("carNo");
        if (carNo == null || carNo.isEmpty() || r.param("brand") == null) {
            return;
        }
        JSONObject car = new JSONObject(true);
        car.put("carNo", carNo);
        car.put("vin", r.param("vinNo"));
        car.put("brandId", r.param("brandId"));
        car.put("brand", r.param("brand"));
        car.put("seriesId", r.param("seriesId"));
        car.put("series", r.param("series"));
        car.put("modelId", r.param("modelId"));
        car.put("model", r.param("model"));
        car.put("logoUrl", r.param("logoUrl"));
        s.cars.put(carNo, car);
    }

    private static Object createServiceEnquiry(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        String type = r.param("type", "");
        if (!s.services.containsKey(type)) {
            throw new Failure(1001, "询价类型不正确");
        }
        if (empty(r.param("carNo")) && empty(r.param("vinNo"))) {
            throw new Failure(1001, "请填写车牌号或车架号");
        }
        JSONArray wanted = JSON.parseArray(r.param("serviceContent", "[]"));
        if (wanted == null || wanted.isEmpty()) {
            throw new Failure(1001, "请选择服务项目");
        }
        JSONObject e = newEnquiry(s, broker, r, type);
        JSONObject extra = new JSONObject(true);
        extra.put("enquiryId", e.getLong("id"));
        extra.put("imageList", r.param("imageList", "[]"));
        extra.put("serviceContent", wanted.toJSONString());
        e.put("extra", extra);
        e.put("latitude", doubleParam(r, "latitude"));
        e.put("longitude", doubleParam(r, "longitude"));
        e.put("detectionId", r.param("detectionId"));
        quoteServices(s, e, wanted);
        return StubServer.ok(publicEnquiry(e));
    }

    /** Every shop that offers the service quotes it: the catalogue price times its own factor. */
    private static void quoteServices(State s, JSONObject e, JSONArray wanted) {
        for (JSONObject v : s.vendors) {
            if (!v.getJSONArray("categories").contains(e.getString("type"))) {
                continue;
            }
            BigDecimal total = BigDecimal.ZERO;
            JSONArray lines = new JSONArray();
            for (int i = 0; i < wanted.size(); i++) {
                JSONObject w = wanted.getJSONObject(i);
                JSONObject item = catalogueItem(s, e.getString("type"), w.getString("name"));
                BigDecimal unit = item == null ? BigDecimal.ZERO
                        : money(item.getString("price")).multiply(money(v.getString("priceFactor"))).setScale(2, RoundingMode.HALF_UP);
                int num = w.getInteger("num") == null || w.getIntValue("num") < 1 ? 1 : w.getIntValue("num");
                BigDecimal price = unit.multiply(new BigDecimal(num));
                total = total.add(price);
                JSONObject line = new JSONObject(true);
                line.put("name", w.getString("name"));
                line.put("num", num);
                line.put("price", price.toPlainString());
                line.put("desc", "");
                lines.add(line);
            }
            BigDecimal rebate = total.multiply(money(v.getString("rebateRate"))).setScale(2, RoundingMode.HALF_UP);
            JSONObject extra = new JSONObject(true);
            extra.put("totalPrice", total.toPlainString());
            extra.put("vendorPrice", total.toPlainString());
            extra.put("content", lines.toJSONString());
            extra.put("promiseDays", String.valueOf(v.getIntValue("promiseDays")));
            // The way from the enquiry's place to the shop, in metres (the quote list shows km).
            extra.put("promiseMiles", String.valueOf(Math.round(distance(v, e.getDoubleValue("latitude"), e.getDoubleValue("longitude")) * 1000)));
            extra.put("remark", "");
            addQuote(s, e, v, extra, rebate);
        }
        if (!quotesOf(s, e.getLongValue("id")).isEmpty()) {
            e.put("status", ENQUIRY_QUOTED);
        }
    }

    private static JSONObject addQuote(State s, JSONObject e, JSONObject vendor, JSONObject extra, BigDecimal rebate) {
        long id = s.ids.incrementAndGet();
        JSONObject main = new JSONObject(true);
        main.put("id", id);
        main.put("enquiryId", e.getLong("id"));
        main.put("vendorId", vendor == null ? null : vendor.getLong("id"));
        main.put("vendorName", vendor == null ? extra.getString("insuranceCompany") : vendor.getString("name"));
        main.put("quoteType", e.getString("type"));
        main.put("status", QUOTE_OPEN);
        main.put("content", "");
        main.put("extraContent", "");
        main.put("createTime", String.valueOf(System.currentTimeMillis()));
        extra.put("id", id);
        JSONObject q = new JSONObject(true);
        q.put("main", main);
        q.put("extra", extra);
        q.put("includeItem", "");
        q.put("rebateAmount", rebate.toPlainString());
        q.put("vendorEntity", vendor == null ? null : vendorBean(vendor));
        s.quotes.put(id, q);
        return q;
    }

    private static Object createInsuranceEnquiry(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        checkPayPassword(broker, r.param("payPassword"));
        if (empty(r.param("carNo")) && empty(r.param("vinNo"))) {
            throw new Failure(1001, "请填写车牌号或车架号");
        }
        refuseRepeatInsurance(s, broker, r.param("carNo"));
        JSONObject e = newEnquiry(s, broker, r, "保险");
        JSONObject extra = new JSONObject(true);
        extra.put("enquiryId", e.getLong("id"));
        extra.put("imageList", r.param("imageList", "[]"));
        extra.put("intention", r.param("intention"));
        extra.put("renewal", "true".equals(r.param("renewal")));
        extra.put("originCompany", r.param("originCompany"));
        extra.put("intentCompany", r.param("intentCompany"));
        extra.put("customerType", r.param("customerType"));
        e.put("extra", extra);
        // The insurers asked for quote at once; with no insurer named all of them do.
        for (JSONObject insurer : s.insurers) {
            String wanted = r.param("intentCompany");
            if (!empty(wanted) && !wanted.equals(insurer.getString("insuranceName"))) {
                continue;
            }
            BigDecimal business = new BigDecimal("3000.00"), traffic = new BigDecimal("950.00");
            BigDecimal rebate = business.multiply(money(insurer.getString("businessRebate")))
                    .add(traffic.multiply(money(insurer.getString("trafficRebate")))).setScale(2, RoundingMode.HALF_UP);
            JSONObject qe = new JSONObject(true);
            qe.put("insuranceCompany", insurer.getString("insuranceName"));
            qe.put("businessPrice", business.toPlainString());
            qe.put("trafficPrice", traffic.toPlainString());
            qe.put("totalPrice", business.add(traffic).toPlainString());
            qe.put("businessRebate", insurer.getDoubleValue("businessRebate"));
            qe.put("trafficRebate", insurer.getDoubleValue("trafficRebate"));
            qe.put("maxBusinessRebate", insurer.getDoubleValue("businessRebate"));
            JSONArray lines = new JSONArray();
            lines.add(line("交强险", traffic.toPlainString(), false));
            lines.add(line("商业险", business.toPlainString(), true));
            qe.put("content", lines.toJSONString());
            qe.put("promiseDays", "1");
            qe.put("promiseMiles", "0");
            addQuote(s, e, null, qe, rebate);
        }
        if (!quotesOf(s, e.getLongValue("id")).isEmpty()) {
            e.put("status", ENQUIRY_QUOTED);
        }
        return StubServer.ok(publicEnquiry(e));
    }

    private static JSONObject line(String name, String price, boolean commercial) {
        JSONObject l = new JSONObject(true);
        l.put("name", name);
        l.put("num", 1);
        l.put("price", price);
        l.put("desc", "");
        l.put("isCommercial", commercial);
        return l;
    }

    private static Object createUsedCarEnquiry(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        checkPayPassword(broker, r.param("payPassword"));
        if (empty(r.param("carNo"))) {
            throw new Failure(1001, "请填写车牌号");
        }
        JSONObject e = newEnquiry(s, broker, r, "二手车");
        JSONObject extra = new JSONObject(true);
        extra.put("enquiryId", e.getLong("id"));
        for (String k : new String[]{"boardDate", "looksImageList", "consoleImageList", "ownerType", "cityCode",
                "useType", "insuranceExpiredDate", "annualExpiredDate"}) {
            extra.put(k, r.param(k));
        }
        extra.put("mileage", r.intParam("mileage", 0));
        extra.put("transferCount", r.intParam("transferCount", 0));
        extra.put("attribute", r.intParam("attribute", 0));
        e.put("extra", extra);
        // Used cars are valued by dealers the platform asks later: the enquiry waits.
        return StubServer.ok(publicEnquiry(e));
    }

    private static Object enquiryList(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        int status = r.intParam("status", -1);
        String type = r.param("type");
        List<Object> list = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>(s.enquiries.values());
        Collections.reverse(all);
        for (JSONObject e : all) {
            if (!broker.getLong("id").equals(e.getLong("brokerId"))) {
                continue;
            }
            if (status != -1 && e.getIntValue("status") != status) {
                continue;
            }
            if (!empty(type) && !type.equals(e.getString("type"))) {
                continue;
            }
            list.add(publicEnquiry(e));
        }
        return StubServer.ok(itemList(page(list, r.intParam("page", 1), r.intParam("limit", 10))));
    }

    private static Object enquiryView(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject e = ownEnquiry(server, broker, longParam(r, "id"));
        JSONObject data = new JSONObject(true);
        data.put("main", publicEnquiry(e));
        data.put("extra", e.getJSONObject("extra"));
        data.put("remindList", e.getJSONArray("remindList"));
        return StubServer.ok(data);
    }

    private static Object enquiryAppend(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject e = ownEnquiry(server, broker, longParam(r, "enquiryId"));
        if (empty(r.param("content")) && "[]".equals(r.param("imageList", "[]"))) {
            throw new Failure(1001, "请填写补充内容");
        }
        JSONObject remind = new JSONObject(true);
        remind.put("id", state(server).ids.incrementAndGet());
        remind.put("mainName", broker.getString("name"));
        remind.put("content", r.param("content", ""));
        remind.put("imageList", r.param("imageList", "[]"));
        remind.put("createTime", System.currentTimeMillis());
        e.getJSONArray("remindList").add(0, remind);
        e.put("remind", r.param("content", ""));
        return StubServer.ok(value(true));
    }

    private static JSONObject ownEnquiry(StubServer server, JSONObject broker, Long id) throws Failure {
        JSONObject e = id == null ? null : state(server).enquiries.get(id);
        if (e == null || !broker.getLong("id").equals(e.getLong("brokerId"))) {
            throw new Failure(2001, "询价单不存在");
        }
        return e;
    }

    private static JSONObject publicEnquiry(JSONObject e) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "code", "type", "status", "carNo", "vinNo", "brand", "series", "model",
                "logoUrl", "content", "createTime", "cancelInfo", "remind"}) {
            o.put(k, e.get(k));
        }
        return o;
    }

    private static List<JSONObject> quotesOf(State s, long enquiryId) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject q : s.quotes.values()) {
            if (q.getJSONObject("main").getLongValue("enquiryId") == enquiryId) {
                list.add(q);
            }
        }
        return list;
    }

    /**
     * Quotes of an enquiry in the order asked: distance (from the broker's position), promiseDays,
     * totalPrice (cheapest first) or rebateAmountSort (largest rebate first).
     */
    private static Object quoteList(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject e = ownEnquiry(server, broker, longParam(r, "enquiryId"));
        List<JSONObject> list = quotesOf(state(server), e.getLongValue("id"));
        sortQuotes(list, r.param("sort", "distance"), doubleParam(r, "_latitude"), doubleParam(r, "_longitude"));
        return StubServer.ok(itemList(list));
    }

    public static void sortQuotes(List<JSONObject> list, String sort, double lat, double lng) {
        Comparator<JSONObject> c;
        switch (sort) {
            case "promiseDays":
                c = Comparator.comparingInt(q -> Integer.parseInt(q.getJSONObject("extra").getString("promiseDays")));
                break;
            case "totalPrice":
                c = Comparator.comparing(q -> money(q.getJSONObject("extra").getString("totalPrice")));
                break;
            case "rebateAmountSort":
                c = Comparator.comparing((JSONObject q) -> money(q.getString("rebateAmount"))).reversed();
                break;
            default:
                c = Comparator.comparingDouble(q -> q.getJSONObject("vendorEntity") == null ? 0
                        : distance(q.getJSONObject("vendorEntity"), lat, lng));
        }
        list.sort(c);
    }

    private static Object quoteView(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject q = state(server).quotes.get(longParam(r, "quoteId"));
        if (q == null) {
            throw new Failure(2002, "报价不存在");
        }
        ownEnquiry(server, broker, q.getJSONObject("main").getLong("enquiryId"));
        return StubServer.ok(q);
    }

    // ------------------------------------------------------------------ booking

    /** Pick-up and delivery: by tow truck (one way or both), by staff, or the owner himself. */
    private static Object towFee(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        JSONObject q = state(server).quotes.get(longParam(r, "quoteId"));
        BigDecimal fee = towFeeFor(q, doubleParam(r, "latitude"), doubleParam(r, "longitude"));
        BigDecimal base = q == null ? BigDecimal.ZERO : money(q.getJSONObject("extra").getString("totalPrice"));
        BigDecimal rebate = q == null ? BigDecimal.ZERO : money(q.getString("rebateAmount"));
        JSONObject data = new JSONObject(true);
        data.put("oneWayInfo", fees(base.add(fee), rebate, "trailerFee", fee));
        data.put("roundTripInfo", fees(base.add(fee.add(fee)), rebate, "trailerFee", fee.add(fee)));
        data.put("selfInfo", fees(base, rebate.add(new BigDecimal("20.00")), "selfAward", new BigDecimal("20.00")));
        data.put("staffInfo", fees(base.add(new BigDecimal("50.00")), rebate, "staffFee", new BigDecimal("50.00")));
        return StubServer.ok(data);
    }

    private static Object takeSendTypes(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        JSONObject q = state(server).quotes.get(longParam(r, "quoteId"));
        BigDecimal fee = towFeeFor(q, doubleParam(r, "latitude"), doubleParam(r, "longitude"));
        BigDecimal base = q == null ? BigDecimal.ZERO : money(q.getJSONObject("extra").getString("totalPrice"));
        BigDecimal rebate = q == null ? BigDecimal.ZERO : money(q.getString("rebateAmount"));
        List<JSONObject> list = new ArrayList<>();
        list.add(takeSend("自行取送", fees(base, rebate.add(new BigDecimal("20.00")), "selfAward", new BigDecimal("20.00"))));
        list.add(takeSend("技师取送", fees(base.add(new BigDecimal("50.00")), rebate, "staffFee", new BigDecimal("50.00"))));
        list.add(takeSend("单程拖车", fees(base.add(fee), rebate, "trailerFee", fee)));
        list.add(takeSend("双程拖车", fees(base.add(fee.add(fee)), rebate, "trailerFee", fee.add(fee))));
        return StubServer.ok(itemList(list));
    }

    private static Object takeSendWays(StubServer server, StubServer.Request r) throws Exception {
        me(server, r);
        List<Object> ways = new ArrayList<>();
        Collections.addAll(ways, "自行取送", "技师取送", "代驾往返", "单程拖车", "双程拖车");
        return StubServer.ok(itemList(ways));
    }

    private static JSONObject takeSend(String label, JSONObject info) {
        JSONObject o = new JSONObject(true);
        o.put("label", label);
        o.put("rebateAndAmountInfo", info);
        return o;
    }

    private static JSONObject fees(BigDecimal total, BigDecimal rebate, String feeName, BigDecimal fee) {
        JSONObject o = new JSONObject(true);
        o.put("totalPrice", total.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.put("rebateAmount", rebate.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.put(feeName, fee.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return o;
    }

    /** A tow costs 100 yuan plus 10 a kilometre from the car to the shop. */
    private static BigDecimal towFeeFor(JSONObject q, double lat, double lng) {
        double km = q == null || q.getJSONObject("vendorEntity") == null || (lat == 0 && lng == 0) ? 0
                : distance(q.getJSONObject("vendorEntity"), lat, lng);
        return new BigDecimal("100").add(new BigDecimal(km).multiply(BigDecimal.TEN)).setScale(2, RoundingMode.HALF_UP);
    }

    private static Object createOrder(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        String orderType = r.param("orderType", "");
        if (orderType.isEmpty()) {
            throw new Failure(1001, "订单类型不能为空");
        }
        JSONObject appoint = JSON.parseObject(r.param("appointInfo", "{}"));
        JSONObject content = JSON.parseObject(r.param("orderContent", "{}"));
        JSONObject boutique = JSON.parseObject(r.param("boutiqueJsonStr", "null"));
        JSONObject quote = r.param("quoteId") == null ? null : s.quotes.get(longParam(r, "quoteId"));
        if (r.param("quoteId") != null && quote == null) {
            throw new Failure(2002, "报价不存在");
        }
        JSONObject enquiry = quote == null ? null : s.enquiries.get(quote.getJSONObject("main").getLong("enquiryId"));
        if (enquiry != null && !broker.getLong("id").equals(enquiry.getLong("brokerId"))) {
            throw new Failure(2002, "报价不存在");
        }
        if (boutique == null && (appoint == null || empty(appoint.getString("phone")) && empty(appoint.getString("userPhone")))) {
            throw new Failure(1001, "请填写联系电话");
        }
        BigDecimal amount = BigDecimal.ZERO, rebate = BigDecimal.ZERO;
        JSONObject vendor = vendor(s, r.param("vendorId"));
        String carNo = null, vinNo = null, brand = null, logo = null, orderContentText = null;
        if (quote != null) {
            amount = money(quote.getJSONObject("extra").getString("totalPrice"));
            rebate = money(quote.getString("rebateAmount"));
            carNo = enquiry.getString("carNo");
            vinNo = enquiry.getString("vinNo");
            brand = enquiry.getString("brand");
            logo = enquiry.getString("logoUrl");
            orderContentText = enquiry.getString("content");
        }
        if (boutique != null) {
            JSONArray refIds = boutique.getJSONArray("refIdList");
            if (refIds == null || refIds.isEmpty()) {
                throw new Failure(1001, "请选择服务商品");
            }
            for (Object ref : refIds) {
                JSONObject offer = goodsOffer(s, ref, boutique.getString("sellType"));
                if (offer == null) {
                    throw new Failure(2003, "商品不存在");
                }
                BigDecimal price = money(offer.getString("price"));
                amount = amount.add(price);
                rebate = rebate.add(price.multiply(money(offer.getString("rebate"))));
                if (vendor == null) {
                    vendor = vendor(s, offer.getString("vendorId"));
                }
            }
            JSONObject car = boutique.getJSONObject("carInfoVo");
            if (car != null) {
                carNo = car.getString("carNo");
                vinNo = car.getString("vinNo");
                brand = car.getString("brandName");
            }
            if ("活动".equals(boutique.getString("sellType"))) {
                String partner = boutique.getString("partnerOrderNo");
                if (s.usedPartnerOrders.contains(partner)) {
                    throw new Failure(2101, "该订单已参加过活动");
                }
                s.usedPartnerOrders.add(partner);
            }
        }
        if (content != null && carNo == null) {
            carNo = content.getString("carNo");
            vinNo = content.getString("vinNo");
            orderContentText = content.getString("textIntro");
        }
        if ("保险".equals(orderType)) {
            refuseRepeatInsurance(s, broker, carNo);
        }
        String transport = r.param("transportType");
        BigDecimal transportFee = "单程拖车".equals(transport) ? towFeeFor(quote, appoint == null ? 0 : appoint.getDoubleValue("latitude"), appoint == null ? 0 : appoint.getDoubleValue("longitude"))
                : "双程拖车".equals(transport) ? towFeeFor(quote, appoint.getDoubleValue("latitude"), appoint.getDoubleValue("longitude")).multiply(new BigDecimal(2))
                : "技师取送".equals(transport) || "代驾往返".equals(transport) ? new BigDecimal("50.00") : BigDecimal.ZERO;
        long id = s.ids.incrementAndGet();
        JSONObject o = new JSONObject(true);
        o.put("id", id);
        o.put("code", "DD" + id);
        o.put("status", ORDER_NEW);
        o.put("orderType", orderType);
        o.put("mainType", broker.getString("mainType"));
        o.put("content", orderContentText);
        o.put("createTime", System.currentTimeMillis());
        o.put("branchPrice", amount.add(transportFee).setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.put("transportFee", transportFee.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.put("rebateAmount", rebate.setScale(2, RoundingMode.HALF_UP).toPlainString());
        o.put("rebateRate", vendor == null ? "0" : vendor.getString("rebateRate"));
        o.put("transportType", transport);
        o.put("invoiceStatus", r.param("invoice") == null ? 0 : 1);
        o.put("invoice", r.param("invoice"));
        // Orders of amount 0 (free activity goods, claims the insurer pays) have nothing to pay.
        o.put("canPay", amount.add(transportFee).signum() > 0);
        o.put("paid", false);
        o.put("deleted", false);
        o.put("share", false);
        o.put("brokerId", broker.getLong("id"));
        o.put("quoteId", quote == null ? null : quote.getJSONObject("main").getLong("id"));
        o.put("enquiryId", enquiry == null ? null : enquiry.getLong("id"));
        o.put("vendorId", vendor == null ? null : vendor.getLong("id"));
        o.put("sellType", boutique == null ? null : boutique.getString("sellType"));
        o.put("boutique", boutique);
        o.put("orderContent", content);
        o.put("appointInfo", appoint);
        JSONObject car = new JSONObject(true);
        car.put("carNo", carNo);
        car.put("vinNo", vinNo);
        car.put("brand", brand);
        car.put("logoUrl", logo);
        o.put("carInfo", car);
        o.put("logs", new JSONArray());
        s.orders.put(id, o);
        if (quote != null) {
            // An order booked from a quote keeps its history: the enquiry, then the shop's quote.
            log(s, o, 0, "询价", broker.getString("name"), null);
            log(s, o, 10, "报价", quote.getJSONObject("main").getString("vendorName"), null);
        }
        log(s, o, ORDER_NEW, "预约下单", broker.getString("name"), null);
        if (quote != null) {
            // Booking closes the enquiry's quotes.
            for (JSONObject q : quotesOf(s, enquiry.getLongValue("id"))) {
                q.getJSONObject("main").put("status", QUOTE_CLOSED);
            }
        }
        JSONObject order = new JSONObject(true);
        order.put("id", id);
        order.put("code", o.getString("code"));
        order.put("trips", transportFee.signum() > 0 ? "取送车费用" + transportFee.setScale(2, RoundingMode.HALF_UP).toPlainString() + "元已计入订单" : "");
        JSONObject data = new JSONObject(true);
        data.put("order", order);
        return StubServer.ok(data);
    }

    private static JSONObject goodsOffer(State s, Object refId, String sellType) {
        for (JSONObject g : s.goods) {
            if (!g.getString("sellType").equals(sellType)) {
                continue;
            }
            // 活动 orders reference the goods, 精品 orders the chosen vendor offer.
            if ("活动".equals(sellType) && String.valueOf(refId).equals(g.getString("serviceId"))) {
                return g.getJSONArray("vendorServiceList").getJSONObject(0);
            }
            for (Object o : g.getJSONArray("vendorServiceList")) {
                JSONObject offer = (JSONObject) o;
                if (String.valueOf(refId).equals(offer.getString("id"))) {
                    return offer;
                }
            }
        }
        return null;
    }

    private static void log(State s, JSONObject order, int status, String type, String operator, JSONObject extra) {
        JSONObject l = new JSONObject(true);
        l.put("id", s.ids.incrementAndGet());
        l.put("status", status);
        l.put("type", type);
        l.put("createTime", System.currentTimeMillis());
        l.put("operatorName", operator);
        l.put("extraContent", extra == null ? "" : extra.toJSONString());
        order.getJSONArray("logs").add(0, l);
    }

    // ------------------------------------------------------------------ orders

    /**
     * The order list tabs (OrderTabFragment): 0 all, 1 in service, 2 waiting for payment,
     * 3 done, 4 cancelled.
     */
    public static boolean inTab(JSONObject o, int tab) {
        int status = o.getIntValue("status");
        boolean cancelled = status == ORDER_CANCEL;
        switch (tab) {
            case 1:
                return !cancelled && status >= ORDER_NEW && status <= ORDER_STAFF_BACKED_CAR;
            case 2:
                return !cancelled && !o.getBooleanValue("paid") && o.getBooleanValue("canPay");
            case 3:
                return status >= ORDER_PAID;
            case 4:
                return cancelled;
            default:
                return true;
        }
    }

    private static Object orderList(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        int tab = r.intParam("status", 0);
        String type = r.param("type");
        String search = r.param("search");
        List<Object> list = new ArrayList<>();
        List<JSONObject> all = new ArrayList<>(s.orders.values());
        Collections.reverse(all);
        for (JSONObject o : all) {
            if (!broker.getLong("id").equals(o.getLong("brokerId")) || !inTab(o, tab)) {
                continue;
            }
            if (!empty(type) && !type.equals(o.getString("orderType"))) {
                continue;
            }
            if (!empty(search) && !matches(o, search)) {
                continue;
            }
            list.add(orderItem(o));
        }
        return StubServer.ok(itemList(page(list, r.intParam("page", 1), r.intParam("limit", 10))));
    }

    private static boolean matches(JSONObject o, String search) {
        JSONObject car = o.getJSONObject("carInfo");
        for (String v : new String[]{o.getString("code"), car.getString("carNo"), car.getString("vinNo")}) {
            if (v != null && v.contains(search)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject orderItem(JSONObject o) {
        JSONObject car = o.getJSONObject("carInfo");
        JSONObject i = new JSONObject(true);
        i.put("id", o.getLong("id"));
        i.put("orderId", o.getLong("id"));
        i.put("code", o.getString("code"));
        i.put("orderType", o.getString("orderType"));
        i.put("displayType", o.getString("orderType"));
        i.put("status", o.getIntValue("status"));
        i.put("statusDesc", statusDesc(o));
        i.put("deleted", o.getBooleanValue("deleted"));
        i.put("carNo", car.getString("carNo"));
        i.put("vinNo", car.getString("vinNo"));
        i.put("carName", car.getString("brand"));
        i.put("logoUrl", car.getString("logoUrl"));
        i.put("content", o.getString("content"));
        i.put("orderContent", o.getString("content"));
        i.put("cancelReason", o.getString("cancelReason"));
        i.put("createTime", o.getLong("createTime"));
        i.put("invoiceStatus", o.getInteger("invoiceStatus"));
        // A paid order waits for its settlement proof (相关凭证) until one is sent.
        i.put("supplementStatus", o.getString("supplementStatus") == null && o.getIntValue("status") >= ORDER_PAID
                ? "相关凭证" : o.getString("supplementStatus"));
        i.put("trips", "");
        return i;
    }

    private static String statusDesc(JSONObject o) {
        int status = o.getIntValue("status");
        if (status == ORDER_CANCEL) {
            return "已取消";
        } else if (status >= ORDER_FINISH) {
            return "已完成";
        } else if (status >= ORDER_PAID || o.getBooleanValue("paid")) {
            return "已付款";
        } else if (o.getBooleanValue("canPay")) {
            return "待付款";
        }
        return "服务中";
    }

    private static JSONObject ownOrder(StubServer server, JSONObject broker, Long id) throws Failure {
        JSONObject o = id == null ? null : state(server).orders.get(id);
        if (o == null || !broker.getLong("id").equals(o.getLong("brokerId"))) {
            throw new Failure(3001, "订单不存在");
        }
        return o;
    }

    private static Object orderView(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        JSONObject o = ownOrder(server, broker, longParam(r, "id"));
        JSONObject order = new JSONObject(true);
        for (String k : new String[]{"id", "code", "status", "orderType", "mainType", "content", "createTime", "branchPrice",
                "transportType", "invoiceStatus", "canPay", "paid", "deleted", "share"}) {
            order.put(k, o.get(k));
        }
        if (o.get("refund") != null) {
            order.put("refundAmountInfo", o.getJSONObject("refund").getJSONObject("amount"));
        }
        JSONObject data = new JSONObject(true);
        data.put("order", order);
        data.put("carInfo", o.getJSONObject("carInfo"));
        data.put("appointInfo", o.getJSONObject("appointInfo"));
        data.put("quote", o.get("quoteId") == null ? null : s.quotes.get(o.getLong("quoteId")));
        JSONObject vendor = vendor(s, o.getString("vendorId"));
        data.put("vendor", vendor == null ? null : vendorBean(vendor));
        return StubServer.ok(data);
    }

    private static Object orderByCar(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = orderOfCar(state(server), broker, r.param("carNo", ""), r.param("orderType", ""));
        if (o == null) {
            throw new Failure(3001, "订单不存在");
        }
        return StubServer.ok(orderItem(o));
    }

    /** The broker's newest order of the car (of the type, when one is named) that is not cancelled. */
    private static JSONObject orderOfCar(State s, JSONObject broker, String carNo, String orderType) {
        List<JSONObject> all = new ArrayList<>(s.orders.values());
        Collections.reverse(all);
        for (JSONObject o : all) {
            if (broker.getLong("id").equals(o.getLong("brokerId")) && carNo.equals(o.getJSONObject("carInfo").getString("carNo"))
                    && (orderType.isEmpty() || orderType.equals(o.getString("orderType"))) && o.getIntValue("status") != ORDER_CANCEL) {
                return o;
            }
        }
        return null;
    }

    /** A car whose insurance order (the one view-by-car finds) is still open gets no new insurance enquiry or order. */
    private static void refuseRepeatInsurance(State s, JSONObject broker, String carNo) throws Failure {
        JSONObject o = empty(carNo) ? null : orderOfCar(s, broker, carNo, "保险");
        if (o != null && o.getIntValue("status") < ORDER_FINISH) {
            throw new Failure(9998, "车辆" + carNo + "已有未完成的保险订单");
        }
    }

    private static Object orderLog(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        return StubServer.ok(itemList(o.getJSONArray("logs")));
    }

    private static Object canPay(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "id"));
        return StubServer.ok(value(payable(o)));
    }

    private static boolean payable(JSONObject o) {
        return o.getBooleanValue("canPay") && !o.getBooleanValue("paid") && o.getIntValue("status") != ORDER_CANCEL;
    }

    private static Object cancelOrder(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        if (o.getIntValue("status") == ORDER_CANCEL) {
            throw new Failure(3002, "订单已取消");
        }
        if (o.getBooleanValue("paid")) {
            throw new Failure(3003, "订单已付款，请申请退款");
        }
        if (empty(r.param("reason"))) {
            throw new Failure(1001, "请填写取消原因");
        }
        o.put("status", ORDER_CANCEL);
        o.put("canPay", false);
        o.put("cancelReason", r.param("reason"));
        log(s, o, ORDER_CANCEL, "取消订单", broker.getString("name"), null);
        return StubServer.ok(value(true));
    }

    private static Object remindOrder(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "id"));
        o.put("reminded", System.currentTimeMillis());
        return StubServer.ok(value(true));
    }

    /** 回填验证码: the 统保 code given for the order, six digits. */
    private static Object updateOrder(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "id"));
        String code = r.param("verifyCode", "");
        if (!code.matches("\\d{6}")) {
            throw new Failure(1001, "验证码格式不正确");
        }
        o.put("verifyCode", code);
        return StubServer.ok(value(true));
    }

    private static Object shareOrder(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "id") != null ? longParam(r, "id") : longParam(r, "orderId"));
        o.put("share", true);
        return StubServer.ok(value(true));
    }

    /** A car with an open claim order of the same claim type may not get a second one. */
    private static Object riskOrder(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        String carNo = r.param("carNo", ""), vinNo = r.param("vinNo", ""), claimType = r.param("claimType", "");
        boolean risk = false;
        for (JSONObject o : state(server).orders.values()) {
            JSONObject car = o.getJSONObject("carInfo");
            boolean sameCar = !carNo.isEmpty() && carNo.equals(car.getString("carNo")) || !vinNo.isEmpty() && vinNo.equals(car.getString("vinNo"));
            if (sameCar && claimType.equals(o.getString("orderType")) && o.getIntValue("status") != ORDER_CANCEL
                    && o.getIntValue("status") < ORDER_FINISH && broker.getLong("id").equals(o.getLong("brokerId"))) {
                risk = true;
            }
        }
        return StubServer.ok(value(risk));
    }

    private static Object supplement(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        if (empty(r.param("amount"))) {
            throw new Failure(1001, "请填写收款金额");
        }
        JSONObject proof = new JSONObject(true);
        proof.put("type", r.param("type"));
        proof.put("amount", r.param("amount"));
        proof.put("content", r.param("content"));
        o.put("supplement", proof);
        o.put("supplementStatus", "凭证审核中");
        return StubServer.ok(value(true));
    }

    private static Object createInvoice(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        if (o.getIntValue("invoiceStatus") != 0) {
            throw new Failure(3004, "发票已申请");
        }
        if (empty(r.param("content"))) {
            throw new Failure(1001, "请填写发票抬头");
        }
        JSONObject invoice = new JSONObject(true);
        invoice.put("type", r.param("type"));
        invoice.put("title", r.param("content"));
        o.put("invoice", invoice.toJSONString());
        o.put("invoiceStatus", 1);
        return StubServer.ok(value(true));
    }

    /** Delivery of the boutique goods of an order, one line a good, sent once the order is paid. */
    private static Object logistics(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        JSONObject o = ownOrder(server, broker, longParam(r, "id"));
        List<Object> list = new ArrayList<>();
        JSONObject boutique = o.getJSONObject("boutique");
        if (boutique != null) {
            for (Object ref : boutique.getJSONArray("refIdList")) {
                JSONObject offer = goodsOffer(s, ref, boutique.getString("sellType"));
                JSONObject vendor = offer == null ? null : vendor(s, offer.getString("vendorId"));
                JSONObject l = new JSONObject(true);
                l.put("orderId", o.getLong("id"));
                l.put("code", o.getString("code"));
                l.put("serviceName", offer == null ? "" : offer.getString("serviceName"));
                l.put("vendorName", vendor == null ? "" : vendor.getString("name"));
                l.put("vendorPhone", vendor == null ? "" : vendor.getString("linkPhone"));
                l.put("status", o.getBooleanValue("received") ? "已收货" : o.getBooleanValue("paid") ? "已发货" : "待发货");
                l.put("expressCompany", o.getBooleanValue("paid") ? "示例快递" : null);
                l.put("expressNo", o.getBooleanValue("paid") ? "SF" + o.getLong("id") : null);
                list.add(l);
            }
        }
        return StubServer.ok(itemList(list));
    }

    private static Object confirmReceipt(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "id"));
        if (!o.getBooleanValue("paid")) {
            throw new Failure(3005, "订单未付款，尚未发货");
        }
        o.put("received", true);
        o.put("status", ORDER_FINISH);
        log(state(server), o, ORDER_FINISH, "确认收货", broker.getString("name"), null);
        return StubServer.ok(value(true));
    }

    /**
     * What a refund gives back: the amount paid, less the broker's rebate and the transport fee,
     * which are not refunded.
     */
    public static JSONObject refundAmounts(JSONObject o) {
        BigDecimal paid = money(o.getString("branchPrice"));
        BigDecimal rebate = money(o.getString("rebateAmount"));
        BigDecimal cannot = money(o.getString("transportFee"));
        BigDecimal actual = paid.subtract(rebate).subtract(cannot).max(BigDecimal.ZERO);
        JSONObject a = new JSONObject(true);
        a.put("branchPrice", paid.setScale(2, RoundingMode.HALF_UP).toPlainString());
        a.put("rebateAmount", rebate.setScale(2, RoundingMode.HALF_UP).toPlainString());
        a.put("canNotRefundAmount", cannot.setScale(2, RoundingMode.HALF_UP).toPlainString());
        a.put("actualRefundAmount", actual.setScale(2, RoundingMode.HALF_UP).toPlainString());
        return a;
    }

    private static Object refundAmount(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        if (!o.getBooleanValue("paid")) {
            throw new Failure(3006, "订单未付款，无需退款");
        }
        return StubServer.ok(refundAmounts(o));
    }

    private static Object refund(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        JSONObject req = JSON.parseObject(r.param("params", "{}"));
        JSONObject o = ownOrder(server, broker, req.getLong("orderId"));
        if (!o.getBooleanValue("paid")) {
            throw new Failure(3006, "订单未付款，无需退款");
        }
        JSONObject old = o.getJSONObject("refund");
        if (old != null && old.getIntValue("status") != REFUND_REJECTED) {
            throw new Failure(3007, "已申请退款");
        }
        if (empty(req.getString("reason"))) {
            throw new Failure(1001, "请填写退款原因");
        }
        JSONObject refund = new JSONObject(true);
        refund.put("status", REFUND_ASKED);
        refund.put("reason", req.getString("reason"));
        refund.put("amount", refundAmounts(o));
        refund.put("createTime", System.currentTimeMillis());
        o.put("refund", refund);
        log(s, o, o.getIntValue("status"), "申请退款", broker.getString("name"), null);
        return StubServer.ok(value(true));
    }

    /** The refund tabs (OrderTabFragment2): 0 all, 1 asked, 2 turned down, 3 refunded. */
    private static Object refundList(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        String status = r.param("status", "0");
        int wanted;
        switch (status) {
            case "1":
            case "待退款":
                wanted = REFUND_ASKED;
                break;
            case "2":
            case "已驳回":
                wanted = REFUND_REJECTED;
                break;
            case "3":
            case "退款完成":
                wanted = REFUND_DONE;
                break;
            default:
                wanted = 0;
        }
        List<Object> list = new ArrayList<>();
        for (JSONObject o : state(server).orders.values()) {
            JSONObject refund = o.getJSONObject("refund");
            if (refund == null || !broker.getLong("id").equals(o.getLong("brokerId"))
                    || wanted != 0 && refund.getIntValue("status") != wanted) {
                continue;
            }
            JSONObject item = orderItem(o);
            item.put("status", refund.getIntValue("status"));
            item.put("statusDesc", refund.getIntValue("status") == REFUND_ASKED ? "待退款"
                    : refund.getIntValue("status") == REFUND_REJECTED ? "已驳回" : "退款完成");
            item.put("createTime", refund.getLong("createTime"));
            item.put("content", refund.getString("reason"));
            list.add(0, item);
        }
        return StubServer.ok(itemList(list));
    }

    /**
     * The platform's answer to a refund request (the back office decides; no part of the app does).
     * A granted refund goes back to the broker's balance.
     */
    public static void decideRefund(StubServer server, long orderId, boolean grant) {
        BranchMainRoutes.State brokers = BranchMainRoutes.state(server);
        synchronized (brokers) {
            JSONObject o = state(server).orders.get(orderId);
            JSONObject refund = o.getJSONObject("refund");
            refund.put("status", grant ? REFUND_DONE : REFUND_REJECTED);
            if (grant) {
                String amount = refund.getJSONObject("amount").getString("actualRefundAmount");
                BranchMainRoutes.credit(brokers, o.getLongValue("brokerId"), amount);
                water(state(server), o.getLongValue("brokerId"), amount, "收入", "退款", o.getString("code"), "订单退款");
            }
        }
    }

    private static Object addedService(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        JSONArray basis = JSON.parseArray(r.param("basisService", "[]"));
        JSONArray other = JSON.parseArray(r.param("otherService", "[]"));
        if ((basis == null || basis.isEmpty()) && (other == null || other.isEmpty())) {
            throw new Failure(1001, "请选择服务项目");
        }
        for (JSONArray items : new JSONArray[]{basis, other}) {
            for (int i = 0; items != null && i < items.size(); i++) {
                if (empty(items.getJSONObject(i).getString("productName")) || empty(items.getJSONObject(i).getString("vendorPrice"))) {
                    throw new Failure(1001, "请填写项目名称和价格");
                }
            }
        }
        JSONArray added = o.getJSONArray("addedServices") == null ? new JSONArray() : o.getJSONArray("addedServices");
        if (basis != null) {
            added.addAll(basis);
        }
        if (other != null) {
            added.addAll(other);
        }
        o.put("addedServices", added);
        return StubServer.ok(value(true));
    }

    private static Object orderQrCode(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        String qrId = UUID.randomUUID().toString().replace("-", "");
        JSONObject qr = new JSONObject(true);
        qr.put("orderId", o.getLong("id"));
        qr.put("verify", false);
        s.qrCodes.put(qrId, qr);
        JSONObject data = new JSONObject(true);
        data.put("id", qrId);
        data.put("content", "order-handover:" + o.getLong("id") + ":" + qrId);
        return StubServer.ok(data);
    }

    private static Object qrResult(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        JSONObject qr = s.qrCodes.get(r.param("id", ""));
        if (qr == null) {
            throw new Failure(3008, "二维码已失效");
        }
        JSONObject o = ownOrder(server, broker, qr.getLong("orderId"));
        JSONObject data = new JSONObject(true);
        data.put("verify", qr.getBooleanValue("verify"));
        data.put("staff", qr.getJSONObject("staff"));
        data.put("orderCode", o.getString("code"));
        data.put("carNo", o.getJSONObject("carInfo").getString("carNo"));
        data.put("carName", o.getJSONObject("carInfo").getString("brand"));
        JSONObject vendor = vendor(s, o.getString("vendorId"));
        data.put("vendorName", vendor == null ? "" : vendor.getString("name"));
        data.put("content", o.getString("content"));
        return StubServer.ok(data);
    }

    /** A staff member scans the hand-over code with the staff app (not part of this app). */
    public static void staffScanned(StubServer server, String qrId, String staffName, String idNo) {
        BranchMainRoutes.State brokers = BranchMainRoutes.state(server);
        synchronized (brokers) {
            State s = state(server);
            JSONObject qr = s.qrCodes.get(qrId);
            JSONObject staff = new JSONObject(true);
            staff.put("id", s.ids.incrementAndGet());
            staff.put("name", staffName);
            staff.put("idNo", idNo);
            staff.put("avatar", "");
            qr.put("staff", staff);
            qr.put("verify", true);
            JSONObject o = s.orders.get(qr.getLong("orderId"));
            JSONObject extra = new JSONObject(true);
            extra.put("staffEntity", staff);
            log(s, o, 50, "技师接车", staffName, extra);
        }
    }

    // ------------------------------------------------------------------ payments

    private static Object payTypes(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        List<Object> types = new ArrayList<>();
        for (String name : new String[]{"daopay", "wxpay", "alipay", "alicodepay", "offlinepay"}) {
            // Insurance orders are paid to the insurer: no balance payment, no offline payment.
            if ("保险".equals(o.getString("orderType")) && ("daopay".equals(name) || "offlinepay".equals(name))) {
                continue;
            }
            JSONObject t = new JSONObject(true);
            t.put("name", name);
            types.add(t);
        }
        return StubServer.ok(itemList(types));
    }

    private static Object pay(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        JSONObject o = ownOrder(server, broker, longParam(r, "orderId"));
        if (!payable(o)) {
            throw new Failure(4001, o.getBooleanValue("paid") ? "订单已付款" : "订单不可支付");
        }
        String payType = r.param("payType", "");
        BigDecimal amount = money(o.getString("branchPrice"));
        JSONObject data = new JSONObject(true);
        switch (payType) {
            case "daopay":
            case "proxypay":
                checkPayPassword(broker, r.param("payPassword"));
                BigDecimal balance = money(broker.getString("balance"));
                if (balance.compareTo(amount) < 0) {
                    throw new Failure(4002, "余额不足");
                }
                BranchMainRoutes.credit(BranchMainRoutes.state(server), broker.getLongValue("id"), amount.negate().toPlainString());
                water(s, broker.getLongValue("id"), amount.negate().toPlainString(), "支出", o.getString("orderType"), o.getString("code"), "余额支付");
                markPaid(s, o, payType, broker.getString("name"));
                data.put("status", PAID_STATUS);
                data.put("content", "");
                break;
            case "offlinepay":
                // Paid to the shop in person; the order counts as paid from the broker's side.
                markPaid(s, o, payType, broker.getString("name"));
                data.put("status", PAID_STATUS);
                data.put("content", "");
                break;
            case "wxpay":
            case "alipay":
            case "alicodepay":
            case "wxcodepay":
                JSONObject payment = newPayment(s, broker, "order", amount, payType);
                payment.put("orderId", o.getLong("id"));
                data.put("status", "0");
                data.put("content", payment.getString("content"));
                break;
            default:
                throw new Failure(4003, "不支持的支付方式");
        }
        return StubServer.ok(data);
    }

    private static void markPaid(State s, JSONObject o, String payType, String operator) {
        o.put("paid", true);
        o.put("canPay", false);
        o.put("payType", payType);
        o.put("status", Math.max(o.getIntValue("status"), ORDER_PAID));
        log(s, o, ORDER_PAID, "已付款", operator, null);
    }

    /** A payment handed to a pay app; its content is what the app hands on to WeChat or Alipay. */
    private static JSONObject newPayment(State s, JSONObject broker, String kind, BigDecimal amount, String payType) {
        String number = "PAY" + s.ids.incrementAndGet();
        JSONObject p = new JSONObject(true);
        p.put("orderNumber", number);
        p.put("brokerId", broker.getLong("id"));
        p.put("kind", kind);
        p.put("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        p.put("payType", payType);
        p.put("paid", false);
        String content;
        if ("wxpay".equals(payType)) {
            JSONObject wx = new JSONObject(true);
            wx.put("appid", "YOUR_WECHAT_APP_ID");
            wx.put("partnerid", "0000000000");
            wx.put("prepayid", "wx" + number);
            wx.put("noncestr", Long.toHexString(RANDOM.nextLong()));
            wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.put("package", "Sign=WXPay");
            wx.put("sign", md5(number + wx.getString("noncestr")));
            content = wx.toJSONString();
        } else if (payType.endsWith("codepay")) {
            content = "https://qr.pay.example/" + payType + "/" + number;
        } else {
            content = "out_trade_no=" + number + "&total_amount=" + p.getString("amount") + "&subject=" + kind;
        }
        p.put("content", content);
        s.payments.put(number, p);
        return p;
    }

    /**
     * The pay provider's notice that a payment went through (WeChat or Alipay tell the platform,
     * not the app). Recharges raise the balance, bills are settled, orders paid.
     */
    public static void paymentNotified(StubServer server, String orderNumber) {
        BranchMainRoutes.State brokers = BranchMainRoutes.state(server);
        synchronized (brokers) {
            State s = state(server);
            JSONObject p = s.payments.get(orderNumber);
            if (p == null || p.getBooleanValue("paid")) {
                return;
            }
            p.put("paid", true);
            long brokerId = p.getLongValue("brokerId");
            switch (p.getString("kind")) {
                case "recharge":
                    BranchMainRoutes.credit(brokers, brokerId, p.getString("amount"));
                    water(s, brokerId, p.getString("amount"), "收入", "充值", orderNumber, "账户充值");
                    break;
                case "deposit":
                    JSONObject b = brokers.brokers.get(brokerId);
                    b.put("deposit", money(b.getString("deposit")).add(money(p.getString("amount"))).toPlainString());
                    b.put("payable", "0.00");
                    break;
                case "bill":
                    water(s, brokerId, "-" + p.getString("amount"), "支出", "结账", orderNumber, "账单结算");
                    break;
                default:
                    markPaid(s, s.orders.get(p.getLong("orderId")), p.getString("payType"), "");
            }
        }
    }

    /** The payments handed out for a broker so far (what a test reads instead of a pay app). */
    public static List<JSONObject> payments(StubServer server) {
        return new ArrayList<>(state(server).payments.values());
    }

    private static Object recharge(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        BigDecimal amount = checkAmount(r.param("amount"));
        JSONObject p = newPayment(state(server), broker, "recharge", amount, payTypeOf(r));
        return StubServer.ok(payBean(p));
    }

    private static Object depositRecharge(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        BigDecimal payable = money(broker.getString("payable"));
        if (payable.signum() <= 0) {
            throw new Failure(4004, "无需缴纳保证金");
        }
        JSONObject p = newPayment(state(server), broker, "deposit", payable, payTypeOf(r));
        return StubServer.ok(payBean(p));
    }

    /** Settling a bill: the broker pays the platform what he owes (e.g. a shop's cash order). */
    private static Object bill(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        BigDecimal amount = checkAmount(r.param("amount"));
        JSONObject p = newPayment(state(server), broker, "bill", amount, payTypeOf(r));
        return StubServer.ok(payBean(p));
    }

    private static String payTypeOf(StubServer.Request r) throws Failure {
        String payType = r.param("payType", "");
        if (!"wxpay".equals(payType) && !"alipay".equals(payType)) {
            throw new Failure(4003, "不支持的支付方式");
        }
        return payType;
    }

    private static JSONObject payBean(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("orderId", p.getString("orderNumber"));
        o.put("content", p.getString("content"));
        o.put("amount", p.getString("amount"));
        return o;
    }

    /** An amount of money: a positive number with at most two decimals. */
    public static BigDecimal checkAmount(String text) throws Failure {
        BigDecimal amount;
        try {
            amount = new BigDecimal(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            throw new Failure(1002, "请输入正确的金额");
        }
        if (amount.signum() <= 0 || amount.scale() > 2) {
            throw new Failure(1002, "请输入正确的金额");
        }
        return amount;
    }

    /** A withdrawal to the bound bank card: at least 1 yuan, at most the balance. */
    private static Object withdraw(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        BigDecimal amount = checkAmount(r.param("amount"));
        if (empty(broker.getString("accountNumber"))) {
            throw new Failure(4005, "请先绑定银行卡");
        }
        if (amount.compareTo(MIN_WITHDRAWAL) < 0) {
            throw new Failure(4006, "提现金额不能少于" + MIN_WITHDRAWAL.toPlainString() + "元");
        }
        if (money(broker.getString("balance")).compareTo(amount) < 0) {
            throw new Failure(4002, "余额不足");
        }
        BranchMainRoutes.credit(BranchMainRoutes.state(server), broker.getLongValue("id"), amount.negate().toPlainString());
        String code = "TX" + s.ids.incrementAndGet();
        water(s, broker.getLongValue("id"), amount.negate().toPlainString(), "支出", "提现", code, "提现到银行卡");
        JSONObject data = new JSONObject(true);
        data.put("code", code);
        return StubServer.ok(data);
    }

    private static void water(State s, long brokerId, String amount, String type, String orderType, String orderNo, String remark) {
        JSONObject w = new JSONObject(true);
        w.put("id", s.ids.incrementAndGet());
        w.put("amount", money(amount).setScale(2, RoundingMode.HALF_UP).toPlainString());
        w.put("type", type);
        w.put("orderType", orderType);
        w.put("orderNo", orderNo);
        w.put("remark", remark);
        w.put("createTime", System.currentTimeMillis());
        s.waters.computeIfAbsent(brokerId, k -> new ArrayList<>()).add(0, w);
    }

    private static Object waters(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        List<Object> list = new ArrayList<>(state(server).waters.getOrDefault(broker.getLong("id"), new ArrayList<>()));
        return StubServer.ok(itemList(page(list, r.intParam("page", 1), r.intParam("limit", 10))));
    }

    // ------------------------------------------------------------------ pay password

    /**
     * The stored pay password is the app's hash (MD5 of password, broker id and 经纪人, lower case);
     * the server compares hashes only.
     */
    private static void checkPayPassword(JSONObject broker, String hash) throws Failure {
        String stored = broker.getString("payPassword");
        if (empty(stored)) {
            throw new Failure(4010, "请先设置支付密码");
        }
        if (hash == null || !stored.equals(hash.toLowerCase())) {
            throw new Failure(4011, "支付密码错误");
        }
    }

    /** The hash the app sends for a password (PayApi, PayPasswordApi). */
    public static String passwordHash(String password, long brokerId) {
        return md5(password + brokerId + "经纪人");
    }

    private static Object sendPasswordSms(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        String requestId = UUID.randomUUID().toString();
        JSONObject sms = new JSONObject(true);
        sms.put("brokerId", broker.getLong("id"));
        sms.put("code", String.format("%06d", RANDOM.nextInt(1000000)));
        sms.put("sent", System.currentTimeMillis());
        s.sms.put(requestId, sms);
        return StubServer.ok(value(requestId));
    }

    /** The code last "sent" by SMS for the pay password of a broker (what a test reads). */
    public static String lastPasswordSmsCode(StubServer server, long brokerId) {
        String code = null;
        for (JSONObject sms : state(server).sms.values()) {
            if (sms.getLongValue("brokerId") == brokerId) {
                code = sms.getString("code");
            }
        }
        return code;
    }

    private static Object verifyPasswordSms(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        JSONObject sms = s.sms.get(r.param("requestId", ""));
        if (sms == null || sms.getLongValue("brokerId") != broker.getLongValue("id")) {
            throw new Failure(1103, "请先获取验证码");
        }
        if (System.currentTimeMillis() - sms.getLongValue("sent") > 10 * 60 * 1000L) {
            throw new Failure(1103, "验证码已过期，请重新获取");
        }
        if (!r.param("code", "").trim().equals(sms.getString("code"))) {
            throw new Failure(1103, "验证码错误");
        }
        s.sms.remove(r.param("requestId"));
        String token = UUID.randomUUID().toString();
        s.passwordTokens.put(token, broker.getLong("id"));
        return StubServer.ok(value(token));
    }

    /** Setting the password the first time needs no code; changing one needs the verified code's token. */
    private static Object setPayPassword(StubServer server, StubServer.Request r) throws Exception {
        JSONObject broker = me(server, r);
        State s = state(server);
        String hash = r.param("payPassword", "");
        if (!hash.matches("[0-9a-f]{32}")) {
            throw new Failure(1001, "支付密码格式不正确");
        }
        if (!empty(broker.getString("payPassword"))) {
            Long owner = s.passwordTokens.remove(r.param("token", ""));
            if (owner == null || owner.longValue() != broker.getLongValue("id")) {
                throw new Failure(1103, "请先验证手机号");
            }
        } else if (!empty(r.param("token"))) {
            s.passwordTokens.remove(r.param("token"));
        }
        broker.put("payPassword", hash);
        return StubServer.ok(value(true));
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject vendor(State s, String id) {
        if (id == null) {
            return null;
        }
        for (JSONObject v : s.vendors) {
            if (id.equals(v.getString("id"))) {
                return v;
            }
        }
        return null;
    }

    private static JSONObject vendorBean(JSONObject v) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[]{"id", "name", "address", "linkPhone", "latitude", "longitude"}) {
            o.put(k, v.get(k));
        }
        return o;
    }

    /** Kilometres between a vendor and a point (flat-earth approximation, good for a city). */
    private static double distance(JSONObject vendor, double lat, double lng) {
        double dLat = (vendor.getDoubleValue("latitude") - lat) * 111.0;
        double dLng = (vendor.getDoubleValue("longitude") - lng) * 111.0 * Math.cos(Math.toRadians(lat));
        return Math.sqrt(dLat * dLat + dLng * dLng);
    }

    private static JSONObject catalogueItem(State s, String category, String name) {
        List<JSONObject> list = s.services.get(category);
        if (list != null) {
            for (JSONObject i : list) {
                if (i.getString("name").equals(name)) {
                    return i;
                }
            }
        }
        return null;
    }

    static BigDecimal money(String text) {
        try {
            return text == null || text.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return BigDecimal.ZERO;
        }
    }

    private static Long longParam(StubServer.Request r, String name) {
        try {
            return Long.valueOf(r.param(name));
        } catch (Exception e) {
            return null;
        }
    }

    private static double doubleParam(StubServer.Request r, String name) {
        try {
            return Double.parseDouble(r.param(name));
        } catch (Exception e) {
            return 0;
        }
    }

    private static boolean empty(String text) {
        return text == null || text.trim().isEmpty() || "null".equals(text);
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
