package cn.solnetro.branch.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.order.activity.AppointmentInfoActivity;
import cn.solnetro.branch.order.api.OrderApi;
import cn.solnetro.base.enquiry.bean.VendorEntity;
import cn.solnetro.branch.quote.bean.CreateOrderForm;

/**
 * Picks the repair shop for an accident-claim order: the shops that take claims of its kind (直赔
 * with the insurer, or 非直赔), nearest first. The chosen shop goes on to the appointment.
 */
public class InsuranceCoverBranchActivity extends BaseTitleActivity {

    private CreateOrderForm form;
    private final List<VendorEntity> vendors = new ArrayList<>();
    private BaseAdapter adapter;

    public static void launch(Activity activity, CreateOrderForm form) {
        Intent intent = new Intent(activity, InsuranceCoverBranchActivity.class);
        intent.putExtra("form", form);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "选择维修厂";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        form = (CreateOrderForm) getIntent().getSerializableExtra("form");
        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        container.addView(View.inflate(this, R.layout.activity_insurance_cover_branch, null));
        ListView listView = (ListView) findViewById(R.id.lv_vendors);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return vendors.size();
            }

            @Override
            public VendorEntity getItem(int position) {
                return vendors.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = convertView != null ? convertView
                        : View.inflate(InsuranceCoverBranchActivity.this, R.layout.item_cover_branch_vendor, null);
                VendorEntity vendor = getItem(position);
                ((TextView) view.findViewById(R.id.tv_vendor_name)).setText(vendor.getName());
                ((TextView) view.findViewById(R.id.tv_vendor_address)).setText(vendor.getAddress());
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onVendorChosen(vendors.get(position));
            }
        });
        AsyncExecutor.execute(new VendorsTask(this));
    }

    private void showVendors(List<VendorEntity> list) {
        vendors.clear();
        if (list != null) {
            vendors.addAll(list);
        }
        adapter.notifyDataSetChanged();
        if (vendors.isEmpty()) {
            DialogUtils.showToast("暂无可选的维修厂");
        }
    }

    private void onVendorChosen(VendorEntity vendor) {
        form.setVendorId(vendor.getId());
        CreateOrderForm.OrderContent content = form.getOrderContent();
        AppointmentInfoActivity.start(this, form, content == null ? null : content.getCarNo(),
                content == null ? null : content.getVinNo());
    }

    private static class VendorsTask extends WeakTask<InsuranceCoverBranchActivity, List<VendorEntity>> {

        VendorsTask(InsuranceCoverBranchActivity activity) {
            super(activity);
        }

        @Override
        public void onStart() {
            DialogHelper.showWaiting(getTarget());
        }

        @Override
        public List<VendorEntity> call() {
            CreateOrderForm form = getTarget().form;
            String company = form.getOrderContent() == null ? null : form.getOrderContent().getInsuranceCompany();
            return new OrderApi().getCompensationVendors("直赔".equals(form.getOrderType()) ? company : null, form.getOrderType());
        }

        @Override
        public void onSuccess(List<VendorEntity> list) {
            getTarget().showVendors(list);
        }

        @Override
        public void onError(Exception e) {
            DialogUtils.showToast("获取维修厂失败（" + e.getMessage() + "）");
        }

        @Override
        public void onFinish() {
            DialogHelper.dismissDialog(getTarget());
        }
    }
}
