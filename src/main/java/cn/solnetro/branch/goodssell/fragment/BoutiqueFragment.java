package cn.solnetro.branch.goodssell.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.ui.DialogUtils;
import cn.solnetro.branch.R;
import cn.solnetro.branch.goodssell.adapter.GoodsSellAdapter;
import cn.solnetro.branch.goodssell.bean.Boutique;
import cn.solnetro.branch.goodssell.bean.ServiceSellVo;
import cn.solnetro.branch.goodssell.bean.VendorService;
import cn.solnetro.branch.order.activity.AppointmentInfoActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.branch.quote.bean.CreateOrderForm;

/**
 * 精品 tab of boutique retail: the boutique goods on sale, one vendor chosen per good; the total
 * and the rebate of the choice, then on to the appointment with a 精品 order.
 */
public class BoutiqueFragment extends Fragment {

    private RecyclerView contentList;
    private TextView amountView;
    private TextView rebateView;
    private TextView submitView;
    private final List<VendorService> selected = new ArrayList<>();
    private String totalPriceText;
    private String rebateText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boutique, container, false);
        contentList = (RecyclerView) view.findViewById(R.id.rv_content);
        contentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        amountView = (TextView) view.findViewById(R.id.tv_amount);
        rebateView = (TextView) view.findViewById(R.id.tv_rebate);
        submitView = (TextView) view.findViewById(R.id.tv_submit);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        AsyncExecutor.execute(new GoodsTask(this));
        return view;
    }

    private void showGoods(List<ServiceSellVo> goods) {
        GoodsSellAdapter adapter = new GoodsSellAdapter(goods == null ? new ArrayList<ServiceSellVo>() : goods, getActivity(), 0);
        adapter.setVendorSelectListener(new GoodsSellAdapter.VendorSelectListener() {
            @Override
            public void onVendorSelected(List<VendorService> source) {
                onSelectionChanged(source);
            }
        });
        contentList.setAdapter(adapter);
    }

    /**
     * Total is the sum of the chosen prices; the rebate the sum of rebate × price.
     */
    public void onSelectionChanged(List<VendorService> source) {
        selected.clear();
        selected.addAll(source);
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal rebate = BigDecimal.ZERO;
        for (VendorService vendorService : selected) {
            BigDecimal price = new BigDecimal(vendorService.getPrice());
            total = total.add(price);
            rebate = rebate.add(price.multiply(new BigDecimal(vendorService.getRebate())));
        }
        totalPriceText = "￥" + total.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        rebateText = "￥" + rebate.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
        amountView.setText("合计:" + totalPriceText);
        rebateView.setText("返利:" + rebateText);
        submitView.setText("下一步(" + selected.size() + ")");
    }

    private void submit() {
        if (selected.isEmpty()) {
            DialogUtils.showToast("请选择服务商品");
            return;
        }
        List<Long> refIds = new ArrayList<>();
        for (VendorService vendorService : selected) {
            refIds.add(vendorService.getId());
        }
        Boutique boutique = new Boutique();
        boutique.setSellType("精品");
        boutique.setRefIdList(refIds);
        CreateOrderForm form = new CreateOrderForm();
        form.setOrderType("精品");
        form.setBoutique(boutique);
        AppointmentInfoActivity.startWithPrice(getActivity(), form, null, totalPriceText, rebateText);
    }

    private static class GoodsTask extends WeakTask<BoutiqueFragment, List<ServiceSellVo>> {

        GoodsTask(BoutiqueFragment fragment) {
            super(fragment);
        }

        @Override
        public List<ServiceSellVo> call() {
            return new OrderApi().getServiceGoods("精品", "");
        }

        @Override
        public void onSuccess(List<ServiceSellVo> goods) {
            if (getTarget().isAdded()) {
                getTarget().showGoods(goods);
            }
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("获取精品列表失败（" + e.getMessage() + "）");
        }
    }
}
