/*
 * Base RelativeLayout for one ad item. setUpAdParams stores the ad, item, bus and options, gives
 * the view a fresh id from a shared counter and sets up click handling. It also creates the scroll
 * listener that onAttachedToWindow registers. onClick forwards to an outer listener and then fires
 * EventAIC on the bus. Both onDraw and scroll changes call triggerView, which reports a view
 * statistic once per setup when the item is on screen. measureForFix turns the parent's specs into
 * exact specs scaled from the origin size that subclasses report.
 */
package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import cn.callalin.android.sdk.advert.egglog.EggDebugPanel;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;
import cn.callalin.android.sdk.advert.util.MeasureResult;
import cn.callalin.android.sdk.advert.event.EventBus;
import cn.callalin.android.sdk.advert.event.target.EventAIC;
import cn.callalin.android.sdk.advert.event.target.EventAdCloseRequest;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 代表一个广告条目的View
 */
public abstract class AdItemView extends RelativeLayout implements View.OnClickListener, MeasureProvider, Releasable {
    protected Ad ad;
    protected AdItem item;
    protected AdOptions adOptions;
    protected EventBus bus;

    protected int adViewInnerId;
    private View.OnClickListener outerClickListener;
    private ViewTreeObserver.OnScrollChangedListener changedListener;
    private AdItemHandler adItemHandler;

    private boolean hadDraw;
    /**
     * Shared by all instances, so ids start at 1 and grow with each setUpAdParams call, including
     * repeated calls on the same view.
     */
    private static AtomicInteger idGenerator = new AtomicInteger(0);
    private int instanceId;


    public AdItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdItemView(Context context) {
        super(context);
    }

    public AdItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUIConfig(UIConfig config) {
    }

