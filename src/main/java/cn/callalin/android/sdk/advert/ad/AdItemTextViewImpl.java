/*
 * Builds the view for a text ad item. setUpAdParams inflates a layout into this RelativeLayout and
 * picks a TextAdUIConfig, falling back to defaults. It then fills the text, label, icon, padding,
 * colours and close button from the AdItem and the Ad style. Every fill step reads the config
 * field, so the config must be resolved before any of them runs. Wrap-content layout params are
 * built once during setup; onMeasure swaps them in whenever the width is not exact, so the item
 * shrinks to its content. The icon bitmap arrives later through the image cache listener, which
 * then resizes iconView.
 */
package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.callalin.android.advert_sdk.R;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.util.AdImageCache;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;
import cn.callalin.android.sdk.advert.event.EventBus;
import cn.callalin.android.sdk.advert.event.EventBusFactory;
import cn.callalin.android.sdk.advert.event.LogEmitter;
import cn.callalin.android.sdk.advert.event.target.EventAdCloseRequest;
import cn.callalin.android.sdk.advert.view.AdImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

class AdItemTextViewImpl extends AdItemView implements MeasureProvider {
    private TextView contentTextView;
    private TextAdUIConfig config;
    private TextView labelTextView;
    private AdImageView iconView;
    private ImageView closeView;
    private View contentContainerView;
    /**
     * Built once in setUpAdParams and applied only by onMeasure; each pair of -2 values means
     * WRAP_CONTENT.
     */
    private RelativeLayout.LayoutParams contentRootViewLpForWrap;
    private RelativeLayout.LayoutParams closeLpForAlignContainer;
    private RelativeLayout.LayoutParams containerViewLpForWrap;
    private ViewPager.LayoutParams adItemLayoutParamsForWrap;
    private View contentRootView;

    public AdItemTextViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdItemTextViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdItemTextViewImpl(Context context) {
        super(context);
    }

    /**
     * super.setUpAdParams runs first, so ad, item, bus and adViewInnerId are set before the fill
     * steps read them. With a null ad or item the method returns before inflating, and every child
     * view field stays null.
     */
    @Override
    public void setUpAdParams(Context context, int adViewInnerId, Ad ad, AdItem item, EventBus bus, AdOptions adOptions) {
        super.setUpAdParams(context, adViewInnerId, ad, item, bus, adOptions);
        if (ad == null || item == null) {
            return;
        }
        // A UI config of any other type is ignored here, and a default TextAdUIConfig is created
        // below instead.
        if (adOptions.getUIConfig() != null && adOptions.getUIConfig() instanceof TextAdUIConfig) {
            config = (TextAdUIConfig) adOptions.getUIConfig();
        }
        if (config == null) {
            config = new TextAdUIConfig();
        }
        // The layout is inflated without attaching, then added, so the root gets this
        // RelativeLayout's params; onMeasure may later replace them.
        contentRootView = LayoutInflater.from(getContext()).inflate(R.layout.adsdk__ad_text, (ViewGroup) this, false);
        contentContainerView = contentRootView.findViewById(R.id.container);
        addView(contentRootView);

        contentRootViewLpForWrap = new RelativeLayout.LayoutParams(-2, -2);
        contentRootViewLpForWrap.addRule(RelativeLayout.CENTER_VERTICAL);
        containerViewLpForWrap = new RelativeLayout.LayoutParams(-2, -2);
        containerViewLpForWrap.addRule(RelativeLayout.CENTER_VERTICAL);
        closeLpForAlignContainer = new RelativeLayout.LayoutParams(-2, -2);
        closeLpForAlignContainer.addRule(CENTER_VERTICAL);
        // The close image sits to the right of the container, separated by the configured margin
        // converted from dp.
        closeLpForAlignContainer.addRule(RIGHT_OF, R.id.container);
        closeLpForAlignContainer.leftMargin = dpToPx(config.getTextCloseImageMarginInDp());
        adItemLayoutParamsForWrap = new ViewPager.LayoutParams();
        adItemLayoutParamsForWrap.height = -2;
        adItemLayoutParamsForWrap.width = -2;

        contentTextView = (TextView) this.findViewById(R.id.contentView);
        labelTextView = (TextView) this.findViewById(R.id.labelView);
        iconView = (AdImageView) this.findViewById(R.id.iconView);

        // Order matters here. fillContent sets the text visibility that fillImageViewContent
        // checks. fillImageViewUIConfig sets the icon's right padding, which fillImageViewContent
        // clears when the text is hidden, so it has to run first.
        fillTextViewUIConfig();
        fillTextViewStyle(contentTextView, 0);
        fillContent();
        // The label uses the content font size minus 4. For example, a 16 font size gives 12sp;
        // nothing is set when the size is 0 or less.
        fillTextSize(labelTextView, -4);
        fillLabel();
        fillImageViewUIConfig();
        fillImageViewContent();
        fillRootUIConfig();
        fillRootViewStyle();
        setGravity(Gravity.CENTER_VERTICAL);
        bindCloseEvent();
    }

