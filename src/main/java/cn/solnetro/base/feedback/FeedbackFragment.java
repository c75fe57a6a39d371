/*
 * Shows a checkable list of feedback reasons loaded from a string-array resource, plus a free-text
 * box, and posts the selection to the server. initViews wires the views and creates the adapter,
 * then loadItems fills it from the "type" and "name" arguments. Tapping a row flips that row's
 * checked flag. submit() gathers the checked names and the text and stops if both are empty;
 * otherwise it shows the loading dialog and runs SubmitTask through AsyncExecutor. On success the
 * host activity finishes with RESULT_OK, on error a toast appears, and onFinish dismisses the
 * dialog.
 */
package cn.solnetro.base.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.feedback.api.FeedbackApi;

import com.sawa.module.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FeedbackFragment extends cn.callalin.android.ui.framework.fragment.BaseFragment {
    private EditText descriptionInput;
    private FeedbackItemAdapter adapter;
    private cn.callalin.android.account.ui.LoadingDialog loadingDialog;
    private TextView numberText;
    /**
     * Category label from the "name" argument, set in loadItems. It is sent as the operation type
     * and also forms the analytics page name.
     */
    private String pageName;

    @Override
    protected void initViews(View view, final Bundle savedInstanceState) {
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        view.findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        descriptionInput = (EditText) view.findViewById(R.id.et_des);
        numberText = (TextView) view.findViewById(R.id.tv_number);
        adapter = new FeedbackItemAdapter(getContext());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the flag on the model object, not the row view. The adapter then rebinds
                // the rows so the icon follows the flag, and submit() later reads the state from
                // these same items.
                ItemData data = (ItemData) adapter.getItems().get(position);
                data.setCheck(!data.isCheck());
                adapter.notifyDataSetChanged();
            }
        });
        loadingDialog = new cn.callalin.android.account.ui.LoadingDialog(getContext());
        loadItems();
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Shows the current length against 200; for example, 37 typed characters display
                // "37/200".
                numberText.setText(String.valueOf(s.length()) + "/" + 200);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void loadItems() {
        // "type" holds a string-array resource id, and each string in that array becomes one row.
        // Clearing before adding replaces any earlier rows together with their checked state.
        int typeResId = getArguments().getInt("type");
        pageName = getArguments().getString("name");
        List<ItemData> itemDataList = new ArrayList<>();
        for (String name : getResources().getStringArray(typeResId)) {
            itemDataList.add(new ItemData(name));
        }
        adapter.getItems().clear();
        adapter.getItems().addAll(itemDataList);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dao__fragment_feedback;
    }

    private void submit() {
        List<String> contents = new ArrayList<>();

        for (ItemData itemData : adapter.getItems()) {
            if (itemData.isCheck()) {
                contents.add(itemData.getName());
            }
        }
        String description = descriptionInput.getText().toString();
        // One checked reason or a non-empty description is enough to submit; the toast appears
        // only when both are empty.
        if (cn.callalin.android.core.utils.ListUtils.isEmpty((Collection) contents) && StringUtils.isEmpty(description)) {
            cn.callalin.android.core.ui.DialogUtils.showToast("请选择反馈类型或描述您遇到的问题和建议");
        } else {
            // The dialog is shown before the task is queued; SubmitTask.onFinish() dismisses it.
            loadingDialog.setMessage("努力提交反馈中...");
            loadingDialog.show();
            // The task captures the label, the new list of checked names and the description
            // string as they are now, so later edits to the form do not change this request.
            cn.callalin.android.core.api.async.AsyncExecutor.execute(new SubmitTask(this, pageName, contents, description));
        }
    }

    /**
     * RESULT_OK goes back to FeedbackListActivity, which started this screen with request code
     * 32769 and finishes itself as well.
     */
    private void finishWithSuccess() {
        cn.callalin.android.core.ui.DialogUtils.showToast("反馈成功");
        Intent intent = new Intent();
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same label and suffix as onPause, so each page start pairs with a page end.
        MobclickAgent.onPageStart(pageName + "页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName + "页面");
    }

    /**
     * Static, so it holds no implicit reference to the fragment. Its callbacks reach the fragment
     * only through getTarget(), using the reference passed to the super constructor.
     */
    private static final class SubmitTask extends WeakTask {
        private String operationType;
        private List<String> contents;
        private String description;

        SubmitTask(FeedbackFragment fragment, String operationType, List<String> contents, String description) {
            super(fragment);
            this.operationType = operationType;
            this.contents = contents;
            this.description = description;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitFeedback();
        }

        public Boolean submitFeedback() throws ApiException, HttpException, InternalException {
            return new FeedbackApi().createFeedback(operationType, contents, description);
        }

        @Override
        public void onSuccess(Object o) {
            // Casts the untyped result and forwards it to the Boolean overload, which finishes the
            // screen without reading the value.
            onSuccess((Boolean) o);
        }

        public void onSuccess(Boolean aBoolean) {
            ((FeedbackFragment) getTarget()).finishWithSuccess();
        }

        @Override
        public void onError(Exception e) {
            // Leaves the form filled in so the user can retry; onFinish closes the dialog.
            cn.callalin.android.core.ui.DialogUtils.showToast("反馈失败,请稍后重试");
        }

        @Override
        public void onFinish() {
            ((FeedbackFragment) getTarget()).loadingDialog.dismiss();
        }
    }
}
