/*
 * Declares an empty deprecated class with no fields or methods.
 */
package cn.callalin.android.sdk.advert.track;

@Deprecated
public class LegacyTrack {
}
