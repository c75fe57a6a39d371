/*
 * Shows one tab's paged list of rush orders. The "tab" argument goes with each page number to
 * RushApi.listOrders, with paging set to PAGE mode, start page 1 and page size 10. The adapter
 * fills an OrderItemHolder per row and opens a different screen depending on the order's status. A
 * broadcast receiver reloads the list through tryLoad and is unregistered in onDestroy.
 */
package cn.solnetro.branch.rush.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.card.ItemListAdapter;
import cn.callalin.android.ui.framework.fetcher.PageFetcher;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.fragment.AsyncListFragment;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.login.bean.JavaLoginInfo;
import cn.solnetro.branch.rush.OrderItemHolder;
import cn.solnetro.branch.rush.RushApi;
import cn.solnetro.branch.rush.activity.RoutePlanActivity;
import cn.solnetro.branch.rush.activity.TestOrderDetail;
import cn.solnetro.branch.rush.bean.RushOrderItemBean;

import java.util.List;

/**
 * 功能：订单列表内容
 */
public class OrderListFragment extends AsyncListFragment<RushOrderItemBean> {
    /**
     * Read when the fragment object is constructed, so the login info and its broker must already
     * exist at that point.
     */
    private String mainType = JavaLoginInfo.get().getBroker().getMainType();
    private int tabIndex;
    private Context context;
    private BroadcastReceiver refreshReceiver;
    /**
     * Holds only the most recent page, and each loadPage call overwrites it.
     */
    private List<RushOrderItemBean> orders;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // The index OrderTabFragment stores under "tab", from 0 to 3 in TAB_TITLES order.
        tabIndex = getArguments().getInt("tab");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                tryLoad();
            }
        };

        context = getActivity();
        findContentView(R.id.et_order_search).setVisibility(View.GONE);
        // Every list instance registers for "cn.solnetro.branch.REFRESH" and reloads on it. The
        // pairing unregister is in onDestroy, so the receiver stays live for the fragment's whole
        // lifetime.
        BroadcastHelper.getManager().registerReceiver(refreshReceiver, "cn.solnetro.branch.REFRESH");
    }

    @Override
    protected PageFetcher<RushOrderItemBean> createPageFetcher() {
        return new PageFetcher<RushOrderItemBean>() {
            @Override
            protected List<RushOrderItemBean> loadPage(PageModel pageModel) {
                List<RushOrderItemBean> models = null;
                try {
                    RushApi api = new RushApi();

                    // The page number starts at 1, matching getStartPage.
                    orders = api.listOrders(pageModel.getPage(), tabIndex);
                    models = orders;
                } catch (Exception e) {
                    DialogUtils.showToast("获取订单列表失败：请求网络失败");
                    LogUtils.stackTraceToString(e);
                }

                return models;
            }
        };
    }

    @Override
    protected ItemListAdapter<RushOrderItemBean> createAdapter() {
        return new ItemListAdapter<RushOrderItemBean>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final RushOrderItemBean item = getItem(position);
                OrderItemHolder holder = OrderItemHolder.from(convertView);

                String distance = "距您" + item.getDistance();
                String orderType = item.getOrderType();
                String orderStatus = item.getStatusDesc();
                // Orders without an appointment time get an empty string instead of a formatted
                // date.
                String appointTime = item.getAppointTime() != null ? DateUtils.formatFullDateTime(item.getAppointTime().longValue()) : "";
                String address = "服务地址:" + item.getAddress();
                String carNum = "服务车辆:" + item.getCarNum() + "辆";
                String type = "车型车系:" + item.getCarInfo();
                String plate = "车牌号码:" + item.getCarNo();
                holder
                        .setTitle(distance)
                        .setRushOrderType(getActivity(), orderType)
                        .setOrderStatus(orderStatus)
                        .setAppointTime(appointTime)
                        .setServiceAddress(address)
                        .setCarNum(carNum)
                        .setCarType(type)
                        .setPlate(plate)
                        .setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 按订单状态打开不同页面
                                if (item.getStatus() == 20) {
                                    // Status 20 opens TestOrderDetail in mode 1, and status 10
                                    // opens route planning. Every other status starts the detail
                                    // with status 0 for a result under request code 33.
                                    TestOrderDetail.start(getActivity(), 1, String.valueOf(item.getId()));
                                } else if (item.getStatus() == 10) {
                                    RoutePlanActivity.startRoutePlan(getActivity(), String.valueOf(item.getId()));
                                } else {

                                    Intent intent = new Intent(getActivity(), TestOrderDetail.class);
                                    intent.putExtra("status", 0);
                                    intent.putExtra("id", String.valueOf(item.getId()));
                                    startActivityForResult(intent, 33);
                                }
                            }
                        });
                return holder.getView();
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initViews.
        BroadcastHelper.getManager().unregister(refreshReceiver);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_async_list;
    }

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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The check is on the result code. When the launched screen returns 33, the hosting
        // activity is finished too.
        if (resultCode == 33) {
            getActivity().finish();
        }
    }
}
