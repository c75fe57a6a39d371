/*
 * Draws the same car groups as CarListAdapter but marks one car as selected. The row whose id
 * equals the id given at construction gets a highlight color and a visible check icon. Data
 * lookups and section headers come unchanged from the parent; only the row layout and holder
 * differ.
 */
package cn.callalin.android.select.car.library.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.select.car.library.R;
import cn.callalin.android.select.car.library.model.entity.AscCarEntity;
import cn.callalin.android.select.car.library.model.entity.AscCarGroupEntity;
import cn.callalin.android.select.car.library.utils.PriceFormatter;

import java.util.List;

/**
 * 车款列表Adapter
 */
public class CheckableCarListAdapter extends CarListAdapter {

    /**
     * Set only in the constructor; nothing in this class changes it afterwards.
     */
    private long selectedCarId;

    public CheckableCarListAdapter(Context context, List<AscCarGroupEntity> groups, long selectedCarId) {
        super(context, groups);
        this.selectedCarId = selectedCarId;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        CheckableCarItemHolder holder;
        // Rows come from a layout that has a check icon, so the holder cast below assumes every
        // recycled view was made by this method.
        if (convertView == null) {
            holder = new CheckableCarItemHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.asc__select_serial_car_with_check_item, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_select_serial_car_name);
            holder.priceView = (TextView) convertView.findViewById(R.id.tv_select_serial_car_price);
            holder.dividerView = convertView.findViewById(R.id.view_select_serial_car_divider);
            holder.checkView = (ImageView) convertView.findViewById(R.id.iv_select_serial_car_check);
            convertView.setTag(holder);
        } else {
            holder = (CheckableCarItemHolder) convertView.getTag();
        }

        AscCarEntity car = getCar(groupPosition, childPosition);
        if (car != null) {
            holder.nameView.setText(car.getYear() + "款 " + car.getName());
            // Prices use formatPriceNoZero with the unit 万 appended, unlike the parent's
            // formatPrice.
            holder.priceView.setText(PriceFormatter.formatPriceNoZero(car.getPrice()) + "万");
            // Both branches set the color and the check visibility, because a recycled row may
            // still show another car's highlight.
            if (selectedCarId == car.getId()) {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.asc__price));
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.asc__main_text_color));
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.nameView.setText("");
            holder.priceView.setText("");
            // An empty row also hides the check, so no stale mark remains.
            holder.checkView.setVisibility(View.INVISIBLE);
        }
        holder.dividerView.setVisibility(childPosition == getCountForSection(groupPosition) - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    private static class CheckableCarItemHolder extends CarListAdapter.CarItemHolder {
        ImageView checkView;
    }
}
