package cn.callalin.android.selectcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import cn.callalin.android.framework.core.R;

/**
 * 城市列表的分组标题（字母、热门城市、已选城市）。
 */
public class SectionHeaderView extends TextView {

    public SectionHeaderView(Context context) {
        super(context);
        init();
    }

    public SectionHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        int vertical = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        setPadding(padding, vertical, padding, vertical);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.color.select_city__section_header_bg);
        setTextColor(getResources().getColor(R.color.select_city__section_header_title_color));
    }

    public void setHeaderTitle(CharSequence title) {
        setText(title);
    }
}
