/*
 * Row view for the city list that exposes its name TextView to the presenter. Instances come from
 * inflating the core__city_list_item layout, whose root element must be this class.
 */
package cn.callalin.android.core.adapter.mvp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.ViewUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.mvp.ItemView;

public class CityListItemView extends LinearLayout implements ItemView {

    private TextView cityNameView;

    public CityListItemView(Context context) {
        super(context);
    }

    public CityListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static CityListItemView create(ViewGroup parent) {
        // The cast throws ClassCastException if the layout's root is any other view type.
        return (CityListItemView) ViewUtils.inflate(parent, R.layout.core__city_list_item);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private void bindViews() {
        this.cityNameView = (TextView) findViewById(R.id.city_name);
    }

    public TextView getCityName() {
        return cityNameView;
    }

    @Override
    public View getView() {
        return this;
    }
}
