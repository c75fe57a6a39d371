/*
 * Edits a list of inspection questions and returns them to the caller with result code 66 and a
 * "questions" extra. onCreate reads the earlier questions and starts a LabelLoadCallback. Only
 * when the labels arrive does initQuestionViews build the QuestionItemViews, so questionViews
 * stays empty until then. Each view's tag is kept equal to its index in questionViews, which
 * getQuestionView relies on when the photo and solution screens pick the view that receives their
 * results. Submitting checks each view, uploads its local photos, and finishes once every upload
 * callback has run.
 */
package cn.solnetro.branch.rush.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.solnetro.base.common.api.ImageUploadTask;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.JsonUtils;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.rush.LabelFetcher;
import cn.solnetro.branch.rush.QuestionItemView;
import cn.solnetro.branch.rush.bean.QuestionBean;
import cn.solnetro.branch.rush.bean.SolutionBean;
import cn.solnetro.branch.rush.bean.TestLabel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InputQuestionActivity extends CommonBaseActivity implements View.OnClickListener, QuestionItemView.QuestionItemListener {

    private ImageView deleteView;
    private TextView finishView;
    /**
     * 全部问题layout
     */
    private LinearLayout questionContainer;
    /**
     * 默认第一个问题
     */
    private QuestionItemView defaultQuestion;
    private List<TestLabel> labels;
    /**
     * Kept in the same order as the children of questionContainer; each add and delete updates
     * both.
     */
    private List<QuestionItemView> questionViews;
    /**
     * Comes from the launching intent and is reused as the result list, so submit clears and
     * refills it.
     */
    private List<QuestionBean> questions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_input_question);

        deleteView = (ImageView) findView(R.id.tv_to_del);
        finishView = (TextView) findView(R.id.finish);
        questionContainer = (LinearLayout) findView(R.id.ll_question_parent);
        deleteView.setOnClickListener(this);
        finishView.setOnClickListener(this);
        findView(R.id.im_back).setOnClickListener(this);
        findView(R.id.tv_add_question).setOnClickListener(this);
        findView(R.id.tv_submit).setOnClickListener(this);

        questionViews = new ArrayList<>();
        questions = (List<QuestionBean>) getIntent().getSerializableExtra("questions");

        loadLabels();
    }

    private void loadLabels() {
        AsyncExecutor.execute(new LabelLoadCallback(this));
    }

    private void initQuestionViews() {

        // With no saved questions, the screen starts with one empty question tagged 0, so there is
        // always at least one item.
        if (questions.size() > 0) {


            for (int i = 0; i < questions.size(); i++) {
                QuestionItemView questionView = new QuestionItemView(InputQuestionActivity.this);
                QuestionBean questionBean = questions.get(i);
                questionView.setLabels(labels);
                // The tag equals i, the view's position in questionViews.
                questionView.setTags(i);
                questionView.setQuestionTyoe(questionBean.getQuestionType());
                questionView.setIsNormal(questionBean.isNormal());

                questionView.setCheckedLabels(questionBean.getLabels());
                questionView.setPhotos(questionBean.getPhotos());
                questionView.setSolutions(questionBean.getSolutions());

                questionContainer.addView(questionView);
                questionViews.add(questionView);
            }

        } else {


            defaultQuestion = new QuestionItemView(this);
            defaultQuestion.setLabels(labels);
            defaultQuestion.setTags(0);
            questionContainer.addView(defaultQuestion);
            questionViews.add(defaultQuestion);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back:
                onBackPressed();
                break;

            case R.id.tv_to_del:


                // Delete mode swaps the delete icon for the finish button and shows each item's
                // delete control. The finish case below reverses both.
                deleteView.setVisibility(View.GONE);
                finishView.setVisibility(View.VISIBLE);
                for (int i = 0; i < questionViews.size(); i++) {
                    questionViews.get(i).setDelVisibility(true);
                }
                break;
            case R.id.finish:
                deleteView.setVisibility(View.VISIBLE);
                finishView.setVisibility(View.GONE);
                for (int i = 0; i < questionViews.size(); i++) {
                    questionViews.get(i).setDelVisibility(false);
                }
                break;

            case R.id.tv_add_question:
                // At most 8 questions. The count comes from the container's children, which match
                // questionViews.
                if (questionContainer.getChildCount() < 8) {
                    QuestionItemView questionItemView = new QuestionItemView(InputQuestionActivity.this);
                    questionItemView.setLabels(labels);
                    questionContainer.addView(questionItemView);
                    questionViews.add(questionItemView);

                    // Retagging every view keeps each tag equal to its index and gives the new
                    // view its tag. For example, adding to three views gives the new one tag 3.
                    for (int i = 0; i < questionViews.size(); i++) {
                        questionViews.get(i).setTags(i);
                    }
                } else {
                    cn.callalin.android.core.ui.DialogUtils.postToast(this, "问题数量已达上限");
                }
                break;

            case R.id.tv_submit:
                questions.clear();
                final QuestionBean[] results = new QuestionBean[questionViews.size()];
                // A one-element array lets the anonymous upload callbacks increment a counter,
                // which a captured local variable could not allow.
                final int[] doneCount = {0};
                for (int i = 0; i < questionViews.size(); i++) {

                    final int index = i;
                    final String questionType = questionViews.get(i).getQuestionType();
                    final boolean normal = questionViews.get(i).isNormal();
                    final List<String> checkedLabels = questionViews.get(i).getCheckedLabels();
                    final List<String> photos = questionViews.get(i).getPhotos();
                    final List<SolutionBean> solutions = questionViews.get(i).getSolutions();

                    // A question marked normal carries no labels, photos or solutions, so its
                    // lists are emptied and it passes the check below.
                    if(normal){
                        checkedLabels.clear();
                        photos.clear();
                        solutions.clear();
                    }

                    // Otherwise all four parts are required: a type other than the placeholder
                    // "请选择", and at least one label, one photo and one solution.
                    if (normal || (!questionType.equals("请选择") && checkedLabels.size() != 0 && photos.size() != 0 && solutions.size() != 0)) {

                        final List<String> localPhotos = new ArrayList<>();
                        final List<String> uploadedPhotos = new ArrayList<>();

                        // Photos already on the server are kept, local ones are uploaded first
                        for (String photo : photos) {
                            if(photo.startsWith("http")){
                                uploadedPhotos.add(photo);
                            } else {
                                localPhotos.add(photo);
                            }
                        }

                        // One upload runs per question. Its callback stores that question's bean at
                        // its own index, so the list keeps the view order.
                        AsyncExecutor.execute(new ImageUploadTask<Activity>(this, localPhotos) {
                            @Override
                            public void onUploaded(List<String> data) {

                                // Dismisses the dialog on the activity the task holds before this
                                // question's result is stored.
                                DialogHelper.dismissDialog((Activity) getTarget());


                                // Already-uploaded paths come first, then the paths the upload
                                // returned. For example, photos [A starting with http, local B]
                                // give [A, then the returned entry for B].
                                List<String> imgPaths = new ArrayList<>();
                                imgPaths.addAll(uploadedPhotos);
                                imgPaths.addAll(data);

                                QuestionBean bean = new QuestionBean(questionType, normal, checkedLabels, imgPaths, solutions);
                                results[index] = bean;
                                doneCount[0]++;

                                // The screen finishes when the callbacks for all questions have run.
                                // It returns every question in view order.
                                if (doneCount[0] == results.length) {

                                    questions.clear();
                                    for (QuestionBean result : results) {
                                        questions.add(result);
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("questions", (Serializable) questions);
                                    // The result code is 66, and the list goes back under the same
                                    // "questions" key it arrived with.
                                    setResult(66, intent);
                                    finish();
                                }
                            }
                        });

                    } else {
                        // The message numbers questions from 1, so i = 1 reports question 2. break
                        // ends the loop, so later questions are not checked and no further uploads
                        // start.
                        cn.callalin.android.core.ui.DialogUtils.postToast(this, "问题" + (i + 1) + "信息填写不完整");

                        break;
                    }

                }
                break;


            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Confirming finishes without setResult, so the edited questions are not returned.
        DialogHelper.showConfirmDialog(InputQuestionActivity.this, "信息尚未保存，是否退出?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    @Override
    public void onQuestionDeleted(QuestionItemView questionItemView) {
        // The last remaining question can't be removed. Otherwise the view leaves both the
        // container and questionViews, and the rest are retagged; for example, deleting tag 1 of
        // three turns the old tag 2 into 1.
        if (questionContainer.getChildCount() > 1) {
            questionContainer.removeView(questionItemView);
            questionViews.remove(questionItemView);
            for (int j = 0; j < questionViews.size(); j++) {
                questionViews.get(j).setTags(j);
            }
        } else {
            cn.callalin.android.core.ui.DialogUtils.postToast(this, "问题数量不能小于1");
        }

    }

    /**
     * 获取对应Tag的问题Item
     */
    public QuestionItemView getQuestionView(int tag) {

        // ArrayList.get throws for any tag outside 0..size-1, including before the labels have
        // loaded and the views exist.
        return questionViews.get(tag);
    }


    /**
     * Static nested class, so it holds no implicit reference to the activity. It reaches the
     * activity only through getTarget().
     */
    private static final class LabelLoadCallback extends WeakTask {
        public LabelLoadCallback(InputQuestionActivity activity) {
            super(activity);
        }

        @Override
        public Object call() {

            // Runs through AsyncExecutor; the value returned here reaches onSuccess as data.
            return getTestLabels();
        }

        public List<TestLabel> getTestLabels() {
            LabelFetcher fetcher = new LabelFetcher();

            return fetcher.fetchLabels();
        }

        @Override
        public void onSuccess(Object data) {
            // The cast relies on call() returning the list from LabelFetcher.
            onLabelsLoaded((List<TestLabel>) data);
        }

        /**
         * Stores the labels on the activity and then builds the question views, each of which
         * receives these labels.
         */
        public void onLabelsLoaded(List<TestLabel> labels) {
            Log.e("DBG", JsonUtils.toJson(labels));
            ((InputQuestionActivity) getTarget()).labels = labels;
            ((InputQuestionActivity) getTarget()).initQuestionViews();

        }


        @Override
        public void onError(Exception e) {
            // Besides the base handling, shows the exception message. No question views are built
            // in this case.
            super.onError(e);
            com.sawa.module.toast.ToastHelper.showToast((Context) getTarget(), "获取检测问题失败：(" + e.getMessage() + ")");
        }

    }

}
