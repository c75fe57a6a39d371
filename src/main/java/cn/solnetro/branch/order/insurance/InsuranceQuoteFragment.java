/*
 * Collects a plate number or VIN, inquiry images, a text note and an insurer name, then builds a
 * CreateOrderForm and hands it to the appointment screen. CompanyLoadTask loads the insurer names
 * once per initViews and stores them in companyNames. Tapping the company row does nothing until
 * that list exists. After it loads, a tap registers a one-shot local broadcast receiver and opens
 * the selection screen, and the receiver writes the picked name into insuranceCompanyText.
 * submitOrder validates the inputs and reads the insurer from that label. It uploads the images
 * first and builds the form only in the upload callback.
 */
package cn.solnetro.branch.order.insurance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.SelectInsuranceCompanyActivity;
import cn.solnetro.branch.common.view.EnquiryContentView;
import cn.solnetro.branch.common.view.NewPlateView;
import cn.solnetro.branch.common.view.QuestionInsuranceDialog;
import cn.solnetro.branch.order.activity.AppointmentInfoActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.quote.bean.CreateOrderForm;

import com.alibaba.fastjson.JSONArray;
import com.sawa.module.base.BaseFragment;

import java.util.List;

public class InsuranceQuoteFragment extends BaseFragment {

    private NewPlateView plateView;
    private EnquiryContentView consultContentView;
    private TextView insuranceCompanyText;
    private FrameLayout companyLayout;
    private TextView submitButton;
    /**
     * Null until CompanyLoadTask succeeds, and it stays null after a load error. An empty array
     * has the same effect, so the company row ignores taps in both cases.
     */
    private String[] companyNames;
    /**
     * At most one receiver is outstanding at a time. It is cleared when it fires, when a later tap
     * replaces it, or in onDestroyView.
     */
    private BroadcastReceiver pendingCompanyReceiver;

