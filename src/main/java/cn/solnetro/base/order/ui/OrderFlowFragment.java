/*
 * Lists an order's flow steps on a ListView page of the order detail pager. initViews sets up the
 * list with a spacer header and no dividers. The data is an OrderFlowInfo under "orderFlow", taken
 * from the arguments at creation or later through handleBundle. Each arrival swaps in a new
 * adapter from createAdapter. onResume and onPause report page start and end for analytics.
 */
package cn.solnetro.base.order.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.callalin.android.ui.framework.fragment.viewpager.listener.BundleListener;
import cn.solnetro.base.order.bean.OrderFlowInfo;
import cn.solnetro.base.order.bean.OrderFlowModel;
import cn.solnetro.base.order.flow.OrderFlowViewFactory;

import com.sawa.module.R;
import com.sawa.module.base.BaseFragment;
import cn.callalin.android.core.utils.DensityUtils;
import com.umeng.analytics.MobclickAgent;

public class OrderFlowFragment extends BaseFragment implements BundleListener {

  @Override
  protected void initViews(View view, Bundle savedInstanceState) {
    super.initViews(view, savedInstanceState);
    // The layout's root is the ListView itself, so the content view is cast directly.
    listView = (ListView) getContentView();
    View header = new View(getContext());
    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 21));
    view.setBackgroundColor(Color.WHITE);
    header.setLayoutParams(lp);
    // The spacer sits above the adapter rows without shifting adapter positions, so position 0 in
    // getView is still the first flow step.
    listView.addHeaderView(header);
    listView.setDividerHeight(0);
    // A page created after the flow arrived finds it in its arguments (the pager merges it there).
    if (getArguments() != null) {
      handleBundle(getArguments());
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.view_listview;
  }

  private ListView listView;

  protected BaseAdapter createAdapter(final OrderFlowInfo info) {
    // One factory is made per OrderFlowInfo. getItem returns the position, not the model.
    final OrderFlowViewFactory factory = OrderFlowViewFactory.create(info);
    return new BaseAdapter() {
      @Override
      public int getCount() {
        return info.getOrderFlowModel().size();
      }

      @Override
      public Object getItem(int position) {
        return position;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        // A new row view is built on every call instead of reusing convertView, and only the first
        // step is passed true as the factory's flag.
        return factory.buildView((OrderFlowModel) info.getOrderFlowModel().get(position), position == 0);
      }
    };
  }

  @Override
  public void handleBundle(Bundle bundle) {
    OrderFlowInfo orderFlow = (OrderFlowInfo) bundle.getSerializable("orderFlow");
    // A bundle without this key leaves the current adapter in place.
    if (orderFlow != null) {
      // 设置列表数据
      listView.setAdapter(createAdapter(orderFlow));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onPageStart("订单状态页面");
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("订单状态页面");
  }
}
