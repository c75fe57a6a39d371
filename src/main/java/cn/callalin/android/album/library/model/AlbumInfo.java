package cn.callalin.android.album.library.model;

/**
 * 一个相册（MediaStore 的一个 bucket）。id 为 -1 表示“全部图片”。
 */
public class AlbumInfo {

    private final int id;
    private final String name;
    private int imageCount;
    private final String coverPath;
    private String bucketId;

    public AlbumInfo(int id, String name, int imageCount, String coverPath) {
        this.id = id;
        this.name = name;
        this.imageCount = imageCount;
        this.coverPath = coverPath;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }
}
