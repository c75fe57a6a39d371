/*
 * An ImageView that loads a URL, a file or a resource id through Glide. Each loader builds a
 * request with a placeholder, passes it through applyOptions and then intoView. Subclasses
 * override those two hooks to add transforms or change the target. The view also returns itself as
 * its ItemView view.
 */
package cn.callalin.android.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.ui.framework.mvp.ItemView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;

public class CallalinImageView extends ImageView implements ItemView {
    public CallalinImageView(Context context) {
        super(context);
    }

    public CallalinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected RequestManager getRequestManager() {
        // The request is bound to this view's context, so Glide ties the load to that context's
        // lifecycle.
        return Glide.with(getContext());
    }

    protected DrawableRequestBuilder applyOptions(DrawableRequestBuilder builder) {
        // Turns off Glide's load animation for every request from this view and its subclasses.
        builder.dontAnimate();
        return builder;
    }

    protected void intoView(DrawableRequestBuilder builder) {
        builder.into(this);
    }

    public void loadFromUrl(String url, int placeholder) {
        // The URL is passed through HttpClientWrapper.resolveUrl before Glide sees it.
        intoView(applyOptions(
                getRequestManager().load(HttpClientWrapper.resolveUrl(url))
                        .placeholder(placeholder)
        ));
    }

    public void loadFromFile(File file, int placeholder) {
        intoView(applyOptions(
                getRequestManager().load(file)
                        .placeholder(placeholder)
        ));
    }

    public void loadFromResource(int resId, int placeholder) {
        intoView(applyOptions(
                getRequestManager().load(Integer.valueOf(resId))
                        .placeholder(placeholder)
        ));
    }

    @Override
    public View getView() {
        return this;
    }
}
