/*
 * Shows a dialog-styled screen built from an ErrorDialogParams that start() puts in the intent
 * under "params". After the views are bound, the params are read and applied, or the screen closes
 * if they are absent. Each visible button routes its action and then closes. An optional countdown
 * rewrites the message every second and routes its own action when time runs out. onDestroy
 * cancels that countdown.
 */
package cn.callalin.android.core.api.verify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.StringUtils;

@ContentView(resName = "core__api_verify_activity_error_dialog")
public class ErrorDialogActivity extends BaseStatusBarActivity {

    @ViewById(resName = "title")
    private TextView titleView;
    @ViewById(resName = "message")
    private TextView messageView;
    @ViewById(resName = "ok")
    private TextView okView;
    @ViewById(resName = "cancel")
    private TextView cancelView;

    @ViewById(resName = "divider")
    private View dividerView;

    private ErrorCountDownTimer countDownTimer;

    public static void start(Context context, final ErrorDialogParams params) {
        Intent intent = new Intent(context, ErrorDialogActivity.class);
        intent.putExtra("params", params);
        // A Context that is not an Activity has no task to join, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @AfterViews
    public void afterViews() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without an intent or a params extra there is nothing to show, so the screen closes
            // at once.
            final ErrorDialogParams p = (ErrorDialogParams) intent.getSerializableExtra("params");
            if (p != null) {
                bindParams(p);
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Title, message and both buttons are each hidden when their text is null or empty. A button
     * click passes its action, if any, to ActivityRouter.canHandle and then closes the screen in
     * every case.
     */
    private void bindParams(final ErrorDialogParams params) {
        // 标题
        titleView.setVisibility(StringUtils.isEmpty(params.title)
                ? View.GONE
                : View.VISIBLE);
        titleView.setText(params.title);

        // 消息
        messageView.setVisibility(StringUtils.isEmpty(params.message)
                ? View.GONE
                : View.VISIBLE);
        messageView.setText(params.message);

        // 确定按钮
        okView.setVisibility(StringUtils.isEmpty(params.okButton)
                ? View.GONE
                : View.VISIBLE);
        okView.setText(params.okButton);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(params.okAction)) {
                    ActivityRouter.canHandle(params.okAction);
                }
                finish();
            }
        });

        // 取消按钮
        cancelView.setVisibility(StringUtils.isEmpty(params.cancelButton)
                ? View.GONE
                : View.VISIBLE);
        cancelView.setText(params.cancelButton);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(params.cancelAction)) {
                    ActivityRouter.canHandle(params.cancelAction);
                }
                finish();
            }
        });

        // 分隔线
        if (StringUtils.isEmpty(params.okButton)
                || StringUtils.isEmpty(params.cancelButton)) {
            // The divider only separates two buttons, so it is hidden when either label is
            // missing.
            dividerView.setVisibility(View.GONE);
        }

        // A countdown runs only with a positive duration in milliseconds and a non-empty action.
        // With countDown 0 the dialog waits for a button.
        if (params.countDown > 0 && !StringUtils.isEmpty(params.countDownAction)) {
            countDownTimer = new ErrorCountDownTimer(params.countDown,
                    params.message,
                    params.countDownAction);
            countDownTimer.start();
        }
    }

    /**
     * Ticks every second. If the message contains %d, it is rewritten with the whole seconds left;
     * for example, 3400 ms shows 3. When the countdown ends, the action is routed and the screen
     * closes.
     */
    private class ErrorCountDownTimer extends CountDownTimer {
        private String messageTemplate;
        private boolean hasCountPlaceholder = false;
        private String action;

        public ErrorCountDownTimer(long millisInFuture, String messageTemplate, String action) {
            super(millisInFuture, 1000);
            this.messageTemplate = messageTemplate;
            this.action = action;
            this.hasCountPlaceholder = !StringUtils.isEmpty(messageTemplate)
                    && messageTemplate.contains("%d");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (hasCountPlaceholder) {
                messageView.setText(String.format(messageTemplate, (int) (millisUntilFinished / 1000)));
            }
        }

        @Override
        public void onFinish() {
            ActivityRouter.canHandle(action);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling keeps the countdown action from firing after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    @Override
    public String getStatName() {
        return null;
    }
}
