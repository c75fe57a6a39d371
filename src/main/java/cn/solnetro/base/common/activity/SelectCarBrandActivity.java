/*
 * Lets a caller pick a car series with the AscSelect picker and returns the choice by local
 * broadcast instead of an activity result. launch registers a receiver through registerOnce and
 * then starts this activity from the application context. onCreate opens the picker, and
 * onActivityResult turns the picker's result into a CarInfo. finish broadcasts that CarInfo, so
 * the listener is also called when nothing was picked, with null.
 */
package cn.solnetro.base.common.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.select.car.library.AscSelectCarParam;
import cn.callalin.android.select.car.library.AscSelectCarResult;
import cn.callalin.android.select.car.library.AscSelectNavigator;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.order.bean.CarInfo;

import org.jetbrains.annotations.NotNull;

public class SelectCarBrandActivity extends BaseTitleActivity {

    /**
     * Stays null until an OK result with picker data arrives; finish sends whatever this holds, so
     * a cancelled pick delivers null.
     */
    private CarInfo selectedCar;


    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        getTitleShadow().setVisibility(View.GONE);
        AscSelectCarParam param = AscSelectCarParam.createSerialMode().setShowAllBrand(false).setShowAllSerial(false)
                .setShowAllCar(false);
        // A non-null bundle means the activity was recreated and the picker was already started
        // once, so it is only launched on a fresh start.
        if (bundle == null) {
            // onActivityResult does not compare this request code, so any OK result that carries
            // picker data is used.
            AscSelectNavigator.launch(this, param, 0x21);
        }
    }

    @Override
    protected String getPageTitle() {
        return "选择车型";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results take the else branch and finish with selectedCar still null.
        if (resultCode == RESULT_OK && AscSelectNavigator.hasResult(data)) {
            AscSelectCarResult result = AscSelectNavigator.parseResult(data);
            // The body ends in break, so it runs at most once and works as a null check on the
            // parsed result.
            while (result != null) {
                String brandName = result.getBrandName();
                String seriesName = result.getSerialName();
                String styleName = result.getCarName();
                selectedCar = new CarInfo();
                selectedCar.setBrandName(brandName);
                // The picker's numeric ids are stored as strings, e.g. brand id 12 becomes "12".
                selectedCar.setBrandId(String.valueOf(result.getBrandId()));
                selectedCar.setSeriesName(seriesName);
                selectedCar.setSeriesId(String.valueOf(result.getSerialId()));
                // Style name is year, a space, then car name, e.g. year 2018 and car "Sport" give
                // "2018 Sport".
                selectedCar.setStyleName(String.format("%s %s", result.getCarYear(), styleName));
                selectedCar.setStyleId(result.getCarId() + "");
                String logo = result.getBrandLogoUrl();
                selectedCar.setLogo(logo);
                // Must come after selectedCar is filled, because finish broadcasts that field.
                finish();
                break;
            }
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Broadcasting from finish covers both the chosen and the cancelled exit; the broadcast
        // goes out before super.finish.
        Intent returnIntent = new Intent();
        returnIntent.setAction("cn.solnetro.base.SELECTED_CAR_BRAND");
        returnIntent.putExtra("return_result", selectedCar);
        BroadcastHelper.getManager().sendIntent(returnIntent);
        super.finish();
    }

    public static void launch(@NotNull final CarSelectListener listener) {
        // Registered before startActivity so a listener exists before the activity can broadcast.
        BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Null when the activity finished without a selection, so listeners must accept
                // null.
                CarInfo extra = (CarInfo) intent.getSerializableExtra("return_result");
                listener.onCarSelected(extra);
            }
        }, "cn.solnetro.base.SELECTED_CAR_BRAND");

        Intent activityIntent = new Intent(AppConfig.getApplication(), SelectCarBrandActivity.class);
        // The application context is not an Activity, and Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(activityIntent);
    }

    public interface CarSelectListener {
        public void onCarSelected(CarInfo carInfo);
    }
}
