/*
 * Shows one tab's page of orders as a paged list, with a search box whose keyword switches loading
 * from the plain status list to a search. The tab's status comes from the fragment arguments and
 * drives four things: which orders are loaded, which analytics page name is reported, whether a
 * completed order shows its action buttons, and the status text each row gets. A local broadcast
 * or a submitted verification code both call tryLoad to reload the list. Two static tasks send
 * remind and verification-code requests through OrderApi and report the outcome with toasts.
 */
package cn.solnetro.branch.order.insurance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.card.ItemListAdapter;
import cn.callalin.android.ui.framework.fetcher.PageFetcher;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.fragment.AsyncListFragment;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.DateUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.InvoiceActivity;
import cn.solnetro.branch.common.activity.VerifyCancelActivity;
import cn.solnetro.branch.common.view.OrderItemHolder;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.activity.OrderDetailActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.bean.OrderItem;
import cn.solnetro.branch.utils.KeyboardUtils;

import com.alibaba.fastjson.JSON;
import cn.callalin.android.core.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Paged list of orders for one status tab, built on AsyncListFragment's fetcher and adapter hooks.
 */
public class OrderListFragment extends AsyncListFragment<OrderItem> {


    /**
     * Holds only the most recently loaded page, which is overwritten by each loadPage call.
     */
    private List<OrderItem> orders;
    private EditText searchBox;
    private BroadcastReceiver refreshReceiver;
    /**
     * Null or empty means plain listing; any other value makes loadPage search instead.
     */
    private String keyword;
    /**
     * Tab index 0–4 as set by OrderTabFragment; it picks the loaded status, the analytics page
     * name and whether the completed-order actions are shown.
     */
    private int status = 0;
    /**
     * The arguments built by OrderTabFragment carry no "type" key, so in that case this stays null
     * and is passed as null to OrderApi.
     */
    private String type;
    private Context activity;
    /**
     * Read once, when the fragment object is created, so login info with a broker must already
     * exist at that point; the adapter compares it for every completed-order row.
     */
    private String brokerMainType = JavaLoginInfo.get().getBroker().getMainType();

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        // getInt yields 0 when the key is absent, which selects the "all orders" tab behaviour.
        status = getArguments().getInt("status");
        type = getArguments().getString("type");

