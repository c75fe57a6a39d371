/*
 * Each kind of tip, with the layout used to create its TipsHolder; TipsHelper uses the ordinal as
 * the tip's view id, so LOADING is 0 and EMPTY is 3. EMPTY builds an EmptyView instead of a layout
 * resource.
 */
package cn.callalin.android.ui.framework.tips;

import android.content.Context;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.ui.framework.view.EmptyView;

public enum TipsType {

    LOADING(R.layout.ui_framework__view_progress_bar),

    LOADING_MORE(R.layout.ui_framework__view_bottom_loading_more),

    NO_MORE(R.layout.ui_framework__view_bottom_no_more),

    EMPTY() {

        @Override
        public TipsHolder createTips(Context context) {
            return new TipsHolder(EmptyView.inflate(context));
        }

    };

    private int layoutRes;

    TipsType() {
    }

    TipsType(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public TipsHolder createTips(Context context) {
        return new TipsHolder(context, layoutRes);
    }
}
