package cn.solnetro.branch.main;

import com.alibaba.fastjson.JSONObject;

import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import stubs.server.StubServer;
import stubs.server.routes.BranchMainRoutes;

/** For the sign-in and home tests: a broker on a fresh stand-in server, signed in as login.htm leaves him. */
public final class SignedInBroker {

    public final StubServer server;
    public final BranchMainRoutes.State state;
    public final JSONObject broker;

    private SignedInBroker(StubServer server, JSONObject broker) {
        this.server = server;
        this.state = BranchMainRoutes.state(server);
        this.broker = broker;
    }

    /** A registered broker (technician when grabOrder) who is not signed in yet. */
    public static SignedInBroker registered(String phone, boolean grabOrder) {
        StubServer server = StubServer.start();
        server.reset();
        JSONObject broker = BranchMainRoutes.newBroker(BranchMainRoutes.state(server), phone, "测试经纪人", "110000",
                "经纪人", grabOrder);
        return new SignedInBroker(server, broker);
    }

    /** A registered broker, signed in: the token the server issued and the login info the app keeps. */
    public static SignedInBroker signedIn(boolean grabOrder) {
        SignedInBroker b = registered("13900000002", grabOrder);
        long id = b.id();
        JSONObject token = new JSONObject(true);
        token.put("brokerId", id);
        token.put("issued", System.currentTimeMillis());
        b.state.tokens.put("token-" + id, token);
        TokenInfo.setToken("token-" + id);
        JavaLoginInfo info = new JavaLoginInfo();
        info.setToken("token-" + id);
        JavaLoginInfo.BrokerBean bean = new JavaLoginInfo.BrokerBean();
        bean.setId(id);
        bean.setName(b.broker.getString("name"));
        bean.setMainType("经纪人");
        bean.setCityCode("110000");
        bean.setGrabOrder(grabOrder);
        bean.setPushId(b.broker.getString("pushId"));
        info.setBroker(bean);
        JavaLoginInfo.UserBean user = new JavaLoginInfo.UserBean();
        user.setPhone(b.broker.getString("phone"));
        info.setUser(user);
        JavaLoginInfo.set(info);
        return b;
    }

    public long id() {
        return broker.getLongValue("id");
    }
}
