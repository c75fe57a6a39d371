/*
 * Shows a full-screen splash, asks for any missing storage, camera, phone-state and location
 * permissions, and then either starts a background version check or, for the "cn.solnetro.staff"
 * package, skips it. The check's result leads either to an update dialog or to navigateNext.
 * navigateNext routes by saved state: a stored token opens the home activity, a first launch
 * without a token opens the guide fragment, and every other case opens the login activity. Both
 * activity targets are class names read from AppConfig and started inside this package. The
 * permission request does not hold up this flow, because the check or the navigation starts right
 * after the request is sent.
 */
package cn.solnetro.base.login.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.activity.BaseActivity;
import cn.solnetro.base.common.bean.PushInfo;
import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.common.push.PushHelper;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.base.login.UpDataBean;
import cn.solnetro.base.login.VersionApi;
import cn.solnetro.base.login.guide.GuideFragment;

import com.nostra13.universalimageloader.utils.L;
import com.sawa.module.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CommonSplashActivity extends BaseActivity {
    private long startTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // setStatusBarColor needs API 21. The layout flags let the splash content draw under the
        // now transparent status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        checkPermissionsAndLaunch();
    }

    private void checkPermissionsAndLaunch() {
        // On SDK 19 and below, nothing is checked or requested and the code goes straight to the
        // version check or navigation.
        if (Build.VERSION.SDK_INT > 19) {
            List<String> permissions = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            // A request is made only when at least one permission is missing. For example, if only
            // CAMERA and READ_PHONE_STATE are denied, the array holds those two in that order.
            // Request code 1 must match the check in onRequestPermissionsResult.
            if (!permissions.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        permissions.toArray(new String[permissions.size()]), 1);
            }
        }
        // The "cn.solnetro.staff" package skips the version check and goes straight to navigation.
        if (!"cn.solnetro.staff".equals(getPackageName())) {
            // Navigation waits for this task: its success path shows the update dialog or calls
            // navigateNext, and its error path calls navigateNext.
            AsyncExecutor.execute(new UpdateCheckCallback(this));
        } else {
            navigateNext();
        }
    }

    /**
     * 权限申请监听
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is inspected; for any other code, size stays 0 and the loop does not
        // run. The first denied entry shows one toast and returns, and nothing requests again or
        // blocks navigation.
        int size = 0;
        if (requestCode == 1) {
            size = grantResults.length;
        }
        for (int i = 0; i < size; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                showToast("请同意全部申请的权限");
                return;
            }
        }
    }

    private void navigateNext() {
        // startTime records when routing begins; nothing in this class reads it.
        startTime = System.currentTimeMillis();
        // A non-empty token counts as logged in, so the guide and login screens are both skipped.
        if (StringUtils.isNotEmpty(TokenInfo.getToken())) {
            enterHomeActivity();
        } else {
            // The default of true makes a missing preference count as a first launch. The flag is
            // written false before the guide is shown, so the guide appears only once even if the
            // user leaves it partway through.
            boolean isFirst = PreferenceUtils.getBoolean("firstOpen", "isFirstOpen", true);
            if (isFirst) {
                PreferenceUtils.putBoolean("firstOpen", "isFirstOpen", false);
                if (!"cn.solnetro.staff".equals(getPackageName())) {
                    showGuideFragment();
                } else {
                    enterLoginActivity();
                }
            } else {
                enterLoginActivity();
            }

        }
    }

    private void showGuideFragment() {
        // The guide replaces the content of the R.id.activity_splash container inside this same
        // activity, and it launches the next screen itself.
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.activity_splash, GuideFragment.newInstance()).
                commit();
    }

    protected void enterLoginActivity() {
        // The token is cleared first, so the login screen starts without a stale session. Any push
        // ID also has its tags removed and deleted.
        TokenInfo.clear();

        String loginPushId = PushInfo.getPushId();
        if (StringUtils.isNotEmpty(loginPushId)) {
            PushHelper.removeTag(loginPushId);
            PushHelper.deleteTag(loginPushId);
        }

        String deviceId = AppConfig.deviceId;
        // When the class name is blank, nothing starts and the splash stays open. Otherwise finish
        // removes the splash from the back stack.
        if (!isBlank(deviceId)) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(getPackageName(), deviceId);
            intent.setComponent(componentName);
            startActivity(intent);
            finish();
        }
    }

    protected void enterHomeActivity() {
        String loginPushId = PushInfo.getPushId();
        if (StringUtils.isNotEmpty(loginPushId)) {
            // When a push ID exists, the account is bound and a tag is added before the home
            // activity starts, mirroring the removal done on the login path.
            PushHelper.bindAccount(loginPushId);
            PushHelper.addTag(loginPushId);
        }

        String channelId = AppConfig.channelId;
        if (!isBlank(channelId)) {
            Intent intent = new Intent();
            ComponentName componentName = new ComponentName(getPackageName(), channelId);
            intent.setComponent(componentName);
            startActivity(intent);
            finish();
        }
    }

    /**
     * This nested class is static, so it holds no implicit reference to the activity. The activity
     * is handed to WeakTask and read back through getTarget in each callback.
     */
    private static class UpdateCheckCallback extends WeakTask {


        @Override
        public void onSuccess(Object bean) {
            handleUpdate((UpDataBean) bean);
        }

        @Override
        public Object call() throws InternalException {
            // call returns the version API result, which reaches onSuccess as an Object and is
            // cast to UpDataBean there.
            return fetchUpdate();
        }
        public UpdateCheckCallback(CommonSplashActivity target) {
            super(target);
        }


        public UpDataBean fetchUpdate() throws InternalException {
            return new VersionApi().checkVersion();
        }

        public void handleUpdate(UpDataBean bean) {
            // A bean with isRemind set shows the update dialog, which then decides between
            // navigating and finishing. Otherwise routing continues at once.
            if (bean.isRemind()) {
                ((CommonSplashActivity) getTarget()).showUpdateDialog(bean);
            } else {
                ((CommonSplashActivity) getTarget()).navigateNext();
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // A failed check shows the error message and still routes onward, so a network error
            // never leaves the user stuck on the splash.
            DialogUtils.postToast((Context) getTarget(), "检测更新失败：" + e.getMessage());
            ((CommonSplashActivity) getTarget()).navigateNext();

        }
    }
    /**
     * 版本更新Dialog
     */

    private void showUpdateDialog(final UpDataBean updataBean) {
        View view = getLayoutInflater().inflate(R.layout.dialog_updata, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        // Touching outside the dialog cannot dismiss it, so the user must pick one of the two
        // buttons to leave by touch.
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView sure = (TextView) view.findViewById(R.id.tv_sure);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        content.setText(updataBean.getContent());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A forced update closes the splash instead of continuing, so the app cannot be
                // used without updating. An optional update continues routing. The dialog is
                // dismissed in both cases.
                if (updataBean.isForce()) {
                    finish();
                } else {
                    navigateNext();
                }
                dialog.dismiss();
            }
        });


        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The confirm button only opens the download link. It neither dismisses the dialog
                // nor navigates, so the dialog is still there when the user comes back.
                openBrowser(CommonSplashActivity.this, updataBean.getPackageUrl());
            }
        });
        dialog.show();
    }

    public static void openBrowser(Context context, String url) {
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        // resolveActivity returns null when no installed app can handle the VIEW intent. In that
        // case a toast replaces the chooser, so startActivity cannot throw
        // ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            L.d("componentName = " + intent.resolveActivity(context.getPackageManager()).getClassName());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }

    }
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics session is opened here and closed in onPause, so these two calls must stay
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
