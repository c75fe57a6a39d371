/*
 * Base frame that inflates the shared message-and-icon layout into itself and hands out its text
 * and image views, which subclasses fill from their own styled attributes.
 */
package cn.callalin.android.select.car.library.widget.loadview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.select.car.library.R;

public class MessageAndIconView extends FrameLayout {

    private TextView messageView;
    private ImageView iconView;

    protected int state = 0;

    public MessageAndIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle, 0);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        // Attaches to this frame, so the lookups search the new children; the layout must hold a
        // TextView with id message and an ImageView with id icon.
        View view = LayoutInflater.from(context).inflate(R.layout.asc__message_and_icon_view, this, true);
        messageView = (TextView) view.findViewById(R.id.message);
        iconView = (ImageView) view.findViewById(R.id.icon);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public ImageView getIconView() {
        return iconView;
    }
}
