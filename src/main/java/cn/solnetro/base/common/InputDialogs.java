/*
 * Builds a single-line text input dialog from the view_edittext layout, with a title, a hint,
 * optional validation and a submit callback. The constructor creates the dialog and binds its
 * views, so the fluent setters can run in any order before show. show opens the dialog and raises
 * the keyboard. A validator is consulted in two places: while typing, to toggle the layout's error
 * text, and on the OK click when validation is requested, where it decides between submitting and
 * showing a toast. In both places a validator result of true marks the input as rejected.
 */
package cn.solnetro.base.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.ui.DialogUtils;
import cn.solnetro.base.common.helper.KeyboardUtils;

import com.sawa.module.R;

public class InputDialogs {


    /**
     * Each call returns a new, unshown dialog bound to the given activity.
     */
    public static InputDialog create(Activity activity) {
        return new InputDialog(activity);
    }

    public interface InputCallback {
        void onSubmit(InputDialog editDialog, String input);
    }

    public interface Validator {
        boolean validate(String input);
    }


    public static final class InputDialog {
        private AlertDialog dialog;

        private TextView titleView;
        private EditText inputEdit;
        private TextInputLayout inputLayout;
        private TextView okButton;
        private TextView cancelButton;

        private Validator validator;
        private String errorMessage;


        public InputDialog(Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            View content = View.inflate(activity, R.layout.view_edittext, null);
            bindViews(content);

            builder.setView(content);
            this.dialog = builder.create();
        }

        private void bindViews(View content) {
            titleView = (TextView) content.findViewById(R.id.tv_title);

            inputEdit = (EditText) content.findViewById(R.id.text_input_edit_text);
            inputLayout = (TextInputLayout) content.findViewById(R.id.text_input_layout);

            okButton = (TextView) content.findViewById(R.id.tv_ok);
            cancelButton = (TextView) content.findViewById(R.id.tv_cancel);
            // Cancel only dismisses; the submit callback is not invoked.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
        }

        public InputDialog setTitle(String title) {
            titleView.setText(title);
            return this;
        }

        public InputDialog setText(String text) {
            inputEdit.setText(text);
            // Puts the cursor after the last character; for example, text "abc" gives selection 3.
            inputEdit.setSelection(text.length());
            return this;
        }

        public InputDialog setHint(String hint) {
            inputLayout.setHint(hint);
            return this;
        }

        /**
         * Each call attaches another text watcher. Earlier watchers stay attached and keep the
         * message and validator they were given, while the fields read by the OK button hold only
         * the latest pair.
         */
        public InputDialog setValidator(final String message, final Validator validator) {
            this.validator = validator;
            this.errorMessage = message;

            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // True from the validator shows the message under the field; false hides the
                    // error, so an accepted input clears it on the next edit.
                    if (validator.validate(s.toString())) {
                        inputLayout.setErrorEnabled(true);
                        inputLayout.setError(message);
                    } else {
                        inputLayout.setErrorEnabled(false);
                    }
                }
            });

            return this;
        }

        /**
         * With a null callback the OK button gets no listener here. With validate false, or with
         * no validator set, any text is submitted, including an empty string.
         */
        public InputDialog setSubmitListener(final InputCallback callback, final boolean validate) {
            if (callback != null) {
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String input = inputEdit.getText().toString();
                        // The dialog submits, hides the keyboard and dismisses only when the
                        // validator returns false; true keeps the dialog open and shows the error
                        // message as a toast.
                        if (validate && validator != null && !validator.validate(input)) {
                            // 合法
                            callback.onSubmit(InputDialog.this, input);
                            KeyboardUtils.hideKeyboard(inputEdit);
                            dialog.dismiss();
                        } else if (validate && validator != null) {
                            // 不合法
                            DialogUtils.showToast(errorMessage);
                        } else {
                            // 无需校验
                            callback.onSubmit(InputDialog.this, input);
                            KeyboardUtils.hideKeyboard(inputEdit);
                            dialog.dismiss();
                        }
                    }
                });
            }
            return this;
        }

        public void show() {
            // The keyboard is requested from the show listener, so the request happens once the
            // dialog window is on screen.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    KeyboardUtils.showKeyboard(inputEdit);
                }
            });
            dialog.show();
        }


    }
}
