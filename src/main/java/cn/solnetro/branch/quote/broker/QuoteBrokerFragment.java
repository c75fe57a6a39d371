/*
 * Shows one enquiry's summary and the vendor quotes for it, using the enquiry id from the fragment
 * arguments. Two WeakTasks load the enquiry detail and the quote list through AsyncExecutor and
 * hand their results back to showEnquiry and showQuotes. The sort radios re-run the quote request
 * with a different sort key, and selectQuote fills the bottom bar and orderForm from the chosen
 * row. The two loads can finish in either order, so showEnquiry and showQuotes each check whether
 * to switch the next-step button to a new insurance enquiry. Shared state is quotes, currentQuote,
 * orderForm, enquiryType, enquiryDetail and hasUnfinishedQuote.
 */
package cn.solnetro.branch.quote.broker;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.enquiry.activity.InsuranceEnquiryActivity;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.EnquiryDetail;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.bean.QuotesResponses;
import cn.solnetro.base.quote.api.QuoteApi;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.dialog.StringUtils;
import cn.solnetro.branch.order.activity.AppointmentInfoActivity;
import cn.solnetro.branch.order.activity.AppointmentInsuranceInfoActivity;
import cn.solnetro.branch.quote.QuoteAdapterFactory;
import cn.solnetro.branch.quote.bean.CreateOrderForm;
import com.sawa.module.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class QuoteBrokerFragment extends BaseFragment {
    private CallalinCircleImageView carLogoView;
    private TextView carBrandText, carNoText, extraText;

    private RadioButton sortPriceRadio, sortTimeRadio, sortDistanceRadio, rebateRadio;
    private RecyclerView contentRecycler;
    private TextView totalPriceText, freightText, nextStepText;
    private TextView rebateText;
    private LinearLayout bottomBar;

    /**
     * Cleared and refilled in place by showQuotes, never replaced, so an index passed to
     * selectQuote refers to the latest list loaded.
     */
    private List<QuotesResponses> quotes = new ArrayList<>();
    /**
     * Stays null until selectQuote gets a valid position; the next-step handler reads it only
     * after orderForm has a quote id.
     */
    private QuotesResponses currentQuote;
    /**
     * Flipped on every checkbox change rather than copied from isChecked, so it matches the box
     * only because both start out false and unchecked.
     */
    private boolean isExpanded = false;
    /**
     * True when at least one loaded quote has a status other than 2; false when every quote has
     * status 2.
     */
    private boolean hasUnfinishedQuote;
    private TextView quotationText;
    private CheckBox appointCheckBox;
    /**
     * Rebuilt by animateTo on each toggle and started by animateRebateText.
     */
    private ObjectAnimator animator;
    /**
     * A null quote id here means no quote has been chosen yet; selectQuote sets or clears it.
     */
    private CreateOrderForm orderForm = new CreateOrderForm();
    /**
     * Null until the detail task succeeds and showEnquiry runs.
     */
    private String enquiryType;
    private EnquiryDetail enquiryDetail;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_quote_broker;
    }

    @Override
    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
        // Both requests start under a single progress dialog; only QuotesTask.onFinish dismisses
        // it, so it can close while the detail request is still running.
        super.onContentViewCreated(view, savedInstanceState);
        bindViews(getContentView());
        DialogHelper.showProgress(getActivity(),getString(R.string.dialog_prompt));
        AsyncExecutor.execute(new EnquiryDetailTask(this, getArguments().getLong("enquiryId")));
        // The first quote list is sorted by "distance", the same key the distance radio sends.
        AsyncExecutor.execute(new QuotesTask(this, getArguments().getLong("enquiryId"), "distance"));
        // Each sort radio sends its own key ("promiseDays", "distance", "totalPrice") to
        // listQuotes and shows the progress dialog again until that request finishes.
        sortTimeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showProgress(getActivity(),getString(R.string.dialog_prompt));
                AsyncExecutor.execute(new QuotesTask(QuoteBrokerFragment.this, getArguments().getLong("enquiryId"), "promiseDays"));
            }
        });
        sortDistanceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showProgress(getActivity(),getString(R.string.dialog_prompt));
                AsyncExecutor.execute(new QuotesTask(QuoteBrokerFragment.this, getArguments().getLong("enquiryId"), "distance"));
            }
        });
        sortPriceRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showProgress(getActivity(),getString(R.string.dialog_prompt));
                AsyncExecutor.execute(new QuotesTask(QuoteBrokerFragment.this, getArguments().getLong("enquiryId"), "totalPrice"));
            }
        });
        // Any checked-state change slides the rebate text between its two positions.
        appointCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isExpanded = !isExpanded;
                animateRebateText(rebateText);
            }
        });
    }

    /**
     * Runs once the detail arrives. It records the enquiry type, fills the header and installs the
     * normal order listener on the next-step button.
     */
    private void showEnquiry(final EnquiryEntity enquiry) {
        enquiryType = enquiry.getType();
        carLogoView.loadFromUrl(enquiry.getLogoUrl(), R.mipmap.dh__ic_dingdan_zhanweitu);
        carBrandText.setText(StringUtils.isEmpty(enquiry.getBrand()) ? "暂无" : enquiry.getBrand());
        carNoText.setText(StringUtils.isEmpty(enquiry.getCarNo()) ? "暂无" : enquiry.getCarNo());
        extraText.setText("询价单号：" + enquiry.getCode());
        nextStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventTracker.onEvent(getActivity(), "ClickReservations", "点击预约下单", 1);
                // A null quote id means selectQuote has not picked a valid row, so currentQuote
                // may be unset and the order screens are not opened.
                if (orderForm.getQuoteId() == null) {
                    DialogUtils.showToast("您还没有选择任何的报价");
                } else if ("保险".equals(enquiry.getType())) {
                    AppointmentInsuranceInfoActivity.start(getActivity(), orderForm, currentQuote.getExtra().getTotalPrice(), enquiry.getId());
                } else if ("二手车".equals(enquiryType)) {
                    AppointmentInfoActivity.startWithPriceAndType(getActivity(), orderForm, enquiry.getCarNo(),
                            currentQuote.getExtra().getTotalPrice(), currentQuote.getRebateAmount(),enquiryType);
                } else {
                    AppointmentInfoActivity.startWithPrice(getActivity(), orderForm, enquiry.getCarNo(),
                            currentQuote.getExtra().getTotalPrice(), currentQuote.getRebateAmount());
                }
            }
        });
        // The rebate sort radio is shown and wired up only for insurance enquiries.
        if (enquiryType.equals("保险")) {
            rebateRadio.setVisibility(View.VISIBLE);
            rebateRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showProgress(getActivity(),getString(R.string.dialog_prompt));
                    AsyncExecutor.execute(new QuotesTask(QuoteBrokerFragment.this, getArguments().getLong("enquiryId"), "rebateAmountSort"));
                }
            });
        }
        // Covers quotes that arrived before the detail: by then showQuotes saw enquiryType as null
        // and skipped the re-enquiry switch, so it is done here. This call also replaces the order
        // listener set just above.
        if (ListUtils.isNotEmpty(quotes) && !hasUnfinishedQuote && "保险".equals(enquiryType)) {
            offerNewInsuranceEnquiry();
        }
    }

    /**
     * Turns the disabled button back on and replaces its click listener, so it opens a new
     * insurance enquiry with the stored enquiryDetail instead of placing an order.
     */
    private void offerNewInsuranceEnquiry() {
        nextStepText.setBackgroundColor(0xFF00D9CC);
        nextStepText.setEnabled(true);
        nextStepText.setText("重新询价");
        nextStepText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // enquiryDetail is set in onDetailLoaded before showEnquiry runs, so it already
                // holds the loaded detail when this listener is installed.
                InsuranceEnquiryActivity.start(getActivity(), enquiryDetail);
            }
        });
    }

    private void showQuotes(List<QuotesResponses> result) {
        // Keeps the same list instance and only swaps its contents.
        quotes.clear();
        quotes.addAll(result);
        if (ListUtils.isNotEmpty(result)) {
            bottomBar.setVisibility(View.VISIBLE);
            hasUnfinishedQuote = false;
            // Stops at the first quote whose status is not 2. Statuses [2, 2, 1] give true at the
            // third item; [2, 2] leave it false.
            for (QuotesResponses x : result) {
                if (2 != x.getMain().getStatus()) {
                    hasUnfinishedQuote = true;
                    break;
                }
            }
            // When every quote has status 2, the quotation notice is shown and the next-step
            // button is greyed and disabled.
            if (!hasUnfinishedQuote){
                quotationText.setVisibility(View.VISIBLE);
                quotationText.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_ef2f48));
                quotationText.setText(getString(R.string.insurance_quotation));
                quotationText.setBackgroundResource(R.color.red_ffeaea);
                nextStepText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
                nextStepText.setBackgroundResource(R.color.gray_c0);
                nextStepText.setEnabled(false);
                // This reads enquiryType, which showEnquiry sets once the detail task succeeds.
                // For insurance enquiries the button offers a new insurance enquiry.
                if ("保险".equals(enquiryType)){
                    offerNewInsuranceEnquiry();
                }
            }

            // A new layout manager and adapter are built for each load, and the adapter gets this
            // fragment so it can call back into it.
            contentRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            contentRecycler.setAdapter(QuoteAdapterFactory.createAdapter(result, QuoteBrokerFragment.this));
        }
        // A first quote with status -1 greys and disables the next-step button, whatever the
        // earlier checks did.
        if (result.get(0).getMain().getStatus()==-1){
            nextStepText.setBackgroundColor(0xFF7A7A7A);
            nextStepText.setEnabled(false);
        }

    }

    private void bindViews(View view) {
        carLogoView = (CallalinCircleImageView) view.findViewById(R.id.iv_carLogo);
        carBrandText = (TextView) view.findViewById(R.id.tv_carBrand);
        carNoText = (TextView) view.findViewById(R.id.tv_carNo);
        extraText = (TextView) view.findViewById(R.id.tv_extra);

        sortDistanceRadio = (RadioButton) view.findViewById(R.id.rb_sort_distance);
        sortPriceRadio = (RadioButton) view.findViewById(R.id.rb_sort_price);
        sortTimeRadio = (RadioButton) view.findViewById(R.id.rb_sort_time);
        rebateRadio = (RadioButton) view.findViewById(R.id.rb_fanli);

        contentRecycler = (RecyclerView) view.findViewById(R.id.rv_content);

        totalPriceText = (TextView) view.findViewById(R.id.tv_total_price);
        freightText = (TextView) view.findViewById(R.id.tv_total_price_freight);
        nextStepText = (TextView) view.findViewById(R.id.tv_next_step);
        bottomBar = (LinearLayout) view.findViewById(R.id.ll_bottom_bar);
        rebateText = (TextView) view.findViewById(R.id.tv_rebate_amount);
        quotationText = (TextView) view.findViewById(R.id.tv_quotation);
        appointCheckBox = (CheckBox) view.findViewById(R.id.cb_appoint);
    }


    /**
     * Copies the quote at this position into the bottom bar and orderForm. Any out-of-range
     * position, such as -1, resets the total to zero and clears the quote id, which blocks
     * ordering.
     */
    public void selectQuote(int position) {
        if (position >= 0 && position < quotes.size()) {
            currentQuote = quotes.get(position);
            String totalPrice = "共计: " + currentQuote.getExtra().getTotalPrice() + "元";
            String includeItems = currentQuote.getIncludeItem();
            // The freight label depends on the first character of includeItem. For "10" it shows
            // "(含取送费)"; for "0…" or an empty string it shows "(免费配送)". That label is hidden only
            // for insurance enquiries, and otherwise keeps its earlier visibility.
            if (StringUtils.isNotEmpty(includeItems)&& includeItems.charAt(0) == '1') {
                freightText.setText("(含取送费)");
                freightText.setVisibility(View.VISIBLE);
            } else {
                freightText.setText("(免费配送)");
                if ("保险".equals(enquiryType))
                freightText.setVisibility(View.GONE);
            }

            totalPriceText.setText(totalPrice);
            // A missing rebate amount is shown as "0.00".
            String rebateAmount = StringUtils.isEmpty(currentQuote.getRebateAmount()) ? "0.00" : currentQuote.getRebateAmount();
            rebateText.setText("返利：" + rebateAmount+"元");

            // These three fields are what the next-step handler passes on to the appointment
            // screens.
            orderForm.setQuoteId(currentQuote.getMain().getId());
            orderForm.setVendorId(currentQuote.getMain().getVendorId());
            orderForm.setOrderType(currentQuote.getMain().getQuoteType());
        } else {
            totalPriceText.setText("共计: 0.00元");
            orderForm.setQuoteId(null);
            rebateText.setText("");
        }
    }

    /**
     * Puts the id under "enquiryId", the key every task launch reads back from the arguments.
     */
    public static Fragment newInstance(Long enquiryId) {
        Bundle bundle = new Bundle();
        bundle.putLong("enquiryId", enquiryId);
        return Fragment.instantiate(AppConfig.getApplication(), QuoteBrokerFragment.class.getName(), bundle);
    }

    /**
     * Slides the rebate text 80 pixels down when expanded and back to 0 when collapsed.
     */
    private void animateRebateText(TextView rebateText) {
        if (isExpanded) {
            animateTo(rebateText, 80);
        } else {
            animateTo(rebateText, 0);
        }

        animator.start();
    }

    private void animateTo(TextView rebateText, float targetTranslationY) {
        // Starts from the current translationY, so a toggle during an animation continues from
        // where the view is rather than jumping.
        animator = ObjectAnimator.ofFloat(rebateText, "translationY", rebateText.getTranslationY(), targetTranslationY);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(500);
    }

    /**
     * call runs the detail request through EnquiryApi, and onSuccess passes the result to the
     * fragment that getTarget returns.
     */
    private static final class EnquiryDetailTask extends WeakTask {
        private Long enquiryId;

        EnquiryDetailTask(QuoteBrokerFragment target, Long enquiryId) {
            super(target);
            this.enquiryId = enquiryId;
        }

        @Override
        public Object call() throws InternalException {
            return loadDetail();
        }

        public EnquiryDetail<?> loadDetail() throws InternalException {
            return new EnquiryApi().getEnquiryDetailByType(enquiryId);
        }

        @Override
        public void onSuccess(Object result) {
            onDetailLoaded((EnquiryDetail<?>) result);
        }

        /**
         * Stores the detail before calling showEnquiry, so offerNewInsuranceEnquiry has it when
         * showEnquiry triggers it.
         */
        public void onDetailLoaded(EnquiryDetail<?> detail) {
            ((QuoteBrokerFragment) this.getTarget()).enquiryDetail = detail;
            ((QuoteBrokerFragment) this.getTarget()).showEnquiry(detail.getMain());
        }
    }

    /**
     * Loads quotes for one enquiry with a given sort key. Each radio click creates a new instance,
     * so the fragment shows whichever result arrives.
     */
    private static final class QuotesTask extends WeakTask {
        private Long enquiryId;
        private String sortBy;

        QuotesTask(QuoteBrokerFragment target, Long enquiryId, String sortBy) {
            super(target);
            this.enquiryId = enquiryId;
            this.sortBy = sortBy;
        }

        @Override
        public Object call() {
            return loadQuotes();
        }

        public List<QuotesResponses> loadQuotes() {
            return new QuoteApi().listQuotes(enquiryId, sortBy);
        }

        @Override
        public void onSuccess(Object result) {
            showQuotes((List<QuotesResponses>) result);
        }

        public void showQuotes(List<QuotesResponses> result) {
            // An empty list only shows a waiting toast and leaves the rows and bottom bar already
            // on screen unchanged.
            if (result.isEmpty()) {
                DialogUtils.showToast("供应商正抓紧时间报价，请耐心等待哦～～～");
            } else {
                ((QuoteBrokerFragment) this.getTarget()).showQuotes(result);
            }
        }

        @Override
        public void onError(Exception e) {
            // The exception's text is also appended to the error toast.
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("请求报价方案出错( " + e + " )");
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Skips the dismissal when the fragment no longer has an activity.
            if (((QuoteBrokerFragment) getTarget()).getActivity() != null) {
                DialogHelper.dismissDialog(((QuoteBrokerFragment) getTarget()).getActivity());
            }
        }
    }

    /**
     * Both lifecycle overrides only call the superclass.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
