// Stand-in for zbar's native scanner (net.sourceforge.zbar; its JNI libraries can't load on the JVM
// host): a camera frame as me.dm7's ZBarScannerView hands it over ("Y800": one grey byte a pixel,
// row by row), its size and the crop to scan.
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    byte[] data;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        cropWidth = width;
        cropHeight = height;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** As zbar does, a crop reaching past the image is cut to it. */
    public void setCrop(int x, int y, int width, int height) {
        cropX = Math.max(0, Math.min(x, this.width));
        cropY = Math.max(0, Math.min(y, this.height));
        cropWidth = Math.max(0, Math.min(width, this.width - cropX));
        cropHeight = Math.max(0, Math.min(height, this.height - cropY));
    }
}
