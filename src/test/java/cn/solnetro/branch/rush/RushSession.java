package cn.solnetro.branch.rush;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.alibaba.fastjson.JSONObject;

import org.robolectric.RuntimeEnvironment;

import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import stubs.server.StubServer;
import stubs.server.routes.BranchMainRoutes;
import stubs.server.routes.RushRoutes;

import static org.robolectric.Shadows.shadowOf;

/** For the detection-order tests: a signed-in technician broker, and waiting for the screens. */
public final class RushSession {

    public final StubServer server;
    public final JSONObject broker;
    public final RushRoutes.State rush;

    private RushSession(StubServer server, JSONObject broker) {
        this.server = server;
        this.broker = broker;
        this.rush = RushRoutes.state(server);
    }

    /** A fresh server with a technician broker signed in, as the sign-in screen leaves one. */
    public static RushSession signIn() {
        StubServer server = StubServer.start();
        server.reset();
        BranchMainRoutes.State s = BranchMainRoutes.state(server);
        JSONObject broker = BranchMainRoutes.newBroker(s, "19900000001", "王师傅", "110100", "车大师", true);
        JSONObject token = new JSONObject(true);
        token.put("brokerId", broker.getLong("id"));
        token.put("issued", System.currentTimeMillis());
        s.tokens.put("rush-token", token);
        TokenInfo.setToken("rush-token");
        JavaLoginInfo info = new JavaLoginInfo();
        info.setToken("rush-token");
        JavaLoginInfo.BrokerBean bean = new JavaLoginInfo.BrokerBean();
        bean.setId(broker.getLongValue("id"));
        bean.setName("王师傅");
        bean.setMainType("车大师");
        bean.setGrabOrder(true);
        info.setBroker(bean);
        JavaLoginInfo.set(info);
        return new RushSession(server, broker);
    }

    /** A seeded order of the hall, first of the given type. */
    public JSONObject order(String type) {
        for (JSONObject o : rush.orders.values()) {
            if (type.equals(o.getString("orderType"))) {
                return o;
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Puts the order in the given state for this broker, as grabbing and serving it would. */
    public JSONObject orderIn(String type, int status) {
        JSONObject o = order(type);
        o.put("status", status);
        o.put("grabMainId", broker.getLong("id"));
        return o;
    }

    /** A car of the order's customer with a sent report in the order. */
    public JSONObject reportedCar(JSONObject order, String carNo) {
        JSONObject car = new JSONObject(true);
        car.put("id", rush.ids.incrementAndGet());
        car.put("userId", order.getLong("userId"));
        car.put("carNo", carNo);
        car.put("brandName", "大众");
        car.put("seriesName", "朗逸");
        car.put("modelName", "1.6L");
        rush.cars.put(car.getLong("id"), car);
        JSONObject report = new JSONObject(true);
        report.put("id", rush.ids.incrementAndGet());
        report.put("detectionOrderId", order.getString("id"));
        report.put("carNo", carNo);
        report.put("sent", true);
        report.put("grabMainId", broker.getLong("id"));
        report.put("createTime", System.currentTimeMillis());
        rush.reports.put(report.getLong("id"), report);
        return car;
    }

    /** The phone with location allowed, GPS on and a fix at the point. */
    public static LocationManager phoneAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager phone = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(phone).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(phone).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(latitude, longitude));
        return phone;
    }

    public static Location fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }
}
