/*
 * Shows a broker's service home screen: an ad banner, entry points to enquiry and ordering
 * screens, monthly order statistics, a ranking list with a prize image, and expert
 * recommendations. Setup in initViews wires the views, loads the ad and starts ShowDataTask, whose
 * display rules decide whether RankTask and ExpertTask run. A successful rank load then starts
 * PrizeTask, and that chain is where a pull-down refresh gets ended. Order statistics reload on
 * every onResume. Each network call runs in a static WeakTask subclass on AsyncExecutor and
 * reaches back into the fragment's private fields through getTarget(). Tapping the city label
 * first calls the broker API, then opens the city picker, whose result is sent to the server and
 * stored in preferences.
 */
package cn.solnetro.branch.main.home;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.async.AsyncExecutor;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.widget.pulltorefresh.PullToRefreshBase;
import cn.callalin.android.ui.widget.pulltorefresh.PullToRefreshScrollView;
import cn.callalin.android.sdk.advert.ad.AdManager;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.ad.AdView;
import cn.callalin.android.selectcity.Area;
import cn.callalin.android.selectcity.SelectCityStartupActivity;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.common.bean.MainHomeData;
import cn.solnetro.branch.enquiry.activity.InsuranceEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.RepairEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.SprayEnquiryActivity;
import cn.solnetro.branch.enquiry.activity.TireEnquiryActivity;
import cn.solnetro.branch.goodssell.activity.GoodsSellActivity;
import cn.solnetro.branch.login.api.BrokerApi;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.ExpertAdapter;
import cn.solnetro.branch.main.ExpertRecommendBean;
import cn.solnetro.branch.main.RankAdapter;
import cn.solnetro.branch.main.RankBean;
import cn.solnetro.branch.main.RankListVo;
import cn.solnetro.branch.main.ShowSomthingBean;
import cn.solnetro.branch.main.activity.CarMasterActivity;
import cn.solnetro.branch.main.activity.MessageActivity;
import cn.solnetro.branch.main.activity.MineCenterActivity;
import cn.solnetro.branch.main.activity.MyWalletActivity;
import cn.solnetro.branch.main.activity.OrderListActivity;
import cn.solnetro.branch.order.activity.InsuranceOrderActivity;
import cn.solnetro.branch.pay.account.AccountApi;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.usedCar.activity.UsedCarActivity;

import com.megvii.livenessdetection.LivenessLicenseManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the shared click listener for the service tiles, the order statistic blocks, the
 * ranking links and the city label; onClick dispatches on the view id.
 */
