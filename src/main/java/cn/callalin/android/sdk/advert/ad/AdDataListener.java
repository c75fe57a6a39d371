package cn.callalin.android.sdk.advert.ad;

/**
 * Listener of a data-only load (no AdView): gets the item handlers to show them itself.
 */
public interface AdDataListener extends AdListener {
}