    /**
     * An empty label hides the label view and logs an event carrying the ad id and advert id;
     * otherwise the label is shown with its text.
     */
    private void fillLabel() {
        if (StringUtils.isEmpty(getLabel())) {
            labelTextView.setVisibility(View.GONE);
            AdLogger.logEvent(ad.getId(), item.getAdvertId(), "");
        } else {
            labelTextView.setVisibility(View.VISIBLE);
            labelTextView.setText(getLabel());
        }
    }

    private void fillImageViewContent() {
        // With no visible text, the right padding that separates the icon from the text is
        // removed, so the icon is not pushed left.
        if (contentTextView.getVisibility() != View.VISIBLE) {
            iconView.setPadding(0, 0, 0, 0);
        }

        if (StringUtils.isEmpty(getImage())) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            // The icon is sized only once the bitmap has loaded; the failure and cancel callbacks
            // leave the view unchanged.
            AdImageCache.display(getImage(), iconView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Bitmap pixels are divided by the application density to get dp, then
                    // converted back to px through the view's metrics. For example, a 300x150
                    // bitmap at density 2 gives 150x75 dp, which becomes 300x150 px again.
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();
                    iconView.setImageBitmap(bitmap);
                    if (w > 0 && h > 0) {
                        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new RelativeLayout.LayoutParams(-2, -2);
                        }

                        float density = AppConfig.getApplication().getResources().getDisplayMetrics().density;
                        int trueWidth = (int) (w / density);
                        int trueHeight = (int) (h / density);

                        // The configured size replaces the bitmap size only when both the width
                        // and the height are greater than 0.
                        if (config.getImageHeightInDp() > 0 && config.getImageWidthInDp() > 0) {
                            trueWidth = config.getImageWidthInDp();
                            trueHeight = config.getImageHeightInDp();
                        }
                        layoutParams.width = dpToPx(trueWidth);
                        layoutParams.height = dpToPx(trueHeight);
                        iconView.setLayoutParams(layoutParams);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Empty text hides the content view and logs an event with the ad id and advert id; this
     * visibility drives the icon padding in fillImageViewContent.
     */
    private void fillContent() {
        if (StringUtils.isEmpty(getText())) {
            contentTextView.setVisibility(View.GONE);
            AdLogger.logEvent(ad.getId(), item.getAdvertId(), "");
        } else {
            contentTextView.setVisibility(View.VISIBLE);
            contentTextView.setText(getText());
        }
    }

    private void bindCloseEvent() {
        closeView = (ImageView) findViewById(R.id.closeView);
        closeView.setImageResource(config.getCloseImageResId());


        // A click fires the close request on the bus from EventBusFactory, not on the bus passed
        // to setUpAdParams.
        closeView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBusFactory.getBus().fireEvent(new EventAdCloseRequest(adViewInnerId, ad, item, EventAdCloseRequest.CloseType.CLICK_CLOSE, true));
            }
        });
        // The close image shows only when the config allows it and the ad is closeable; when it is
        // hidden, an event is logged.
        boolean close = config.isShowCloseImage() && ad.isCloseable();
        closeView.setVisibility(close ? View.VISIBLE : View.GONE);
        if (!close) {
            AdLogger.logEvent(ad.getId(), item.getAdvertId(), "");
        }
    }

    private void fillRootUIConfig() {
        this.setPadding(dpToPx(config.getPaddingLeftInDp()), dpToPx(config.getPaddingTopInDp()),
                dpToPx(config.getPaddingRightInDp()), dpToPx(config.getPaddingBottomInDp()));
    }

    private void fillImageViewUIConfig() {
        // The icon's right padding acts as the gap between the icon and the text.
        int right = dpToPx(config.getTextIconImageMarginInDp());
        iconView.setPadding(0, 0, right, 0);
    }

    private void fillTextViewUIConfig() {
        // Max ems and max lines are applied only when they are positive; the end ellipsis is
        // always set.
        if (config.getMaxTextEms() > 0) {
            contentTextView.setMaxEms(config.getMaxTextEms());
        }
        if (config.getMaxTextLines() > 0) {
            contentTextView.setMaxLines(config.getMaxTextLines());
        }
        contentTextView.setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For AT_MOST or UNSPECIFIED widths, the wrap params replace the inflated ones, and the
        // text's weight is zeroed so it no longer stretches. The swapped params stay in place for
        // later exact passes.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {   //非精确
            closeView.setLayoutParams(closeLpForAlignContainer);
            contentRootView.setLayoutParams(contentRootViewLpForWrap);
            contentContainerView.setLayoutParams(containerViewLpForWrap);
            LinearLayout.LayoutParams contentTextViewLp = (LinearLayout.LayoutParams) contentTextView.getLayoutParams();
            contentTextViewLp.width = LayoutParams.WRAP_CONTENT;
            contentTextViewLp.height = LayoutParams.WRAP_CONTENT;
            contentTextViewLp.weight = 0;
            contentTextView.setLayoutParams(contentTextViewLp);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private String getLabel() {
        return item == null ? null : item.getLabel();
    }

    private String getText() {
        // Returns null when either the item or its content is missing; StringUtils.isEmpty then
        // treats that as empty.
        return item == null ? null : (item.getContent() == null ? null : item.getContent().getText());
    }

    private String getImage() {
        return item.getIconUrl();
    }

    /**
     * The result is truncated. For example, 3dp at density 1.5 is 4.5, which becomes 4px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }


    /**
     * The base colour comes from the ad style, defaulting to black. A colour in the item content
     * style overrides it, using the base as the parse fallback. Each step has its own try, so a
     * failure in one still lets the other run. The font size step is applied last.
     */
    private void fillTextViewStyle(TextView tv, int sizeChange) {
        int color = Color.BLACK;
        try {
            color = AdUtils.parseRgbaColor(ad.getStyle().getColor(), Color.BLACK);

            if (ad.getStyle() != null) {
                tv.setTextColor(color);
                AdLogger.log(item.getContent().getText() + "，default text color：" + ad.getStyle().getColor());
            }
        } catch (Exception e) {
            LogEmitter.fire(this, ad, item, "Set default text color for text view fail", e);
        }

        try {
            if (item.getContent().getStyle() != null && item.getContent().getStyle().getColor() != null) {
                int fontColor = AdUtils.parseRgbaColor(item.getContent().getStyle().getColor(), color);
                tv.setTextColor(fontColor);
                AdLogger.log(item.getContent().getText() + "，special font color：" + item.getContent().getStyle().getColor());
            }
        } catch (Exception e) {
            LogEmitter.fire(this, ad, item, "Set item background for text view fail", e);
        }
        fillTextSize(tv, sizeChange);
    }

    private void fillTextSize(TextView tv, int sizeChange) {
        // setTextSize(float) takes scaled pixels; sizeChange is added to the item's font size
        // before it is applied.
        if (item.getContent() != null && item.getContent().getStyle() != null && item.getContent().getStyle().getFontSize() > 0) {
            tv.setTextSize((float) item.getContent().getStyle().getFontSize() + sizeChange);
            AdLogger.log(item.getContent().getText() + "，font size：" + item.getContent().getStyle().getFontSize());
        }
    }

    /**
     * The ad background is applied first, defaulting to white. The item background is then parsed
     * with that colour as its fallback, so the item wins whenever its value parses.
     */
    private void fillRootViewStyle() {
        int color = Color.WHITE;
        try {

            if (ad.getStyle() != null) {
                color = AdUtils.parseRgbaColor(ad.getStyle().getBackground(), Color.WHITE); // ad background
                setBackgroundColor(color);
                AdLogger.log(item.getContent().getText() + "，default background color：" + ad.getStyle().getBackground());
            }
        } catch (Exception e) {
            LogEmitter.fire(this, ad, item, "Set default background color for text view fail", e);
        }
        try {
            String backgroundColorStr = item.getContent().getStyle().getBackgroundColor();
            AdLogger.log(item.getContent().getText() + "，special background color：" + backgroundColorStr);
            color = AdUtils.parseRgbaColor(backgroundColorStr, color);
            setBackgroundColor(color); // item background
        } catch (Exception e) {
            LogEmitter.fire(this, ad, item, "Set item background for text view fail", e);
        }
    }

    @Override
    public void release() {
        // The base release clears the outer click listener; the icon view is then released if it
        // was created.
        super.release();
        if (iconView != null) {
            iconView.release();
        }
    }

    @Override
    public int getOriginWidth() {
        return getMeasuredWidth();
    }

    @Override
    public int getOriginHeight() {
        return getMeasuredHeight();
    }
}
