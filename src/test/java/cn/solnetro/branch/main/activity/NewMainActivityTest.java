package cn.solnetro.branch.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.selectcity.SelectCityStartupActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.main.SignedInBroker;
import cn.solnetro.branch.main.home.MainServiceFragment;
import cn.solnetro.branch.main.home.RushOrderFragment;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {

    @Test
    public void homeHostsDiagnosisAndServiceTabsAndOpensCentreAndMessages() throws Exception {
        SignedInBroker.signedIn(true);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> find(home, RushOrderFragment.class) != null && find(home, MainServiceFragment.class) != null);

        home.findViewById(R.id.mine_center).performClick();
        assertEquals(MineCenterActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.message).performClick();
        assertEquals(MessageActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    /** The rule the 诊断 tab rests on: the server's listen state and the button stay in step. */
    @Test
    public void listeningForOrdersTogglesOnTheServerAndTheButton() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(true);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> find(home, RushOrderFragment.class) != null);
        final android.view.View root = find(home, RushOrderFragment.class).getView();
        final TextView begin = (TextView) root.findViewById(R.id.tv_begin_rush);

        begin.performClick();
        waitFor(() -> "正在听单".equals(b.broker.getString("grabOrderStatus")) && !begin.isEnabled());
        assertEquals(android.view.View.VISIBLE, root.findViewById(R.id.fl_finish).getVisibility());

        root.findViewById(R.id.fl_finish).performClick();
        waitFor(() -> "休息".equals(b.broker.getString("grabOrderStatus")) && begin.isEnabled());
        assertEquals("开启听单", begin.getText().toString());
    }

    @Test
    public void switchingCityFromTheServiceTabChangesTheBrokersCity() throws Exception {
        SignedInBroker b = SignedInBroker.signedIn(true);
        NewMainActivity home = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        waitFor(() -> find(home, MainServiceFragment.class) != null && find(home, MainServiceFragment.class).getView() != null);
        android.view.View service = find(home, MainServiceFragment.class).getView();

        service.findViewById(R.id.tv_area).performClick();
        ShadowActivity shadow = shadowOf(home);
        final ShadowActivity.IntentForResult[] picker = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (picker[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals(SelectCityStartupActivity.class.getName(), picker[0].intent.getComponent().getClassName());

        Intent chosen = new Intent().putExtra("RESULT_CITY_CODE", "310000").putExtra("RESULT_CITY_NAME", "上海")
                .putExtra("RESULT_PROVINCE_NAME", "000000");
        shadow.receiveResult(picker[0].intent, Activity.RESULT_OK, chosen);
        final TextView area = (TextView) service.findViewById(R.id.tv_area);
        waitFor(() -> "上海市".equals(area.getText().toString()));
        assertEquals("310000", b.broker.getString("cityCode"));
        assertEquals("310000", PreferenceUtils.getString2("GYK", "cityCode", null));
    }

    static Intent nextStarted(Activity activity) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }

    /** The first fragment of the type anywhere in the activity's fragment tree. */
    static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
