/*
 * Fills the flow layout with one centred TextView per Area, sized so three fit across the screen
 * width, and passes taps on them to a listener along with the tapped Area. setCities rebuilds
 * every child and stores each Area in its view's plain tag, and onClick reads that tag back. The
 * keyed tag that FlowLayout uses for positions is separate, so the two do not collide.
 */
package cn.callalin.android.selectcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.selectcity.Area;

import java.util.List;

/**
 * 热门城市布局。
 */
public class CityFlowLayout extends FlowLayout implements View.OnClickListener {

    /**
     * Stays null until setListener is called, and taps are ignored until then.
     */
    private OnCityClickListener listener;

    public CityFlowLayout(Context context) {
        super(context);
    }

    public CityFlowLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setCities(List<Area> cityList) {
        // Clearing first makes each call replace the previous cities instead of appending to them,
        // and an empty list leaves the layout empty.
        removeAllViews();
        int screenWidth = FileUtils.getDisplayMetrics().widthPixels;
        int divider = DensityUtils.dipToPx(15F);
        // The screen width minus four gaps (two edges and two between columns), split three ways.
        // For example, with a 1080px screen and a 45px divider: (1080 - 180) / 3 = 300px per item.
        // The screen width is used, not this layout's own width, so a narrower layout fits fewer
        // items per line.
        int width = (int) (1F * (screenWidth - 4 * divider) / 3);

        // The column spacing equals the divider used in the width sum, so three items plus their
        // gaps fill a line.
        setColumnSpacing(divider);
        setLineSpacing(DensityUtils.dipToPx(10F));

        for (Area city : cityList) {
            TextView cityView = new TextView(getContext());
            cityView.setTextColor(getResources().getColor(R.color.select_city__list_item_title_color));
            cityView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.select_city__list_item_title_size));
            cityView.setGravity(Gravity.CENTER);
            cityView.setBackgroundResource(R.drawable.select_city__hot_city_item_bg);
            cityView.setTag(city);
            cityView.setText(city.getAreaName());
            cityView.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            cityView.setPadding(0, DensityUtils.dipToPx(10F), 0, DensityUtils.dipToPx(10F));
            cityView.setOnClickListener(this);
            addView(cityView);
        }
    }

    public void setListener(OnCityClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A null tag means the view was not created by setCities, and such a view is ignored.
        Object tag = view.getTag();
        if (listener != null && tag != null) {
            listener.onCityClick((Area)view.getTag());
        }
    }

    public interface OnCityClickListener {
        void onCityClick(Area area);
    }
}
