/*
 * A single-image picker field built on ImageSelectView. Tapping the image starts a pick of one
 * image, the first returned path is shown in the image view, and a description string from the XML
 * attributes is shown under it. getRootResId and onViewInflated are hooks overridden from
 * ImageSelectView; onViewInflated binds the child views, and init reports whether imagePaths holds
 * any selection.
 */
package cn.solnetro.branch.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.common.view.ImageSelectView;
import cn.solnetro.branch.R;

import java.io.File;
import java.util.List;

/**
 * 上传图片的view
 */
public class UpLoadImageView extends ImageSelectView {
    private String desc;
    private TextView descView;
    private CallalinImageView imageView;

    /**
     * This constructor reads no attributes, so desc stays null and the description label keeps its
     * layout text.
     */
    public UpLoadImageView(Context context) {
        super(context);
    }

    public UpLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public UpLoadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    /**
     * descView must already be bound by onViewInflated when this runs, because the text is set on
     * it right after reading.
     */
    private void loadAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.dh);
        desc = typedArray.getString(2);
        typedArray.recycle();
        descView.setText(desc);
    }

    public String getDesc() {
        return desc;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        imageView = (CallalinImageView) findViewById(R.id.iv_content);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImages(1);
            }
        });
        descView = ((TextView) findViewById(R.id.tv_desc));
        descView.setTextColor(getResources().getColor(R.color.hintPrimary));
    }

    public boolean init() {
        // 是否已选择了图片
        return ListUtils.isNotEmpty(imagePaths);
    }

    @Override
    protected int getRootResId() {
        return R.layout.view_upload_image;
    }

    /**
     * An empty or null list leaves the previously shown image in place.
     */
    @Override
    protected void onImagesChanged(List<String> images) {
        if (ListUtils.isNotEmpty(images)) {
            String path = images.get(0);
            imageView.loadFromFile(new File(path), R.mipmap.dh__ic_toubaoxx_tianjiatupian);
        }
    }

    /**
     * Disabling the image view as well means taps on it no longer start a pick.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        imageView.setEnabled(enabled);
    }
}
