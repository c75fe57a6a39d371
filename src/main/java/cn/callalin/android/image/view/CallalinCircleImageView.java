package cn.callalin.android.image.view;

import android.content.Context;
import android.util.AttributeSet;

import cn.callalin.android.image.crop.CircleCropTransformation;

import com.bumptech.glide.a_2;
import com.bumptech.glide.load.resource.bitmap.d;
import com.bumptech.glide.load.resource.bitmap.e;
import com.bumptech.glide.load.resource.bitmap.i;

public class CallalinCircleImageView extends CallalinImageView {
    public CallalinCircleImageView(Context context) {
        super(context);
    }

    public CallalinCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected a_2 applyOptions(a_2 builder) {
        a_2 result = super.applyOptions(builder);
        switch (getScaleType()) { // 缩放裁剪处理方式
            case CENTER_CROP:
                //--------------------------裁剪模式-----------------------------------------
                result.a(new d[]{
                        new e(getContext()),
                        new CircleCropTransformation(getContext())
                });
                break;
            case CENTER_INSIDE:
                //--------------------------完整显示模式-------------------------------------
                result.a(new d[]{
                        new e(getContext()),
                        new CircleCropTransformation(getContext())
                });
                break;
            case FIT_CENTER:
            case FIT_START:
            case FIT_END:
            case FIT_XY:
                //--------------------------完整显示模式-------------------------------------
                result.a(new d[]{
                        new i(getContext()),
                        new CircleCropTransformation(getContext())
                });
                break;
            default:
                //--------------------------裁剪模式-----------------------------------------
                result.a(new d[]{
                        new CircleCropTransformation(getContext())
                });
        }
        return result;
    }
}
