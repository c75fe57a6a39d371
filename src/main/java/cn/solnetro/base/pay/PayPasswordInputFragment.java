package cn.solnetro.base.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.view.DigitalKeyBoardView;
import cn.solnetro.base.common.view.PasswordView;

import com.sawa.module.R;

/**
 * Collects a six digit password on a digital keyboard and returns it as the "password" result
 * extra. An empty string means the user closed the screen. The same value also goes out on the
 * local action "getPassword" when the screen closes, for the enquiry forms that wait for it.
 */
public class PayPasswordInputFragment extends BaseFragment {
    private TextView amountView;
    private PasswordView passwordView;
    private String input = "";
    /** What the screen hands back: the six digits once entered, else empty. */
    private String entered = "";

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        amountView = (TextView) view.findViewById(R.id.tv_price);
        String amount = getActivity().getIntent().getStringExtra("amount");
        if (!TextUtils.isEmpty(amount)) {
            amountView.setText("￥" + amount);
        }
        passwordView = (PasswordView) view.findViewById(R.id.view_password);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent result = new Intent();
                result.putExtra("password", "");
                getActivity().setResult(Activity.RESULT_OK, result);
                getActivity().finish();
            }
        });
        ((DigitalKeyBoardView) view.findViewById(R.id.view_keyboard)).setOnKeyDownListener(new DigitalKeyBoardView.OnKeyDownListener() {
            @Override
            public void onKeyDown(int val) {
                handleKey(val);
            }
        });
    }

    private void handleKey(int key) {
        // Key -1 deletes the last digit; on empty input it only redraws.
        if (key == -1) {
            if (input.length() > 0) {
                input = input.substring(0, input.length() - 1);
            }
            passwordView.updateDots(input);
        } else if (input.length() < 6) {
            input += String.valueOf(key);
            passwordView.updateDots(input);
            if (input.length() == 6) {
                // Submitting 100 ms later lets the sixth dot appear before the screen finishes.
                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        submitPassword();
                    }
                }, 100);
            }
        }
    }

    private void submitPassword() {
        entered = input;
        Intent data = new Intent();
        data.putExtra("password", input);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent("getPassword");
        intent.putExtra("password", entered);
        BroadcastHelper.getManager().sendIntent(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dh__fragment_pay_password_input;
    }
}