    public void setUpAdParams(Context context, int adViewInnerId, Ad ad, AdItem item, EventBus bus, AdOptions adOptions) {
        idGenerator.incrementAndGet();
        instanceId = idGenerator.get();
        this.item = item;
        // Resetting this lets a reused view report visibility again for its new item.
        this.hadDraw = false;
        this.bus = bus;
        this.ad = ad;
        this.adViewInnerId = adViewInnerId;
        this.adOptions = adOptions;
        this.adItemHandler = new AdItemHandler(adViewInnerId, ad, item, adOptions);
        this.setClickable(true);

        setWillNotDraw(false);
        // This calls the parent implementation directly, because the override below only stores an
        // outer listener and never installs one.
        super.setOnClickListener(this);
        setEgg();

        this.changedListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                triggerView();
            }
        };
    }

    private void setEgg() {
        // A long click opens the debug panel, and the click is consumed only when showPanel
        // returns true.
        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EggDebugPanel egg = new EggDebugPanel(adOptions, ad, item);
                return egg.showPanel();
            }
        });
    }

    @Override
    public void release() {
        // This goes through the override, so it clears only the outer listener; the internal click
        // handler that fires EventAIC stays in place.
        this.setOnClickListener(null);
        AdLogger.log(this.getClass().getSimpleName() + " release");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        AdLogger.logMeasure("onMeasure:" + getClass().getSimpleName());
    }

    /**
     * Returns the setUpAdParams instance id, not the view id set through setId; it is 0 before
     * setup.
     */
    @Override
    public int getId() {
        return instanceId;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        outerClickListener = l;
    }

    /**
     * The outer listener runs first; the default click event follows unless a subclass overrides
     * shouldFireDefaultClick to return false.
     */
    @Override
    public void onClick(View v) {
        if (outerClickListener != null) {
            outerClickListener.onClick(v);
        }
        if (shouldFireDefaultClick()) {
            fireClick();
        }
    }

    protected boolean shouldFireDefaultClick() {
        return true;
    }

    protected void fireClick() { // click内容
        bus.fireEvent(new EventAIC(adViewInnerId, ad, item, adOptions));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is removed before it is added, so attaching again does not register it
        // twice.
        this.getViewTreeObserver().removeOnScrollChangedListener(changedListener);
        this.getViewTreeObserver().addOnScrollChangedListener(changedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.getViewTreeObserver().removeOnScrollChangedListener(changedListener);
    }

    /**
     * Worked example with an origin of 200x100, AT_MOST 400 wide by 300 high, no server size and
     * no margins. Both sizes pass through unchanged. The width change is (400-200)/200 = 1.0 and
     * the height change is (300-100)/100 = 2.0. The height changed more, so the width becomes 200
     * + 2.0*200 = 600, giving an exact 600x300.
     */
    protected MeasureResult measureForFix(View child, int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int resultHeight = MeasureSpec.getSize(heightMeasureSpec);
        log("height:" + resultHeight + ",mode:" + getModeString(heightMode));
        if (resultHeight >= 32768) { //过大时fit原始大小
            log("height:too big,use origin:" + getOriginHeight());
            resultHeight = getOriginHeight();
        }
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int resultWidth = MeasureSpec.getSize(widthMeasureSpec);
        log("width:" + resultWidth + ",mode:" + getModeString(widthMode));
        // A zero height or width falls back to the origin size for that axis.
        if (resultHeight == 0) {
            log("height==0,so fit origin:" + getOriginHeight());
            resultHeight = getOriginHeight();
        }
        if (resultWidth == 0) {
            log("width==0,so fit origin:" + getOriginWidth());
            resultWidth = getOriginWidth();
        }

        // If a size is still 0, as with the base getOriginWidth and getOriginHeight, the input
        // specs come back unchanged.
        if (resultWidth != 0 && resultHeight != 0) {
            log("resultWidth==" + resultWidth + ",resultHeight==" + resultHeight);
            if (heightMode == MeasureSpec.EXACTLY && widthMode == MeasureSpec.EXACTLY) {
                log("heightMode == MeasureSpec.EXACTLY && widthMode == MeasureSpec.EXACTLY");
            } else if (getOriginWidth() != 0 && getOriginHeight() != 0) {
                if (ad.getSize() != null) {
                    log("ad.getSize() != null");
                    resultWidth = clientAndServerCalc(child, widthMode, true, resultWidth);
                    resultHeight = clientAndServerCalc(child, heightMode, false, resultHeight);
                    log("[clientAndServerCalc]resultWidth=" + resultWidth + " ,resultHeight:" + resultHeight);
                } else {
                    log("ad.getSize() == null");
                    resultWidth = calcProxySize(child, widthMode, true, resultWidth);
                    resultHeight = calcProxySize(child, heightMode, false, resultHeight);
                    log("[calcProxySize]resultWidth=" + resultWidth + " ,resultHeight:" + resultHeight);
                }
                float changeWithPercent = (resultWidth - (getOriginWidth() * 1f)) / getOriginWidth(); //计算变化比例
                float changeHeightPercent = (resultHeight - (getOriginHeight() * 1f)) / getOriginHeight(); //计算变化比例
                log("changeWithPercent:" + changeWithPercent + ",changeHeightPercent:" + changeHeightPercent);
                if (Math.abs(changeWithPercent) > Math.abs(changeHeightPercent)) { //变化大的那个为准
                    resultHeight = getOriginHeight() + (int) (changeWithPercent * getOriginHeight());
                } else {
                    resultWidth = getOriginWidth() + (int) (changeHeightPercent * getOriginWidth());
                }
                log("[changed]resultWidth=" + resultWidth + " ,resultHeight:" + resultHeight);
            }
            log("[return]resultWidth=" + resultWidth + " ,resultHeight:" + resultHeight);
            // Adding MeasureSpec.EXACTLY to the size builds an exact spec, which matches
            // makeMeasureSpec as long as the size fits in the spec's size bits.
            return new MeasureResult(resultWidth + MeasureSpec.EXACTLY, resultHeight + MeasureSpec.EXACTLY);
        } else {
            log("width==0,height==0 return default");
            return new MeasureResult(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void log(String log) {
        AdLogger.logDebug(getPre() + log);
    }

    private String getPre() {
        if (item == null) {
            return "measureForFix[null] ";
        } else {
            return "measureForFix[" + item.getAdvertId() + "," + item.getResourceId() + "] ";
        }
    }

    private String getModeString(int mode) {
        if (mode == MeasureSpec.AT_MOST) {
            return "atMost";
        } else if (mode == MeasureSpec.EXACTLY) {
            return "exactly";
        } else if (mode == MeasureSpec.UNSPECIFIED) {
            return "unspecified";
        } else {
            return mode + "";
        }
    }

    /**
     * Despite its name, widthMode serves both axes. EXACTLY and AT_MOST take the given value,
     * UNSPECIFIED keeps the origin size and any other mode gives -1. The child's margins on that
     * axis are then added.
     */
    protected int calcProxySize(View contentView, int widthMode, boolean isWidth, int value) {
        int result = isWidth ? getOriginWidth() : getOriginHeight();
        if (widthMode == MeasureSpec.EXACTLY) {
            result = value;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            result = value;
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
        } else {
            result = -1;
        }

        if (contentView == null || contentView.getLayoutParams() == null) {
            return result;
        }

        if (contentView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams margin = (MarginLayoutParams) contentView.getLayoutParams();
            if (isWidth) {
                result = result + margin.leftMargin + margin.rightMargin;
            } else {
                result = result + margin.topMargin + margin.bottomMargin;
            }
        }
        return result;
    }

    protected int clientAndServerCalc(View contentView, int widthMode, boolean isWidth, int value) {
        // The server size string is parsed with the spec size as its default. A WRAP_CONTENT
        // result becomes the spec size in exact mode and the origin size otherwise; an unknown
        // mode gives 0. The child's margins are then added.
        String adWidth = isWidth ? ad.getSize().getWidth() : ad.getSize().getHeight();
        int result = AdUtils.parseSize(adWidth, value);
        int widthItem = isWidth ? getOriginWidth() : getOriginHeight();

        if (widthMode == MeasureSpec.EXACTLY) {
            if (result == ViewGroup.LayoutParams.WRAP_CONTENT) {
                result = value;
            }
        } else if (widthMode == MeasureSpec.AT_MOST) {
            if (result == ViewGroup.LayoutParams.WRAP_CONTENT) {
                result = widthItem;
            }
        } else if (widthMode == MeasureSpec.UNSPECIFIED) {
            if (result == ViewGroup.LayoutParams.WRAP_CONTENT) {
                result = widthItem;
            }
        } else {
            result = 0;
        }

        if (contentView == null || contentView.getLayoutParams() == null) {
            return result;
        }

        if (contentView.getLayoutParams() instanceof MarginLayoutParams) {
            MarginLayoutParams margin = (MarginLayoutParams) contentView.getLayoutParams();
            if (isWidth) {
                result = result + margin.leftMargin + margin.rightMargin;
            } else {
                result = result + margin.topMargin + margin.bottomMargin;
            }
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This runs on every draw; hadDraw keeps the statistic to a single firing until the next
        // setUpAdParams.
        triggerView();
        super.onDraw(canvas);
    }

    private void triggerView() {
        // Returns early before setup, when item.iv() is true, once the statistic has fired, or
        // while the view is off screen.
        if (adOptions == null || item == null || item.iv() || hadDraw || !AdUtils.isViewOnScreen(this)) {
            return;
        }
        hadDraw = true;
        adItemHandler.fireViewStatisticAndMark();
        AdLogger.logVisible(item.getAdId(), item.getAdId() + "-" + item.getAdvertId() + " Item visible ,fire！！！" + this);
    }

    protected void fireClickClose() {
        // Uses the instance bus and does nothing until setUpAdParams has supplied an ad, an item
        // and a bus.
        if (ad != null && item != null && bus != null) {
            bus.fireEvent(new EventAdCloseRequest(adViewInnerId, ad, item, EventAdCloseRequest.CloseType.CLICK_CLOSE, true));
        }
    }

    @Override
    public int getOriginWidth() {
        return 0;
    }

    @Override
    public int getOriginHeight() {
        return 0;
    }

}
