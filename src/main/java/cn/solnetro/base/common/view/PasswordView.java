/*
 * A six-slot password indicator: it inflates a layout with six dot views and shows one dot for
 * each character entered so far. Every constructor creates the list before calling initViews,
 * which fills it in slot order. updateDots then reads the list by index, so slot i shows the i-th
 * character's dot.
 */
package cn.solnetro.base.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sawa.module.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordView extends LinearLayout {

    private View rootView;
    private List<View> dotViews;

    public PasswordView(Context context) {
        super(context);
        dotViews = new ArrayList<>();
        initViews();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotViews = new ArrayList<>();
        initViews();
    }

    public PasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dotViews = new ArrayList<>();
        initViews();
    }

    private void initViews() {
        rootView = inflate(getContext(), R.layout.dh__view_password, this);
        dotViews.add(findViewById(R.id.tv_pwd_0));
        dotViews.add(findViewById(R.id.tv_pwd_1));
        dotViews.add(findViewById(R.id.tv_pwd_2));
        dotViews.add(findViewById(R.id.tv_pwd_3));
        dotViews.add(findViewById(R.id.tv_pwd_4));
        dotViews.add(findViewById(R.id.tv_pwd_5));
    }

    /**
     * inflate with a parent attaches the layout and returns that parent, so rootView is this view
     * and the background is set on the whole row.
     */
    public void setBackground(int resId) {
        rootView.setBackgroundResource(resId);
    }

    /**
     * 按已输入的位数显示密码圆点
     */
    public void updateDots(String password) {
        // password must be non-null. For example, "123" shows slots 0 to 2 and sets slots 3 to 5
        // INVISIBLE, which keeps their space so the row does not shift; characters past the sixth
        // are ignored.
        for (int i = 0; i < dotViews.size(); i++) {
            int visible = i < password.length() ? View.VISIBLE : View.INVISIBLE;
            dotViews.get(i).setVisibility(visible);
        }
    }
}
