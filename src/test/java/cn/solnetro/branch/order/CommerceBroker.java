package cn.solnetro.branch.order;

import com.alibaba.fastjson.JSONObject;

import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.enquiry.bean.InsuranceEnquiryData;
import cn.solnetro.branch.api.EnquiryApi;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import stubs.server.StubServer;
import stubs.server.routes.BranchMainRoutes;
import stubs.server.routes.CommerceRoutes;

/** For the commerce tests: a signed-in broker on a fresh stand-in server, and waiting for the app. */
public final class CommerceBroker {

    public final StubServer server;
    public final JSONObject broker;

    private CommerceBroker(StubServer server, JSONObject broker) {
        this.server = server;
        this.broker = broker;
    }

    /** A broker as registration and sign-in leave one, with the given pay password set (or none). */
    public static CommerceBroker signIn(String payPassword) {
        StubServer server = StubServer.start();
        server.reset();
        BranchMainRoutes.State s = BranchMainRoutes.state(server);
        JSONObject broker = BranchMainRoutes.newBroker(s, "13900000001", "测试经纪人", "110100", "经纪人", false);
        long id = broker.getLongValue("id");
        if (payPassword != null) {
            broker.put("payPassword", CommerceRoutes.passwordHash(payPassword, id));
        }
        JSONObject token = new JSONObject(true);
        token.put("brokerId", id);
        token.put("issued", System.currentTimeMillis());
        s.tokens.put("token-" + id, token);
        TokenInfo.setToken("token-" + id);
        JavaLoginInfo info = new JavaLoginInfo();
        info.setToken("token-" + id);
        JavaLoginInfo.BrokerBean bean = new JavaLoginInfo.BrokerBean();
        bean.setId(id);
        bean.setName("测试经纪人");
        bean.setMainType("经纪人");
        bean.setCityCode("110100");
        info.setBroker(bean);
        JavaLoginInfo.set(info);
        return new CommerceBroker(server, broker);
    }

    public long id() {
        return broker.getLongValue("id");
    }

    /** A commercial-insurance enquiry for 京B54321, sent with pay password 123456; its id. */
    public long insuranceEnquiry() throws Exception {
        InsuranceEnquiryData data = new InsuranceEnquiryData();
        data.setCarNo("京B54321");
        data.setIntention("商业险");
        data.setPayPassword(CommerceRoutes.passwordHash("123456", id()));
        return new EnquiryApi().createInsuranceEnquiry(data).getId();
    }
}
