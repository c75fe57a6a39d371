/*
 * Collects a broker's registration form, requests an SMS verification code, uploads the chosen
 * photos and submits everything as a BrokerRegisterEntity. The send-code button starts
 * SendCodeTask. On success, that task stores the returned request id and starts a 60-second
 * CountdownRunnable on the button label. The submit button gathers image paths and runs submit(),
 * which checks the fields in a fixed order and builds the entity. uploadAndSubmit() then either
 * uploads the photos and splits the returned addresses back into the two image lists, or goes
 * straight to SubmitRegisterTask, which on a TRUE result swaps this screen for the success screen.
 */
package cn.solnetro.branch.main.activity;

import cn.callalin.android.core.api.async.AsyncExecutor;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.selectcity.SelectCityStartupActivity;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.BrokerRegisterApi;
import cn.solnetro.branch.bean.BrokerRegisterEntity;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.view.UpLoadImageView;
import cn.solnetro.branch.common.view.WheelView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 经纪人注册界面
 */
public class RegisterActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity implements View.OnClickListener{
    private EditText mNameEt;
    private FrameLayout mNameLayout;
    private RadioGroup mSexRadioGroup;
    private TextView mCardIdTv;
    private FrameLayout mCardIDLayout;
    private TextView mBankCardIdTv;
    private FrameLayout mBankCardIDLayout;
    private TextView mCardNameTv;
    private FrameLayout mBankNameLayout;
    private TextView mBankUserNameTv;
    private TextView mSelectCityTv;
    private FrameLayout mSelectCityLayout;
    private TextView mAddressTv;
    private FrameLayout mAddressLayout;
    private UpLoadImageView mDriverMainImage;
    private UpLoadImageView mDriverOtherImage;
    private UpLoadImageView mIdCardMainImage;
    private UpLoadImageView mIdCardOtherImage;
    private TextView mPhoneTv;
    private FrameLayout mPhoneLayout;
    private TextView mCodeTv;
    private FrameLayout mCodeLayout;
    private TextView mSendCodeTv;
    private TextView mLinkTv;
    private TextView mNextBtn;
    private CheckBox mCheckBox;
    private FrameLayout mInviteLayout;
    private TextView mInviteTv;
    private FrameLayout mBrokerTypeLayout;
    private TextView mBrokerTypeTv;
    private TextView mEmail;
    private FrameLayout mEmailLayout;

    /**
     * Holds the string returned by the send-SMS call. submit() copies it into the entity so the
     * server can pair the typed code with the request that produced it; it stays null if no
     * request succeeded.
     */
    private String mRequestId;
    // 是否已请求过验证码
    private boolean mEverDebounced;
    /**
     * City code delivered by the city picker; it stays null until a city is picked, because
     * submit() validates only the visible city text.
     */
    private String mCityId;

    /**
     * Last confirmed broker type. It is snapshotted from the label when the picker opens so that
     * cancel can restore it, and the dismiss listener reads it to decide whether the email row is
     * shown.
     */
    private String mSelectedBrokerType;
    /**
     * Wheel index of the last confirmed type, 0 by default, used to preselect the wheel when the
     * picker reopens.
     */
    private int mSelectedBrokerIndex;

    /**
     * Requests an SMS code on a worker thread for the phone number captured at construction, then
     * reports back to the activity held as the WeakTask target.
     */
    private static class SendCodeTask extends WeakTask {
        private String mPhone;
        SendCodeTask(RegisterActivity context, String phone) {
            super(context);
            this.mPhone = phone;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return fetchVerificationCode();
        }


        public String fetchVerificationCode() throws ApiException, HttpException, InternalException {
            return new BrokerRegisterApi().sendRegisterSms(mPhone);
        }

        /**
         * A null or empty result counts as a failure: only a toast appears, with no request id and
         * no countdown, so the button keeps its send label and can be tapped again.
         */
        public void onCodeReceived(String code) {
            if (cn.callalin.android.core.utils.StringUtils.isEmpty(code)) {
                cn.callalin.android.core.ui.DialogUtils.showToast("发送验证码失败");
                return;
            }
            ((RegisterActivity) getTarget()).setRequestId(code);
            ((RegisterActivity) getTarget()).startCountdown();
        }

        @Override
        public void onSuccess(Object result) {
            String code = (String) result;
            onCodeReceived(code);
        }

