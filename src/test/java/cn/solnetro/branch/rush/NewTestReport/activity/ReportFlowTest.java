package cn.solnetro.branch.rush.NewTestReport.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.RushSession;
import cn.solnetro.branch.rush.NewTestReport.View.QuestionAdapter;
import cn.solnetro.branch.rush.bean.QuestionBean;
import cn.solnetro.branch.rush.bean.SolutionBean;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;
import stubs.server.routes.RushRoutes;

import static cn.solnetro.branch.MainLooperWaits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The diagnosis report: the summary's photos are uploaded and the report prepared, previewed and
 * sent; a sent report is viewed without sending; "next" of the diagnosis asks for what the result needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFlowTest {

    private RushSession session;
    private JSONObject order;

    @Before
    public void setUp() {
        session = RushSession.signIn();
        order = session.orderIn("实时单", RushRoutes.IN_SERVICE);
    }

    @Test
    public void summaryIsPreparedPreviewedAndSent() throws Exception {
        TestReportCarInfo car = new TestReportCarInfo();
        car.setUserId(order.getLongValue("userId"));
        car.setCarNo("京A12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportSummaryActivity.class);
        intent.putExtra("carInfo", car);
        intent.putExtra("reportStatus", "未见异常");
        intent.putExtra("questions", new ArrayList<QuestionBean>());
        intent.putExtra("mileage", "12000");
        intent.putExtra("detectionOrderId", order.getLongValue("id"));
        ReportSummaryActivity summary = Robolectric.buildActivity(ReportSummaryActivity.class, intent).setup().get();
        String photo = photo(summary);
        pick(summary, R.id.nsg_car_people, photo);
        pick(summary, R.id.nsg_in_car, photo);
        ((EditText) summary.findViewById(R.id.et_expert_suggest)).setText("车况良好");
        summary.findViewById(R.id.tv_preview).performClick();

        waitFor(() -> shadowOf(summary).peekNextStartedActivity() != null);
        Intent previewIntent = shadowOf(summary).getNextStartedActivity();
        assertEquals(PreviewReportActivity.class.getName(), previewIntent.getComponent().getClassName());
        JSONObject prepared = session.rush.reports.get(previewIntent.getLongExtra("previewId", -1));
        assertEquals("车况良好", prepared.getString("expertSuggest"));
        assertEquals(1, prepared.getJSONArray("mancarImages").size());

        PreviewReportActivity preview = Robolectric.buildActivity(PreviewReportActivity.class, previewIntent).setup().get();
        WebView web = (WebView) preview.findViewById(R.id.web_content);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        preview.findViewById(R.id.tv_send).performClick();
        waitFor(preview::isFinishing);
        assertTrue(prepared.getBooleanValue("sent"));
        assertTrue(summary.isFinishing());
    }

    @Test
    public void sentReportIsViewedWithoutSending() {
        PreviewReportActivity view = Robolectric.buildActivity(PreviewReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PreviewReportActivity.class)
                        .putExtra("url", "https://report.example/r").putExtra("previewId", 42L).putExtra("type", "车大师"))
                .setup().get();
        assertEquals(android.view.View.GONE, view.findViewById(R.id.tv_send).getVisibility());
        assertEquals("https://report.example/r?id=42&type=finish",
                shadowOf((WebView) view.findViewById(R.id.web_content)).getLastLoadedUrl());
    }

    @Test
    public void nextNeedsMileageAndForAnAbnormalResultAQuestion() {
        TestReportCarInfo car = new TestReportCarInfo();
        car.setCarNo("京A12345");
        TestInfoActivity info = Robolectric.buildActivity(TestInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestInfoActivity.class).putExtra("carInfo", car))
                .setup().get();
        TextView next = (TextView) info.findViewById(R.id.tv_next);
        assertFalse(next.isEnabled());
        info.updateNextButton("未见异常", "12000", new ArrayList<QuestionBean>());
        assertTrue(next.isEnabled());
        info.updateNextButton("异常", "12000", new ArrayList<QuestionBean>());
        assertFalse(next.isEnabled());
        info.updateNextButton("异常", "12000", Arrays.asList(new QuestionBean()));
        assertTrue(next.isEnabled());
        info.updateNextButton("异常", "", Arrays.asList(new QuestionBean()));
        assertFalse(next.isEnabled());
    }

    /** A question row reused for a question without solutions shows none of the last question's. */
    @Test
    public void aQuestionWithoutSolutionsShowsNoneOfAnother() {
        TestInfoActivity info = Robolectric.buildActivity(TestInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TestInfoActivity.class).putExtra("carInfo", new TestReportCarInfo()))
                .setup().get();
        RecyclerView list = (RecyclerView) info.findViewById(R.id.rv_diagnosis_content);
        QuestionAdapter questions = (QuestionAdapter) list.getAdapter();
        QuestionBean brakes = new QuestionBean();
        brakes.setPhotos(new ArrayList<String>());
        brakes.setSolutions(Arrays.asList(new SolutionBean()));
        QuestionBean tyres = new QuestionBean();
        tyres.setPhotos(new ArrayList<String>());
        tyres.setSolutions(new ArrayList<SolutionBean>());
        questions.replaceQuestions(Arrays.asList(brakes, tyres));

        QuestionAdapter.QuestionViewHolder row = questions.createViewHolder(list, 0);
        RecyclerView solutions = (RecyclerView) row.itemView.findViewById(R.id.rv_solution);
        questions.bindViewHolder(row, 0);
        assertEquals(1, solutions.getAdapter().getItemCount());
        questions.bindViewHolder(row, 1);
        assertTrue(solutions.getAdapter() == null || solutions.getAdapter().getItemCount() == 0);
    }

    private static String photo(Activity activity) throws Exception {
        File file = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Taps the grid's add cell and answers the picker with the photo. */
    private static void pick(Activity activity, int gridId, String path) {
        GridView grid = (GridView) activity.findViewById(gridId);
        int last = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(last, null, grid).findViewById(R.id.mc_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("image_selected", new ArrayList<>(Arrays.asList(path))));
    }
}
