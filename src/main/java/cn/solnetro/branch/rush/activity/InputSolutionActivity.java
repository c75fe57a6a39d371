/*
 * Edits a list of price-range solutions for one question and hands the checked list to that
 * question's item view. start() puts the current solutions in the intent and stores, in the static
 * saveCallback, the item view at the given tag of the calling InputQuestionActivity. initViews()
 * builds one SolutionItemView per solution, or one empty item when there are none. Items can be
 * added and removed, and their numbers are reset each time. Submit checks every item in order and
 * stops at the first bad one, so only a fully valid list reaches the callback before the screen
 * finishes.
 */
package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.rush.SolutionItemView;
import cn.solnetro.branch.rush.bean.SolutionBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InputSolutionActivity extends CommonBaseActivity implements SolutionItemView.SolutionItemListener {

    private LinearLayout solutionContainer;
    /**
     * Kept in the same order as the children of solutionContainer; each item's number is its index
     * here.
     */
    private List<SolutionItemView> solutionViews;
    private ImageView deleteView;
    private TextView finishView;
    private Context context;
    private List<SolutionBean> solutions;


    public interface SolutionSaveListener {
        void onSolutionsSaved(List<SolutionBean> solutionBeanList);
    }

    /**
     * Only start() sets this, and each call replaces it. A screen the system restored after its
     * process was killed has none, as start() never ran there.
     */
    private static SolutionSaveListener saveCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_solution);
        solutionViews = new ArrayList<>();

        context = this;
        // May be null or empty, in which case initViews starts with one empty item.
        solutions = (List<SolutionBean>) getIntent().getSerializableExtra("solutions");
        initViews();
    }

    private void initViews() {
        deleteView = (ImageView) findView(R.id.tv_to_del);
        finishView = (TextView) findView(R.id.finish);

        findView(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findView(R.id.tv_add_solution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no upper limit on the number of solutions, unlike the eight-question
                // cap.
                SolutionItemView itemView = new SolutionItemView(context);

                solutionContainer.addView(itemView);
                solutionViews.add(itemView);

                // Renumbering every item gives the new one its index as its number, for example 2
                // when two items already exist.
                for (int i = 0; i < solutionViews.size(); i++) {
                    solutionViews.get(i).setSolutionNum(i);
                }

            }
        });

        // Delete mode swaps the delete icon for the finish button and shows each item's delete
        // control. The finish button reverses both.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteView.setVisibility(View.GONE);
                finishView.setVisibility(View.VISIBLE);

                for (int i = 0; i < solutionViews.size(); i++) {
                    solutionViews.get(i).setDelVisibility(true);
                }
            }
        });
        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteView.setVisibility(View.VISIBLE);
                finishView.setVisibility(View.GONE);
                for (int i = 0; i < solutionViews.size(); i++) {
                    solutionViews.get(i).setDelVisibility(false);
                }
            }
        });

        findView(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A fresh list, so a failed check leaves the list from the intent untouched and
                // nothing is delivered.
                solutions = new ArrayList<>();

                for (int i = 0; i < solutionViews.size(); i++) {
                    SolutionItemView view = solutionViews.get(i);
                    SolutionBean bean = new SolutionBean();

                    String desc = view.getDes();
                    String min = view.getMinAmout();
                    String max = view.getMaxAmout();

                    // TextUtils.isEmpty treats null as empty too, so a missing amount is reported
                    // here. Messages number items from 1.
                    if (TextUtils.isEmpty(min)) {
                        cn.callalin.android.core.ui.DialogUtils.postToast(context, "方案" + (i + 1) + "没有填写最小金额");
                        return;
                    }

                    if (TextUtils.isEmpty(max)) {
                        cn.callalin.android.core.ui.DialogUtils.postToast(context, "方案" + (i + 1) + "没有填写最大金额");
                        return;
                    }

                    try {
                        // Amounts are compared as numbers. For example, min "50" and max "20" fail
                        // because 50 > 20, while equal amounts pass.
                        if (Double.valueOf(min)>Double.valueOf(max)) {
                            cn.callalin.android.core.ui.DialogUtils.postToast(context, "方案" + (i + 1) + "信息错误(最小金额不能大于最大金额）");
                            return;
                        }
                    } catch (NumberFormatException e) {
                        // Text that Double.valueOf can't parse, such as letters, ends the submit
                        // with a general error for that item.
                        cn.callalin.android.core.ui.DialogUtils.postToast(context, "方案" + (i + 1) + "信息错误");
                        return;
                    }

                    if (desc == null || min == null || max == null) {
                        cn.callalin.android.core.ui.DialogUtils.postToast(context, "方案" + (i + 1) + "信息不完整");
                        return;
                    } else {
                        // The amounts are stored as the entered strings, not as the parsed
                        // numbers.
                        bean.setContent(view.getDes());
                        bean.setMinPrice(view.getMinAmout());
                        bean.setMaxPrice(view.getMaxAmout());
                        solutions.add(bean);
                    }

                }
                // Reached only when every solution passed the checks. If all items were deleted,
                // an empty list is passed. Without a callback there is no question to hand it to.
                if (saveCallback != null) {
                    saveCallback.onSolutionsSaved(solutions);
                }
                saveCallback = null;
                finish();

            }
        });

        // Assigned after the listeners are set, which works because the listeners read it only
        // when clicked.
        solutionContainer = (LinearLayout) findView(R.id.ll_solution_parent);

        if (solutions != null && solutions.size() > 0) {
            for (int i = 0; i < solutions.size(); i++) {
                SolutionItemView view = new SolutionItemView(this);

                view.setSolutionNum(i);
                view.setDesc(solutions.get(i).getContent());
                view.setMinAmount(solutions.get(i).getMinPrice());
                view.setMaxAmount(solutions.get(i).getMaxPrice());

                solutionContainer.addView(view);
                solutionViews.add(view);

            }
        } else {

            SolutionItemView defaultItemView = new SolutionItemView(this);

            defaultItemView.setSolutionNum(0);

            solutionContainer.addView(defaultItemView);
            solutionViews.add(defaultItemView);
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming discards the edits and clears the callback without calling it.
        DialogHelper.showConfirmDialog(this, "信息尚未保存，是否退出？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saveCallback = null;
                finish();
            }
        });
    }

    @Override
    public void onSolutionDeleted(SolutionItemView solutionView) {
        // No minimum applies here, so every item can be removed. The remaining items are
        // renumbered; for example, removing number 0 of two turns the other into 0.
        solutionContainer.removeView(solutionView);
        solutionViews.remove(solutionView);
        for (int j = 0; j < solutionViews.size(); j++) {
            solutionViews.get(j).setSolutionNum(j);
        }
    }

    /**
     * The caller must be an InputQuestionActivity whose question views already exist. tag picks
     * the view that receives the saved solutions, and both are logged.
     */
    public static void start(Activity activity, List<SolutionBean> solutions, int tag) {

        Intent intent = new Intent(AppConfig.getApplication(), InputSolutionActivity.class);
        intent.putExtra("solutions", (Serializable) solutions);

        Log.e("DBG", "tag:" + tag);

        Log.e("DBG", "view:" + ((InputQuestionActivity) activity).getQuestionView(tag));

        saveCallback = ((InputQuestionActivity) activity).getQuestionView(tag);

        activity.startActivity(intent);

    }
}
