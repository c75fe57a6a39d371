/*
 * Builds an insurance enquiry, checks it and submits it, starting from a form that can be
 * pre-filled from a serialized "bean" argument. While the form is open, company-name tasks fill
 * the two pickers, and a plate broadcast triggers a car-info lookup that shows the insurance due
 * date. On submit, submitEnquiry validates the form and sorts the images into local and remote
 * lists, then uploads the local ones. It next runs PayCheckTask, which waits for a "getPassword"
 * broadcast, hashes that password into the enquiry and runs EnquirySubmitTask. That task either
 * opens the quote screen or, for error code 9998, offers a lookup of the existing order through
 * OrderDetailTask. The submit button stays disabled while this chain runs and is re-enabled on
 * each failure path shown.
 */
package cn.solnetro.branch.insurance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.api.CarInfoApi;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.enquiry.bean.EnquiryDetail;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.bean.EnquiryInsuranceEntity;
import cn.solnetro.base.enquiry.bean.InsuranceEnquiryData;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.base.pay.PayPasswordSetActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.EnquiryApi;
import cn.solnetro.branch.api.InsuranceApi;
import cn.solnetro.branch.bean.InsuranceCompanyBean;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.activity.SelectInsuranceCompanyActivity;
import cn.solnetro.branch.common.view.EnquiryContentView;
import cn.solnetro.branch.common.view.NewPlateView;
import cn.solnetro.branch.common.view.QuestionInsuranceDialog;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.activity.OrderDetailActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.bean.OrderItem;
import cn.solnetro.branch.pay.activity.PayEnquiryAmountInputActivity;
import cn.solnetro.branch.quote.activity.QuoteActivity;
import cn.solnetro.branch.util.DialogHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.blankj.utilcode.utils.EncryptUtils;
import com.sawa.module.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the enquiry form; the static WeakTask subclasses below reach the fragment only through
 * getTarget() and a cast.
 */
