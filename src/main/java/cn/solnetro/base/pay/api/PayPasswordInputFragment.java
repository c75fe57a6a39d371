/*
 * Collects a payment code of up to six digits from an on-screen keypad, mirrors it into six digit
 * boxes and shows a QR image built from the qrCodeContent argument. Input may start prefilled from
 * the "order" argument. When the sixth digit is typed, the back key is pressed or confirm() is
 * called, the current input goes back to the host activity as the "number" extra with RESULT_OK
 * and the activity finishes.
 */
package cn.solnetro.base.pay.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.common.helper.QrDecoder;
import cn.solnetro.base.common.view.DigitalKeyBoardView;

import com.sawa.module.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PayPasswordInputFragment extends BaseFragment {

    private List<TextView> digitViews = new ArrayList<>();
    /**
     * Never null: loadArguments replaces a missing "order" value with an empty string.
     */
    private String inputCode = "";
    private String qrCodeContent = "";

    @Override
    protected int getLayoutResId() {
        return R.layout.dh__fragment_pay_qrcode_input;
    }

    @Override
    protected void initViews(View root, Bundle savedInstanceState) {
        // Arguments must load before refreshDigits below so that prefilled digits appear in the
        // boxes.
        loadArguments();
        digitViews.add((TextView) root.findViewById(R.id.tv_number_1));
        digitViews.add((TextView) root.findViewById(R.id.tv_number_2));
        digitViews.add((TextView) root.findViewById(R.id.tv_number_3));
        digitViews.add((TextView) root.findViewById(R.id.tv_number_4));
        digitViews.add((TextView) root.findViewById(R.id.tv_number_5));
        digitViews.add((TextView) root.findViewById(R.id.tv_number_6));

        final CallalinImageView qrImageView = (CallalinImageView) root.findViewById(R.id.iv_code);
        DigitalKeyBoardView keyBoardView = (DigitalKeyBoardView) root.findViewById(R.id.view_keyboard);
        keyBoardView.setOnKeyDownListener(new DigitalKeyBoardView.OnKeyDownListener() {
            @Override
            public void onKeyDown(int keyCode) {
                inputDigit(keyCode);
            }
        });
        refreshDigits();
        // 加载二维码图片
        QrDecoder.decodeAsync(qrCodeContent, new QrDecoder.ResultCallback() {
            @Override
            public void onResultDelayed(File qrFile) {

            }

            @Override
            public void onDecoded(File qrFile) {
                qrImageView.loadFromFile(qrFile, R.mipmap.dh__image_load_default);
            }
        });
    }

    private void loadArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            inputCode = arguments.getString("order");
            if (inputCode == null) {
                inputCode = "";
            }
            qrCodeContent = arguments.getString("qrCodeContent");
        }
    }

    private void inputDigit(int digit) {
        // A -1 from the keypad deletes the last digit and does nothing on empty input; other keys
        // append only below six digits. Example: "12345" plus 7 becomes "123457", reaches six and
        // returns at once.
        if (digit == -1) {
            if (inputCode.length() > 0) {
                inputCode = inputCode.substring(0, inputCode.length() - 1);
                refreshDigits();
            }
        } else if (inputCode.length() < 6) {
            inputCode = inputCode + String.valueOf(digit);
            refreshDigits();
            if (inputCode.length() == 6) {
                returnResult();
            }
        }
    }

    /**
     * Returns whatever has been typed, so back or confirm can deliver fewer than six digits, even
     * an empty string.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("number", inputCode);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void refreshDigits() {
        for (int i = 0; i < digitViews.size(); i++) {
            // Slot i shows character i, and slots beyond the input length are cleared.
            digitViews.get(i).setText(i < inputCode.length() ? String.valueOf(inputCode.charAt(i)) : "");
        }
    }

    public void confirm() {
        returnResult();
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        // Back delivers the current input as an OK result instead of cancelling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnResult();
            return true;
        }
        return super.handleKeyEvent(keyCode, keyEvent);
    }

}
