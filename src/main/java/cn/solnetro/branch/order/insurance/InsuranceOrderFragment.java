/*
 * Collects an insurance repair order: a plate number or VIN, enquiry text and images, a claim type
 * and an insurer, then hands the built form to the next screen. Views and the user's main type are
 * bound in initViews, and onInflated needs both before it wires its listeners. Insurer names load
 * in the background through InsuranceCompanyTask, and the company picker opens only once they have
 * arrived. On submit, images upload first; then brokers ("示例车行经纪人") pass a server check in
 * SubmitOrderTask, while other users go straight to createOrder.
 */
package cn.solnetro.branch.order.insurance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.InsuranceApi;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.InsuranceCoverBranchActivity;
import cn.solnetro.branch.common.activity.SelectInsuranceCompanyActivity;
import cn.solnetro.branch.common.view.EnquiryContentView;
import cn.solnetro.branch.common.view.NewPlateView;
import cn.solnetro.branch.common.view.QuestionInsuranceDialog;
import cn.solnetro.branch.common.view.WheelView;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.quote.bean.CreateOrderForm;
import cn.solnetro.branch.util.DialogHelper;

import com.alibaba.fastjson.JSONArray;
import com.sawa.module.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class InsuranceOrderFragment extends BaseFragment {

    private NewPlateView plateView;
    private EnquiryContentView contentView;
    private RadioGroup coverGroup;
    private RadioButton nonCoverButton;
    private RadioButton coverButton;
    private ImageView questionIcon;
    private TextView companyText;
    private FrameLayout companyLayout;
    private TextView submitView;
    /**
     * Insurer names for the current claim type, filled by setCompanies; null before the first load
     * and again while the claim type is being reloaded.
     */
    private String[] companies;
    /**
     * Main type of the logged-in broker, read in initViews; comparing it to "示例车行经纪人" decides
     * whether the claim-type picker or the radio group is used.
     */
    private String mainType;
    private TextView claimTypeText;
    /**
     * Claim type chosen with the picker; initViews sets it to "示例直赔" for brokers only, so other
     * users keep null here.
     */
    private String orderType;
    /**
     * Wheel position of the last confirmed claim type; 0 matches the initial "示例直赔".
     */
    private int claimTypeIndex;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_insurance_order;
    }

    @Override
    protected void onInflated(View view, Bundle savedInstanceState) {
        super.onInflated(view, savedInstanceState);
        View container = getContentView();
        initViews(container);
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.trackChooseRepairShop();
                // Until InsuranceCompanyTask has delivered a non-empty list, tapping the company
                // row does nothing.
                if (companies != null && companies.length > 0) {
                    // The receiver is registered before the selection screen launches, so the
                    // picked name reaches companyText when that screen broadcasts its result.
                    BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            String company = intent.getStringExtra("SelectInsuranceCompany");
                            // An empty or missing extra leaves the previously shown company
                            // unchanged.
                            if (StringUtils.isNotEmpty(company)) {
                                companyText.setText(company);
                            }
                        }
                    }, "cn.solnetro.branch.ORIGIN_INSURANCE_COMPANY");

                    SelectInsuranceCompanyActivity.launch(companies);
                }
            }
        });
        // 选中直赔时显示投保公司选择
        coverGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the second child (index 1, the direct-claim button) shows the insurer row;
                // any other checked id falls through, clearing the chosen company and hiding the
                // row.
                for (int i = 0; i < coverGroup.getChildCount(); i++) {
                    if (i == 1 && checkedId == coverGroup.getChildAt(i).getId()) {
                        companyLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                companyText.setText("");
                companyLayout.setVisibility(View.GONE);
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitOrder();
                EventTracker.trackEvent(InsuranceOrderFragment.this.getActivity(), "ClickClickNextstep4", "点击出险维修下单提交按钮", 1);
            }
        });
        ((RadioButton) coverGroup.getChildAt(1)).setChecked(true);
        // The first insurer load uses "直赔" for ordinary users; brokers use orderType, which
        // initViews set to "示例直赔".
        String claimType = "直赔";
        if (mainType.equals("示例车行经纪人")) {
            claimType = orderType;
        }
        AsyncExecutor.execute(new InsuranceCompanyTask(this, claimType));
    }

    private void submitOrder() {
        // Placeholder captions count as no value, so plate and vin are null when the user typed
        // nothing.
        String plate = (plateView.getPlate() == null ||
                plateView.getPlate().equals("添加车牌号")) ? null : plateView.getPlate();
        String vin = (plateView.getVin() == null ||
                plateView.getVin().equals("添加车架号")) ? null : plateView.getVin();
        // 只保留当前选中的车牌号或车架号
        if(plateView.isPlateChecked()) {
            plateView.setVin("添加车架号");
            vin = null;
        } else {
            plateView.setPlate("添加车牌号");
            plate = null;
        }
        // At least one identifier must hold real text to continue.
        if ((!isEmpty(plate) && !"添加车牌号".equals(plate)) || (!isEmpty(vin) && !"添加车架号".equals(vin))) {
            final String company = companyText.getText().toString();
            // Ordinary users need a company only when direct claim is checked; brokers need one
            // for every claim type except "非直赔".
            if (((RadioButton) coverGroup.getChildAt(1)).isChecked() && StringUtils.isEmpty(company) && !mainType.equals("示例车行经纪人")) {
                showMessage("您还没有选择投保公司");
            } else if (mainType.equals("示例车行经纪人") && !orderType.equals("非直赔") && StringUtils.isEmpty(company)) {
                showMessage("您还没有选择投保公司");
            } else {
                // Final copies so the anonymous upload callback can capture them.
                final String plateNo = plate;
                final String vinNo = vin;
                AsyncExecutor.execute(new ImageUploadTask<Activity>(getActivity(), contentView.getNeedUpLoadImagePaths()) {

                    @Override
                    public void onUploaded(List<String> images) {
                        // An empty upload result stops submission, so at least one enquiry image
                        // is always required.
                        if (ListUtils.isEmpty(images)) {
                            DialogUtils.showToast("必须上传询价图片");
                            return;
                        }
                        // Brokers go through the server-side SubmitOrderTask check first; everyone
                        // else builds the form at once.
                        if (mainType.equals("示例车行经纪人")) {
                            AsyncExecutor.execute(new SubmitOrderTask(InsuranceOrderFragment.this, orderType, images, plateNo, vinNo, company));
                        } else {
                            createOrder(images, plateNo, vinNo, company);
                        }
                    }
                });
            }
        } else {
            DialogUtils.showToast("您还没有填写车牌号或车架号");
        }
    }

    /**
     * Builds a CreateOrderForm from the uploaded image list and the chosen identifiers and
     * company, then launches InsuranceCoverBranchActivity with it.
     */
    private void createOrder(List<String> images, String plate, String vin, String company) {
        // 生成下单表单
        CreateOrderForm form = new CreateOrderForm();
        CreateOrderForm.OrderContent content = new CreateOrderForm.OrderContent();
        // 咨询内容
        content.setTextIntro(contentView.getTextContent());
        // 询价图片
        content.setImgIntro(images);
        // 车牌号
        content.setCarNo(plate);
        // 车架号
        content.setVinNo(vin);
        //投保公司
        if (StringUtils.isNotEmpty(company)) {
            if (mainType.equals("示例车行经纪人")) {
                form.setOrderType(orderType);
            } else {
                form.setOrderType("直赔");
            }
            content.setInsuranceCompany(company);
            EventTracker.trackEvent(getActivity(), "ClickDirectClaim", "点击直赔（出险维修下单）", 1);
        } else {
            //非直赔
            form.setOrderType("非直赔");
            EventTracker.trackEvent(getActivity(), "ClickNonDirectClaim", "点击非直赔（出险维修下单）", 1);
        }
        form.setOrderContent(content);
        InsuranceCoverBranchActivity.launch(getActivity(), form);
    }

    /**
     * Must run before anything reads mainType or orderType, since both are set here.
     */
    public void initViews(View container) {
        plateView = (NewPlateView) container.findViewById(R.id.pv_plate);
        contentView = (EnquiryContentView) container.findViewById(R.id.consult_content);
        coverGroup = (RadioGroup) container.findViewById(R.id.rg_is_covered);
        nonCoverButton = (RadioButton) container.findViewById(R.id.rb_feizhipei);
        coverButton = (RadioButton) container.findViewById(R.id.rb_zhipei);
        questionIcon = (ImageView) container.findViewById(R.id.iv_question);
        companyText = (TextView) container.findViewById(R.id.tv_insuranceCompany);
        companyLayout = (FrameLayout) container.findViewById(R.id.fl_company);
        submitView = (TextView) container.findViewById(R.id.tv_submit);
        claimTypeText = (TextView) container.findViewById(R.id.tv_choose_claim_type);
        mainType = JavaLoginInfo.get().getBroker().getMainType();
        // Brokers pick the claim type from the wheel picker instead of the two radio buttons.
        if (mainType.equals("示例车行经纪人")) {
            claimTypeText.setVisibility(View.VISIBLE);
            coverGroup.setVisibility(View.GONE);
            orderType = "示例直赔";
        }
        // The listener is always attached, but the text is shown only for brokers.
        claimTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClaimTypePicker();
            }
        });
        questionIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionInsuranceDialog.newInstance(getString(R.string.insurance_order)).show(getFragmentManager(), " ");
            }
        });
    }

    /**
     * Replaces companies with a fresh array holding each element's string form, in server order.
     */
    private void setCompanies(JSONArray companyArray) {
        companies = new String[companyArray.size()];
        for (int i = 0; i < companyArray.size(); i++) {
            companies[i] = companyArray.get(i).toString();
        }
    }

    private void showClaimTypePicker() {
        // Saves the shown claim type so cancel can restore it.
        orderType = claimTypeText.getText().toString().trim();
        LayoutInflater factory = LayoutInflater.from(getActivity());
        final View wheelView = factory.inflate(R.layout.wheel_view, null);
        final TextView cancel = (TextView) wheelView.findViewById(R.id.cancel);
        final TextView sure = (TextView) wheelView.findViewById(R.id.sure);
        final WheelView wv = (WheelView) wheelView.findViewById(R.id.wheel_view_wv);
        // Items are added in a fixed order, so index 0 is "示例直赔", 1 "直赔" and 2 "非直赔";
        // claimTypeIndex relies on this order.
        wv.setOffset(2);
        List<String> list = new ArrayList<String>();
        list.add("示例直赔");
        list.add("直赔");
        list.add("非直赔");
        wv.setItems(list);
        // Opens on the last confirmed entry rather than always at the top.
        wv.setSeletion(claimTypeIndex);
        // Not cancelable, so the dialog closes only through sure or cancel.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(wheelView).setCancelable(false).show();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String claimType = wv.getSeletedItem();
                claimTypeIndex = wv.getSeletedIndex();
                claimTypeText.setText(claimType);
                orderType = claimType;
                // "非直赔" needs no insurer, so the row is hidden; any other type reloads that type's
                // insurer list.
                if (claimType.equals("非直赔")) {
                    companyText.setText("");
                    companyLayout.setVisibility(View.GONE);
                } else {
                    AsyncExecutor.execute(new InsuranceCompanyTask(InsuranceOrderFragment.this, claimType));
                    // Drops the list for the old type, so the company row does nothing until
                    // setCompanies stores the new one.
                    companies = null;
                    companyLayout.setVisibility(View.VISIBLE);
                }
                // Cleared in both branches so a company picked under the previous claim type is
                // never submitted.
                companyText.setText("");
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the caption saved when the picker opened; orderType and claimTypeIndex
                // stay unchanged.
                claimTypeText.setText(orderType);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so each visible period is
        // reported once.
        MobclickAgent.onPageStart("出险下单页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("出险下单页面");
    }

    /**
     * 按理赔类型获取投保公司列表
     */
    private static final class InsuranceCompanyTask extends WeakTask<InsuranceOrderFragment, JSONArray> {

        /**
         * Claim type sent to the server; it selects which insurers are returned.
         */
        private String claimType;

        InsuranceCompanyTask(InsuranceOrderFragment target, String claimType) {
            super(target);
            this.claimType = claimType;
        }

        @Override
        public JSONArray call() throws InternalException {
            // Runs off the UI path through AsyncExecutor; the result goes to onSuccess and any
            // failure to onError.
            return new InsuranceApi().listCompensationCompanies(claimType);
        }

        @Override
        public void onError(Exception e) {
            // The server's error message is appended in parentheses to the fixed prompt.
            getTarget().showMessage("获取投保公司信息失败！（" + e.getMessage() + "）");
        }

        @Override
        public void onSuccess(JSONArray obj) {
            // Stores the list so the company row can open the selection screen.
            getTarget().setCompanies(obj);
        }
    }

    /**
     * Broker-only step: asks OrderApi to check the order type, plate and VIN before the form is
     * built, and holds the uploaded image list and company for createOrder.
     */
    private static final class SubmitOrderTask extends WeakTask<InsuranceOrderFragment, Boolean> {

        private String orderType;
        private List<String> images;
        private String plate;
        private String vin;
        private String company;

        public SubmitOrderTask(InsuranceOrderFragment target, String orderType, List<String> images, String plate, String vin, String company) {
            super(target);
            this.orderType = orderType;
            this.images = images;
            this.plate = plate;
            this.vin = vin;
            this.company = company;
        }

        @Override
        public Boolean call() throws InternalException {
            // Either plate or vin is null, because submitOrder keeps only the checked one.
            return new OrderApi().checkHsDoRiskOrder(orderType, plate, vin);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // Shows the failure message; confirming it calls DialogHelper.handleErrorConfirm.
            DialogHelper.showErrorDialog(getTarget().getActivity(), e.getMessage(),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DialogHelper.handleErrorConfirm(getTarget().getActivity());
                }
            });
        }

        @Override
        public void onSuccess(Boolean obj) {
            // The returned Boolean is not examined; any call that does not fail leads on to
            // createOrder.
            getTarget().createOrder(images, plate, vin, company);
        }
    }
}
