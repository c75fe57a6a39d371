/*
 * Builds the business home screen: a banner ad, the selected city, this month's order count, order
 * amount and rebate figures, and a three-column grid of nine menu entries that open enquiry,
 * ordering and account pages. Network calls run as static WeakTask subclasses handed to
 * AsyncExecutor; each takes the fragment in its constructor and reaches it through getTarget() to
 * update views or open pages. Tapping the city first runs BrokerAuthTask, whose success opens the
 * city picker with request code 998. onActivityResult then sends the chosen code to the server
 * with SwitchCityTask and saves it in preferences. Statistics reload with StatsLoadTask on every
 * onResume, and a face-liveness licence check starts on a background thread from initViews.
 */
package cn.solnetro.branch.main.home;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.sdk.advert.ad.AdManager;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.ad.AdView;
import cn.callalin.android.selectcity.Area;
import cn.callalin.android.selectcity.SelectCityStartupActivity;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.bean.MainHomeData;
import cn.solnetro.branch.enquiry.activity.InsuranceEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.RepairEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.SprayEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.TireEnquiryActivity;
import cn.solnetro.branch.goodssell.activity.GoodsSellActivity;
import cn.solnetro.branch.login.api.BrokerApi;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.activity.MineCenterActivity;
import cn.solnetro.branch.main.activity.MyWalletActivity;
import cn.solnetro.branch.order.activity.InsuranceOrderActivity;
import cn.solnetro.branch.pay.account.AccountApi;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.activity.MainRushOrderActivity;
import cn.solnetro.branch.usedCar.activity.UsedCarActivity;

import com.megvii.livenessdetection.LivenessLicenseManager;

// 经营主页面数据
public class HomeFragment extends com.sawa.module.base.BaseFragment implements View.OnClickListener {
    private TextView areaView, orderCountView, orderAmountView, cashBackView;
    /**
     * Set to this in initViews so the menu's anonymous click listener, where this refers to the
     * listener, can hand the fragment to RushOrderTask.
     */
    private HomeFragment homeFragment;
    private FrameLayout bannerContainer;
    /**
     * Titles and the icons below are paired by index, and their order must match the switch cases
     * in MenuAdapter's click listener; the length of the titles array sets the grid's item count.
     */
    private String[] menuTitles = {"保险询价", "轮胎询价", "维修保养询价", "自费钣喷下单", "出险下单", "二手车", "精品零售", "个人中心", "抢单"};
    private int[] menuIcons = {R.mipmap.dh__ic_main_baoxianxunjia, R.mipmap.dh__ic_main_luntaixunjia, R.mipmap.dh__ic_main_wexiupeijian,
            R.mipmap.dh__ic_main_zifeibanpen, R.mipmap.dh__ic_main_chuxianweixiu, R.mipmap.dh__ic_main_ershouche, R.mipmap.goods_sell,
            R.mipmap.dh__ic_main_gerenzhongxin, R.mipmap.dh__ic_main_renxinxiadan};
    private AdView adView;

    private String token;

