/*
 * Builds the RecyclerView adapter for a list of quotes, picking the adapter class from the first
 * quote's type. Both adapters mark the first quote as chosen and report index 0 to the fragment as
 * soon as they are built. After that, a tap on a plan checkbox moves the single selection to that
 * quote and redraws the list. Every row rebuilds its service items from two JSON sources: the
 * detail content plus the main entity's extra content. The insurance adapter also splits out
 * commercial items and adds a cash-back row between the two groups. That row's input dialog
 * computes cash back and the real collection from the business and total prices.
 */
package cn.solnetro.branch.quote;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.common.bean.ServiceData.QuoteServiceData;
import cn.solnetro.base.enquiry.bean.QuoteDetailEntity;
import cn.solnetro.base.enquiry.bean.QuoteEntity;
import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.DialogHelper;
import cn.solnetro.branch.util.StringUtils;
import cn.solnetro.branch.common.view.QuestionInsuranceDialog;
import cn.solnetro.branch.quote.activity.ShowMapActivity;
import cn.solnetro.branch.quote.broker.QuoteBrokerFragment;

import com.alibaba.fastjson.JSON;
import cn.callalin.android.core.utils.DensityUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建报价adapter
 */
public class QuoteAdapterFactory {

    /**
     * Static field holding the fragment from the latest createAdapter call. The adapters do not
     * read it; each keeps its own weak reference.
     */
    private static QuoteBrokerFragment listener;

    public static RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter(
            List<QuotesResponses> quotes, QuoteBrokerFragment quoteListener) {

        listener = quoteListener;

        RecyclerView.Adapter<? extends RecyclerView.ViewHolder> result;

        // A null or empty list yields no adapter. Otherwise the first quote's type decides for the
        // whole list, so every quote is shown by the adapter chosen for the first one.
        if (ListUtils.isEmpty(quotes)) {
            result = null;
        } else {
            String quoteType = quotes.get(0).getMain().getQuoteType();
            // Only the insurance type literal selects InsuranceAdapter; every other type gets
            // AppointAdapter.
            switch (quoteType) {
                case "\u4fdd\u9669"://保险
                    result = new InsuranceAdapter(quotes, quoteListener);
                    break;
                default:
                    result = new AppointAdapter(quotes, quoteListener);
                    break;
            }
        }

        return result;
    }

    /**
     * Lists insurance quotes. Each row shows the company, remark and total price, then the
     * ordinary services, then a cash-back row when commercial items exist, and then the commercial
     * items.
     */
    private static final class InsuranceAdapter extends RecyclerView.Adapter<InsuranceViewHolder> {

        private final List<QuotesResponses> quotes;

        /**
         * A weak reference, so the adapter does not keep the fragment alive. Every use reads it
         * through get().
         */
        private final WeakReference<QuoteBrokerFragment> listenerRef;

        /**
         * Taken from the fragment at construction and passed only to the cash-back row's holder,
         * so only that row's info icon can open the explanation dialog.
         */
        private FragmentManager fragmentManager;

        public InsuranceAdapter(List<QuotesResponses> data, QuoteBrokerFragment quoteListener) {
            this.quotes = data;
            this.listenerRef = new WeakReference<>(quoteListener);
            // The constructor checks the first quote and reports index 0, so a selection exists
            // before any tap. It reads element 0, which createAdapter only allows for a non-empty
            // list.
            this.quotes.get(0).setBeChecked(true);
            //刚开始默认的联系了第一个 确保每次都回调此接口
            this.listenerRef.get().selectQuote(0);
            this.fragmentManager = this.listenerRef.get().getFragmentManager();
        }

        @Override
        public InsuranceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent supplies layout params, but attachToRoot is false because RecyclerView
            // attaches the view itself.
            Context context = AppConfig.getApplication();
            View view = LayoutInflater.from(context).inflate(R.layout.view_appoint_insurance_item, parent, false);

