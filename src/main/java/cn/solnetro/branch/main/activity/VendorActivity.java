/*
 * Shows the user's dedicated repair shop and lets them choose and bind another one. onCreate
 * inflates activity_maintenance_shop into the framework container and calls initViews, which
 * starts BrokerFetcher; its result reaches updateVendorName, which shows either the named card or
 * the prompt layout. Tapping the prompt registers a one-shot local receiver and opens
 * VendorListActivity. When a selection with a non-empty name arrives, BindVendorTask sends its id
 * to the server, and a true result puts the name on the card. The click handler, the receiver and
 * onDestroy share the vendorReceiver field.
 */
package cn.solnetro.branch.main.activity;

import cn.callalin.android.core.api.async.AsyncExecutor;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.BrokerApi;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.api.OrderApi;

import com.umeng.analytics.MobclickAgent;

public class VendorActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity {

    /**
     * Tappable prompt shown while no shop name is known; hidden once a non-empty name is applied.
     */
    private RelativeLayout maintenanceLayout;

    //专属维修厂
    private CardView maintenanceCard;

    //专属维修厂名称
    private TextView vendorNameView;

    /**
     * Non-null only while a selection is pending: set on each tap, cleared by the receiver after
     * one broadcast, and cleared in onDestroy.
     */
    private BroadcastReceiver vendorReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);

        FrameLayout layout = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        // initViews must run after this inflate, because the views it looks up belong to this
        // layout.
        layout.addView(View.inflate(this, R.layout.activity_maintenance_shop, null));
        initViews();
    }

    /**
     * A non-empty name hides the prompt and shows the card with that text. A null or empty name
     * shows the prompt and leaves the card's visibility and text as they were.
     */
    private void updateVendorName(String name) {
        if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(name)) {
            maintenanceLayout.setVisibility(View.GONE);
            maintenanceCard.setVisibility(View.VISIBLE);
            vendorNameView.setText(name);
        } else {
            maintenanceLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        maintenanceLayout = (RelativeLayout) findViewById(R.id.rl_maintenance);
        maintenanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click replaces any earlier receiver before the list opens. It handles the next
                // "cn.solnetro.branch.ORIGIN_vendor" broadcast and then unregisters itself.
                // VendorListActivity sends that action with these same two extras.
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(VendorActivity.this);
                // Without this, a second tap would leave two receivers, and both would start a
                // bind for the same broadcast.
                if (vendorReceiver != null) {
                    broadcastManager.unregisterReceiver(vendorReceiver);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("cn.solnetro.branch.ORIGIN_vendor");
                vendorReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String SelectInsuranceCompany = intent.getStringExtra("SelectInsuranceCompany");
                        // A missing id extra arrives as -1 and is still passed to the task when
                        // the name is non-empty.
                        Long id = intent.getLongExtra("SelectId", -1);
                        // An empty name skips the bind, but the receiver still unregisters below,
                        // so choosing again needs another tap.
                        if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(SelectInsuranceCompany)) {
                            // onBindResult puts the name on the card once the bind succeeds.
                            AsyncExecutor.execute(new BindVendorTask(VendorActivity.this,id,SelectInsuranceCompany));

                        }
                        broadcastManager.unregisterReceiver(this);
                        // Clearing the field stops onDestroy and the next tap from unregistering a
                        // receiver that is already removed.
                        vendorReceiver = null;
                    }
                };
                // Registering before the list opens means the receiver already exists when the
                // list sends its broadcast.
                broadcastManager.registerReceiver(vendorReceiver, filter);
                VendorListActivity.start(VendorActivity.this);
            }
        });

        maintenanceCard = (CardView) findViewById(R.id.cv_maintenance);
        vendorNameView = (TextView) findViewById(R.id.tv_vendor_name);

        // The lookup starts only after all three view fields are assigned, so updateVendorName can
        // use them when the result arrives.
        AsyncExecutor.execute(new BrokerFetcher(this));
    }

    @Override
    protected String getPageTitle() {
        return "专属维修厂";
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Covers leaving while a selection is still pending; otherwise the broadcast manager would
        // keep holding a receiver that refers to this activity.
        if (vendorReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(vendorReceiver);
            vendorReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * call() fetches the broker and onSuccess passes it to applyBroker. onStart and onFinish show
     * and dismiss the loading dialog around the request.
     */
    private static class BrokerFetcher extends WeakTask {
        @Override
        public void onSuccess(Object o) {
            applyBroker((JavaLoginInfo.BrokerBean) o);
        }

        @Override
        public Object call() throws InternalException {
            return fetchBroker();
        }

        BrokerFetcher(VendorActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showProgress((Activity) getTarget(), "正在加载");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.dismissDialog((Activity) getTarget());
        }

        public JavaLoginInfo.BrokerBean fetchBroker() throws InternalException {
            return new BrokerApi().getBrokerInfo();
        }

        public void applyBroker(JavaLoginInfo.BrokerBean broker) {
            // A null broker leaves the screen as inflated, with neither the prompt nor the card
            // changed.
            if (broker != null) {
                final String vendorName = broker.getVendorName();
                ((VendorActivity) getTarget()).updateVendorName(vendorName);
            }
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            cn.callalin.android.core.ui.DialogUtils.showToast("获取专属维修厂信息失败！");
        }
    }

    /**
     * Carries the chosen id and name. call() posts the id through OrderApi.updateBroker, and the
     * name is applied only after a true result.
     */
    private static class BindVendorTask extends WeakTask {

        private long selectId;
        private String vendorName;

        @Override
        public void onSuccess(Object o) {
            onBindResult((Boolean) o);
        }

        @Override
        public Object call() throws InternalException {
            return bindVendor();
        }

        public BindVendorTask(VendorActivity target,long selectId,String vendorName) {
            super(target);
            this.selectId = selectId;
            this.vendorName=vendorName;
        }

        public Boolean bindVendor() throws InternalException {
            return new OrderApi().updateBroker(selectId);
        }

        public void onBindResult(Boolean isSuccess) {
            // Both null and false count as no success: nothing changes and no toast appears.
            if(isSuccess!=null&&isSuccess){
                if (cn.callalin.android.core.utils.StringUtils.isNotEmpty(vendorName)) {
                    ((VendorActivity) getTarget()).updateVendorName(vendorName);
                }
                cn.callalin.android.core.ui.DialogUtils.showToast("绑定成功");
            }
        }

        @Override
        public void onError(Exception e) {
            // The exception message goes inside the parentheses of the failure toast.
            cn.callalin.android.core.ui.DialogUtils.showToast("绑定专属维修厂失败（" + e.getMessage() + "）");
        }
    }
}
