/*
 * Parcelable set of options that is passed from screen to screen in the car selection flow.
 * Factory methods set the type, setters return this so calls can be chained, and the screens read
 * the values back through getters. writeToParcel and the Parcel constructor must handle the fields
 * in exactly the same order, or every value read after the first mismatch is shifted.
 */
package cn.callalin.android.select.car.library;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.StringRes;

import java.util.ArrayList;

public final class AscSelectCarParam implements Parcelable {

    /**
     * Returned by getMode; the brand screen treats 0 as "return the brand directly". createDefault
     * gives 0 and createSerialMode gives 2.
     */
    private int type;
    private boolean showHotBrand = true;
    /**
     * Returned by getShowHotBrandTitle. It has no setter, so it is false unless it is read back
     * from a parcel.
     */
    private boolean mode = false;

    /**
     * -1 means unset; the car screen only accepts a serialId above 0.
     */
    private long brandId = -1;
    private long serialId = -1;
    private long selectedCarId = -1;

    private boolean showAllBrand = false;
    private boolean showAllSerial = false;
    private boolean showAllCar = false;
    private boolean showAllCarOption = false;
    private boolean showAllOther = false;

    private boolean filterEnabled = true;
    /**
     * Null on a newly built object, but it is never null after a parcel round trip, because the
     * reading constructor always creates a list.
     */
    private ArrayList<Long> excludedSerialIds;

    private String excludedSerialTip;
    @StringRes
    private int tipResId;


    public static AscSelectCarParam createDefault() {
        return new AscSelectCarParam(0);
    }

    public static AscSelectCarParam createSerialMode() {
        return new AscSelectCarParam(2);
    }

    /**
     * Package-private, so outside code goes through the factories; tipResId -1 means no string
     * resource.
     */
    AscSelectCarParam(int type) {
        excludedSerialTip = "该车系是需要排除的，请选择另一个";
        tipResId = -1;
        this.type = type;
    }

    public AscSelectCarParam setBrandId(long brandId) {
        this.brandId = brandId;
        return this;
    }

    public AscSelectCarParam setSerialId(long serialId) {
        this.serialId = serialId;
        return this;
    }

    public AscSelectCarParam setShowAllBrand(boolean showAllBrand) {
        this.showAllBrand = showAllBrand;
        return this;
    }

    public AscSelectCarParam setShowAllSerial(boolean showAllSerial) {
        this.showAllSerial = showAllSerial;
        return this;
    }

    public AscSelectCarParam setShowAllCar(boolean showAllCar) {
        this.showAllCar = showAllCar;
        return this;
    }

    public AscSelectCarParam setShowAllCarOption(boolean showAllCarOption) {
        this.showAllCarOption = showAllCarOption;
        return this;
    }

    public AscSelectCarParam setShowAllOther(boolean showAllOther) {
        this.showAllOther = showAllOther;
        return this;
    }

    public int getMode() {
        return type;
    }

    public boolean getShowHotBrand() {
        return showHotBrand;
    }

    public boolean getShowHotBrandTitle() {
        return mode;
    }

    public long getBrandId() {
        return brandId;
    }

    public long getSerialId() {
        return serialId;
    }

    public long getSelectedCarId() {
        return selectedCarId;
    }

    public boolean getShowAllBrand() {
        return showAllBrand;
    }

    public boolean getShowAllSerial() {
        return showAllSerial;
    }

    public boolean getShowAllCar() {
        return showAllCar;
    }

    public boolean getShowAllCarOption() {
        return showAllCarOption;
    }

    public boolean getShowAllOther() {
        return showAllOther;
    }

    public boolean getFilterEnabled() {
        return filterEnabled;
    }

    public ArrayList<Long> getExcludedSerialIds() {
        return excludedSerialIds;
    }

    public String getExcludedSerialTip() {
        return excludedSerialTip;
    }

    public int getTipResId() {
        return tipResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each (1 or 0), and the reader turns any nonzero byte back
        // into true.
        dest.writeInt(this.type);
        dest.writeByte((byte) (this.showHotBrand ? 1 : 0));
        dest.writeByte((byte) (this.mode ? 1 : 0));
        dest.writeLong(this.brandId);
        dest.writeLong(this.serialId);
        dest.writeLong(this.selectedCarId);
        dest.writeByte((byte) (this.showAllBrand ? 1 : 0));
        dest.writeByte((byte) (this.showAllSerial ? 1 : 0));
        dest.writeByte((byte) (this.showAllCar ? 1 : 0));
        dest.writeByte((byte) (this.showAllCarOption ? 1 : 0));
        dest.writeByte((byte) (this.showAllOther ? 1 : 0));
        dest.writeByte((byte) (this.filterEnabled ? 1 : 0));
        dest.writeList(this.excludedSerialIds);
        dest.writeString(this.excludedSerialTip);
        dest.writeInt(this.tipResId);
    }

    AscSelectCarParam(Parcel dest) {
        this.excludedSerialTip = "该车系是需要排除的，请选择另一个";
        this.tipResId = -1;
        this.type = dest.readInt();
        this.showHotBrand = dest.readByte() != 0;
        this.mode = dest.readByte() != 0;
        this.brandId = dest.readLong();
        this.serialId = dest.readLong();
        this.selectedCarId = dest.readLong();
        this.showAllBrand = dest.readByte() != 0;
        this.showAllSerial = dest.readByte() != 0;
        this.showAllCar = dest.readByte() != 0;
        this.showAllCarOption = dest.readByte() != 0;
        this.showAllOther = dest.readByte() != 0;
        this.filterEnabled = dest.readByte() != 0;
        this.excludedSerialIds = new ArrayList<Long>();
        // Uses the Long class loader so the boxed ids can be read back.
        dest.readList(this.excludedSerialIds, Long.class.getClassLoader());
        this.excludedSerialTip = dest.readString();
        this.tipResId = dest.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects and arrays from a parcel.
     */
    public static final Creator<AscSelectCarParam> CREATOR = new Creator<AscSelectCarParam>() {
        public AscSelectCarParam createFromParcel(Parcel source) {
            return new AscSelectCarParam(source);
        }

        public AscSelectCarParam[] newArray(int size) {
            return new AscSelectCarParam[size];
        }
    };
}
