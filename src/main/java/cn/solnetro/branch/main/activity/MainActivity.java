/*
 * Home screen with a bottom tab bar that swaps one fragment into fl_main_content: home, messages,
 * enquiries or orders. For orders, the fragment depends on the type chosen in a drop-down popup. A
 * local broadcast can select a tab from elsewhere. At start a background StatLoader fetches broker
 * stats, and the result starts or stops the location upload service. The shared currentTab decides
 * the status-bar fit mode and whether a refresh broadcast goes out on restart. Back must be
 * pressed twice within one second, and it sends the app to the home screen instead of finishing.
 */
package cn.solnetro.branch.main.activity;

import cn.callalin.android.core.api.async.AsyncExecutor;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.ToastUtils;
import cn.solnetro.base.common.UpdateHelper;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.ops.ActivityOperator;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.common.view.BottomBar;
import cn.solnetro.branch.enquiry.fragment.EnquiryTabFragment;
import cn.solnetro.branch.main.home.HomeFragment;
import cn.solnetro.branch.message.fragment.MessageTabFragment;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.UploadLoactionService;
import cn.solnetro.branch.rush.bean.StatBean;

import com.umeng.analytics.MobclickAgent;

public class MainActivity extends CommonBaseActivity implements View.OnClickListener {
    public static int pendingTab = -1;
    private int currentTab;
    private BottomBar bottomBar;

    /**
     * True during the one-second window after the first back press.
     */
    private boolean handlingBack;
    /**
     * Any message this handler dispatches clears handlingBack. The delayed empty message from
     * onBackPressed is what closes the window.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            handlingBack = false;
        }
    };
    private BroadcastReceiver replaceReceiver;

    private ActivityOperator statTracker = new ActivityOperator();

    private FrameLayout orderFilter;
    private TextView orderTypeText;
    private PopupWindow orderTypePopup;
    private View orderTypeView;

    public MainActivity() {
        super();
        // Installs an UpdateHelper as the inherited interceptor field.
        interceptor = new UpdateHelper(this, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        bottomBar = (BottomBar) findViewById(R.id.bb_bottom);
        orderFilter = (FrameLayout) findViewById(R.id.fl_order);
        orderTypeText = (TextView) findViewById(R.id.tv_order_choose);

        orderFilter.setOnClickListener(this);

        bottomBar.setOnTabClickListener(new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick(View view, int position, String text) {
                switchTab(position);
            }
        });
        // Starts on tab 0, the home fragment.
        switchTab(0);
        observeLayout();
        // Lets other screens switch tabs by sending the REPLACE action with an
        // "index_replace_fragment" extra; a missing extra reads as -1 and is ignored.
        replaceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int tabIndex = intent.getIntExtra("index_replace_fragment", -1);
                if (tabIndex != -1) {
                    bottomBar.selectTab(tabIndex);
                }
            }
        };
        // Registered through BroadcastHelper's manager and unregistered in onDestroy.
        BroadcastHelper.getManager().registerReceiver(replaceReceiver, "cn.solnetro.branch.REPLACE");
        statTracker.register(this);
        // Fetches broker stats off the UI flow; the result comes back through StatLoader.
        AsyncExecutor.execute(new StatLoader(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Reapplied on every resume so the fit mode matches the current tab.
        updateFitsSystemWindow();
    }

    /**
     * 是否应该设置fitsSystemWindow属性
     * false--沉浸式状态栏
     * true--非沉浸式状态栏
     */
    private void updateFitsSystemWindow() {
        // Only the home tab (0) draws under the status bar. Every other value, including 999, uses
        // fitsSystemWindow true.
        if (currentTab == 0) {
            setFitsSystemWindow(false);
        } else {
            setFitsSystemWindow(true);
        }
    }

    protected boolean isFitsSystemWindow() {
        return false;
    }


