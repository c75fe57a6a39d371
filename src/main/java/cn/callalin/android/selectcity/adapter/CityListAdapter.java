package cn.callalin.android.selectcity.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.selectcity.model.CityListItem;
import cn.callalin.android.selectcity.ui.SectionHeaderView;
import cn.callalin.android.wuhan.widget.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份/城市列表：字母标题行（type 0）与地区行（type 1）。
 */
public class CityListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

    private final Context context;
    private List<CityListItem> data;

    public CityListAdapter(Context context, List<CityListItem> data) {
        this.context = context;
        this.data = data != null ? data : new ArrayList<CityListItem>();
    }

    public void setData(List<CityListItem> data) {
        this.data = data != null ? data : new ArrayList<CityListItem>();
    }

    public List<CityListItem> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CityListItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).getType() != CityListItem.TYPE_LETTER;
    }

    @Override
    public boolean isPinnedHeader(int position) {
        return getItem(position).getType() == CityListItem.TYPE_LETTER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityListItem item = getItem(position);
        if (item.getType() == CityListItem.TYPE_LETTER) {
            SectionHeaderView header = convertView instanceof SectionHeaderView
                    ? (SectionHeaderView) convertView : new SectionHeaderView(context);
            header.setHeaderTitle(item.getLetterHeader().getLetter());
            return header;
        }
        TextView row = convertView instanceof TextView && !(convertView instanceof SectionHeaderView)
                ? (TextView) convertView : createRow();
        row.setText(item.getArea().getAreaName());
        return row;
    }

    private TextView createRow() {
        TextView row = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(context.getResources().getColor(R.color.select_city__list_item_title_color));
        row.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.select_city__list_item_title_size));
        row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
