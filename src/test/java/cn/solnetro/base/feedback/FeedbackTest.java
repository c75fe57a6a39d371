package cn.solnetro.base.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.branch.R;
import stubs.server.StubServer;
import stubs.server.routes.BaseRoutes;
import stubs.server.routes.BranchMainRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * Feedback from the personal centre: a category, its reasons and a text are sent to the server,
 * which lists them for the broker.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        server.reset();
        // A signed-in broker, as the sign-in routes leave one.
        BranchMainRoutes.State s = BranchMainRoutes.state(server);
        JSONObject broker = new JSONObject(true);
        broker.put("id", 7L);
        s.brokers.put(7L, broker);
        JSONObject token = new JSONObject(true);
        token.put("brokerId", 7L);
        token.put("issued", System.currentTimeMillis());
        s.tokens.put("token-7", token);
        TokenInfo.setToken("token-7");
    }

    @Test
    public void reasonsAndTextAreSentThenListed() throws Exception {
        FeedbackActivity form = openCategory(R.id.tv_price);
        ListView reasons = (ListView) form.findViewById(R.id.list_view);
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        ((EditText) form.findViewById(R.id.et_des)).setText("报价比别家高");
        form.findViewById(R.id.tv_submit).performClick();

        waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        JSONObject sent = BaseRoutes.state(server).feedbacks.get(0);
        assertEquals("服务价格", sent.getString("operationType"));
        assertEquals(Arrays.asList(form.getResources().getStringArray(R.array.dh__feedback_price)[1]), sent.get("contents"));
        assertEquals("报价比别家高", sent.getString("description"));

        JSONObject listed = com.alibaba.fastjson.JSON.parseObject(get("/api/open/feedback/list.htm?userToken=token-7"));
        assertEquals("报价比别家高", listed.getJSONObject("data").getJSONArray("itemList").getJSONObject(0).getString("description"));
    }

    @Test
    public void nothingChosenAndNoTextIsNotSent() throws Exception {
        FeedbackActivity form = openCategory(R.id.tv_soft);
        form.findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请选择反馈类型或描述您遇到的问题和建议", ShadowToast.getTextOfLatestToast());
        assertTrue(BaseRoutes.state(server).feedbacks.isEmpty());
        assertTrue(!form.isFinishing());
    }

    /** Opens the category list and taps a category, as the personal centre's feedback row does. */
    private static FeedbackActivity openCategory(int categoryId) {
        FeedbackListActivity list = Robolectric.buildActivity(FeedbackListActivity.class).setup().get();
        list.findViewById(categoryId).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
    }

    private static String get(String path) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(StubServer.ADDRESS + path).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        }
    }
}
