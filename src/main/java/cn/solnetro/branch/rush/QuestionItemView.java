package cn.solnetro.branch.rush;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.callalin.android.core.utils.DensityUtils;
import cn.solnetro.branch.rush.activity.InputProblemPhotoActivity;
import cn.solnetro.branch.rush.activity.InputSolutionActivity;
import cn.solnetro.branch.rush.bean.SolutionBean;
import cn.solnetro.branch.rush.bean.TestLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * One question being edited on InputQuestionActivity: type (from the server's label list),
 * normal/abnormal, the checked labels of that type, photos and solutions. Photos and solutions
 * are edited on their own screens, which call back into this view by its tag (its index).
 */
public class QuestionItemView extends LinearLayout implements InputProblemPhotoActivity.PhotoSelectListener,
        InputSolutionActivity.SolutionSaveListener {

    public interface QuestionItemListener {
        void onQuestionDeleted(QuestionItemView questionItemView);
    }

    private static final String NO_TYPE = "请选择";

    private TextView titleText;
    private TextView typeText;
    private TextView deleteText;
    private RadioButton normalButton;
    private RadioButton abnormalButton;
    private LinearLayout labelLayout;
    private TextView photoText;
    private TextView solutionText;

    private int tag;
    private List<TestLabel> labels = new ArrayList<>();
    private List<String> checkedLabels = new ArrayList<>();
    private ArrayList<String> photos = new ArrayList<>();
    private List<SolutionBean> solutions = new ArrayList<>();

    public QuestionItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DensityUtils.dp2px(context, 10);
        setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        titleText = new TextView(context);
        header.addView(titleText);
        typeText = new TextView(context);
        typeText.setText(NO_TYPE);
        typeText.setPadding(padding, 0, padding, 0);
        typeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseType();
            }
        });
        header.addView(typeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        deleteText = new TextView(context);
        deleteText.setText("删除");
        deleteText.setTextColor(0xFFE53935);
        deleteText.setVisibility(GONE);
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof QuestionItemListener) {
                    ((QuestionItemListener) getContext()).onQuestionDeleted(QuestionItemView.this);
                }
            }
        });
        header.addView(deleteText);
        addView(header);

        RadioGroup group = new RadioGroup(context);
        group.setOrientation(HORIZONTAL);
        normalButton = new RadioButton(context);
        normalButton.setId(View.generateViewId());
        normalButton.setText("正常");
        abnormalButton = new RadioButton(context);
        abnormalButton.setId(View.generateViewId());
        abnormalButton.setText("异常");
        group.addView(normalButton);
        group.addView(abnormalButton);
        abnormalButton.setChecked(true);
        addView(group);

        labelLayout = new LinearLayout(context);
        labelLayout.setOrientation(VERTICAL);
        addView(labelLayout);

        photoText = new TextView(context);
        photoText.setPadding(0, padding, 0, padding);
        photoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputProblemPhotoActivity.start((Activity) getContext(), photos, tag);
            }
        });
        addView(photoText);

        solutionText = new TextView(context);
        solutionText.setPadding(0, padding, 0, padding);
        solutionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputSolutionActivity.start((Activity) getContext(), solutions, tag);
            }
        });
        addView(solutionText);
        refreshCounts();
    }

    /** Question types and their labels from the server. */
    public void setLabels(List<TestLabel> labels) {
        this.labels = labels == null ? new ArrayList<TestLabel>() : labels;
        showTypeLabels();
    }

    /** Index of this view in the screen's list; shown as "问题n". */
    public void setTags(int tag) {
        this.tag = tag;
        titleText.setText("问题" + (tag + 1));
    }

    public void setQuestionTyoe(String type) {
        typeText.setText(type == null ? NO_TYPE : type);
        showTypeLabels();
    }

    public void setIsNormal(boolean normal) {
        if (normal) {
            normalButton.setChecked(true);
        } else {
            abnormalButton.setChecked(true);
        }
    }

    public void setCheckedLabels(List<String> labels) {
        checkedLabels = labels == null ? new ArrayList<String>() : new ArrayList<>(labels);
        showTypeLabels();
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos == null ? new ArrayList<String>() : new ArrayList<>(photos);
        refreshCounts();
    }

    public void setSolutions(List<SolutionBean> solutions) {
        this.solutions = solutions == null ? new ArrayList<SolutionBean>() : new ArrayList<>(solutions);
        refreshCounts();
    }

    public void setDelVisibility(boolean visible) {
        deleteText.setVisibility(visible ? VISIBLE : GONE);
    }

    public String getQuestionType() {
        return typeText.getText().toString().trim();
    }

    public boolean isNormal() {
        return normalButton.isChecked();
    }

    public List<String> getCheckedLabels() {
        return checkedLabels;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public List<SolutionBean> getSolutions() {
        return solutions;
    }

    @Override
    public void onPhotosSelected(List<String> photos) {
        setPhotos(photos);
    }

    @Override
    public void onSolutionsSaved(List<SolutionBean> solutionBeanList) {
        setSolutions(solutionBeanList);
    }

    private void chooseType() {
        if (labels.isEmpty()) {
            return;
        }
        final String[] types = new String[labels.size()];
        for (int i = 0; i < labels.size(); i++) {
            types[i] = labels.get(i).getType();
        }
        new AlertDialog.Builder(getContext())
                .setItems(types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Labels belong to a type, so a new type drops the checked ones.
                        if (!types[which].equals(getQuestionType())) {
                            checkedLabels.clear();
                        }
                        typeText.setText(types[which]);
                        showTypeLabels();
                    }
                })
                .show();
    }

    /** One check box per label of the chosen type. */
    private void showTypeLabels() {
        labelLayout.removeAllViews();
        String type = getQuestionType();
        for (TestLabel label : labels) {
            if (!type.equals(label.getType()) || label.getLabelList() == null) {
                continue;
            }
            for (final String name : label.getLabelList()) {
                CheckBox box = new CheckBox(getContext());
                box.setText(name);
                box.setChecked(checkedLabels.contains(name));
                box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked && !checkedLabels.contains(name)) {
                            checkedLabels.add(name);
                        } else if (!isChecked) {
                            checkedLabels.remove(name);
                        }
                    }
                });
                labelLayout.addView(box);
            }
        }
    }

    private void refreshCounts() {
        photoText.setText("问题图片（" + photos.size() + "张）");
        solutionText.setText("解决方案（" + solutions.size() + "个）");
    }
}
