package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.RushSession;
import cn.solnetro.branch.rush.bean.DetectionService;
import cn.solnetro.branch.rush.bean.NewTestBean;
import cn.solnetro.branch.rush.bean.ReportBean;
import cn.solnetro.branch.rush.bean.SolutionBean;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older report screens: the new-test screen, opened from the report form, offers the server's
 * service items; the older preview shows a report that was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderReportScreensTest {

    @Test
    public void newTestOffersServerItemsAndPreviewShowsSentReport() throws Exception {
        RushSession session = RushSession.signIn();
        JSONObject order = session.orderIn("实时单", RushRoutes.IN_SERVICE);
        TestReportCarInfo car = new TestReportCarInfo();
        car.setCarNo("京A12345");
        Intent formIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InputTestReportActivity.class)
                .putExtra("id", order.getString("id")).putExtra("carInfo", car);
        Activity form = Robolectric.buildActivity(InputTestReportActivity.class, formIntent).setup().get();
        form.findViewById(R.id.fl_new_test).performClick();
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(NewTestActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(52, started.requestCode);

        NewTestActivity newTest = Robolectric.buildActivity(NewTestActivity.class, started.intent).setup().get();
        RecyclerView items = (RecyclerView) newTest.findViewById(R.id.rv_new_test);
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 3);
        items.measure(0, 0);
        items.layout(0, 0, 900, 1600);
        CheckBox brakes = (CheckBox) items.getChildAt(1).findViewById(R.id.cb_label);
        assertEquals("制动系统", brakes.getText().toString());
        brakes.setChecked(true);
        newTest.findViewById(R.id.tv_submit).performClick();
        assertEquals(52, shadowOf(newTest).getResultCode());
        List<NewTestBean> picked = (List<NewTestBean>) shadowOf(newTest).getResultIntent().getSerializableExtra("newTestList");
        assertEquals("制动系统", picked.get(0).getNewTestType());

        ReportBean report = new ReportBean();
        report.setDetectionOrderId(order.getLongValue("id"));
        report.setCarNo("京A12345");
        report.setBrandName("大众");
        report.setSeriesName("朗逸");
        report.setModelName("1.6L");
        report.setMileage("12000");
        report.setPredictMaxDay(3);
        DetectionService service = new DetectionService();
        service.setServiceName(picked.get(0).getNewTestType());
        service.setStatus("正常");
        report.setDetectionServiceList(Arrays.asList(service));
        report.setMancarImages(Arrays.asList("https://img.example/a.jpg"));
        report.setInVehicleImages(Arrays.asList("https://img.example/b.jpg"));
        Long reportId = new RushApi().createPrepareReport(JSON.toJSONString(report));
        assertTrue(new RushApi().createReport(JSON.toJSONString(report)));

        PreviewTestReportActivity.start(form, String.valueOf(reportId));
        Intent previewIntent = shadowOf(form).getNextStartedActivity();
        PreviewTestReportActivity preview = Robolectric.buildActivity(PreviewTestReportActivity.class, previewIntent).setup().get();
        TextView plate = (TextView) preview.findViewById(R.id.tv_plate);
        waitFor(() -> "京A12345".equals(plate.getText().toString()));
        assertEquals("大众朗逸1.6L", ((TextView) preview.findViewById(R.id.tv_car_type)).getText().toString());
        RecyclerView services = (RecyclerView) preview.findViewById(R.id.rv_new_test);
        services.measure(0, 0);
        services.layout(0, 0, 900, 400);
        assertEquals("制动系统", ((TextView) services.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }

    /** The solution screen the system restored after the app was killed (no question waits for it) closes on submit. */
    @Test
    public void restoredSolutionScreenClosesOnSubmit() {
        SolutionBean solution = new SolutionBean();
        solution.setContent("更换刹车片");
        solution.setMinPrice("200");
        solution.setMaxPrice("400");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InputSolutionActivity.class)
                .putExtra("solutions", new ArrayList<>(Arrays.asList(solution)));
        Activity screen = Robolectric.buildActivity(InputSolutionActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_submit).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A new-test row of the report form reused for another item leaves the result of the item it showed. */
    @Test
    @SuppressWarnings("unchecked")
    public void newTestRowReusedForAnotherItemKeepsTheFirstItemsResult() throws Exception {
        RushSession session = RushSession.signIn();
        JSONObject order = session.orderIn("实时单", RushRoutes.IN_SERVICE);
        Intent formIntent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), InputTestReportActivity.class)
                .putExtra("id", order.getString("id")).putExtra("carInfo", new TestReportCarInfo());
        Activity form = Robolectric.buildActivity(InputTestReportActivity.class, formIntent).setup().get();
        form.findViewById(R.id.fl_new_test).performClick();
        NewTestBean brakes = new NewTestBean();
        brakes.setNewTestType("制动系统");
        brakes.setNormal(true);
        NewTestBean tyres = new NewTestBean();
        tyres.setNewTestType("轮胎");
        tyres.setNormal(false);
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, 52,
                new Intent().putExtra("newTestList", new ArrayList<>(Arrays.asList(brakes, tyres))));

        RecyclerView items = (RecyclerView) form.findViewById(R.id.rv_new_test);
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) items.getAdapter();
        RecyclerView.ViewHolder row = rows.createViewHolder(items, rows.getItemViewType(0));
        rows.bindViewHolder(row, 0);
        rows.bindViewHolder(row, 1);
        rows.bindViewHolder(row, 0);
        assertTrue(((RadioButton) row.itemView.findViewById(R.id.rb_normal)).isChecked());
    }

    /**
     * The new-test screen whose labels could not load (signed out) asks for no label to add, and
     * closes on submit leaving the report's list as it was.
     */
    @Test
    public void newTestScreenWithoutItsLabelsAddsNoneAndClosesOnSubmit() throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), NewTestActivity.class)
                .putExtra("newTestList", new ArrayList<NewTestBean>());
        NewTestActivity newTest = Robolectric.buildActivity(NewTestActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        newTest.findViewById(R.id.tv_add_biaoqian).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked == null || !asked.isShowing());
        newTest.findViewById(R.id.tv_submit).performClick();
        assertTrue(newTest.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(newTest).getResultCode());
    }
}
