/*
 * Collects the policy-holder's document photos and contact details for an insurance quote, then
 * turns the quote into an order and opens the pay screen. onCreate reads the order form, total
 * price and enquiry id from the intent. It wires checkboxes that show or hide optional photo
 * sections and loads the enquiry in the background. bindEnquiry then decides whether personal
 * ID-card photos or the single alternative photo are required, and stores the car number. submit
 * validates the inputs, uploads three image batches one after another, fills the form's order
 * content and creates the order through WeakTask subclasses that reach the activity via getTarget.
 */
package cn.solnetro.branch.order.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.EnquiryDetail;
import cn.solnetro.base.enquiry.bean.EnquiryInsuranceEntity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.utils.LoadingHelper;
import cn.solnetro.branch.utils.StringUtils;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.view.QuestionInsuranceDialog;
import cn.solnetro.branch.common.view.UpLoadImageView;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.base.order.refactor.OrderAppointEntity;
import cn.solnetro.branch.order.bean.OrderItem;
import cn.solnetro.branch.pay.activity.ToPayActivity;
import cn.solnetro.branch.quote.bean.CreateOrderForm;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shares the mutable orderForm and appointEntity between onCreate, submit and the upload
 * callbacks, so the form sent to the server is the same object that was prepared here.
 */
public class AppointmentInsuranceInfoActivity extends BaseTitleActivity implements View.OnClickListener {
    private CreateOrderForm orderForm;

    /**
     * The extras written under "form", "totalPrice" and "enquiryId" are read back by onCreate,
     * onOrderSuccess and the duplicate-order dialog. The form must be Serializable because it is
     * read with getSerializableExtra.
     */
    public static void start(Activity activity, CreateOrderForm orderForm, String totalPrice, Long enquiryId) {
        Intent intent = new Intent(AppConfig.getApplication(), AppointmentInsuranceInfoActivity.class);
        intent.putExtra("form", orderForm);
        intent.putExtra("totalPrice", totalPrice);
        intent.putExtra("enquiryId", enquiryId);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "投保信息";
    }

    private LinearLayout tuobaoLayout;
    private FrameLayout breakAwayInfoLayout;
    private FrameLayout nonNativeInfoLayout;
    private FrameLayout driverInfoLayout;
    private FrameLayout personInfoLayout;
    private FrameLayout threeInfoLayout;
    private FrameLayout notAccordanceLayout;
    private CheckBox breakAwayCheck;
    private CheckBox nonNativeCheck;
    private CheckBox notAccordanceCheck;
    /**
     * isPersonal, isRenewal and carNo are set only in bindEnquiry. Until the enquiry loads they
     * stay false, false and null, so a submit before then requires the non-personal photo and
     * sends a null car number.
     */
    private boolean isPersonal;
    private boolean isRenewal;
    private String carNo;
    private EditText ownerIdEdit;
    private EditText ownerNameEdit;
    private EditText phoneEdit;
    private EditText emailEdit;
    /**
     * Attached to orderForm in onCreate, so the setters called in submit change the form that
     * CreateOrderTask sends.
     */
    private OrderAppointEntity appointEntity;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Puts the screen's own layout inside the base title activity's fragment container instead
        // of calling setContentView.
        getTitleShadow().setVisibility(View.GONE);
        FrameLayout layout = ((FrameLayout) findViewById(R.id.ui_framework__fragment_container));
        View view = View.inflate(this, R.layout.activity_insurance_info, null);
        layout.addView(view);

        orderForm = (CreateOrderForm) getIntent().getSerializableExtra("form");
        String totalPrice = getIntent().getStringExtra("totalPrice");
        // getLongExtra returns -1 when the extra is absent, and that value is still passed to
        // EnquiryDetailTask.
        Long enquiryId = getIntent().getLongExtra("enquiryId", -1L);

        ImageView questionCar = (ImageView) findViewById(R.id.iv_question_car);
        ImageView questionCarInfo = (ImageView) findViewById(R.id.iv_question_car_info);
        ImageView questionCarMaster = (ImageView) findViewById(R.id.iv_question_car_master);
        tuobaoLayout = (LinearLayout) findViewById(R.id.ll_tuobao);

        questionCar.setOnClickListener(this);
        questionCarInfo.setOnClickListener(this);
        questionCarMaster.setOnClickListener(this);

