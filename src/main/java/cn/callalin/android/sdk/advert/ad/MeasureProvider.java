package cn.callalin.android.sdk.advert.ad;

/**
 * Natural size of an ad item view, used to fit it to the space it is given.
 */
public interface MeasureProvider {
    int getOriginWidth();

    int getOriginHeight();
}
