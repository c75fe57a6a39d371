/*
 * Adapts brand groups to a sectioned list, in which each group is a header row followed by its
 * brands. setBrandGroups replaces the list, and getBrand and getBrandGroup read it by position.
 * getGroupOffset and findGroupPosition map a group or an index letter to a place in the flat list.
 */
package cn.callalin.android.select.car.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.utils.ImageLoaderHelper;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.select.car.library.R;
import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.model.entity.AscBrandGroupEntity;
import cn.callalin.android.select.car.library.widget.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 品牌列表Adapter
 */
public class BrandListAdapter extends SectionedBaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AscBrandGroupEntity> brandGroups = new ArrayList<>();

    public BrandListAdapter(Context context) {
        // Holds the application context, so the adapter keeps no reference to the Activity that
        // created it.
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setBrandGroups(List<AscBrandGroupEntity> brandGroups) {
        // A null list is ignored and the previous groups stay. The method does not call
        // notifyDataSetChanged, so callers refresh the list after it.
        if (brandGroups != null) {
            this.brandGroups = brandGroups;
        }
    }

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return getBrand(groupPosition, childPosition);
    }

    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // Every item reports id 0.
        return 0;
    }

    /**
     * 获取品牌对象
     */
    public AscBrandEntity getBrand(int groupPosition, int childPosition) {
        // There are no bounds or null checks here: a bad position throws
        // IndexOutOfBoundsException.
        return brandGroups.get(groupPosition).getBrandList().get(childPosition);
    }

    public AscBrandGroupEntity getBrandGroup(int groupPosition) {
        return brandGroups.get(groupPosition);
    }

    @Override
    public int getSectionCount() {
        return brandGroups != null ? brandGroups.size() : 0;
    }

    @Override
    public int getCountForSection(int groupPosition) {
        // A null group counts as empty, but a group index out of range still throws.
        AscBrandGroupEntity group = brandGroups.get(groupPosition);
        if (group != null) {
            List<AscBrandEntity> brandList = group.getBrandList();
            return brandList != null ? brandList.size() : 0;
        }
        return 0;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        BrandItemHolder holder;

        // Rows are recycled. The holder stored as the view's tag avoids repeated findViewById
        // calls, and each field is reset below because a recycled row keeps its old content.
        if (convertView == null) {
            holder = new BrandItemHolder();
            convertView = inflater.inflate(R.layout.asc__brand_list_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_brand_list_item_title);
            holder.countryView = (TextView) convertView.findViewById(R.id.tv_brand_list_item_country);
            holder.logoView = (ImageView) convertView.findViewById(R.id.iv_brand_list_item_image);
            holder.adView = (ImageView) convertView.findViewById(R.id.iv_brand_list_item_ad);
            holder.dividerView = convertView.findViewById(R.id.v_brand_list_divider);
            convertView.setTag(holder);
        } else {
            holder = (BrandItemHolder) convertView.getTag();
        }

        List<AscBrandEntity> brandList = brandGroups.get(groupPosition).getBrandList();
        AscBrandEntity brand = brandList.get(childPosition);

        if (brand != null) {
            holder.titleView.setText(brand.getName());
            holder.countryView.setText(brand.getCountry());
            // The country line is hidden when the brand has no country text.
            holder.countryView.setVisibility(StringUtils.isEmpty(brand.getCountry()) ? View.GONE : View.VISIBLE);
            ImageLoaderHelper.getImageLoader().displayImage(brand.getLogoUrl(), holder.logoView);
            holder.dividerView.setVisibility(View.VISIBLE);
            // The last brand of a group hides its divider but keeps its space, so the row sits
            // directly above the next section header.
            if (childPosition == brandList.size() - 1) {
                holder.dividerView.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.titleView.setText(null);
            holder.countryView.setText(null);
            holder.countryView.setVisibility(View.GONE);
            // Passing null clears any logo left over from the row's previous use.
            ImageLoaderHelper.getImageLoader().displayImage(null, holder.logoView);
            holder.dividerView.setVisibility(childPosition == brandList.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        BrandSectionHolder holder;
        if (convertView == null) {
            holder = new BrandSectionHolder();
            convertView = inflater.inflate(R.layout.asc__brand_list_section_header_item, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_brand_list_section_header_title);
            convertView.setTag(holder);
        } else {
            holder = (BrandSectionHolder) convertView.getTag();
        }
        AscBrandGroupEntity group = getBrandGroup(groupPosition);
        holder.titleView.setText(group.getGroupName());
        return convertView;
    }

    public int getGroupOffset(int groupPosition) {
        int offset = 0;
        for (int i = 0; i < groupPosition; i++) {
            // Each earlier group adds its header row plus its brands. With groups of 3 and 5
            // brands, group 2 starts at (3+1)+(5+1)=10.
            offset += getCountForSection(i) + 1;
        }
        return offset;
    }

    public int findGroupPosition(int key) {
        int groupCount = getSectionCount();
        for (int i = 0; i < groupCount; i++) {
            // Compares the upper-cased first letter of each group name with key as a character
            // code, so key 'B' matches a group named "b". Returns -1 when no group matches.
            char section = brandGroups.get(i).getGroupName().toUpperCase().charAt(0);
            if (section == key) {
                return i;
            }
        }
        return -1;
    }

    private static class BrandItemHolder {
        TextView titleView;
        TextView countryView;
        ImageView logoView;
        ImageView adView;
        View dividerView;
    }

    private static class BrandSectionHolder {
        TextView titleView;
    }
}
