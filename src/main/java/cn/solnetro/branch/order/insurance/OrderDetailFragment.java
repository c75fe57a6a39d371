/*
 * Extends the base order detail screen with the action bar for one order. bindCarInfo stores the
 * loaded order and sets the text, enabled state and colour of the invoice, vendor-call,
 * car-handover, pay and cancel buttons, and the click handlers wired in createActionView then act
 * on that order. Server work runs in WeakTask subclasses started through AsyncExecutor, each
 * reaching the fragment through getTarget(). A QR code is fetched, decoded and shown in a dialog,
 * and its status is checked again three seconds after each unverified reply until it is verified,
 * the dialog closes or the fragment stops; qrPending, qrPolling, qrOrderId and stoppedQrOrderId
 * coordinate that loop with onStop and onResume. An order that has not been shared prompts a
 * dialog that sends a webpage card to a WeChat chat.
 */
package cn.solnetro.branch.order.insurance;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.image.view.CallalinImageView;
import cn.callalin.android.ui.framework.fragment.viewpager.tabhost.TabItem;
import cn.callalin.android.ui.framework.widget.tab.PagerSlidingTabStrip;
import cn.solnetro.base.Constants.OrderStatus;
import cn.solnetro.base.common.api.OrderPayApi;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.common.helper.QrDecoder;
import cn.solnetro.base.env.Environment;
import cn.solnetro.base.order.api.OrderApi;
import cn.solnetro.base.order.refactor.OrderEntity;
import cn.solnetro.base.order.ui.OrderFlowFragment;
import cn.solnetro.base.order.ui.OrderInfoFragment;
import cn.solnetro.base.qrcode.QRCodeStatus;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.InvoiceActivity;
import cn.solnetro.branch.goodssell.activity.CollectGoodsActivity;
import cn.solnetro.branch.order.activity.CheckStaffInfoActivity;
import cn.solnetro.branch.pay.activity.ToPayActivity;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The buttons exist only after createActionView runs, and the order field is set only by
 * bindCarInfo, so the click handlers depend on both having happened. The static shareDialog and
 * shareOrderId are shared by every instance.
 */
public class OrderDetailFragment extends cn.solnetro.base.order.ui.OrderDetailFragment {
    private TextView checkCarText;
    private TextView sendCarText;
    private TextView payText;
    private TextView cancelText;
    private TextView payNowText;
    private LinearLayout jingpinLayout;
    /**
     * Required host callback, set in onAttach and cleared in onDetach; bindCarInfo notifies it on
     * every bind.
     */
    private OrderListener orderListener;
    /**
     * Optional host callback; stays null when the host does not implement ShareListener, and runs
     * just before the share request is sent.
     */
    public ShareListener shareListener;
    private TextView goodsStatusText;
    private LinearLayout orderLayout;
    /**
     * Order types that switch the bar to the pay-now, cancel and goods-status layout instead of
     * the car-handover buttons; rebuilt each time createActionView runs.
     */
    private List<String> specialOrderTypes;
    private AlertDialog cancelDialog;
    /**
     * Click handlers read this copy, so they act on the order from the last bind.
     */
    private OrderEntity order;
    private View lineView;
    /**
     * Static, so code outside this instance can read which order the last share tap was for.
     */
    public static long shareOrderId;
    /**
     * Created anew each time shareToWechat runs and used later by sendWebpageToWx.
     */
    private IWXAPI wxApi;

    /**
     * Order id the status poll queries; null after onStop, and each scheduled poll checks it again
     * before running.
     */
    private String qrOrderId;
    /**
     * Non-null only while a QR dialog exists; its dismiss listener resets it to null, so the next
     * showQrCode builds a fresh dialog.
     */
    private AlertDialog qrCodeDialog;
    /**
     * Whether the poll loop should keep going. It is boxed but never set to null here; it is
     * cleared on dismiss, stop, timeout and verification, and set again when a code is decoded or
     * polling resumes.
     */
    private Boolean qrPending = true;
    /**
     * Prevents two poll chains: set before the first QrStatusTask is queued and cleared only when
     * a chain ends.
     */
    private boolean qrPolling;
    /**
     * Keeps the polled order id across onStop so onResume can restart polling if the dialog is
     * still on screen.
     */
    private String stoppedQrOrderId;

