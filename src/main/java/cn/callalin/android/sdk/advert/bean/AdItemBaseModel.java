package cn.callalin.android.sdk.advert.bean;

/**
 * Base of AdItem.
 */
public class AdItemBaseModel extends AdBaseModel {
}
