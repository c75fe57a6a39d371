package cn.callalin.android.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A task's move from one status to another, sent from the download service to its clients.
 */
public class DownloadStatusChange implements Parcelable {

    public long taskId;
    public int oldStatus;
    public int status;

    public DownloadStatusChange(long taskId, int oldStatus, int status) {
        this.taskId = taskId;
        this.oldStatus = oldStatus;
        this.status = status;
    }

    private DownloadStatusChange(Parcel source) {
        this.taskId = source.readLong();
        this.oldStatus = source.readInt();
        this.status = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(taskId);
        dest.writeInt(oldStatus);
        dest.writeInt(status);
    }

    public static final Creator<DownloadStatusChange> CREATOR = new Creator<DownloadStatusChange>() {
        @Override
        public DownloadStatusChange createFromParcel(Parcel source) {
            return new DownloadStatusChange(source);
        }

        @Override
        public DownloadStatusChange[] newArray(int size) {
            return new DownloadStatusChange[size];
        }
    };
}