        @Override
        public void onError(Exception e) {
            // Connectivity is checked first, so offline failures get the network message and are
            // not logged; any other failure is logged with its stack trace and shown with the
            // exception message.
            if (!NetworkUtils.isConnected()) {
                cn.callalin.android.core.ui.DialogUtils.showToast("网络连接出错，请检查您的网络！");
                return;
            }
            android.util.Log.e("RegisterActivity", LogUtils.stackTraceToString(e));
            cn.callalin.android.core.ui.DialogUtils.showToast("发送验证码失败（" + e.getMessage()+")");
        }
    }


    public void setRequestId(String requestId) {
        this.mRequestId = requestId;
    }

    /**
     * Posts the finished entity. onStart shows a waiting dialog and onFinish removes it, so the
     * dialog covers the whole request whichever of onSuccess or onError runs.
     */
    private static class SubmitRegisterTask extends WeakTask {
        private final BrokerRegisterEntity mBrokerRegisterEntity;

        SubmitRegisterTask(RegisterActivity context, BrokerRegisterEntity brokerRegisterEntity) {
            super(context);
            this.mBrokerRegisterEntity = brokerRegisterEntity;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitEntity();
        }

        public Boolean submitEntity() throws ApiException, HttpException, InternalException {
            return new BrokerRegisterApi().register(mBrokerRegisterEntity);
        }

        public void onSubmitResult(Boolean result) {
            // Only Boolean.TRUE leaves the form, by finishing this activity and opening the
            // success screen; false or null leaves the form as it was, with no message.
            if (result != null && result) {
                ((RegisterActivity) getTarget()).finish();
                ((RegisterActivity) getTarget()).startActivity(new Intent((Context) getTarget(),RegisterSubmitSuccessActivity.class));
            }
        }

        @Override
        public void onSuccess(Object o1) {
            Boolean result = (Boolean) o1;
            onSubmitResult(result);
        }

        @Override
        public void onStart() {
            DialogHelper.showWaiting((Activity) getTarget());
        }

        @Override
        public void onError(Exception e) {
            cn.callalin.android.core.ui.DialogUtils.showToast("提交注册信息出现了一个问题(" + e.getMessage()+")");
        }