public class InsuranceEnquiryFragment extends BaseFragment {
    private TextView dueTimeText;
    private Space spacer;
    private NewPlateView plateView;
    private RadioGroup intentGroup;
    private RadioGroup typeGroup;
    private TextView originCompanyText;
    private FrameLayout originCompanyLayout;
    private RadioGroup customerTypeGroup;
    private EnquiryContentView contentView;
    private TextView submitButton;
    private FrameLayout intentCompanyLayout;
    private TextView intentCompanyText;
    /**
     * Set only from the "bean" argument; submitEnquiry reads plate and VIN from plateView instead.
     */
    private String plate;
    /**
     * Company names chosen through the pickers or pre-filled from the bean; intentCompany must be
     * non-empty before a submit can proceed.
     */
    private String originCompany;
    private String intentCompany;
    /**
     * Both picker receivers listen on the same action, so this flag records which picker was
     * opened last and lets only the matching receiver apply the result.
     */
    private boolean pickingOrigin;
    /**
     * Null until the company-list tasks succeed; until then the picker click handlers return
     * without doing anything.
     */
    private String[] intentCompanyNames;
    private String[] originCompanyNames;
    /**
     * Created in initViews and cleared at the start of each submit; remoteImageUrls also collects
     * the uploaded URLs and is handed to the enquiry as the same list object.
     */
    private List<String> localImagePaths;
    private List<String> remoteImageUrls;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreateContent
     * registered.
     */
    private BroadcastReceiver plateReceiver;
    private RadioButton newInsuranceButton;
    private RadioButton platformButton;
    private RadioButton publicButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_insurance_enquiry;
    }

    @Override
    protected void onCreateContent(final View view, Bundle savedInstanceState) {
        super.onCreateContent(view, savedInstanceState);

        // Must run before the bean pre-fill below, because it assigns every view and creates the
        // image lists that the pre-fill and submit use.
        initViews(getContentView());
        if (getArguments() != null) {
            EnquiryDetail bean = (EnquiryDetail) getArguments().getSerializable("bean");
            if (bean != null) {
                EnquiryEntity main = bean.getMain();
                Object extra = bean.getExtra();
                // An empty car number is shown, and stored in plate, as "暂无".
                plateView.setPlate(StringUtils.isEmpty(main.getCarNo()) ? "暂无" : main.getCarNo()); //车牌号
                plate = StringUtils.isEmpty(main.getCarNo()) ? "暂无" : main.getCarNo();
                contentView.setTextContent(StringUtils.isEmpty(main.getContent()) ? "暂无" : main.getContent()); //问题
                if (extra instanceof EnquiryInsuranceEntity) {
                    EnquiryInsuranceEntity insuranceExtra = (EnquiryInsuranceEntity) extra;
                    // 保险类型
                    newInsuranceButton.setChecked(!insuranceExtra.isRenewal());

                    // The intention and customer-type buttons are set by exact text comparison, so
                    // any other stored value only unchecks that button.
                    platformButton.setChecked("平台推荐".equals(insuranceExtra.getIntention()));
                    publicButton.setChecked("公户".equals(insuranceExtra.getCustomerType()));

                    originCompany = insuranceExtra.getOriginCompany();
                    originCompanyText.setText(insuranceExtra.getOriginCompany());
                    intentCompany = insuranceExtra.getIntentCompany();
                    intentCompanyText.setText(insuranceExtra.getIntentCompany());
                    // The stored image list is a JSON array string; its entries become pending
                    // images, and those starting with "http" are later kept as remote URLs rather
                    // than uploaded.
                    List<String> list = JSON.parseArray(insuranceExtra.getImageList(), String.class);
                    contentView.setNeedUpImgList(list);
                }
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(getActivity(), "ClickSubmission1","点击保险询价提交按钮",1);
                submitEnquiry();
            }
        });
        originCompanyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until OriginCompanyTask has filled the names.
                if (originCompanyNames == null || originCompanyNames.length <= 0) {
                    return;
                }
                // Set before the receiver is registered, so a result that arrives after the other
                // picker was opened is ignored.
                pickingOrigin = true;
                BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (!pickingOrigin) {
                            return;
                        }
                        // The chosen name comes back in the "SelectInsuranceCompany" extra.
                        originCompany = intent.getStringExtra("SelectInsuranceCompany");
                        originCompanyText.setText(originCompany);
                    }
                }, "cn.solnetro.branch.ORIGIN_INSURANCE_COMPANY");
                SelectInsuranceCompanyActivity.launch(originCompanyNames);
            }
        });
        intentCompanyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (intentCompanyNames == null || intentCompanyNames.length <= 0) {
                    return;
                }
                // This receiver uses the same action string as the origin picker; the cleared flag
                // is what keeps the two results apart.
                pickingOrigin = false;
                BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (pickingOrigin) {
                            return;
                        }
                        intentCompany = intent.getStringExtra("SelectInsuranceCompany");
                        intentCompanyText.setText(intentCompany);
                    }
                }, "cn.solnetro.branch.ORIGIN_INSURANCE_COMPANY");
                SelectInsuranceCompanyActivity.launch(intentCompanyNames);
            }
        });
        // Each non-empty PLATE_STR broadcast starts a separate CarInfoTask, so several plates
        // entered in a row cause several lookups.
        plateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String plateStr = intent.getStringExtra("PLATE_STR");
                if (StringUtils.isNotEmpty(plateStr)) {
                    AsyncExecutor.execute(new CarInfoTask(InsuranceEnquiryFragment.this, plateStr));
                }
            }
        };
        BroadcastHelper.getManager().registerReceiver(plateReceiver, "cn.solnetro.branch.GET_PLATE_STR");
        // The two company-list loads run independently; either picker works as soon as its own
        // list has arrived.
        AsyncExecutor.execute(new InsuranceCompanyListTask(this));
        AsyncExecutor.execute(new OriginCompanyTask(this));
    }

    /**
     * Looks up car data for a plate and, if the lookup returns a car, shows its insurance due
     * time.
     */
    private static final class CarInfoTask extends WeakTask {
        private final String plate;

        CarInfoTask(InsuranceEnquiryFragment target, String plate) {
            super(target);
            this.plate = plate;
        }

        @Override
        public Object call() throws InternalException {
            return fetchCarInfo();
        }

        public CarInfo fetchCarInfo() throws InternalException {
            return new CarInfoApi().fetchCarInfo(plate);
        }

        @Override
        public void onSuccess(Object result) {
            applyCarInfo((CarInfo) result);
        }

        public void applyCarInfo(CarInfo info) {
            // A null CarInfo is ignored silently; only exceptions reach onError's toast.
            if (info != null) {
                ((InsuranceEnquiryFragment) getTarget()).showDueTime(info);
            }
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取车辆信息失败！（" + e.getMessage() + ")");
        }
    }

    /**
     * Loads the companies offered for this insurance and turns them into the intent picker's name
     * array.
     */
    private static final class InsuranceCompanyListTask extends WeakTask {
        InsuranceCompanyListTask(InsuranceEnquiryFragment target) {
            super(target);
        }

        @Override
        public Object call() {
            return fetchInsuranceCompanies();
        }

        public List<InsuranceCompanyBean> fetchInsuranceCompanies() {
            return new InsuranceApi().listInsuranceCompanies();
        }

        @Override
        public void onSuccess(Object result) {
            applyInsuranceCompanies((List<InsuranceCompanyBean>) result);
        }

        /**
         * Converts the beans to their insurance names through setIntentCompanyNames.
         */
        public void applyInsuranceCompanies(List<InsuranceCompanyBean> companyNames) {
            ((InsuranceEnquiryFragment) getTarget()).setIntentCompanyNames(companyNames);
        }

        /**
         * Failure only shows a message, and intentCompanyNames stays null, so the intent picker
         * stays inert.
         */
        @Override
        public void onError(Exception e) {
            ((InsuranceEnquiryFragment) getTarget()).showMessage("获取投保公司信息失败！（" + e.getMessage() + "）");
        }
    }

    /**
     * Loads the full company list as a JSONArray for the origin picker.
     */
    private static final class OriginCompanyTask extends WeakTask {
        OriginCompanyTask(InsuranceEnquiryFragment target) {
            super(target);
        }

        @Override
        public Object call() throws InternalException {
            return fetchOriginCompanies();
        }

        public JSONArray fetchOriginCompanies() throws InternalException {
            return new InsuranceApi().listAllInsuranceCompanies();
        }

        @Override
        public void onSuccess(Object result) {
            applyOriginCompanies((JSONArray) result);
        }

        public void applyOriginCompanies(JSONArray companyNames) {
            ((InsuranceEnquiryFragment) getTarget()).setOriginCompanyNames(companyNames);
        }

        /**
         * On failure originCompanyNames stays null and the origin picker does nothing when tapped.
         */
        @Override
        public void onError(Exception e) {
            ((InsuranceEnquiryFragment) getTarget()).showMessage("获取原投保公司信息失败！（" + e.getMessage() + "）");
        }
    }

    /**
     * Only a non-empty due time is shown; it replaces the spacer in the layout, and nothing hides
     * it again later.
     */
    private void showDueTime(CarInfo info) {
        String insuranceDueTime = info.getInsuranceDueTime();
        if (StringUtils.isNotEmpty(insuranceDueTime)) {
            dueTimeText.setText("保险到期时间：" + insuranceDueTime + ",保险到期前三个月内可以投保");
            dueTimeText.setVisibility(View.VISIBLE);
            spacer.setVisibility(View.GONE);
        }
    }

    /**
     * Runs in order: pick plate or VIN, validate, build the enquiry, track events, check the
     * companies, sort the images, then start the upload chain.
     */
    private void submitEnquiry() {
        String plate;
        String vin;
        // Whichever identifier is not in use is reset to its placeholder, so only one of plate or
        // VIN is sent; e.g. in plate mode, vin becomes "添加车架号" and setVinNo receives null.
        if (plateView.isPlateChecked()) {
            plateView.setVin("添加车架号");
        } else {
            plateView.setPlate("添加车牌号");
        }

        plate = plateView.getPlate();
        vin = plateView.getVin();

        // Rejects the form only when both identifiers are empty or still show their placeholder
        // text.
        if ((isEmpty(plate) || "添加车牌号".equals(plate)) && (isEmpty(vin) || "添加车架号".equals(vin))) {
            DialogUtils.showToast("您还没有填写车牌号或车架号");
            return;
        }

        final InsuranceEnquiryData enquiry = new InsuranceEnquiryData();
        enquiry.setCarNo((plate == null || plate.equals("添加车牌号")) ? null : plate);    // 车牌号
        enquiry.setVinNo((vin == null || vin.equals("添加车架号")) ? null : vin); // 车架号
        enquiry.setContent(contentView.getTextContent()); // 咨询内容

        // The origin company is attached only when the new-insurance button is unchecked, which
        // matches the picker being hidden in that case.
        if (StringUtils.isNotEmpty(originCompany) && !newInsuranceButton.isChecked()) {
            enquiry.setOriginCompany(originCompany); // 原投保公司
        }
        // These values are the labels of the checked buttons, taken by getCheckedText, so the
        // server receives the visible button text.
        enquiry.setIntention(getCheckedText(intentGroup));
        enquiry.setCustomerType(getCheckedText(customerTypeGroup)); // 客户类型
        // Renewal is true only when the checked type label is exactly "续保".
        enquiry.setRenewal("续保".equals(getCheckedText(typeGroup)));

        //意向
        if (enquiry.getIntention().equals("平台推荐")) {
            EventTracker.onEvent(getActivity(), "ClickRecommend","点击平台推荐（保险）",1);
        } else {
            EventTracker.onEvent(getActivity(), "ClickAgreement","点击与上年相同（保险）",1);
        }

        //原投保保险类型
        if (enquiry.isRenewal()) {
            EventTracker.onEvent(getActivity(), "ClickRenewInsurance","点击续保（保险）",1);
        } else {
            EventTracker.onEvent(getActivity(), "ClickNewCar","点击新车（保险）",1);
        }

        //客户类型
        if (enquiry.getCustomerType().equals("个人")) {
            EventTracker.onEvent(getActivity(), "ClickPersonal","点击个人（保险）",1);
        } else {
            EventTracker.onEvent(getActivity(), "ClickPublicHousehold","点击公户（保险）",1);
        }

        // A renewal needs an origin company; this reads the enquiry, so an origin chosen while new
        // insurance was checked does not count.
        if (enquiry.isRenewal() && StringUtils.isEmpty(enquiry.getOriginCompany())) {
            DialogUtils.showToast("您还没有选择原投保公司");
            return;
        }
        if (StringUtils.isEmpty(intentCompany)) {
            DialogUtils.showToast("您还没有本次投保公司");
            return;
        } else {
            enquiry.setIntentCompany(intentCompany); // 意向公司
        }

        // Cleared so that paths and URLs from an earlier, failed attempt are not submitted again.
        localImagePaths.clear();
        remoteImageUrls.clear();

        List<String> needUpLoadImagePaths = contentView.getNeedUpLoadImagePaths();
        for (String it : needUpLoadImagePaths) {
            if (!it.startsWith("http")) {
                localImagePaths.add(it);
            } else {
                remoteImageUrls.add(it);
            }
        }
        // Disabled until the chain ends; the upload error, empty-image, pay-check error and
        // password-branch paths each re-enable it.
        submitButton.setEnabled(false);
        AsyncExecutor.execute(new ImageUploadTask<Activity>(getActivity(), localImagePaths) {
            @Override
            public void onUploaded(List<String> uploadedUrls) {
                // Uploaded URLs are appended after the already-remote ones, so at least one image
                // from either source is needed to continue.
                if (ListUtils.isNotEmpty(uploadedUrls)) {
                    remoteImageUrls.addAll(uploadedUrls);
                }
                if (ListUtils.isEmpty(remoteImageUrls)) {
                    DialogUtils.showToast("必须上传询价图片");
                    submitButton.setEnabled(true);
                } else {
                    enquiry.setImageList(remoteImageUrls);
                    // Only reached with a non-empty image list; the enquiry object is carried
                    // forward into the password step.
                    AsyncExecutor.execute(new PayCheckTask(InsuranceEnquiryFragment.this, enquiry));
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                submitButton.setEnabled(true);
            }
        });

    }

    /**
     * Shows the loading dialog, then either opens the pay-password setup or waits for a pay
     * password before submitting.
     */
    private static final class PayCheckTask extends WeakTask {
        private final InsuranceEnquiryData enquiryData;

        PayCheckTask(InsuranceEnquiryFragment target, InsuranceEnquiryData enquiryData) {
            super(target);
            this.enquiryData = enquiryData;
        }

        @Override
        public void onStart() {
            DialogHelper.showLoading(((InsuranceEnquiryFragment) getTarget()).getActivity());
        }

        @Override
        public Object call() {
            return queryPayStatus();
        }

        /**
         * Returns true without a request, so handlePayStatus takes the password branch.
         */
        public Boolean queryPayStatus() {
            return true;
        }

        @Override
        public void onSuccess(Object result) {
            handlePayStatus((Boolean) result);
        }

        public void handlePayStatus(Boolean isUserPayPasswordSet) {
            // A null or false status opens the pay-password setup screen instead of collecting a
            // password.
            if (isUserPayPasswordSet == null || !isUserPayPasswordSet) {
                PayPasswordSetActivity.launch(((InsuranceEnquiryFragment) getTarget()).getActivity(), null);
            } else {
                ((InsuranceEnquiryFragment) getTarget()).submitButton.setEnabled(true);
                // Waits for the "getPassword" broadcast from PayPasswordInputFragment; that
                // fragment sends an empty password when input was not finished, and this is
                // treated as a cancelled payment.
                BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String passwordStr = intent.getStringExtra("password");
                        if (StringUtils.isEmpty(passwordStr)) {
                            DialogHelper.hideLoading(((InsuranceEnquiryFragment) getTarget()).getActivity());
                            DialogUtils.showToast("支付已取消");
                            return;
                        }
                        JavaLoginInfo loginInfo = JavaLoginInfo.get();
                        // With no login info, brokerId stays null and string concatenation inserts
                        // the text "null".
                        Long brokerId = null;
                        if (loginInfo != null) {
                            brokerId = loginInfo.getBroker().getId();
                        }
                        // The hash is the lowercase hex MD5 of the password, broker id and the
                        // literal joined together; e.g. password "123456" with broker 42 hashes
                        // "12345642经纪人".
                        String payPassword = EncryptUtils.encryptMD5ToString(passwordStr + brokerId + "经纪人").toLowerCase();
                        enquiryData.setPayPassword(payPassword);
                        AsyncExecutor.execute(new EnquirySubmitTask((InsuranceEnquiryFragment) getTarget(), enquiryData));
                    }
                }, "getPassword");
                // The receiver is registered before this screen opens, so a password sent from it
                // is not missed.
                PayEnquiryAmountInputActivity.launch(((InsuranceEnquiryFragment) getTarget()).getActivity());
            }
        }

        @Override
        public void onFinish() {
            // Hides the loading dialog from onStart; a submit started later shows its own.
            DialogHelper.hideLoading(((InsuranceEnquiryFragment) getTarget()).getActivity());
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // After an error the user can retry, because the submit button is re-enabled.
            DialogUtils.showToast("请求失败，请重试");
            ((InsuranceEnquiryFragment) getTarget()).submitButton.setEnabled(true);
        }
    }

    /**
     * Sends the finished enquiry; on success it opens the quote screen, and on error code 9998 it
     * offers to view the existing order.
     */
    private static final class EnquirySubmitTask extends WeakTask {
        private InsuranceEnquiryData enquiryData;

        EnquirySubmitTask(InsuranceEnquiryFragment target, InsuranceEnquiryData enquiryData) {
            super(target);
            this.enquiryData = enquiryData;
        }

        @Override
        public void onStart() {
            DialogHelper.showLoading(((InsuranceEnquiryFragment) getTarget()).getActivity());
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitEnquiry();
        }

        public EnquiryEntity submitEnquiry() throws ApiException, HttpException, InternalException {
            // May throw ApiException, HttpException or InternalException; all of them arrive in
            // onError.
            return new EnquiryApi().createInsuranceEnquiry(enquiryData);
        }

        @Override
        public void onSuccess(Object result) {
            onEnquirySuccess((EnquiryEntity) result);
        }

        public void onEnquirySuccess(EnquiryEntity enquiryEntity) {
            DialogUtils.showToast("提交询价成功！");
            // Opens quotes for the new enquiry id with type "保险", then finishes the host activity
            // so Back does not return to the filled form.
            QuoteActivity.startWithType(((InsuranceEnquiryFragment) getTarget()).getActivity(), enquiryEntity.getId(), "保险");
            ((InsuranceEnquiryFragment) getTarget()).getActivity().finish();
        }

        @Override
        public void onError(Exception e) {
            // 9998: an order for this car already exists
            if (e instanceof ApiException && ((ApiException) e).getErrorCode() == 9998) {
                Log.e("DEV", e.getMessage());
                // The dialog shows the server's error message, with a cancel button and a button
                // that looks up the existing order.
                View messageView = ((InsuranceEnquiryFragment) getTarget()).getActivity().getLayoutInflater().inflate(R.layout.dialog_repeat_order, null);
                final AlertDialog alertDialog = new AlertDialog.Builder(((InsuranceEnquiryFragment) getTarget()).getActivity()).create();
                alertDialog.setView(messageView);
                TextView button_cancel = (TextView) messageView.findViewById(R.id.tv_cancel);
                TextView button_goCheck = (TextView) messageView.findViewById(R.id.tv_go_check);
                TextView deteilsTxt = (TextView) messageView.findViewById(R.id.tv_des);
                deteilsTxt.setText(e.getMessage());
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                button_goCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lookup uses the car number stored in the enquiry, so a VIN-only
                        // enquiry passes null here.
                        AsyncExecutor.execute(new OrderDetailTask((InsuranceEnquiryFragment) getTarget(), enquiryData.getCarNo()));
                    }
                });
                alertDialog.show();
            } else {
                DialogUtils.showToast("提交询价失败！(" + e.getMessage() + ")");
            }
            LogUtils.stackTraceToString(e);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // The loading dialog closes whether the submit succeeded or failed.
            DialogHelper.hideLoading(((InsuranceEnquiryFragment) getTarget()).getActivity());
        }
    }

    /**
     * Fetches the insurance order for a car number and opens its detail screen.
     */
    private static final class OrderDetailTask extends WeakTask {
        private String carNo;

        public OrderDetailTask(InsuranceEnquiryFragment target, String carNo) {
            super(target);
            this.carNo = carNo;
        }

        @Override
        public Object call() throws InternalException {
            return fetchOrder();
        }

        public OrderItem fetchOrder() throws InternalException {
            // Requests the order of type "保险" for the given car.
            return new OrderApi().getOrderByCar(carNo, "保险");
        }

        @Override
        public void onSuccess(Object result) {
            openOrderDetail((OrderItem) result);
        }

        public void openOrderDetail(OrderItem orderItem) {
            // Opens the detail screen with the order's id, type and status, and a fixed last
            // argument of 0.
            OrderDetailActivity.start(((InsuranceEnquiryFragment) getTarget()).getActivity(), Long.valueOf(orderItem.getId()), orderItem.getOrderType(),
                    orderItem.getStatus(), 0);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.showToast("查看订单失败：(" + e.getMessage() + ")");
        }
    }

    /**
     * Returns the label of the first checked child, or null when none is checked; every child must
     * be a RadioButton or the cast throws.
     */
    private String getCheckedText(RadioGroup radioGroup) {
        String balanceTypeParam = null;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            final RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (radioButton.isChecked()) {
                balanceTypeParam = radioButton.getText().toString();
                break;
            }
        }
        return balanceTypeParam;
    }

    /**
     * Indexes beyond the end are clamped to the last child, so 10 with three children checks child
     * 2; the index must not be negative.
     */
    private void setCheckedIndex(RadioGroup radioGroup, int index) {
        if (index > radioGroup.getChildCount() - 1) {
            ((RadioButton) radioGroup.getChildAt(radioGroup.getChildCount() - 1)).setChecked(true);
        } else {
            ((RadioButton) radioGroup.getChildAt(index)).setChecked(true);
        }
    }

    public void initViews(View view) {
        // The lists are created here, once per view creation, and submitEnquiry clears and reuses
        // them.
        localImagePaths = new ArrayList<>();
        remoteImageUrls = new ArrayList<>();
        plateView = (NewPlateView) view.findViewById(R.id.pv_plate);
        dueTimeText = (TextView) view.findViewById(R.id.tv_insuranceDueTime);
        spacer = (Space) view.findViewById(R.id.sp);
        intentGroup = (RadioGroup) view.findViewById(R.id.rg_insurance_intention);
        typeGroup = (RadioGroup) view.findViewById(R.id.rg_insurance_type);
        originCompanyText = (TextView) view.findViewById(R.id.tv_origin_insurance_company);
        originCompanyLayout = (FrameLayout) view.findViewById(R.id.fl_origin_insurance_company);
        customerTypeGroup = (RadioGroup) view.findViewById(R.id.rg_customer_type);
        contentView = (EnquiryContentView) view.findViewById(R.id.consult_content);
        submitButton = (TextView) view.findViewById(R.id.tv_submit);
        intentCompanyLayout = (FrameLayout) view.findViewById(R.id.fl_intent_insurance_company);
        intentCompanyText = (TextView) view.findViewById(R.id.tv_intent_insurance_company);
        newInsuranceButton = (RadioButton) view.findViewById(R.id.rg_insurance_type_new);
        platformButton = (RadioButton) view.findViewById(R.id.rg_insurance_type_platform);
        publicButton = (RadioButton) view.findViewById(R.id.rg_insurance_type_public);

        // Hides the origin-company picker when new insurance is chosen, which matches
        // submitEnquiry ignoring originCompany in that case.
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == newInsuranceButton.getId()) {
                    originCompanyLayout.setVisibility(View.GONE);
                } else {
                    originCompanyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // an index past the end checks the last button
        setCheckedIndex(intentGroup, 10);
        // Runs after the listener is installed, so checking the default type also sets the
        // visibility of the origin-company picker.
        setCheckedIndex(typeGroup, 10);
        setCheckedIndex(customerTypeGroup, 10);
        ImageView icon_question = (ImageView) view.findViewById(R.id.iv_question);
        icon_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the insurance enquiry help text in a dialog.
                QuestionInsuranceDialog
                        .newInstance(getString(R.string.insurance_enquiry))
                        .show(getFragmentManager(), " ");
            }
        });
    }

    /**
     * Builds the picker's names in list order from each bean's insurance name.
     */
    private void setIntentCompanyNames(List<InsuranceCompanyBean> list) {
        intentCompanyNames = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            intentCompanyNames[i] = list.get(i).getInsuranceName();
        }
    }

    /**
     * Uses each element's toString, so each entry is expected to be a plain name.
     */
    private void setOriginCompanyNames(JSONArray list) {
        originCompanyNames = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            originCompanyNames[i] = list.get(i).toString();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the plate receiver, so CarInfoTask is not started after the fragment is
        // gone.
        BroadcastHelper.getManager().unregister(plateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so that page-time tracking covers only the time the
        // page is visible.
        MobclickAgent.onPageStart("保险询价页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("保险询价页面");
    }
}
