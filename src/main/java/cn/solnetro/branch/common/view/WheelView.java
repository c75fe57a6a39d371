package cn.solnetro.branch.common.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items scroll, the one in the middle row is selected. offset is how
 * many rows show above and below the selected one. Tapping an item selects it too.
 */
public class WheelView extends ScrollView {

    /** Told of each selection: its index in the items and the item. */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    private static final int ITEM_HEIGHT_DP = 40;

    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    private int selectedIndex;
    private OnWheelViewListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    public void setOffset(int offset) {
        this.offset = Math.max(0, offset);
        if (!items.isEmpty()) {
            build();
        }
    }

    public void setItems(List<String> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        selectedIndex = 0;
        build();
    }

    /** Selects the item at index (clamped to the items). */
    public void setSeletion(int index) {
        if (items.isEmpty()) {
            return;
        }
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        scrollTo(0, selectedIndex * itemHeight());
        refreshColors();
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP, getResources().getDisplayMetrics());
    }

    private void build() {
        container.removeAllViews();
        // Blank rows above and below let the first and the last item reach the middle row.
        for (int i = 0; i < offset; i++) {
            container.addView(row("", -1));
        }
        for (int i = 0; i < items.size(); i++) {
            container.addView(row(items.get(i), i));
        }
        for (int i = 0; i < offset; i++) {
            container.addView(row("", -1));
        }
        if (getLayoutParams() != null) {
            getLayoutParams().height = itemHeight() * (offset * 2 + 1);
            requestLayout();
        }
        setSeletion(selectedIndex);
    }

    private TextView row(String text, final int index) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight()));
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        if (index >= 0) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        return view;
    }

    private void select(int index) {
        setSeletion(index);
        if (listener != null) {
            listener.onSelected(selectedIndex, getSeletedItem());
        }
    }

    private void refreshColors() {
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i - offset == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }

    /** The wheel does not fling: it snaps to the row nearest the middle when the finger lifts. */
    @Override
    public void fling(int velocityY) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP && !items.isEmpty()) {
            // Snap to the row nearest the middle once the finger lifts.
            int index = Math.round(getScrollY() / (float) itemHeight());
            if (index != selectedIndex) {
                select(index);
            } else {
                setSeletion(index);
            }
        }
        return handled;
    }
}
