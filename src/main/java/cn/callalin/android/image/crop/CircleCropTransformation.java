/*
 * Applies a circular crop as a Glide bitmap transformation by delegating to CircleCrop.transform.
 * All instances compare equal and share a constant hash, and getId is derived from that hash, so
 * Glide treats every instance as the same transformation when it builds cache keys.
 */
package cn.callalin.android.image.crop;

import android.content.Context;
import android.graphics.Bitmap;

import cn.callalin.android.image.circle.CircleCrop;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class CircleCropTransformation extends BitmapTransformation {

    public CircleCropTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return CircleCrop.transform(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        // Any CircleCropTransformation equals any other, since the class has no state of its own.
        return o instanceof CircleCropTransformation;
    }

    @Override
    public int hashCode() {
        return "com.bumptech.glide.load.resource.bitmap.CircleCrop.1".hashCode();
    }

    @Override
    public String getId() {
        // The id is the constant hash as a string, so it matches for every instance and cached
        // results are shared among them.
        return String.valueOf(hashCode());
    }
}