            return new InsuranceViewHolder(view);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(final InsuranceViewHolder holder, final int position) {
            final QuotesResponses quote = this.quotes.get(position);
            final QuoteDetailEntity extra = quote.getExtra();

            // Row labels are 1-based, so position 0 shows formatIndex(1).
            holder.planCheck.setText("" + StringUtils.formatIndex(position + 1));
            holder.planCheck.setChecked(quote.isBeChecked());

            // Status -1 marks a quote with no price yet: its checkbox is unchecked and hidden, and
            // the status label is shown instead. Other statuses restore both views, which matters
            // because holders are recycled between quotes.
            if (quote.getMain().getStatus() == -1) {//未报价
                holder.planCheck.setChecked(false);
                holder.planCheck.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.planCheck.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
            }

            holder.appointCheck.setText(extra.getInsuranceCompany());
            holder.descView.setText(StringUtils.isEmpty(extra.getRemark()) ? "" : extra.getRemark());
            holder.totalPriceView.setText("" + extra.getTotalPrice());
            // The cash back starts at 0% for each quote bound, so the amounts of another are cleared.
            holder.cashBackView.setText("");
            holder.realCollectionView.setText("");

            // Service rows are rebuilt on every bind, so children left in a recycled holder are
            // removed first.
            holder.servicesLayout.removeAllViews();

            holder.planCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast is shown for an unpriced quote, but the check handling below still
                    // runs after it.
                    if (quote.getMain().getStatus() == -1) {//未报价
                        DialogUtils.showToast("\u8be5\u4fdd\u9669\u516c\u53f8\u8fd8\u6ca1\u6709\u62a5\u4ef7\uff0c\u4e0d\u5141\u8bb8\u4e0b\u5355\uff0c\u70b9\u51fb\u7535\u8bdd\u53ef\u76f4\u63a5\u8054\u7cfb\u4fdd\u9669\u516c\u53f8");
                    }
                    // A tap that leaves the box checked selects this quote: the fragment is told
                    // the position, the flags are updated and the list redraws. A tap on an
                    // already checked box unchecks it, so the else branch checks it again. The
                    // selection can only move, never be cleared.
                    if (holder.planCheck.isChecked()) {
                        listenerRef.get().selectQuote(position);

                        // Flags are compared by reference, so exactly one quote in the list ends
                        // up checked.
                        for (QuotesResponses item : quotes) {
                            if (item != quote) {
                                item.setBeChecked(false);
                            } else {
                                item.setBeChecked(true);
                            }
                        }
                        InsuranceAdapter.this.notifyDataSetChanged();
                    } else {
                        holder.planCheck.setChecked(true);
                    }
                }
            });
            holder.appointCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The call dialog shows the vendor's phone number. Confirming it starts
                    // ACTION_CALL with a tel: URI, which on Android needs the call-phone
                    // permission.
                    DialogHelper.showCallDialog(listenerRef.get().getActivity(), quote.getVendorEntity().getLinkPhone() + "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + quote.getVendorEntity().getLinkPhone()));
                            listenerRef.get().getActivity().startActivity(intent);
                        }
                    });
                }
            });

            // Each service row is 38 dp high, converted to pixels once for the layout params
            // shared by every row of this bind.
            final int height = DensityUtils.dpToPx(AppConfig.getApplication(), 38);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

            // Items parsed from the detail's JSON content come first. Items from the main entity's
            // extra-content JSON are appended only when that string and its parsed list are
            // non-empty.
            final List<ServiceData.QuoteServiceData> list = JSON.parseArray(quote.getExtra().getContent(), ServiceData.QuoteServiceData.class);

            if (StringUtils.isNotEmpty(quote.getMain().getExtraContent())) {
                List<ServiceData.QuoteServiceData> listExtra = JSON.parseArray(quote.getMain().getExtraContent(), ServiceData.QuoteServiceData.class);
                if (ListUtils.isNotEmpty(listExtra)) {
                    list.addAll(listExtra);
                }
            }

            // Commercial items are moved into their own list, so they are drawn after the ordinary
            // services and the cash-back row.
            List<QuoteServiceData> commercialList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                QuoteServiceData item = list.get(i);
                if (item.getIsCommercial()) {
                    commercialList.add(list.get(i));
                }
            }

            list.removeAll(commercialList);

            //普通的服务
            for (ServiceData.QuoteServiceData item : list) {
                // Ordinary services get no fragment manager, so tapping their info icon does
                // nothing.
                View viewFromItem = new ServiceItemHolder(item, null).createView();
                holder.servicesLayout.addView(viewFromItem, lp);
            }

            // The cash-back row appears only when at least one commercial item exists.
            if (ListUtils.isNotEmpty(commercialList)) {

                // This is a made-up item. Its num of -1 sends ServiceItemHolder down the
                // price-only branch, and its price is the business price that cash back is
                // computed from.
                final ServiceData.QuoteServiceData cashBackItem = new ServiceData.QuoteServiceData();
                cashBackItem.setNum(-1);
                cashBackItem.setName("");
                final String cashBackTemplate = "\u8fd4\u73b0 <font color='#0984ec'><u>%s</u></font>";
                // The row starts at 0%. The template's HTML wraps the percentage in a coloured,
                // underlined span, which ServiceItemHolder renders through Html.fromHtml.
                cashBackItem.setDesc(String.format(cashBackTemplate, "0%"));
                cashBackItem.setPrice(extra.getBusinessPrice());

                // This is the only holder given the fragment manager, so only this row's info icon
                // opens the explanation dialog.
                ServiceItemHolder cashBackHolder = new ServiceItemHolder(cashBackItem, fragmentManager);
                View cashBackView = cashBackHolder.createView();
                //设置返现
                final TextView cashBackDescView = (TextView) cashBackView.findViewById(R.id.tv_service_desc);
                // The tag keeps the current percentage as plain text and seeds the input dialog
                // with it, starting at "0".
                cashBackDescView.setTag("0");
                cashBackView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input dialog hands the EditText itself back as the clicked view.
                        DialogHelper.showInputDialog(ActivityUtils.getActivityFromView(v), cashBackDescView.getTag().toString(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EditText et = (EditText) v;
                                String text = et.getText().toString();
                                // Empty input leaves the percentage, the tag and both amounts
                                // unchanged.
                                if (!TextUtils.isEmpty(text)) {
                                    cashBackDescView.setText(Html.fromHtml(String.format(cashBackTemplate, text + "%")));
                                    cashBackDescView.setTag(text);

                                    // Cash back is the business price times percent/100, with the
                                    // ratio first rounded half-up to 2 places. Real collection is
                                    // the total minus cash back, rounded to 2 places. With
                                    // business 1000, input 15 and total 3000: d3 = 0.15, d4 =
                                    // 150.00, cash back 150.0, real collection 2850.0. Because the
                                    // ratio is rounded first, an input of 12.5 becomes 0.13 and
                                    // gives 130.00.
                                    BigDecimal d1 = new BigDecimal(extra.getBusinessPrice());
                                    BigDecimal d2 = new BigDecimal(text);
                                    BigDecimal d3 = d2.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
                                    BigDecimal d4 = d1.multiply(d3);
                                    double cashBackPrice = Double.parseDouble(d4.toString().trim());
                                    double totalPrice = Double.parseDouble(extra.getTotalPrice().trim());
                                    double realCollection = totalPrice - cashBackPrice;
                                    // new BigDecimal(double) keeps the exact binary value of the
                                    // subtraction. setScale(2, HALF_UP) then cuts it to two
                                    // decimals before it is turned back into a double.
                                    BigDecimal d5 = new BigDecimal(realCollection);
                                    realCollection = d5.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                                    holder.cashBackView.setText(cashBackPrice + "");
                                    // This handler makes the real-collection view visible; binding
                                    // a row only clears its text.
                                    holder.realCollectionView.setVisibility(View.VISIBLE);
                                    holder.realCollectionView.setText(realCollection + "");

                                }
                            }
                        });
                    }
                });

                // The cash-back row goes after the ordinary services and before the commercial
                // items.
                holder.servicesLayout.addView(cashBackView, lp);
            }

            //商业险
            for (QuoteServiceData item : commercialList) {
                // Commercial items use InsuranceItemHolder, which joins the name and description
                // into one text.
                View viewFromItem = new InsuranceItemHolder(item).createView();
                holder.servicesLayout.addView(viewFromItem, lp);
            }
        }

        @Override
        public int getItemCount() {
            return quotes.size();
        }
    }

    /**
     * Lists every quote type other than insurance. Rows show the vendor name, content, total
     * price, promised days and a distance derived from promiseMiles, followed by the services from
     * both JSON sources. Selection works the same single-choice way as in InsuranceAdapter.
     */
    private static final class AppointAdapter extends RecyclerView.Adapter<PlanViewHolder> {

        private final List<QuotesResponses> quotes;

        private final WeakReference<QuoteBrokerFragment> listenerRef;


        /**
         * Same first-quote preselection as InsuranceAdapter, so this also reads element 0 and
         * needs a non-empty list.
         */
        public AppointAdapter(List<QuotesResponses> data, QuoteBrokerFragment quoteListener) {
            this.quotes = data;
            this.listenerRef = new WeakReference<>(quoteListener);
            this.quotes.get(0).setBeChecked(true);

            //刚开始默认的联系了第一个 确保每次都回调此接口
            this.listenerRef.get().selectQuote(0);
        }

        @Override
        public PlanViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = AppConfig.getApplication();
            View view = LayoutInflater.from(context).inflate(R.layout.view_appoint_services_item, parent, false);
            return new PlanViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PlanViewHolder holder, final int position) {
            final QuotesResponses quote = this.quotes.get(position);
            final QuoteDetailEntity extra = quote.getExtra();
            final QuoteEntity main = quote.getMain();

            holder.planCheck.setText("" + StringUtils.formatIndex(position + 1));
            holder.planCheck.setChecked(quote.isBeChecked());

            if (quote.getMain().getStatus() == -1) {//未报价
                holder.planCheck.setChecked(false);
                holder.planCheck.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.planCheck.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
            }

            holder.planCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (quote.getMain().getStatus() == -1) {//未报价
                        DialogUtils.showToast("\u8be5\u7ef4\u4fee\u5382\u8fd8\u6ca1\u6709\u62a5\u4ef7\uff0c\u4e0d\u5141\u8bb8\u4e0b\u5355\uff0c\u70b9\u51fb\u7535\u8bdd\u53ef\u76f4\u63a5\u8054\u7cfb\u7ef4\u4fee\u5382");
                    }
                    if (holder.planCheck.isChecked()) {
                        listenerRef.get().selectQuote(position);

                        for (QuotesResponses item : quotes) {
                            if (item != quote) {
                                item.setBeChecked(false);
                            } else {
                                item.setBeChecked(true);
                            }
                        }
                        AppointAdapter.this.notifyDataSetChanged();
                    } else {
                        holder.planCheck.setChecked(true);
                    }
                }
            });

            holder.appointCheck.setText(main.getVendorName());
            holder.descView.setText(main.getContent());
            holder.totalPriceView.setText("" + extra.getTotalPrice());

            // useLayout is made visible on each bind. It is hidden again below when either the
            // promised days or promiseMiles is empty.
            holder.useLayout.setVisibility(View.VISIBLE);

            //承诺天数
            String promiseDays = extra.getPromiseDays();
            //承诺公里
            final String promiseMiles = extra.getPromiseMiles();
            Log.e("", "promiseDays:" + promiseDays);
            // For an unpriced quote (status -1), the days label is made invisible while its text
            // is still set.
            if (StringUtils.isNotEmpty(promiseDays)) {
                if (quote.getMain().getStatus() == -1) {
                    holder.usedDayView.setVisibility(View.INVISIBLE);
                }
                holder.usedDayView.setText("\u627f\u8bfa\u7ef4\u4fee\u65f6\u95f4\uff1a" + promiseDays + "");
            } else {
                holder.useLayout.setVisibility(View.GONE);
            }
            Log.e("", "" + promiseMiles);
            if (StringUtils.isNotEmpty(promiseMiles)) {
                // promiseMiles is divided by 1000 and rounded half-up to one decimal: 12345
                // becomes 12.3 and 12350 becomes 12.4.
                String miles = new BigDecimal(promiseMiles).divide(new BigDecimal(1000), 1, RoundingMode.HALF_UP).toString();
                holder.usedMileageView.setText("" + miles + "");
                Log.e("", "" + miles);
                // Tapping the distance opens ShowMapActivity with the vendor's coordinates, name
                // and phone. The same one-decimal value is recomputed from promiseMiles and passed
                // along.
                holder.usedMileageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        double latitude = quote.getVendorEntity().getLatitude();
                        double longitude = quote.getVendorEntity().getLongitude();
                        String name = quote.getVendorEntity().getName();
                        String linkPhone = quote.getVendorEntity().getLinkPhone();
                        String totalMile = new BigDecimal(promiseMiles).divide(new BigDecimal(1000), 1, RoundingMode.HALF_UP).toString();
                        ShowMapActivity.start(listenerRef.get().getActivity(), latitude, longitude, name, linkPhone, totalMile);
                    }
                });
            } else {
                Log.e("", "" + promiseMiles);
                holder.useLayout.setVisibility(View.GONE);
            }
            holder.appointCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showCallDialog(listenerRef.get().getActivity(), quote.getVendorEntity().getLinkPhone() + "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + quote.getVendorEntity().getLinkPhone()));
                            listenerRef.get().getActivity().startActivity(intent);
                        }
                    });
                }
            });

            // Built the same way as in InsuranceAdapter: detail content first, then the main
            // entity's extra content when it is present.
            List<ServiceData.QuoteServiceData> list = JSON.parseArray(extra.getContent(), ServiceData.QuoteServiceData.class);

            if (StringUtils.isNotEmpty(main.getExtraContent())) {
                List<ServiceData.QuoteServiceData> listExtra = JSON.parseArray(main.getExtraContent(), ServiceData.QuoteServiceData.class);
                if (ListUtils.isNotEmpty(listExtra)) {
                    list.addAll(listExtra);
                }
            }

            int height = DensityUtils.dpToPx(AppConfig.getApplication(), 38);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

            // Cleared before rebuilding because the holder may be recycled from another quote.
            holder.servicesLayout.removeAllViews();
            for (ServiceData.QuoteServiceData item : list) {
                View viewFromItem = new ServiceItemHolder(item, null).createView();
                holder.servicesLayout.addView(viewFromItem, lp);
            }
        }

        @Override
        public int getItemCount() {
            return quotes.size();
        }
    }

    /**
     * Caches the child views of one insurance row, each looked up once by id in the constructor.
     */
    private static final class InsuranceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view as the inherited itemView field that super(itemView) sets.
         */
        public View itemView;

        /**
         * 指定套餐
         */
        public CheckBox planCheck;

        /**
         * 维修厂
         */
        public CheckBox appointCheck;

        /**
         * 服务项容器
         */
        public LinearLayout servicesLayout;

        /**
         * 报价单描述
         */
        public TextView descView;

        /**
         * 总价
         */
        public TextView totalPriceView;

        /**
         * 返现
         */
        public TextView cashBackView;

        /**
         * 显示总价和返现的容器
         */
        public LinearLayout priceLayout;

        /**
         * 实收
         */
        public TextView realCollectionView;

        /**
         * Shown in place of the plan checkbox for an unpriced quote. It is found by tv_status2,
         * while PlanViewHolder uses tv_status.
         */
        public TextView statusView;

        InsuranceViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            planCheck = (CheckBox) itemView.findViewById(R.id.cb_plan_name);
            appointCheck = (CheckBox) itemView.findViewById(R.id.cb_appoint);
            servicesLayout = (LinearLayout) itemView.findViewById(R.id.ll_services);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            totalPriceView = (TextView) itemView.findViewById(R.id.tv_total_price);
            cashBackView = (TextView) itemView.findViewById(R.id.tv_cash_back);
            priceLayout = (LinearLayout) itemView.findViewById(R.id.ll_price);
            realCollectionView = (TextView) itemView.findViewById(R.id.tv_real_collection);

            statusView = (TextView) itemView.findViewById(R.id.tv_status2);
        }
    }

    /**
     * Caches the child views of one service-plan row. All fields are final and set once in the
     * constructor.
     */
    private static final class PlanViewHolder extends RecyclerView.ViewHolder {

        /**
         * 指定套餐
         */
        public final CheckBox planCheck;

        /**
         * 维修厂
         */
        public final CheckBox appointCheck;

        /**
         * 服务项容器
         */
        public final LinearLayout servicesLayout;

        /**
         * 报价单描述
         */
        public final TextView descView;

        /**
         * 总价
         */
        public final TextView totalPriceView;

        /**
         * 承诺维修时间
         */
        public final TextView usedDayView;

        /**
         * 路程（公里）
         */
        public final TextView usedMileageView;

        /**
         * 使用布局
         */
        public final FrameLayout useLayout;


        public final TextView statusView;

        PlanViewHolder(View itemView) {
            super(itemView);
            planCheck = (CheckBox) itemView.findViewById(R.id.cb_plan_name);
            appointCheck = (CheckBox) itemView.findViewById(R.id.cb_appoint);
            servicesLayout = (LinearLayout) itemView.findViewById(R.id.ll_services);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            totalPriceView = (TextView) itemView.findViewById(R.id.tv_total_price);
            usedDayView = (TextView) itemView.findViewById(R.id.tv_used_day);
            usedMileageView = (TextView) itemView.findViewById(R.id.tv_used_mileage);
            useLayout = (FrameLayout) itemView.findViewById(R.id.fl_use);

            statusView = (TextView) itemView.findViewById(R.id.tv_status);
        }
    }

    /**
     * Builds one row view for a service item. The fragment manager may be null, and then a tap on
     * the info icon does nothing.
     */
    private static final class ServiceItemHolder {

        private final QuoteServiceData service;

        private final String defaultName = "";

        private final String defaultDesc = "";

        private FragmentManager fragmentManager;

        public ServiceItemHolder(QuoteServiceData service, FragmentManager fragmentManager) {
            this.service = service;
            this.fragmentManager = fragmentManager;
        }

        public View createView() {
            View view = View.inflate(AppConfig.getApplication(), R.layout.view_service_item, null);

            TextView serviceName = (TextView) view.findViewById(R.id.tv_service_name);
            TextView serviceDesc = (TextView) view.findViewById(R.id.tv_service_desc);
            TextView servicePrice = (TextView) view.findViewById(R.id.tv_service_price);
            final ImageView cashBackView = (ImageView) view.findViewById(R.id.iv_cash_back);

            serviceName.setText(service.getName());
            String desc = service.getDesc();

            if (service.getName().contains("")) {
                cashBackView.setVisibility(View.VISIBLE);
                cashBackView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only holders given a FragmentManager show the explanation dialog;
                        // ordinary service rows are built with null.
                        if (fragmentManager != null) {
                            QuestionInsuranceDialog.newInstance("\u5728\u6700\u5927\u5546\u4e1a\u9669\u8fd4\u73b0\u6bd4\u4f8b\u7684\u8303\u56f4\u5185\uff0c\u8f93\u5165\u7ed9\u7528\u6237\u7684\u5546\u4e1a\u9669\u8fd4\u73b0\u6bd4\u4f8b\uff0c\u8ba1\u7b97\u51fa\u6765\u7684\u8fd4\u73b0\u91d1\u989d\u662f\u7ed9\u7528\u6237\u7684\u8fd4\u5229\u3002\u6b64\u5904\u4ec5\u63d0\u4f9b\u8ba1\u7b97\u529f\u80fd\uff0c\u4e0d\u5f71\u54cd\u8ba2\u5355\u652f\u4ed8\u91d1\u989d").show(fragmentManager, " ");
                        }
                    }
                });
            } else {
                cashBackView.setVisibility(View.GONE);
            }

            // An empty description keeps the layout's default text. A non-empty one is rendered as
            // HTML, which is how the cash-back template's styling takes effect.
            if (StringUtils.isNotEmpty(desc)) {
                serviceDesc.setText(Html.fromHtml(desc));
            }
            String price = service.getPrice();
            Integer num = service.getNum();
            // A negative num selects the price-only text, which the cash-back row reaches through
            // num -1. Otherwise a num part and a price part are concatenated.
            if (num < 0) {
                servicePrice.setText(String.format("", price));
            } else {
                String hour = String.format("", num);
                String money = String.format("", price);
                servicePrice.setText(hour + money);
            }

            return view;
        }
    }

    /**
     * Builds one commercial-insurance row. It uses 12 sp text, the secondary colour for the price
     * and a hidden name column, and puts the name and description together in the description
     * view.
     */
    private static final class InsuranceItemHolder {

        private final QuoteServiceData service;

        public InsuranceItemHolder(QuoteServiceData service) {
            this.service = service;
        }

        public View createView() {
            View view = View.inflate(AppConfig.getApplication(), R.layout.view_insurance_item, null);

            TextView serviceName = (TextView) view.findViewById(R.id.tv_service_name);
            TextView serviceDesc = (TextView) view.findViewById(R.id.tv_service_desc);
            TextView servicePrice = (TextView) view.findViewById(R.id.tv_service_price);

            serviceDesc.setTextSize(12);
            servicePrice.setTextSize(12);
            servicePrice.setTextColor(ResourceIdUtils.getResources().getColor(R.color.fontSecondary));

            serviceName.setText("");
            // INVISIBLE rather than GONE keeps the name column's space in the layout.
            serviceName.setVisibility(View.INVISIBLE);
            serviceDesc.setText(service.getName() + " " + service.getDesc());
            servicePrice.setText(service.getPrice() + "");

            return view;
        }
    }
}
