package cn.callalin.android.select.car.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import cn.callalin.android.select.car.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equal-width items (the hot brands). Each item is inflated from
 * asc__hot_brand_header_item and filled by the ItemBinder.
 */
public class AscHorizontalElementView<T> extends LinearLayout {

    public interface ItemBinder<T> {
        void bindHotBrandItem(View view, T data, int index);
    }

    public interface ItemClickListener<T> {
        void onHotBrandClick(View v, List<T> data, T entity, int index);
    }

    private final List<T> data = new ArrayList<>();
    private ItemBinder<T> binder;
    private ItemClickListener<T> clickListener;

    public AscHorizontalElementView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public AscHorizontalElementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(ItemBinder<T> binder) {
        this.binder = binder;
        rebuild();
    }

    public void setOnItemClickListener(ItemClickListener<T> clickListener) {
        this.clickListener = clickListener;
    }

    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        rebuild();
    }

    public List<T> getData() {
        return data;
    }

    private void rebuild() {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < data.size(); i++) {
            final int index = i;
            final T entity = data.get(i);
            View item = inflater.inflate(R.layout.asc__hot_brand_header_item, this, false);
            LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
            addView(item, lp);
            if (binder != null) {
                binder.bindHotBrandItem(item, entity, index);
            }
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onHotBrandClick(v, data, entity, index);
                    }
                }
            });
        }
    }
}
