/*
 * Adapts car groups to a sectioned list of year, name and price rows under group-name headers.
 * Every lookup goes through getGroup and getCar, which return null for positions outside the data,
 * so rows and headers fall back to empty text instead of throwing. setGroups replaces the list and
 * redraws. CheckableCarListAdapter reuses this data handling with its own row layout.
 */
package cn.callalin.android.select.car.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.select.car.library.R;
import cn.callalin.android.select.car.library.model.entity.AscCarEntity;
import cn.callalin.android.select.car.library.model.entity.AscCarGroupEntity;
import cn.callalin.android.select.car.library.utils.PriceFormatter;
import cn.callalin.android.select.car.library.widget.SectionedBaseAdapter;

import java.util.List;

/**
 * 车款列表Adapter
 */
public class CarListAdapter extends SectionedBaseAdapter {

    protected Context context;
    protected List<AscCarGroupEntity> groups;

    public CarListAdapter(Context context, List<AscCarGroupEntity> groups) {
        // Holds the application context, which is also used to inflate rows, so no Activity is
        // referenced.
        this.context = context.getApplicationContext();
        this.groups = groups;
    }

    public void setGroups(List<AscCarGroupEntity> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public AscCarGroupEntity getGroup(int position) {
        // A null list, a negative position or one past the end all give null.
        if (groups != null && position >= 0 && position < groups.size()) {
            return groups.get(position);
        }
        return null;
    }

    public AscCarEntity getCar(int groupPosition, int childPosition) {
        AscCarGroupEntity group = getGroup(groupPosition);
        // The row index is checked against PriceFormatter.count of the car list before get is
        // called.
        if (group != null && childPosition < PriceFormatter.count(group.getCarList())) {
            return group.getCarList().get(childPosition);
        }
        return null;
    }

    @Override
    public int getSectionCount() {
        return PriceFormatter.count(groups);
    }

    @Override
    public int getCountForSection(int groupPosition) {
        AscCarGroupEntity group = getGroup(groupPosition);
        return group != null ? PriceFormatter.count(group.getCarList()) : 0;
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return getCar(groupPosition, childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // All items report id 0.
        return 0;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        CarItemHolder holder;
        // Recycled rows reuse the holder from the tag. Both text fields are written in every case,
        // so no earlier row's text remains.
        if (convertView == null) {
            holder = new CarItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asc__select_serial_car_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_select_serial_car_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_select_serial_car_price);
            holder.dividerView = convertView.findViewById(R.id.view_select_serial_car_divider);
            convertView.setTag(holder);
        } else {
            holder = (CarItemHolder) convertView.getTag();
        }

        AscCarEntity car = getCar(groupPosition, childPosition);
        if (car != null) {
            // The year is followed by 款 and a space, then the car name.
            holder.nameView.setText(car.getYear() + "款 " + car.getName());
            holder.priceView.setText(PriceFormatter.formatPrice(car.getPrice()));
        } else {
            holder.nameView.setText("");
            holder.priceView.setText("");
        }
        // The last row of a section drops its divider entirely, so the section ends flush against
        // the next header.
        holder.dividerView.setVisibility(childPosition == getCountForSection(groupPosition) - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        CarSectionHolder holder;
        if (convertView == null) {
            holder = new CarSectionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asc__select_serial_car_section_header_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_select_serial_car_section_header_title);
            convertView.setTag(holder);
        } else {
            holder = (CarSectionHolder) convertView.getTag();
        }
        AscCarGroupEntity group = getGroup(groupPosition);
        // A missing group gets an empty header title.
        holder.titleView.setText(group != null ? group.getGroupName() : "");
        return convertView;
    }

    /**
     * Protected so that CheckableCarListAdapter's holder can extend it.
     */
    protected static class CarItemHolder {
        TextView nameView;
        TextView priceView;
        View dividerView;
    }

    private static class CarSectionHolder {
        TextView titleView;
    }
}
