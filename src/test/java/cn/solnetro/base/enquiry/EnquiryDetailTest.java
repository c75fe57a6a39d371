package cn.solnetro.base.enquiry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.solnetro.base.common.api.ImageUploader;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.enquiry.activity.EnquiryDetailActivity;
import cn.solnetro.base.enquiry.activity.EnquirySupplementActivity;
import cn.solnetro.base.enquiry.activity.InsuranceEnquiryActivity;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.InsuranceEnquiryData;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.order.CommerceBroker;
import cn.solnetro.branch.quote.activity.QuoteActivity;
import stubs.server.routes.CommerceRoutes;

import static cn.solnetro.branch.insurance.EnquirySteps.payStep;
import static cn.solnetro.branch.insurance.EnquirySteps.started;
import static cn.solnetro.branch.insurance.EnquirySteps.text;
import static cn.solnetro.branch.insurance.EnquirySteps.typePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * An enquiry's detail screen, adding words and photos to it, and asking again for a closed
 * insurance enquiry (the re-enquiry host of the insurance form).
 */
@RunWith(RobolectricTestRunner.class)
public class EnquiryDetailTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    /** Job 8: the detail shows the enquiry; a supplement with words and a photo is listed after it. */
    @Test
    public void supplementWithWordsAndPhotoShowsInTheDetail() throws Exception {
        CarInfo car = new CarInfo();
        car.setCarNo("京A12345");
        car.setBrandName("示例品牌");
        ServiceData service = new ServiceData();
        service.setName("大保养");
        service.setNum(1);
        long id = new EnquiryApi().createEnquiryWithLocation("维保", car, new ArrayList<String>(),
                Collections.singletonList(service), "异响", "116.45", "39.93", null).getId();

        ActivityController<EnquiryDetailActivity> detail = Robolectric.buildActivity(EnquiryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnquiryDetailActivity.class).putExtra("enquiryId", id)).setup();
        final Activity screen = detail.get();
        waitFor(() -> screen.findViewById(R.id.tv_carNo) != null);
        assertEquals("京A12345", text(screen, R.id.tv_carNo));
        assertEquals("异响", text(screen, R.id.tv_consult_text));
        ListView services = (ListView) screen.findViewById(R.id.lv_consult_services);
        assertEquals(1, services.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_enquiry_vendor).getVisibility());

        findText(screen, "补充询价").performClick();
        detail.pause().stop();
        Intent start = started(EnquirySupplementActivity.class);
        assertEquals(id, start.getLongExtra("enquiryId", -1));
        ActivityController<EnquirySupplementActivity> supplement = Robolectric.buildActivity(EnquirySupplementActivity.class, start).setup();
        final EnquirySupplementActivity form = supplement.get();
        ((EditText) form.findViewById(R.id.et_consult_content)).setText("左前轮也有异响");
        GridView photos = (GridView) form.findViewById(R.id.gv_pic);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.iv_content).performClick();
        Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo(form).getPath());
        shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("image_selected", picked));
        assertEquals(2, photos.getAdapter().getCount());
        form.findViewById(R.id.tv_submit).performClick();
        waitFor(form::isFinishing);
        supplement.pause().stop().destroy();

        JSONObject remind = CommerceRoutes.state(broker.server).enquiries.get(id).getJSONArray("remindList").getJSONObject(0);
        assertEquals("左前轮也有异响", remind.getString("content"));
        assertEquals(1, JSON.parseArray(remind.getString("imageList")).size());
        // Back on the detail, it loads again and lists the supplement.
        detail.restart().resume();
        waitFor(() -> {
            RecyclerView reminds = (RecyclerView) screen.findViewById(R.id.rv_enquiry_maintenance_plant);
            return reminds.getAdapter() != null && reminds.getAdapter().getItemCount() == 1;
        });
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_enquiry_vendor).getVisibility());
        findText(screen, "补充询价");
    }

    /**
     * Job 4, the re-enquiry host: a closed insurance enquiry offers "重新询价"; the form opens
     * filled in from it and goes out again with the pay password.
     */
    @Test
    public void closedInsuranceEnquiryIsAskedAgainFromItsDetail() throws Exception {
        InsuranceEnquiryData data = new InsuranceEnquiryData();
        data.setCarNo("京B54321");
        data.setIntention("平台推荐");
        data.setRenewal(false);
        data.setIntentCompany("示例财险");
        data.setCustomerType("个人");
        data.setImageList(new ImageUploader().upload(Collections.singletonList(photo(null).getPath())));
        data.setPayPassword(CommerceRoutes.passwordHash("123456", broker.id()));
        long first = new cn.solnetro.branch.api.EnquiryApi().createInsuranceEnquiry(data).getId();
        // The platform closes it (status 5), e.g. when its quotes lapse.
        CommerceRoutes.state(broker.server).enquiries.get(first).put("status", 5);

        final Activity detail = Robolectric.buildActivity(EnquiryDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), EnquiryDetailActivity.class).putExtra("enquiryId", first)).setup().get();
        waitFor(() -> detail.findViewById(R.id.tv_carNo) != null);
        assertTrue(text(detail, R.id.tv_enquiry_detail_order).endsWith("XJ" + first));
        findText(detail, "重新询价").performClick();

        Activity form = Robolectric.buildActivity(InsuranceEnquiryActivity.class, started(InsuranceEnquiryActivity.class)).setup().get();
        assertEquals("京B54321", text(form, R.id.tv_plate));
        assertEquals("示例财险", text(form, R.id.tv_intent_insurance_company));
        assertTrue(((RadioButton) form.findViewById(R.id.rg_insurance_type_new)).isChecked());
        form.findViewById(R.id.tv_submit).performClick();
        typePassword(payStep(), "123456");

        long again = started(QuoteActivity.class).getLongExtra("enquiryId", -1);
        assertTrue(again != first);
        JSONObject extra = CommerceRoutes.state(broker.server).enquiries.get(again).getJSONObject("extra");
        assertEquals("示例财险", extra.getString("intentCompany"));
        assertEquals(false, extra.getBooleanValue("renewal"));
        assertEquals(data.getImageList(), JSON.parseArray(extra.getString("imageList"), String.class));
    }

    private static File photo(Activity screen) throws Exception {
        File dir = screen == null ? RuntimeEnvironment.getApplication().getCacheDir() : screen.getCacheDir();
        File photo = new File(dir, "supplement-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** The shown text view whose words (trimmed) are the given ones, e.g. a title-bar action. */
    private static View findText(Activity screen, String words) {
        List<View> found = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), words, found);
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static void collect(View v, String words, List<View> found) {
        if (v instanceof TextView && words.equals(((TextView) v).getText().toString().trim())) {
            found.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), words, found);
            }
        }
    }
}
