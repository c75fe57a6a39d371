/*
 * Hosts an AppointmentInfoFragment under the base title screen, copying the launch extras into the
 * fragment's arguments. Callers start it through one of three static helpers, and they differ in
 * which extras they set; any key a helper leaves out reaches the fragment as null. onCreate reads
 * the order type once from the required "form" extra. onResume and onPause reuse it to report page
 * visibility through ClickTracker before the superclass callbacks run.
 */
package cn.solnetro.branch.order.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.insurance.AppointmentInfoFragment;
import cn.solnetro.branch.quote.bean.CreateOrderForm;

public class AppointmentInfoActivity extends BaseTitleActivity {
    /**
     * Order type of the CreateOrderForm passed in the intent. It is set in onCreate, which Android
     * runs before onResume and onPause, so both switches can read it. A null value would make
     * those switch statements throw NullPointerException.
     */
    private String orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        // Throws NullPointerException if the intent carries no "form" extra or a null form, so
        // every launch must pass a non-null form through one of the helpers.
        orderType = ((CreateOrderForm) getIntent().getSerializableExtra("form")).getOrderType();
        Bundle bundle = new Bundle();
        // Only startWithPriceAndType sets "type", so after the other helpers the fragment receives
        // null here. Likewise, "vinNo" is null after the two price helpers, and the price keys are
        // null after start.
        bundle.putString("type", getIntent().getStringExtra("type"));
        CreateOrderForm orderForm = (CreateOrderForm) getIntent().getSerializableExtra("form");
        bundle.putSerializable("form", getIntent().getSerializableExtra("form"));
        bundle.putString("carNo", getIntent().getStringExtra("carNo"));
        bundle.putString("vinNo", getIntent().getStringExtra("vinNo"));
        bundle.putString("totalPrice", getIntent().getStringExtra("totalPrice"));
        bundle.putString("rebateAmount", getIntent().getStringExtra("rebateAmount"));
        // Fragment.instantiate attaches the bundle as the fragment's arguments, so the fragment
        // reads these values rather than the activity's intent.
        replaceFragment(Fragment.instantiate(this, AppointmentInfoFragment.class.getName(), bundle));
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    /**
     * Stores chanpinId under the "carNo" key and quoteId under the "vinNo" key, so the fragment
     * sees them under those names.
     */
    public static void start(Activity activity, CreateOrderForm form, String chanpinId, String quoteId) {
        Intent intent = new Intent(activity, AppointmentInfoActivity.class);
        intent.putExtra("form", form);
        intent.putExtra("carNo", chanpinId);
        intent.putExtra("vinNo", quoteId);
        activity.startActivity(intent);
    }

    /**
     * Works like start but carries two price strings in place of a second identifier; it sets no
     * "vinNo" or "type" extra.
     */
    public static void startWithPrice(Activity activity, CreateOrderForm form, String chanpinId, String totalPrice, String rebateAmount) {
        Intent intent = new Intent(activity, AppointmentInfoActivity.class);
        intent.putExtra("form", form);
        intent.putExtra("carNo", chanpinId);
        intent.putExtra("totalPrice", totalPrice);
        intent.putExtra("rebateAmount", rebateAmount);
        activity.startActivity(intent);
    }

    public static void startWithPriceAndType(Activity activity, CreateOrderForm form, String chanpinId, String totalPrice, String rebateAmount, String type) {
        Intent intent = new Intent(activity, AppointmentInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("form", form);
        intent.putExtra("carNo", chanpinId);
        intent.putExtra("totalPrice", totalPrice);
        intent.putExtra("rebateAmount", rebateAmount);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Each listed order type reports a resume to ClickTracker, while any other type falls
        // through the switch untracked. Tracking happens before super.onResume.
        switch (orderType) {
            case "轮胎":
                ClickTracker.trackResume(this, "");
                break;
            case "保险":
                ClickTracker.trackResume(this, "");
                break;
            case "维保":
                ClickTracker.trackResume(this, "");
                break;
            case "二手车":
                ClickTracker.trackResume(this, "");
                break;
            case "钣喷":
                ClickTracker.trackResume(this, "");
                break;
            case "任性":
            case "直赔":
            case "非直赔":
            case "花生直赔":
                ClickTracker.trackResume(this, "");
                break;
            case "精品":
                ClickTracker.trackResume(this, "");
                break;
            case "活动":
                ClickTracker.trackResume(this, "");
                break;
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Mirrors the switch in onResume so that each tracked type reports a matching pause, sent
        // before super.onPause.
        switch (orderType) {
            case "轮胎":
                ClickTracker.trackPause(this, "");
                break;
            case "保险":
                ClickTracker.trackPause(this, "");
                break;
            case "维保":
                ClickTracker.trackPause(this, "");
                break;
            case "二手车":
                ClickTracker.trackPause(this, "");
                break;
            case "钣喷":
                ClickTracker.trackPause(this, "");
                break;
            case "任性":
            case "直赔":
            case "非直赔":
            case "花生直赔":
                ClickTracker.trackPause(this, "");
                break;
            case "精品":
                ClickTracker.trackPause(this, "");
                break;
            case "活动":
                ClickTracker.trackPause(this, "");
                break;
        }
        super.onPause();
    }
}
