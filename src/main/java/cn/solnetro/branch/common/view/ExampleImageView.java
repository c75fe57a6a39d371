package cn.solnetro.branch.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.common.PhotoClickListener;
import cn.solnetro.branch.R;

import java.util.ArrayList;

/**
 * Description: 点击时显示大图的图片View
 */
public class ExampleImageView extends CallalinImageView {

    public ExampleImageView(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets a click listener. A view built with the plain constructor does
     * nothing on click.
     */
    public ExampleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    protected void applyAttributes(AttributeSet attrs) {  //从属性中得到assets图片路径
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.dh);
        String mPath = ta.getString(0);
        ta.recycle();
        ArrayList<String> paths = new ArrayList<String>();
        paths.add("assets://" + mPath);
        PhotoClickListener listener = new PhotoClickListener(paths,0);
        setOnClickListener(listener);
    }
}
