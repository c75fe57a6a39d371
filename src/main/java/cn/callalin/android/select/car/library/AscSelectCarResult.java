/*
 * Serializable holder for the brand, serial and car chosen during selection. The derived getters
 * look first at the most specific matching entity and then fall back to the others. They treat an
 * entity as present only when its id is above 0, and report absence as -1 or null.
 */
package cn.callalin.android.select.car.library;

import android.text.TextUtils;

import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.model.entity.AscCarEntity;
import cn.callalin.android.select.car.library.model.entity.AscSerialEntity;

import java.io.Serializable;

public class AscSelectCarResult implements Serializable {

    private AscBrandEntity mBrandEntity;
    private AscSerialEntity mSerialEntity;
    private AscCarEntity mCarEntity;

    /**
     * Order of lookup: the brand entity, then the serial's brandId, then the car's brandId. For
     * example, with no brand entity and a serial with id 5 and brandId 3, the result is 3.
     */
    public long getBrandId() {
        if (mBrandEntity != null && mBrandEntity.getId() > 0) {
            return mBrandEntity.getId();
        } else if (mSerialEntity != null
                && mSerialEntity.getId() > 0
                && mSerialEntity.getBrandId() > 0) {
            return mSerialEntity.getBrandId();
        } else if (mCarEntity != null
                && mCarEntity.getId() > 0
                && mCarEntity.getBrandId() > 0) {
            return mCarEntity.getBrandId();
        }
        return -1;
    }

    public String getBrandName() {
        if (mBrandEntity != null
                && mBrandEntity.getId() > 0) {
            return mBrandEntity.getName();
        }

        // An empty brand name on the serial falls through to the car.
        if (mSerialEntity != null
                && mSerialEntity.getId() > 0
                && !TextUtils.isEmpty(mSerialEntity.getBrandName())) {
            return mSerialEntity.getBrandName();
        }

        if (mCarEntity != null
                && mCarEntity.getId() > 0
                && !TextUtils.isEmpty(mCarEntity.getBrandName())) {
            return mCarEntity.getBrandName();
        }

        return null;
    }

    /**
     * Only the brand entity supplies a logo; there is no fallback to the serial or the car.
     */
    public String getBrandLogoUrl() {
        if (mBrandEntity != null
                && mBrandEntity.getId() > 0) {
            return mBrandEntity.getLogoUrl();
        }

        return null;
    }

    public long getSerialId() {
        if (mSerialEntity != null && mSerialEntity.getId() > 0) {
            return mSerialEntity.getId();
        } else if (mCarEntity != null
                && mCarEntity.getSerialId() > 0) {
            return mCarEntity.getSerialId();
        }

        return -1;
    }

    public String getSerialName() {
        if (mSerialEntity != null
                && mSerialEntity.getId() > 0) {
            return mSerialEntity.getName();

        } else if (mCarEntity != null
                && mCarEntity.getId() > 0
                && !TextUtils.isEmpty(mCarEntity.getSerialName())) {
            return mCarEntity.getSerialName();
        }

        return null;
    }

    public String getSerialLogoUrl() {
        if (mSerialEntity != null
                && mSerialEntity.getId() > 0) {
            return mSerialEntity.getLogoUrl();

        } else if (mCarEntity != null
                && mCarEntity.getId() > 0) {
            // Returned whenever the car id is above 0, even if the car holds no logo.
            return mCarEntity.getSerialLogoUrl();
        }

        return null;
    }

    public long getCarId() {
        // Returns the car id as stored, even 0 or negative, whenever a car is set, unlike
        // getCarName, which requires an id above 0.
        if (mCarEntity != null) {
            return mCarEntity.getId();
        }
        return -1;
    }

    public String getCarName() {
        if (mCarEntity != null
                && mCarEntity.getId() > 0) {
            return mCarEntity.getName();
        }
        return null;
    }

    public String getCarYear() {
        if (mCarEntity != null
                && mCarEntity.getId() > 0) {
            return mCarEntity.getYear();
        }
        return null;
    }

    public AscBrandEntity getBrandEntity() {
        return mBrandEntity;
    }

    public void setBrandEntity(AscBrandEntity mBrandEntity) {
        this.mBrandEntity = mBrandEntity;
    }

    public AscSerialEntity getSerialEntity() {
        return mSerialEntity;
    }

    public void setSerialEntity(AscSerialEntity mSerialEntity) {
        this.mSerialEntity = mSerialEntity;
    }

    public AscCarEntity getCarEntity() {
        return mCarEntity;
    }

    public void setCarEntity(AscCarEntity mCarEntity) {
        this.mCarEntity = mCarEntity;
    }
}
