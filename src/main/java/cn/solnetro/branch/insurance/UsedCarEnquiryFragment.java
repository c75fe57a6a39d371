/*
 * Collects a used-car enquiry, uploads its photos, checks the fields, then hands the form to a
 * payment step before sending it. afterViewCreated binds the views and wires each row to a dialog,
 * date picker or city screen, which writes its answer into a TextView; those TextViews hold the
 * answers until submit. Pressing 完成 runs UploadImagesTask, whose success calls validateAndSubmit
 * with the uploaded URLs; that builds a UsedCarEnquiryForm and starts PayCheckTask. On a true
 * result, that task waits for a password broadcast, puts the hashed password into the form and
 * starts SubmitEnquiryTask, which posts the form and closes the activity on success.
 */
package cn.solnetro.branch.insurance;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import cn.callalin.android.selectcity.SelectCityStartupActivity;
import cn.solnetro.base.common.api.ImageUploader;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.bean.UsedCarEnquiryForm;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.base.pay.PayPasswordSetActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.api.EnquiryApi;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.common.view.HorizontalScrollImageUploadView;
import cn.solnetro.branch.common.view.PlateView;
import cn.solnetro.branch.common.view.SelectCarBrandView;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.pay.activity.PayEnquiryAmountInputActivity;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.util.InputMethodHelper;
import com.sawa.module.base.BaseFragment;
import cn.callalin.android.core.utils.DensityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 二手车询价表单
 */