    /**
     * Records the tab before choosing the fit mode, because updateFitsSystemWindow reads
     * currentTab. Every case replaces the content fragment, and indexes outside the listed cases
     * change nothing except currentTab.
     */
    public void switchTab(int index) {
        currentTab = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        updateFitsSystemWindow();
        switch (index) {
            case 0:
                orderFilter.setVisibility(View.GONE);
                transaction.replace(R.id.fl_main_content, new HomeFragment()).commitAllowingStateLoss();
                break;
            case 1:
                orderFilter.setVisibility(View.GONE);
                transaction.replace(R.id.fl_main_content, new MessageTabFragment()).commitAllowingStateLoss();
                break;
            case 2:
                orderFilter.setVisibility(View.GONE);
                transaction.replace(R.id.fl_main_content, new EnquiryTabFragment()).commitAllowingStateLoss();
                break;
            case 3:
                orderFilter.setVisibility(View.VISIBLE);
                // The order tab picks its fragment from the popup's current label. "检测单" gives
                // inspections, "退款单" gives refunds, and any other text gives the service order
                // list.
                String orderType = orderTypeText.getText().toString().trim();
                if (orderType.equals("检测单")) {
                    transaction.replace(R.id.fl_main_content, new cn.solnetro.branch.rush.fragment.InspectionOrderFragment()).commitAllowingStateLoss();
                } else if (orderType.equals("退款单")) {
                    transaction.replace(R.id.fl_main_content, new cn.solnetro.branch.order.insurance.RefundOrderFragment()).commitAllowingStateLoss();
                } else {
                    transaction.replace(R.id.fl_main_content, new cn.solnetro.branch.order.insurance.OrderTabFragment()).commitAllowingStateLoss();
                }
                break;
            // The refund view is reached only from the popup and leaves the order filter visible.
            // currentTab becomes 999, so onRestart sends no refresh for it.
            case 999:
                //显示退款单界面
                transaction.replace(R.id.fl_main_content, new cn.solnetro.branch.order.insurance.RefundOrderFragment()).commitAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        statTracker.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(replaceReceiver);
    }

    @Override
    public String getStatName() {
        return super.getStatName() + "首页";
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning to the app while the order tab is shown asks listeners of the REFRESH action
        // to reload.
        if (currentTab == 3) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("cn.solnetro.branch.REFRESH"));
        }
    }

    @Override
    public void onBackPressed() {
        if (!handlingBack) {
            handlingBack = true;
            showToast("再按一次退出");
            // Opens a one-second window; a second press inside it takes the else branch.
            handler.sendEmptyMessageDelayed(0, 1000);
        } else {
            //不调用finish方式切换到后台
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);

            // Drops the pending message and resets the flag, so the next back press starts over.
            handler.removeCallbacksAndMessages(null);
            handlingBack = false;
        }
    }

    private void observeLayout() {
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so it runs once, after the first
                // layout.
                getWindow().getDecorView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The fit mode is applied again after that first layout pass has finished.
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        updateFitsSystemWindow();
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_order:
                showOrderTypeMenu();
                break;
            case R.id.tv_refund:
                // The popup items are wired to this listener only inside showOrderTypeMenu, so
                // orderTypePopup is already set when these cases run.
                orderTypePopup.dismiss();
                orderTypeText.setText("退款单");
                switchTab(999);
                break;
            case R.id.tv_service_order:
                orderTypePopup.dismiss();
                orderTypeText.setText("服务单");
                switchTab(3);
                break;
        }
    }

    private void showOrderTypeMenu() {
        // Each tap builds a new view and popup.
        orderTypeView = getLayoutInflater().inflate(R.layout.dialog_choose_order_type, null);
        TextView serviceOrderView = (TextView) orderTypeView.findViewById(R.id.tv_service_order);
        TextView refundView = (TextView) orderTypeView.findViewById(R.id.tv_refund);
        serviceOrderView.setOnClickListener(this);
        refundView.setOnClickListener(this);
        orderTypePopup = new PopupWindow(orderTypeView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup is made exactly as wide as the order filter it drops down from.
        orderTypePopup.setWidth(orderFilter.getMeasuredWidth());
        orderTypePopup.setFocusable(true);
        orderTypePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        orderTypePopup.showAsDropDown(orderFilter, 0, 0);

        // Dims the whole window to 70% opacity while the popup is open; the dismiss listener
        // restores full opacity.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.7f;
        getWindow().setAttributes(params);

        orderTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1f;
                getWindow().setAttributes(params);
            }
        });
    }

    /**
     * 应用抢单状态
     */
    private void applyGrabStatus(StatBean stat) {
        // A null result is ignored. Only the exact statuses "休息" (stop) and "正在听单" (start) affect
        // the location service; other values leave it as it is.
        if (stat != null) {
            if (!TextUtils.isEmpty(stat.getBrokerEntity().getGrabOrderStatus()) && stat.getBrokerEntity().getGrabOrderStatus().equals("休息")) {
                Intent intent=new Intent(getApplicationContext(), UploadLoactionService.class);
                stopService(intent);
            } else if (!TextUtils.isEmpty(stat.getBrokerEntity().getGrabOrderStatus()) && stat.getBrokerEntity().getGrabOrderStatus().equals("正在听单")) {
                Intent intent=new Intent(getApplicationContext(), UploadLoactionService.class);
                startService(intent);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Loads broker stats through RushApi and hands them to the target MainActivity. WeakTask holds
     * that target, and getTarget reads it back.
     */
    private static final class StatLoader extends WeakTask {

        public StatLoader(MainActivity target) {
            super(target);
        }


        @Override
        public Object call() throws InternalException {
            return loadStats();
        }

        //加载订单统计数据
        public StatBean loadStats() throws InternalException {
            return new RushApi().getBrokerStat();
        }

        @Override
        public void onSuccess(Object o) {
            // The value returned by call is a StatBean, so the cast matches loadStats.
            StatBean stat = (StatBean) o;
            onStatLoaded(stat);
        }

        public void onStatLoaded(StatBean stat) {
            // The target is cast back to MainActivity to reach the private applyGrabStatus.
            MainActivity activity = (MainActivity) getTarget();
            activity.applyGrabStatus(stat);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // The failure text includes the exception message inside parentheses.
            cn.callalin.android.core.ui.DialogUtils.postToast((Context) getTarget(), "统计数据失败:(" + e.getMessage() + ")");
        }
    }
}
