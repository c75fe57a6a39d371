/*
 * Adapts series groups to a sectioned list of name and price-range rows under group-name headers.
 * getGroup and getSerial turn any out-of-range position or missing list into null, and the
 * counting, row and header methods build on them. setGroups swaps the whole list and redraws.
 * AscSelectSerialActivity reads the tapped series back through getSerial.
 */
package cn.callalin.android.select.car.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.select.car.library.R;
import cn.callalin.android.select.car.library.model.entity.AscSerialEntity;
import cn.callalin.android.select.car.library.model.entity.AscSerialGroupEntity;
import cn.callalin.android.select.car.library.utils.PriceFormatter;
import cn.callalin.android.select.car.library.widget.SectionedBaseAdapter;

import java.util.List;

/**
 * 车系列表Adapter
 */
public class SerialListAdapter extends SectionedBaseAdapter {

    private Context context;
    private List<AscSerialGroupEntity> groups;

    public SerialListAdapter(Context context, List<AscSerialGroupEntity> groups) {
        // Only the application context is kept, and it is also used to inflate rows.
        this.context = context.getApplicationContext();
        this.groups = groups;
    }

    public void setGroups(List<AscSerialGroupEntity> groups) {
        this.groups = groups;
        // Takes the list as given, including null, after which getGroup returns null for every
        // position.
        notifyDataSetChanged();
    }

    public AscSerialGroupEntity getGroup(int position) {
        // Returns null for a null list or a position outside 0 to size-1, so this lookup never
        // throws an index exception.
        if (groups != null && position >= 0 && position < groups.size()) {
            return groups.get(position);
        }
        return null;
    }

    public AscSerialEntity getSerial(int groupPosition, int childPosition) {
        AscSerialGroupEntity group = getGroup(groupPosition);
        // The upper bound is checked against PriceFormatter.count of the series list before get is
        // called.
        if (group != null && childPosition < PriceFormatter.count(group.getSerialList())) {
            return group.getSerialList().get(childPosition);
        }
        return null;
    }

    @Override
    public int getSectionCount() {
        return PriceFormatter.count(groups);
    }

    @Override
    public int getCountForSection(int groupPosition) {
        AscSerialGroupEntity group = getGroup(groupPosition);
        return group != null ? PriceFormatter.count(group.getSerialList()) : 0;
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return getSerial(groupPosition, childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // Every item reports id 0, so the activity looks series up by group and child position
        // instead.
        return 0;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        SerialItemHolder holder;
        // Recycled rows reuse the holder from the tag. Both texts are written in every case, so
        // nothing from a previous series remains.
        if (convertView == null) {
            holder = new SerialItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asc__select_serial_car_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_select_serial_car_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_select_serial_car_price);
            holder.dividerView = convertView.findViewById(R.id.view_select_serial_car_divider);
            convertView.setTag(holder);
        } else {
            holder = (SerialItemHolder) convertView.getTag();
        }

        AscSerialEntity serial = getSerial(groupPosition, childPosition);
        if (serial != null) {
            holder.nameView.setText(serial.getName());
            // The price cell shows the series' minimum and maximum price as one range formatted by
            // PriceFormatter.
            holder.priceView.setText(PriceFormatter.formatPriceRange(serial.getMinPrice(), serial.getMaxPrice()));
        } else {
            holder.nameView.setText("");
            holder.priceView.setText("");
        }
        // The divider is removed on a section's last row, so it does not sit against the next
        // header.
        holder.dividerView.setVisibility(childPosition == getCountForSection(groupPosition) - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        SerialSectionHolder holder;
        if (convertView == null) {
            holder = new SerialSectionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asc__select_serial_car_section_header_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_select_serial_car_section_header_title);
            convertView.setTag(holder);
        } else {
            holder = (SerialSectionHolder) convertView.getTag();
        }
        AscSerialGroupEntity group = getGroup(groupPosition);
        // A missing group gets an empty title instead of throwing.
        holder.titleView.setText(group != null ? group.getGroupName() : "");
        return convertView;
    }

    private static class SerialItemHolder {
        TextView nameView;
        TextView priceView;
        View dividerView;
    }

    private static class SerialSectionHolder {
        TextView titleView;
    }
}
