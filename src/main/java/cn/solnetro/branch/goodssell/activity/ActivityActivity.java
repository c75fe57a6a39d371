/*
 * Collects what is needed to submit an activity-type boutique order and hands it on to the
 * appointment screen. start() passes in a serialized list of ServiceSellVo, an order number and a
 * tag, and the list is shown through a GoodsSellAdapter. The plate and VIN are picked in
 * sub-screens (request codes 88 and 66) and come back through onActivityResult. Each change in
 * selection recomputes serviceIds and the total and rebate texts. submitOrder checks the inputs in
 * order, builds a CreateOrderForm from the picked car and services, and starts
 * AppointmentInfoActivity. With tag 1 the order number doubles as the VIN and no plate is
 * required.
 */
package cn.solnetro.branch.goodssell.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.ClickTracker;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.common.activity.PlateActivity;
import cn.solnetro.branch.common.activity.VinActivity;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.goodssell.adapter.GoodsSellAdapter;
import cn.solnetro.branch.goodssell.bean.Boutique;
import cn.solnetro.branch.goodssell.bean.CarInfoVo;
import cn.solnetro.branch.goodssell.bean.ServiceSellVo;
import cn.solnetro.branch.goodssell.bean.VendorService;
import cn.solnetro.branch.order.activity.AppointmentInfoActivity;
import cn.solnetro.branch.quote.bean.CreateOrderForm;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ActivityActivity extends CommonBaseActivity {
    /**
     * Deserialized from the launching intent and handed to the adapter, which reports the selected
     * subset back through its listener.
     */
    private List<ServiceSellVo> serviceSellVos;
    private TextView plateView, vinView, activityNumView, arrowsView, plateTextView,amountView,rebateView,submitView;
    /**
     * Both start unset and are filled from onActivityResult; with tag 1, vin is set to num in
     * bindClickListeners instead.
     */
    private String plate, vin;
    /**
     * Alias of this, used as the Context inside the anonymous listeners and for toasts.
     */
    private Activity activity;
    private GoodsSellAdapter serviceAdapter;

    private RecyclerView contentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activity);
        // Unchecked cast of the list that start() stored under "ServiceSellVos".
        serviceSellVos = (List<ServiceSellVo>) getIntent().getSerializableExtra("ServiceSellVos");
        serviceAdapter = new GoodsSellAdapter(serviceSellVos, this, 1);
        // Must exist before any selection callback clears and refills it, and before submitOrder
        // reads its size.
        serviceIds = new ArrayList<>();
        activity = this;
        // Runs after setContentView and after the adapter is built, because it looks up views and
        // attaches serviceAdapter to the list.
        bindClickListeners();
    }

    /**
     * Car brand/series/style picker; submitOrder requires its car type and copies its ids and
     * names into the order.
     */
    private SelectCarBrandView carBrandView;

    /**
     * Looks up the views, wires the clicks, applies the tag-1 layout and registers the selection
     * listener that keeps serviceIds and the price texts up to date.
     */
    private void bindClickListeners() {
        submitView = (TextView) findView(R.id.tv_submit);
        findView(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityActivity.this.onBackPressed();
            }
        });
        findView(R.id.fl_plate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PlateActivity.class);
                intent.putExtra("PLATE_STR", plate);
                // Request code 88 is matched in onActivityResult to read back "PLATE_STR".
                startActivityForResult(intent, 88);
            }
        });
        findView(R.id.fl_vin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VinActivity.class);
                intent.putExtra("carVin", vin);
                // Request code 66 is matched in onActivityResult to read back "carVin".
                startActivityForResult(intent, 66);

            }
        });

        findView(R.id.tv_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivityDescDialog();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
                // The event is logged after every tap, whether or not submitOrder passed its
                // checks.
                ClickTracker.trackEvent(ActivityActivity.this,"ClickSubmission5","点击精品零售-活动提交按钮",1);
            }
        });
        activityNumView = (TextView) findView(R.id.tv_activity_num);
        plateView = (TextView) findView(R.id.tv_plate);
        vinView = (TextView) findView(R.id.tv_vin);
        arrowsView = (TextView) findView(R.id.tv_arrows);
        carBrandView = (SelectCarBrandView) findView(R.id.sc_content);
        contentList = (RecyclerView) findView(R.id.rv_content);
        rebateView = (TextView) findView(R.id.tv_rebate);
        amountView = (TextView) findView(R.id.tv_amount);
        plateTextView = (TextView) findView(R.id.tv_r1);
        num = getIntent().getStringExtra("num");
        activityNumView.setText(num);

        // Tag 1 hides the activity-number section, shows num as the VIN and disables the VIN
        // picker, so the VIN cannot be changed and submitOrder skips the plate check.
        if (getIntent().getIntExtra("tag", 0) == 1) {
            findView(R.id.ll_activity).setVisibility(View.GONE);

            vinView.setText(num);
            arrowsView.setVisibility(View.GONE);
            findView(R.id.fl_vin).setEnabled(false);
            vin = num;
        }
        contentList.setLayoutManager(new LinearLayoutManager(this));
        contentList.setAdapter(serviceAdapter);
        contentList.setHasFixedSize(true);
        // With nested scrolling off, the list's scrolling is left to the enclosing scroll
        // container.
        contentList.setNestedScrollingEnabled(false);
        serviceAdapter.setServiceSelectListener(new GoodsSellAdapter.ServiceSelectListener() {

            @Override
            public void onServiceSelected(List<ServiceSellVo> serviceList) {
                List<VendorService> vendorServiceList = new ArrayList<>();
                serviceIds.clear();
                for (ServiceSellVo serviceVo : serviceList) {
                    vendorServiceList.addAll(serviceVo.getVendorServiceList());
                    serviceIds.add(serviceVo.getServiceId());
                }
                BigDecimal rebate, amount,totalA = new BigDecimal(0),totalR = new BigDecimal(0);
                for(VendorService vendorService:vendorServiceList){
                    // Price is summed as is, and rebate is used as a rate on price. For example,
                    // prices 100 and 50 with rebates 0.1 and 0.2 give a total of 150 and a rebate
                    // of 10 + 10 = 20.
                    rebate = new BigDecimal(vendorService.getRebate());
                    amount = new BigDecimal(vendorService.getPrice());
                    totalA=totalA.add(amount);
                    totalR = totalR.add(rebate.multiply(amount));
                }
                // Rounds half up to two places, so 12.345 shows as "￥12.35" and the traced example
                // shows "￥150.00".
                totalPriceText = "￥"+totalA.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
                rebateText = "￥"+totalR.setScale(2,BigDecimal.ROUND_HALF_UP).toPlainString();//变成0.00这种格式，而不是科学计数
                amountView.setText("合计:"+totalPriceText);
                rebateView.setText("返利:"+rebateText);
                // The count is the number of selected ServiceSellVo groups, not of the vendor
                // services summed above.
                submitView.setText("下一步(" + serviceList.size() + ")");
            }
        });
    }

    /**
     * Ids of the selected ServiceSellVo entries, sent as the boutique's ref id list.
     */
    private List<Long> serviceIds;
    /**
     * The price texts are only set by the selection callback, and submitOrder only proceeds after
     * that callback has filled serviceIds.
     */
    private String num, totalPriceText, rebateText;

    /**
     * Checks plate (unless tag 1), VIN, car type and selection in that order; the first missing
     * one shows a toast and nothing is submitted.
     */
    private void submitOrder() {
        if (getIntent().getIntExtra("tag", 0) != 1 && TextUtils.isEmpty(plate)) {
            DialogUtils.postToast(activity, "请先填写车牌号");

        } else if (TextUtils.isEmpty(vin)) {
            DialogUtils.postToast(activity, "请先填写车架号");

        } else if (TextUtils.isEmpty(carBrandView.getCarType())) {
            DialogUtils.postToast(activity, "请填写车型车系");

        } else if (serviceIds.size() == 0) {
            DialogUtils.postToast(activity, "请选择服务商品");

        } else {
            CreateOrderForm createOrderForm = new CreateOrderForm();
            CarInfoVo carInfoVo = new CarInfoVo();
            Boutique boutique = new Boutique();

            // With tag 1 no plate is collected, so the car number is left unset.
            if (getIntent().getIntExtra("tag", 0) != 1) {
                carInfoVo.setCarNo(plate);
            }
            carInfoVo.setVinNo(vin);
            carInfoVo.setBrandId(Long.valueOf(carBrandView.getCarInfo().getBrandId()));
            carInfoVo.setModelId(Long.valueOf(carBrandView.getCarInfo().getStyleId()));
            carInfoVo.setSeriesId(Long.valueOf(carBrandView.getCarInfo().getSeriesId()));
            carInfoVo.setBrandName(carBrandView.getCarInfo().getBrandName());
            carInfoVo.setModelName(carBrandView.getCarInfo().getStyleName());
            carInfoVo.setSeriesName(carBrandView.getCarInfo().getSeriesName());
            boutique.setCarInfoVo(carInfoVo);
            boutique.setSellType("活动");
            boutique.setRefIdList(serviceIds);
            boutique.setPartnerOrderNo(num);
            createOrderForm.setOrderType("精品");
            createOrderForm.setBoutique(boutique);
            ((SolneTroApplication) getApplication()).addActivity(this);
            AppointmentInfoActivity.startWithPrice(this, createOrderForm, plate, totalPriceText, rebateText);
        }

    }

    /**
     * Builds the intent from the application context. The list is cast to Serializable, so callers
     * must pass a serializable List implementation. The calling activity is registered through
     * addActivity before launch.
     */
    public static void start(Activity activity, List<ServiceSellVo> serviceSellVos, String num, int tag) {

        Intent intent = new Intent(AppConfig.getApplication(), ActivityActivity.class);

        intent.putExtra("ServiceSellVos", (Serializable) serviceSellVos);
        intent.putExtra("tag", tag);
        intent.putExtra("num", num);
        ((SolneTroApplication) activity.getApplication()).addActivity(activity);
        activity.startActivity(intent);
    }

    /**
     * Reuses the rush-order layout as an activity-rules dialog. Unrelated parts are hidden, the
     * title and three numbered rules are filled in, and only the image x closes it.
     */
    private void showActivityDescDialog() {
        View view = getLayoutInflater().inflate(R.layout.activity_rush_order, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).
                create();
        Window window = alertDialog.getWindow();
        // A transparent window background lets the inflated layout's own shape show.
        window.setBackgroundDrawableResource(R.color.transparent);
        alertDialog.setView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.x);
        view.findViewById(R.id.tv_rush_order_type).setVisibility(View.GONE);
        view.findViewById(R.id.iv_close).setVisibility(View.GONE);
        view.findViewById(R.id.activity).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_rush).setVisibility(View.GONE);
        view.findViewById(R.id.fl1).setVisibility(View.GONE);
        view.findViewById(R.id.fl2).setVisibility(View.GONE);
        TextView tvDistance = (TextView) view.findViewById(R.id.tv_distance);
        tvDistance.setText("活动说明");
        ((TextView) view.findViewById(R.id.tv1)).setText("1");
        ((TextView) view.findViewById(R.id.tv2)).setText("2");
        ((TextView) view.findViewById(R.id.tv3)).setText("3");
        ((TextView) view.findViewById(R.id.tv_service_type)).setText("车辆必须是示例汽车车辆");
        ((TextView) view.findViewById(R.id.tv_service_address)).setText("天猫订单号必须是有效的");
        ((TextView) view.findViewById(R.id.tv_car_num)).setText("每辆车只能使用一次营销活动");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the sub-screen returns without a result, and then the old value is
        // kept. The chosen VIN is shown in arrowsView and the placeholder vinView is hidden.
        if (requestCode == 66 && data != null) {
            vin = data.getStringExtra("carVin");
            vinView.setText(vin);
            arrowsView.setText(vin);
            vinView.setVisibility(View.GONE);
        }
        if (requestCode == 88 && data != null) {
            plate = data.getStringExtra("PLATE_STR");
            // This placeholder text from the plate screen means no plate, so plate is cleared and
            // submitOrder will ask for one.
            if(plate.equals("添加车牌号")){
                plate="";
            }else {
                plateTextView.setText(plate);
                plateView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        // Page tracking is started here and ended in onPause with the same page name.
        ClickTracker.trackPageStart(this, "精品提交页面(活动)");
        super.onResume();
    }

    @Override
    protected void onPause() {
        ClickTracker.trackPageEnd(this, "精品提交页面(活动)");
        super.onPause();
    }
}
