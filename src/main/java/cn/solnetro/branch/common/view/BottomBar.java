/*
 * Bottom navigation bar of four radio buttons inflated from view_bottom_bar, with the first tab
 * checked at start. Each button tells the registered OnTabClickListener about itself only when it
 * becomes checked, passing the button, its position in tabs and its label. selectTab checks a tab
 * from code, so it goes through the same listener, and it also records the selection with
 * ClickTracker.
 */
package cn.solnetro.branch.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import cn.solnetro.base.common.helper.ClickTracker;
import cn.solnetro.branch.R;

import java.util.ArrayList;

/**
 * Description: 底部Bar
 */
public class BottomBar extends FrameLayout {

    private ArrayList<RadioButton> tabs;
    private OnTabClickListener tabClickListener;

    public BottomBar(Context context) {
        super(context);
        initView();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    private void initView() {
        View bottomView = View.inflate(getContext(), R.layout.view_bottom_bar, null);
        final RadioButton tab1 = (RadioButton) bottomView.findViewById(R.id.tv_tab1);
        final RadioButton tab2 = (RadioButton) bottomView.findViewById(R.id.tv_tab2);
        final RadioButton tab3 = (RadioButton) bottomView.findViewById(R.id.tv_tab3);
        final RadioButton tab4 = (RadioButton) bottomView.findViewById(R.id.tv_tab4);
        // Set before the listeners are attached, so building the view fires no tab callback.
        tab1.setChecked(true);

        tabs = new ArrayList<>();
        tabs.add(tab1);
        tabs.add(tab2);
        tabs.add(tab3);
        tabs.add(tab4);

        for (final RadioButton tab : tabs) {
            tab.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking also fires this callback; those calls are ignored so each switch
                    // reports once, for the newly checked tab only.
                    if (isChecked && tabClickListener != null) {
                        // indexOf returns 0 to 3 in the order the tabs were added, e.g. tab3 gives
                        // 2.
                        tabClickListener.onTabClick(tab, tabs.indexOf(tab), tab.getText().toString());
                    }
                }
            });
        }

        addView(bottomView);
    }

    public void selectTab(int index) {
        // An index outside 0 to 3 throws IndexOutOfBoundsException; checking a tab that is already
        // checked fires no listener, but the tracking call still runs.
        tabs.get(index).setChecked(true);
        ClickTracker.trackTabSelect(index);
    }

    public interface OnTabClickListener {
        public void onTabClick(View v, int index, String tabName);
    }

}