public class MainServiceFragment extends com.sawa.module.base.BaseFragment implements View.OnClickListener {
    private PullToRefreshScrollView refreshLayout;
    private TextView orderCountText;
    private TextView orderAmountText;
    private TextView cashBackText;
    private TextView areaText;
    private FrameLayout bannerLayout;
    private CallalinImageView prizeImage;
    private FrameLayout searchAllLayout;
    private LinearLayout expertLayout;
    private RecyclerView rankRecycler;
    private LinearLayout emptyLayout;
    private RecyclerView expertRecycler;
    private RankAdapter rankAdapter;
    private ExpertAdapter expertAdapter;
    /**
     * Holds the city code from the last city-picker result; it is set in onActivityResult and
     * passed to ChangeCityTask.
     */
    private String cityCode;
    /**
     * Built on the application context rather than the activity, added to bannerLayout in
     * initViews and destroyed in onDestroy.
     */
    private AdView adView;
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_main_service;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // initViews is handed getContentView() rather than the view parameter.
        initViews(getContentView());
    }

    /**
     * Order matters here: the adapters and views are set up before the final two calls start
     * background work, because RankTask and ExpertTask later write into rankAdapter and
     * expertAdapter through showRank and showExperts.
     */
    private void initViews(View view) {
        bannerLayout = (FrameLayout) view.findViewById(R.id.fl_banner);
        orderCountText = (TextView) view.findViewById(R.id.tv_order_count);
        orderAmountText = (TextView) view.findViewById(R.id.tv_order_amount);
        cashBackText = (TextView) view.findViewById(R.id.tv_order_cash_back);
        areaText = (TextView) view.findViewById(R.id.tv_area);
        refreshLayout = (PullToRefreshScrollView)view.findViewById(R.id.refresh);
        prizeImage = (CallalinImageView)view.findViewById(R.id.mc_prize);
        // The title bar with the personal-centre and message buttons is shown only for brokers
        // whose isGrabOrder() is false; otherwise it is hidden and its buttons get no listeners.
        if(!JavaLoginInfo.get().getBroker().isGrabOrder()){
            view.findViewById(R.id.ll_main_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.mine_center).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracker.onEvent(getActivity(), "ClickPersonalCenter","点击个人中心按钮", 1);
                    openActivity(MineCenterActivity.class);

                }
            });
            view.findViewById(R.id.message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(MessageActivity.class);
                    ClickTracker.onEvent(getActivity(), "ClickNews","点击消息按钮", 1);

                }
            });
        }else{
            view.findViewById(R.id.ll_main_title).setVisibility(View.GONE);
        }
        expertLayout = (LinearLayout)view.findViewById(R.id.ll_expert_recommend);
        expertRecycler = (RecyclerView)view.findViewById(R.id.rv_expert_recommend);
        rankRecycler = (RecyclerView)view.findViewById(R.id.paihangbang);
        emptyLayout = (LinearLayout)view.findViewById(R.id.ll_nothing);
        areaText.setOnClickListener(this);
        adView = new AdView(cn.callalin.android.core.config.AppConfig.getApplication());
        bannerLayout.addView(adView);
        // The banner load uses a fixed Builder argument and passes null as the last loadAd
        // argument, so nothing in this class reacts to the ad's outcome.
        AdOptions options = new AdOptions.Builder(226).build();
        AdManager.getInstance().loadAd(adView, options, null);
        view.findViewById(R.id.baoxian).setOnClickListener(this);
        view.findViewById(R.id.luntai).setOnClickListener(this);
        view.findViewById(R.id.weibao).setOnClickListener(this);
        view.findViewById(R.id.used_car).setOnClickListener(this);
        view.findViewById(R.id.jingpin).setOnClickListener(this);
        view.findViewById(R.id.banpen).setOnClickListener(this);
        view.findViewById(R.id.chuxian).setOnClickListener(this);
        view.findViewById(R.id.ll_order_count).setOnClickListener(this);
        view.findViewById(R.id.ll_order_amount).setOnClickListener(this);
        view.findViewById(R.id.ll_order_cash_back).setOnClickListener(this);
        view.findViewById(R.id.tv_look_all).setOnClickListener(this);
        searchAllLayout = (FrameLayout)view.findViewById(R.id.search_all);
        searchAllLayout.setOnClickListener(this);
        // A code saved under the key cityCode in the GYK preferences takes priority, and the
        // broker's own city code is the fallback; for example, with no saved value the broker's
        // city is shown. The label is the area name with 市 appended.
        String cityCodeTemp = cn.callalin.android.core.utils.PreferenceUtils.getString("GYK", "cityCode", JavaLoginInfo.get().getBroker().getCityCode());
        Area areaByCode = cn.callalin.android.selectcity.area.AreaDatabase.getAreaByCode(cityCodeTemp);
        areaText.setText(areaByCode.getAreaName()+"市");
        // Pull-down re-runs the whole ShowDataTask chain, which ends the refresh spinner itself;
        // pull-up has nothing to load, so it ends the spinner at once.
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                AsyncExecutor.execute(new ShowDataTask(MainServiceFragment.this));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshView.onRefreshComplete();
            }
        });
        rankRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankRecycler.setHasFixedSize(true);
        // Disabled so the list scrolls with the surrounding pull-to-refresh ScrollView instead of
        // scrolling on its own.
        rankRecycler.setNestedScrollingEnabled(false);
        // Both adapters start with empty lists and are filled later through replaceData in
        // showRank and showExperts.
        rankAdapter = new RankAdapter(new ArrayList<RankListVo>(),getActivity());
        rankRecycler.setAdapter(rankAdapter);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        linearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        expertRecycler.setLayoutManager(linearLayout);
        expertAdapter = new ExpertAdapter(new ArrayList<ExpertRecommendBean>(), getActivity());
        expertRecycler.setAdapter(expertAdapter);
        // First load of the display rules; order statistics are not loaded here but in onResume.
        AsyncExecutor.execute(new ShowDataTask(this));
        startLivenessCheck();
    }

    /**
     * Most branches open a screen and record a ClickTracker event; ll_order_count and
     * ll_order_amount both open the same order list and record no event.
     */
    @Override
    public void onClick(View v) {
        JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
        switch (v.getId()){
            case R.id.baoxian:
                InsuranceEnquiryActivity.start();
                ClickTracker.onEvent(getActivity(), "ClickInsurance","点击保险询价", 1);

                break;
            case R.id.luntai:
                TireEnquiryActivity.start();
                ClickTracker.onEvent(getActivity(), "ClickTyre","点击轮胎询价", 1);
                break;
            case R.id.used_car:

                UsedCarActivity.start(getActivity());
                ClickTracker.onEvent(getActivity(), "ClickUsedCar","点击二手车询价", 1);
                break;
            case R.id.jingpin:
                openActivity(GoodsSellActivity.class);
                ClickTracker.onEvent(getActivity(), "ClickRetail","点击精品零售", 1);
                break;
            case R.id.weibao:
                RepairEnquiryActivity.start();
                ClickTracker.onEvent(getActivity(), "ClickRepair","点击维保询价", 1);
                break;
            case R.id.banpen:
                openActivity(SprayEnquiryActivity.class);
                ClickTracker.onEvent(getActivity(), "ClickSelfExpense","点击自费钣喷下单", 1);
                break;
            case R.id.chuxian:
                openActivity(InsuranceOrderActivity.class);
                ClickTracker.onEvent(getActivity(), "ClickDanger","点击出险维修下单", 1);
                break;
            case R.id.ll_order_count:
                openActivity(OrderListActivity.class);
                break;
            case R.id.ll_order_amount:
                openActivity(OrderListActivity.class);
                break;
            case R.id.ll_order_cash_back:
                ClickTracker.onEvent(getActivity(), "ClickAccountBalance","点击账户余额", 1);
                openActivity(MyWalletActivity.class);
                break;
            case R.id.tv_look_all:
            // Both the look-all link and the search_all frame open the web ranking page in
            // CarMasterActivity, e.g. billboardUrl?myId=42 for broker id 42.
            case R.id.search_all:
                Intent intent = new Intent(getActivity(), CarMasterActivity.class);
                intent.putExtra("url", AppConfig.billboardUrl+"?myId="+javaLoginInfo.getBroker().getId());
                startActivity(intent);
                ClickTracker.onEvent(getActivity(), "ClickList","点击全部榜单", 1);
                break;
            // The picker is not opened directly: UpdateBrokerCityTask first calls isCrossRegOrder
            // with the broker id and token and opens the picker from its success callback.
            case R.id.tv_area:
                String token = javaLoginInfo.getToken();
                AsyncExecutor.execute(new UpdateBrokerCityTask(this, (long) javaLoginInfo.getBroker().getId(), token));
                break;
            default:
                break;
        }
    }
    /**
     * Called from RankTask on success. An empty list shows the placeholder and hides the list;
     * otherwise the list is filled. PrizeTask starts in both cases, and its callbacks end any
     * pull-down refresh.
     */
    private void showRank(RankBean rankBean){
        searchAllLayout.setVisibility(View.VISIBLE);
        if(rankBean.getRankListVoList().size()==0){
            emptyLayout.setVisibility(View.VISIBLE);
            rankRecycler.setVisibility(View.GONE);
        }else{
            emptyLayout.setVisibility(View.GONE);
            rankRecycler.setVisibility(View.VISIBLE);
            rankAdapter.replaceData(rankBean.getRankListVoList());
        }
        AsyncExecutor.execute(new PrizeTask(this));
    }
    /**
     * Applies the server's display rules. If ranking is hidden, the rank, prize and search views
     * are hidden and the refresh is ended here, because no RankTask or PrizeTask will end it. The
     * expert section is decided separately: ExpertTask shows it on success, or it is hidden when
     * its rule is off.
     */
    private void applyShowConfig(ShowSomthingBean showSomthingBean) {
        if (showSomthingBean.isRankShow()){
            AsyncExecutor.execute(new RankTask(this));
        } else{
            prizeImage.setVisibility(View.GONE);
            rankRecycler.setVisibility(View.GONE);
            searchAllLayout.setVisibility(View.GONE);
            if (refreshLayout.isRefreshing()){
                refreshLayout.onRefreshComplete();
            }
        }
        if (showSomthingBean.isExpertsRecommendShow()){
            AsyncExecutor.execute(new ExpertTask(this));
        }else{
            expertLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Sets the section visible again each time data arrives, because applyShowConfig may have
     * hidden it on an earlier load.
     */
    private void showExperts(List<ExpertRecommendBean> experts) {
        expertLayout.setVisibility(View.VISIBLE);
        expertAdapter.replaceData(experts);
    }
    /**
     * Reads a device id string on the calling thread, then fetches and checks the liveness licence
     * on a new thread. The outcome is reported to messageHandler as message 1 or 2.
     */
    private void startLivenessCheck() {
        String licence = com.megvii.livenesslib.util.ConUtil.getUUIDString(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.megvii.licensemanager.Manager licenseClient = new com.megvii.licensemanager.Manager(getActivity());
                LivenessLicenseManager beliveLicenseManager = new LivenessLicenseManager(getActivity());
                licenseClient.registerLicenseManager(beliveLicenseManager);
                licenseClient.takeLicenseFromNetwork(licence);
                // A positive value from beliveLicenseManager.checkCachedLicense() counts as granted. Any other
                // value leads to the failure toast.
                if (beliveLicenseManager.checkCachedLicense() > 0){
                    messageHandler.sendEmptyMessage(1);
                }else{
                    messageHandler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // licence granted, nothing to show
                case 1:

                    break;
                case 2:
                    cn.callalin.android.core.ui.DialogUtils.postToast(getActivity(),"人脸识别授权失败");
                    break;
            }
        }
    };
    /**
     * Fills the three statistics labels from the monthly totals that OrderStatsTask fetched from
     * AccountApi.
     */
    private void showOrderStats(MainHomeData mainHomeData) {
        orderCountText.setText(mainHomeData.getCount());
        orderAmountText.setText(mainHomeData.getAmount());
        cashBackText.setText(mainHomeData.getBalance());
    }


    @Override
    public void onResume() {
        super.onResume();
        cn.callalin.android.core.utils.StatUtils.logPageStart(getActivity(), "服务页");
        MobclickAgent.onPageStart("服务页");
        AsyncExecutor.execute(new OrderStatsTask(this));
    }

    @Override
    public void onPause() {
        // The page-end calls mirror onResume and run before super.onPause().
        cn.callalin.android.core.utils.StatUtils.logPageEnd(getActivity(), "服务页");
        MobclickAgent.onPageEnd("服务页");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad view is destroyed first and only then detached from the banner container.
        adView.destroy();
        bannerLayout.removeView(adView);
    }

    /**
     * Turns off the picker's whole-country, whole-province, location-dialog and location-panel
     * options by their extra names. The request code 998 must match the check in onActivityResult.
     */
    private void selectCity() {
        Intent intent = new Intent(getActivity(), SelectCityStartupActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("EXTRA_SHOW_WHOLE_COUNTRY", false);
        bundle.putBoolean("EXTRA_SHOW_LOCATION_DIALOG", false);//弹出定位dialog
        bundle.putBoolean("EXTRA_SHOW_LOCATION_PANEL", false);
        bundle.putBoolean("EXTRA_SHOW_WHOLE_PROVINCE", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, 998);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 998 is handled, and only when a result Intent is present.
        if (requestCode == 998 && data != null) {
            String cityName = data.getStringExtra("RESULT_CITY_NAME");
            String provinceName = data.getStringExtra("RESULT_PROVINCE_NAME");
            cityCode = data.getStringExtra("RESULT_CITY_CODE");
            // The new code is written to preferences right after the task is queued, without
            // waiting for ChangeCityTask; the label changes only when the server call succeeds.
            AsyncExecutor.execute(new ChangeCityTask(this, cityCode, cityName));
            cn.callalin.android.core.utils.PreferenceUtils.putString("GYK", "cityCode", cityCode);
        }
    }
    /**
     * Static nested tasks hold no implicit reference to the fragment. They reach it only through
     * the target passed to super and read back with getTarget().
     */
    private static class UpdateBrokerCityTask extends WeakTask {
        /**
         * The broker id and token are captured when the label is clicked and used for the
         * background call.
         */
        private long id;
        private String token;
        public UpdateBrokerCityTask(MainServiceFragment target, long id, String token) {
            super(target);
            this.id = id;
            this.token = token;
        }
        @Override
        public Object call() throws InternalException {
            return updateBrokerCity();
        }

        public Boolean updateBrokerCity() throws InternalException {
            return new BrokerApi().isCrossRegOrder(id, token);
        }

        @Override
        public void onSuccess(Object aBoolean) {
            onCityUpdated((Boolean) aBoolean);
        }

        /**
         * The Boolean from isCrossRegOrder is not inspected, so any successful call opens the city
         * picker.
         */
        public void onCityUpdated(Boolean aBoolean) {
            MainServiceFragment target = (MainServiceFragment) getTarget();
            target.selectCity();

        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // On failure the exception message is shown as a toast and the picker is not opened.
            cn.callalin.android.core.ui.DialogUtils.postToast(((MainServiceFragment) getTarget()).getActivity(),e.getMessage());
        }
    }
    private static class ChangeCityTask extends WeakTask {
        private String cityCode;
        private String cityName;

        public ChangeCityTask(MainServiceFragment target, String cityCode, String cityName){

            super(target);
            this.cityCode = cityCode;
            this.cityName = cityName;
        }

        @Override
        public Object call() throws InternalException {
            return switchCity();
        }

        public Boolean switchCity() throws InternalException {
            return new BrokerApi().changeCityCode(cityCode);
        }

        @Override
        public void onSuccess(Object aBoolean) {
            onCitySwitched((Boolean) aBoolean);
        }

        /**
         * Updates the label from the picker's city name, so a city name X is shown as X市. The
         * Boolean result is not inspected.
         */
        public void onCitySwitched(Boolean aBoolean) {
            MainServiceFragment target = (MainServiceFragment) getTarget();
            target.areaText.setText(cityName+"市");
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            cn.callalin.android.core.ui.DialogUtils.postToast(((MainServiceFragment) getTarget()).getActivity(), "切换城市失败("+e.getMessage()+")");
        }

    }
    /**
     * Started from onResume, so the statistics are fetched again each time the fragment resumes.
     */
    private static class OrderStatsTask extends WeakTask {

        OrderStatsTask(MainServiceFragment target) {
            super(target);
        }
        @Override
        public Object call() throws InternalException {
            return fetchOrderStats();
        }

        public MainHomeData fetchOrderStats() throws InternalException {
            return new AccountApi().getMonthTotal();
        }

        @Override
        public void onSuccess(Object mainHomeData) {
            applyOrderStats((MainHomeData) mainHomeData);
        }

        public void applyOrderStats(MainHomeData mainHomeData) {
            MainServiceFragment mainServiceFragment = (MainServiceFragment) getTarget();
            mainServiceFragment.showOrderStats(mainHomeData);
        }

        @Override
        public void onError(Exception e) {
            // Logs and toasts without calling super.onError(e), unlike the other tasks.
            cn.callalin.android.core.utils.LogUtils.warn("MainServiceFragment", e);
            cn.callalin.android.core.ui.DialogUtils.showToast("获取订单统计信息失败！（"+e.getMessage()+")");
        }
    }

    /**
     * Started only by applyShowConfig when isRankShow() is true. On success it hands off to
     * showRank, which continues to PrizeTask.
     */
    private static class RankTask extends WeakTask {

        public RankTask(MainServiceFragment target) {
            super(target);
        }

        @Override
        public Object call() throws InternalException {
            return fetchRank();
        }

        public RankBean fetchRank() throws InternalException {
            return new RushApi().getRankList();
        }

        @Override
        public void onSuccess(Object rankBean) {
            applyRank((RankBean) rankBean);
        }

        public void applyRank(RankBean mainHomeData) {
            MainServiceFragment mainServiceFragment = (MainServiceFragment) getTarget();
            mainServiceFragment.showRank(mainHomeData);
        }

        /**
         * On failure the chain stops before PrizeTask, so the refresh spinner has to be ended
         * here.
         */
        @Override
        public void onError(Exception e) {
            super.onError(e);
            if (((MainServiceFragment) getTarget()).refreshLayout.isRefreshing()){
                ((MainServiceFragment) getTarget()).refreshLayout.onRefreshComplete();
            }
            cn.callalin.android.core.ui.DialogUtils.postToast(((MainServiceFragment) getTarget()).getActivity(), "获取排行榜失败:"+e.getMessage());
        }
    }

    /**
     * Has no onError override, so on failure the previous expert list and its visibility stay as
     * they were, and only the default WeakTask handling runs. Unlike the other tasks, its call
     * declares no InternalException.
     */
    private static class ExpertTask extends WeakTask {

        public ExpertTask(MainServiceFragment target) {
            super(target);
        }

        @Override
        public Object call() {
            return fetchExperts();
        }

        public List<ExpertRecommendBean> fetchExperts(){
            return new RushApi().getRecommendList();
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onSuccess(Object experts) {
            applyExperts((List<ExpertRecommendBean>) experts);
        }

        public void applyExperts(List<ExpertRecommendBean> mainHomeData) {
            MainServiceFragment mainServiceFragment = (MainServiceFragment) getTarget();
            mainServiceFragment.showExperts(mainHomeData);
        }
    }
    /**
     * Root of the load chain; it runs on first view setup and on every pull-down.
     */
    private static class ShowDataTask extends WeakTask {
        public ShowDataTask(MainServiceFragment target) {
            super(target);
        }
        @Override
        public Object call() throws InternalException {
            return fetchShowData();
        }
        public ShowSomthingBean fetchShowData() throws InternalException {
            return new RushApi().getShowRule();
        }
        @Override
        public void onSuccess(Object showSomthingBean) {
            applyShowData((ShowSomthingBean) showSomthingBean);
        }
        /**
         * Passes the display rules to applyShowConfig, which decides which of RankTask and
         * ExpertTask run.
         */
        public void applyShowData(ShowSomthingBean cityCode) {
            MainServiceFragment target = (MainServiceFragment) getTarget();
            target.applyShowConfig(cityCode);

        }
        @Override
        public void onError(Exception e) {
            // A failure here means neither RankTask nor PrizeTask will run, so the refresh must be
            // ended in this handler.
            super.onError(e);
            if (((MainServiceFragment) getTarget()).refreshLayout.isRefreshing()){
                ((MainServiceFragment) getTarget()).refreshLayout.onRefreshComplete();
            }
            cn.callalin.android.core.ui.DialogUtils.postToast(((MainServiceFragment) getTarget()).getActivity(), "网络连接失败:"+e.getMessage());
        }
    }
    /**
     * Last step of the rank chain; both its success and error callbacks end a pending pull-down
     * refresh.
     */
    private  static  class PrizeTask extends WeakTask {
        public PrizeTask(MainServiceFragment target) {
            super(target);
        }
        @Override
        public Object call() throws InternalException {
            return fetchPrizeUrl();
        }
        public String fetchPrizeUrl() throws InternalException {
            return new RushApi().getAward();
        }
        @Override
        public void onSuccess(Object url) {
            showPrize((String) url);
        }
        /**
         * Makes the prize image visible and loads it from the returned URL, with R.mipmap.defult_z
         * as the default image, then ends the refresh if one is running.
         */
        public void showPrize(String url) {
            ((MainServiceFragment) getTarget()).prizeImage.setVisibility(View.VISIBLE);
            ((MainServiceFragment) getTarget()).prizeImage.loadFromUrl(url,R.mipmap.defult_z);
            if (((MainServiceFragment) getTarget()).refreshLayout.isRefreshing()){
                ((MainServiceFragment) getTarget()).refreshLayout.onRefreshComplete();
            }
        }
        @Override
        public void onError(Exception e) {
            super.onError(e);
            if (((MainServiceFragment) getTarget()).refreshLayout.isRefreshing()){
                ((MainServiceFragment) getTarget()).refreshLayout.onRefreshComplete();
            }
            cn.callalin.android.core.ui.DialogUtils.postToast(((MainServiceFragment) getTarget()).getActivity(), "获取奖品信息失败:"+e.getMessage());
        }
    }


}
