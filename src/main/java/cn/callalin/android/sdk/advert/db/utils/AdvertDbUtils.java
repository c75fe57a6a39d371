package cn.callalin.android.sdk.advert.db.utils;

import cn.callalin.android.core.db.NamedStringList;
import cn.callalin.android.sdk.advert.db.AdvertDB;
import cn.callalin.android.sdk.advert.db.entity.AdItemEntity;
import cn.callalin.android.sdk.advert.db.entity.AdvertEntity;
import cn.callalin.android.sdk.advert.db.entity.OfflineStatisticsEntity;
import cn.callalin.android.sdk.advert.db.entity.OsOfflineStatistics;

import java.util.List;

/**
 * Queries of the advert database. A null tag hash stands for "no tags".
 */
public class AdvertDbUtils {

    /**
     * Offline tracks older than this are dropped instead of sent.
     */
    private static final long OFFLINE_KEEP_MS = 7L * 24 * 3600 * 1000;

    private static AdvertDB db() {
        return AdvertDB.getInstance();
    }

    private static NamedStringList byTag(String sql, String tagMd5, String... args) {
        NamedStringList list = NamedStringList.of(sql + (tagMd5 == null ? " and tag_md5 is null" : " and tag_md5 = ?"), args);
        if (tagMd5 != null) {
            list.add(tagMd5);
        }
        return list;
    }

    public static AdvertEntity getAdvertEntity(int spaceId, String tagMd5) {
        List<AdvertEntity> list = db().queryList(AdvertEntity.class,
                byTag("select * from t_advert where space_id = ?", tagMd5, String.valueOf(spaceId)));
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static void insertOrUpdateAdvertEntity(AdvertEntity entity) {
        AdvertEntity old = getAdvertEntity(entity.getSpaceId(), entity.getTagMd5());
        entity.setId(old == null ? null : old.getId());
        db().save(entity);
    }

    /**
     * Removes cached ads whose expiry time has passed; returns how many.
     */
    public static int deleteExpiredData() {
        return db().delete(AdvertEntity.class, "expired_time > 0 and expired_time < ?",
                new String[]{String.valueOf(System.currentTimeMillis())});
    }

    public static AdItemEntity queryAdItemEntity(int spaceId, int advertId, String tagMd5) {
        List<AdItemEntity> list = db().queryList(AdItemEntity.class,
                byTag("select * from t_ad_item where space_id = ? and advert_id = ?", tagMd5,
                        String.valueOf(spaceId), String.valueOf(advertId)));
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public static void insertOrUpdateAdItemEntity(AdItemEntity entity) {
        db().save(entity);
    }

    public static void insertOfflineEntity(OfflineStatisticsEntity entity) {
        db().insert(entity);
    }

    public static List<OfflineStatisticsEntity> getOfflineEntityList() {
        return db().queryList(OfflineStatisticsEntity.class,
                new NamedStringList("select * from t_offline_statistics order by offline_time"));
    }

    public static int clearOfflineEntityData() {
        return db().delete(OfflineStatisticsEntity.class, null);
    }

    public static void insertOsOfflineData(OsOfflineStatistics statistics) {
        db().insert(statistics);
    }

    public static List<OsOfflineStatistics> getOsOfflineTrackData() {
        return db().queryList(OsOfflineStatistics.class,
                new NamedStringList("select * from t_os_offline_statistics order by create_time"));
    }

    public static int deleteOsOfflineData(long id) {
        return db().delete(OsOfflineStatistics.class, id);
    }

    /**
     * Drops offline tracks that can't be sent: too old, without an ad space, or without a URL.
     */
    public static void deleteIllegalTrackData() {
        String before = String.valueOf(System.currentTimeMillis() - OFFLINE_KEEP_MS);
        db().delete(OfflineStatisticsEntity.class, "offline_time < ? or space_id <= 0", new String[]{before});
        db().delete(OsOfflineStatistics.class, "create_time < ? or track_url is null or track_url = ''", new String[]{before});
    }
}
