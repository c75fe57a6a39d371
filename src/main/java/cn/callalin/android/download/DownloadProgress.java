package cn.callalin.android.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of one running task, sent from the download service to its clients.
 */
public class DownloadProgress implements Parcelable {

    public long taskId;
    public long downloadedLength;
    public long contentLength;

    public DownloadProgress(DownloadEntity entity) {
        this.taskId = entity.getId();
        this.downloadedLength = entity.getDownloadedLength();
        this.contentLength = entity.getContentLength();
    }

    private DownloadProgress(Parcel source) {
        this.taskId = source.readLong();
        this.downloadedLength = source.readLong();
        this.contentLength = source.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeLong(downloadedLength);
        dest.writeLong(contentLength);
    }

    public static final Creator<DownloadProgress> CREATOR = new Creator<DownloadProgress>() {
        @Override
        public DownloadProgress createFromParcel(Parcel source) {
            return new DownloadProgress(source);
        }

        @Override
        public DownloadProgress[] newArray(int size) {
            return new DownloadProgress[size];
        }
    };
}
