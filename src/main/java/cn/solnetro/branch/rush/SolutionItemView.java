package cn.solnetro.branch.rush;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.DensityUtils;

/**
 * One solution being edited on InputSolutionActivity: a description and a price range. The
 * delete button (shown in delete mode) tells the hosting activity.
 */
public class SolutionItemView extends LinearLayout {

    public interface SolutionItemListener {
        void onSolutionDeleted(SolutionItemView solutionView);
    }

    private TextView numText;
    private TextView deleteText;
    private EditText descEdit;
    private EditText minEdit;
    private EditText maxEdit;

    public SolutionItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = DensityUtils.dp2px(context, 10);
        setPadding(padding, padding, padding, padding);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        numText = new TextView(context);
        header.addView(numText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        deleteText = new TextView(context);
        deleteText.setText("删除");
        deleteText.setTextColor(0xFFE53935);
        deleteText.setVisibility(GONE);
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof SolutionItemListener) {
                    ((SolutionItemListener) getContext()).onSolutionDeleted(SolutionItemView.this);
                }
            }
        });
        header.addView(deleteText);
        addView(header);

        descEdit = new EditText(context);
        descEdit.setHint("请输入方案描述");
        addView(descEdit);

        LinearLayout prices = new LinearLayout(context);
        prices.setOrientation(HORIZONTAL);
        minEdit = new EditText(context);
        minEdit.setHint("最小金额");
        minEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        prices.addView(minEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView dash = new TextView(context);
        dash.setText(" - ");
        prices.addView(dash);
        maxEdit = new EditText(context);
        maxEdit.setHint("最大金额");
        maxEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        prices.addView(maxEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(prices);
    }

    /** Zero-based position; shown as "方案n". */
    public void setSolutionNum(int num) {
        numText.setText("方案" + (num + 1));
    }

    public void setDelVisibility(boolean visible) {
        deleteText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setDesc(String desc) {
        descEdit.setText(desc);
    }

    public void setMinAmount(String amount) {
        minEdit.setText(amount);
    }

    public void setMaxAmount(String amount) {
        maxEdit.setText(amount);
    }

    public String getDes() {
        return descEdit.getText().toString().trim();
    }

    public String getMinAmout() {
        return minEdit.getText().toString().trim();
    }

    public String getMaxAmout() {
        return maxEdit.getText().toString().trim();
    }
}
