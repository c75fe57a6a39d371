package cn.solnetro.branch.goodssell.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.List;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.goodssell.activity.ActivityActivity;
import cn.solnetro.branch.goodssell.bean.ServiceSellVo;
import cn.solnetro.branch.order.api.OrderApi;

/**
 * 活动 tab of boutique retail: the partner (shop) order number of an activity sale is looked up;
 * its services open the activity-sale order.
 */
public class ActivitySellFragment extends Fragment {

    private EditText orderNoInput;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_sell, container, false);
        orderNoInput = (EditText) view.findViewById(R.id.et_order_no);
        view.findViewById(R.id.tv_query).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String orderNo = orderNoInput.getText().toString().trim();
                if (StringUtils.isEmpty(orderNo)) {
                    DialogUtils.showToast("请输入订单号");
                    return;
                }
                AsyncExecutor.execute(new GoodsTask(ActivitySellFragment.this, orderNo));
            }
        });
        return view;
    }

    private void openActivityOrder(List<ServiceSellVo> goods, String orderNo) {
        if (ListUtils.isEmpty(goods)) {
            DialogUtils.showToast("该订单没有可用的活动服务");
            return;
        }
        ActivityActivity.start(getActivity(), goods, orderNo, 0);
    }

    private static class GoodsTask extends WeakTask<ActivitySellFragment, List<ServiceSellVo>> {

        private final String orderNo;

        GoodsTask(ActivitySellFragment fragment, String orderNo) {
            super(fragment);
            this.orderNo = orderNo;
        }

        @Override
        public List<ServiceSellVo> call() {
            return new OrderApi().getServiceGoods("活动", orderNo);
        }

        @Override
        public void onSuccess(List<ServiceSellVo> goods) {
            if (getTarget().isAdded()) {
                getTarget().openActivityOrder(goods, orderNo);
            }
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("查询订单失败（" + e.getMessage() + "）");
        }
    }
}
