package cn.solnetro.branch.insurance;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import cn.callalin.android.select.car.library.AscSelectCarResult;
import cn.callalin.android.select.car.library.AscSelectNavigator;
import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.model.entity.AscCarEntity;
import cn.callalin.android.select.car.library.model.entity.AscSerialEntity;
import cn.solnetro.base.common.activity.SelectCarBrandActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.PlateActivity;
import cn.solnetro.branch.common.activity.SelectInsuranceCompanyActivity;
import cn.solnetro.branch.common.activity.SelectMapLocationInquiryActivity;
import cn.solnetro.branch.pay.activity.PayEnquiryAmountInputActivity;
import stubs.server.StubServer;
import stubs.server.routes.CommerceRoutes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/** The steps the enquiry forms share: the plate, a photo, an insurer, the pay password, the map. */
public final class EnquirySteps {

    private EnquirySteps() {
    }

    /** The next screen the app started, which must be of the given class. */
    public static Intent started(Class<? extends Activity> screen) throws Exception {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A car the platform already knows (from earlier enquiries and orders). */
    public static void knownCar(StubServer server, String carNo, String insuranceDueTime) {
        JSONObject car = new JSONObject(true);
        car.put("carNo", carNo);
        car.put("vin", "LSVAA4180E2000001");
        car.put("brandId", "3");
        car.put("brand", "示例品牌");
        car.put("seriesId", "30");
        car.put("series", "示例车系");
        car.put("modelId", "300");
        car.put("model", "1.5L 自动");
        car.put("insuranceDueTime", insuranceDueTime);
        CommerceRoutes.state(server).cars.put(carNo, car);
    }

    /** The car picker hands back 大众 朗逸 2016 1.5L 自动舒适版 to the picker screen, as on a pick. */
    public static void answerCarPicker(SelectCarBrandActivity screen) {
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        // The picker's own screen is answered here, not opened.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AscSelectCarResult result = new AscSelectCarResult();
        AscBrandEntity brand = new AscBrandEntity();
        brand.setId(3);
        brand.setName("大众");
        result.setBrandEntity(brand);
        AscSerialEntity serial = new AscSerialEntity();
        serial.setId(30);
        serial.setName("朗逸");
        result.setSerialEntity(serial);
        AscCarEntity car = new AscCarEntity();
        car.setId(300);
        car.setName("1.5L 自动舒适版");
        car.setYear("2016");
        result.setCarEntity(car);
        Intent data = new Intent();
        AscSelectNavigator.putResult(data, result);
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, data);
        idle();
    }

    /** Taps the plate row and types the plate in the plate screen's free-text dialog. */
    public static void enterPlate(Activity form, String plate) throws Exception {
        form.findViewById(R.id.fl_car_plate).performClick();
        PlateActivity screen = Robolectric.buildActivity(PlateActivity.class, started(PlateActivity.class)).setup().get();
        screen.findViewById(R.id.tv_spec_plate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(plate);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the photo button of the form; the album hands back one photo (as it does on "done"). */
    public static void addPhoto(Activity form) throws Exception {
        form.findViewById(R.id.iv_add).performClick();
        started(cn.solnetro.base.common.activity.SelectImageActivity.class);
        File photo = new File(form.getCacheDir(), "car-" + System.nanoTime() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo.getPath());
        BroadcastHelper.getManager().sendIntent(new Intent("cn.solnetro.base.SELECTED_IMAGE")
                .putStringArrayListExtra("image_selected", photos));
        idle();
    }

    /** Taps an insurer field (until its list has loaded) and picks a row; returns the name picked. */
    public static String pickInsurer(final Activity form, final int field, int row) throws Exception {
        waitFor(() -> {
            form.findViewById(field).performClick();
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        SelectInsuranceCompanyActivity picker = Robolectric.buildActivity(SelectInsuranceCompanyActivity.class,
                started(SelectInsuranceCompanyActivity.class)).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.lv_companies);
        String name = (String) list.getAdapter().getItem(row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
        return name;
    }

    /** The pay password step the form opened. */
    public static ActivityController<PayEnquiryAmountInputActivity> payStep() throws Exception {
        return Robolectric.buildActivity(PayEnquiryAmountInputActivity.class,
                started(PayEnquiryAmountInputActivity.class)).setup();
    }

    /** Types six digits on the pay keyboard; the step closes and hands the password back. */
    public static void typePassword(ActivityController<PayEnquiryAmountInputActivity> pay, String digits) {
        int[] keys = {R.id.tv_key_0, R.id.tv_key_1, R.id.tv_key_2, R.id.tv_key_3, R.id.tv_key_4,
                R.id.tv_key_5, R.id.tv_key_6, R.id.tv_key_7, R.id.tv_key_8, R.id.tv_key_9};
        for (char c : digits.toCharArray()) {
            pay.get().findViewById(keys[c - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        closed(pay);
    }

    /** The system destroys a screen that finished. */
    public static void closed(ActivityController<? extends Activity> screen) {
        if (!screen.get().isFinishing()) {
            throw new AssertionError("screen still open");
        }
        screen.pause().stop().destroy();
        idle();
    }

    /** Picks a place on the map step and sends the enquiry; returns the quotes screen it opens. */
    public static Intent placeOnMap(Intent map) throws Exception {
        SelectMapLocationInquiryActivity screen = Robolectric.buildActivity(SelectMapLocationInquiryActivity.class, map).setup().get();
        screen.onLocationPicked("北京市朝阳区示例路8号", new LatLng(39.93, 116.45));
        screen.findViewById(R.id.btn_submit).performClick();
        return started(cn.solnetro.branch.quote.activity.QuoteActivity.class);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
