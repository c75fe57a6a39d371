/*
 * Shows a used-car enquiry read-only. newInstance stores the EnquiryDetail in the arguments under
 * "enquiryDetail", and onViewInflated reads it back and passes it to bindDetail. bindDetail fills
 * text views from the main and extra records, formats three dates, looks up the city name and
 * fills two image grids from JSON link arrays. A tapped image opens the gallery at its index over
 * that grid's list. toFlagList splits the attribute integer into four yes/no fields.
 */
package cn.solnetro.base.order.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.selectcity.Area;
import cn.callalin.android.selectcity.area.AreaDatabase;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.common.helper.MaskUtils;
import cn.solnetro.base.enquiry.bean.EnquiryDetail;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.bean.EnquirySecondCarEntity;

import com.alibaba.fastjson.JSON;
import com.sawa.module.R;
import com.sawa.module.base.BaseFragment;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class UsedCarConsultDetailFragment extends BaseFragment {
    @Override
    protected void onViewInflated(View containerView, Bundle savedInstanceState) {
        super.onViewInflated(containerView, savedInstanceState);
        // The key must match the one used in newInstance. Without those arguments, getArguments()
        // returns null and this line throws. The generic cast is unchecked, so a detail with
        // another extra type fails only when getExtra() is assigned, with a ClassCastException.
        EnquiryDetail<EnquirySecondCarEntity> detail = (EnquiryDetail<EnquirySecondCarEntity>) getArguments().getSerializable("enquiryDetail");
        bindDetail(detail);
    }

    private void bindDetail(EnquiryDetail<EnquirySecondCarEntity> detail) {
        EnquiryEntity main = detail.getMain();
        EnquirySecondCarEntity extra = detail.getExtra();

        TextView tvCarSeries = findView(R.id.tv_car_series);
        TextView tvRegisterDate = findView(R.id.tv_register_date);
        TextView tvUsedMileage = findView(R.id.tv_used_mileage);
        TextView tvSelectCity = findView(R.id.tv_select_city);

        CallalinImageView ivCarLogo = findView(R.id.iv_carLogo);
        TextView tvCarBrand = findView(R.id.tv_carBrand);
        TextView tvOrderId = findView(R.id.tv_orderId);
        TextView tvInsuranceDate = findView(R.id.tv_insurance_date);
        TextView tvCheckDate = findView(R.id.tv_check_date);
        TextView tvAll4s = findView(R.id.tv_all_4s);
        TextView tvIsUsing = findView(R.id.tv_is_using);
        TextView tvOwnerType = findView(R.id.tv_owner_type);

        ivCarLogo.loadFromUrl(main.getLogoUrl(), R.mipmap.dh__ic_dingdan_zhanweitu);
        tvCarBrand.setText(main.getBrand());
        tvOrderId.setText("询价单号：" + main.getCode());
        // Long.valueOf turns the stored date into the Long that DateUtils.formatDate takes. If the
        // getter returns text, a null or non-numeric value throws NumberFormatException.
        tvInsuranceDate.setText(DateUtils.formatDate(Long.valueOf(extra.getInsuranceExpiredDate())));
        tvCheckDate.setText(DateUtils.formatDate(Long.valueOf(extra.getAnnualExpiredDate())));
        // Brand, series and model are joined with no separator, so "A", "B" and "C" show as "ABC",
        // and a null part shows as null.
        tvCarSeries.setText(main.getBrand() + main.getSeries() + main.getModel());
        // Appending "" turns the city code into a String for the lookup. An unknown code gives
        // null, which is shown as empty text.
        Area city = AreaDatabase.getAreaByCode(extra.getCityCode() + "");
        tvSelectCity.setText(city == null ? "" : city.getAreaName());

        tvRegisterDate.setText(DateUtils.formatDate(Long.valueOf(extra.getBoardDate())));
        tvUsedMileage.setText(extra.getMileage()+"公里");
        //查看图片
        GridView gvLook = findView(R.id.gv_look);
        GridView gvInner = findView(R.id.gv_inner);
        // These lists are final because the click listeners capture them. fastjson's parseArray
        // returns null for null input, so copying into a fresh list keeps each grid's list
        // non-null, and empty when there are no images.
        final ArrayList<String> looksImages = new ArrayList<>();
        List<String> parsedLooks = JSON.parseArray(extra.getLooksImageList(), String.class);
        if (parsedLooks != null) looksImages.addAll(parsedLooks);
        final ArrayList<String> consoleImages = new ArrayList<>();
        List<String> parsedConsole = JSON.parseArray(extra.getConsoleImageList(), String.class);
        if (parsedConsole != null) consoleImages.addAll(parsedConsole);

        // Each cell loads one link, and its listener opens the gallery on the full looks list
        // starting at the tapped position.
        gvLook.setAdapter(new CommonAdapter<String>(AppConfig.getApplication(), R.layout.dh__mucangimageview, looksImages) {
            @Override
            protected void convert(ViewHolder holder, String s, final int position) {
                CallalinImageView ivContent = holder.getView(R.id.iv_content);
                ivContent.loadFromUrl(s, R.mipmap.dh__image_load_default);
                ivContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoGalleryActivity.start(AppConfig.getApplication(), position, looksImages);
                    }
                });
            }

        });

        // Same binding for the console images; each grid passes only its own list to the gallery.
        gvInner.setAdapter(new CommonAdapter<String>(AppConfig.getApplication(), R.layout.dh__mucangimageview, consoleImages) {
            @Override
            protected void convert(ViewHolder holder, String s, final int position) {
                CallalinImageView ivContent = holder.getView(R.id.iv_content);
                ivContent.loadFromUrl(s, R.mipmap.dh__image_load_default);
                ivContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PhotoGalleryActivity.start(AppConfig.getApplication(), position, consoleImages);
                    }
                });
            }
        });

        TextView tvTradeTimes = findView(R.id.tv_trade_times);
        TextView tvHasAccident = findView(R.id.tv_has_accident);
        TextView tvHasFlood = findView(R.id.tv_has_flood);
        TextView tvHasFire = findView(R.id.tv_has_fire);
        TextView tvConsultContent = findView(R.id.tv_consult_content);
        // toFlagList lists the bits highest first, so 5 gives [false, true, false, true]: accident
        // no, flood yes, fire no, last flag yes. Values above 15 give more than four entries, and
        // indexes 0 to 3 then start at the highest bit.
        final List<Boolean> attributes = toFlagList(extra.getAttribute());



        tvTradeTimes.setText(extra.getTransferCount() + "次");
        tvIsUsing.setText(extra.getUseType());
        tvOwnerType.setText(extra.getOwnerType());
        tvHasAccident.setText(attributes.get(0) ? "是" : "否");
        tvHasFlood.setText(attributes.get(1) ? "是" : "否");
        tvHasFire.setText(attributes.get(2) ? "是" : "否");
        tvAll4s.setText(attributes.get(3) ? "是" : "否" );
        // Shows 暂无 when MaskUtils.isEmpty reports the content empty.
        tvConsultContent.setText(MaskUtils.isEmpty(main.getContent()) ? "暂无" : main.getContent());
    }

    // 将整数的二进制位依次转为布尔列表，不足4位时在前面补false
    public static List<Boolean> toFlagList(int flags) {
        List<Boolean> list = new ArrayList<>();

        // toBinaryString drops leading zeros, so 0 gives "0" and 3 gives "11", while a negative
        // value gives all 32 bits.
        String str = Integer.toBinaryString(flags);
        for (int i = 0; i< str.length(); i++) {
            if (("" + str.charAt(i)).equals("1")) {
                list.add(true);
            } else {
                list.add(false);
            }
        }

        // Padding goes at the front so the lowest bit stays last; for example, 3 gives [true,
        // true], which becomes [false, false, true, true].
        while (list.size() < 4) {
            list.add(0, false);
        }

        return list;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_used_car_consult_detail;
    }

    /**
     * Fragment.instantiate builds the fragment by class name and attaches this bundle, which
     * onViewInflated later reads back.
     */
    public static Fragment newInstance(EnquiryDetail enquiryDetail) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("enquiryDetail", enquiryDetail);
        return Fragment.instantiate(AppConfig.getApplication(), UsedCarConsultDetailFragment.class.getName(), bundle);
    }
}
