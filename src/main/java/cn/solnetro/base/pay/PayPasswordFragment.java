/*
 * Holds the phone number passed to the pay password screen so the forgot-password action can
 * forward it to the code verification screen.
 */
package cn.solnetro.base.pay;

import android.os.Bundle;
import android.view.View;

import cn.callalin.android.ui.framework.fragment.BaseFragment;

import com.sawa.module.R;

public class PayPasswordFragment extends BaseFragment {
    private String phone;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Without arguments, phone stays null and is forwarded as null.
        if (getArguments() != null) {
            phone = getArguments().getString("phone");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_pay_passwrod;
    }

    public void goToCodeVerification() {
        PayPasswordCodeActivity.launch(getActivity(), phone);
        getActivity().finish();
    }
}
