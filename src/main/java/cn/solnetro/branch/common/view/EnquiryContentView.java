/*
 * Compound view made of a multi-line EditText and a HorizontalScrollImageUploadView, both from
 * view_consult_content. Constructors that get attributes inflate through initAttributes, which
 * also sets a hint read from the dh styleable. The one-argument constructor uses initView, which
 * sets no hint. The remaining methods forward to the inner EditText or upload view, so the layout
 * must be inflated before any of them is called.
 */
package cn.solnetro.branch.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.branch.R;

import java.util.List;

/**
 * 咨询内容的View
 * 包括多行文字与图片上传。
 * 提供了getter和setter方法
 */
public class EnquiryContentView extends FrameLayout {

    private HorizontalScrollImageUploadView uploadView;
    private EditText contentEditText;
    /**
     * Default line cap applied when the view is inflated; setMaxSize changes both this field and
     * the EditText.
     */
    private int maxLines = 999;

    public EnquiryContentView(Context context) {
        super(context);
        initView();
    }

    public EnquiryContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initAttributes inflates the layout itself, so initView is not called on this path and
        // the view is not inflated twice.
        initAttributes(attrs);
    }

    public EnquiryContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initView() {
        View root = inflate(getContext(), R.layout.view_consult_content, null);
        addView(root);
        contentEditText = (EditText) root.findViewById(R.id.et_consult_content);
        uploadView = (HorizontalScrollImageUploadView) root.findViewById(R.id.hs_upload);
        contentEditText.setMaxLines(maxLines);
    }

    private void initAttributes(AttributeSet attrs) {
        // Index 1 of the dh styleable is read as the hint, while ExampleImageView reads index 0 of
        // the same styleable.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.dh);
        // 属性中的hint
        String hint = ta.getString(1);
        // Recycling is safe here because the hint string has already been copied out of the
        // TypedArray.
        ta.recycle();
        View root = inflate(getContext(), R.layout.view_consult_content, null);
        addView(root);
        contentEditText = (EditText) root.findViewById(R.id.et_consult_content);
        contentEditText.setHint(hint);
        uploadView = (HorizontalScrollImageUploadView) root.findViewById(R.id.hs_upload);
        contentEditText.setMaxLines(maxLines);
    }

    public void setTextContent(String content) {
        contentEditText.setText(content);
    }

    public String getTextContent() {
        // Each call records a tracking event, even when the text is only read and not changed.
        ClickTracker.trackFillRemark();
        return contentEditText.getText().toString();
    }

    public void setNeedUpImgList(List<String> nedUpImgList) {
        uploadView.setNeedUpdateImgUrls(nedUpImgList);
    }

    public List<String> getNeedUpLoadImagePaths() {
        // VerifyCancelActivity uses this list as the input to its image upload.
        return uploadView.getNeedUpLoadImagePaths();
    }

    /**
     * 设置编辑TextView是否显示
     *
     * @param value EditText是否显示
     */
    public void setEditTextVisibility(boolean value) {
        if (value) {
            contentEditText.setVisibility(VISIBLE);
        } else {
            contentEditText.setVisibility(GONE);
        }
    }
    
    
    /**
     * 设置编辑EditText hint
     */
    public void setEditTextHint(String hint) {
    	contentEditText.setHint(hint);
    }

    /**
     * 设置编辑EditText最大行
     */
    public void setMaxSize(int max) {
        this.maxLines = max;
        contentEditText.setMaxLines(max);
    }
    
    /**
     * 设置图片操作最大限制
     */
    public void setPicMaxSize(int max) {
    	// Forwards to setMaxPic, which also shows or hides the add button against the current
    	// count.
    	uploadView.setMaxPic(max);
    }

    public HorizontalScrollImageUploadView getHsUpload() {
        return uploadView;
    }
}
