/*
 * Immutable set of texts, actions and countdown settings for ErrorDialogActivity, filled through
 * the chained Builder. It is Serializable so it can travel as a single intent extra. build()
 * copies the builder's current values, so later setter calls do not change objects already built.
 */
package cn.callalin.android.core.api.verify;

import java.io.Serializable;

public class ErrorDialogParams implements Serializable {

    /**
     * Key names that match the field names below.
     */
    public static final String EXTRA_TITLE = "title"; // 标题
    public static final String EXTRA_MESSAGE = "message"; // 详细信息
    public static final String EXTRA_OK_BUTTON = "okButton"; // 确定按钮
    public static final String EXTRA_OK_ACTION = "okAction"; // 点击确定
    public static final String EXTRA_CANCEL_BUTTON = "cancelButton"; // 取消按钮
    public static final String EXTRA_CANCEL_ACTION = "cancelAction"; // 点击取消
    public static final String EXTRA_COUNT_DOWN = "countDown"; // 倒计时
    public static final String EXTRA_COUNT_DOWN_ACTION = "countDownAction"; // 倒计时结束后动作

    /**
     * Null or empty text hides the matching view in ErrorDialogActivity.
     */
    public final String title;
    public final String message;
    public final String okButton;
    public final String okAction;
    public final String cancelButton;
    public final String cancelAction;
    /**
     * Milliseconds, handed straight to CountDownTimer. A value of 0 (the builder default) or any
     * negative value means no countdown.
     */
    public final long countDown;
    /**
     * Routed when the countdown ends. Without it no countdown starts, even when countDown is
     * positive.
     */
    public final String countDownAction;

    private ErrorDialogParams(Builder builder) {
        title = builder.title;
        message = builder.message;
        okButton = builder.okButton;
        okAction = builder.okAction;
        cancelButton = builder.cancelButton;
        cancelAction = builder.cancelAction;
        countDown = builder.countDown;
        countDownAction = builder.countDownAction;
    }

    /**
     * Every setter stores its value and returns this, so calls can be chained, and a repeated call
     * keeps the last value.
     */
    public static final
    class Builder {
        private String title;
        private String message;
        private String okButton;
        private String okAction;
        private String cancelButton;
        private String cancelAction;
        private long countDown;
        private String countDownAction;

        public Builder setTitle(String val) {
            title = val;
            return this;
        }

        public Builder setMessage(String val) {
            message = val;
            return this;
        }

        public Builder setOkButton(String val) {
            okButton = val;
            return this;
        }

        public Builder setOkAction(String val) {
            okAction = val;
            return this;
        }

        public Builder setCancelButton(String val) {
            cancelButton = val;
            return this;
        }

        public Builder setCancelAction(String val) {
            cancelAction = val;
            return this;
        }

        public Builder setCountDown(long val) {
            countDown = val;
            return this;
        }

        public Builder setCountDownAction(String val) {
            countDownAction = val;
            return this;
        }

        public ErrorDialogParams build() {
            return new ErrorDialogParams(this);
        }
    }
}
