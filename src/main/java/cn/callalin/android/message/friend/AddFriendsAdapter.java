/*
 * Binds a list of nearby users to rows that show avatar, name, gender, distance, topic count and
 * latest topic, and lets the user open a profile or follow someone from the row. setItems hands in
 * the list, and getView reads each row from it through getItemAt. Row views are recycled, with
 * their child views cached in a ViewHolder kept in the view's tag. A follow tap sends
 * FollowApi.follow through AsyncExecutor and, on a true result, marks the NearbyItem as followed
 * so the flag survives later rebinds.
 */
package cn.callalin.android.message.friend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.message.MessageNavigator;
import cn.callalin.android.core.api.async.AsyncCallback;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ImageLoaderHelper;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.api.data.nearby.NearbyItem;
import cn.callalin.android.message.friend.api.FollowApi;
import cn.callalin.android.message.statistics.EventStatistics;

import java.util.List;

public class AddFriendsAdapter extends BaseAdapter {

    /**
     * Backing list set by setItems; when ListUtils reports it empty the adapter shows zero rows.
     */
    private List<NearbyItem> items;
    /**
     * One FollowApi per adapter, shared by the follow button of every row.
     */
    private FollowApi followApi = new FollowApi();

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * Only the reference is swapped; nothing here asks the list view to refresh.
     */
    public void setItems(List<NearbyItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return ListUtils.isEmpty(items) ? 0 : items.size();
    }

