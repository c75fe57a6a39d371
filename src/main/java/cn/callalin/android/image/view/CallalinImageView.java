package cn.callalin.android.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.callalin.android.ui.framework.mvp.ItemView;

import com.bumptech.glide.a_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.g_2;

import java.io.File;

public class CallalinImageView extends ImageView implements ItemView {
    public CallalinImageView(Context context) {
        super(context);
    }

    public CallalinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected g_2 getRequestManager() {
        return e_2.b(getContext());
    }

    protected a_2 applyOptions(a_2 builder) {
        builder.c();
        return builder;
    }

    protected void intoView(a_2 builder) {
        builder.a(this);
    }

    public void loadFromUrl(String url, int placeholder) {
        intoView(applyOptions(
                getRequestManager().a(url)
                        .a(placeholder)
        ));
    }

    public void loadFromFile(File file, int placeholder) {
        intoView(applyOptions(
                getRequestManager().a(file)
                        .a(placeholder)
        ));
    }

    public void loadFromResource(int resId, int placeholder) {
        intoView(applyOptions(
                getRequestManager().a(Integer.valueOf(resId))
                        .a(placeholder)
        ));
    }

    @Override
    public View getView() {
        return this;
    }
}
