/*
 * RecyclerView adapter that shows a list of ExpertRecommendBean items as cards and opens
 * CarMasterActivity when one is tapped. onCreateViewHolder hands off to createHolder, which
 * inflates the row, and onBindViewHolder casts the holder and hands off to bindHolder, which fills
 * the row from the item at that position. The adapter keeps the caller's list object rather than a
 * copy, and replaceData clears and refills that same object, so the caller sees the change too.
 * The Activity is used both to start the detail screen and to report the click event.
 */
package cn.solnetro.branch.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.main.activity.CarMasterActivity;

import java.util.List;

public class ExpertAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; it is the very object passed to the constructor, and getItemCount and
     * bindHolder read it directly.
     */
    private List<ExpertRecommendBean> expertList;

    private Activity activity;

    /**
     * Looks up each row's child views once when the row is inflated, so binding a recycled row
     * does not repeat findViewById.
     */
    class ExpertViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private CallalinCircleImageView photoImage;
        private ImageView vIcon;
        private TextView nameText;
        private TextView titleText;

        public ExpertViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
            photoImage = (CallalinCircleImageView) view.findViewById(R.id.mc_photo);
            vIcon = (ImageView) view.findViewById(R.id.im_v);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            titleText = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only factory here and always returns an
        // ExpertViewHolder.
        bindHolder((ExpertViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ExpertAdapter(List<ExpertRecommendBean> expertList, Activity activity) {
        this.expertList = expertList;
        this.activity = activity;
    }

    /**
     * Keeps the same list reference and swaps its contents, so the constructor's list and the
     * adapter stay in step.
     */
    public void replaceData(List<ExpertRecommendBean> list) {
        expertList.clear();
        expertList.addAll(list);
        // A full refresh is used because no per-item change positions are known after a wholesale
        // swap.
        notifyDataSetChanged();
    }

    public ExpertViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row itself, while the parent still
        // supplies layout params.
        View view = LayoutInflater.from(AppConfig.getApplication()).inflate(R.layout.item_exper_recommend, parent, false);
        return new ExpertViewHolder(view);
    }

    public void bindHolder(ExpertViewHolder holder, int position) {
        final ExpertRecommendBean item = expertList.get(position);
        holder.photoImage.loadFromUrl(item.getHeadImage(), R.mipmap.dh__ic_dingdan_zhanweitu);

        // The isEmpty check guards null before equals; the icon shows only on an exact match with
        // the certified status text, and the else branch sets GONE so a recycled row never keeps a
        // previous item's icon.
        if (!TextUtils.isEmpty(item.getAuthenticationStatus()) && item.getAuthenticationStatus().equals("已认证")) {
            holder.vIcon.setVisibility(View.VISIBLE);
            holder.vIcon.setImageResource(R.mipmap.v);
        } else {
            holder.vIcon.setVisibility(View.GONE);
        }
        // A null or empty name is replaced by an empty string so the row's old text is always
        // overwritten.
        holder.nameText.setText(TextUtils.isEmpty(item.getBrokerName()) ? "" : item.getBrokerName());

        // The title is the company short name followed directly by the professional title with no
        // separator, each treated as empty when null; e.g. "ABC" and "Manager" give "ABCManager".
        String titleStirng = "";
        //名称
        String name = TextUtils.isEmpty(item.getCompanySimpleName()) ? "" : item.getCompanySimpleName();
        titleStirng = titleStirng + name;
        //职位
        String postion = TextUtils.isEmpty(item.getProfessionalTitle()) ? "" : item.getProfessionalTitle();
        titleStirng = titleStirng + postion;

        // When both parts are empty the placeholder saying no position was filled in is shown
        // instead of a blank line.
        holder.titleText.setText(TextUtils.isEmpty(titleStirng) ? "没有填写职位信息" : titleStirng);

        // The listener is set again on every bind, so the captured item always matches the row's
        // current position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CarMasterActivity.class);
                JavaLoginInfo info = JavaLoginInfo.get();
                // Login info is read at click time, not bind time; e.g. a logged-in broker id 12
                // and item brokerId 34 give billboardUserUrl + "?myId=12&brokerId=34".
                intent.putExtra("url", cn.solnetro.base.config.AppConfig.billboardUserUrl + "?myId=" + info.getBroker().getId() + "&brokerId=" + item.getBrokerId());
                activity.startActivity(intent);
                EventTracker.onEvent(activity, "ClickHotMaster", "点击热门车大师", 1);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the backing list, so it changes as soon as replaceData refills it.
        return expertList.size();
    }
}
