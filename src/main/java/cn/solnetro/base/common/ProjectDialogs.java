/*
 * Shows a dialog for adding a repair project, with inputs for a project name and a price, a view
 * that shows or submits the price, and a commit button. The views are bound in the constructor.
 * setSubmitListener wires the commit and price views to a callback, and show opens the dialog with
 * the keyboard on the name field. Commit requires both inputs to be non-empty and passes them
 * joined with a comma. Tapping the price view passes the raw price through a separate callback
 * method.
 */
package cn.solnetro.base.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.helper.KeyboardUtils;

import com.sawa.module.R;

public class ProjectDialogs {

    public static ProjectEditDialog create(Activity activity) {
        return new ProjectEditDialog(activity);
    }

    /**
     * onSubmit receives the combined name and price text; onPriceSubmit receives only the price
     * text, which may be empty.
     */
    public interface ProjectCallback {
        void onSubmit(ProjectEditDialog editDialog, String input);
        void onPriceSubmit(ProjectEditDialog editDialog, String input);
    }


    public interface Validator {
        boolean validate(String input);
    }

    public static final class ProjectEditDialog {
        private AlertDialog dialog;
        private EditText nameInput;
        private EditText priceInput;
        private TextView autoCountView;
        private TextView commitButton;
        private Validator validator;
        private String errorMessage;

        ProjectEditDialog(Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            View content = View.inflate(activity, R.layout.view_edittext_add_project, null);
            bindViews(content);

            builder.setView(content);
            this.dialog = builder.create();
        }


        /**
         * Only changes the displayed text; the price input is left untouched.
         */
        public void setAutoCount(String price) {
            autoCountView.setText(price);
        }

        private void bindViews(View content) {
            nameInput = (EditText) content.findViewById(R.id.et_other_name);
            priceInput = (EditText) content.findViewById(R.id.et_other_prise);
            autoCountView = (TextView) content.findViewById(R.id.tv_auto_count);
            autoCountView.setBackgroundResource(R.color.theme_blue);
            commitButton = (TextView) content.findViewById(R.id.tv_commit);
            // By default this listener copies the typed price into this view, or shows a toast
            // when the price is empty. setSubmitListener replaces this listener when it is given a
            // callback, so the copy no longer happens after that.
            autoCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = priceInput.getText().toString();
                    if (StringUtils.isEmpty(text)) {
                        DialogUtils.showToast("请输入维修厂报价");
                    } else {
                        autoCountView.setText(text);
                    }

                }
            });

        }


        public ProjectEditDialog setSubmitListener(final ProjectCallback callback, final boolean validate) {
            if (callback != null) {
                commitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String name = nameInput.getText().toString();
                        String price = priceInput.getText().toString();
                        // The name is checked before the price, so with both empty only the name
                        // prompt is shown.
                        if (StringUtils.isEmpty(name)) {
                            DialogUtils.showToast("请输入维修项目名称");
                        } else if (StringUtils.isEmpty(price)) {
                            DialogUtils.showToast("请输入维修厂报价");
                        } else {
                            // For name "Brake pads" and price "300" this yields "Brake pads,300".
                            String priceSubmit = name + "," + price;
                            if (validate && validator != null && !validator.validate(priceSubmit)) {
                                // 合法
                                callback.onSubmit(ProjectEditDialog.this, priceSubmit);
                                // The keyboard is hidden through the name field, the field it was
                                // opened on in show.
                                KeyboardUtils.hideKeyboard(nameInput);
                                dialog.dismiss();
                            } else if (validate && validator != null) {
                                // 不合法
                                DialogUtils.showToast(errorMessage);
                            } else {
                                // 无需校验
                                callback.onSubmit(ProjectEditDialog.this, priceSubmit);
                                KeyboardUtils.hideKeyboard(nameInput);
                                dialog.dismiss();
                            }
                        }
                    }
                });
                autoCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String price = priceInput.getText().toString();
                        // Unlike the commit path there is no emptiness check here, so an empty
                        // price is forwarded as is.
                        callback.onPriceSubmit(ProjectEditDialog.this, price);
                    }
                });
            }
            return this;
        }

        public void show() {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    KeyboardUtils.showKeyboard(nameInput);
                }
            });
            dialog.show();
        }


    }
}
