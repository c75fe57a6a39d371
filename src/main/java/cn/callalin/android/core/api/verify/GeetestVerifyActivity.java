/*
 * Runs the geetest captcha flow and reports the outcome to the VerifyHandler registered for
 * VERIFY_GEETEST. onCreate shows a progress dialog and loads the captcha in the background. On
 * success the reqId is kept and the captcha content opens a GeetestDialog, and a passed puzzle
 * posts its three answer fields with that reqId. An accepted answer reports true and closes the
 * screen. onDestroy reports false, which does nothing after a true because VerifyHandler fires its
 * callback once, so every other way out counts as failure.
 */
package cn.callalin.android.core.api.verify;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.UrlRouter;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.verify.geetest.GeetestCheckInfo;
import cn.callalin.android.core.api.verify.geetest.GeetestDialog;
import cn.callalin.android.framework.core.R;

import com.alibaba.fastjson.JSONObject;

public class GeetestVerifyActivity extends Activity {

    private GeetestApi geetestApi = new GeetestApi();

    private ProgressDialog progressDialog;
    private View backView;
    /**
     * Set when the captcha loads and sent back with the answer, so submitVerify depends on
     * loadCaptcha having succeeded first.
     */
    private String reqId;

    /**
     * A Context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GeetestVerifyActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.core__api_verify_activity_geetest);

        backView = findViewById(R.id.back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);

        loadCaptcha();
    }

    /**
     * Looks up the router's handler by the action's full URL. No handler, or one that is not a
     * VerifyHandler, yields null, and callers then skip the report.
     */
    private VerifyHandler getVerifyHandler() {
        UrlRouter.UrlHandler handler = ActivityRouter.findHandler(ErrorAction.VERIFY_GEETEST.url);
        return handler instanceof VerifyHandler ? (VerifyHandler) handler : null;
    }

    private void loadCaptcha() {
        progressDialog.setMessage("正在加载验证码");
        progressDialog.show();

        AsyncExecutor.execute(new AsyncCallback<GeetestCheckInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public GeetestCheckInfo call() throws InternalException {
                return geetestApi.refreshCaptcha();
            }

            @Override
            public void onSuccess(GeetestCheckInfo geetestInfo) {
                progressDialog.dismiss();

                reqId = geetestInfo.getReqId();
                // The content field holds a JSON object whose gt, challenge and success entries
                // configure the dialog.
                JSONObject jsonObject = JSONObject.parseObject(geetestInfo.getContent());
                String gt = jsonObject.getString("gt");
                String challenge = jsonObject.getString("challenge");
                boolean success = jsonObject.getBoolean("success");
                showCaptchaDialog(gt, challenge, success);
            }

            // A load failure shows the exception message and closes the screen, which reports
            // false through onDestroy.
            @Override
            public void onError(Exception e) {
                progressDialog.dismiss();
                Toast.makeText(GeetestVerifyActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers back, cancel and every error path. After a successful submit the callback is
        // already used, so this call does nothing.
        VerifyHandler verifyHandler = getVerifyHandler();
        if (verifyHandler != null) {
            verifyHandler.notifyResult(false);
        }
    }

    private void showCaptchaDialog(String geetestId, String challenge, boolean success) {
        GeetestDialog dialog = new GeetestDialog(this, "请完成下方的验证任务", geetestId, challenge, success);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(GeetestVerifyActivity.this, "取消验证", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        dialog.setGeetestListener(new GeetestDialog.GeetestListener() {

            @Override
            public void onReady(Boolean ready) {
                progressDialog.dismiss();
            }

            @Override
            public void onClose() {
                finish();
            }

            @Override
            public void onResult(boolean isSuccess, String result) {
                // Only a passed puzzle is sent to the server. A failed one shows a toast and
                // leaves the activity open.
                if (isSuccess) {
                    // The result JSON uses geetest_-prefixed keys for the three answer fields.
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    String challenge = jsonObject.getString("geetest_challenge");
                    String validate = jsonObject.getString("geetest_validate");
                    String seccode = jsonObject.getString("geetest_seccode");
                    submitVerify(challenge, validate, seccode);
                } else {
                    Toast.makeText(GeetestVerifyActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFail() {
                // A dialog that cannot load closes the screen, which ends as a false result.
                Toast.makeText(GeetestVerifyActivity.this, "加载验证码失败", Toast.LENGTH_SHORT).show();
                finish();
            }

        });
    }

    /**
     * Posts the answer in the background with the reqId from loadCaptcha. Any error just closes
     * the screen, so onDestroy reports false.
     */
    private void submitVerify(final String challenge, final String validate, final String seccode) {
        progressDialog.setMessage("正在验证");
        AsyncExecutor.execute(new AsyncCallback<Void>() {
            @Override
            public void onStart() {

            }

            @Override
            public Void call() throws ApiException, HttpException, InternalException {
                geetestApi.validateCaptcha(reqId, challenge, validate, seccode);
                return null;
            }

            @Override
            public void onSuccess(Void aVoid) {
                VerifyHandler verifyHadler = getVerifyHandler();
                if (verifyHadler != null) {
                    verifyHadler.notifyResult(true);
                }
                finish();
            }

            @Override
            public void onError(Exception e) {
                finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
