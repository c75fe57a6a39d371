package cn.callalin.android.image.avatar.result;

import java.io.File;

/**
 * ClipActivity 的结果：裁剪后的图片文件，取消时为 null。
 */
public class ClipResult {

    private File file;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
