package cn.callalin.android.share.refactor;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.share.refactor.dialog.ShareDialogFragment;
import cn.callalin.android.share.refactor.execute.ShareExecutor;
import cn.sharesdk.framework.Platform;
import stubs.server.StubServer;
import stubs.server.routes.ModulesRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * Sharing through the share panel: the share data comes from the server for the place and channel,
 * the share SDK gets it, and its answer reaches the caller's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    private final List<String> events = new ArrayList<>();
    private final List<ShareManager.Params> started = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();

    private final ShareExecutor.ShareResultListener listener = new ShareExecutor.ShareListenerAdapter() {
        @Override
        public void onStart(ShareManager.Params params) {
            events.add("start");
            started.add(params);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            events.add("complete " + platform.getName());
        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            events.add("error " + (platform == null ? null : platform.getName()) + " " + action);
            errors.add(throwable);
        }
    };

    @Before
    public void setUp() {
        StubServer.start().reset();
    }

    @Test
    public void shareToQqFetchesTheShareDataAndReportsTheSdkAnswer() throws Exception {
        ShareManager.getInstance().init(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareManager.Params params = new ShareManager.Params("order-detail");
        params.setExtraJson("{\"title\":\"我的订单\",\"url\":\"http://share.example/o/1\"}");
        new ShareDialogFragment().showDialog(activity, params, listener);
        shadowOf(Looper.getMainLooper()).idle();

        ShareDialogFragment dialog = (ShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("shareDialog");
        dialog.getView().findViewById(R.id.share_qq_friend).performClick();
        waitFor(() -> events.size() >= 2);

        JSONObject asked = ModulesRoutes.shares(StubServer.start()).get(0);
        assertEquals("order-detail", asked.getString("placeKey"));
        assertEquals("qq", asked.getString("channel"));
        assertEquals("start", events.get(0));
        assertEquals("我的订单", started.get(0).getTitle());
        assertEquals("http://share.example/o/1", started.get(0).getExtra());
        // the share SDK's answer (its stand-in has no QQ client to share with) reaches the listener
        assertEquals("error QQ " + Platform.ACTION_SHARE, events.get(1));
    }
}