        breakAwayInfoLayout = (FrameLayout) findViewById(R.id.fl_break_away_info);
        breakAwayCheck = (CheckBox) findViewById(R.id.cb_break_away_insurance);
        // Each checkbox only toggles its section's visibility here. submit reads the same checked
        // state to decide which photos in that section are required.
        breakAwayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                breakAwayInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        nonNativeInfoLayout = (FrameLayout) findViewById(R.id.fl_no_native_info);
        nonNativeCheck = (CheckBox) findViewById(R.id.cb_is_non_native);
        nonNativeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nonNativeInfoLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        notAccordanceLayout = (FrameLayout) findViewById(R.id.fl_not_accordance);
        notAccordanceCheck = (CheckBox) findViewById(R.id.cb_is_not_accordance);
        notAccordanceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                notAccordanceLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        driverInfoLayout = (FrameLayout) findViewById(R.id.fl_driver_info);
        personInfoLayout = (FrameLayout) findViewById(R.id.fl_person_info);
        threeInfoLayout = (FrameLayout) findViewById(R.id.fl_three_info);

        TextView priceView = (TextView) findViewById(R.id.tv_price);

        phoneEdit = (EditText) findViewById(R.id.et_phone);
        emailEdit = (EditText) findViewById(R.id.et_mail);
        ownerIdEdit = (EditText) findViewById(R.id.et_owner_id);
        ownerNameEdit = (EditText) findViewById(R.id.et_owner_name);

        // The entity is attached to the form before any field is filled. The default appoint time
        // is now plus 86,400,000 ms (24*60*60*1000, which fits in an int before widening to long),
        // meaning the same clock time tomorrow.
        appointEntity = new OrderAppointEntity();
        orderForm.setAppointInfo(appointEntity);
        appointEntity.setAppointTime(new Date().getTime() + 24 * 60 * 60 * 1000);// 默认第二天

