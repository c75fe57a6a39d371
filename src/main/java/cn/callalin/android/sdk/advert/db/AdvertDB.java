package cn.callalin.android.sdk.advert.db;

import cn.callalin.android.core.db.Db;
import cn.callalin.android.sdk.advert.db.entity.AdItemEntity;
import cn.callalin.android.sdk.advert.db.entity.AdvertEntity;

/**
 * Database of the advert SDK: cached ads (t_advert), view and click records (t_ad_item) and the
 * tracks kept while offline.
 */
public class AdvertDB extends Db {

    private static class Holder {
        static final AdvertDB INSTANCE = new AdvertDB();
    }

    public static AdvertDB getInstance() {
        return Holder.INSTANCE;
    }

    private AdvertDB() {
        super("advert_sdk", 1);
    }

    /**
     * Drops the cached ads and the view/click records; returns the number of rows removed.
     */
    public int clear() {
        return delete(AdvertEntity.class, null) + delete(AdItemEntity.class, null);
    }
}
