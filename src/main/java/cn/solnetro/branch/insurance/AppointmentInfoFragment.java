/*
 * Collects appointment details for an order passed in as a serialized form, checks them, and
 * submits the order. Order type and vehicle type decide which sections are shown, which fields are
 * required, and which page names go to analytics. Picking a map location sets the coordinates,
 * starts a tow-service price lookup, and unlocks the delivery-method picker. That picker loads its
 * labels asynchronously and shows them in a wheel; confirming a choice recomputes the displayed
 * total and rebate from the tow-service result. Submission goes through a confirm dialog, fills an
 * appointment entity, uploads an invoice image if needed, and then calls the create-order API on a
 * background task.
 */
package cn.solnetro.branch.insurance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.InputDialogs;
import cn.solnetro.base.common.activity.SelectMapLocationActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.TakeSendApi;
import cn.solnetro.branch.api.TowFeeApi;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.view.DateTimePickerView;
import cn.solnetro.branch.common.view.QuestionInsuranceDialog;
import cn.solnetro.branch.common.view.UpLoadImageView;
import cn.solnetro.branch.common.view.WheelView;
import cn.solnetro.branch.dialog.DialogHelper;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.activity.AppointmentSuccessActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.bean.OneWayInfoBean;
import cn.solnetro.base.order.refactor.OrderAppointEntity;
import cn.solnetro.branch.order.bean.RoundTripInfoBean;
import cn.solnetro.branch.order.bean.SelfInfoBean;
import cn.solnetro.branch.order.bean.StaffInfoBean;
import cn.solnetro.branch.order.bean.TakeSendType;
import cn.solnetro.branch.order.bean.TowServiceBean;
import cn.solnetro.branch.pay.activity.ToPayActivity;
import cn.solnetro.branch.quote.bean.CreateOrderForm;

import com.sawa.module.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 预约提交
 */
