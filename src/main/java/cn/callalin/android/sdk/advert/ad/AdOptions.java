/*
 * Holds the configuration for one ad slot, adding filters, a UI config, an item factory and an
 * animation on top of AdOption, and builds it through the nested Builder. The Builder picks the
 * concrete class from the ad id in its constructor, so startup ids get AdOptionsStartupImpl and
 * its startup-only setters take effect. Most other Builder setters forward straight to the
 * instance being built. Setting a UI config can publish an EventUIConfigChange on the shared bus,
 * so listeners see config changes made after construction.
 */
package cn.callalin.android.sdk.advert.ad;

import android.view.View;
import android.view.animation.Animation;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.event.EventBusFactory;
import cn.callalin.android.sdk.advert.event.target.EventUIConfigChange;
import cn.callalin.android.sdk.advert.track.LegacyTrack;
import cn.callalin.android.sdk.advert.util.AdOptionCopier;

import java.util.HashMap;
import java.util.List;

public class AdOptions extends AdOption {
    /**
     * Scroll duration in milliseconds used when a container has no options;
     * FadeContainerSlideForeverImpl.getScrollDuration returns it for null options.
     */
    public static final int DEFAULT_SCROLL_DURATION = 250;

    private AdItemCustomFactory adItemCustomFactory;
    private AdFilter adFilter;
    private UIConfig uiConfig;
    private AdItemFilter adItemFilter;
    private Animation animation;

    /**
     * Copies this instance's settings into opts through AdOptionCopier; the containers call it on
     * a fresh instance of the same runtime class so a default-image view gets its own options
     * object.
     */
    @Override
    public void copy(AdOptions opts) {
        AdOptionCopier.copy(this, opts);
    }

    public AdItemCustomFactory getAdItemCustomFactory() {
        return adItemCustomFactory;
    }

    public void setAdItemCustomFactory(AdItemCustomFactory adItemCustomFactory) {
        this.adItemCustomFactory = adItemCustomFactory;
    }

    /**
     * 获取广告UI配置项
     */
    public UIConfig getUIConfig() {
        return uiConfig;
    }

    /**
     * 设置广告UI配置项
     */
    public void setUIConfig(UIConfig uiConfig) {
        // Always publishes the change event when the config is non-null.
        setUIConfig(uiConfig, true);
    }

    /**
     * A null config is ignored: the current config stays and no event fires. With pushEvent true
     * the new config goes to the bus from EventBusFactory, so passing false changes the value
     * without notifying anyone.
     */
    public void setUIConfig(UIConfig uiConfig, boolean pushEvent) {
        if (uiConfig != null) {
            this.uiConfig = uiConfig;
            if (pushEvent) {
                EventBusFactory.getBus().fireEvent(new EventUIConfigChange(uiConfig));
            }
        }
    }

    public AdFilter getAdFilter() {
        return adFilter;
    }

    /**
     * 设置广告过滤器
     */
    public void setAdFilter(AdFilter adFilter) {
        this.adFilter = adFilter;
    }

    /**
     * 获取针对 AdItem 的 filter
     */
    public AdItemFilter getAdItemFilter() {
        return adItemFilter;
    }