        @Override
        public void onFinish() {
            DialogHelper.dismissAndRemove((Activity) getTarget());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        // The form layout is inflated into the framework's fragment container rather than set as
        // the content view, which keeps the base class's title bar above it.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View view = View.inflate(this,R.layout.activity_register,null);
        frameLayout.addView(view);

        // Must run before the listeners below, because they dereference the fields it binds.
        bindViews();
        mSendCodeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label doubles as state: during the countdown it reads like "42s", so taps
                // are ignored until CountdownRunnable restores the send label. The phone text is
                // not validated here.
                if(mSendCodeTv.getText().toString().equals("发送验证码")){
                    mEverDebounced = true;
                    AsyncExecutor.execute(new SendCodeTask(RegisterActivity.this,mPhoneTv.getText().toString()));
                }
            }
        });

        mLinkTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first, because ACTION_CALL places the call directly
                // instead of opening the dialer.
                DialogHelper.showConfirm(RegisterActivity.this, "将拨打电话：" + "13000000000", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_CALL);
                        // 电话号码
                        intent.setData(Uri.parse("tel:" + "13000000000"));
                        RegisterActivity.this.startActivity(intent);
                    }
                });
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Car-paper paths are taken only from views whose init() returns true, while
                    // ID-card paths are always taken. The order (driver main, driver other, ID
                    // main, ID other) decides how uploaded addresses are split in uploadAndSubmit.
                    List<String> carPaperImage = new ArrayList<>();
                    if (mDriverMainImage.init()) carPaperImage.addAll((mDriverMainImage.getNeedUpLoadImagePaths()));
                    if (mDriverOtherImage.init()) carPaperImage.addAll(mDriverOtherImage.getNeedUpLoadImagePaths());
                    List<String> idCardImage = new ArrayList<>();
                    idCardImage.addAll(mIdCardMainImage.getNeedUpLoadImagePaths());
                    idCardImage.addAll(mIdCardOtherImage.getNeedUpLoadImagePaths());
                    submit(carPaperImage, idCardImage, null);
                    EventTracker.trackEvent(RegisterActivity.this,"ClickBrokerSubmission","点击提交",1);
            }
        });

    }

    /**
     * Checks stop at the first failure, each with its own toast, in this order: name, city,
     * address and phone not empty; agreement ticked; code requested; email present for the first
     * broker type; a broker type chosen; code field filled. Only then is the entity built.
     */
    private void submit( List<String> carPaperImage, List<String> idCardImage, List<String> otherImage) {
        if (validateFields(mNameEt, mSelectCityTv, mAddressTv,  mPhoneTv)) {
            if (!mCheckBox.isChecked())
                cn.callalin.android.core.ui.DialogUtils.showToast("请同意《花生车服经纪人协议》");
            else if(!mEverDebounced)
                cn.callalin.android.core.ui.DialogUtils.showToast("请获取验证码");
            else {
                String brokerTypeValue = mBrokerTypeTv.getText().toString().trim();
                String emailValue = mEmail.getText().toString().trim();
                // The email check runs before the broker-type check, so with no type chosen the
                // label text falls through to the second check.
                if(brokerTypeValue.equals("花生好车经纪人")&&TextUtils.isEmpty(emailValue)){
                    cn.callalin.android.core.ui.DialogUtils.showToast("请输入花生好车邮箱");
                    return;
                }
                if(TextUtils.isEmpty(brokerTypeValue)||brokerTypeValue.equals("请选择经纪人类型")){
                    cn.callalin.android.core.ui.DialogUtils.showToast("请选择经纪人类型");
                    return;
                }
            // Any exception raised while building the entity or starting the upload is printed and
            // swallowed, with no toast shown.
            try {
                if (validateFields(mCodeTv))
                {
                    BrokerRegisterEntity entity = new BrokerRegisterEntity();
                    entity.setFullName(mNameEt.getText().toString());
                    // Uses the text of the first checked RadioButton as the sex. bindViews checks
                    // the first child, so one is normally selected; every child is cast to
                    // RadioButton.
                    for (int i = 0; i < mSexRadioGroup.getChildCount(); i++) {
                        RadioButton childAt = (RadioButton) mSexRadioGroup.getChildAt(i);
                        if (childAt.isChecked()){
                            entity.setSex(childAt.getText().toString());
                            break;
                        }
                    }
                    // The plain-broker label is mapped to a shorter server value, for example
                    // "普通经纪人" becomes "经纪人"; the other label is sent unchanged.
                    String mainType = brokerTypeValue.equals("普通经纪人")?"经纪人":brokerTypeValue;
                    entity.setIdNo(mCardIdTv.getText().toString());
                    entity.setAccountNumber(mBankCardIdTv.getText().toString());
                    entity.setBankName(mCardNameTv.getText().toString());
                    entity.setOwnerName(mBankUserNameTv.getText().toString());
                    entity.setCityCode(mCityId);
                    entity.setAddress(mAddressTv.getText().toString());
                    entity.setPhone(mPhoneTv.getText().toString());
                    entity.setCode(mCodeTv.getText().toString());
                    entity.setInviteCode(mInviteTv.getText().toString());
                    entity.setRequestId(mRequestId);
                    entity.setMainType(mainType);
                    entity.setEmail(emailValue);
                    uploadAndSubmit(entity, carPaperImage, idCardImage);

                }
            } catch (Exception e){
                e.printStackTrace();
            }
            }

        }
    }

    /**
     * The chosen photos (driving licence, then ID card) are uploaded first; their addresses go
     * with the form. Without photos the form is sent at once.
     */
    private void uploadAndSubmit(final BrokerRegisterEntity entity, final List<String> carPaperImage,
                                 final List<String> idCardImage) {
        // Car-paper paths go first and ID-card paths after them, in one list, so a single upload
        // task handles both kinds.
        List<String> photos = new ArrayList<>();
        if (carPaperImage != null) photos.addAll(carPaperImage);
        if (idCardImage != null) photos.addAll(idCardImage);
        if (photos.isEmpty()) {
            AsyncExecutor.execute(new SubmitRegisterTask(this, entity));
            return;
        }
        AsyncExecutor.execute(new ImageUploadTask<Activity>(this, photos) {
            @Override
            public void onUploaded(List<String> urls) {
                // Splits the addresses by position, assuming they come back in upload order.
                // Example: 2 car papers and 2 ID images give urls[0..2) as car papers and
                // urls[2..4) as ID card. A null car list counts as 0, so every address goes to the
                // ID card.
                int carPapers = carPaperImage == null ? 0 : carPaperImage.size();
                entity.setCarPaperImage(new ArrayList<>(urls.subList(0, carPapers)));
                entity.setIdCardImage(new ArrayList<>(urls.subList(carPapers, urls.size())));
                AsyncExecutor.execute(new SubmitRegisterTask((RegisterActivity) getTarget(), entity));
            }
        });
    }

    /**
     * Returns false at the first view whose text is empty and shows that view's hint as the
     * message, so each checked view's hint doubles as its error text.
     */
    private boolean validateFields( TextView... textViews) {
        for (TextView textView : textViews) {
            if (cn.callalin.android.core.utils.StringUtils.isEmpty(textView.getText().toString())){
                cn.callalin.android.core.ui.DialogUtils.showToast(textView.getHint().toString());
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the broker-type and city rows have cases; taps on the other rows registered in
        // bindViews reach this switch and do nothing.
        switch (id){
            case R.id.fl_broker_type:
                showBrokerTypeDialog();
                break;
            case R.id.fl_select_city:
                Intent cityIntent = new Intent(this,SelectCityStartupActivity.class);
                Bundle cityBundle = new Bundle();
                cityBundle.putBoolean("EXTRA_SHOW_WHOLE_COUNTRY",false);//是否包含全国
                cityBundle.putBoolean("EXTRA_SHOW_LOCATION_DIALOG", false);//是否默认显示定位城市
                cityBundle.putBoolean("EXTRA_SHOW_LOCATION_PANEL", false);//是否包含定位城市显示框
                cityBundle.putBoolean("EXTRA_SHOW_WHOLE_PROVINCE", false);//是否包含全省
                cityIntent.putExtras(cityBundle);
                // Request code 1000 is matched in onActivityResult to recognise the city result.
                startActivityForResult(cityIntent,1000);
                break;
        }
    }

    private void showBrokerTypeDialog(){
        // Snapshot of the current label, restored by cancel and read by the dismiss listener.
        mSelectedBrokerType = mBrokerTypeTv.getText().toString().trim();
        View view = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel);
        final TextView sure = (TextView) view.findViewById(R.id.sure);
        final WheelView wheelView = (WheelView) view.findViewById(R.id.wheel_view_wv);
        wheelView.setOffset(2);
        List<String> items = new ArrayList<>();
        items.add("花生好车经纪人");
        items.add("普通经纪人");
        wheelView.setItems(items);
        wheelView.setSeletion(mSelectedBrokerIndex);
        // Not cancelable, so back and outside taps are ignored and only the two buttons close it.
        // The dismiss listener therefore always sees mSelectedBrokerType as set by one of them.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).setView(view).setCancelable(false).show();
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedItem = wheelView.getSeletedItem();
                mSelectedBrokerIndex = wheelView.getSeletedIndex();
                mBrokerTypeTv.setText(selectedItem);
                mSelectedBrokerType = selectedItem;
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBrokerTypeTv.setText(mSelectedBrokerType);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs after either button. The first wheel type shows the email row and switches
                // the name hint to an example format. The other type hides the row and clears the
                // email, so a hidden value is not submitted.
                if(mSelectedBrokerType.equals("花生好车经纪人")){
                    mEmailLayout.setVisibility(View.VISIBLE);
                    mNameEt.setHint("花生张三(北京朝阳门店)");
                }else{
                    mEmailLayout.setVisibility(View.GONE);
                    mNameEt.setHint("请输入姓名");
                    mEmail.setText("");
                }
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent (no result delivered) leaves the previous city and code untouched.
        if(requestCode == 1000&&data!=null){
            //城市返回
            String cityName = data.getStringExtra("RESULT_CITY_NAME");
            String provinceName = data.getStringExtra("RESULT_PROVINCE_NAME");
            mCityId = data.getStringExtra("RESULT_CITY_CODE");
            // A province of "000000" gives the city name plus the city suffix. Otherwise the
            // province name and suffix come first, for example province A and city B show as
            // "A省B市".
            if("000000".equals(provinceName))
                mSelectCityTv.setText(cityName+"市");
            else
                mSelectCityTv.setText(provinceName + "省" + cityName + "市");

        }
    }


    /**
     * Each run decrements the count. If the view is still alive, it shows the remaining seconds
     * and reposts a new runnable one second later; once the count reaches 0 it restores and
     * re-enables the send label. Starting from 60, the label goes 59s … 1s, and then the send
     * label returns. The WeakReference lets the view be collected, which silently ends the chain.
     */
    private static class CountdownRunnable implements Runnable {
        private final WeakReference<TextView> textViewSoftReference;
        private int seconds;

        CountdownRunnable(TextView textView, int seconds) {
            textViewSoftReference = new WeakReference<>(textView);
            this.seconds = seconds;
        }

        @Override
        public void run() {
            --seconds;
            TextView textView = textViewSoftReference.get();
            if (textView != null) {
                if (seconds <= 0) {
                    textView.setText("发送验证码");
                    textView.setEnabled(true);
                } else {
                    textView.setText(seconds + "s");
                    textView.setEnabled(false);
                    ToastUtils.postDelayed(new CountdownRunnable(textView, seconds), 1000L);
                }
            }
        }
    }

    private void startCountdown() {
        // The button is disabled at once, and the first tick is posted without delay so "59s"
        // appears immediately.
        mSendCodeTv.setEnabled(false);
        ToastUtils.post(new CountdownRunnable(mSendCodeTv, 60));
    }


    @Override
    protected String getPageTitle() {
        return "用户注册";
    }

    /**
     * Launches this screen from another activity's context.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivity(intent);
    }


    private void bindViews() {
        mNameEt = (EditText) findViewById(R.id.tv_name);
        mNameLayout = (FrameLayout) findViewById(R.id.fl_name);
        mSexRadioGroup = (RadioGroup) findViewById(R.id.rg_sex);
        mCardIdTv = (TextView) findViewById(R.id.tv_card_id);
        mCardIDLayout = (FrameLayout) findViewById(R.id.fl_card_id);
        mBankCardIdTv = (TextView) findViewById(R.id.tv_bank_card_id);
        mBankCardIDLayout = (FrameLayout) findViewById(R.id.fl_bank_card_id);
        mCardNameTv = (TextView) findViewById(R.id.tv_bank_name);
        mBankNameLayout = (FrameLayout) findViewById(R.id.fl_bank_name);
        mBankUserNameTv = (TextView) findViewById(R.id.tv_bank_user_name);
        mSelectCityTv = (TextView) findViewById(R.id.tv_select_city);
        mSelectCityLayout = (FrameLayout) findViewById(R.id.fl_select_city);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mAddressLayout = (FrameLayout) findViewById(R.id.fl_address);
        mDriverMainImage = (UpLoadImageView) findViewById(R.id.iv_driver_main);
        mDriverOtherImage = (UpLoadImageView) findViewById(R.id.iv_driver_other);
        mIdCardMainImage = (UpLoadImageView) findViewById(R.id.iv_id_card_main);
        mIdCardOtherImage = (UpLoadImageView) findViewById(R.id.iv_id_card_other);
        mPhoneTv = (TextView) findViewById(R.id.tv_phone);
        mPhoneLayout = (FrameLayout) findViewById(R.id.fl_phone);
        mCodeTv = (TextView) findViewById(R.id.tv_code);
        mSendCodeTv = (TextView) findViewById(R.id.tv_send_code);
        mCodeLayout = (FrameLayout) findViewById(R.id.fl_code);
        mLinkTv = (TextView) findViewById(R.id.tv_link);
        mInviteTv = (TextView) findViewById(R.id.tv_invite);
        mNextBtn = (TextView) findViewById(R.id.btn_next);
        mCheckBox = (CheckBox) findViewById(R.id.cb_agree);
        mBrokerTypeTv = (TextView) findViewById(R.id.tv_broker_type);
        mEmail = (TextView) findViewById(R.id.et_email);
        mEmailLayout = (FrameLayout) findViewById(R.id.fl_email);
        mBrokerTypeLayout = (FrameLayout) findViewById(R.id.fl_broker_type);

        findViewById(R.id.tv_agreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cn.callalin.android.core.activity.ActivityRouter.canHandle("http://admin.example/account/agreement/");
            }
        });

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher.
        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The account-holder field mirrors the name after every edit, which overwrites
                // anything typed there directly.
                mBankUserNameTv.setText(mNameEt.getText().toString());
            }
        });

        mInviteLayout = (FrameLayout) findViewById(R.id.fl_invite);

        mNameLayout.setOnClickListener(this);
        mCardIDLayout.setOnClickListener(this);
        mBankCardIDLayout.setOnClickListener(this);
        mBankNameLayout.setOnClickListener(this);
        mSelectCityLayout.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mPhoneLayout.setOnClickListener(this);
        mCodeLayout.setOnClickListener(this);
        mInviteLayout.setOnClickListener(this);
        mBrokerTypeLayout.setOnClickListener(this);

        // Checks the first sex option by default so the loop in submit finds a checked button.
        int id = mSexRadioGroup.getChildAt(0).getId();
        mSexRadioGroup.check(id);
    }

    @Override
    protected void onResume() {
        // Page-start and page-end tracking are paired across onResume and onPause so each visit is
        // timed.
        EventTracker.trackPageStart(this,"经纪人注册");
        super.onResume();
    }

    @Override
    protected void onPause() {
        EventTracker.trackPageEnd(this,"经纪人注册");
        super.onPause();
    }
}
