/*
 * A counter row with a title, an optional subtitle, and minus and plus buttons that step an
 * integer held as the text of numText. Each click parses that text, changes it by one within an
 * optional upper limit, notifies the listener, and then updateButtons hides the minus button and
 * the number when the count reads zero. Callers set the starting value with setCurrentNum and read
 * it back with getCurrentNum.
 */
package cn.solnetro.branch.common.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.ui.DialogUtils;
import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.branch.R;

public class NumSelectView extends FrameLayout implements View.OnClickListener {
    private Context context;
    private View contentView;
    private TextView titleText;
    private String title;
    private TextView numText;
    private View addButton;
    private View subButton;
    private OnNumChangeListener listener;
    private TextView subtitleText;
    /**
     * -1 means no upper limit; any other value is the largest count the plus button allows.
     */
    private int maxNum = -1;

    public NumSelectView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        contentView = View.inflate(context, R.layout.view_selected_num, null);
        titleText = (TextView) contentView.findViewById(android.R.id.text1);
        // title is still null when this runs from the constructor, so the title starts empty until
        // setTextPrimary is called.
        titleText.setText(title == null ? "" : title);
        subtitleText = (TextView) contentView.findViewById(android.R.id.text2);
        numText = (TextView) contentView.findViewById(R.id.tv_num);
        subButton = contentView.findViewById(R.id.btn_sub);
        addButton = contentView.findViewById(R.id.btn_add);
        subButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addView(contentView);
    }

    public void setTextPrimary(String text) {
        this.title = text;
        titleText.setTextColor(ContextCompat.getColor(context, R.color.gray_333));
        titleText.setText(text);
    }

    public String getTextPrimary() {
        return title;
    }

    public void setTextSecondary(String text) {
        subtitleText.setVisibility(VISIBLE);
        subtitleText.setTextColor(ContextCompat.getColor(context, R.color.hintPrimary));
        subtitleText.setText(text);
    }

    public void setMaxNum(int num) {
        this.maxNum = num;
    }

    /**
     * The value is shown without checking maxNum, so a start above the limit is accepted; the plus
     * button then refuses further steps.
     */
    public void setCurrentNum(int num) {
        numText.setTextColor(ContextCompat.getColor(context, R.color.fontPrimary));
        numText.setText(num + "");
        updateButtons();
    }

    /**
     * If the text does not parse as an integer, the exception is logged and visibility stays as it
     * was.
     */
    private void updateButtons() {
        String s = numText.getText().toString();
        try {
            if (Integer.valueOf(s) == 0) {
                subButton.setVisibility(GONE);
                numText.setVisibility(GONE);
            } else {
                subButton.setVisibility(VISIBLE);
                numText.setVisibility(VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the text is not an integer, for example before setCurrentNum has set any
     * text.
     */
    public int getCurrentNum() {
        int num = 0;
        try {
            num = Integer.valueOf(numText.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_sub) {
            try {
                int num = Integer.valueOf(numText.getText().toString());
                num--;
                // Only the upper limit is tested here. With maxNum 3 and a count of 5, the step to
                // 4 is still above 3, so it is ignored and the count stays 5.
                if (maxNum == -1 || num <= maxNum) {
                    numText.setText(num + "");
                    if (listener != null) {
                        listener.onNumChanged(getCurrentNum(), false);
                    }
                    updateButtons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.btn_add) {
            // The press is tracked before the limit check, so refused presses are tracked as well.
            ClickTracker.trackServiceSelect(title);
            try {
                int num = Integer.valueOf(numText.getText().toString());
                num++;
                // With maxNum 3 and a count of 3, the step to 4 exceeds the limit, so a toast is
                // shown and the count stays 3 without notifying the listener.
                if (maxNum != -1 && num > maxNum) {
                    DialogUtils.showToast("您所选服务超出数量限制");
                } else {
                    numText.setText(num + "");
                    if (listener != null) {
                        listener.onNumChanged(getCurrentNum(), true);
                    }
                    updateButtons();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnNumChangeListener(OnNumChangeListener listener) {
        this.listener = listener;
    }

    public interface OnNumChangeListener {
        void onNumChanged(int num, boolean isAdd);
    }
}
