/*
 * Horizontal strip of image thumbnails followed by an add button, built on ImageSelectView. The
 * add button resets mOverLimitUrls and calls pickDefaultImages. onImagesChanged receives the full
 * path list, cuts it to maxCount, rebuilds every thumbnail and sets the add button's visibility.
 * Tapping a thumbnail opens ImageActivity with this view as the delete listener, and
 * onImageDeleted removes both the path and its thumbnail. Every change is reported to
 * OnAddPhotoListener.
 */
package cn.solnetro.branch.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.common.view.ImageSelectView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.ImageActivity;

import com.bumptech.glide.util.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HorizontalScrollImageUploadView extends ImageSelectView implements ImageActivity.OnImageDeleteListener{
	/**
	 * Kept for the over-limit toast and for ImageActivity.start in the thumbnail click handlers.
	 */
	private Context context;
    public HorizontalScrollImageUploadView(Context context) {
        super(context);
        this.context = context;
    }

    public HorizontalScrollImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HorizontalScrollImageUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    private View mAddButton;
    private LinearLayout mImageContainer;
    private int maxCount = 99;
    /**
     * Number of thumbnails shown, capped at maxCount and reduced by one on each delete; it
     * controls the add button.
     */
    private int displayCount;
    private List<String> mUrls;
    
    public void setNeedUpdateImgUrls(List<String> nedUpImgList) {
        setNeedUpLoadImagePaths(nedUpImgList);
    }
    private HorizontalScrollImageUploadView mView;
    
    @Override
    protected void onImagesChanged(final List<String> paths) {
    	// E.g. maxCount 3 with 5 paths gives displayCount 3.
    	if (paths.size() > maxCount) {
    		displayCount = maxCount;
    	} else {
    		displayCount = paths.size();
    	}
        mView = this;
        mImageContainer.removeAllViews();
        // The add button is added first and each thumbnail is then inserted at index 0, so the
        // button always stays last.
        mImageContainer.addView(mAddButton);
        // mUrls is the same list object as paths, so the removeAll below shortens mUrls too.
        mUrls = paths;
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cn.callalin.android.core.utils.DensityUtils.dipToPx(getContext(), 72.0F),
                cn.callalin.android.core.utils.DensityUtils.dipToPx(getContext(), 72.0F));
        // E.g. 5 paths with maxCount 3 collect indexes 3 and 4 as over the limit.
        for (int i = 0; i < paths.size(); i++) {
        	if (i>=maxCount) {
        		mOverLimitUrls.add(paths.get(i));
            }
        }
        if (mOverLimitUrls != null &&mOverLimitUrls.size()>0) {
        	cn.callalin.android.core.ui.DialogUtils.postToast(context,"最多上传"+ maxCount +"张图片");
        	// Changes the caller's list in place; removeAll drops every equal entry, so a path
        	// that also appears within the limit is removed as well.
        	paths.removeAll(mOverLimitUrls);
        }
        for (int i = 0; i < paths.size(); i++) {
            final String path = paths.get(i);
            CallalinImageView imageView = new CallalinImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each thumbnail captures its own path, so a tap opens that image.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	ImageActivity.start(context,path,mView);
                }
            });
            try {
            	// Paths starting with "http" load only when Util.isOnMainThread() returns true. Any other path is
            	// read as a local file.
            	if(path.startsWith("http")){
            		if(Util.isOnMainThread()){
            			imageView.loadFromUrl(path,R.mipmap.dh__image_load_default);
            		}
            	}else{
            		imageView.loadFromFile(new File(path), R.mipmap.dh__image_load_default);
            	}
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Inserting at 0 puts the last path leftmost, e.g. paths a,b,c display as c,b,a
            // followed by the add button.
            mImageContainer.addView(imageView, 0, params);
        }
        // INVISIBLE hides the button but keeps its space in the strip.
        mAddButton.setVisibility(displayCount < maxCount ? View.VISIBLE : View.INVISIBLE);
        if(addPhotoListener != null){
            addPhotoListener.onPhotosChanged();
        }
    }

    @Override
    protected int getRootResId() {
        return R.layout.view_upload_img;
    }

    @Override
    protected void onViewInflated() {
        mAddButton = findViewById(R.id.iv_add);
        mImageContainer = (LinearLayout) findViewById(R.id.ll_images);
        mAddButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	mOverLimitUrls = new ArrayList<>();
            	pickDefaultImages();
            }
        });
    }

    @Override
    public void onImageDeleted(String path) {
    	// mUrls is the same list as imagePaths, so the index is looked up before the removal.
    	// Thumbnails were inserted at index 0, so path i sits at child (size - 1 - i).
    	int index = -1;
    	// With duplicate paths the last match is used.
    	for (int i = 0;i<mUrls.size();i++) {
    		if (mUrls.get(i).equals(path)) {
    			index = i;
    		}
    	}
    	// A path that is not shown changes nothing and reports no change.
    	if (index < 0) {
    		return;
    	}
    	// E.g. 3 images, deleting path 0 gives child 2, the thumbnail just before the add button.
    	int child = mUrls.size() - 1 - index;
    	imagePaths.remove(path);
		displayCount --;
		mAddButton.setVisibility(displayCount < maxCount ? View.VISIBLE : View.INVISIBLE);
		mImageContainer.removeView(mImageContainer.getChildAt(child));
		if(addPhotoListener != null){
            addPhotoListener.onPhotosChanged();
        }
    }
    
    /**
     * Does not remove thumbnails; e.g. 4 shown and a new max of 3 only hides the add button.
     * mAddButton must already be set by onViewInflated.
     */
    public void setMaxPic(int size) {
    	maxCount = size;
    	if (size <= displayCount) {
    		mAddButton.setVisibility(View.INVISIBLE);
    	} else {
    		mAddButton.setVisibility(View.VISIBLE);
    	}
    }

    private OnAddPhotoListener addPhotoListener;

    public interface OnAddPhotoListener{
        public void onPhotosChanged();
    }

    public void setOnAddPhotoListtener(OnAddPhotoListener onAddPhotoListener){
        this.addPhotoListener = onAddPhotoListener;
    }
    /**
     * Package-private and null until the add button is first tapped; it collects paths cut by
     * onImagesChanged.
     */
    List<String> mOverLimitUrls;
}