public class UsedCarEnquiryFragment extends BaseFragment {
    /**
     * interiorPhotoUpload supplies the console and frame-number photos: its paths are passed as
     * the console list, and its URLs become setConsoleImageList.
     */
    private HorizontalScrollImageUploadView exteriorPhotoUpload, interiorPhotoUpload;
    private SelectCarBrandView carBrandView;
    /**
     * These TextViews double as the form's state: validateAndSubmit reads their text back, so
     * whatever format the dialogs write here must be one it can parse.
     */
    private TextView registerDateView, mileageView, cityView, transferCountView;
    private TextView insuranceDateView, checkDateView, evaluateButton;
    private EditText consultContent;
    private PlateView plateView;
    /**
     * Set only in onActivityResult and null until a city is picked. validateAndSubmit checks
     * cityView's text rather than this value and copies this value into the form as it is.
     */
    private String cityCode;
    /**
     * Clickable rows that wrap the TextViews above; each opens the picker that fills its TextView.
     */
    private FrameLayout registerDateLayout, mileageLayout, cityLayout, transferCountLayout, insuranceDateLayout, checkDateLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_userd_car_enquiry;
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {
        // bindViews must run before any listener is set, because every view field is null until
        // then.
        super.afterViewCreated(view, savedInstanceState);
        //绑定视图
        bindViews(getContentView());
        //点击完成
        evaluateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is recorded on every press, before the upload and before any field is
                // checked.
                EventTracker.onEvent(getActivity(), "ClickInquiryCompletion", "点击完成", 1);
                // Photos are uploaded before any other field is validated, so a missing plate is
                // only reported after the upload finishes. The interior list comes first because
                // the task's constructor takes console paths, then exterior paths.
                AsyncExecutor.execute(new UploadImagesTask(
                        UsedCarEnquiryFragment.this,
                        interiorPhotoUpload.getNeedUpLoadImagePaths(),
                        exteriorPhotoUpload.getNeedUpLoadImagePaths()));
            }
        });
        //注册
        registerDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(registerDateView);
            }
        });
        //年检到期日
        checkDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(checkDateView);
            }
        });
        //保险到期日
        insuranceDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(insuranceDateView);
            }
        });
        //表显里程
        mileageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMileageDialog();
            }
        });
        //城市
        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1000 must match the check in onActivityResult, which reads the
                // chosen city's name and code.
                Intent intent = new Intent(getActivity(), SelectCityStartupActivity.class);
                Bundle bundle = new Bundle();
                // These extras switch off the whole-country, whole-province and location choices,
                // so a concrete city is returned.
                bundle.putBoolean("EXTRA_SHOW_WHOLE_COUNTRY", false);
                bundle.putBoolean("EXTRA_SHOW_LOCATION_DIALOG", false);
                bundle.putBoolean("EXTRA_SHOW_LOCATION_PANEL", false);
                bundle.putBoolean("EXTRA_SHOW_WHOLE_PROVINCE", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, 1000);
            }
        });
        // Each of the six yes/no rows starts on "no", so a row the user never touches is read as
        // "no" by isOptionYes at submit.
        selectNoOptions(R.id.fl_has_accident, R.id.fl_has_fire, R.id.fl_has_flood, R.id.fl_all_4s, R.id.fl_is_using, R.id.fl_owner_type);
        //过户次数
        transferCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTransferCountDialog(transferCountView);
            }
        });
    }

    /**
     * 选中几个视图中的"否"单选按钮
     */
    private void selectNoOptions(int... ids) {
        for (int i = 0; i < ids.length; i++) {
            // Each id is a container row holding a RadioGroup with id rg_true_or_false; child 1 is
            // taken to be the "no" button and child 0 the "yes" button.
            View v = findView(ids[i]);
            RadioGroup rg = (RadioGroup) v.findViewById(R.id.rg_true_or_false);
            // A RadioGroup is checked by a child's id, so the second child's id is looked up
            // rather than the button being checked directly.
            rg.check(rg.getChildAt(1).getId());
        }
    }

    /**
     * 判断某个选项的"是"单选按钮是否被选中
     */
    private boolean isOptionYes(int id) {
        View v = findView(id);
        RadioGroup rg = (RadioGroup) v.findViewById(R.id.rg_true_or_false);
        // Only the first child is inspected, so the answer is "yes" exactly when that button is
        // checked; with the default from selectNoOptions this is false until the user changes it.
        RadioButton rb = (RadioButton) rg.getChildAt(0);

        return rb.isChecked();
    }

    /**
     * 显示填写过户次数的对话框
     */
    private void showTransferCountDialog(final TextView contentView) {
        // The current count is used to prefill the input, so reopening the dialog edits the
        // existing value.
        String s = contentView.getText().toString();
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("过户次数");
        final EditText input = new EditText(getActivity());
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setPadding(DensityUtils.dp2px(getActivity(), 24), DensityUtils.dp2px(getActivity(), 12),
                DensityUtils.dp2px(getActivity(), 12), DensityUtils.dp2px(getActivity(), 12));
        input.setGravity(Gravity.TOP);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // An empty text leaves the input blank; otherwise the cursor is put after the prefilled
        // digits.
        if (StringUtils.isNotEmpty(s)) {
            input.setText(s);
            input.setSelection(s.length());
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String num = input.getText().toString();
                // The number keyboard has no sign key, so the >= 0 test mainly guards pasted text.
                // A value beyond int range is rejected like any other invalid count.
                boolean valid;
                try {
                    valid = StringUtils.isNotEmpty(num) && Integer.parseInt(num) >= 0;
                } catch (NumberFormatException e) {
                    valid = false;
                }
                // On an invalid entry the toast is shown and the TextView keeps its previous
                // value, since the positive button closes the dialog either way.
                if (valid) {
                    contentView.setText(num);
                } else {
                    DialogUtils.showToast("请填入正确的过户次数");
                }
                InputMethodHelper.hideSoftInput(input);
            }
        });
        builder.setView(input);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 显示填写行驶里程的对话框
     */
    private void showMileageDialog() {
        // The TextView stores mileage with the 公里 suffix; it is stripped here so only digits are
        // prefilled. For example 12000公里 becomes 12000.
        String s = mileageView.getText().toString().replace("公里","");
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setTitle("行使里程");
        final EditText input = new EditText(getActivity());
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setPadding(DensityUtils.dp2px(getActivity(), 24), DensityUtils.dp2px(getActivity(), 12),
                DensityUtils.dp2px(getActivity(), 12), DensityUtils.dp2px(getActivity(), 12));
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setGravity(Gravity.TOP);
        if (StringUtils.isNotEmpty(s)) {
            input.setText(s);
            input.setSelection(s.length());
        }
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String num = input.getText().toString();
                // An empty entry leaves the previous mileage untouched, and the keyboard is only
                // hidden on the accepted path.
                if (StringUtils.isEmpty(num)) {
                    DialogUtils.showToast("您还没有填写公里数");
                } else {
                    // The suffix is appended for display; validateAndSubmit strips it again before
                    // Integer.parseInt, so both places must use the same suffix.
                    mileageView.setText(num + "公里");
                    InputMethodHelper.hideSoftInput(input);
                }
            }
        });
        builder.setView(input);
        android.support.v7.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 表单验证和提交
     */
    private void validateAndSubmit(List<String> consoleImages, List<String> exteriorImages) {
        // Checks run in a fixed order and the first failure shows one toast and returns, so the
        // user sees one missing field at a time.
        String plate = plateView.getPlate();
        if (StringUtils.isEmpty(plate)) {
            DialogUtils.showToast("您还没有填写车牌号");
            return;
        }
        CarInfo carInfo = carBrandView.getCarInfo();
        if (carInfo == null) {
            DialogUtils.showToast("您还没有选择车型");
            return;
        }
        String boardDateString = registerDateView.getText().toString();
        if (StringUtils.isEmpty(boardDateString)) {
            DialogUtils.showToast("您还没有选择上牌日期");
            return;
        }
        String annualExpiredDateString = checkDateView.getText().toString();
        if (StringUtils.isEmpty(annualExpiredDateString)) {
            DialogUtils.showToast("您还没有选择年检到期日期");
            return;
        }
        String insuranceExpiredDateString = insuranceDateView.getText().toString();
        if (StringUtils.isEmpty(insuranceExpiredDateString)) {
            DialogUtils.showToast("您还没有选择保险到期时间");
            return;
        }
        // After the suffix is removed, only an empty value is rejected here; a value too large for
        // an int fails later in Integer.parseInt and reaches the catch below.
        String mileage = mileageView.getText().toString();
        mileage = mileage.replace("公里", "");
        if (StringUtils.isEmpty(mileage)) {
            DialogUtils.showToast("您还没有填写行驶里程");
            return;
        }
        if (StringUtils.isEmpty(cityView.getText().toString())) {
            DialogUtils.showToast("您还没有选择城市");
            return;
        }
        if (StringUtils.isEmpty(transferCountView.getText().toString())) {
            DialogUtils.showToast("您还没有填写过户次数");
            return;
        }
        // These counts are of uploaded URLs, not of picked files: at least 6 exterior photos and 2
        // console photos must have been uploaded.
        if (exteriorImages.size() < 6) {
            DialogUtils.showToast("车辆外观照片（前后左右不少于6张并遮挡车牌）");
            return;
        }
        if (consoleImages.size() < 2) {
            DialogUtils.showToast("车辆控制台和车架号照片（不少于2张）");
            return;
        }
        // Any parse failure inside this block ends the submission with a message, and no task
        // is started.
        try {
            UsedCarEnquiryForm usedCarEnquiryForm = new UsedCarEnquiryForm();
            // The date strings are written by showDatePicker with the same yyyy-MM-dd pattern, so
            // they parse back to midnight in the device's default time zone, sent as epoch
            // milliseconds.
            usedCarEnquiryForm.setBoardDate(new SimpleDateFormat("yyyy-MM-dd").parse(boardDateString).getTime());
            usedCarEnquiryForm.setCityCode(cityCode);
            usedCarEnquiryForm.setConsoleImageList(consoleImages);
            usedCarEnquiryForm.setLooksImageList(exteriorImages);
            usedCarEnquiryForm.setContent(consultContent.getText().toString());
            usedCarEnquiryForm.setInsuranceExpiredDate(new SimpleDateFormat("yyyy-MM-dd").parse(insuranceExpiredDateString).getTime());
            usedCarEnquiryForm.setAnnualExpiredDate(new SimpleDateFormat("yyyy-MM-dd").parse(annualExpiredDateString).getTime());
            usedCarEnquiryForm.setMileage(Integer.parseInt(mileage));
            usedCarEnquiryForm.setCarNo(plate);
            usedCarEnquiryForm.setBrand(carInfo.getBrandName());
            // Brand and series ids arrive as strings from CarInfo; a null or non-numeric id throws
            // here and ends the submission through the catch.
            usedCarEnquiryForm.setBrandId(Long.parseLong(carInfo.getBrandId()));
            usedCarEnquiryForm.setSeries(carInfo.getSeriesName());
            usedCarEnquiryForm.setSeriesId(Long.parseLong(carInfo.getSeriesId()));
            usedCarEnquiryForm.setModel(carInfo.getSeriesName());
            usedCarEnquiryForm.setModelId(Long.parseLong(carInfo.getSeriesId()));
            usedCarEnquiryForm.setLogoUrl(carInfo.getLogo());
            // Flag order fixes the bits: accident is the highest, then flood, fire and all-4s. For
            // example accident yes and the rest no gives 1000, which is 8; only all-4s yes gives
            // 0001, which is 1.
            usedCarEnquiryForm.setAttribute(encodeFlags(isOptionYes(R.id.fl_has_accident),
                    isOptionYes(R.id.fl_has_flood), isOptionYes(R.id.fl_has_fire), isOptionYes(R.id.fl_all_4s)));
            // A "yes" on the fl_is_using row sends 营运, otherwise 非营运; a "yes" on the owner row
            // sends 公户, otherwise 个人.
            usedCarEnquiryForm.setUseType(isOptionYes(R.id.fl_is_using) ? "营运" : "非营运");
            usedCarEnquiryForm.setOwnerType(isOptionYes(R.id.fl_owner_type) ? "公户" : "个人");
            // The dialog accepted only non-negative int text, so this parse expects digits; it
            // still throws if the row holds anything else.
            usedCarEnquiryForm.setTransferCount(Integer.parseInt(transferCountView.getText().toString()));

            // The form is not sent yet; PayCheckTask keeps it until a payment password arrives.
            AsyncExecutor.execute(new PayCheckTask(this, usedCarEnquiryForm));
        } catch (Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("提交失败，请检查填写的信息");
        }
    }

    /**
     * Builds a binary string with one digit per flag, the first flag being the most significant,
     * then parses it in base 2. With no flags the string is empty and Integer.parseInt throws; 31
     * flags is the most an int can take, since 32 with the first set exceed its range.
     */
    public static int encodeFlags(boolean... flags) {
        String s = "";
        for (Boolean b : flags) {
            // Each boolean is boxed to Boolean by the loop; null cannot occur from a boolean
            // array, so only true gives 1.
            if (b != null && b) {
                s += "1";
            } else {
                s += "0";
            }
        }
        return Integer.parseInt(s, 2);
    }

    /**
     * 提交表单任务
     */
    private static final class SubmitEnquiryTask extends WeakTask<UsedCarEnquiryFragment, EnquiryEntity> {
        /**
         * The form passed in by PayCheckTask, already holding the hashed pay password.
         */
        private UsedCarEnquiryForm enquiryForm;

        public SubmitEnquiryTask(UsedCarEnquiryFragment fragment, UsedCarEnquiryForm enquiryForm) {
            super(fragment);
            this.enquiryForm = enquiryForm;
        }

        @Override
        public EnquiryEntity call() throws ApiException, HttpException, InternalException {
            // call does the network request; its result is delivered to onSuccess, or its
            // exception to onError.
            return submitForm();
        }

        public EnquiryEntity submitForm() throws ApiException, HttpException, InternalException {
            // A new EnquiryApi is created for each submission; the server's EnquiryEntity is
            // passed on but only its arrival is used.
            EnquiryApi enquiryApi = new EnquiryApi();
            return enquiryApi.createUsedCarEnquiry(enquiryForm);
        }

        @Override
        public void onSuccess(EnquiryEntity enquiryEntity) {
            onEnquirySuccess(enquiryEntity);
        }

        @Override
        public void onStart() {
            // Loading is shown again here, since PayCheckTask's onFinish has already hidden its
            // own indicator.
            DialogHelper.showLoading(getTarget().getActivity());
        }

        public void onEnquirySuccess(EnquiryEntity enquiryEntity) {
            DialogUtils.showToast("提交询价成功！");
            // Finishing the host activity closes the whole form, so nothing needs resetting after
            // a success.
            getTarget().getActivity().finish();
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // The form stays open after a failure; pressing 完成 again repeats the whole chain,
            // starting with a fresh upload.
            DialogUtils.showToast("提交询价失败，可点击重试！（" + e.getMessage() + ")");
        }

        @Override
        public void onFinish() {
            DialogHelper.hideLoading(getTarget().getActivity());
        }
    }

    /**
     * 图片上传任务
     */
    private static final class UploadImagesTask extends WeakTask<UsedCarEnquiryFragment, Boolean> {
        /**
         * The path lists come from the fragment; the URL lists are filled in call and later read
         * in onValidated, which is how the upload result reaches validateAndSubmit.
         */
        private List<String> consoleImagePaths, exteriorImagePaths;
        private List<String> consoleImageUrls, exteriorImageUrls;

        public UploadImagesTask(UsedCarEnquiryFragment fragment, List<String> consoleImagePaths, List<String> exteriorImagePaths) {
            super(fragment);
            this.consoleImagePaths = consoleImagePaths;
            this.exteriorImagePaths = exteriorImagePaths;
        }

        @Override
        public Boolean call() throws ApiException, HttpException, InternalException {
            return validateImages();
        }

        public Boolean validateImages() throws ApiException, HttpException, InternalException {
            ImageUploader imageUploader = new ImageUploader();
            // Exterior photos are uploaded first; if that upload throws, the console photos are
            // not uploaded and onError reports the message.
            exteriorImageUrls = imageUploader.upload(exteriorImagePaths);
            consoleImageUrls = imageUploader.upload(consoleImagePaths);
            // This only catches an empty result; the stricter minimum counts (6 and 2) are applied
            // later in validateAndSubmit.
            if (ListUtils.isEmpty(exteriorImageUrls)) {
                DialogUtils.showToast("您还没有上传车辆外观照片！");
                return false;
            }
            if (ListUtils.isEmpty(consoleImageUrls)) {
                DialogUtils.showToast("您还没有上传车辆控制台和车架号照片！");
                return false;
            }
            return true;
        }

        @Override
        public void onSuccess(Boolean validation) {
            onValidated(validation);
        }

        public void onValidated(Boolean validation) {
            // Null or false stops here with no further toast, because validateImages has already
            // shown the reason for false.
            if (validation != null && validation) {
                // The URLs, not the local paths, are what end up in the form.
                getTarget().validateAndSubmit(consoleImageUrls, exteriorImageUrls);
            }
        }

        @Override
        public void onStart() {
            DialogHelper.showLoading(getTarget().getActivity());
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("图片上传出现了一个问题（" + e.getMessage() + ")");
        }

        @Override
        public void onFinish() {
            DialogHelper.hideLoading(getTarget().getActivity());
        }
    }

    /**
     * 支付状态检查
     */
    private static final class PayCheckTask extends WeakTask<UsedCarEnquiryFragment, Boolean> {
        /**
         * Held until the password broadcast arrives; the receiver writes the pay password into
         * this same object before submitting it.
         */
        private UsedCarEnquiryForm enquiryForm;

        public PayCheckTask(UsedCarEnquiryFragment fragment, UsedCarEnquiryForm enquiryForm) {
            super(fragment);
            this.enquiryForm = enquiryForm;
        }

        @Override
        public Boolean call() {
            return checkPayStatus();
        }

        public Boolean checkPayStatus() {
            return true;
        }

        @Override
        public void onSuccess(Boolean paid) {
            handlePayStatus(paid);
        }

        public void handlePayStatus(Boolean paid) {
            // True means a password is expected: the receiver is registered first, then the amount
            // input screen is launched, so a broadcast sent from that screen cannot be missed.
            if (paid != null && paid) {
                // 等待输入支付密码后再提交询价
                BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String password = intent.getStringExtra("password");
                        // An empty password is treated as a cancelled payment: loading is hidden
                        // and nothing is submitted.
                        if (StringUtils.isEmpty(password)) {
                            DialogHelper.hideLoading(getTarget().getActivity());
                            DialogUtils.showToast("支付已取消");
                            return;
                        }
                        // The stored value is built from the entered password, the broker id and a
                        // fixed suffix 经纪人 (as the other pay password forms), MD5-hashed, then lowercased. The raw password is
                        // never put on the form.
                        password = com.blankj.utilcode.utils.EncryptUtils.encryptMD5ToString(password + JavaLoginInfo.get().getBroker().getId()
                                + "经纪人").toLowerCase();
                        enquiryForm.setPayPassword(password);
                        // The submission starts only from here, after a non-empty password has
                        // been hashed into the form.
                        AsyncExecutor.execute(new SubmitEnquiryTask(getTarget(), enquiryForm));
                    }
                }, "getPassword");
                PayEnquiryAmountInputActivity.launch(getTarget().getActivity());
            } else {
                // Otherwise the user is sent to set a pay password, and the form is not submitted.
                PayPasswordSetActivity.launch(getTarget().getActivity(), null);
            }
        }

        @Override
        public void onStart() {
            DialogHelper.showLoading(getTarget().getActivity());
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("请求失败，请重试");
        }

        @Override
        public void onFinish() {
            DialogHelper.hideLoading(getTarget().getActivity());
        }
    }

    /**
     * 显示选择日期的对话框
     */
    private void showDatePicker(final TextView contentView) {
        // The picker opens on today unless the TextView already holds a date.
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (StringUtils.isNotEmpty(contentView.getText().toString())) {
            try {
                // A date that fails to parse is ignored, so the picker falls back to today rather
                // than failing.
                calendar.setTime(format.parse(contentView.getText().toString()));
            } catch (ParseException e) {
            }
        }
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePickerDialog and Calendar both count months from zero, so the month is
                // passed through without adjustment.
                calendar.set(year, monthOfYear, dayOfMonth);
                // The same yyyy-MM-dd format is used here and in validateAndSubmit, so every date
                // written here parses there.
                contentView.setText(format.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)
        ).show();
    }

    /**
     * 绑定控件
     */
    public void bindViews(View view) {
        // Every view field is assigned here; the ids must exist in the layout or the later casts
        // and clicks fail on null.
        plateView = (PlateView) view.findViewById(R.id.pv_plate);
        exteriorPhotoUpload = (HorizontalScrollImageUploadView) view.findViewById(R.id.hs_upload_car_exterior);
        interiorPhotoUpload = (HorizontalScrollImageUploadView) view.findViewById(R.id.hs_upload_car_interior);
        carBrandView = (SelectCarBrandView) view.findViewById(R.id.select_car_brand);
        registerDateView = (TextView) view.findViewById(R.id.tv_register_date);
        registerDateLayout = (FrameLayout) view.findViewById(R.id.fl_register_date);
        mileageView = (TextView) view.findViewById(R.id.tv_used_mileage);
        mileageLayout = (FrameLayout) view.findViewById(R.id.fl_used_mileage);
        cityView = (TextView) view.findViewById(R.id.tv_select_city);
        cityLayout = (FrameLayout) view.findViewById(R.id.fl_select_city);
        transferCountView = (TextView) view.findViewById(R.id.tv_trade_times);
        transferCountLayout = (FrameLayout) view.findViewById(R.id.fl_trade_times);
        insuranceDateView = (TextView) view.findViewById(R.id.tv_insurance_date);
        insuranceDateLayout = (FrameLayout) view.findViewById(R.id.fl_insurance_date);
        checkDateView = (TextView) view.findViewById(R.id.tv_check_date);
        checkDateLayout = (FrameLayout) view.findViewById(R.id.fl_check_date);
        consultContent = (EditText) view.findViewById(R.id.et_consult_content);
        evaluateButton = (TextView) view.findViewById(R.id.tv_evaluate);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; any result carrying data for request 1000 replaces the city
        // name and code, and cancelling with no data keeps the earlier city.
        if (requestCode == 1000 && data != null) {
            String cityName = data.getStringExtra("RESULT_CITY_NAME");
            // The code is kept separately from the displayed name because the form sends the code,
            // while validation looks only at the name in cityView.
            cityCode = data.getStringExtra("RESULT_CITY_CODE");
            cityView.setText(cityName);
        }
    }
}
