/*
 * An image view whose Glide loads always end with the circle crop. After the base options it sets
 * a transform chain chosen from the scale type, so the image is first cropped or fitted and the
 * circle is cut from that result.
 */
package cn.callalin.android.image.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.callalin.android.image.crop.CircleCropTransformation;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;

public class CallalinCircleImageView extends CallalinImageView {
    public CallalinCircleImageView(Context context) {
        super(context);
    }

    public CallalinCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DrawableRequestBuilder applyOptions(DrawableRequestBuilder builder) {
        // The base options are applied first, and the transform is then added to the same builder
        // that is returned.
        DrawableRequestBuilder result = super.applyOptions(builder);
        switch (getScaleType()) { // 缩放裁剪处理方式
            // CenterCrop fills the bounds and may cut the edges; the circle is then cut from that
            // filled image.
            case CENTER_CROP:
                //--------------------------裁剪模式-----------------------------------------
                result.transform(new BitmapTransformation[]{
                        new CenterCrop(getContext()),
                        new CircleCropTransformation(getContext())
                });
                break;
            // FitCenter keeps the whole image inside the bounds before the circle is cut.
            case CENTER_INSIDE:
                //--------------------------完整显示模式-------------------------------------
                result.transform(new BitmapTransformation[]{
                        new FitCenter(getContext()),
                        new CircleCropTransformation(getContext())
                });
                break;
            // All four FIT_ types get the same chain as CENTER_INSIDE, so their own alignment
            // differences are not kept.
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                //--------------------------完整显示模式-------------------------------------
                result.transform(new BitmapTransformation[]{
                        new FitCenter(getContext()),
                        new CircleCropTransformation(getContext())
                });
                break;
            // Any remaining scale type, such as CENTER or MATRIX, gets only the circle
            // transformation with no fitting step before it.
            default:
                //--------------------------裁剪模式-----------------------------------------
                result.transform(new BitmapTransformation[]{
                        new CircleCropTransformation(getContext())
                });
        }
        return result;
    }
}
