/*
 * Holds the target width, height and byte limit that ImageUploader uses to scale and then compress
 * an image; each field is zero until set.
 */
package cn.callalin.android.core.upload;

/**
 * 上传图片的压缩配置
 */
public class ImageConfig {

    private int width;
    private int height;
    private int maxFileSize;  // 压缩至多大，字节数

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxFileSize() {
        return maxFileSize;
    }

    public void setMaxFileSize(int maxFileSize) {
        this.maxFileSize = maxFileSize;
    }
}
