package cn.solnetro.branch.rush.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.RushSession;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 我的诊断: the broker's orders; a row opens the screen its status calls for. */
@RunWith(RobolectricTestRunner.class)
public class TestOrderListActivityTest {

    @Test
    public void rowsOpenTheRouteOrTheOrderInService() throws Exception {
        RushSession session = RushSession.signIn();
        JSONObject grabbed = session.orderIn("实时单", RushRoutes.GRABBED);
        JSONObject serving = session.orderIn("预约单", RushRoutes.IN_SERVICE);
        TestOrderListActivity screen = Robolectric.buildActivity(TestOrderListActivity.class).setup().get();
        ListView[] list = new ListView[1];
        waitFor(() -> {
            list[0] = findList(screen.getWindow().getDecorView());
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() >= 2;
        });

        row(list[0], 0).performClick();
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());
        assertEquals(grabbed.getString("id"), route.getStringExtra("id"));

        row(list[0], 1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TestOrderDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("status", 0));
        assertEquals(serving.getString("id"), detail.getStringExtra("id"));
    }

    private static View row(ListView list, int position) {
        int header = list.getHeaderViewsCount();
        return list.getAdapter().getView(position + header, null, list).findViewById(R.id.ll_item);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
