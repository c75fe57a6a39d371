package cn.solnetro.branch.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.rush.bean.SolutionBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of one detection question in a report: title, type, labels, solutions and
 * photos. Used by the report input and preview screens.
 */
public class QuestionItemView extends LinearLayout {
    private TextView titleText;
    private TextView typeText;
    private TextView labelsText;
    private LinearLayout solutionLayout;
    private LinearLayout imageLayout;

    public QuestionItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DensityUtils.dp2px(context, 10);
        setPadding(padding, padding, padding, padding);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        titleText = new TextView(context);
        typeText = new TextView(context);
        typeText.setPadding(padding, 0, 0, 0);
        header.addView(titleText);
        header.addView(typeText);
        addView(header);
        labelsText = new TextView(context);
        addView(labelsText);
        solutionLayout = new LinearLayout(context);
        solutionLayout.setOrientation(VERTICAL);
        addView(solutionLayout);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        imageLayout = new LinearLayout(context);
        imageLayout.setOrientation(HORIZONTAL);
        scroll.addView(imageLayout);
        addView(scroll);
    }

    public void setTv_question_title(String title) {
        titleText.setText(title);
    }

    public void setTv_question_type(String type) {
        typeText.setText(type);
    }

    /** Shows the question's labels. */
    public void setQuestionAdapter(List<String> labels) {
        labelsText.setText(labels == null ? "" : TextUtils.join("  ", labels));
    }

    /** Shows each solution with its price range. */
    public void setSolutionAdapter(List<SolutionBean> solutions) {
        solutionLayout.removeAllViews();
        if (solutions == null) {
            return;
        }
        for (int i = 0; i < solutions.size(); i++) {
            SolutionBean solution = solutions.get(i);
            TextView text = new TextView(getContext());
            text.setText("方案" + (i + 1) + "：" + solution.getContent() + "  "
                    + solution.getMinPrice() + "-" + solution.getMaxPrice() + "元");
            solutionLayout.addView(text);
        }
    }

    /** Shows the photos (remote urls or local files); a tap opens the gallery. */
    public void setImages(final List<String> paths) {
        imageLayout.removeAllViews();
        if (paths == null) {
            return;
        }
        int size = DensityUtils.dp2px(getContext(), 72);
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            CallalinImageView imageView = new CallalinImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (path.startsWith("http")) {
                imageView.loadFromUrl(path, R.mipmap.dh__image_load_default);
            } else {
                imageView.loadFromFile(new File(path), R.mipmap.dh__image_load_default);
            }
            final int index = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoGalleryActivity.start(AppConfig.getApplication(), index, new ArrayList<String>(paths));
                }
            });
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = DensityUtils.dp2px(getContext(), 5);
            imageLayout.addView(imageView, params);
        }
    }
}