        priceView.setText(new StringBuilder().append("￥").append(totalPrice));

        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.onEvent(AppointmentInsuranceInfoActivity.this, "ClickInformation", "点击提交投保信息按钮", 1);
                submit();
            }
        });

        // Runs off the UI thread; the result reaches bindEnquiry through
        // EnquiryDetailTask.onSuccess.
        AsyncExecutor.execute(new EnquiryDetailTask(this, enquiryId));
    }

    /**
     * Checks run in a fixed order: required photos, then the owner ID and name only when the
     * not-accordance box is checked, then the trimmed phone and email. The first failure shows a
     * toast and returns before any upload starts.
     */
    public void submit() {
        // list holds every required photo view. ownerList holds the two driver views and
        // hosterList the two ID-card views (personal customers only). Those views therefore appear
        // both in list and in their group.
        ArrayList<UpLoadImageView> list = new ArrayList<>();
        ArrayList<UpLoadImageView> ownerList = new ArrayList<>();
        ArrayList<UpLoadImageView> hosterList = new ArrayList<>();
        list.add((UpLoadImageView) driverInfoLayout.findViewById(R.id.iv_driver_main));
        list.add((UpLoadImageView) driverInfoLayout.findViewById(R.id.iv_driver_other));

        ownerList.add((UpLoadImageView) driverInfoLayout.findViewById(R.id.iv_driver_main));
        ownerList.add((UpLoadImageView) driverInfoLayout.findViewById(R.id.iv_driver_other));

        // For example, a personal customer with both boxes checked needs 2 driver + 2 ID + 6
        // break-away + 7 non-native = 17 views. A non-personal customer with neither box checked
        // needs 2 + 1 = 3.
        if (isPersonal) {
            list.add((UpLoadImageView) personInfoLayout.findViewById(R.id.iv_idcard_main));
            list.add((UpLoadImageView) personInfoLayout.findViewById(R.id.iv_idcard_other));
            hosterList.add((UpLoadImageView) personInfoLayout.findViewById(R.id.iv_idcard_main));
            hosterList.add((UpLoadImageView) personInfoLayout.findViewById(R.id.iv_idcard_other));
        } else {
            list.add((UpLoadImageView) threeInfoLayout.findViewById(R.id.iv_three));
        }
        // The break-away and non-native sections reuse the same child ids. Looking them up on each
        // section layout returns that section's own view rather than the first match in the
        // window.
        if (breakAwayCheck.isChecked()) {
            list.add((UpLoadImageView) breakAwayInfoLayout.findViewById(R.id.iv_car_left_font));
            list.add((UpLoadImageView) breakAwayInfoLayout.findViewById(R.id.iv_car_left_behind));
            list.add((UpLoadImageView) breakAwayInfoLayout.findViewById(R.id.iv_car_right_font));
            list.add((UpLoadImageView) breakAwayInfoLayout.findViewById(R.id.iv_car_right_behind));
            list.add((UpLoadImageView) breakAwayInfoLayout.findViewById(R.id.iv_car_paper));
            list.add((UpLoadImageView) breakAwayInfoLayout.findViewById(R.id.iv_car_panel));
        }
        if (nonNativeCheck.isChecked()) {
            list.add((UpLoadImageView) nonNativeInfoLayout.findViewById(R.id.iv_car_left_font));
            list.add((UpLoadImageView) nonNativeInfoLayout.findViewById(R.id.iv_car_left_behind));
            list.add((UpLoadImageView) nonNativeInfoLayout.findViewById(R.id.iv_car_right_font));
            list.add((UpLoadImageView) nonNativeInfoLayout.findViewById(R.id.iv_car_right_behind));
            list.add((UpLoadImageView) nonNativeInfoLayout.findViewById(R.id.iv_car_paper));
            list.add((UpLoadImageView) nonNativeInfoLayout.findViewById(R.id.iv_car_panel));
            list.add((UpLoadImageView) nonNativeInfoLayout.findViewById(R.id.iv_evidence_in_bj));
        }

        // Stops at the first view whose init() is false. Because of the order the views were
        // added, missing driver photos are reported before ID, alternative or section photos.
        for (UpLoadImageView view : list) {
            if (!view.init()) {
                DialogUtils.showToast("请上传" + view.getDesc());
                return;
            }
        }

        // ownerId and ownerName are captured here and used later inside the final upload callback.
        // Edits made after tapping submit are not picked up.
        String ownerId = ownerIdEdit.getText().toString();
        if(notAccordanceCheck.isChecked() && StringUtils.isEmpty(ownerId)){
            DialogUtils.showToast("您还没有填写车主身份证号");
            return;
        }

        String ownerName = ownerNameEdit.getText().toString();
        if(notAccordanceCheck.isChecked() && StringUtils.isEmpty(ownerName)){
            DialogUtils.showToast("您还没有填写车主姓名");
            return;
        }

        String phone = phoneEdit.getText().toString().trim();
        if(StringUtils.isEmpty(phone)){
            DialogUtils.showToast("您还没有填写投保人手机号");
            return;
        }
        // Phone and email are written to the entity as soon as each passes its check.
        appointEntity.setPhone(phone);

        String mail = emailEdit.getText().toString().trim();
        if(StringUtils.isEmpty(mail)){
            DialogUtils.showToast("您还没有填写电子保单邮件地址");
            return;
        }
        appointEntity.setEmail(mail);

        // Collects the local paths each view reports as needing upload, grouped so their URLs can
        // be labelled by group later.
        final ArrayList<String> ownerPath=new ArrayList<>();
        for(UpLoadImageView uv:ownerList){
            ownerPath.addAll(uv.getNeedUpLoadImagePaths());
        }

        final ArrayList<String> hosterPath=new ArrayList<>();
        for(UpLoadImageView uv:hosterList){
            hosterPath.addAll(uv.getNeedUpLoadImagePaths());
        }

        final ArrayList<String> allImgPath=new ArrayList<>();
        for(UpLoadImageView uv:list){
            allImgPath.addAll(uv.getNeedUpLoadImagePaths());
        }

        final AppointmentInsuranceInfoActivity activity = this;
        // The three uploads are chained: each onUploaded dismisses the dialog and starts the next
        // batch, so the batches run strictly one after another. The order is driver group, then ID
        // group, then every required image.
        AsyncExecutor.execute(new ImageUploadTask<Activity>(this, ownerPath) {
            @Override public void onUploaded(List<String> uploadedUrls) {
                DialogHelper.dismissDialog(activity);
                // Final so the nested callbacks can keep appending to it. Driver URLs are added
                // here labelled "驾驶证", and ID URLs are added in the next callback labelled "身份证".
                final List<CreateOrderForm.OrderContent.ImageIntroByGroup> imageIntroByGroups=new ArrayList<>();
                for(int i=0;i<uploadedUrls.size();i++){
                    CreateOrderForm.OrderContent.ImageIntroByGroup orderContent=new CreateOrderForm.OrderContent.ImageIntroByGroup();
                    orderContent.setImageUrl(uploadedUrls.get(i));
                    orderContent.setGroup("驾驶证");
                    imageIntroByGroups.add(orderContent);
                }

                AsyncExecutor.execute(new ImageUploadTask<Activity>(activity, hosterPath) {
                    @Override public void onUploaded(List<String> uploadedUrls) {
                        DialogHelper.dismissDialog(activity);
                        for(int i=0;i<uploadedUrls.size();i++){
                            CreateOrderForm.OrderContent.ImageIntroByGroup orderContent=new CreateOrderForm.OrderContent.ImageIntroByGroup();
                            orderContent.setImageUrl(uploadedUrls.get(i));
                            orderContent.setGroup("身份证");
                            imageIntroByGroups.add(orderContent);
                        }

                        // This batch covers all required images, including the driver and ID
                        // photos already uploaded in the first two batches. Its URLs become the
                        // flat imgIntro list in upload order.
                        AsyncExecutor.execute(new ImageUploadTask<Activity>(activity, allImgPath) {
                            @Override public void onUploaded(List<String> uploadedUrls) {
                                DialogHelper.dismissDialog(activity);
                                // A fresh OrderContent replaces any earlier one on the form, so a
                                // retried submit rebuilds the content instead of appending to it.
                                CreateOrderForm.OrderContent orderContent=new CreateOrderForm.OrderContent();
                                orderForm.setOrderContent(orderContent);
                                orderContent.setCarNo(carNo);
                                List<String> imgIntro=new ArrayList();
                                imgIntro.addAll(uploadedUrls);

                                // The grouped entries are copied into a new list before being set
                                // on the order content.
                                List<CreateOrderForm.OrderContent.ImageIntroByGroup> imageIntroByGroups2=new ArrayList<>();
                                imageIntroByGroups2.addAll(imageIntroByGroups);

                                orderContent.setImgIntro(imgIntro);
                                orderContent.setImgIntroList(imageIntroByGroups2);

                                // Owner ID and name are sent only while the not-accordance box is
                                // checked. Otherwise they are set to null, so text left in the
                                // hidden fields is not sent.
                                appointEntity.setIdCard(notAccordanceCheck.isChecked()?ownerId:null);
                                appointEntity.setFullName(notAccordanceCheck.isChecked()?ownerName:null);
                                // Passes the same orderForm that was filled above, with its
                                // appoint info and order content now in place.
                                AsyncExecutor.execute(new CreateOrderTask(AppointmentInsuranceInfoActivity.this, orderForm));
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * call runs OrderApi.createOrder in the background, and onSuccess casts its result to the Long
     * order id. The loading indicator is shown in onStart and hidden in onFinish as well as in the
     * success and error paths.
     */
    private static final class CreateOrderTask extends WeakTask {
        private final CreateOrderForm orderForm;
        private Activity activity;

        @Override
        public void onSuccess(Object o) {
            onOrderCreated((Long) o);
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return createOrder();
        }

        CreateOrderTask(AppointmentInsuranceInfoActivity activity, CreateOrderForm orderForm) {
            super(activity);
            this.orderForm = orderForm;
        }

        public Long createOrder() throws ApiException, HttpException, InternalException {
            return new OrderApi().createOrder(orderForm);
        }

        /**
         * Hides the loading indicator, then hands the id to the activity, which opens the pay
         * screen.
         */
        public void onOrderCreated(Long orderId) {
            LoadingHelper.hideLoading((Activity) getTarget());
            ((AppointmentInsuranceInfoActivity) getTarget()).onOrderSuccess(orderId);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            LoadingHelper.hideLoading((Activity) getTarget());
            // Only an ApiException with error code 9998 gets the dialog. It shows the server
            // message and offers cancel or a button that looks up the order for this car. Any
            // other failure shows a toast containing the exception message.
            if (e instanceof ApiException && ((ApiException) e).getErrorCode() == 9998) {
                View mainView = ((AppointmentInsuranceInfoActivity) getTarget()).getLayoutInflater().inflate(R.layout.dialog_repeat_order, null);
                final AlertDialog dialog = new AlertDialog.Builder((Context) getTarget()).create();
                dialog.setView(mainView);
                TextView cancelView = (TextView) mainView.findViewById(R.id.tv_cancel);
                TextView goCheckView = (TextView) mainView.findViewById(R.id.tv_go_check);
                TextView des = (TextView) mainView.findViewById(R.id.tv_des);
                des.setText(e.getMessage());
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                goCheckView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the form back from the launch intent rather than the field, and
                        // queries the order by the car number taken from that form's order
                        // content.
                        final CreateOrderForm orderForm = (CreateOrderForm) ((AppointmentInsuranceInfoActivity) getTarget()).getIntent().getSerializableExtra("form");
                        AsyncExecutor.execute(new OrderDetailTask((AppointmentInsuranceInfoActivity) getTarget(),orderForm.getOrderContent().getCarNo()));
                    }
                });
                dialog.show();

            } else {
                DialogUtils.showToast("下单失败（" + e.getMessage() + "）");
            }
        }

        @Override
        public void onStart() {
            LoadingHelper.showLoading((Activity) getTarget());
        }

        @Override
        public void onFinish() {
            LoadingHelper.hideLoading((Activity) getTarget());
        }

    }

    /**
     * The customer type is compared with equals called on the literal, so a null customer type
     * counts as non-personal without an exception. The tuobao section is only ever hidden here,
     * when the enquiry is not a renewal. Exactly one of the personal or alternative photo sections
     * is visible, matching the choice made in submit.
     */
    private void bindEnquiry(EnquiryDetail<EnquiryInsuranceEntity> enquiry) {
        isPersonal = "个人".equals(enquiry.getExtra().getCustomerType());
        isRenewal = enquiry.getExtra().isRenewal();
        carNo = enquiry.getMain().getCarNo();
        if (!isRenewal) {
            tuobaoLayout.setVisibility(View.GONE);
        }
        personInfoLayout.setVisibility(isPersonal ? View.VISIBLE : View.GONE);
        threeInfoLayout.setVisibility(!isPersonal ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the order id as a string, the total price from the launch intent, and the category
     * literal "保险", which OrderDetailTask also uses for its lookup.
     */
    private void onOrderSuccess(Long orderId) {
        DialogUtils.showToast("下单成功");
        LoadingHelper.afterOrderCreated(this);
        ToPayActivity.start(this, String.valueOf(orderId), getIntent().getStringExtra("totalPrice"), "保险");
    }

    /**
     * Each question icon opens QuestionInsuranceDialog with its own help string resource; the
     * fragment tag is a single space for all three.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question_car:
                QuestionInsuranceDialog.newInstance(getString(R.string.insurance_car)).show(getSupportFragmentManager(), " ");
                break;
            case R.id.iv_question_car_info:
                QuestionInsuranceDialog.newInstance(getString(R.string.insurance_car_info)).show(getSupportFragmentManager(), " ");

                break;
            case R.id.iv_question_car_master:
                QuestionInsuranceDialog.newInstance(getString(R.string.insurance_car_master)).show(getSupportFragmentManager(), " ");
                break;
        }
    }

    /**
     * Umeng page tracking is paired with onPause, and the page name must match in onPageStart and
     * onPageEnd for the visit to be recorded as one page.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("预约信息提交页面(保险)");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("预约信息提交页面(保险)");
    }

    /**
     * Fetches the enquiry through EnquiryApi with EnquiryInsuranceEntity as the detail type.
     * onSuccess casts the untyped result back to that generic type before binding it.
     */
    private static final class EnquiryDetailTask extends WeakTask {
        private Long enquiryId;

        EnquiryDetailTask(AppointmentInsuranceInfoActivity activity, Long enquiryId) {
            super(activity);
            this.enquiryId = enquiryId;
        }

        @Override
        public Object call() throws InternalException {
            return fetchEnquiry();
        }

        public EnquiryDetail<EnquiryInsuranceEntity> fetchEnquiry() throws InternalException {
            return new EnquiryApi().getEnquiryDetail(enquiryId, EnquiryInsuranceEntity.class);
        }

        @Override
        public void onSuccess(Object data) {
            onEnquiryLoaded((EnquiryDetail<EnquiryInsuranceEntity>) data);
        }

        public void onEnquiryLoaded(EnquiryDetail<EnquiryInsuranceEntity> enquiry) {
            ((AppointmentInsuranceInfoActivity) getTarget()).bindEnquiry(enquiry);
        }

    }

    /**
     * Triggered only from the error-code-9998 dialog. It looks up the order for a car number with
     * the category "保险" and opens OrderDetailActivity with its id, type and status, passing 0 as
     * the last argument.
     */
    private static final class OrderDetailTask extends WeakTask {
        private String carNo;

        public OrderDetailTask(AppointmentInsuranceInfoActivity activity, String carNo) {
            super(activity);
            this.carNo = carNo;
        }

        @Override
        public void onSuccess(Object o) {
            openOrderDetail((OrderItem) o);
        }

        @Override
        public Object call() throws InternalException {
            return fetchOrderItem();
        }

        public OrderItem fetchOrderItem() throws InternalException {
            return new OrderApi().getOrderByCar(carNo, "保险");
        }

        public void openOrderDetail(OrderItem orderItem) {
            OrderDetailActivity.start((Activity) getTarget(), Long.valueOf(orderItem.getId()), orderItem.getOrderType(), orderItem.getStatus(), 0);
        }

        /**
         * Lets the base WeakTask handle the error first, then shows a toast with the exception
         * message.
         */
        @Override
        public void onError(Exception e) {
            super.onError(e);
            DialogUtils.showToast("查看订单失败：(" + e.getMessage() + ")");
        }
    }
}
