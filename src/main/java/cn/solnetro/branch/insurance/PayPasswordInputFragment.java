/*
 * Collects a six-digit pay password from the on-screen keypad and sends it once in a "getPassword"
 * broadcast with extra "password". A completed entry is sent 100 ms after the sixth digit and the
 * activity is closed. If the fragment is destroyed first, onDestroy sends the password only if it
 * is complete, and otherwise an empty string, which the listener treats as cancelled.
 */
package cn.solnetro.branch.insurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.callalin.android.core.utils.ToastUtils;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.view.DigitalKeyBoardView;
import cn.solnetro.base.common.view.PasswordView;
import cn.solnetro.branch.R;

import com.sawa.module.base.BaseFragment;

public class PayPasswordInputFragment extends BaseFragment {
    private PasswordView passwordView;
    /**
     * Grows to at most six digits; backspace removes the last one.
     */
    private String inputPassword = "";
    /**
     * Guards against a second broadcast, whichever of the delayed send or onDestroy runs first.
     */
    private boolean passwordSent = false;

    @Override
    protected int getLayoutId() {
        return R.layout.dh__fragment_pay_password_input;
    }

    @Override
    protected void onCreateContent(View view, Bundle savedInstanceState) {
        super.onCreateContent(view, savedInstanceState);
        passwordView = (PasswordView) view.findViewById(R.id.view_password);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        DigitalKeyBoardView keyBoardView = (DigitalKeyBoardView) view.findViewById(R.id.view_keyboard);
        keyBoardView.setOnKeyDownListener(new DigitalKeyBoardView.OnKeyDownListener() {
            @Override
            public void onKeyDown(int value) {
                onDigitInput(value);
            }
        });
    }

    private void onDigitInput(int value) {
        // The keypad reports -1 for backspace; on an empty input it only redraws.
        if (value == -1) { //backspace
            if (inputPassword.length() > 0) {
                inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
            }
            passwordView.updateDots(inputPassword);
            return;
        }
        // Digits after the sixth are ignored.
        if (inputPassword.length() < 6) {
            inputPassword += String.valueOf(value);
            passwordView.updateDots(inputPassword);
            if (inputPassword.length() == 6) {
                //输入完成
                ToastUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 100 ms delay lets the sixth dot be drawn first; the check stops a
                        // send if onDestroy already sent one.
                        if (passwordSent) {
                            return;
                        }
                        passwordSent = true;
                        Intent intent = new Intent("getPassword");
                        intent.putExtra("password", inputPassword);
                        BroadcastHelper.getManager().sendIntent(intent);
                        getActivity().finish();
                    }
                }, 100L);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (passwordSent) {
            return;
        }
        passwordSent = true;
        Intent intent = new Intent("getPassword");
        // An incomplete entry is sent as an empty string, so closing early is treated as
        // cancelled.
        intent.putExtra("password", inputPassword.length() == 6 ? inputPassword : "");
        BroadcastHelper.getManager().sendIntent(intent);
    }
}
