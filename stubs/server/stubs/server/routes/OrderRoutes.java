/*
 * Stand-in for what the platform's dispatch does to an order on its own side (no part of this app
 * does it): it assigns the staff member who fetches the car. The orders themselves and their paths
 * are CommerceRoutes'; this file adds no paths.
 */
package stubs.server.routes;

import com.alibaba.fastjson.JSONObject;

import stubs.server.StubServer;

public class OrderRoutes {

    /** Order state after dispatch named the staff member who fetches the car (Constants.OrderStatus). */
    public static final int ORDER_STAFF_ASSIGNED = 30;

    public static void register(StubServer server) {
        // The order paths are registered by CommerceRoutes.
    }

    /**
     * Dispatch assigns a staff member to fetch the car: the order moves on and its timeline gets the
     * entry with the staff's card and phone.
     */
    public static void staffAssigned(StubServer server, long orderId, String name, String phone, String idNo) {
        BranchMainRoutes.State brokers = BranchMainRoutes.state(server);
        synchronized (brokers) {
            CommerceRoutes.State s = CommerceRoutes.state(server);
            JSONObject o = s.orders.get(orderId);
            JSONObject staff = new JSONObject(true);
            staff.put("id", s.ids.incrementAndGet());
            staff.put("name", name);
            staff.put("phone", phone);
            staff.put("idNo", idNo);
            staff.put("avatar", "");
            staff.put("remark", "接车技师");
            JSONObject extra = new JSONObject(true);
            extra.put("staffEntity", staff);
            extra.put("phone", phone);
            o.put("status", Math.max(o.getIntValue("status"), ORDER_STAFF_ASSIGNED));
            JSONObject entry = new JSONObject(true);
            entry.put("id", s.ids.incrementAndGet());
            entry.put("status", ORDER_STAFF_ASSIGNED);
            entry.put("type", "指派技师");
            entry.put("createTime", System.currentTimeMillis());
            entry.put("operatorName", name);
            entry.put("extraContent", extra.toJSONString());
            o.getJSONArray("logs").add(0, entry);
        }
    }
}