    /**
     * 设置针对 AdItem 的 filter
     */
    public void setAdItemFilter(AdItemFilter adItemFilter) {
        this.adItemFilter = adItemFilter;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public interface AdFilter {
        boolean doFilter(Ad ad);
    }

    public interface AdItemFilter {
        boolean doFilter(AdItem adItem);
    }

    public static abstract class AdFilterProvider {
        public abstract List<AdFilter> getFilters();

        public abstract void addFilter(AdFilter filter);
    }

    public static abstract class AdItemFilterProvider {
        public abstract List<AdItemFilter> getFilters();

        public abstract void addFilter(AdItemFilter filter);
    }

    /**
     * Fluent builder: every setter mutates ret and returns this, so repeated build calls return
     * the same object and setter calls made after build still change it.
     */
    public static class Builder {

        /**
         * Created in the constructor and never replaced; its runtime class is AdOptionsStartupImpl
         * exactly when Ad.isStartUp is true for the id.
         */
        private AdOptions ret;

        /**
         * 广告ID
         */
        private int mAdId = -1;

        /**
         * @param adId 广告ID
         */
        public Builder(int adId) {
            // Kept so the startup-only setters can repeat the same Ad.isStartUp check and cast ret
            // only when the constructor created AdOptionsStartupImpl.
            mAdId = adId;
            if (Ad.isStartUp(adId)) {
                ret = new AdOptionsStartupImpl();
            } else {
                ret = new AdOptions();
            }
            // The id is also stored on the options, so the built object carries the builder's id.
            ret.setAdId(adId);
        }

        /**
         * 为请求广告增加 tag，value 为空时移除该 key
         *
         * @param key   key
         * @param value value
         * @return this builder
         */
        public Builder putTag(String key, String value) {
            // An empty key is ignored without creating the tag map.
            if (StringUtils.isEmpty(key)) {
                return this;
            }
            // The map is created lazily on the first call with a non-empty key, even when that
            // call only removes, so getTags is non-null afterwards. Example: putTag("k", "") on a
            // fresh builder leaves an empty map.
            if (ret.getTags() == null) {
                ret.setTags(new HashMap<String, String>());
            }
            // An empty value removes the key instead of storing it; a later put with the same key
            // overwrites the earlier value.
            if (StringUtils.isEmpty(value)) {
                ret.getTags().remove(key);
            } else {
                ret.getTags().put(key, value);
            }
            return this;
        }

        public Builder setAdItemCustomFactory(AdItemCustomFactory adItemCustomFactory) {
            ret.setAdItemCustomFactory(adItemCustomFactory);
            return this;
        }

        public Builder setClearMemoryCacheBeforeLoad(boolean clear) {
            ret.setClearMemoryCacheBeforeLoad(clear);
            return this;
        }

        public Builder setAdDotNormalColor(int color) {
            ret.setAdDotNormalColor(color);
            return this;
        }

        public Builder setEnableStartUpBottom(boolean enable) {
            ret.setEnableStartUpBottom(enable);
            return this;
        }

        public Builder setAdDotSelectedColor(int color) {
            ret.setAdDotSelectedColor(color);
            return this;
        }

        public Builder setAdDotGone() {
            ret.setAdDotGone(true);
            return this;
        }

        public Builder setAdFilter(AdFilter adFilter) {
            ret.setAdFilter(adFilter);
            return this;
        }

        /**
         * The percentage is stored as the image-text threshold; the setter it calls has a
         * different name.
         */
        public Builder setImageTextPercent(float percent) {
            ret.setImageTextThreshold(percent);
            return this;
        }

        public Builder setAdDotSizeInDp(int size) {
            ret.setAdDotSizeInDp(size);
            return this;
        }

        public Builder sv(boolean sv) {
            ret.sv(sv);
            return this;
        }

        public Builder sd(boolean sd) {
            ret.sd(sd);
            return this;
        }

        /**
         * 设置针对 AdItem 的 filter
         */
        public Builder setAdItemFilter(AdItemFilter adItemFilter) {
            ret.setAdItemFilter(adItemFilter);
            return this;
        }

        /**
         * 设置样式
         */
        public Builder setStyle(Style style) {
            ret.setStyle(style);
            return this;
        }

        /**
         * 默认广告图
         */
        public Builder setDefaultAdImageResId(int adImageResId) {
            ret.setDefaultImageId(adImageResId);
            return this;
        }

        public Builder setAnimation(Animation animation) {
            ret.setAnimation(animation);
            return this;
        }

        /**
         * 已不再使用
         */
        @Deprecated
        public Builder setMaxTryReqCountDuringCache(int tryCount) {
            return this;
        }

        /**
         * 已不再使用
         */
        @Deprecated
        public Builder setOptimize(boolean optimize) {
            return this;
        }

        /**
         * 已不再使用
         */
        @Deprecated
        public Builder setAutoRefreshWhenCache(boolean refresh) {
            return this;
        }

        /**
         * 设置滚动动画执行时间
         *
         * @param ms 时间长度，毫秒
         */
        public Builder setAdItemScrollDurationMs(int ms) {
            ret.setAdItemScrollDurationMs(ms);
            return this;
        }

        /**
         * 广告接口
         */
        public Builder setInterfaceAd(String interfaceAd) {
            ret.setInterfaceAd(interfaceAd);
            return this;
        }

        /**
         * 设置广告默认接口
         */
        public Builder setInterfaceDefaultAd(String interfaceDefaultAd) {
            ret.setInterfaceDefaultAd(interfaceDefaultAd);
            return this;
        }

        /**
         * gif循环控制
         *
         * @param oneShot true表示只播放一次
         */
        public Builder setGifOneShoot(boolean oneShot) {
            ret.setGifOneShot(oneShot);
            return this;
        }

        /**
         * 设置UI配置
         */
        public Builder setUIConfig(UIConfig uiConfig) {
            // Goes through the pushing overload, so a non-null config set here fires
            // EventUIConfigChange while the options are still being built.
            ret.setUIConfig(uiConfig);
            return this;
        }

        /**
         * 广告离线记录接口
         */
        public Builder setInterfaceOfflineTrace(String interfaceOfflineTrace) {
            // Stored through the offline track setter; the builder method name ends in Trace while
            // the target ends in Track.
            ret.setInterfaceOfflineTrack(interfaceOfflineTrace);
            return this;
        }

        /**
         * 设置广告资源接口
         */
        public Builder setInterfaceResource(String interfaceResource) {
            ret.setInterfaceResource(interfaceResource);
            return this;
        }

        /**
         * 设置广告接口域名
         */
        public Builder setInterfaceDomain(String domain) {
            ret.setInterfaceDomain(domain);
            return this;
        }

        /**
         * Same effect as sv(boolean); both forward to ret.sv.
         */
        public Builder setSv(boolean sv) {
            ret.sv(sv);
            return this;
        }

        public Builder setDmc(boolean dmc) {
            ret.setDmc(dmc);
            return this;
        }

        public Builder setD(boolean d) {
            ret.setD(d);
            return this;
        }

        public Builder setCd(boolean cd) {
            ret.setCd(cd);
            return this;
        }

        /**
         * 已不再使用
         */
        @Deprecated
        public Builder setTrackClick(boolean track) {
            return this;
        }

        /**
         * 已不再使用
         */
        @Deprecated
        public Builder setTrackView(boolean track) {
            return this;
        }

        /**
         * @param value 可接受的宽高比误差
         */
        public Builder setMaxAspectRatioDif(float value) {
            ret.setMaxAspectRatioDif(value);
            return this;
        }

        /**
         * @param ratio 宽高比，宽/高
         */
        public Builder setAspectRatio(float ratio) {
            ret.setAspectRatio(ratio);
            return this;
        }

        /**
         * 已不再使用
         */
        @Deprecated
        public Builder setEnableCacheViewCount(boolean enable) {
            return this;
        }

        public Builder setStartUpBottomImageResId(int pId) {
            // For non-startup ids the value is dropped, which also avoids a ClassCastException
            // from casting a plain AdOptions.
            if (Ad.isStartUp(mAdId)) {
                ((AdOptionsStartupImpl) ret).setDefaultBottomImageId(pId);
            }
            return this;
        }

        public Builder setStartUpBottomViewMaxHeightInDp(int pMaxHeightInDp) {
            if (Ad.isStartUp(mAdId)) {
                ((AdOptionsStartupImpl) ret).setBottomViewMaxHeightInDp(pMaxHeightInDp);
            }
            return this;
        }

        public Builder setStartUpBottomView(View bottomView) {
            // The null check runs before the startup check, so a null view throws even for
            // builders whose id is not a startup id.
            if (bottomView == null) {
                throw new RuntimeException("底部view不能为空");
            }
            if (Ad.isStartUp(mAdId)) {
                ((AdOptionsStartupImpl) ret).setBottomView(bottomView);
            }
            return this;
        }

        public Builder setMaxDataLoadingTimeMs(int maxDataLoadingTimeMs) {
            // Like the other startup-only setters, this does nothing unless the id is a startup
            // id.
            if (Ad.isStartUp(mAdId)) {
                ((AdOptionsStartupImpl) ret).setMaxDataLoadingTimeMs(maxDataLoadingTimeMs);
            }
            return this;
        }

        /**
         * Returns the live instance, not a copy.
         */
        public AdOptions build() {
            return ret;
        }
    }

    public enum Style {
        FLOAT_IMAGE, TEXT, STARTUP, DIALOG, FLOW, FLOW_NEW, FLOW_NEW_2, FLOW_BBX, IMAGE, IMAGE_TEXT, UNKNOWN
    }

    /**
     * 不再使用
     *
     * @deprecated
     */
    @Deprecated
    public LegacyTrack getTrackOptions() {
        return null;
    }

    /**
     * 不再使用
     *
     * @deprecated
     */
    @Deprecated
    public void setTrackOptions(LegacyTrack trackOptions) {
        // ignore
    }
}
