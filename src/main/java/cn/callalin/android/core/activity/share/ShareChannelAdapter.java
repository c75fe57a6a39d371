/*
 * Shows each share channel as an icon and a title in a horizontal row. Every call inflates a new
 * item view and fills it from the channel's drawable and title. Every item gets a 19dp left
 * padding, and the last one also gets the same right padding so the row ends with a matching
 * margin.
 */
package cn.callalin.android.core.activity.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.core.adapter.BaseListAdapter;
import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.framework.core.R;

import java.util.List;

/**
 * share channel adapter
 */
public class ShareChannelAdapter extends BaseListAdapter<ShareChannel> {

    public ShareChannelAdapter(Context context, List<ShareChannel> channels) {
        super(context);
        this.items = channels;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.core__share_bottom_share_channel_list_item, null);
    }

    @Override
    protected void bindView(int position, ShareChannel item, View contentView) {
        ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_share_channel);
        TextView textView = (TextView) contentView.findViewById(R.id.tv_share_channel);
        ShareChannel channel = items.get(position);
        imageView.setImageResource(channel.drawableRes);
        textView.setText(channel.title);
        // The padding is converted from dip to pixels, so the gap stays the same physical size on
        // any screen density.
        int pd = DensityUtils.dipToPx(19.0F);
        // With a single channel, position 0 is also the last item, so that item gets padding on
        // both sides.
        if (position == getCount() - 1) {
            contentView.setPadding(pd, 0, pd, 0);
        } else {
            contentView.setPadding(pd, 0, 0, 0);
        }
    }
}
