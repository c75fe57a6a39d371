package cn.callalin.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import cn.callalin.android.account.AccountHelper;
import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.jupiter.JupiterManager;
import cn.callalin.android.jupiter.JupiterProperties;
import cn.callalin.android.push.activity.PushActivity;
import cn.callalin.android.push.mipush.MiPushPlatform;
import stubs.server.StubServer;
import stubs.server.routes.ModulesRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * Push: the registration MiPush reports sets the tags and saves the push id on the server; a
 * clicked push opens through PushActivity and its opening is reported. The location push finds
 * is kept as the user's features, which go up with the account on sign-in and sign-out.
 */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    @Before
    public void setUp() {
        StubServer.start().reset();
    }

    @Test
    public void registrationSetsTagsAndSavesThePushId() throws Exception {
        String regId = register();

        assertTrue(PushManager.getInstance().isRegistered());
        List<String> tags = PushManager.getInstance().getTags();
        assertTrue(tags.toString(), tags.contains("version." + DeviceUtils.getVersionName()));
        waitFor(() -> ModulesRoutes.pushIds(StubServer.start()).containsValue(regId));
    }

    @Test
    public void featuresGoUpWithTheAccountOnSignInAndSignOut() throws Exception {
        register();
        StubServer server = StubServer.start();
        // what a caller of the feature library does: set the user's features
        JupiterProperties features = JupiterManager.getInstance().getProperties("user");
        features.setProperty("/user/personal_info/city", "420100");
        features.setProperty("/user/personal_info/province", "420000");

        AuthUser user = new AuthUser();
        user.setAuthToken("token-jupiter");
        AccountHelper.saveUser(user);
        waitFor(() -> ModulesRoutes.features(server).containsKey("token-jupiter"));
        assertEquals("420100", ModulesRoutes.features(server).get("token-jupiter").get("/user/personal_info/city"));
        assertEquals("420000", ModulesRoutes.features(server).get("token-jupiter").get("/user/personal_info/province"));

        ModulesRoutes.features(server).clear();
        AccountManager.getInstance().logout();
        waitFor(() -> ModulesRoutes.features(server).containsKey("token-jupiter"));
    }

    private static String register() {
        // what MiPushPlatform.init does once the manifest carries the app id and key
        MiPushClient.registerPush(RuntimeEnvironment.getApplication(), "test-app", "test-key");
        String regId = MiPushClient.getRegId(RuntimeEnvironment.getApplication());
        new CallalinPushReceiver().onCommandResult(RuntimeEnvironment.getApplication(),
                new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, Collections.singletonList(regId), 0L, null));
        return regId;
    }

    @Test
    public void tagsWithTheSamePrefixReplaceEachOther() {
        MiPushClient.registerPush(RuntimeEnvironment.getApplication(), "test-app", "test-key");
        MiPushPlatform platform = new MiPushPlatform();
        platform.init(RuntimeEnvironment.getApplication());
        platform.subscribeTopicExclusive("420100", "city.");
        platform.subscribeTopicExclusive("110000", "city.");
        platform.subscribe("news");
        platform.subscribe("news");

        List<String> topics = platform.getTopics();
        assertTrue(topics.contains("city.110000"));
        assertTrue(!topics.contains("city.420100"));
        assertEquals(1, Collections.frequency(topics, "news"));
    }

    @Test
    public void clickedPushOpensItsPageAndIsCounted() throws Exception {
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"pid\":\"p-7\",\"showUrl\":\"http://www.example/news/7\",\"data\":\"{}\"}");
        new CallalinPushReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(), message);
        shadowOf(Looper.getMainLooper()).idle();
        Intent trampoline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PushActivity.class.getName(), trampoline.getComponent().getClassName());

        Activity push = Robolectric.buildActivity(PushActivity.class, trampoline).setup().get();
        assertTrue(push.isFinishing());
        waitFor(() -> !ModulesRoutes.pushCounts(StubServer.start()).isEmpty());
        assertTrue(ModulesRoutes.pushCounts(StubServer.start()).keySet().toString(),
                ModulesRoutes.pushCounts(StubServer.start()).keySet().iterator().next().startsWith("p-7:"));
    }
}
