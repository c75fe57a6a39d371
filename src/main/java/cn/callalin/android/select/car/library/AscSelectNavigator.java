/*
 * Opens the car-selection flow and carries its input and output through Intent extras. start picks
 * one of three screens from the parameter, and the result helpers read and write the
 * "select_result" extra that those screens return. launch, startSelectCar, parseResult and
 * getCarParam only forward to start, getResult or getParam.
 */
package cn.callalin.android.select.car.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 选择车品牌、车系和车款的入口
 */
public final class AscSelectNavigator {

    /**
     * Only an Activity can receive a result, so the result path is taken only when the context is
     * an Activity and requestCode is positive. A requestCode of 0 or less, or any other context,
     * starts the screen with no result coming back.
     */
    public static void start(Context context, AscSelectCarParam param, int requestCode) {
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(buildIntent(context, param), requestCode);
        } else {
            context.startActivity(buildIntent(context, param));
        }
    }

    private static Intent buildIntent(Context context, AscSelectCarParam param) {
        if (param == null) {
            param = AscSelectCarParam.createDefault();
        }

        Class<?> targetActivity = AscSelectBrandActivity.class;
        // Mode 2 with a positive serial id goes straight to the car list, and mode 1 or higher
        // with a positive brand id goes to the serial list; everything else opens the brand list.
        // For example, mode 2 with serial 0 and brand 5 opens the serial list.
        if (param.getMode() == 2 && param.getSerialId() > 0) {
            targetActivity = AscSelectCarActivity.class;
        } else if (param.getMode() >= 1 && param.getBrandId() > 0) {
            targetActivity = AscSelectSerialActivity.class;
        }

        Intent intent = new Intent(context, targetActivity);

        // Android requires FLAG_ACTIVITY_NEW_TASK when an Activity is started from a non-Activity
        // context such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.putExtra("select_param", param);
        return intent;
    }

    public static void putResult(Intent data, AscSelectCarResult result) {
        data.putExtra("select_result", result);
    }

    public static boolean hasResult(Intent data) {
        return data != null && data.hasExtra("select_result");
    }

    public static AscSelectCarResult getResult(Intent data) {
        AscSelectCarResult result;
        // Never returns null: a null Intent, a missing extra or a null stored value each yield a
        // new empty result.
        if (data == null || !data.hasExtra("select_result")) {
            result = new AscSelectCarResult();
        } else {
            result = (AscSelectCarResult) data.getSerializableExtra("select_result");
        }
        if (result == null) {
            result = new AscSelectCarResult();
        }
        return result;
    }

    /**
     * Same as start; the name the app's SelectCarBrandActivity calls.
     */
    public static void launch(Context context, AscSelectCarParam param, int requestCode) {
        start(context, param, requestCode);
    }

    /**
     * Same as start; used by the brand screen to open the series/car step.
     */
    public static void startSelectCar(Context context, AscSelectCarParam param, int requestCode) {
        start(context, param, requestCode);
    }

    public static AscSelectCarResult parseResult(Intent data) {
        return getResult(data);
    }

    public static AscSelectCarParam getCarParam(Bundle extras) {
        return getParam(extras);
    }

    public static AscSelectCarParam getParam(Bundle extras) {
        // Reads the same "select_param" key that buildIntent writes; extras itself must not be
        // null.
        return (AscSelectCarParam) extras.getParcelable("select_param");
    }
}
