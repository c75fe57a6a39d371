/*
 * No-network view that works like the error view. It fills the shared icon and message from styled
 * attributes, with the library's no-network style as fallback, and parses message text as HTML. A
 * tap anywhere on it counts as a refresh request.
 */
package cn.callalin.android.select.car.library.widget.loadview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.select.car.library.R;

public class NoNetworkView extends MessageAndIconView implements RefreshableView {

    private OnRefreshListener listener;

    public NoNetworkView(Context context, AttributeSet attrs) {
        // LoadView calls this two-argument form for its default no-network view.
        this(context, attrs, R.attr.asc__no_network_view_style);
    }

    public NoNetworkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, R.style.asc__no_network_view_def_style);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {

        if (!isInEditMode()) {
            // Bottom padding of 80dp converted to pixels, skipped in the layout editor preview.
            setPadding(0, 0, 0, DensityUtils.dipToPx(80f));
        }

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.asc__no_network_view, defStyle, defStyleRes);
        if (array.hasValue(R.styleable.asc__no_network_view_nnv_drawable)) {
            Drawable drawable = array.getDrawable(R.styleable.asc__no_network_view_nnv_drawable);
            if (drawable != null) {
                getIconView().setImageDrawable(drawable);
            }
        }
        if (array.hasValue(R.styleable.asc__no_network_view_nnv_text)) {
            // Goes through setMessage, so the styled text is parsed as HTML too.
            setMessage(array.getString(R.styleable.asc__no_network_view_nnv_text));
        }
        array.recycle();

        // getView returns this frame, so the whole view, padding included, is clickable. The
        // listener is read at each click, so one set later still takes effect.
        getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setMessage(String message) {
        getMessageView().setText(Html.fromHtml(message));
    }
}