    /**
     * Created without a Looper argument, so it is bound to the thread that constructs the
     * fragment, and checkLiveness posts to it from its worker thread so the failure toast is shown
     * from that thread. Message 1 means a cached licence was found and needs no action; message 2
     * shows the authorisation failure toast.
     */
    Handler livenessHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: // 成功
                    break;
                case 2:
                    cn.callalin.android.core.ui.DialogUtils.postToast(getActivity(), "人脸识别授权失败");
                    break;

            }
        }
    };
    /**
     * Holds the last code returned by the city picker in onActivityResult.
     */
    private String cityCode;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_main_home;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        homeFragment = this;
        View contentView = getContentView();
        // Each order statistic is a clickable row wrapping its TextView; the rows, not the text
        // views, receive clicks, and onClick routes them by id.
        bannerContainer = (FrameLayout) contentView.findViewById(R.id.fl_banner);
        orderCountView = (TextView) contentView.findViewById(R.id.tv_order_count);
        contentView.findViewById(R.id.ll_order_count).setOnClickListener(this);
        orderAmountView = (TextView) contentView.findViewById(R.id.tv_order_amount);
        contentView.findViewById(R.id.ll_order_amount).setOnClickListener(this);
        cashBackView = (TextView) contentView.findViewById(R.id.tv_order_cash_back);
        contentView.findViewById(R.id.ll_order_cash_back).setOnClickListener(this);
        RecyclerView menuList = (RecyclerView) contentView.findViewById(R.id.rv_main);
        areaView = (TextView) contentView.findViewById(R.id.tv_area);
        areaView.setOnClickListener(this);

        // Three columns, so the nine menu entries lay out as three rows of three.
        menuList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        menuList.setAdapter(new MenuAdapter());

        // The ad view is built with the application context, added to the banner container, and
        // removed again in onDestroy.
        adView = new AdView(cn.callalin.android.core.config.AppConfig.getApplication());
        bannerContainer.addView(adView);
        // loadAd receives no listener, so load results are not observed here.
        AdOptions adOptions = new AdOptions.Builder(226)
                .build();
        AdManager.getInstance().loadAd(adView, adOptions, null);

        // A city code saved by an earlier city switch takes priority; with no saved value, the
        // broker's own city code from the login info is used. The area name is shown with the 市
        // suffix, as SwitchCityTask also does.
        Area a = cn.callalin.android.selectcity.area.AreaDatabase.getAreaByCode(PreferenceUtils.getString("GYK", "cityCode", JavaLoginInfo.get().getBroker().getCityCode()));
        areaView.setText(a.getAreaName() + "市");

        // Started last, after the views are set up; its outcome only shows when it fails.
        checkLiveness();
    }

    //人脸识别
    private void checkLiveness() {
        // The UUID string is read on the calling thread before the worker starts, then passed to
        // the licence request.
        final String licenseContent = com.megvii.livenesslib.util.ConUtil.getUUIDString(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requests a licence from the network, then checkCachedLicense decides the
                // outcome: any value above 0 counts as success (message 1), and zero or a negative
                // value counts as failure (message 2).
                com.megvii.licensemanager.Manager faceLiveness = new com.megvii.licensemanager.Manager(getActivity());
                LivenessLicenseManager manager = new LivenessLicenseManager(getActivity());
                faceLiveness.registerLicenseManager(manager);
                faceLiveness.takeLicenseFromNetwork(licenseContent);
                long v = manager.checkCachedLicense();
                if (v > 0) {
                    livenessHandler.sendEmptyMessage(1);
                } else {
                    livenessHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        // Both order rows broadcast the same REPLACE action with index 3 and differ only in the
        // click they track. The rebate row opens the wallet, and the city label starts the
        // authorisation request that leads to the city picker.
        int id = view.getId();
        if (id == R.id.ll_order_count) {
            ClickTracker.trackOrderCount();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            Intent intent = new Intent();
            intent.setAction("cn.solnetro.branch.REPLACE");
            intent.putExtra("index_replace_fragment", 3);
            broadcastManager.sendBroadcast(intent);
        } else if (id == R.id.ll_order_amount) {
            ClickTracker.trackMonthOrderAmount();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            Intent intent = new Intent();
            intent.setAction("cn.solnetro.branch.REPLACE");
            intent.putExtra("index_replace_fragment", 3);
            broadcastManager.sendBroadcast(intent);
        } else if (id == R.id.ll_order_cash_back) {
            ClickTracker.trackCumulativeRebate();
            openActivity(MyWalletActivity.class);
        } else if (id == R.id.tv_area) {
            JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
            // Token and broker id are read from the login info at tap time and passed to the task,
            // which AsyncExecutor runs.
            token = javaLoginInfo.getToken();
            Long brokerId = javaLoginInfo.getBroker().getId();
            AsyncExecutor.execute(new BrokerAuthTask(this, brokerId, token));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so the statistics refresh whenever the user returns to this screen.
        AsyncExecutor.execute(new StatsLoadTask(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed before it is taken out of the banner container.
        adView.destroy();
        bannerContainer.removeView(adView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 998 matches the request code used in startCitySelect. A null intent, as when the picker
        // is left without a choice, changes nothing.
        if (requestCode == 998) {
            if (data != null) {
                String cityName = data.getStringExtra("RESULT_CITY_NAME");
                String provinceName = data.getStringExtra("RESULT_PROVINCE_NAME");
                cityCode =data.getStringExtra("RESULT_CITY_CODE");

                // The new code is also saved under the same preference key that initViews reads,
                // so the next initViews shows this city.
                AsyncExecutor.execute(new SwitchCityTask(this, cityCode, cityName));
                PreferenceUtils.putString("GYK", "cityCode", cityCode);
            }
        }
    }

    //进入切换城市 界面
    private void startCitySelect() {
        Intent intent = new Intent(getActivity(), SelectCityStartupActivity.class);
        Bundle data = new Bundle();
        data.putBoolean("EXTRA_SHOW_WHOLE_COUNTRY", false); //是否显示国家级别
        data.putBoolean("EXTRA_SHOW_LOCATION_DIALOG", false); //是否右上角展示定位弹出层
        data.putBoolean("EXTRA_SHOW_LOCATION_PANEL", false);  //是否展示定位浮层
        data.putBoolean("EXTRA_SHOW_WHOLE_PROVINCE", false); //是否展示全部省份
        intent.putExtras(data);
        // The choice comes back through onActivityResult under the same 998 code.
        startActivityForResult(intent, 998);
    }

    //点击城市后的请求，成功后进入城市选择
    private static class BrokerAuthTask extends WeakTask {
        private long brokerId;
        private String token;

        public BrokerAuthTask(HomeFragment phoneFragment, long brokerId, String token) {
            super(phoneFragment);
            this.brokerId = brokerId;
            this.token = token;
        }

        @Override
        public Object call() throws InternalException {
            // The result must be a Boolean because onSuccess casts it.
            return new BrokerApi().isCrossRegOrder(brokerId, token);
        }

        @Override
        public void onSuccess(Object object) {
            onVerified((Boolean) object);
        }

        public void onVerified(Boolean grabAuth) {
            ((HomeFragment) getTarget()).startCitySelect();
        }

        @Override
        public void onError(Exception exception) {
            // On failure the exception message is shown as a toast and the picker does not open.
            super.onError(exception);
            cn.callalin.android.core.ui.DialogUtils.postToast(((HomeFragment) getTarget()).getActivity(), exception.getMessage());
        }
    }

    //切换城市
    private static class SwitchCityTask extends WeakTask {
        private String cityCode, cityName;

        public SwitchCityTask(HomeFragment phoneFragment, String cityCode, String cityName) {
            super(phoneFragment);
            this.cityCode = cityCode;
            this.cityName = cityName;
        }

        @Override
        public Object call() throws InternalException {
            // Sends the new city code to the server; on success only the city name held by the
            // task is used to update the label.
            return new BrokerApi().changeCityCode(cityCode);
        }

        @Override
        public void onSuccess(Object object) {
            applyCityName((Boolean) object);
        }

        /**
         * The label gets the picked city name with the 市 suffix, matching the text format set in
         * initViews.
         */
        public void applyCityName(Boolean cityCode) {
            ((HomeFragment) getTarget()).areaView.setText(cityName + "市");
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            cn.callalin.android.core.ui.DialogUtils.postToast(((HomeFragment) getTarget()).getActivity(), "切换城市失败" + "(" + exception.getMessage() + ")");
        }
    }

    //抢单任务
    private static class RushOrderTask extends WeakTask {
        @Override
        public Object call() throws InternalException {
            return new RushApi().canClickGrab();
        }

        @Override
        public void onSuccess(Object object) {
            handleRushResult((Boolean) object);
        }

        RushOrderTask(HomeFragment homeFragment) {
            super(homeFragment);
        }

        @Override
        public void onStart() {
            // A waiting dialog is shown for the duration of the request and dismissed in onFinish.
            super.onStart();
            DialogHelper.showWaiting(((HomeFragment) getTarget()).getActivity());
        }

        public void handleRushResult(Boolean rushAuth) {
            // True opens the grab-order page; false shows a toast asking the user to contact
            // customer service.
            if (rushAuth) {
                ((HomeFragment) getTarget()).openActivity(MainRushOrderActivity.class);
            } else {
                cn.callalin.android.core.ui.DialogUtils.postToast(((HomeFragment) getTarget()).getActivity(), "暂未获取车大师授权，请联系客服");
            }
        }

        @Override
        public void onError(Exception exception) {
            super.onError(exception);
            cn.callalin.android.core.ui.DialogUtils.postToast(((HomeFragment) getTarget()).getActivity(), "进入抢单页面失败" + "(" + exception.getMessage() + ")");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.dismissDialog(((HomeFragment) getTarget()).getActivity());
        }
    }

    //订单数、订单金额、返利等统计信息
    private static class StatsLoadTask extends WeakTask {
        @Override
        public Object call() throws InternalException {
            // Loads this month's totals, which onSuccess casts to MainHomeData.
            return new AccountApi().getMonthTotal();
        }

        @Override
        public void onSuccess(Object object) {
            applyStats((MainHomeData) object);
        }

        StatsLoadTask(HomeFragment homeFragment) {
            super(homeFragment);
        }

        public void applyStats(MainHomeData orderStats) {
            ((HomeFragment) getTarget()).showStats(orderStats);
        }

        @Override
        public void onError(Exception exception) {
            // Errors are logged and reported with a toast that, unlike the other tasks' error
            // toasts, does not go through the fragment's activity.
            LogUtils.stackTraceToString(exception);
            cn.callalin.android.core.ui.DialogUtils.showToast("获取订单统计信息失败！（" + exception.getMessage() + ")");
        }
    }

    /**
     * Count, amount and balance from the response fill the three statistic labels in that order.
     */
    private void showStats(MainHomeData orderStats) {
        orderCountView.setText(orderStats.getCount());
        orderAmountView.setText(orderStats.getAmount());
        cashBackView.setText(orderStats.getBalance());
    }

    //适配器
    class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        /**
         * The inflater is taken from the fragment's activity when the adapter is created in
         * initViews.
         */
        private LayoutInflater inflater = LayoutInflater.from(getActivity());

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MenuViewHolder holder = new MenuViewHolder(inflater.inflate(R.layout.view_main_home, parent, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(final MenuViewHolder holder, final int position) {
            // Both arrays are indexed by position, so they must be at least as long as the count
            // from getItemCount().
            holder.titleView.setText(menuTitles[position]);
            holder.iconView.setImageResource(menuIcons[position]);
            holder.menuLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current adapter position at click time rather than the
                    // position captured at bind time. Example: tapping the ninth cell gives 8,
                    // which starts RushOrderTask with the stored fragment; cases 5 and 6 open
                    // their pages without tracking a click.
                    switch (holder.getAdapterPosition()) {
                        case 0: //保险询价
                            InsuranceEnquiryActivity.start();
                            ClickTracker.trackInsuranceInquiry();
                            break;
                        case 1: //轮胎询价
                            TireEnquiryActivity.start();
                            ClickTracker.trackTireInquiry();
                            break;
                        case 2: //维修保养询价
                            RepairEnquiryActivity.start();
                            ClickTracker.trackMaintenanceInquiry();
                            break;
                        case 3: //自费钣喷下单
                            HomeFragment.this.openActivity(SprayEnquiryActivity.class);
                            ClickTracker.trackSelfPaidPainting();
                            break;
                        case 4: //出险下单
                            HomeFragment.this.openActivity(InsuranceOrderActivity.class);
                            ClickTracker.trackAccidentRepair();
                            break;
                        case 5: //二手车
                            UsedCarActivity.start(getActivity());
                            break;
                        case 6: //精品零售
                            HomeFragment.this.openActivity(GoodsSellActivity.class);
                            break;
                        case 7: //个人中心
                            HomeFragment.this.openActivity(MineCenterActivity.class);
                            ClickTracker.trackPersonalCenter();
                            break;
                        case 8: //抢单
                            AsyncExecutor.execute(new RushOrderTask(homeFragment));
                            ClickTracker.trackFreeOrder();
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Nine titles give nine cells.
            return menuTitles.length;
        }

        //适配器持有者
        class MenuViewHolder extends RecyclerView.ViewHolder {
            LinearLayout menuLayout;
            TextView titleView;
            ImageView iconView;

            /**
             * Each cell's clickable layout, title and icon are looked up once here and reused
             * whenever the holder is rebound.
             */
            MenuViewHolder(View menuView) {
                super(menuView);
                menuLayout = (LinearLayout) menuView.findViewById(R.id.ll_main_home_menu);
                titleView = (TextView) menuView.findViewById(R.id.tv_main_home_title);
                iconView = (ImageView) menuView.findViewById(R.id.iv_main_home_icon);
            }
        }
    }
}