    /**
     * Implemented by the host; onAttach rejects a context without it.
     */
    public interface OrderListener {
        void onOrderUpdated(OrderEntity orderEntity);
    }

    /**
     * Optional host hook, run when the user taps the WeChat share entry.
     */
    public interface ShareListener {
        void onShare();
    }

    /**
     * Inflates the action bar and wires every click handler. The handlers read order and
     * orderDetail at tap time, so they rely on bindCarInfo having stored the order first.
     */
    @Override
    protected View createActionView() {
        View view = View.inflate(getContext(), R.layout.view_order_action_broker, null);

        checkCarText = view.findViewById(R.id.tv_checkCar);
        sendCarText = view.findViewById(R.id.tv_sendCar);
        payText = view.findViewById(R.id.tv_pay);
        cancelText = view.findViewById(R.id.tv_cancel);
        payNowText = view.findViewById(R.id.tv_pay_now);
        goodsStatusText = view.findViewById(R.id.tv_goods_status);
        jingpinLayout = view.findViewById(R.id.ll_jingpin);
        lineView = view.findViewById(R.id.v_line);
        orderLayout = view.findViewById(R.id.ll_order);

        //精品类订单类型
        specialOrderTypes = new ArrayList<>();
        // bindCarInfo matches these with contains, so an order type must equal one of these
        // strings exactly.
        specialOrderTypes.add("精品");
        specialOrderTypes.add("活动");

        checkCarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same condition as the first branch of bindCarInfo, so the action
                // follows the label set there: the invoice screen for the one main type, a vendor
                // call for the rest.
                if ("自行取送".equals(order.getTransportType())) {
                    if (order.getMainType().equals("花生好车经纪人")) {
                        InvoiceActivity.start(getActivity(), orderDetail.getCarInfo().getCarNo(), orderDetail.getOrder().getId());
                    } else {
                        // Asks for confirmation first, because ACTION_CALL places the call
                        // directly instead of opening the dialer.
                        DialogHelper.showConfirm(getActivity(), "将拨打电话：" + orderDetail.getVendor().getLinkPhone(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + orderDetail.getVendor().getLinkPhone()));
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                } else {
                    // For all other orders this button carries a car-handover label and starts the
                    // QR flow: fetch the content, decode it, show it, then poll.
                    AsyncExecutor.execute(new QrContentTask(OrderDetailFragment.this, orderDetail.getOrder().getId()));
                }
            }
        });

        sendCarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors bindCarInfo, which labels this button as the invoice action only for the
                // insurance order type.
                if ("保险".equals(order.getOrderType())) {
                    InvoiceActivity.start(getActivity(), orderDetail.getCarInfo().getCarNo(), orderDetail.getOrder().getId());
                } else {
                    AsyncExecutor.execute(new QrContentTask(OrderDetailFragment.this, orderDetail.getOrder().getId()));
                }
            }
        });

        //点击支付按钮支付
        payText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null) {
                    // The price is parsed with BigDecimal, so "0.00" compares equal to zero. For
                    // example "0.00" gives cv 0 and only shows the toast, while "120.50" gives 1
                    // and starts the payability check.
                    String priceText = orderDetail.getOrder().getBranchPrice();
                    BigDecimal price = new BigDecimal(priceText);
                    int cv = price.compareTo(new BigDecimal(0));
                    if (cv > 0) {
                        // Stays disabled until PayOrderTask answers, which blocks repeat taps;
                        // both onPayResult and onError enable it again.
                        payText.setEnabled(false);
                        AsyncExecutor.execute(new PayOrderTask(OrderDetailFragment.this, orderDetail.getOrder().getId()));
                    } else {
                        DialogUtils.showToast("订单价格还未确定，无法支付");
                    }
                }
            }
        });

        //点击按钮支付
        payNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same price check as the pay button; this button sits in the layout shown for the
                // special order types.
                String priceText = orderDetail.getOrder().getBranchPrice();
                BigDecimal price = new BigDecimal(priceText);
                int cv = price.compareTo(new BigDecimal(0));
                if (cv > 0) {
                    payNowText.setEnabled(false);
                    AsyncExecutor.execute(new PayOrderTask(OrderDetailFragment.this, orderDetail.getOrder().getId()));
                } else {
                    DialogUtils.showToast("订单价格还未确定，无法支付");
                }
            }
        });

        //点击按钮取消订单
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelOrderDialog();
            }
        });

        //点击查看商品的收货详情
        goodsStatusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Uses the id of the last bound order.
               CollectGoodsActivity.start(getActivity(), order.getId());
            }
        });

        return view;
    }

    /**
     * 展示取消订单提示框
     */
    private void showCancelOrderDialog() {
        // A new dialog is built on every call and replaces the field, so cancelDialog refers to
        // the latest one when CancelOrderTask dismisses it.
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_cancel_order, null);
        cancelDialog = new AlertDialog.Builder(getActivity()).create();
        cancelDialog.setView(dialogView);
        final EditText cancelReason = (EditText) dialogView.findViewById(R.id.et_cancel_reason);
        TextView cancelTv = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView sureTv = (TextView) dialogView.findViewById(R.id.tv_sure);
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reason keeps the dialog open with a toast, and nothing is sent.
                if (StringUtils.isEmpty(cancelReason.getText().toString())) {
                    DialogUtils.showToast("取消理由不能为空");
                } else {
                    hideKeyboard(getActivity(), cancelReason);
                    // The dialog stays open while the request runs; only a successful result
                    // closes it.
                    AsyncExecutor.execute(new CancelOrderTask(OrderDetailFragment.this, orderDetail.getOrder().getId(), cancelReason.getText().toString()));
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(getActivity(), cancelReason);
                cancelDialog.dismiss();
            }
        });
        cancelDialog.show();

    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(Context mContext, View editText) {
        // Any view in the window showing the keyboard will do, since only its window token is
        // passed.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Runs after the base class binds the car data. It stores the order, may prompt sharing,
     * notifies the host and sets the pay button. It then picks one branch for the other buttons,
     * tested in order: self transport, the insurance type, the special types, then the status
     * ranges.
     */
    @Override
    protected void bindCarInfo() {
        super.bindCarInfo();
        order = orderDetail.getOrder();
        //展示分享提示框
        if (!order.isShare() && !order.isDeleted()) {
            // Reached on every bind, including the reload after QR verification, so an unshared
            // order prompts again each time.
            showShareDialog();
        }
        // 通知订单状态更改
        if (orderListener != null) {
            orderListener.onOrderUpdated(order);
        }
        //设置支付按钮的样式
        if (order.isPaid()) {
            // The pay button is set for every order, although the special-type branch later hides
            // it.
            payText.setText("已付款");
            payText.setEnabled(false);
            payText.setBackgroundColor(-3355444);
        } else {
            payText.setText("付款");
            // An unpaid order stays disabled unless isCanPay is true; the price itself is checked
            // only on tap.
            if (order.isCanPay()) {
                payText.setEnabled(true);
                payText.setBackgroundColor(-15805247);
            } else {
                payText.setEnabled(false);
                payText.setBackgroundColor(-3355444);
            }
        }
        //根据运送方式设置订单的状态
        if ("自行取送".equals(order.getTransportType())) {
            // Same main-type test as the click handler, which chooses between the invoice screen
            // and calling the vendor.
            if (order.getMainType().equals("花生好车经纪人")) {
                checkCarText.setText("开发票");
            } else {
                checkCarText.setText("联系厂商");
            }
            checkCarText.setEnabled(true);
            checkCarText.setBackgroundColor(-15805247);
            //经纪人的开发票按钮的状态
            if (order.getMainType().equals("花生好车经纪人") && order.getInvoiceStatus() != 0) {
                // Any non-zero invoice status disables the button, but only 1 and 2 change the
                // text. Status 3, for example, leaves it disabled with its invoice or vendor
                // label.
                checkCarText.setEnabled(false);
                checkCarText.setBackgroundColor(-3355444);
                if (order.getInvoiceStatus() == 1) {
                    checkCarText.setText("发票申请中");
                } else if (order.getInvoiceStatus() == 2) {
                    checkCarText.setText("已开发票");
                }
            }

            // Self-transport orders get only one action.
            sendCarText.setVisibility(View.GONE);
        } else if ("保险".equals(order.getOrderType())) { //保险类的发票状态
            checkCarText.setVisibility(View.GONE);
            sendCarText.setText("开发票");
            sendCarText.setEnabled(true);
            sendCarText.setBackgroundColor(-15805247);

            // Same invoice status rules as above, applied to the other button because checkCarText
            // is hidden here.
            if (order.getInvoiceStatus() != 0) {
                sendCarText.setEnabled(false);
                sendCarText.setBackgroundColor(-3355444);
                if (order.getInvoiceStatus() == 1) {

                    sendCarText.setText("发票申请中");
                } else if (order.getInvoiceStatus() == 2) {
                    sendCarText.setText("已开发票");
                }
            }
        } else if (specialOrderTypes.contains(order.getOrderType())) {
            // Swaps the car-handover layout for the pay-now and cancel layout.
            jingpinLayout.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.GONE);
            sendCarText.setVisibility(View.GONE);
            checkCarText.setVisibility(View.GONE);
            payText.setVisibility(View.GONE);
            //判断订单是否已删除
            if (order.isDeleted()) {
                // A deleted order keeps these buttons visible but disabled.
                payNowText.setEnabled(false);
                cancelText.setEnabled(false);
                payNowText.setBackgroundColor(-3355444);
                cancelText.setBackgroundColor(-3355444);
            }
            //根据订单的支付状态展示
            if (order.isPaid()) {
                // Paid orders keep only the goods-status link; unpaid orders keep pay-now and
                // cancel and hide that link.
                cancelText.setVisibility(View.GONE);
                payNowText.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            } else {
                goodsStatusText.setVisibility(View.GONE);
            }
        } else if (OrderStatus.PICK_CAR_TIME_CONFIRM.getValue() >= order.getStatus()) {
            // The remaining branches compare the status with two OrderStatus values: up to
            // PICK_CAR_TIME_CONFIRM, strictly between the two, equal to STAFF_VERIFY_CAR, and
            // above it.
            checkCarText.setText("同意送车");
            // A status of exactly -100 falls in this lowest range but keeps the button disabled.
            if (order.getStatus() == -100) {
                checkCarText.setBackgroundColor(-3355444);
                checkCarText.setEnabled(false);
            } else {
                checkCarText.setBackgroundColor(-11694110);
                checkCarText.setEnabled(true);
            }
            sendCarText.setText("验车");
            sendCarText.setBackgroundColor(-3355444);
            sendCarText.setEnabled(false);
        } else if (OrderStatus.PICK_CAR_TIME_CONFIRM.getValue() < order.getStatus() && OrderStatus.STAFF_VERIFY_CAR.getValue() > order.getStatus()) {
            // Between the two values the handover is shown as agreed, but the car check is not
            // open yet.
            checkCarText.setText("已同意送车");
            checkCarText.setEnabled(false);
            checkCarText.setBackgroundColor(-3355444);
            sendCarText.setText("验车");
            sendCarText.setBackgroundColor(-3355444);
            sendCarText.setEnabled(false);
        } else if (OrderStatus.STAFF_VERIFY_CAR.getValue() == order.getStatus()) {
            // The car check button is enabled only when the status equals STAFF_VERIFY_CAR.
            checkCarText.setText("已同意送车");
            checkCarText.setEnabled(false);
            checkCarText.setBackgroundColor(-3355444);
            sendCarText.setText("验车");
            sendCarText.setBackgroundColor(-11694110);
            sendCarText.setEnabled(true);
        } else if (OrderStatus.STAFF_VERIFY_CAR.getValue() < order.getStatus()) {
            // Above STAFF_VERIFY_CAR both steps show as done and stay disabled.
            checkCarText.setText("已同意送车");
            checkCarText.setEnabled(false);
            checkCarText.setBackgroundColor(-3355444);
            sendCarText.setText("已验车");
            sendCarText.setEnabled(false);
            sendCarText.setBackgroundColor(-3355444);
        }
    }

    //分享提示框
    public static AlertDialog shareDialog;

    /**
     * The dialog field is static and shared by every instance, so any dialog still showing is
     * dismissed first and at most one stays on screen from this path. Without an activity the
     * prompt is skipped.
     */
    private void showShareDialog() {
        if (getActivity() != null) {
            if (shareDialog != null && shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_order, null);
            shareDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialog).create();
            shareDialog.setView(dialogView);
            View latterView = dialogView.findViewById(R.id.tv_latter);
            View shareNowView = dialogView.findViewById(R.id.tv_share_now);
            latterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            shareNowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                    shareToWechat();
                }
            });
            shareDialog.show();
            // Overrides the window width after show; LayoutParams widths are in pixels.
            WindowManager.LayoutParams params = shareDialog.getWindow().getAttributes();
            params.width = 980;
            shareDialog.getWindow().setAttributes(params);
        }
    }

    /**
     * Registers a WeChat API instance and shows a bottom sheet; nothing is sent until the user
     * taps the share entry in it.
     */
    private void shareToWechat() {
        wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 底部弹窗，并分享给微信好友
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_dialog_share_wechat, null);
        View shareWechatLL = dialogContent.findViewById(R.id.ll_share_wechat);
        shareWechatLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored in the static field before the listener runs, so the listener can read
                // which order is being shared.
                shareOrderId = order.getId();
                if (shareListener != null) {
                    shareListener.onShare();
                }
                // The flag picks one of two page hosts; both pass the order id and the same title
                // and text.
                if (Environment.useEarthHost) {
                    sendWebpageToWx("https://admin.portal.example/earth.portal.example/h5/user-service-number/#/orderView?id=" + order.getId() + "&app=true",
                            "我在【优途出行】为您预约下单成功,快来查看吧！", "点击关注并绑定【优途出行】服务号,即可实时收取爱车的服务通知...", SendMessageToWX.Req.WXSceneSession);
                } else {
                    sendWebpageToWx("https://admin.portal.example/account.portal.example/h5/user-service-number/#/orderView?id=" + order.getId() + "&app=true",
                            "我在【优途出行】为您预约下单成功,快来查看吧！", "点击关注并绑定【优途出行】服务号,即可实时收取爱车的服务通知...", SendMessageToWX.Req.WXSceneSession);
                }

                // Closed after sendReq whatever its return value.
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogContent);
        dialog.show();
    }

    /**
     * Builds a webpage message with a thumbnail from the app's share icon. The timestamp gives
     * each request its own transaction id, and scene selects the target, a chat session at both
     * call sites.
     */
    private void sendWebpageToWx(String url, String title, String text, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.wx_share);
        // bitmapToBytes recycles the thumbnail bitmap, so it must not be used after this line.
        msg.thumbData = bitmapToBytes(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        wxApi.sendReq(req);
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument has no effect. With needRecycle
     * the caller's bitmap is recycled and must not be drawn again. The bytes are taken before the
     * stream closes, and a close failure is only printed.
     */
    public static byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 展示二维码
     */
    public void showQrCode(File file) {
        // 展示对话框
        if (qrCodeDialog == null) {
            // Built only while no dialog exists. If one is still open, a later file is not loaded
            // into it and the existing dialog is shown unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            View contentView = View.inflate(getContext(), R.layout.view_qr_code, null);
            CallalinImageView callalinImageView = (CallalinImageView) contentView.findViewById(R.id.iv_qrcode);
            callalinImageView.loadFromFile(file, R.mipmap.dh__image_load_default);
            builder.setView(contentView);
            qrCodeDialog = builder.create();
            qrCodeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal, by the user or by code, ends polling at the next check and
                    // lets showQrCode build a new dialog next time.
                    qrPending = false;
                    qrCodeDialog = null;
                }
            });
        }
        if (qrCodeDialog != null && !qrCodeDialog.isShowing()) {
            qrCodeDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Keeps the id for onResume and clears qrOrderId and qrPending, so a poll still running
        // ends its chain in scheduleQrPolling instead of going on in the background.
        stoppedQrOrderId = qrOrderId;
        qrOrderId = null;
        qrPending = false;
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host replaces this fragment when it restarts, so a QR code still shown would no
        // longer be polled.
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            // Dismissing here also fires the dismiss listener, which clears qrPending and
            // qrCodeDialog.
            qrCodeDialog.dismiss();
        }
    }
    /**
     * 下载内容
     */
    private void downloadQrCode(final HashMap<String, String> params) {
        // The map from fetchOrderQrCode must hold the encoded payload under content and the order
        // id under id. Decoding is asynchronous and ends in one of the two callbacks.
        QrDecoder.ResultCallback callback = new QrDecoder.ResultCallback() {
            @Override
            public void onDecoded(File file) {
                // Turns polling back on for the new code, since an earlier dismissal may have
                // cleared the flag.
                qrPending = true;
                showQrCode(file);
                qrOrderId = params.get("id");
                // 开始轮询二维码状态
                if (!qrPolling) {
                    // If a chain is already running, it picks up the new qrOrderId on its next
                    // scheduled round and no second chain starts.
                    qrPolling = true;
                    AsyncExecutor.execute(new QrStatusTask(OrderDetailFragment.this, qrOrderId));
                }
            }

            @Override
            public void onResultDelayed(File file) {
                // A delayed result counts as expired: polling stops and any open QR dialog closes.
                qrPending = false;
                DialogUtils.showToast("二维码已超时");
                if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
                    qrCodeDialog.dismiss();
                }
            }
        };
        QrDecoder.decodeAsync(params.get("content"), callback);
    }

    /**
     * 轮询状态
     */
    private void scheduleQrPolling() {
        // Called after each unverified or failed status check. The flag is checked again inside
        // the runnable because a dismiss or onStop can clear it during the 3000 ms wait, and the
        // chain then ends instead of querying again.
        if (qrPending) {
            ToastUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (qrPending && qrOrderId != null) {
                        AsyncExecutor.execute(new QrStatusTask(OrderDetailFragment.this, qrOrderId));
                    } else {
                        // Clearing qrPolling ends the chain, so onDecoded or onResume can start a
                        // new one.
                        qrPolling = false;
                    }
                }
            }, 3000L);
        } else {
            qrPolling = false;
        }
    }

    /**
     * 验证二维码成功后刷新并查看员工信息
     */
    public void onQrVerified(QRCodeStatus qrCodeStatus) {
        // Reloads the order so bindCarInfo refreshes the buttons, closes the QR dialog and ends
        // polling, then opens the staff info screen with the verified status.
        loadData();
        if (qrCodeDialog != null && qrCodeDialog.isShowing()) {
            qrCodeDialog.dismiss();
        }
        qrPending = false;
        qrPolling = false;
        CheckStaffInfoActivity.start(qrCodeStatus);
    }

    /**
     * Continues the poll loop after each unverified or failed check; in debug builds it also shows
     * a short toast on each round.
     */
    public void registerRefreshReceiver() {
        scheduleQrPolling();
        if (AppConfig.isDebug()) {
            com.blankj.utilcode.utils.ToastUtils.showShortToast(getContext(), "轮询");
        }
    }
    /**
     * 开始支付
     */
    private void startPayment(Boolean canPay) {
        // Null and false both count as not payable; only an explicit true opens the payment screen
        // with the id, branch price and order type.
        if (canPay != null && canPay) {
            OrderEntity order = orderDetail.getOrder();
            ToPayActivity.start(getActivity(), String.valueOf(order.getId()), order.getBranchPrice(), order.getOrderType());
        } else {
            DialogUtils.showToast("订单暂时不能支付");
        }
    }


    /**
     * The id goes into the arguments bundle under orderId, and the fragment is built through
     * instantiate with the application context.
     */
    public static Fragment newInstance(Long orderId) {
        Bundle bundle = new Bundle();
        bundle.putLong("orderId", orderId);
        return instantiate(AppConfig.getApplication(), OrderDetailFragment.class.getName(), bundle);
    }
    /**
     * 为fragment持有
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // ShareListener is optional, but a host without OrderListener fails attachment with an
        // IllegalArgumentException.
        if (context instanceof ShareListener) {
            shareListener = (OrderDetailFragment.ShareListener) context;
        }
        if (!(context instanceof OrderListener)) {
            throw new IllegalArgumentException("context must implements GetIsPaidListener");
        }
        orderListener = (OrderListener) context;
    }

    /**
     * With the listener cleared, a bind after detach skips the host notification.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        orderListener = null;
    }

    /**
     * Two tabs, order status then order info; only the info tab gets an arguments bundle, which
     * holds a tag entry.
     */
    @Override
    protected List<TabItem> getDelegates() {
        List<TabItem> tabs = new ArrayList<TabItem>();

        Bundle bundle = new Bundle();
        bundle.putString("tag", "");

        TabItem flowTabItem = new TabItem(new PagerSlidingTabStrip.Tab("订单状态", "订单状态"), OrderFlowFragment.class, null);
        tabs.add(flowTabItem);

        TabItem infoTabItem = new TabItem(new PagerSlidingTabStrip.Tab("订单信息", "订单信息"), OrderInfoFragment.class, bundle);
        tabs.add(infoTabItem);

        return tabs;
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("订单详情");
        // Restarts polling only if the fragment stopped during a poll and the QR dialog is still
        // showing; otherwise the saved id is dropped. The page start tracked here pairs with the
        // page end in onPause.
        if (stoppedQrOrderId != null && qrCodeDialog != null && qrCodeDialog.isShowing()) {
            qrOrderId = stoppedQrOrderId;
            qrPending = true;
            // A chain from before the stop may still be waiting; if so it continues with the
            // restored flags and no second chain starts.
            if (!qrPolling) {
                qrPolling = true;
                AsyncExecutor.execute(new QrStatusTask(OrderDetailFragment.this, qrOrderId));
            }
        }
        stoppedQrOrderId = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订单详情");
    }

    /**
     * 根据orderId 获取互动二维码
     */
    private static class QrContentTask extends WeakTask {
        private Long orderId;

        QrContentTask(OrderDetailFragment fragment, Long orderId) {
            super(fragment);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws InternalException {
            return fetchQrContent();
        }

        /**
         * Returns the map that downloadQrCode reads for its content and id entries.
         */
        public HashMap<String, String> fetchQrContent() throws InternalException {
            return new OrderPayApi().fetchOrderQrCode(orderId);
        }

        @Override
        public void onSuccess(Object o) {
            handleQrContent((HashMap<String, String>) o);
        }

        public void handleQrContent(HashMap<String, String> params) {
            ((OrderDetailFragment) getTarget()).downloadQrCode(params);
        }

        @Override
        public void onError(Exception e) {
            // On failure the QR flow stops here: no dialog is shown and no polling starts.
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取二维码内容失败（" + e.getMessage() + ")");
        }
    }
    /**
     * 轮询互动二维码扫码情况
     */
    private static class QrStatusTask extends WeakTask {
        /**
         * Fixed when the task is created; each later round is created from the fragment's current
         * qrOrderId.
         */
        private String orderId;

        QrStatusTask(OrderDetailFragment fragment, String orderId) {
            super(fragment);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws InternalException {
            return fetchQrStatus();
        }

        public QRCodeStatus fetchQrStatus() throws InternalException {
            return new OrderPayApi().fetchQrStatus(orderId);
        }

        @Override
        public void onSuccess(Object o) {
            handleQrStatus((QRCodeStatus) o);
        }

        public void handleQrStatus(QRCodeStatus status) {
            // A null status, or a null or false verify flag, counts as not yet scanned and
            // schedules another check.
            if (status != null && status.getVerify() != null && status.getVerify()) {
                ((OrderDetailFragment) getTarget()).onQrVerified(status);
            } else {
                ((OrderDetailFragment) getTarget()).registerRefreshReceiver();
            }
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // Errors do not end the loop: after the toast, the next check is scheduled just as for
            // an unverified result.
            DialogUtils.showToast(e.getMessage());
            ((OrderDetailFragment) getTarget()).registerRefreshReceiver();
        }
    }
    /**
     * 支付订单 检查是否可以支付
     */
    private static class PayOrderTask extends WeakTask {
        private Long orderId;

        PayOrderTask(OrderDetailFragment fragment, Long orderId) {
            super(fragment);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws InternalException {
            return payOrder();
        }

        public Boolean payOrder() throws InternalException {
            // Only asks the server whether the order can be paid; the payment itself starts in
            // startPayment.
            return new OrderApi().canPay(orderId);
        }

        @Override
        public void onSuccess(Object o) {
            onPayResult((Boolean) o);
        }

        /**
         * Both pay buttons are enabled again, whichever one was tapped.
         */
        public void onPayResult(Boolean canPay) {
            ((OrderDetailFragment) getTarget()).startPayment(canPay);
            ((OrderDetailFragment) getTarget()).payText.setEnabled(true);
            ((OrderDetailFragment) getTarget()).payNowText.setEnabled(true);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            ((OrderDetailFragment) getTarget()).payText.setEnabled(true);
            ((OrderDetailFragment) getTarget()).payNowText.setEnabled(true);
            // The buttons were enabled again just above, so the user can retry after this toast.
            DialogUtils.showToast("订单暂时不能支付（" + e.getMessage() + ")");
        }
    }

    /**
     * 取消订单
     */
    public final static class CancelOrderTask extends WeakTask {
        private Activity activity;
        private long orderId;
        private String reason;

        public CancelOrderTask(OrderDetailFragment target, long orderId, String reason) {
            super(target);
            this.activity = target.getActivity();
            this.reason = reason;
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return cancelOrder();
        }

        public Boolean cancelOrder() throws ApiException, HttpException, InternalException {
            // Uses the branch module's OrderApi, not the base one used for the payability check.
            Boolean isSuccess = new cn.solnetro.branch.order.api.OrderApi().cancelOrder(orderId, reason);
            return isSuccess;
        }

        @Override
        public void onSuccess(Object o) {
            onCancelResult((Boolean) o);
        }

        public void onCancelResult(Boolean isSuccess) {
            // A null or false result leaves the cancel dialog open and shows nothing.
            if (isSuccess != null && isSuccess) {
                DialogUtils.showToast("取消订单成功");
                ((OrderDetailFragment) getTarget()).cancelDialog.dismiss();
                ((OrderDetailFragment) getTarget()).payNowText.setEnabled(false);
                ((OrderDetailFragment) getTarget()).cancelText.setEnabled(false);
                ((OrderDetailFragment) getTarget()).payNowText.setBackgroundColor(-3355444);
                ((OrderDetailFragment) getTarget()).cancelText.setBackgroundColor(-3355444);
                // toggleSoftInput flips the keyboard state instead of only hiding it, so it runs
                // only when the activity window's soft input mode asks for a visible keyboard.
                if (((OrderDetailFragment) getTarget()).getActivity().getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) ((OrderDetailFragment) getTarget()).getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }

        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // The cancel dialog stays open after a failure, so the same reason can be sent again.
            DialogUtils.showToast("取消订单失败（" + e.getMessage() + "）");
        }
    }
}
