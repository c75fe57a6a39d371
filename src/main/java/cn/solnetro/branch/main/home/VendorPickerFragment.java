/*
 * Lists vendors page by page through the list-fragment framework, 10 per page starting from page
 * 1. The page fetcher pulls each page from OrderApi, and the adapter shows each vendor's name.
 * Tapping a row broadcasts the chosen vendor's name and id under the action
 * "cn.solnetro.branch.ORIGIN_vendor", then finishes the host activity.
 */
package cn.solnetro.branch.main.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.view.ItemViewHolder;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.base.enquiry.bean.VendorEntity;

import java.util.List;

public class VendorPickerFragment extends cn.callalin.android.ui.framework.fragment.AsyncListFragment<VendorEntity> {

    @Override
    protected cn.callalin.android.ui.framework.fetcher.PageFetcher<VendorEntity> createPageFetcher() {
        return new cn.callalin.android.ui.framework.fetcher.PageFetcher<VendorEntity>() {
            @Override
            protected List<VendorEntity> loadPage(PageModel pageModel) {
                // On any exception a toast shows the message, the error is logged, and null is
                // returned for that page.
                List<VendorEntity> list = null;
                try {
                    list = new OrderApi().getVendorList(pageModel.getPage());
                } catch (Exception e) {
                    cn.callalin.android.core.ui.DialogUtils.showToast("获取维修厂列表失败（"+e.getMessage()+"）");
                    cn.callalin.android.core.utils.LogUtils.warn("VendorPickerFragment", e);
                }
                return list;
            }
        };
    }

    @Override
    protected cn.callalin.android.ui.framework.card.ItemListAdapter<VendorEntity> createAdapter() {
        return new cn.callalin.android.ui.framework.card.ItemListAdapter<VendorEntity>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final VendorEntity vendor = getItem(position);
                // Builds the row holder from convertView, so recycled row views are passed back
                // in.
                ItemViewHolder holder = ItemViewHolder.create(convertView);

                holder.setName(vendor.getName()).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction("cn.solnetro.branch.ORIGIN_vendor");
                        // The name goes under "SelectInsuranceCompany" and the id under
                        // "SelectId"; a receiver must read these exact keys along with the action.
                        intent.putExtra("SelectInsuranceCompany", vendor.getName());
                        intent.putExtra("SelectId",vendor.getId());
                        BroadcastHelper.getManager().sendIntent(intent);
                        // The activity is finished right after the broadcast is sent, so a row tap
                        // always ends the picker.
                        getActivity().finish();
                    }
                });

                return holder.getItemView();
            }
        };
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
    protected int getLayoutResId() {
        return R.layout.fragment_async_list;
    }
}