        // Any broadcast on the refresh action reloads the list through tryLoad; it is unregistered
        // in onDestroy so a destroyed fragment is not reloaded.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tryLoad();
            }
        };
        // Kept so the IME search handler can reach the input method service.
        activity = getActivity();
        setupListView();
        BroadcastHelper.getManager().registerReceiver(refreshReceiver, "cn.solnetro.branch.REFRESH");
    }

    @Override
    protected PageFetcher<OrderItem> createPageFetcher() {
        return new PageFetcher<OrderItem>() {

            // Runs once per requested page: page numbers start at 1 and each page holds 10 items,
            // as set below.
            @Override
            protected List<OrderItem> loadPage(PageModel pageModel) {
                try {
                    // Without a keyword the list is filtered only by type and status; with one,
                    // the same filters plus the keyword go to the search call.
                    if (TextUtils.isEmpty(keyword)) {
                        orders = new OrderApi().getOrderList(type, status, pageModel.getPage());
                        Log.e("DBG", "ListJson:" + JSON.toJSONString(orders));
                    } else {
                        orders = new OrderApi().searchOrderList(type, status, pageModel.getPage(), keyword);
                    }
                    return orders;
                } catch (Exception e) {
                    DialogUtils.showToast("获取订单列表失败" + "（" + e.getMessage() + "）");
                    LogUtils.stackTraceToString(e);
                }
                return null;
            }
        };
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        BroadcastHelper.getManager().unregister(refreshReceiver);
    }

    /**
     * Hides the keyboard before pausing so it does not stay open over the next screen, then closes
     * the analytics page opened in onResume.
     */
    @Override
    public void onPause() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
        super.onPause();

        // These names must match the ones passed to onPageStart in onResume, one per tab status; a
        // status outside 0–4 reports nothing in either method.
        if (status == 0) {
            MobclickAgent.onPageEnd("我的订单");
        } else if (status == 1) {
            MobclickAgent.onPageEnd("服务中页面");
        } else if (status == 2) {
            MobclickAgent.onPageEnd("待付款页面");
        } else if (status == 3) {
            MobclickAgent.onPageEnd("已完成页面");
        } else if (status == 4) {
            MobclickAgent.onPageEnd("已取消页面");
        }
    }


    @Override
    protected ItemListAdapter<OrderItem> createAdapter() {
        return new ItemListAdapter<OrderItem>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Builds one row per call through OrderItemHolder, reusing convertView when the
                // holder allows it.
                final OrderItem item = getItem(position);
                OrderItemHolder holder = OrderItemHolder.from(convertView);
                // The tab status, not the item's own status, is passed as a string to
                // setOrderStatus together with the display text.
                final String curStatus = status + "";
                String name = item.getCarName();
                String time = String.format("<font color='#666666'>订单时间：</font>%s", DateUtils.formatTimestamp(item.getCreateTime()));
                String count = String.format("<font color='#666666'>订单类型：</font>%s", item.getDisplayType());
                String content = String.format("<font color='#666666'>订单内容：</font>%s", StringUtils.isEmpty(item.getOrderContent()) ? "暂无" : item.getOrderContent());
                String tips = item.getTrips();

                // Prefers the VIN and falls back to the plate number when the VIN is null or
                // empty.
                String carNo = TextUtils.isEmpty(item.getVinNo()) ? item.getCarNo() : item.getVinNo();

                String cancelReason = item.getCancelReason();
                String cancelReasonFormatText = String.format("<font color='#666666'>取消原因：</font>%s", cancelReason);
                // A deleted item is always shown as cancelled, whatever its status description
                // says; an empty tip leaves the tips line as an empty string.
                holder.setCarBrand(StringUtils.isEmpty(name) ? "暂无车型" : name)
                        .setCarLogo(item.getLogoUrl())
                        .setCarNo(carNo)
                        .setOrderStatus(item.isDeleted() ? "已取消" : item.getStatusDesc(), curStatus)
                        .setCreateTime(time)
                        .setSource(count)
                        .setTrips(TextUtils.isEmpty(tips) ? "" : String.format("<font color='#666666'>温馨提示：</font>%s", tips))
                        .setRootClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The last argument 0 marks an opening from the order list, while
                                // RefundListFragment passes 1.
                                OrderDetailActivity.start(getActivity(), item.getId(), item.getOrderType(), item.getStatus(), 0);
                            }
                        })
                        .setDesc(content);

                // The cancel line is set only when a reason exists, so an empty reason does not
                // show the label with a blank value.
                if (StringUtils.isNotEmpty(cancelReason)) {
                    holder.setCancelInfo(cancelReasonFormatText);
                }
                // Status 3 is the completed tab; only here are the operation buttons shown.
                if (status == 3) {
                    holder.setOperationVisible(true);
                    // Only insurance-type orders get the remind and verification-code actions.
                    if ("保险".equals(item.getOrderType())) {
                        holder.setRemindAction("提醒出单", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 提醒出单
                                AsyncExecutor.execute(new RemindTask(OrderListFragment.this, item.getId()));
                            }
                        }).setSubmitCodeAction("回填验证码", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 回填验证码
                                showVerifyCodeDialog(getActivity(), "", item.getId());
                            }
                        });
                    }

                    // A null invoice status is mapped to -1, which falls through to the "invoice
                    // issued" label; for example null → -1 → else branch, with no click handler.
                    Integer invoiceStatus = item.getInvoiceStatus();
                    int realInvoiceStatus = invoiceStatus == null ? -1 : invoiceStatus;
                    // 0 allows applying for an invoice, 1 means an application is pending, and
                    // every other value is shown as issued without a click action.
                    if (realInvoiceStatus == 0) {
                        holder.setInvoiceAction("开发票", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 开发票
                                InvoiceActivity.start(getActivity(), item.getCarNo(), item.getId());
                            }
                        });
                    } else if (realInvoiceStatus == 1) {
                        holder.setInvoiceAction("发票申请中", null);
                    } else {
                        holder.setInvoiceAction("已开发票", null);
                    }
                    // For one broker main type, the invoice button set just above is replaced by
                    // the supplement status text; the click handler acts only when that text is
                    // one of two voucher states.
                    if (brokerMainType.equals("花生好车经纪人")) {
                        holder.setInvoiceAction(TextUtils.isEmpty(item.getSupplementStatus()) ? "" : item.getSupplementStatus(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty supplement status makes the button do nothing.
                                if (TextUtils.isEmpty(item.getSupplementStatus()))
                                    return;
                                if (item.getSupplementStatus().equals("相关凭证") || item.getSupplementStatus().equals("凭证已驳回")) {
                                    VerifyCancelActivity.start(getActivity(), item.getId());
                                }
                            }
                        });
                    }

                }
                return holder.getView();
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_async_list;
    }

    /**
     * Page mode with start page 1 and size 10: the fetcher asks for pages 1, 2, 3 and so on, ten
     * orders each.
     */
    @Override
    protected PageModel.PageMode getPageMode() {
        return PageModel.PageMode.PAGE;
    }

    @Override
    protected int getStartPage() {
        return 1;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    /**
     * Shows a dialog for a 6-digit verification code; a non-empty code is filled in with the
     * cursor placed at its end, and a submitted code starts a VerifyCodeTask for the order.
     */
    private void showVerifyCodeDialog(Activity activity, String code, final long orderId) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle("回填验证码");
        final EditText inputText = new EditText(activity);
        inputText.setBackgroundColor(Color.TRANSPARENT);
        inputText.setPadding(DensityUtils.dipToPx(activity, 24), DensityUtils.dipToPx(activity, 12),
                DensityUtils.dipToPx(activity, 12), DensityUtils.dipToPx(activity, 12));
        inputText.setGravity(Gravity.TOP);
        if (StringUtils.isNotEmpty(code)) {
            inputText.setText(code);
            inputText.setSelection(code.length());
        }
        // The length filter stops input at 6 characters, and the button handler below rejects
        // anything shorter.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        inputText.setFilters(filters);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The keyboard is hidden before reading the text so it does not stay open after
                // the dialog closes.
                KeyboardUtils.hideKeyboard(inputText);
                String input = inputText.getText().toString();
                if (!StringUtils.isEmpty(input) && input.length() == 6) {
                    AsyncExecutor.execute(new VerifyCodeTask(OrderListFragment.this, input, orderId));
                } else {
                    DialogUtils.showToast("请输入6位验证码");
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setView(inputText);
        builder.create().show();
    }


    /**
     * Wires the search box: a clear icon that appears only while there is text, touch-to-clear on
     * that icon, and IME search that sets the keyword and reloads.
     */
    private void setupListView() {
        final String curStatus = status + "";
        searchBox = (EditText) findContentView(R.id.et_order_search);
        // Index 0 is the left drawable (search icon) and index 2 the right one (clear icon); both
        // are captured once so the clear icon can be put back after being removed.
        final Drawable searchIcon = searchBox.getCompoundDrawables()[0];
        final Drawable deleteIcon = searchBox.getCompoundDrawables()[2];
        // An empty box starts without the clear icon.
        if (searchBox.getText().toString().trim().length() == 0) {
            searchBox.setCompoundDrawables(searchIcon, null, null, null);
        }
        if (TextUtils.isEmpty(curStatus)) {
            searchBox.setVisibility(View.GONE);
        }
        // Returns false in every case so the EditText still handles the touch itself, for focus
        // and cursor placement.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawableRight = searchBox.getCompoundDrawables()[2];
                if (drawableRight != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // The touch counts only if it lands on the right drawable: for example width
                    // 600, right padding 20 and icon width 40 give a threshold of 540, so x = 550
                    // clears the text.
                    if (event.getX() > searchBox.getWidth() - searchBox.getPaddingRight() - drawableRight.getIntrinsicWidth()) {
                        searchBox.setText("");
                        return false;
                    }
                }
                return false;
            }
        });

        searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Whatever the box holds becomes the keyword, so searching with an empty box
                    // clears the keyword and the next load is the plain list again.
                    keyword = searchBox.getText().toString();
                    refreshData();
                    // 隐藏键盘
                    InputMethodManager manager = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
                    manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });

        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Removes the clear icon when the text becomes empty, keeping the current left
                // drawable, and restores both captured icons once there is text.
                if (s.length() == 0) {
                    searchBox.setCompoundDrawables(searchBox.getCompoundDrawables()[0], null, null, null);
                } else {
                    searchBox.setCompoundDrawables(searchIcon, null, deleteIcon, null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens the analytics page that onPause closes, using the same name for each status.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (status == 0) {
            MobclickAgent.onPageStart("我的订单");
        } else if (status == 1) {
            MobclickAgent.onPageStart("服务中页面");
        } else if (status == 2) {
            MobclickAgent.onPageStart("待付款页面");
        } else if (status == 3) {
            MobclickAgent.onPageStart("已完成页面");
        } else if (status == 4) {
            MobclickAgent.onPageStart("已取消页面");
        }
    }


    /**
     * Asks the server to remind about issuing the given order, toasting on success and on error.
     */
    private static class RemindTask extends WeakTask {

        private long orderId;

        public RemindTask(OrderListFragment fragment, long orderId) {
            super(fragment);
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return requestRemind();
        }

        public Boolean requestRemind() throws ApiException, HttpException, InternalException {
            // The Boolean from OrderApi is returned as the task result and cast back in onSuccess.
            return new OrderApi().remindOrder(orderId);
        }

        @Override
        public void onSuccess(Object result) {
            onRemindResult((Boolean) result);
        }

        public void onRemindResult(Boolean result) {
            // A toast appears only for true; false or null ends without any message.
            if (result != null && result) {
                DialogUtils.showToast("已提醒出单");
            }
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("提醒出单失败" + "（" + e.getMessage() + "）");
        }
    }

    /**
     * Submits a verification code for an order and reloads the owning fragment's list afterwards.
     */
    private static class VerifyCodeTask extends WeakTask {

        private String code;
        private Long orderId;

        public VerifyCodeTask(OrderListFragment fragment, String code, long orderId) {
            super(fragment);
            this.code = code;
            this.orderId = orderId;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return submitVerifyCode();
        }

        public Boolean submitVerifyCode() throws ApiException, HttpException, InternalException {
            // The code has already been checked to be exactly 6 characters by the dialog before
            // this task is created.
            return new OrderApi().updateOrder(code, orderId);
        }

        @Override
        public void onSuccess(Object result) {
            onVerifySuccess((Boolean) result);
        }

        /**
         * The Boolean result is not checked: any successful call shows the submitted toast and
         * then triggers tryLoad on the fragment held by the task.
         */
        public void onVerifySuccess(Boolean result) {
            DialogUtils.showToast("您的订单验证码已提交");
            ((OrderListFragment) getTarget()).tryLoad();
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("提交验证码出现一个错误" + "（" + e.getMessage() + ")");
        }
    }
}
