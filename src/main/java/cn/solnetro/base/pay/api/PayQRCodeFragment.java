/*
 * Shows an order amount and a payment QR code that the user can switch between the Alipay
 * ("alicodepay") and WeChat ("wxcodepay") channels. Each switch starts a QrCodeTask that requests
 * the code content via OrderPayApi.payOrder, stores it per channel in qrCode and renders it
 * through QrDecoder. Because requests and decoding finish later, selectedChannel is checked both
 * when the content arrives and when the image file is ready, so a late result for a channel the
 * user has left is kept but not shown. The submit button shows a toast and closes the activity.
 */
package cn.solnetro.base.pay.api;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.fragment.BaseFragment;
import cn.solnetro.base.common.api.OrderPayApi;
import cn.solnetro.base.common.bean.VendorQRCode;
import cn.solnetro.base.common.helper.MaskUtils;
import cn.solnetro.base.common.helper.QrDecoder;

import com.sawa.module.R;

import java.io.File;

public class PayQRCodeFragment extends BaseFragment implements View.OnClickListener {

    private String orderId;             // 订单编号
    private String price;               // 订单价格
    private String payType;             // 支付类型
    private TextView amountView;        // 价格
    private View aliPayView;            // 支付宝
    private View wxPayView;             // 微信支付
    private CallalinImageView qrImageView;// 二维码
    /**
     * Holds the latest fetched content for each channel; every fetch overwrites its slot.
     */
    private VendorQRCode qrCode = new VendorQRCode();
    /**
     * Starts as Alipay to match the request made at the end of initViews.
     */
    private String selectedChannel = "alicodepay";

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        loadArguments();
        // 价格
        amountView = (TextView) view.findViewById(R.id.tv_amount);
        amountView.setText(price);
        // 支付宝
        aliPayView = view.findViewById(R.id.tv_aliapy);
        aliPayView.setOnClickListener(this);
        // 微信支付
        wxPayView = view.findViewById(R.id.tv_wxpay);
        wxPayView.setOnClickListener(this);

        qrImageView = (CallalinImageView) view.findViewById(R.id.iv_code);
        FrameLayout wxLy = (FrameLayout) view.findViewById(R.id.rl_wx);
        view.findViewById(R.id.tv_submit).setOnClickListener(this);

        if (MaskUtils.isNotEmpty(payType)) {
            // For the insurance pay type the WeChat area is hidden, leaving only Alipay.
            if ("保险".equals(payType)) {
                wxLy.setVisibility(View.GONE);
            }
        }
        // 支付宝
        AsyncExecutor.execute(new QrCodeTask(this, orderId, "alicodepay"));
    }

    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString("order");
            price = bundle.getString("price");
            payType = bundle.getString("type");
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dh__fragment_pay_qrcode;
    }

    @Override
    public void onClick(View view) {
        if (R.id.tv_submit == view.getId()) {
            DialogUtils.showToast("已提醒出单");
            getActivity().finish();
        } else if (view == aliPayView) {
            // The chosen button is disabled so it cannot be requested again while selected, and
            // the other one is re-enabled. Each switch fetches again rather than reusing the
            // stored content.
            aliPayView.setEnabled(false);
            wxPayView.setEnabled(true);
            // Set before the task starts so that a pending result for the other channel is dropped
            // at display time.
            selectedChannel = "alicodepay";
            // 支付宝
            AsyncExecutor.execute(new QrCodeTask(this, orderId, "alicodepay"));
        } else if (view == wxPayView) {
            wxPayView.setEnabled(false);
            aliPayView.setEnabled(true);
            selectedChannel = "wxcodepay";
            // 微信支付
            AsyncExecutor.execute(new QrCodeTask(this, orderId, "wxcodepay"));
        }
    }

    /**
     * Holds the fragment through WeakTask; call() runs the request, and its String result reaches
     * onSuccess while failures reach onError.
     */
    private static final class QrCodeTask extends WeakTask {

        private final String orderId;
        private final String channel;

        public QrCodeTask(PayQRCodeFragment fragment, String orderId, String payType) {
            super(fragment);
            this.orderId = orderId;
            this.channel = payType;
        }

        public String fetchQrCode() throws ApiException, HttpException, InternalException {
            OrderPayApi payApi = new OrderPayApi();
            return payApi.payOrder(orderId, channel);
        }

        public void showQrCode(String result) {
            ((PayQRCodeFragment) getTarget()).storeQrCode(channel, result);
            // Example: the user taps WeChat while the Alipay request is pending; the Alipay
            // content is still stored but not drawn.
            if (channel.equals(((PayQRCodeFragment) getTarget()).selectedChannel)) {
                ((PayQRCodeFragment) getTarget()).loadQrCodeImage(channel.equals("alicodepay"));
            }
        }

        @Override
        public void onError(Exception e) {
            // Errors from either channel reset the image to the placeholder and show the exception
            // text in a toast.
            LogUtils.stackTraceToString(e);
            ((PayQRCodeFragment) getTarget()).qrImageView.setImageResource(R.mipmap.dh__image_load_default);
            DialogUtils.showToast("获取支付二维码失败（" + e + ")");
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return fetchQrCode();
        }

        @Override
        public void onSuccess(Object resultData) {
            String code = (String) resultData;
            showQrCode(code);
        }

    }

    private void storeQrCode(String payType, String url) {
        // Any channel other than "alicodepay" lands in the WeChat slot.
        if (payType.equals("alicodepay")) {
            qrCode.setAliCode(url);
        } else {
            qrCode.setWxCode(url);
        }
    }

    private String getQrCodeContent(boolean isAlipay) {
        if (isAlipay) {
            return qrCode.getAliCode();
        } else {
            return qrCode.getWxCode();
        }
    }

    private void loadQrCodeImage(final boolean isAlipay) {
        QrDecoder.decodeAsync(getQrCodeContent(isAlipay), new QrDecoder.ResultCallback() {
            @Override
            public void onResultDelayed(File qrFile) {
            }

            @Override
            public void onDecoded(File qrFile) {
                // Selection may change during decoding, so this is true only if the decode's
                // channel is still selected; for example, an Alipay decode (isAlipay true) is
                // skipped once WeChat is selected.
                if (isAlipay == "alicodepay".equals(selectedChannel)) {
                    qrImageView.loadFromFile(qrFile, R.mipmap.dh__image_load_default);
                }
            }
        });
    }

}
