/*
 * Uploads an image after loading it scaled to the configured width and height, passing it through
 * BitmapHelper.adjust and compressing it to the configured maximum file size. The resulting bytes
 * go to an ImageUploadClient built with the given app name and secret key. upload(File) delegates
 * to uploadImage with the file's absolute path, so both entry points follow the same steps.
 */
package cn.solnetro.base.common.ops;

import cn.callalin.android.core.api.ImageUploadClient;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.ImageUtils;
import cn.solnetro.base.common.helper.BitmapHelper;

import java.io.File;

public class CompressImageUploader extends cn.callalin.android.core.upload.ImageUploader {

    private ImageUploadClient uploader;

    public CompressImageUploader() {
        // The no-argument constructor passes null to the parent, while its own upload client uses
        // fixed credential strings.
        super(null);
        uploader = new ImageUploadClient("YOUR_APP_NAME", "YOUR_SECRET_KEY");
    }

    public CompressImageUploader(String appName, String secretKey) {
        super(appName, secretKey);
        uploader = new ImageUploadClient(appName, secretKey);
    }

    /**
     * 上传压缩后的图片
     *
     * @param imageFilePath 图片路径
     * @return 上传结果
     */
    public ImageUploadResult uploadImage(String imageFilePath) throws ApiException, HttpException, InternalException {
        // The bitmap is loaded at the configured size first, so adjust and compression work on the
        // scaled bitmap rather than the full-size image.
        byte[] bitmapByte = ImageUtils.compressBitmap(BitmapHelper.adjust(ImageUtils.loadScaledBitmap(imageFilePath, getConfig().getWidth(), getConfig().getHeight())), getConfig().getMaxFileSize());
        return uploader.uploadImage(bitmapByte);
    }

    @Override
    public ImageUploadResult upload(File imageFile) throws ApiException, HttpException, InternalException {
        return this.uploadImage(imageFile.getAbsolutePath());
    }
}
