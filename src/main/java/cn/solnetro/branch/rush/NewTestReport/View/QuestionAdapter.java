package cn.solnetro.branch.rush.NewTestReport.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.rush.NewTestReport.activity.DiagnosisDetailActivity;
import cn.solnetro.branch.rush.NewTestReport.activity.TestInfoActivity;
import cn.solnetro.branch.rush.bean.QuestionBean;
import cn.solnetro.branch.rush.bean.SolutionBean;

import com.sawa.module.view.NoScrollGridView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends RecyclerView.Adapter<QuestionAdapter.QuestionViewHolder> {

    private Activity activity;
    private List<QuestionBean> questions;
    private OnQuestionChangeListener changeListener;

    public QuestionAdapter(List<QuestionBean> questions, Activity activity) {
        this.questions = questions;
        this.activity = activity;
    }

    /**
     * Clears and refills the list it was built with rather than swapping references, so a caller
     * holding that list sees the new contents too.
     */
    public void replaceQuestions(List<QuestionBean> questionBeens) {
        questions.clear();
        questions.addAll(questionBeens);
        notifyDataSetChanged();
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(AppConfig.getApplication()).inflate(R.layout.item_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final QuestionViewHolder holder, final int position) {
        final QuestionBean question = questions.get(position);
        holder.typeText.setText(question.getQuestionType());
        holder.descText.setText(question.getQuestionDesc());
        // The same list feeds the grid and the gallery launcher, so tapping photo i opens the
        // gallery at index i over every photo of this question.
        final List<String> photos = question.getPhotos();
        holder.photoGrid.setAdapter(new CommonAdapter<String>(activity, R.layout.item_photo, photos) {
            @Override
            protected void convert(ViewHolder viewHolder, String s, final int i) {
                CallalinImageView imageView = viewHolder.getView(R.id.mc_photo);
                viewHolder.getView(R.id.im_del).setVisibility(View.GONE);
                imageView.loadFromUrl(s, R.mipmap.dh__image_load_default);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies into a new `ArrayList` because the gallery launcher takes that
                        // concrete type.
                        ArrayList<String> paths = new ArrayList<String>();
                        for (String path : photos) {
                            paths.add(path);
                        }
                        PhotoGalleryActivity.start(AppConfig.getApplication(), i, paths);
                    }
                });
            }
        });
        holder.solutionList.setHasFixedSize(true);
        // Nested scrolling is turned off so the inner solution list scrolls with the outer list
        // rather than on its own.
        holder.solutionList.setNestedScrollingEnabled(false);
        holder.solutionList.setLayoutManager(new LinearLayoutManager(activity));
        if (question.getSolutions().size() > 0) {
            // With more than three solutions, the adapter gets a new three-item copy, so
            // `replaceSolutions` can clear and refill it without touching the question's own list.
            // With three or fewer, it gets the question's list itself; the show-more label is then
            // hidden, so that list is never cleared through here.
            final QuestionAdapter.SolutionAdapter solutionAdapter = new QuestionAdapter.SolutionAdapter(question.getSolutions().size() > 3 ? limitSolutions(question.getSolutions()) : question.getSolutions());
            holder.solutionList.setAdapter(solutionAdapter);
            holder.showMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label's current text serves as the toggle state: one value means the
                    // full list is showing, so the tap collapses it back to three and writes the
                    // hidden count. Any other value expands the list to all solutions.
                    if (holder.showMoreText.getText().toString().trim().equals("")) {
                        solutionAdapter.replaceSolutions(limitSolutions(question.getSolutions()));
                        // For example, with 7 solutions the label gets 7 − 3 = 4, the number of
                        // solutions hidden.
                        holder.showMoreText.setText("" + (question.getSolutions().size() - 3) + "");
                    } else {
                        solutionAdapter.replaceSolutions(question.getSolutions());
                        holder.showMoreText.setText("");
                    }
                }
            });
        } else {
            // Clears any adapter left from a recycled row so a question with no solutions shows an
            // empty list.
            holder.solutionList.setAdapter(null);
        }
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so the dialog acts on the index this row
                // had when it was last bound.
                showEditDialog(position);
            }
        });
        // 判断解决方案数量,如果大于3,则显示展开
        if (question.getSolutions().size() > 3) {
            // Each bind resets the label to the collapsed count, which matches the three-item list
            // created above.
            holder.showMoreText.setText("" + (question.getSolutions().size() - 3) + "");
            holder.showMoreText.setVisibility(View.VISIBLE);
        } else {
            holder.showMoreText.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a new list with at most the first three items; for a list of five it holds items 0
     * to 2.
     */
    private List<SolutionBean> limitSolutions(List<SolutionBean> beans) {
        List<SolutionBean> solutionBeans = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            if (i < 3) {
                solutionBeans.add(beans.get(i));
            }
        }
        return solutionBeans;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    private void showEditDialog(final int position) {
        // Uses a bottom-sheet style with a slide animation set below, anchored to the bottom edge
        // of the window.
        final AlertDialog bottomDialog = new AlertDialog.Builder(activity, R.style.BottomDialog).create();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.bottom_dialog_edit_question, null);

        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入编辑界面
                Intent intent = new Intent(activity, DiagnosisDetailActivity.class);
                // The question is passed as `Serializable`; the edited result comes back to the
                // host's `onActivityResult` with request code 98.
                intent.putExtra("question", (Serializable) questions.get(position));
                intent.putExtra("position", position);
                activity.startActivityForResult(intent, 98);
                bottomDialog.dismiss();
            }
        });

        contentView.findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showConfirmDialog(activity, "", "", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the question from the shared list, but this adapter is not
                        // notified here; refreshing the view is left to the change listener or the
                        // host.
                        questions.remove(position);
                        changeListener.onQuestionsChanged(questions);
                        bottomDialog.dismiss();
                        DialogHelper.dismissDialog(activity);
                        ((TestInfoActivity) activity).updateNextButton("异常", ((TestInfoActivity) activity).getInputText(), questions);
                    }
                });
            }
        });

        // A minimum width far beyond any screen makes the content stretch across the dialog
        // window.
        contentView.setMinimumWidth(10000);
        bottomDialog.setView(contentView);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        bottomDialog.show();
    }

    public void setChangeListener(OnQuestionChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnQuestionChangeListener {

        void onQuestionsChanged(List<QuestionBean> questions);
    }

    class SolutionAdapter extends RecyclerView.Adapter<QuestionAdapter.SolutionAdapter.SolutionViewHolder> {

        private List<SolutionBean> solutions;

        SolutionAdapter(List<SolutionBean> solutions) {
            this.solutions = solutions;
        }

        /**
         * Clears the current list before adding, so it must never be given its own list as
         * `newSolutions`, or every item would be lost.
         */
        private void replaceSolutions(List<SolutionBean> newSolutions) {
            solutions.clear();
            solutions.addAll(newSolutions);
            notifyDataSetChanged();
        }

        @Override
        public SolutionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(AppConfig.getApplication()).inflate(R.layout.item_solution_child, parent, false);
            return new SolutionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SolutionViewHolder holder, int position) {
            SolutionBean bean = solutions.get(position);
            if (bean != null) {
                // A single solution gets no number; for several, position 0 shows as 1, position 1
                // as 2, and so on.
                String num = solutions.size() == 1 ? "" : "" + (position + 1) + "";
                holder.numText.setText(num);
                holder.descText.setText(bean.getContent());
                if (bean.getMinPrice().equals("")) {
                    holder.priceText.setText("");
                } else {
                    if (bean.getMinPrice().equals("")) {
                        holder.priceText.setText("");
                    } else {
                        holder.priceText.setText(bean.getMinPrice() + "" + bean.getMaxPrice());
                    }
                }
                holder.timeText.setText(bean.getEstimateTime());
            }
        }

        @Override
        public int getItemCount() {
            return solutions.size();
        }

        class SolutionViewHolder extends RecyclerView.ViewHolder {

            private TextView descText;
            private TextView priceText;
            private TextView timeText;
            private TextView numText;

            public SolutionViewHolder(View itemView) {
                super(itemView);
                descText = (TextView) itemView.findViewById(R.id.tv_solution_desc);
                priceText = (TextView) itemView.findViewById(R.id.tv_solution_price);
                timeText = (TextView) itemView.findViewById(R.id.tv_estimate_time);
                numText = (TextView) itemView.findViewById(R.id.tv_solution_num);
            }
        }
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        private TextView typeText;
        private TextView editText;
        private TextView descText;
        private NoScrollGridView photoGrid;
        private RecyclerView solutionList;
        private TextView showMoreText;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.tv_question_type);
            editText = (TextView) itemView.findViewById(R.id.tv_question_edit);
            descText = (TextView) itemView.findViewById(R.id.tv_question_desc);
            photoGrid = (NoScrollGridView) itemView.findViewById(R.id.rv_question_photo);
            solutionList = (RecyclerView) itemView.findViewById(R.id.rv_solution);
            showMoreText = (TextView) itemView.findViewById(R.id.tv_show_list);

        }
    }
}
