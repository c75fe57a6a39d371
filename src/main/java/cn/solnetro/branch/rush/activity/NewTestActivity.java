/*
 * Lets the user choose new test items from a grid of labels and hands the choice back to the
 * screen that opened it. On create it reads the incoming NewTestBean list from the "newTestList"
 * extra and starts NewTestLoader, which fetches the label names and passes them to showLabels.
 * showLabels builds a three-column grid backed by NewTestAdapter, whose selected list starts as
 * the incoming test types and is then changed directly by the checkboxes. Submit turns that
 * selected list into new NewTestBean objects and returns them, and adding a label only works once
 * the labels have loaded.
 */
package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.ui.DialogUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.rush.LabelFetcher;
import cn.solnetro.branch.rush.bean.NewTestBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新检项
 */
public class NewTestActivity extends CommonBaseActivity {
    private TextView doneTextView;
    private RecyclerView testListView;
    private List<NewTestBean> newTests;
    private NewTestAdapter adapter;
    private List<String> labels;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_test);
        activity = this;
        // The unchecked cast takes whatever list the caller put under "newTestList"; showLabels
        // later reads each entry's test type from it.
        newTests = (List<NewTestBean>) getIntent().getSerializableExtra("newTestList");
        doneTextView = (TextView) findViewById(R.id.tv_is_done1);
        testListView = (RecyclerView) findViewById(R.id.rv_new_test);
        loadLabels();
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter == null) {
                    // The labels never showed, so nothing was picked: the report keeps its list.
                    finish();
                    return;
                }
                Intent intent = new Intent();
                //过滤数据
                List<String> selectedLabels = new ArrayList<>();
                List<NewTestBean> filteredTests = new ArrayList<>();
                // With nothing selected, filteredTests stays empty and an empty list is still
                // returned under result code 52, unlike the back button, which sets no result.
                if (adapter.getSelectedLabels()!=null&&adapter.getSelectedLabels().size()>0){
                    selectedLabels.addAll(adapter.getSelectedLabels());
                    for (String s : selectedLabels) {
                        NewTestBean newTestBean = new NewTestBean();
                        newTestBean.setNewTestType(s);
                        // Every returned item is rebuilt from its label alone and marked normal;
                        // any other fields of the incoming beans are not carried over.
                        newTestBean.setNormal(true);
                        filteredTests.add(newTestBean);
                    }
                }
                intent.putExtra("newTestList", (Serializable) filteredTests);
                activity.setResult(52, intent);
                finish();
            }
        });
        findViewById(R.id.tv_add_biaoqian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (labels == null) {
                    // There is no label list to add to until the labels have loaded.
                    return;
                }
                DialogHelper.showInputDialog(activity, "", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText et = (EditText) v;
                        String name = et.getText().toString().trim();
                        // The match is exact after trimming, so "A " and "A" count as the same
                        // label but "a" and "A" do not.
                        if (labels.contains(name)) {
                            DialogUtils.postToast(activity, "该标签已存在");
                        } else {
                            // This changes the same list showLabels stored; refreshLabels copies
                            // it into the adapter and appends any selected labels it lacks.
                            labels.add(name);
                            adapter.refreshLabels(labels);
                        }
                    }
                });
            }
        });
    }

    private void loadLabels() {
        // The loader reaches this activity again through getTarget, so its success and error
        // callbacks act on this screen.
        cn.callalin.android.core.api.async.AsyncExecutor.execute(new NewTestLoader(this));
    }

    private void showLabels(List<String> labels) {
        this.labels = labels;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        testListView.setLayoutManager(gridLayoutManager);
        List<String> newTestList = new ArrayList<>();
        for (NewTestBean newTest : newTests) {
            newTestList.add(newTest.getNewTestType());
        }
        // The adapter's selection starts as the incoming test types, so those labels show as
        // checked.
        this.adapter = new NewTestAdapter(newTestList);
        adapter.refreshLabels(labels);
        testListView.setAdapter(adapter);
    }

    /**
     * onStart shows a loading dialog and onFinish removes it, with call doing the fetch and
     * onSuccess handing the result to showLabels.
     */
    private static final class NewTestLoader extends WeakTask {
        @Override
        public void onSuccess(Object o) {
            // The unchecked cast relies on call returning the List of strings that fetchLabels
            // produces.
            applyLabels((List<String>) o);
        }

        // loads the labels in the background
        @Override
        public Object call() {
            return fetchLabels();
        }

        public NewTestLoader(NewTestActivity activity) {
            super(activity);
        }

        // before the request
        @Override
        public void onStart() {
            super.onStart();
            DialogHelper.showLoading((Activity) getTarget());
        }

        public List<String> fetchLabels() {
            return new LabelFetcher().requestLabels();
        }

        public void applyLabels(List<String> result) {
            ((NewTestActivity) getTarget()).showLabels(result);
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            // The error message from the failed request is shown to the user as a toast.
            com.sawa.module.toast.ToastHelper.showToast((Context) getTarget(), "" + e.getMessage() + ")");
        }

        // after the request
        @Override
        public void onFinish() {
            super.onFinish();
            DialogHelper.dismissLoading((Activity) getTarget());
        }
    }

    /**
     * Holds two lists: allLabels, which drives the rows, and selectedLabels, the live selection
     * that submit reads.
     */
    class NewTestAdapter extends RecyclerView.Adapter<NewTestAdapter.LabelViewHolder> {
        private List<String> allLabels;
        private List<String> selectedLabels;
        private LayoutInflater inflater;

        NewTestAdapter(List<String> labels) {
            this.selectedLabels = labels;
            this.allLabels = new ArrayList<>();
            inflater = LayoutInflater.from(activity);
        }

        /**
         * Rebuilds the rows from the given labels, then appends each selected label not already
         * present, so a chosen type missing from the server list still shows. For example, labels
         * [A, B] with selection [C, A] give rows [A, B, C].
         */
        public void refreshLabels(List<String> labels) {
            allLabels.clear();
            allLabels.addAll(labels);
            for (String label : selectedLabels) {
                if (selectedLabels.size() > 0 && !allLabels.contains(label)) {
                    allLabels.add(label);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public LabelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelViewHolder(inflater.inflate(R.layout.item_problem_label, parent, false));
        }

        @Override
        public void onBindViewHolder(LabelViewHolder holder, int position) {
            holder.labelCheckBox.setText(allLabels.get(position));
            // a recycled view still carries the previous item's listener and state
            holder.labelCheckBox.setOnCheckedChangeListener(null);
            holder.labelCheckBox.setChecked(selectedLabels.contains(allLabels.get(position)));
            holder.labelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The label is taken from the box's own text, so the selection stores exactly
                    // what the row shows.
                    String label = buttonView.getText().toString().trim();
                    if (isChecked && !selectedLabels.contains(label)) {
                        selectedLabels.add(label);
                    } else {
                        // Unchecking a box removes its label from the selection.
                        selectedLabels.remove(label);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return allLabels.size();
        }

        class LabelViewHolder extends RecyclerView.ViewHolder {
            CheckBox labelCheckBox;

            public LabelViewHolder(View itemView) {
                super(itemView);
                labelCheckBox = (CheckBox) itemView.findViewById(R.id.cb_label);
            }
        }

        /**
         * Returns the live list the checkboxes change, not a copy.
         */
        public List<String> getSelectedLabels() {
            return selectedLabels;
        }
    }
}
