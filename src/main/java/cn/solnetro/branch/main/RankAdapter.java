/*
 * RecyclerView adapter that renders ranked RankListVo rows and opens CarMasterActivity on tap. As
 * in ExpertAdapter, onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindHolder, and replaceData refills the caller's list object in place before a full refresh.
 * bindHolder picks a medal image for the first three positions and a numeric rank after that, then
 * fills photo, level image, service count and score, title, name, verified icon and the label
 * fields taken from the item's staffLabelDtoList. Every view is set or cleared on each bind so
 * recycled rows do not show another item's data.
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

public class RankAdapter extends RecyclerView.Adapter {
    /**
     * Backing list; it is the same object handed to the constructor and is mutated by replaceData.
     */
    private List<RankListVo> rankList;

    private Activity activity;

    /**
     * Holds the thirteen child views of one ranking row, found once at inflation.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        private ImageView winnerIcon;
        private TextView rankText;
        private CallalinCircleImageView photoImage;
        private ImageView vIcon;
        private TextView nameText;
        private CallalinCircleImageView danImage;
        private TextView serviceNumText;
        private TextView serviceScoreText;
        private TextView titleText;
        private TextView yearText;
        private TextView goodAt1Text;
        private TextView goodAt2Text;
        private LinearLayout itemLayout;

        RankViewHolder(View view) {
            super(view);
            winnerIcon = (ImageView) view.findViewById(R.id.im_winner);
            rankText = (TextView) view.findViewById(R.id.tv_rank);
            photoImage = (CallalinCircleImageView) view.findViewById(R.id.mc_photo);
            vIcon = (ImageView) view.findViewById(R.id.im_v);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            danImage = (CallalinCircleImageView) view.findViewById(R.id.mc_dan);
            serviceNumText = (TextView) view.findViewById(R.id.tv_service_num);
            serviceScoreText = (TextView) view.findViewById(R.id.tv_service_score);
            titleText = (TextView) view.findViewById(R.id.tv_title);
            yearText = (TextView) view.findViewById(R.id.tv_year);
            goodAt1Text = (TextView) view.findViewById(R.id.be_good_at_1);
            goodAt2Text = (TextView) view.findViewById(R.id.be_good_at_2);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_item);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder always returns a RankViewHolder.
        bindHolder((RankViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public RankAdapter(List<RankListVo> rankList, Activity activity) {
        this.rankList = rankList;
        this.activity = activity;
    }

    /**
     * Clears and refills the shared list, then rebinds every visible row.
     */
    public void replaceData(List<RankListVo> list) {
        rankList.clear();
        rankList.addAll(list);
        notifyDataSetChanged();
    }

    public RankViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView attaches the row while the parent supplies layout
        // params.
        View view = LayoutInflater.from(AppConfig.getApplication()).inflate(R.layout.item_car_master_list, parent, false);
        return new RankViewHolder(view);
    }

    public void bindHolder(RankViewHolder holder, final int position) {

        // Declared final so the anonymous click listener can capture it.
        final RankListVo item = rankList.get(position);
        // Reset on each bind so a recycled row opens the broker it now shows.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JavaLoginInfo info = JavaLoginInfo.get();
                Intent intent = new Intent(activity, CarMasterActivity.class);
                // Built at click time from the logged-in broker id and this item's brokerId, e.g.
                // ids 12 and 34 give billboardUserUrl + "?myId=12&brokerId=34".
                intent.putExtra("url", cn.solnetro.base.config.AppConfig.billboardUserUrl + "?myId=" + info.getBroker().getId() + "&brokerId=" + item.getBrokerId());
                activity.startActivity(intent);
                EventTracker.onEvent(activity, "ClickHotMaster", "点击热门车大师", 1);
            }
        });


        // position is zero-based, so positions 0, 1 and 2 are ranks one to three and get medal
        // images with the rank text hidden.
        if (position == 0) {
            holder.winnerIcon.setVisibility(View.VISIBLE);
            holder.winnerIcon.setImageResource(R.mipmap.no_1);
            holder.rankText.setVisibility(View.GONE);
        }
        if (position == 1) {
            holder.winnerIcon.setVisibility(View.VISIBLE);
            holder.winnerIcon.setImageResource(R.mipmap.no_2);
            holder.rankText.setVisibility(View.GONE);
        }
        if (position == 2) {
            holder.winnerIcon.setVisibility(View.VISIBLE);
            holder.winnerIcon.setImageResource(R.mipmap.no_3);
            holder.rankText.setVisibility(View.GONE);
        }

        // From the fourth row on the rank is position + 1, e.g. position 3 shows "4"; since every
        // branch sets both views' visibility, a recycled row switching between medal and number
        // never shows both.
        if (position > 2) {
            holder.winnerIcon.setVisibility(View.GONE);
            holder.rankText.setText(String.valueOf(position + 1));
            holder.rankText.setVisibility(View.VISIBLE);
        }

        // The broker head image and the level image each load from their own URL with a different
        // drawable resource passed alongside.
        holder.photoImage.loadFromUrl(item.getBrokerHeadImage(), R.mipmap.dh__ic_dingdan_zhanweitu);
        holder.danImage.loadFromUrl(item.getDanSiteUrl(), R.mipmap.loading);

        //服务次数
        String serviceNum = item.getServiceTimesDesc() + "次";
        //服务评分
        String serviceScore = item.getServiceValueDesc() + "分";
        // Each description gets a unit character appended, e.g. a count description "12" is shown
        // as "12次" and a score description "4.8" as "4.8分".
        holder.serviceNumText.setText(serviceNum);
        holder.serviceScoreText.setText(serviceScore);

        //名称
        String title = "";
        // Company short name and professional title are joined with no separator, each empty when
        // null.
        String nameS = TextUtils.isEmpty(item.getCompanySimpleName()) ? "" : item.getCompanySimpleName();
        title = title + nameS;
        //职位
        String positionS = TextUtils.isEmpty(item.getProfessionalTitle()) ? "" : item.getProfessionalTitle();
        title = title + positionS;
        // Falls back to the no-position placeholder when both parts are empty.
        holder.titleText.setText(TextUtils.isEmpty(title) ? "没有填写职位信息" : title);
        // A null or empty name becomes an empty string so the old text is always replaced.
        holder.nameText.setText(TextUtils.isEmpty(item.getBrokerName()) ? "" : item.getBrokerName());

        // The isEmpty check guards null; only an exact match with the certified status shows the
        // icon, otherwise it is hidden with GONE.
        if (!TextUtils.isEmpty(item.getAuthenticationStatus()) && item.getAuthenticationStatus().equals("已认证")) {

            holder.vIcon.setImageResource(R.mipmap.v);
            holder.vIcon.setVisibility(View.VISIBLE);

        } else {

            holder.vIcon.setVisibility(View.GONE);
        }

        // 第一个擅长车系填入第一栏，其余填入第二栏
        int t = 0;
        // All three label fields are cleared first so a recycled row never keeps labels from an
        // item that had more of them.
        holder.yearText.setText("");
        holder.goodAt1Text.setText("");
        holder.goodAt2Text.setText("");

        // Labels are read in list order; a later repair-experience label overwrites an earlier one
        // in the year field, and every good-at label after the first overwrites the second field,
        // so labels A, B, C leave A in the first field and C in the second.
        for (int i = 0; i < item.getStaffLabelDtoList().size(); i++) {

            StaffLabelDto dto = item.getStaffLabelDtoList().get(i);

            // Labels with a null or empty type are skipped.
            if (!TextUtils.isEmpty(dto.getType())) {

                // Type strings must match exactly; this one is the repair-experience type.
                if (dto.getType().equals("维修经验")) {

                    holder.yearText.setText(dto.getLabel());
                }

                // t counts the good-at car series labels seen so far, so only the first goes to
                // the first field.
                if (dto.getType().equals("擅长车系")) {

                    if (t == 0) {

                        holder.goodAt1Text.setText(dto.getLabel());
                    } else {

                        holder.goodAt2Text.setText(dto.getLabel());
                    }

                    t++;
                }

            }
        }

    }

    @Override
    public int getItemCount() {
        // The count follows the shared list size.
        return rankList.size();
    }
}
