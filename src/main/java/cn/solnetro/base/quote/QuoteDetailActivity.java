/*
 * Shows one quote on a screen. launch() starts the activity with a quote id, and onCreate() hands
 * that id to a background loader. The loader's onSuccess() passes the server response to
 * bindQuote(), which fills one inflated card. The card shows the chosen provider, the description,
 * the total price and one row per service. The rows come from the JSON in the detail's content,
 * followed by any JSON in the main quote's extra content, and each row is built by ServiceItemView
 * at a fixed 38 dp height.
 */
package cn.solnetro.base.quote;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.enquiry.bean.QuoteDetailEntity;
import cn.solnetro.base.enquiry.bean.QuoteEntity;
import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.base.quote.api.QuoteApi;

import com.alibaba.fastjson.JSON;
import com.sawa.module.R;
import cn.callalin.android.core.utils.DensityUtils;

import java.util.List;

/**
 * 显示报价详情
 */
public class QuoteDetailActivity extends cn.callalin.android.ui.framework.activity.BaseTitleActivity {
    /**
     * Parent of the inflated quote card. It is set in onCreate() before the load starts, so
     * bindQuote() can add to it.
     */
    private FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        fragmentContainer = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        // A missing extra yields -1, and that value is still passed on to the loader and the API.
        long quoteId = getIntent().getLongExtra("quoteId", -1);
        // The request runs through the executor, and bindQuote() is reached only through the
        // loader's onSuccess().
        cn.callalin.android.core.api.async.AsyncExecutor.execute(new QuoteDetailLoader(this, quoteId));
    }

    /**
     * Builds the whole card from one response. Each call adds another card to the container
     * instead of replacing the previous one.
     */
    private void bindQuote(QuotesResponses quotesResponsesEntity) {
        QuoteEntity quoteEntity = quotesResponsesEntity.getMain();
        QuoteDetailEntity quoteDetailEntity = quotesResponsesEntity.getExtra();
        View itemView = View.inflate(this, R.layout.view_appoint_services_item, null);
        fragmentContainer.addView(itemView);

        CheckBox cbPlantName = (CheckBox) itemView.findViewById(R.id.cb_plan_name);
        cbPlantName.setCompoundDrawables(null, null, null, null);
        cbPlantName.setText("选择的服务");
        CheckBox cbAppoint = (CheckBox) itemView.findViewById(R.id.cb_appoint);
        cbAppoint.setCompoundDrawables(null, null, null, null);
        // Shows the vendor name when the insurance company is empty, and the insurance company
        // otherwise.
        cbAppoint.setText(StringUtils.isEmpty(quoteDetailEntity.getInsuranceCompany())
                ? quoteEntity.getVendorName()
                : quoteDetailEntity.getInsuranceCompany());
        LinearLayout llServices = (LinearLayout) itemView.findViewById(R.id.ll_services);
        TextView tvDesc = (TextView) itemView.findViewById(R.id.tv_desc);
        // Only the quote type "保险" adds the rebate line. Any other type shows the content alone.
        if (quotesResponsesEntity.getMain().getQuoteType().equals("保险")) {
            double maxBusinessRebate = quoteDetailEntity.getMaxBusinessRebate();
            // The rebate is held as a fraction and multiplied by 100 for display, so 0.5 gives
            // "最大商业险返现比例为50.0%" on a second line under the content.
            tvDesc.setText(quoteEntity.getContent() + "\n" + "最大商业险返现比例为" + maxBusinessRebate * 100 + "%");
        } else {
            tvDesc.setText(quoteEntity.getContent());
        }
        ((TextView) itemView.findViewById(R.id.tv_total_price)).setText("￥" + quoteDetailEntity.getTotalPrice());

        // The detail's services come first. Extra services from the main quote are appended after
        // them, in their JSON order.
        List<ServiceData.QuoteServiceData> appointServices = JSON.parseArray(quoteDetailEntity.getContent(), ServiceData.QuoteServiceData.class);
        if (StringUtils.isNotEmpty(quoteEntity.getExtraContent())) {
            List<ServiceData.QuoteServiceData> appointServices1 = JSON.parseArray(quoteEntity.getExtraContent(), ServiceData.QuoteServiceData.class);
            // The extra services are added only when the parsed list is not empty.
            if (ListUtils.isNotEmpty(appointServices1)) {
                appointServices.addAll(appointServices1);
            }
        }
        // Converts 38 dp to pixels for the current screen density, so every service row gets the
        // same height.
        int serviceItemHeight = DensityUtils.dipToPx(AppConfig.getApplication(), 38);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, serviceItemHeight);
        // Clears any rows already in the layout before the parsed services are added.
        llServices.removeAllViews();

        for (ServiceData.QuoteServiceData service : appointServices) {
            // Each service gets its own wrapper, and its view is added with the shared layout
            // params.
            ServiceItemView serviceItemView = new ServiceItemView(service);
            llServices.addView(serviceItemView.createView(), lp);
        }
    }

    @Override
    protected String getPageTitle() {
        return "报价详情";
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work even when the context from AppConfig.getApplication() is not an
     * Activity.
     */
    public static void launch(long quoteId) {
        Intent intent = new Intent(AppConfig.getApplication(), QuoteDetailActivity.class);
        // The key "quoteId" must match the one onCreate() reads, or the screen loads with -1.
        intent.putExtra("quoteId", quoteId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    /**
     * call() fetches the quote and onSuccess() receives it. The cast there depends on call()
     * returning a QuotesResponses.
     */
    private static final class QuoteDetailLoader extends WeakTask {
        /**
         * Boxed id kept for the request. The primitive passed from onCreate() is autoboxed by the
         * constructor call.
         */
        private Long quoteId;

        public QuoteDetailLoader(QuoteDetailActivity target, Long quoteId) {
            super(target);
            this.quoteId = quoteId;
        }

        @Override
        public Object call() throws InternalException {
            // Runs the network request. An InternalException from the API propagates out of
            // call().
            return requestQuote();
        }

        public QuotesResponses requestQuote() throws InternalException {
            return new QuoteApi().getQuote(quoteId);
        }
        @Override
        public void onSuccess(Object quote) {
            // Receives what call() returned and forwards it to the activity held by the task.
            applyResult((QuotesResponses) quote);
        }
        public void applyResult(QuotesResponses quote) {
            ((QuoteDetailActivity) getTarget()).bindQuote(quote);
        }
    }

    /**
     * 报价的单个服务选项
     */
    private static final class ServiceItemView {
        private final ServiceData.QuoteServiceData service;

        /**
         * Count prefix, so a count of 2 becomes "2件，".
         */
        private final String countFormat = "%s件，";
        /**
         * Price text, so "30" becomes "￥30".
         */
        private final String priceFormat = "￥%s";

        public ServiceItemView(final ServiceData.QuoteServiceData service) {
            this.service = service;
        }

        /**
         * Inflates with the application context rather than the activity, then fills the name, the
         * optional description and the price.
         */
        public View createView() {
            View view = View.inflate(AppConfig.getApplication(), R.layout.view_service_item, null);
            TextView tvServiceName = (TextView) view.findViewById(R.id.tv_service_name);
            TextView tvServiceDesc = (TextView) view.findViewById(R.id.tv_service_desc);
            TextView tvServicePrice = (TextView) view.findViewById(R.id.tv_service_price);
            tvServiceName.setText(service.getName());
            String desc = service.getDesc();
            // HTML in the description is rendered. An empty description leaves the layout's
            // default.
            if (StringUtils.isNotEmpty(desc)) {
                tvServiceDesc.setText(Html.fromHtml(desc));
            }
            String price = service.getPrice();
            Integer num = service.getNum();
            // A negative count hides the count prefix. With price "30", num -1 shows "￥30", while
            // num 2 shows "2件，￥30".
            if (num < 0) {
                tvServicePrice.setText(String.format(priceFormat, price));
            } else {
                tvServicePrice.setText(String.format(countFormat, num) + String.format(priceFormat, price));
            }
            return view;
        }
    }
}
