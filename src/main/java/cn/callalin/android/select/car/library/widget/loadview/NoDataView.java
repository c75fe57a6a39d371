/*
 * Empty-state view that fills the shared icon and message from styled attributes, with the
 * library's default no-data style as fallback. Its text is set as plain text, not HTML. Unlike the
 * error and no-network views, only a tap on the icon requests a refresh, through a listener read
 * at click time.
 */
package cn.callalin.android.select.car.library.widget.loadview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.select.car.library.R;

public class NoDataView extends MessageAndIconView implements RefreshableView {

    private OnRefreshListener listener;

    /**
     * LoadView calls this two-argument form when no custom no-data class is configured.
     */
    public NoDataView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.asc__no_data_view_style);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle, R.style.asc__no_data_view_def_style);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        if (!isInEditMode()) {
            // Adds 80dp of bottom padding, converted to pixels, except in the layout editor
            // preview.
            setPadding(0, 0, 0, DensityUtils.dipToPx(80f));
        }
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.asc__no_data_view, defStyle, defStyleRes);
        if (array.hasValue(R.styleable.asc__no_data_view_ndv_drawable)) {
            Drawable drawable = array.getDrawable(R.styleable.asc__no_data_view_ndv_drawable);
            if (drawable != null) {
                getIconView().setImageDrawable(drawable);
            }
        }
        if (array.hasValue(R.styleable.asc__no_data_view_ndv_text)) {
            String noDataText = array.getString(R.styleable.asc__no_data_view_ndv_text);
            getMessageView().setText(noDataText);
        }
        array.recycle();
        // Bound to the icon alone, so taps on the message or the padding do nothing.
        getIconView().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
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
        return null;
    }

    @Override
    public void setMessage(String message) {
        getMessageView().setText(message);
    }
}