public class AppointmentInfoFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shown only when the city lookup returns a non-empty list of restricted plate tail digits;
     * otherwise it is set to GONE.
     */
    private TextView plateLimitText;
    private TextView appointmentTimeText;
    /**
     * Container for the invoice type choices; needInvoiceBox toggles it between VISIBLE and GONE.
     */
    private LinearLayout invoiceLayout;

    /**
     * The two invoice type boxes behave like a radio pair through their listeners; needInvoiceBox
     * decides whether an invoice entity is attached at submit time.
     */
    private CheckBox taxInvoiceBox, needInvoiceBox, personalInvoiceBox;
    private CheckBox agreeBox;
    /**
     * Its visibility decides whether the owner phone is required during validation; it is hidden
     * for the second-hand vehicle type.
     */
    private LinearLayout ownerPhoneLayout;
    private EditText userPhoneInput;

    /**
     * Holds the VAT invoice images; submission refuses to continue when its init() returns false.
     */
    private UpLoadImageView uploadImageView;
    private TextView invoiceTitleText;
    private TextView deliveryServiceText;
    private TextView addressText;
    private TextView contactText;
    private TextView telText;
    private EditText remarkInput;
    private LinearLayout towServiceLayout;
    private TextView feeText;
    private TextView selfAwardText;
    private LinearLayout rebateLayout;
    private TextView rebateText;
    private TextView totalPriceText;

    /**
     * Read from the arguments and replaced with "0.0" when empty. The wheel's confirm handler cuts
     * it at the decimal point, and the boutique payment path drops its first character.
     */
    private String totalPrice;
    private String rebateAmount;
    /**
     * Set only after a map pick that returns both coordinates; while empty, the tow-service row
     * refuses to open the delivery picker.
     */
    private String appointmentLocation;
    /**
     * Parsed to doubles at submit time; like appointmentLocation, these change only when both
     * picked coordinates are non-empty.
     */
    private String latitude;
    private String longitude;
    /**
     * Written on every map pick before the empty check, so they can hold empty values while
     * latitude and longitude keep an earlier pick; they feed the location-based delivery lookup.
     */
    private String mapLatitude, mapLongitude;
    /**
     * The delivery label in effect before the wheel opened, or the last confirmed one; cancel
     * restores it and setTowService reuses it.
     */
    private String selectedDeliveryType;
    /**
     * Index confirmed last in the wheel, used as the initial selection the next time the wheel
     * opens.
     */
    private int selectedDeliveryIndex;
    /**
     * Price breakdown per delivery method; null when no location is picked yet or the lookup
     * failed, and the breakdown is then not refreshed on wheel confirmation.
     */
    private TowServiceBean towService;

    /**
     * Shared label list written by both delivery lookups and read by the wheel, so each lookup
     * clears it before filling it.
     */
    private final List<String> takeSendTypeLabels = new ArrayList<>();
    private String vehicleType;
    private String[] driveTypeNames;
    /**
     * The order being built; submitAppointment attaches the appointment, transport type and
     * invoice to it before it is sent.
     */
    private CreateOrderForm orderForm;

    @Override
    protected void onContentViewCreated(View root, Bundle savedInstanceState) {
        // Arguments are read before initViews because the view setup branches on vehicleType, the
        // order type, totalPrice and rebateAmount.
        super.onContentViewCreated(root, savedInstanceState);

        driveTypeNames = getActivity().getResources().getStringArray(R.array.arr_drive_type);

        totalPrice = getArguments().getString("totalPrice");
        rebateAmount = getArguments().getString("rebateAmount");
        vehicleType = getArguments().getString("type");

        orderForm = (CreateOrderForm) getArguments().getSerializable("form");

        initViews(getRootView());

        // The plate-restriction lookup is skipped for the boutique order type, whose time and
        // delivery sections are hidden.
        if (!orderForm.getOrderType().equals("精品")) {
            AsyncExecutor.execute(new PlateRestrictionTask(this));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_appointment_info_broker;
    }

    /**
     * 提交预约
     */
    private void submitAppointment() {
        // The entity is attached to the form first and filled afterwards; everything below reads
        // from the on-screen text views rather than from separate fields.
        final OrderAppointEntity entity = new OrderAppointEntity();
        entity.setUserPhone(userPhoneInput.getText().toString().trim());
        orderForm.setAppointInfo(entity);
        entity.setLocation(addressText.getText().toString());

        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format_yyyymmddhhmmss));
        try {
            // Boutique orders have no time picker, so their time is the current time plus
            // 1000*60*60*2 = 7,200,000 ms. Other types parse the displayed text with the full
            // date-time pattern, and a parse failure shows a toast but does not stop submission.
            if (orderForm.getOrderType().equals("精品")) {
                entity.setAppointTime(System.currentTimeMillis() + 1000 * 60 * 60 * 2); // 现在时间+2个小时
            } else {
                entity.setAppointTime(sdf.parse(appointmentTimeText.getText().toString()).getTime());
            }
        } catch (Exception e) {
            DialogUtils.showToast("时间格式转换出现一个问题");
        }

        entity.setPhone(telText.getText().toString());
        entity.setFullName(contactText.getText().toString());

        // An empty remark is sent as null rather than as an empty string.
        String remark = remarkInput.getText().toString();
        if (StringUtils.isNotEmpty(remark)) {
            entity.setRemark(remark);
        } else {
            entity.setRemark(null);
        }

        // Double.valueOf throws on a null or non-numeric string; the exception is only printed, so
        // the entity then keeps no coordinates.
        try {
            entity.setLatitude(Double.valueOf(latitude));
            entity.setLongitude(Double.valueOf(longitude));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Maps the displayed label to a transport type: "代驾往返" is sent as "技师取送", and the other
        // four labels are sent unchanged. Any other text, such as the "请选择取送服务" placeholder,
        // leaves the form's transport type as it was.
        if (StringUtils.isNotEmpty(deliveryServiceText.getText().toString())) {
            switch (deliveryServiceText.getText().toString()) {
                case "单程拖车":
                    orderForm.setTransportType("单程拖车");
                    break;
                case "双程拖车":
                    orderForm.setTransportType("双程拖车");
                    break;
                case "代驾往返":
                    orderForm.setTransportType("技师取送");
                    EventTracker.onEvent(getActivity(), "ClickDesignatedDriving", "点击代驾取送按钮", 1);
                    break;
                case "自行取送":
                    orderForm.setTransportType("自行取送");
                    EventTracker.onEvent(getActivity(), "ClickSelfFetching", "点击自行取送按钮", 1);
                    break;
                case "技师取送":
                    orderForm.setTransportType("技师取送");
                    break;
            }
        }

        // Three submit paths exist. Without an invoice, the order is sent at once. A personal
        // invoice uses the title text as its content and is sent at once. A VAT invoice first
        // uploads the images, uses the first returned URL as content, and submits from the upload
        // callback. If neither type box is checked, no task is started.
        if (needInvoiceBox.isChecked()) {
            final CreateOrderForm.InvoiceEntity invoice = new CreateOrderForm.InvoiceEntity();
            orderForm.setInvoice(invoice);
            if (personalInvoiceBox.isChecked()) {
                invoice.setType("普通发票");
                invoice.setContent(invoiceTitleText.getText().toString());
                AsyncExecutor.execute(new SubmitOrderTask(AppointmentInfoFragment.this, orderForm));
            } else if (taxInvoiceBox.isChecked()) {
                if (!uploadImageView.init()) {
                    DialogUtils.showToast("请上传增值税发票图片");
                } else {
                    invoice.setType("增值税发票");
                    AsyncExecutor.execute(new ImageUploadTask<Activity>(getActivity(), uploadImageView.getNeedUpLoadImagePaths()) {
                        @Override
                        public void onUploaded(List<String> imageUrls) {
                            invoice.setContent(imageUrls.get(0));
                            AsyncExecutor.execute(new SubmitOrderTask(AppointmentInfoFragment.this, orderForm));
                        }
                    });
                }
            }
        } else {
            AsyncExecutor.execute(new SubmitOrderTask(AppointmentInfoFragment.this, orderForm));
        }
    }

    /**
     * Runs createOrder off the UI thread. A loading dialog is shown in onStart and dismissed in
     * onFinish, which covers both success and error.
     */
    private static final class SubmitOrderTask extends WeakTask<AppointmentInfoFragment, Long> {
        private final CreateOrderForm orderForm;

        SubmitOrderTask(AppointmentInfoFragment cls, CreateOrderForm orderForm) {
            super(cls);
            this.orderForm = orderForm;
        }

        @Override
        public void onStart() {
            DialogHelper.showLoading(getTarget().getActivity());
        }

        @Override
        public Long call() throws ApiException, HttpException, InternalException {
            return new OrderApi().createOrder(orderForm);
        }

        @Override
        public void onSuccess(Long aLong) {
            // The returned Long is the new order number; the application is told about the new
            // order after the fragment has routed to the next screen.
            getTarget().onOrderSubmitted(aLong);
            ((SolneTroApplication) getTarget().getActivity().getApplication()).onOrderCreated();
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            getTarget().showMessage("下单失败（" + e.getMessage() + "）");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.dismissLoading(getTarget().getActivity());
        }
    }

    /**
     * Shows a toast and finishes the host activity. Orders without a boutique, or whose boutique
     * sell type is not "精品", go to the success screen, passing carNo or vinNo when carNo is empty.
     * Boutique orders go to payment with totalPrice minus its first character, so "x120" becomes
     * "120".
     */
    private void onOrderSubmitted(Long orderNo) {
        DialogUtils.showToast("已提交订单");
        getActivity().finish();
        if (orderForm.getBoutique() == null || !orderForm.getBoutique().getSellType().equals("精品")) {
            String carNo = TextUtils.isEmpty(getArguments().getString("carNo")) ? getArguments().getString("vinNo") : getArguments().getString("carNo");
            AppointmentSuccessActivity.startSuccess(getActivity(),
                    orderNo,
                    carNo,
                    addressText.getText().toString(),
                    appointmentTimeText.getText().toString(),
                    orderForm.getOrderType(),
                    OrderApi.trips,
                    22);
            // OrderApi.trips is a static value consumed once by the success screen and then reset
            // to an empty string, so later orders do not reuse it.
            OrderApi.trips = "";
        } else {
            String price = totalPrice.substring(1);
            ToPayActivity.start(getActivity(), String.valueOf(orderNo), price, "精品");
        }
    }

    /**
     * Fetches today's restricted plate tail numbers for the user's city; both success and error
     * end in showPlateRestriction, and an error passes null.
     */
    private static final class PlateRestrictionTask extends WeakTask<AppointmentInfoFragment, List<String>> {

        PlateRestrictionTask(AppointmentInfoFragment cls) {
            super(cls);
        }

        @Override
        public List<String> call() {
            return fetchRestrictedPlates();
        }

        public List<String> fetchRestrictedPlates() {
            List<String> plateNumbers = null;
            JavaLoginInfo loginInfo = JavaLoginInfo.get();
            if (loginInfo != null) {
                JavaLoginInfo.BrokerBean broker = loginInfo.getBroker();
                JavaLoginInfo.BranchBean branch = loginInfo.getBranch();
                // The branch city code is preferred, then the broker's, then null. With no login
                // info the task returns null and the label stays hidden.
                plateNumbers = new cn.solnetro.base.order.api.OrderApi().getXianxing(branch != null ? branch.getCityCode() : broker != null ? broker.getCityCode() : null);
            }
            return plateNumbers;
        }

        @Override
        public void onSuccess(List<String> plates) {
            getTarget().showPlateRestriction(plates);
        }

        @Override
        public void onError(Exception error) {
            LogUtils.stackTraceToString(error);
            getTarget().showPlateRestriction(null);
        }
    }

    /**
     * Lists the restricted tail numbers and warns when the car's last plate character is among
     * them. A trailing letter is compared as "0": a plate ending in "A" is checked as "0", and one
     * ending in "7" is checked as "7".
     */
    private void showPlateRestriction(List<String> plates) {
        if (ListUtils.isNotEmpty(plates)) {
            plateLimitText.setVisibility(View.VISIBLE);
            plateLimitText.setText("今日限行尾号：" + plates.toString());
            String carNo = getArguments().getString("carNo");
            if (!StringUtils.isEmpty(carNo)) {
                String last = carNo.substring(carNo.length() - 1);
                if (Pattern.compile("[a-zA-Z]+").matcher(last).matches()) { // 字母
                    last = "0";
                }
                if (plates.contains(last)) {
                    DialogUtils.showToast("您的车牌今日限行");
                }
            }
        } else {
            plateLimitText.setVisibility(View.GONE);
        }
    }

    /**
     * Binds all views, applies visibility by vehicle type and order type, installs listeners, and
     * prefills contact data from the login info. Setting the personal invoice box at the end
     * triggers its listener, which applies the initial colors and enabled states.
     */
    public void initViews(View root) {
        FrameLayout invoiceContainer = (FrameLayout) root.findViewById(R.id.fl_invoice);
        ImageView questionImage = (ImageView) root.findViewById(R.id.iv_question);
        questionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getString(R.string.insurance_invoice);
                QuestionInsuranceDialog.newInstance(content).show(getFragmentManager(), " ");
            }
        });
        plateLimitText = (TextView) root.findViewById(R.id.tv_forbid_no);
        appointmentTimeText = (TextView) root.findViewById(R.id.tv_appointment_time);
        LinearLayout timeLayout = (LinearLayout) root.findViewById(R.id.fl_appointment_time);
        addressText = (TextView) root.findViewById(R.id.tv_appointment_address);
        LinearLayout addressLayout = (LinearLayout) root.findViewById(R.id.fl_appointment_address);
        contactText = (TextView) root.findViewById(R.id.tv_appointment_contact);
        LinearLayout nameLayout = (LinearLayout) root.findViewById(R.id.fl_appointment_contact);
        telText = (TextView) root.findViewById(R.id.tv_appointment_tel);
        LinearLayout telLayout = (LinearLayout) root.findViewById(R.id.fl_appointment_tel);
        remarkInput = (EditText) root.findViewById(R.id.et_appointment_text);
        deliveryServiceText = (TextView) root.findViewById(R.id.tv_appointment_delivery_service);
        feeText = (TextView) root.findViewById(R.id.tv_drive_price);
        selfAwardText = (TextView) root.findViewById(R.id.tv_drive_amount);
        TextView submitText = (TextView) root.findViewById(R.id.tv_submit);
        needInvoiceBox = (CheckBox) root.findViewById(R.id.cb_need_invoice);
        personalInvoiceBox = (CheckBox) root.findViewById(R.id.cb_invoice_personal);
        invoiceTitleText = (TextView) root.findViewById(R.id.tv_invoice_title);
        invoiceLayout = (LinearLayout) root.findViewById(R.id.ll_invoice);
        taxInvoiceBox = (CheckBox) root.findViewById(R.id.cb_invoice_tax);
        uploadImageView = (UpLoadImageView) root.findViewById(R.id.hs_upload);
        towServiceLayout = (LinearLayout) root.findViewById(R.id.ll_tow_service);
        rebateLayout = (LinearLayout) root.findViewById(R.id.ll_rebate);
        totalPriceText = (TextView) root.findViewById(R.id.tv_total_price);
        rebateText = (TextView) root.findViewById(R.id.tv_rebate_amount);
        TextView submitText2 = (TextView) root.findViewById(R.id.tv_submit2);
        RelativeLayout bottomLayout = (RelativeLayout) root.findViewById(R.id.ll_bottom_bar);
        ownerPhoneLayout = (LinearLayout) root.findViewById(R.id.ll_car_owner_phone);
        userPhoneInput = (EditText) root.findViewById(R.id.et_user_phone);

        View tipImage = root.findViewById(R.id.iv_tip);
        tipImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getString(R.string.user_phone_question);
                QuestionInsuranceDialog.newInstance(content).show(getFragmentManager(), " ");
            }
        });

        // The second-hand vehicle type hides the invoice, rebate, tow-service and owner-phone
        // sections; hiding the owner phone also removes the owner-phone check from submit
        // validation.
        if ("二手车".equals(vehicleType)) {
            invoiceContainer.setVisibility(View.GONE);
            rebateText.setVisibility(View.GONE);
            towServiceLayout.setVisibility(View.GONE);
            ownerPhoneLayout.setVisibility(View.GONE);
        }

        if ("任性".equals(orderForm.getOrderType())) {
            towServiceLayout.setVisibility(View.GONE); // 隐藏
        }

        // These three order types submit with submitText2 and hide the bottom bar; every other
        // type uses the bottom bar. Both buttons reach the same validation branch in onClick.
        if ("任性".equals(orderForm.getOrderType()) || "直赔".equals(orderForm.getOrderType()) || "非直赔".equals(orderForm.getOrderType())) {
            submitText2.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            submitText2.setVisibility(View.GONE);
        }

        // Boutique orders hide the time row, the tow-service row and two separators; the matching
        // checks are also skipped in onClick and submitAppointment.
        if (orderForm.getOrderType().equals("精品")) {
            timeLayout.setVisibility(View.GONE);
            root.findViewById(R.id.sp).setVisibility(View.GONE);
            towServiceLayout.setVisibility(View.GONE);
            root.findViewById(R.id.sp_phone).setVisibility(View.GONE);
        }

        if (StringUtils.isEmpty(totalPrice)) {
            totalPrice = "0.0";
        }
        // Initial total from the arguments; it is overwritten by updateServiceDisplay once a
        // delivery method with a price breakdown is chosen.
        totalPriceText.setText("共计: " + totalPrice + " 元");

        if (StringUtils.isNotEmpty(rebateAmount)) {
            rebateText.setText("返利：" + rebateAmount + " 元");
        }

        needInvoiceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                invoiceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Checking this box unchecks the tax box. Unchecking it while the tax box is also
        // unchecked re-checks it, so once either box has been checked, one of the two always stays
        // checked. The checked state then picks colors and enables either the title field or the
        // image uploader.
        personalInvoiceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    taxInvoiceBox.setChecked(false);
                } else {
                    if (!taxInvoiceBox.isChecked()) {
                        personalInvoiceBox.setChecked(true);
                    }
                }
                if (personalInvoiceBox.isChecked()) {
                    taxInvoiceBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.hintPrimary));
                    personalInvoiceBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.fontPrimary));
                    invoiceTitleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.fontPrimary));
                    invoiceTitleText.setEnabled(true);
                    uploadImageView.setEnabled(false);
                } else {
                    taxInvoiceBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.fontPrimary));
                    personalInvoiceBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.hintPrimary));
                    invoiceTitleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.hintPrimary));
                    invoiceTitleText.setEnabled(false);
                    uploadImageView.setEnabled(true);
                }
            }
        });

        // Mirror of the personal box listener; the styling branch still keys on the personal box,
        // so both listeners produce the same look for the same state.
        taxInvoiceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    personalInvoiceBox.setChecked(false);
                } else {
                    if (!personalInvoiceBox.isChecked()) {
                        taxInvoiceBox.setChecked(true);
                    }
                }
                if (personalInvoiceBox.isChecked()) {
                    taxInvoiceBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.hintPrimary));
                    personalInvoiceBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.fontPrimary));
                    invoiceTitleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.fontPrimary));
                    invoiceTitleText.setEnabled(true);
                    uploadImageView.setEnabled(false);
                } else {
                    taxInvoiceBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.fontPrimary));
                    personalInvoiceBox.setTextColor(ContextCompat.getColor(getActivity(), R.color.hintPrimary));
                    invoiceTitleText.setTextColor(ContextCompat.getColor(getActivity(), R.color.hintPrimary));
                    invoiceTitleText.setEnabled(false);
                    uploadImageView.setEnabled(true);
                }
            }
        });

        towServiceLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        telLayout.setOnClickListener(this);
        timeLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);
        submitText2.setOnClickListener(this);

        ImageView questionImageTime = (ImageView) root.findViewById(R.id.iv_question_time);
        questionImageTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = getString(R.string.insurance_time);
                QuestionInsuranceDialog.newInstance(content).show(getFragmentManager(), " ");
            }
        });

        agreeBox = (CheckBox) root.findViewById(R.id.cb_agree);
        TextView protocol = (TextView) root.findViewById(R.id.tv_agreement);
        protocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.canHandle("http://admin.broker-service.example/agreement/");
            }
        });

        // Opens an input dialog prefilled with the current title; the callback's view is cast to
        // EditText to read the new text.
        invoiceTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showInputDialog(getActivity(), "发票抬头", invoiceTitleText.getText().toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        invoiceTitleText.setText(((EditText) v).getText().toString());
                    }
                });
            }
        });
        // Without login info, contact and phone stay empty, and neither invoice type is
        // preselected.
        JavaLoginInfo loginInfo = JavaLoginInfo.get();
        if (loginInfo != null) {
            JavaLoginInfo.UserBean user = loginInfo.getUser();
            contactText.setText(user.getFullName());
            telText.setText(user.getPhone());
            invoiceTitleText.setText(getArguments().getString("carNo"));
            personalInvoiceBox.setChecked(true);
        }
    }

    /**
     * Single click handler for the rows and the two submit buttons, dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_appointment_time:
                pickAppointmentTime();
                break;
            case R.id.fl_appointment_address:
                pickLocation();
                break;
            case R.id.fl_appointment_contact:
                editContactName();
                break;
            case R.id.fl_appointment_tel:
                editTelephone();
                break;
            case R.id.tv_submit2:
            case R.id.tv_submit:
                // Validation runs in a fixed order and stops at the first failure with a toast:
                // time (not for boutique), contact, phone, address, delivery method (with type
                // exemptions), invoice title for a personal invoice, the agreement box, and owner
                // phone if its row is visible. Only when all pass does the confirm dialog open.
                String phone = userPhoneInput.getText().toString().trim();
                EventTracker.onEvent(getActivity(), "ClickOrderSubmission", "点击提交订单", 1);
                if (StringUtils.isEmpty(appointmentTimeText.getText().toString()) && !orderForm.getOrderType().equals("精品")) {
                    DialogUtils.showToast("您必须选择一个预约时间");
                } else if (StringUtils.isEmpty(contactText.getText().toString())) {
                    DialogUtils.showToast("您必须填写联系人");
                } else if (StringUtils.isEmpty(telText.getText().toString())) {
                    DialogUtils.showToast("您必须填写联系电话");
                } else if (StringUtils.isEmpty(addressText.getText().toString())) {
                    DialogUtils.showToast("您必须填写预约地点");
                } else if (StringUtils.isEmpty(deliveryServiceText.getText().toString()) && !"任性".equals(orderForm.getOrderType()) && !"二手车".equals(vehicleType) && !orderForm.getOrderType().equals("精品")) {
                    DialogUtils.showToast("您必须选择取送服务");
                } else if (deliveryServiceText.getText().toString().equals("请选择取送服务") && !orderForm.getOrderType().equals("精品")) {
                    DialogUtils.showToast("您必须选择取送服务");
                } else if (needInvoiceBox.isChecked() && personalInvoiceBox.isChecked() && StringUtils.isEmpty(invoiceTitleText.getText().toString())) {
                    DialogUtils.showToast("您必须填写发票抬头");
                } else if (!agreeBox.isChecked()) {
                    DialogUtils.showToast("请同意《橙子养车经纪人协议》");
                } else if (ownerPhoneLayout.getVisibility() == View.VISIBLE && StringUtils.isEmpty(phone)) {
                    DialogUtils.showToast("您必须填写车主电话");
                } else {
                    showConfirmDialog();
                }
                break;
            case R.id.ll_tow_service:
                // The delivery picker needs a picked location first. The four claim-style order
                // types use the location-independent list of ways; all others query types by map
                // coordinates and quote id.
                if (TextUtils.isEmpty(appointmentLocation)) {
                    DialogUtils.postToast(getActivity(), "请先选择预约地点");
                } else if (orderForm.getOrderType().equals("任性")
                        || orderForm.getOrderType().equals("直赔")
                        || orderForm.getOrderType().equals("花生直赔")
                        || orderForm.getOrderType().equals("非直赔")) {
                    AsyncExecutor.execute(new DeliveryMethodTask(this));
                } else {
                    AsyncExecutor.execute(new TakeSendTypeTask(this, mapLatitude, mapLongitude, orderForm.getQuoteId()));
                }
                break;
        }
    }

    /**
     * Loads the delivery types for a location and quote. On success it fills the shared label list
     * and opens the wheel; on error it hides the loading dialog and shows the error message.
     */
    private static final class TakeSendTypeTask extends WeakTask<AppointmentInfoFragment, List<TakeSendType>> {
        private String longitude;
        private String latitude;
        private Long quoteId;

        public TakeSendTypeTask(AppointmentInfoFragment cls, String latitude, String longitude, Long quoteId) {
            super(cls);
            this.longitude = longitude;
            this.latitude = latitude;
            this.quoteId = quoteId;
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading(getTarget().getActivity());
        }

        @Override
        public List<TakeSendType> call() {
            return fetchTakeSendTypes();
        }

        @Override
        public void onSuccess(List<TakeSendType> path) {
            onTakeSendTypesLoaded(path);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogHelper.hideLoading(getTarget().getActivity());
            DialogUtils.showToast("获取取送方式失败：(" + e.getMessage() + ")");
        }

        public List<TakeSendType> fetchTakeSendTypes() {
            return new TakeSendApi().getTakeSendTypes(latitude, longitude, quoteId);
        }

        /**
         * Hides the loading dialog before opening the wheel, so the two dialogs are not shown
         * together.
         */
        public void onTakeSendTypesLoaded(List<TakeSendType> path) {
            DialogHelper.hideLoading(getTarget().getActivity());
            getTarget().setTakeSendTypes(path);
            getTarget().showDeliveryWheel(); // 展示取送方式弹框
        }
    }

    /**
     * @param path 取送方式
     */
    private void setTakeSendTypes(List<TakeSendType> path) {
        takeSendTypeLabels.clear();
        if (takeSendTypeLabels.size() == 0) {
            for (int i = 0; i < path.size(); i++) {
                takeSendTypeLabels.add(path.get(i).getLabel());
            }
        }
    }

    /**
     * Loads the fixed list of delivery ways used by the claim-style order types; unlike
     * TakeSendTypeTask, it opens the wheel before hiding the loading dialog.
     */
    private static final class DeliveryMethodTask extends WeakTask<AppointmentInfoFragment, List<String>> {

        public DeliveryMethodTask(AppointmentInfoFragment cls) {
            super(cls);
        }

        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading(getTarget().getActivity());
        }

        @Override
        public List<String> call() {
            return fetchDeliveryMethods();
        }

        @Override
        public void onSuccess(List<String> strings) {
            onDeliveryMethodsLoaded(strings);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.postToast(getTarget().getActivity(), "获取取送方式失败(" + e.getMessage() + ")");
            DialogHelper.hideLoading(getTarget().getActivity());
        }

        public List<String> fetchDeliveryMethods() {
            return new TakeSendApi().getTakeSendWays();
        }

        public void onDeliveryMethodsLoaded(List<String> methodLabels) {
            getTarget().updateDeliveryMethods(methodLabels);
            DialogHelper.hideLoading(getTarget().getActivity());
        }
    }

    /**
     * Replaces the shared labels, then opens the wheel on them.
     */
    private void updateDeliveryMethods(List<String> methodLabels) {
        takeSendTypeLabels.clear();
        takeSendTypeLabels.addAll(methodLabels);
        showDeliveryWheel();
    }

    /**
     * Fetches the per-method price breakdown for the picked location; an error is logged and
     * treated as a null result.
     */
    private static final class TowServiceTask extends WeakTask<AppointmentInfoFragment, TowServiceBean> {
        private String latitude;
        private String longitude;
        private Long quoteId;

        TowServiceTask(AppointmentInfoFragment cls, String latitude, String longitude, Long quoteId) {
            super(cls);
            this.longitude = longitude;
            this.latitude = latitude;
            this.quoteId = quoteId;
        }

        @Override
        public TowServiceBean call() throws ApiException, InternalException {
            return fetchTowService();
        }

        @Override
        public void onSuccess(TowServiceBean towServiceBean) {
            onTowServiceLoaded(towServiceBean);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            getTarget().setTowService(null);
        }

        public TowServiceBean fetchTowService() throws ApiException, InternalException {
            return new TowFeeApi().getTowService(latitude, longitude, quoteId);
        }

        public void onTowServiceLoaded(TowServiceBean towServiceBean) {
            getTarget().setTowService(towServiceBean);
        }
    }

    /**
     * A null result shows "自行取送" with no breakdown. Otherwise the display is refreshed with the
     * last chosen method, or with the placeholder when none was chosen yet.
     */
    private void setTowService(TowServiceBean towServiceBean) {
        this.towService = towServiceBean;
        if (towService != null) {
            if (StringUtils.isEmpty(selectedDeliveryType)) {
                updateServiceDisplay("请选择取送服务");
            } else {
                updateServiceDisplay(selectedDeliveryType);
            }
        } else {
            deliveryServiceText.setText("自行取送");
        }
    }

    /**
     * Shows the chosen method's total, rebate and extra fee from the matching part of towService.
     * The placeholder or an unknown label matches no case, so only the label and the rebate row
     * change.
     */
    private void updateServiceDisplay(String deliveryType) {
        deliveryServiceText.setText(deliveryType);
        rebateLayout.setVisibility(View.VISIBLE);
        switch (deliveryType) {
            case "代驾往返":
                StaffInfoBean si = towService.getStaffInfo();
                selfAwardText.setVisibility(View.INVISIBLE);
                feeText.setVisibility(View.VISIBLE);
                rebateText.setText("返利 : " + si.getRebateAmount() + " 元");
                totalPriceText.setText("共计 : " + si.getTotalPrice() + " 元");
                feeText.setText("含代驾费 : " + si.getStaffFee() + " 元");
                break;
            case "自行取送":
                // The self-delivery rebate shown is the base rebate plus the self-drive award,
                // added with BigDecimal to avoid float rounding; a rebate of 30 and an award of 20
                // show as 50.
                SelfInfoBean bi = towService.getSelfInfo();
                BigDecimal amount = new BigDecimal(bi.getRebateAmount()).add(new BigDecimal(bi.getSelfAward()));
                feeText.setVisibility(View.INVISIBLE);
                selfAwardText.setVisibility(View.VISIBLE);
                totalPriceText.setText("共计 : " + bi.getTotalPrice() + " 元");
                rebateText.setText("返利 : " + amount + " 元");
                selfAwardText.setText("含自驾奖励 : " + bi.getSelfAward() + " 元");
                break;
            case "单程拖车":
                OneWayInfoBean oi = towService.getOneWayInfo();
                selfAwardText.setVisibility(View.INVISIBLE);
                feeText.setVisibility(View.VISIBLE);
                rebateText.setText("返利 : " + oi.getRebateAmount() + " 元");
                totalPriceText.setText("共计 : " + oi.getTotalPrice() + " 元");
                feeText.setText("含拖车费 : " + oi.getTrailerFee() + " 元");
                break;
            case "双程拖车":
                RoundTripInfoBean ri = towService.getRoundTripInfo();
                selfAwardText.setVisibility(View.INVISIBLE);
                feeText.setVisibility(View.VISIBLE);
                rebateText.setText("返利 : " + ri.getRebateAmount() + " 元");
                totalPriceText.setText("共计 : " + ri.getTotalPrice() + " 元");
                feeText.setText("含拖车费 : " + ri.getTrailerFee() + " 元");
                break;
            case "技师取送":
                StaffInfoBean sb = towService.getStaffInfo();
                selfAwardText.setVisibility(View.INVISIBLE);
                feeText.setVisibility(View.VISIBLE);
                rebateText.setText("返利 : " + sb.getRebateAmount() + " 元");
                totalPriceText.setText("共计 : " + sb.getTotalPrice() + " 元");
                feeText.setText("含代驾费 : " + sb.getStaffFee() + " 元");
                break;
        }
    }

    /**
     * Edits the contact phone in an input dialog. The validator returns true for text that does
     * not match 1 followed by ten digits, for example "12345" or "2123456789A", and that result is
     * paired with the error message.
     */
    private void editTelephone() {
        InputDialogs.create(getActivity())
                .setTitle("")
                .setHint("输入预约电话")
                .setValidator("您输入的电话不正确", new InputDialogs.Validator() {
                    @Override
                    public boolean validate(String text) {
                        return !text.matches("^1\\d{10}$");
                    }
                })
                .setText(telText.getText().toString())
                .setSubmitListener(new InputDialogs.InputCallback() {
                    @Override
                    public void onSubmit(InputDialogs.InputDialog dialog, String input) {
                        telText.setText(input);
                    }
                }, true).show();
    }

    /**
     * Edits the contact name with no validation; an empty result is caught later by the submit
     * checks.
     */
    private void editContactName() {
        InputDialogs.create(getActivity())
                .setTitle("")
                .setHint("输入车主姓名")
                .setText(contactText.getText().toString())
                .setSubmitListener(new InputDialogs.InputCallback() {
                    @Override
                    public void onSubmit(InputDialogs.InputDialog dialog, String input) {
                        contactText.setText(input);
                    }
                }, true).show();
    }

    /**
     * Registers a one-shot receiver for the picker's address broadcast before starting the map
     * picker, so the result is caught when the picker sends it.
     */
    private void pickLocation() {
        BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String address = intent.getStringExtra(SelectMapLocationActivity.addressAction);
                String latitude = intent.getStringExtra(SelectMapLocationActivity.latitudeAction);
                String longitude = intent.getStringExtra(SelectMapLocationActivity.longitudeAction);

                mapLatitude = latitude;
                mapLongitude = longitude;
                if (StringUtils.isEmpty(latitude) || StringUtils.isEmpty(longitude)) {
                    DialogUtils.showToast("经纬度获取失败，请重试");
                    return;
                }
                addressText.setText(address);

                // 取送地点
                appointmentLocation = address;
                AppointmentInfoFragment.this.latitude = latitude;
                AppointmentInfoFragment.this.longitude = longitude;

                // The tow row is shown and priced only for types that keep it; the second-hand
                // vehicle type and boutique skip the lookup, so towService stays null for them.
                if (!"二手车".equals(vehicleType) && !orderForm.getOrderType().equals("精品")) {
                    towServiceLayout.setVisibility(View.VISIBLE);
                    AsyncExecutor.execute(new TowServiceTask(AppointmentInfoFragment.this, latitude, longitude, orderForm.getQuoteId()));
                }
            }
        }, SelectMapLocationActivity.addressAction);
        startActivity(SelectMapLocationActivity.class);
    }

    /**
     * Writes the picked date as full date-time text, which submitAppointment later parses back
     * with the matching pattern.
     */
    public void pickAppointmentTime() {
        DialogHelper.showDateTimePicker(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateTimePickerView pickerView = (DateTimePickerView) v;
                appointmentTimeText.setText(DateUtils.formatFullDateTime(pickerView.getDate()));
            }
        });
    }

    /**
     * 选择取送服务转轮
     */
    private void showDeliveryWheel() {
        // Saves the label shown at open time so cancel can restore it; the wheel starts at the
        // last confirmed index.
        selectedDeliveryType = deliveryServiceText.getText().toString();
        View dialogContent = LayoutInflater.from(getContext()).inflate(R.layout.wheel_view, null);
        final TextView cancelView = (TextView) dialogContent.findViewById(R.id.cancel);
        final TextView sureView = (TextView) dialogContent.findViewById(R.id.sure);
        final WheelView wheel = (WheelView) dialogContent.findViewById(R.id.wheel_view_wv);
        wheel.setOffset(2);
        wheel.setItems(takeSendTypeLabels);
        wheel.setSeletion(selectedDeliveryIndex);
        // The dialog cannot be cancelled by back or outside touch; only the two buttons close it.
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setView(dialogContent)
                .setCancelable(false)
                .show();
        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = wheel.getSeletedItem();
                selectedDeliveryIndex = wheel.getSeletedIndex();
                deliveryServiceText.setText(string);
                if (towService != null) {
                    // Before refreshing the breakdown, totalPrice is cut at its first dot, so
                    // "128.50" becomes "128"; this only runs when a tow-service result exists.
                    if (totalPrice.contains(".")) {
                        totalPrice = totalPrice.substring(0, totalPrice.indexOf("."));
                    }
                    updateServiceDisplay(string);
                }
                selectedDeliveryType = string;
                dialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryServiceText.setText(selectedDeliveryType);
                dialog.dismiss();
            }
        });
    }

    /**
     * 确定对话框
     */
    private void showConfirmDialog() {
        // Builds a read-only summary of the entered data. Its submit button is the only path to
        // submitAppointment.
        final View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.dialog_check_info, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(dialogContent);

        if (orderForm.getOrderType().equals("精品")) {
            dialogContent.findViewById(R.id.ll_take_send_service).setVisibility(View.GONE);
            TextView tv = (TextView) dialogContent.findViewById(R.id.tv_tip);
            tv.setText("发货商将依据联系电话进行发货及通知");
        }
        // Unlike the rest of the fragment, this check uses the order type, not vehicleType, to
        // hide the owner phone row.
        if (orderForm.getOrderType().equals("二手车")) {
            dialogContent.findViewById(R.id.ll_user_phone).setVisibility(View.GONE);
        }
        TextView addressText = (TextView) dialogContent.findViewById(R.id.tv_appointment_address);
        TextView ownerNameText = (TextView) dialogContent.findViewById(R.id.tv_car_owner);
        TextView ownerPhoneText = (TextView) dialogContent.findViewById(R.id.tv_owner_phone);
        TextView deliveryService = (TextView) dialogContent.findViewById(R.id.tv_service_method);
        TextView submitText = (TextView) dialogContent.findViewById(R.id.tv_real_submit);
        TextView userPhoneText = (TextView) dialogContent.findViewById(R.id.tv_user_phone);
        TextView tipText = (TextView) dialogContent.findViewById(R.id.tv_tip);

        addressText.setText(this.addressText.getText().toString());
        ownerNameText.setText(this.contactText.getText().toString());
        ownerPhoneText.setText(this.telText.getText().toString());
        deliveryService.setText(this.deliveryServiceText.getText().toString());
        // The owner phone row keeps its layout default when no phone was typed.
        if (!TextUtils.isEmpty(userPhoneInput.getText().toString().trim())) {
            userPhoneText.setText(userPhoneInput.getText().toString().trim());
        }
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitAppointment();
                ((ViewGroup) dialogContent.getParent()).removeView(dialogContent);
            }
        });
        dialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts an analytics page named by order type; the four claim-style types share one page
        // name, and unknown types report nothing. onPause must end exactly the same names.
        switch (orderForm.getOrderType()) {
            case "保险":
                MobclickAgent.onPageStart("预约信息提交页面(保险)");
                break;
            case "钣喷":
                MobclickAgent.onPageStart("预约信息提交页面(钣喷)");
                break;
            case "轮胎":
                MobclickAgent.onPageStart("预约信息提交页面(轮胎)");
                break;
            case "维保":
                MobclickAgent.onPageStart("预约信息提交页面(维保)");
                break;
            case "二手车":
                MobclickAgent.onPageStart("预约信息提交页面(二手车)");
                break;
            case "直赔":
            case "非直赔":
            case "任性":
            case "花生直赔":
                MobclickAgent.onPageStart("预约信息提交页面(出险)");
                break;
            default:
                break;
        }
        // Boutique orders also start a second page, chosen by sell type "精品" or "活动"; a null
        // boutique adds nothing.
        if (orderForm.getBoutique() != null && orderForm.getBoutique().getSellType().equals("精品")) {
            MobclickAgent.onPageStart("预约信息提交(精品)");
        } else {
            if (orderForm.getBoutique() != null && orderForm.getBoutique().getSellType().equals("活动")) {
                MobclickAgent.onPageStart("预约信息提交(活动)");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume so that each page started there is ended with the same name.
        switch (orderForm.getOrderType()) {
            case "保险":
                MobclickAgent.onPageEnd("预约信息提交页面(保险)");
                break;
            case "钣喷":
                MobclickAgent.onPageEnd("预约信息提交页面(钣喷)");
                break;
            case "轮胎":
                MobclickAgent.onPageEnd("预约信息提交页面(轮胎)");
                break;
            case "维保":
                MobclickAgent.onPageEnd("预约信息提交页面(维保)");
                break;
            case "二手车":
                MobclickAgent.onPageEnd("预约信息提交页面(二手车)");
                break;
            case "直赔":
            case "非直赔":
            case "任性":
            case "花生直赔":
                MobclickAgent.onPageEnd("预约信息提交页面(出险)");
                break;
            default:
                break;
        }
        // Same boutique sell-type rule as in onResume, so the second page's start and end calls
        // stay paired.
        if (orderForm.getBoutique() != null && orderForm.getBoutique().getSellType().equals("精品")) {
            MobclickAgent.onPageEnd("预约信息提交(精品)");
        } else {
            if (orderForm.getBoutique() != null && orderForm.getBoutique().getSellType().equals("活动")) {
                MobclickAgent.onPageEnd("预约信息提交(活动)");
            }
        }
    }
}
