/*
 * Uploads an image file by loading it scaled to the configured width and height, compressing it
 * toward the configured byte size, and sending the bytes through ImageUploadClient. Each instance
 * starts at 1280×720 and 307200 bytes (300 KiB). getConfig returns the live object, so setter
 * calls on it change later uploads.
 */
package cn.callalin.android.core.upload;

import android.graphics.Bitmap;

import cn.callalin.android.core.api.ImageUploadClient;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.ImageUtils;

import java.io.File;

/**
 * 图片上传
 */
public class ImageUploader {

    private ImageConfig imageConfig;
    private final ImageUploadClient api;

    public ImageUploader(ImageUploadClient api) {
        this.imageConfig = createDefaultConfig();
        this.api = api;
    }

    public ImageUploader(String appName, String apiKey) {
        this.imageConfig = createDefaultConfig();
        this.api = new ImageUploadClient(appName, apiKey);
    }

    private ImageConfig createDefaultConfig() {
        ImageConfig imageConfig = new ImageConfig();
        imageConfig.setMaxFileSize(307200);
        imageConfig.setWidth(1280);
        imageConfig.setHeight(720);
        return imageConfig;
    }

    public ImageConfig getConfig() {
        return imageConfig;
    }

    /**
     * Loading and compression run on the calling thread before the request; the declared
     * exceptions come from uploadImage.
     */
    public ImageUploadResult upload(File file) throws ApiException, HttpException, InternalException {
        byte[] compressedImageBytes = compressToBytes(file);
        return api.uploadImage(compressedImageBytes);
    }

    private byte[] compressToBytes(File file) {
        Bitmap bitmap = ImageUtils.loadScaledBitmap(file.getAbsolutePath(),
                imageConfig.getWidth(),
                imageConfig.getHeight());
        return ImageUtils.compressBitmap(bitmap, imageConfig.getMaxFileSize());
    }
}