    @Override protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // The views must be bound here, before the listeners below are attached, because the
        // listeners and submitOrder use these fields.
        bindViews(getContentView());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is tracked before validation, so taps that submitOrder later rejects are
                // counted too.
                ClickTracker.trackSubmitOrder();
                InsuranceQuoteFragment.this.submitOrder();
            }
        });
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Listens once for the company picked on the selection screen
                final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(InsuranceQuoteFragment.this.getContext());
                IntentFilter companyFilter = new IntentFilter();
                companyFilter.addAction("cn.solnetro.branch.ORIGIN_INSURANCE_COMPANY");
                BroadcastReceiver companyReceiver = new BroadcastReceiver() {
                    @Override public void onReceive(Context context, Intent intent) {
                        String company = intent.getStringExtra("SelectInsuranceCompany");
                        // An empty extra leaves the label's previous text. The receiver still
                        // unregisters below.
                        if (StringUtils.isNotEmpty(company)) {
                            insuranceCompanyText.setText(company);
                        }
                        broadcastManager.unregisterReceiver(this);
                        // The field is cleared only if it still refers to this receiver, so a
                        // receiver registered by a later tap is not lost.
                        if (pendingCompanyReceiver == this) {
                            pendingCompanyReceiver = null;
                        }
                    }
                };
                // Until the company list has loaded, the selection screen is not opened and no
                // receiver is registered. A receiver left from an earlier tap is replaced.
                if (companyNames != null && companyNames.length > 0) {
                    if (pendingCompanyReceiver != null) {
                        broadcastManager.unregisterReceiver(pendingCompanyReceiver);
                    }
                    pendingCompanyReceiver = companyReceiver;
                    broadcastManager.registerReceiver(companyReceiver, companyFilter);
                    SelectInsuranceCompanyActivity.launch(companyNames);
                }
            }
        });

        // The result comes back through the task's onSuccess or onError, which forward it to the
        // fragment obtained from getTarget.
        AsyncExecutor.execute(new CompanyLoadTask(this));
    }

    /**
     * call performs the request, and the result or exception is passed to onSuccess or onError.
     * Both of those cast the target back to InsuranceQuoteFragment.
     */
    private static final class CompanyLoadTask extends WeakTask {

        CompanyLoadTask(InsuranceQuoteFragment fragment) {
            super(fragment);
        }

        @Override public Object call() throws InternalException {
            return fetchCompanies();
        }

        @Override public void onSuccess(Object result) {
            deliverCompanies((JSONArray) result);
        }

        /**
         * After a failure companyNames stays unset, so the row stays inert until initViews runs
         * again.
         */
        @Override public void onError(Exception e) {
            ((InsuranceQuoteFragment) getTarget()).showMessage("获取投保公司信息失败！（" + e.getMessage() + "）");
        }

        public JSONArray fetchCompanies() throws InternalException {
            return new OrderApi().getInsuranceCompanies();
        }

        public void deliverCompanies(JSONArray result) {
            ((InsuranceQuoteFragment) getTarget()).setCompanyNames(result);
        }

    }

    /**
     * Replaces any earlier array with one string per JSON element, using each element's toString.
     * For example, a two-element array of names gives a String[2] in the same order.
     */
    private void setCompanyNames(JSONArray array) {
        companyNames = new String[array.size()];
        for (int i = 0; i < array.size(); i++) {
            companyNames[i] = array.get(i).toString();
        }
    }

    private void submitOrder() {
        // The plate view returns its placeholder text when nothing was entered
        String carNo = null;
        // The placeholder counts as no input, so carNo stays null when the plate view still shows
        // it.
        if (plateView.getPlate() != null && !plateView.getPlate().equals("添加车牌号")) {
            carNo = plateView.getPlate();
        }
        String vinNo = null;
        if (plateView.getVin() != null && !plateView.getVin().equals("添加车架号")) {
            vinNo = plateView.getVin();
        }
        // At least one of plate or VIN is required. For example, a placeholder plate with VIN "X"
        // gives carNo null and vinNo "X", and submission continues.
        if ((isEmpty(carNo) || "添加车牌号".equals(carNo)) && (isEmpty(vinNo) || "添加车架号".equals(vinNo))) {
            DialogUtils.showToast("您还没有填写车牌号或车架号");
            return;
        }
        // Whatever text the label shows is accepted as the insurer, whether or not it came from
        // the selection screen.
        final String companyName = insuranceCompanyText.getText().toString();
        if (StringUtils.isEmpty(companyName)) {
            showMessage("您还没有选择投保公司");
            return;
        }

        // Final copies are needed because the anonymous upload callback captures these values.
        final String finalCarNo = carNo;
        final String finalVinNo = vinNo;
        // The form is built only after the upload finishes, from the URLs the upload returns.
        AsyncExecutor.execute(new ImageUploadTask<Activity>(getActivity(), consultContentView.getNeedUpLoadImagePaths()) {
            @Override
            public void onUploaded(List<String> uploadUrls) {
                // An empty URL list blocks the order, so at least one inquiry image is mandatory.
                if (ListUtils.isEmpty(uploadUrls)) {
                    DialogUtils.showToast("必须上传询价图片");
                } else {
                    CreateOrderForm form = new CreateOrderForm();
                    form.setOrderType("任性");
                    CreateOrderForm.OrderContent orderContent = new CreateOrderForm.OrderContent();
                    form.setOrderContent(orderContent);
                    orderContent.setCarNo(finalCarNo);
                    orderContent.setVinNo(finalVinNo);
                    orderContent.setImgIntro(uploadUrls);
                    orderContent.setInsuranceCompany(companyName);
                    orderContent.setTextIntro(consultContentView.getTextContent());
                    // Plate and VIN are passed both inside the form and as separate arguments.
                    AppointmentInfoActivity.start(InsuranceQuoteFragment.this.getActivity(), form, orderContent.getCarNo(), orderContent.getVinNo());

                }
            }

        });
    }


    @Override protected int getLayoutId() {
        return R.layout.fragment_otherwise_order;
    }

    @Override public void onDestroyView() {
        // Unregistering here keeps a selection that arrives after the view is gone from writing
        // into a detached label.
        if (pendingCompanyReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(pendingCompanyReceiver);
            pendingCompanyReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Called from initViews with the content view. It also wires the question icon, which shows
     * the insurer description dialog.
     */
    public void bindViews(View view) {
        plateView = (NewPlateView) view.findViewById(R.id.pv_plate);
        consultContentView = (EnquiryContentView) view.findViewById(R.id.consult_content);
        insuranceCompanyText = (TextView) view.findViewById(R.id.tv_insuranceCompany);
        companyLayout = (FrameLayout) view.findViewById(R.id.fl_company);
        submitButton = (TextView) view.findViewById(R.id.tv_submit);
        ((ImageView) view.findViewById(R.id.iv_question)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionInsuranceDialog.newInstance(getString(R.string.insurance_company_desc)).show(getFragmentManager(), " ");
            }
        });
    }


}