    /**
     * Returns null when ListUtils reports the list empty; otherwise a position outside the list
     * fails inside List.get.
     */
    public NearbyItem getItemAt(int position) {
        return ListUtils.isEmpty(items) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow positions rather than users.
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the list view offers no recycled view; its child views are
        // looked up once and cached in the tag.
        if (itemView == null) {
            itemView = View.inflate(AppConfig.getApplication(), R.layout.message__add_friends_item, null);
            holder = new ViewHolder();
            holder.topicNumber = (TextView) itemView.findViewById(R.id.topic_number);
            holder.topicNumberLayout = itemView.findViewById(R.id.topic_number_layout);
            holder.avatar = (ImageView) itemView.findViewById(R.id.icon);
            holder.name = (TextView) itemView.findViewById(R.id.name);
            holder.gender = (ImageView) itemView.findViewById(R.id.gender);
            holder.distance = (TextView) itemView.findViewById(R.id.distance);
            holder.topicIcon = (ImageView) itemView.findViewById(R.id.topic_icon);
            holder.topicContent = (TextView) itemView.findViewById(R.id.topic_content);
            holder.focus = (ImageView) itemView.findViewById(R.id.focus);
            holder.focused = (ImageView) itemView.findViewById(R.id.focused);
            itemView.setTag(holder);
        } else {
            // A recycled row reuses the holder from its inflation, which is why every branch below
            // sets visibility both ways instead of relying on the layout defaults.
            holder = (ViewHolder) itemView.getTag();
        }
        // The listener is replaced on each bind so it reads the current position, not the one the
        // recycled view showed before.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = getItemAt(position).getUser().getUserId();
                // An id that StringUtils reports empty still opens the detail page, just with an
                // empty userId parameter.
                String params = StringUtils.isEmpty(userId) ? "" : userId;
                MessageNavigator.openUrl("http://user.nav.example/user/detail?userId=" + params);
                // Both statistics events fire on every row tap.
                EventStatistics.onEvent("新的考友-好友推荐");
                EventStatistics.onEvent("新的考友-个人中心");
            }
        });

        final NearbyItem item = getItemAt(position);
        // 话题数目
        if (item.getTopicCount() > 0) {
            holder.topicNumberLayout.setVisibility(View.VISIBLE);
            holder.topicNumber.setText(String.valueOf(item.getTopicCount()));
        } else {
            holder.topicNumberLayout.setVisibility(View.GONE);
        }
        ImageLoaderHelper.getImageLoader().displayImage(item.getUser().getAvatar(), holder.avatar);
        holder.name.setText(item.getUser().getName());
        // Only the exact strings Male and Female show an icon; any other value, including null,
        // hides it.
        if ("Male".equals(item.getUser().getGender())) {
            holder.gender.setImageResource(R.drawable.message__boy);
            holder.gender.setVisibility(View.VISIBLE);
        } else if ("Female".equals(item.getUser().getGender())) {
            holder.gender.setImageResource(R.drawable.message__girl);
            holder.gender.setVisibility(View.VISIBLE);
        } else {
            holder.gender.setVisibility(View.GONE);
        }
        // 距离
        float distance = item.getDistance();
        // Zero or negative distances hide the label. Above 1000 the value is divided by 1000 and
        // shown with two decimals, e.g. 1500 gives 1.50 in message__distance_k_mile; otherwise one
        // is added and the result truncated, e.g. 350.4 gives 351 in message__distance_mile.
        if (distance > 0) {
            holder.distance.setVisibility(View.VISIBLE);
            String distanceText;
            if (distance > 1000) {
                distanceText = itemView.getContext().getString(R.string.message__distance_k_mile, String.format("%.2f", distance / 1000));
            } else {
                distanceText = itemView.getContext().getString(R.string.message__distance_mile, String.valueOf((int) (distance + 1)));
            }
            holder.distance.setText(distanceText);
        } else {
            holder.distance.setVisibility(View.GONE);
        }
        // Image and title are checked separately, so a topic with a title but no image shows only
        // the text.
        if (item.getNewTopic() != null && !StringUtils.isEmpty(item.getNewTopic().getImageUrl())) {
            ImageLoaderHelper.getImageLoader().displayImage(item.getNewTopic().getImageUrl(), holder.topicIcon);
            holder.topicIcon.setVisibility(View.VISIBLE);
        } else {
            holder.topicIcon.setVisibility(View.GONE);
        }
        if (item.getNewTopic() != null && !StringUtils.isEmpty(item.getNewTopic().getTitle())) {
            holder.topicContent.setVisibility(View.VISIBLE);
            holder.topicContent.setText(item.getNewTopic().getTitle());
        } else {
            holder.topicContent.setVisibility(View.GONE);
        }
        final View focus = holder.focus;
        final View focused = holder.focused;
        // Each bind re-tags the follow button with its current item; the success callback compares
        // against this tag by identity.
        focus.setTag(item);
        // A follow status of 1 shows the followed icon; any other value shows the follow button.
        if (item.getUser().getFollowStatus() == 1) {
            focus.setVisibility(View.GONE);
            focused.setVisibility(View.VISIBLE);
        } else {
            focus.setVisibility(View.VISIBLE);
            focused.setVisibility(View.GONE);
        }
        focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventStatistics.onEvent("新的考友-关注button");
                // The follow request runs through AsyncExecutor. The result updates the item itself,
                // and the captured views while they still show that item, so a later rebind of that
                // item also shows it as followed.
                AsyncExecutor.execute(new AsyncCallback<Boolean>() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public Boolean call() throws ApiException, HttpException, InternalException {
                        return followUser();
                    }

                    @Override
                    public void onSuccess(Boolean result) {
                        onFollowed(result);
                    }

                    public Boolean followUser() throws ApiException, HttpException, InternalException {
                        return followApi.follow(item.getUser().getUserId());
                    }

                    public void onFollowed(Boolean result) {
                        // A false result changes neither the views nor the item and shows no
                        // message; only a thrown exception reaches onError and its toast.
                        if (result) {
                            if (focus.getTag() == item) {
                                focus.setVisibility(View.GONE);
                                focused.setVisibility(View.VISIBLE);
                            }
                            item.getUser().setFollowStatus(1);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(AppConfig.getApplication(), "关注失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {

                    }
                });
            }
        });
        return itemView;
    }

    /**
     * Child views of one inflated row, filled once and stored as that row's tag.
     */
    private static class ViewHolder {
        TextView topicNumber;
        View topicNumberLayout;
        ImageView avatar;
        TextView name;
        ImageView gender;
        TextView distance;
        ImageView topicIcon;
        TextView topicContent;
        ImageView focus;
        ImageView focused;
    }
}
