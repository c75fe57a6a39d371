/*
 * Shows a paged list of account records. The fetcher loads one page per request through
 * AccountApi, starting at page 1 with 10 records a page. The adapter binds each record into a row
 * view that may be reused. A presenter stored in the row's tag does the binding, so it is created
 * once per row. When there are no records, the list shows the no-records message resource.
 */
package cn.solnetro.branch.pay.account2;

import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.card.ItemListAdapter;
import cn.callalin.android.ui.framework.fetcher.PageFetcher;
import cn.callalin.android.ui.framework.fetcher.page.PageModel;
import cn.callalin.android.ui.framework.fragment.AsyncListFragment;
import cn.callalin.android.ui.framework.mvp.ItemView;
import cn.solnetro.base.common.helper.DateUtils;
import cn.solnetro.base.common.mvp.BasePresenter;
import cn.solnetro.branch.R;
import cn.solnetro.branch.util.StringUtils;
import cn.solnetro.branch.pay.account.AccountApi;
import cn.solnetro.branch.pay.bean.AccountRecord;

import java.util.List;

public class AccountRecordFragment extends AsyncListFragment<AccountRecord> {
    @Override
    protected PageFetcher<AccountRecord> createPageFetcher() {
        // loadPage runs once for each page the framework asks for. The page number comes straight
        // from the PageModel, so the first call asks the API for page 1.
        return new PageFetcher<AccountRecord>() {
            @Override
            protected List<AccountRecord> loadPage(PageModel pageModel) {
                List<AccountRecord> result = null;
                try {
                    AccountApi api = new AccountApi();
                    result = api.listAccountRecords(pageModel.getPage());
                } catch (Exception e) {
                    // Any failure is logged and shown as a toast with the exception message. The
                    // method then returns null instead of rethrowing.
                    LogUtils.stackTraceToString(e);
                    DialogUtils.showToast("" + e.getMessage() + "");
                }
                return result;
            }
        };
    }

    @Override
    protected ItemListAdapter<AccountRecord> createAdapter() {
        ItemListAdapter<AccountRecord> adapter = new ItemListAdapter<AccountRecord>() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is offered. The presenter for that
                // row is created once here and kept in the view tag under account_detail_vm, so a
                // recycled row reuses it.
                if (convertView == null) {
                    convertView = View.inflate(AccountRecordFragment.this.getContext(), R.layout.view_account_detail_item, null);
                    // The final copy lets the anonymous ItemView hand this exact row view back to
                    // the presenter.
                    final View itemView = convertView;
                    convertView.setTag(R.id.account_detail_vm, new AccountItemPresenter(new ItemView() {
                        @Override
                        public View getView() {
                            return itemView;
                        }
                    }));
                }
                // Every call rebinds the record at this position, because a recycled row still
                // shows the previous record's values.
                AccountItemPresenter holder = (AccountItemPresenter) convertView.getTag(R.id.account_detail_vm);
                AccountRecord record = getItem(position);
                holder.bindModel(record);
                return convertView;
            }
        };
        return adapter;
    }

    @Override
    protected PageModel.PageMode getPageMode() {
        return PageModel.PageMode.PAGE;
    }

    @Override
    protected int getPageSize() {
        return 10;
    }

    /**
     * The first page request passes page 1 to loadPage.
     */
    @Override
    protected int getStartPage() {
        return 1;
    }

    @Override
    protected int getEmptyMessageRes() {
        return R.string.tips_no_account_water;
    }

    /**
     * Fills one row from an AccountRecord. The holder field is inherited from BasePresenter and
     * sets the row's child views by id.
     */
    private static class AccountItemPresenter extends BasePresenter<ItemView, AccountRecord> {

        public AccountItemPresenter(ItemView itemView) {
            super(itemView);
        }

        @Override
        public void bindModel(AccountRecord model) {
            //金额
            String money = model.getAmount();

            // An empty amount clears the amount text. A non-empty amount is shown in the primary
            // colour when the type test below matches, and in red otherwise.
            if (StringUtils.isEmpty(money)) {
                holder.setText(R.id.tv_amount, "");
                holder.setTextColor(R.id.tv_amount, R.color.colorPrimary);
            } else if ("".equals(model.getType())) {
                holder.setText(R.id.tv_amount, money);
                holder.setTextColor(R.id.tv_amount, R.color.colorPrimary);
            } else {
                holder.setText(R.id.tv_amount, money);
                holder.setTextColor(R.id.tv_amount, R.color.red_ff6b6b);
            }

            //类型
            if (StringUtils.isNotEmpty(model.getRemark())) {
                // This is reached only for a non-empty remark. Otherwise the label keeps whatever
                // text the view already had.
                holder.setText(R.id.tv_type, model.getRemark());
            }

            //订单类型
            holder.setText(R.id.tv_order_type, model.getOrderType() + "");

            //日期
            holder.setText(R.id.tv_order_time, DateUtils.formatDateTime(model.getCreateTime().longValue()));

            //订单号
            holder.setText(R.id.tv_order_id, model.getOrderNo());
        }
    }
}
