package cn.callalin.android.selectcity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 行政区（省、市、区县），areaCode 为六位国标行政区划代码。两个 Area 的 areaCode 相同即相等。
 */
public class Area implements Parcelable {

    /**
     * 全国：代码 000000；按直辖市处理，点击后直接返回。
     */
    public static final Area WHOLE_COUNTRY = new Area("000000", "全国");

    static {
        WHOLE_COUNTRY.setFirstLetter("全");
        WHOLE_COUNTRY.setPinyin("quanguo");
        WHOLE_COUNTRY.setIsMunicipality(true);
    }

    private String areaCode;
    private String areaName;
    private String pinyin;
    private String firstLetter;
    private String parentCode;
    private boolean administeredCounty;
    private boolean municipality;
    private boolean disableDelete;
    private String disableDeleteReason;

    public Area() {
    }

    public Area(String areaCode, String areaName) {
        this.areaCode = areaCode;
        this.areaName = areaName;
    }

    protected Area(Parcel in) {
        areaCode = in.readString();
        areaName = in.readString();
        pinyin = in.readString();
        firstLetter = in.readString();
        parentCode = in.readString();
        administeredCounty = in.readByte() != 0;
        municipality = in.readByte() != 0;
        disableDelete = in.readByte() != 0;
        disableDeleteReason = in.readString();
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    /**
     * 省直辖县级行政区（如仙桃）。
     */
    public boolean isAdministeredCounty() {
        return administeredCounty;
    }

    public void setIsAdministeredCounty(boolean administeredCounty) {
        this.administeredCounty = administeredCounty;
    }

    /**
     * 直辖市或可直接选中的城市：不再进入下一级列表。
     */
    public boolean isMunicipality() {
        return municipality;
    }

    public void setIsMunicipality(boolean municipality) {
        this.municipality = municipality;
    }

    /**
     * 多选模式下不能从已选列表删除（例如调用方传入的必选城市）。
     */
    public boolean isDisableDelete() {
        return disableDelete;
    }

    public void setDisableDelete(boolean disableDelete) {
        this.disableDelete = disableDelete;
    }

    public String getDisableDeleteReason() {
        return disableDeleteReason;
    }

    public void setDisableDeleteReason(String disableDeleteReason) {
        this.disableDeleteReason = disableDeleteReason;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Area)) {
            return false;
        }
        String otherCode = ((Area) o).areaCode;
        return areaCode == null ? otherCode == null : areaCode.equals(otherCode);
    }

    @Override
    public int hashCode() {
        return areaCode != null ? areaCode.hashCode() : 0;
    }

    @Override
    public String toString() {
        return areaName + "(" + areaCode + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(areaCode);
        dest.writeString(areaName);
        dest.writeString(pinyin);
        dest.writeString(firstLetter);
        dest.writeString(parentCode);
        dest.writeByte((byte) (administeredCounty ? 1 : 0));
        dest.writeByte((byte) (municipality ? 1 : 0));
        dest.writeByte((byte) (disableDelete ? 1 : 0));
        dest.writeString(disableDeleteReason);
    }

    public static final Creator<Area> CREATOR = new Creator<Area>() {
        @Override
        public Area createFromParcel(Parcel in) {
            return new Area(in);
        }

        @Override
        public Area[] newArray(int size) {
            return new Area[size];
        }
    };
}
