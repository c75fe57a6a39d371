package cn.callalin.android.album.library.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一张图片：MediaStore 的 id、本地路径（或 http 地址，或相机格子的 "Camera"）、宽高、旋转角度和加入时间。
 */
public class ImageData implements Parcelable {

    private long id;
    private String path;
    private int width;
    private int height;
    private int orientation;
    private long dateAdded;

    public ImageData(String path) {
        this.path = path;
    }

    public ImageData(long id, String path, int width, int height, int orientation, long dateAdded) {
        this.id = id;
        this.path = path;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
        this.dateAdded = dateAdded;
    }

    protected ImageData(Parcel in) {
        id = in.readLong();
        path = in.readString();
        width = in.readInt();
        height = in.readInt();
        orientation = in.readInt();
        dateAdded = in.readLong();
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getOrientation() {
        return orientation;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(path);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(orientation);
        dest.writeLong(dateAdded);
    }

    public static final Creator<ImageData> CREATOR = new Creator<ImageData>() {
        @Override
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public ImageData[] newArray(int size) {
            return new ImageData[size];
        }
    };
}
