/*
 * Lists refunds for one status in the same list-and-search layout as the orders tab, with rows
 * built by OrderItemHolder. The status and type come from the fragment arguments; the loader
 * fetches by status code, or by the typed text as a status text once a search has been made. A
 * local refresh broadcast triggers tryLoad, and tapping a row opens the detail screen in refund
 * mode with the whole item.
 */
package cn.solnetro.branch.order.insurance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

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
import cn.solnetro.branch.common.view.OrderItemHolder;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.order.activity.OrderDetailActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.order.bean.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Refund variant of the order list: it shares the row holder and search wiring, but has no per-row
 * actions and no analytics page tracking.
 */
public class RefundListFragment extends AsyncListFragment<OrderItem> {



    /**
     * Only the last loaded list is kept, overwritten by each load.
     */
    private List<OrderItem> orders;
    private EditText searchBox;
    private BroadcastReceiver refreshReceiver;
    /**
     * Null or empty loads by status code; otherwise the text is sent as a status text.
     */
    private String keyword;
    private int status;
    private String type;
    private Context activity;
    /**
     * Read at construction, so login info with a broker must exist when the fragment is created.
     */
    private String brokerMainType = JavaLoginInfo.get().getBroker().getMainType();

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);

        status = getArguments().getInt("status");
        type = getArguments().getString("type");
        Log.e("DBG","status:"+status);
        Log.e("DBG","Type:"+type);
        // A broadcast on the refresh action reloads via tryLoad; the receiver is unregistered in
        // onDestroy.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tryLoad();
            }
        };
        activity = getActivity();
        setupListView();
        BroadcastHelper.getManager().registerReceiver(refreshReceiver, "cn.solnetro.branch.REFRESH");
    }

    @Override
    protected PageFetcher<OrderItem> createPageFetcher() {
        return  new PageFetcher<OrderItem>() {
            @Override
            protected List<OrderItem> loadPage(PageModel pageModel) {
                try {
                    // Neither call takes the page number: the whole list comes with the first page,
                    // and a later page brings nothing more. The keyword is sent as a status text
                    // rather than a free search.
                    if (pageModel.getPage() > getStartPage())
                        return new ArrayList<>();
                    // The branch mirrors the search box state: an empty keyword falls back to the
                    // status code taken from the arguments.
                    if (TextUtils.isEmpty(keyword))
                        orders = new OrderApi().getRefundListByStatusCode(status);
                    else
                        orders = new OrderApi().getRefundListByStatusText(keyword);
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

    @Override
    protected ItemListAdapter<OrderItem> createAdapter() {
        return new ItemListAdapter<OrderItem>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final OrderItem item = getItem(position);
                OrderItemHolder holder = OrderItemHolder.from(convertView);
                final String curStatus = status + "";
                String name = item.getCarName();
                String time = String.format("<font color='#666666'>退款时间：</font>%s",  DateUtils.formatTimestamp(item.getCreateTime()));
                String count = String.format("<font color='#666666'>退款类型：</font>%s", item.getDisplayType());
                // Uses the item's general content field, with a placeholder when it is empty.
                String content = String.format("<font color='#666666'>退款内容：</font>%s", StringUtils.isEmpty(item.getContent()) ? "暂无" : item.getContent());

                // The VIN wins when present; otherwise the plate number is shown.
                String carNo = TextUtils.isEmpty(item.getVinNo()) ? item.getCarNo() : item.getVinNo();

                String cancelReason = item.getCancelReason();
                String cancelReasonFormatText = String.format("<font color='#666666'>取消原因：</font>%s", cancelReason);
                holder.setCarBrand(StringUtils.isEmpty(name) ? "暂无车型" : name)
                        .setCarLogo(item.getLogoUrl())
                        .setCarNo(carNo)
                        .setOrderStatus(item.getStatusDesc(), curStatus)
                        .setCreateTime(time)
                        .setSource(count)
                        .setRootClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens the detail screen by the item's order id with mode 1 and
                                // passes the item itself.
                                OrderDetailActivity.startWithType(getActivity(), item.getOrderId(), item.getOrderType(), item.getStatus(), 1,item);
                            }
                        })
                        .setDesc(content);

                // The cancel line is set only for a non-empty reason.
                if (StringUtils.isNotEmpty(cancelReason)) {
                    holder.setCancelInfo(cancelReasonFormatText);
                }
                return holder.getView();
            }
        };
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_async_list;
    }

    @Override
    protected PageModel.PageMode getPageMode() {
        return PageModel.PageMode.PAGE;
    }

    /**
     * Page mode starting at 1; since the loader returns an empty list for every page after the
     * first, only page 1 ever holds data.
     */
    @Override
    protected int getStartPage() {
        return 1;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    /**
     * Same search box wiring as the order list: a clear icon shown only while there is text,
     * clearing on tap, and IME search that updates the keyword and reloads.
     */
    private void setupListView() {
        final String curStatus = status + "";
        searchBox = (EditText) findContentView(R.id.et_order_search);
        // Index 0 is the left search icon and index 2 the right clear icon, captured once so the
        // clear icon can be restored after being removed.
        final Drawable searchIcon = searchBox.getCompoundDrawables()[0];
        final Drawable deleteIcon = searchBox.getCompoundDrawables()[2];
        if (searchBox.getText().toString().trim().length() == 0) {
            searchBox.setCompoundDrawables(searchIcon, null, null, null);
        }
        // status + "" is never empty, so this makes the box visible whatever the layout set.
        if (!TextUtils.isEmpty(curStatus)) {
            searchBox.setVisibility(View.VISIBLE);
        }
        // Returns false in every case so the EditText still processes the touch normally.
        searchBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Drawable drawableRight = searchBox.getCompoundDrawables()[2];
                if (drawableRight != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Clears only when the touch lands within the right drawable's width from the
                    // right padding edge.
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
                    // An empty box stores an empty keyword, which sends the next load back to the
                    // status-code list.
                    keyword = searchBox.getText().toString();
                    // 搜索，不限定订单状态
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
                // When the text becomes empty the clear icon is dropped and the current left
                // drawable kept; otherwise both captured icons are set.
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


}
