/*
 * A FrameLayout base for image-picking widgets. Each constructor inflates the subclass layout into
 * this view. Picked paths build up in one shared list, and the whole list is reported back to the
 * subclass through onImagesChanged. pickImages records a tracking event, opens the picker activity
 * and passes any non-empty result into setNeedUpLoadImagePaths.
 */
package cn.solnetro.base.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.core.utils.ListUtils;
import cn.solnetro.base.common.activity.SelectImageActivity;
import cn.solnetro.base.common.helper.ClickTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 选图控件
 */
public abstract class ImageSelectView extends FrameLayout {

    protected List<String> imagePaths = new ArrayList<>();


    public ImageSelectView(Context context) {
        super(context);
        init();
    }

    public ImageSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This runs during the superclass constructor, before any subclass field initializers have
        // run, so getRootResId and onViewInflated must not depend on subclass instance fields. No
        // parent is passed to inflate, so layout_ attributes on the inflated root are not applied.
        View view = inflate(getContext(), getRootResId(), null);

        addView(view);

        onViewInflated();
    }

    protected void onViewInflated() {

    }

    protected abstract int getRootResId();

    public void setNeedUpLoadImagePaths(List<String> imagePaths) {
        // Paths are appended, not replaced. For example, a call with 2 paths and then a call with
        // 3 leaves 5 in the list, and onImagesChanged gets the full list each time.
        this.imagePaths.addAll(imagePaths);
        onImagesChanged(this.imagePaths);
    }

    protected abstract void onImagesChanged(List<String> needUpLoadImagePaths);

    public void pickImages(int maxCount) {
        ClickTracker.trackAddPhoto();
        SelectImageActivity.launch(maxCount, new SelectImageActivity.ImageSelectListener() {
            @Override
            public void onImagesSelected(List<String> imagePaths) {
                // A null or empty selection is dropped, so onImagesChanged is not called for it.
                if (ListUtils.isNotEmpty(imagePaths)) {
                    ImageSelectView.this.setNeedUpLoadImagePaths(imagePaths);
                }
            }
        });
    }

    /**
     * 选图默认10张
     */
    public void pickDefaultImages() {
        pickImages(10);
    }

    public List<String> getNeedUpLoadImagePaths(){
        return imagePaths;
    }

}
