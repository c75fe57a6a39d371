package cn.solnetro.branch.usedCar;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.ui.framework.fragment.viewpager.DelegatePagerAdapter;
import cn.solnetro.base.common.activity.SelectImageActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.view.HorizontalScrollImageUploadView;
import cn.solnetro.branch.common.view.PlateView;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.order.CommerceBroker;
import cn.solnetro.branch.pay.activity.PayEnquiryAmountInputActivity;
import cn.solnetro.branch.usedCar.activity.UsedCarActivity;
import cn.callalin.android.selectcity.SelectCityStartupActivity;
import stubs.server.routes.CommerceRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/** Selling a used car: the form, the pay password, then the enquiry in the used-car lists. */
@RunWith(RobolectricTestRunner.class)
public class UsedCarTest {

    private CommerceBroker broker;

    @Before
    public void setUp() {
        broker = CommerceBroker.signIn("123456");
    }

    /** Job 7: the sell form filled and sent with the pay password; the enquiry waits in the 询价 tab, not in 报价 or the orders. */
    @Test
    public void usedCarIsOfferedAndListedAsWaiting() throws Exception {
        final Activity screen = start();
        ((PlateView) screen.findViewById(R.id.pv_plate)).setPlate("京A88888");
        CarInfo car = new CarInfo();
        car.setBrandId("11");
        car.setBrandName("示例品牌");
        car.setSeriesId("22");
        car.setSeriesName("示例车系");
        ((SelectCarBrandView) screen.findViewById(R.id.select_car_brand)).setCarInfo(car);
        pickDate(screen, R.id.fl_register_date, 2016, 4, 20);
        pickDate(screen, R.id.fl_check_date, 2019, 4, 20);
        pickDate(screen, R.id.fl_insurance_date, 2019, 8, 1);
        type(screen, R.id.fl_used_mileage, "56000");
        type(screen, R.id.fl_trade_times, "1");
        screen.findViewById(R.id.fl_select_city).performClick();
        Intent city = shadowOf(screen).getNextStartedActivity();
        assertEquals(SelectCityStartupActivity.class.getName(), city.getComponent().getClassName());
        shadowOf(screen).receiveResult(city, Activity.RESULT_OK,
                new Intent().putExtra("RESULT_CITY_NAME", "北京").putExtra("RESULT_CITY_CODE", "110100"));
        ((HorizontalScrollImageUploadView) screen.findViewById(R.id.hs_upload_car_exterior)).setNeedUpdateImgUrls(photos(screen, "looks", 6));
        // The console photos come from the album: two ticked there, then 确定.
        screen.findViewById(R.id.hs_upload_car_interior).findViewById(R.id.iv_add).performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putStringArrayListExtra("image_selected", new ArrayList<>(photos(screen, "console", 2)));
        Robolectric.buildActivity(SelectImageActivity.class, album).setup().get().findViewById(R.id.btn_determine).performClick();
        final ViewGroup console = (ViewGroup) screen.findViewById(R.id.hs_upload_car_interior).findViewById(R.id.ll_images);
        waitFor(() -> console.getChildCount() == 3);

        screen.findViewById(R.id.tv_evaluate).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(PayEnquiryAmountInputActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The pay screen hands the password back as it closes.
        BroadcastHelper.getManager().sendIntent(new Intent("getPassword").putExtra("password", "123456"));
        waitFor(screen::isFinishing);

        JSONObject enquiry = CommerceRoutes.state(broker.server).enquiries.values().iterator().next();
        assertEquals("二手车", enquiry.getString("type"));
        assertEquals("京A88888", enquiry.getString("carNo"));
        JSONObject extra = enquiry.getJSONObject("extra");
        assertEquals(56000, extra.getIntValue("mileage"));
        assertEquals(1, extra.getIntValue("transferCount"));
        assertEquals("110100", extra.getString("cityCode"));
        assertEquals(6, JSON.parseArray(extra.getString("looksImageList")).size());
        assertEquals(2, JSON.parseArray(extra.getString("consoleImageList")).size());

        // The 询价 tab lists it, the 报价 tab (quoted enquiries) does not.
        final Activity lists = start();
        final ViewPager pager = find(lists.getWindow().getDecorView(), ViewPager.class);
        showTab(pager, 1);
        waitFor(() -> texts(page(pager, 1)).stream().anyMatch(t -> t.contains("京A88888")));
        showTab(pager, 2);
        waitFor(() -> texts(page(pager, 2)).contains("暂无询价"));
        // Used cars are valued later: no used-car order yet.
        showTab(pager, 3);
        final String noOrders = lists.getString(R.string.ui_framework__loading_empty_data_message);
        waitFor(() -> texts(page(pager, 3)).contains(noOrders));
    }

    /** A transfer count typed beyond int range is refused with the form's own message; the row stays as it was. */
    @Test
    public void tooLargeTransferCountIsRefusedWithAMessage() throws Exception {
        Activity screen = start();
        type(screen, R.id.fl_trade_times, "2");
        type(screen, R.id.fl_trade_times, "99999999999");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请填入正确的过户次数", ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((TextView) screen.findViewById(R.id.tv_trade_times)).getText().toString());
    }

    private static Activity start() {
        return Robolectric.buildActivity(UsedCarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UsedCarActivity.class)).setup().get();
    }

    private static void pickDate(Activity screen, int row, int year, int month, int day) {
        screen.findViewById(row).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void type(Activity screen, int row, String text) {
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static List<String> photos(Activity screen, String name, int count) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            File photo = new File(screen.getCacheDir(), name + i + ".png");
            Bitmap bitmap = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.rgb(40 * i, 80, 120));
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(photo.getPath());
        }
        return paths;
    }

    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tab as a swipe leaves it: the pager settles there, and only a settled page loads. */
    private static void showTab(ViewPager pager, int position) {
        pager.setCurrentItem(position, false);
        pager.beginFakeDrag();
        pager.endFakeDrag();
    }

    private static View page(ViewPager pager, int position) {
        return ((DelegatePagerAdapter) pager.getAdapter()).getFragment(position).getView();
    }

    /** The texts shown in the view, with those of its list rows. */
    private static List<String> texts(View v) {
        List<String> found = new ArrayList<>();
        collectText(v, found);
        return found;
    }

    private static void collectText(View v, List<String> found) {
        if (v instanceof TextView) {
            found.add(((TextView) v).getText().toString());
        } else if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView list = (ListView) v;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collectText(list.getAdapter().getView(i, null, list), found);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }
}
