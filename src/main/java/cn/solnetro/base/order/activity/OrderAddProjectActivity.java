/*
 * Lets staff add service items to an existing order, either by ticking rows from a vendor's
 * service list and typing a price, or by entering a name and price in a dialog. initViews reads
 * the order and vendor ids from the intent and starts LoadServicesTask. That task's result reaches
 * setServices, which builds ProjectAdapter and a listener that writes price edits and tick toggles
 * back into the services list. Price lookups go through LoadPriceTask, which hands the result
 * either to a list row via updatePrice or to the open dialog. The commit button and the dialog
 * each start AddProjectTask, which on success broadcasts a refresh for the order and closes the
 * screen.
 */
package cn.solnetro.base.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.ProjectDialogs;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.enquiry.bean.ServiceContentEntity;
import cn.solnetro.base.order.api.OrderApi;
import cn.solnetro.base.order.bean.AddOrderInfo;

import com.sawa.module.R;

import java.util.ArrayList;
import java.util.List;

public class OrderAddProjectActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Rows shown by the adapter; price edits and tick state live in these entities, and the commit
     * reads them back from here.
     */
    private List<ServiceContentEntity> services;
    /**
     * Created once, on the first service load, in setServices.
     */
    private ProjectAdapter adapter;
    private RecyclerView projectList;
    /**
     * Order the items are added to; -1 when the intent lacks the "order" extra.
     */
    private long orderId;
    /**
     * Holds the single item entered in the picker dialog; it is sent as the other-services list.
     */
    private List<AddOrderInfo> selectedItems;
    /**
     * Ticked rows that have a price, collected on commit and sent as the basis-services list.
     */
    private List<AddOrderInfo> chosenItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The page layout is added into an existing container view rather than set as the content
        // view.
        FrameLayout layout = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        layout.addView(View.inflate(this, R.layout.activity_order_add_project, null));
        // Must follow the inflation above, since initViews looks up views from that layout.
        initViews();
    }

    private void initViews() {
        services = new ArrayList<>();
        selectedItems = new ArrayList<>();
        chosenItems = new ArrayList<>();
        orderId = getIntent().getLongExtra("order", -1);
        // vendorId is only used to load the service list; -1 is sent as is when the extra is
        // missing.
        long vendorId = getIntent().getLongExtra("VendorId", -1);
        projectList = (RecyclerView) findViewById(R.id.rv_add_project);

        ((Button) findViewById(R.id.btn_add_prohect_commit)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.ll_add_prohect)).setOnClickListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        projectList.setLayoutManager(linearLayoutManager);
        // The list has no adapter until this task delivers services to setServices; before that, a
        // commit finds no items and only shows the toast.
        AsyncExecutor.execute(new LoadServicesTask(this, vendorId));
    }

    @Override
    protected String getPageTitle() {
        return "增加项目";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_prohect_commit) {
            boolean hasChosen = false;
            // Only items that are both ticked and given a price are sent. A ticked item with an
            // empty price is skipped without notice. chosenItems is cleared before each collection,
            // so entries from an earlier failed commit are not sent again.
            chosenItems.clear();
            for (int i = 0; i < services.size(); i++) {
                if (services.get(i).getChoose() && StringUtils.isNotEmpty(services.get(i).getEtPrice())) {
                    hasChosen = true;
                    // Each chosen row becomes one item with quantity 1, the service's id in the
                    // orderId field and the typed price as the vendor price.
                    AddOrderInfo info = new AddOrderInfo();
                    info.setOrderId(services.get(i).getId());
                    info.setProductName(services.get(i).getName());
                    info.setQuantity(1);
                    info.setVendorPrice(services.get(i).getEtPrice());
                    chosenItems.add(info);
                }
            }
            // hasChosen separates the empty case: two ticked rows with prices give two items and
            // one request, while ticked rows without prices give only the toast.
            if (hasChosen) {
                DialogHelper.showProgress(this, "正在加载...");
                // Ticked items go as basis services with the other list null, so the API sends
                // only the basisService parameter.
                AsyncExecutor.execute(new AddProjectTask(this, chosenItems, null, orderId));
            } else {
                DialogUtils.showToast("请先配置项目");
            }
        } else if (id == R.id.ll_add_prohect) {
            showServicePicker();
        }
    }

    /**
     * Opens the dialog for an item not in the list; submitting adds it at once in its own request,
     * while the price callback only fills in the dialog's computed price.
     */
    private void showServicePicker() {
        ProjectDialogs.create(this).setSubmitListener(new ProjectDialogs.ProjectCallback() {
            @Override
            public void onSubmit(ProjectDialogs.ProjectEditDialog dialog, String text) {
                // The dialog's text is read as name,price: for example "Wash,120" gives name
                // "Wash" and price "120".
                String[] split = text.split(",");
                String productName = split[0];
                String vendorPrice = split[1];

                AddOrderInfo info = new AddOrderInfo();
                info.setProductName(productName);
                info.setQuantity(1);
                info.setVendorPrice(vendorPrice);
                // selectedItems holds only this item: one whose add failed is not sent again.
                selectedItems.clear();
                selectedItems.add(info);
                DialogHelper.showProgress(OrderAddProjectActivity.this, "正在加载...");
                // Sent as other services with the basis list null; on success the screen closes
                // the same way as after the commit button.
                AsyncExecutor.execute(new AddProjectTask(OrderAddProjectActivity.this, null, selectedItems, orderId));
            }

            @Override
            public void onPriceSubmit(ProjectDialogs.ProjectEditDialog dialog, String vendorPrice) {
                // Position -1 and a null service id mark this as a dialog request, so
                // LoadPriceTask passes the result to the dialog instead of a row.
                AsyncExecutor.execute(new LoadPriceTask(OrderAddProjectActivity.this, orderId, null, vendorPrice, -1, dialog));

            }
        }, true).show();
    }


    /**
     * Shows one row per service with a tick box, a price field and a button that asks the server
     * for a computed price; state changes go back to the activity through Listener.
     */
    public static class ProjectAdapter extends RecyclerView.Adapter {
        private List<ServiceContentEntity> services;
        private LayoutInflater inflater;
        private Listener listener;
        private OrderAddProjectActivity activity;
        /**
         * Order id handed in by setServices and sent with each computed-price request; the
         * constructor's vendorId parameter carries it.
         */
        private long orderId;

        ProjectAdapter(List<ServiceContentEntity> services, long vendorId, OrderAddProjectActivity activitiy) {
            this.services = services;
            this.inflater = LayoutInflater.from(activitiy);
            this.activity = activitiy;
            this.orderId = vendorId;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(inflater.inflate(R.layout.view_add_project_order, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Forwards to the typed overload below; the cast holds because onCreateViewHolder only
            // creates this ViewHolder.
            onBindViewHolder((ViewHolder) holder, position);
        }

        /**
         * The position is captured by the listeners created here, so they act on the row this
         * holder was last bound to.
         */
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            ServiceContentEntity service = services.get(position);
            final ServiceContentEntity entity = service;
            holder.nameText.setText(entity.getName());
            //自动计算方法的TextView
            holder.autoPriceText.setBackgroundResource(R.color.theme_blue);
            // An empty auto price shows the button label instead of a number.
            if (StringUtils.isNotEmpty(entity.getAutoPrice())) {
                holder.autoPriceText.setText(entity.getAutoPrice());
            } else {
                holder.autoPriceText.setText("自动计算");
            }
            //加载项目选中的图标
            if (service.getChoose()) {
                holder.typeIcon.setImageResource(R.mipmap.dhjs_ic_xiangmu_duigou);
            } else {
                holder.typeIcon.setImageResource(R.mipmap.dhjs_ic_xiangmu_kuang);
            }//价格
            // The holder's previous watcher is removed before setText; otherwise setting this
            // row's price on a recycled holder would fire the old watcher and write the text into
            // the entity of the row bound before.
            if (holder.priceEdit.getTag() instanceof TextWatcher) {
                holder.priceEdit.removeTextChangedListener((TextWatcher) holder.priceEdit.getTag());
            }
            if (StringUtils.isNotEmpty(entity.getEtPrice())) {
                holder.priceEdit.setText(entity.getEtPrice());
            } else {
                holder.priceEdit.setText("");
            }

            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Empty text is passed on too, so clearing the field clears the price in the
                    // entity.
                    if (listener != null) {
                        listener.onPriceChanged(holder.priceEdit, position, editable.toString());
                    }
                }
            };

            holder.priceEdit.addTextChangedListener(watcher);
            // The watcher is kept in the tag so the next bind of this holder can find and remove
            // it.
            holder.priceEdit.setTag(watcher);
            holder.autoPriceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The computed price depends on the vendor price typed in this row, so an
                    // empty field stops here with a toast.
                    String vendorPrice = holder.priceEdit.getText().toString();
                    if (StringUtils.isEmpty(vendorPrice)) {
                        DialogUtils.showToast("请输入维修厂报价");
                        return;
                    }
                    // Passing the row position makes LoadPriceTask call updatePrice for this row
                    // when the price arrives.
                    AsyncExecutor.execute(new LoadPriceTask(activity, orderId, entity.getId(), vendorPrice, position, null));
                }
            });

            // Ticking only works once a listener is set; setServices sets it right after attaching
            // the adapter.
            if (listener != null) {
                holder.chooseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //更换图标
                        if (entity.getChoose()) {
                            holder.typeIcon.setImageResource(R.mipmap.dhjs_ic_xiangmu_kuang);
                        } else {
                            holder.typeIcon.setImageResource(R.mipmap.dhjs_ic_xiangmu_duigou);
                        }
                        // The icon is flipped here from the current flag, and the activity then
                        // inverts the flag itself; the isChecked value passed is the state before
                        // the click.
                        listener.onItemChecked(position, entity.getChoose());
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return services.size();
        }

        void setListener(Listener listener) {
            this.listener = listener;
        }

        /**
         * Implemented by the activity in setServices; both calls identify the row by its adapter
         * position.
         */
        interface Listener {
            void onPriceChanged(View view, int position, String price);

            void onItemChecked(int position, boolean isChecked);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout chooseLayout;
            ImageView typeIcon;
            TextView nameText;
            EditText priceEdit;
            TextView autoPriceText;

            ViewHolder(View itemView) {
                super(itemView);
                chooseLayout = (LinearLayout) itemView.findViewById(R.id.ll_add_prohect_choose);
                typeIcon = (ImageView) itemView.findViewById(R.id.iv_add_project_type);
                nameText = (TextView) itemView.findViewById(R.id.tv_add_project_name);
                priceEdit = (EditText) itemView.findViewById(R.id.et_add_project_prise);
                autoPriceText = (TextView) itemView.findViewById(R.id.tv_add_project_auto);
            }
        }
    }


    /**
     * Fetches the vendor's service list off the main thread and hands it to the activity; a
     * failure only logs and shows a toast with the exception message.
     */
    private static class LoadServicesTask extends WeakTask {
        private long vendorId;

        LoadServicesTask(OrderAddProjectActivity activity, long vendorId) {
            super(activity);
            this.vendorId = vendorId;
        }

        @Override
        public Object call() {
            return loadServices();
        }

        @Override
        public void onSuccess(Object result) {
            // call returns the list from loadServices, so the cast matches.
            onServicesLoaded((List<ServiceContentEntity>) result);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取服务订单失败(" + e.getMessage() + ")");
        }

        public List<ServiceContentEntity> loadServices() {
            return new OrderApi().getRepairList(vendorId);
        }

        public void onServicesLoaded(List<ServiceContentEntity> services) {
            ((OrderAddProjectActivity) getTarget()).setServices(services);

        }
    }

    /**
     * On the first call, builds the adapter around the loaded list and installs the listener that
     * keeps tick and price state in that list; later calls only refresh the adapter.
     */
    private void setServices(List<ServiceContentEntity> services) {
        this.services = services;
        if (adapter == null) {
            adapter = new ProjectAdapter(services, orderId, this);
            projectList.setAdapter(adapter);
            adapter.setListener(new ProjectAdapter.Listener() {
                @Override
                public void onPriceChanged(View view, int position, String price) {
                    // Called on every text change, including a change to empty, so the entity
                    // holds the field's current text.
                    OrderAddProjectActivity.this.services.get(position).setEtPrice(price);
                }

                @Override
                public void onItemChecked(int position, boolean isChecked) {
                    // Inverts the stored flag rather than using isChecked, which carries the state
                    // before the click.
                    OrderAddProjectActivity.this.services.get(position).setChoose(!OrderAddProjectActivity.this.services.get(position).getChoose());
                }
            });
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the added items for the order; the lists are the activity's own, and in the calls made
     * here one of them is always null.
     */
    private static class AddProjectTask extends WeakTask {

        private List<AddOrderInfo> basisServices;// 基础服务
        private List<AddOrderInfo> otherServices;// 其它服务
        private final long orderId;// 维修订单号
        private OrderAddProjectActivity activity;

        AddProjectTask(OrderAddProjectActivity activity, List<AddOrderInfo> basisServices, List<AddOrderInfo> otherServices, long orderId) {
            super(activity);
            this.orderId = orderId;
            this.basisServices = basisServices;
            this.otherServices = otherServices;
            this.activity = activity;
        }

        @Override
        public Object call() throws ApiException, HttpException, InternalException {
            return addServices();
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("添加项目失败(" + e.getMessage() + ")");
        }

        @Override
        public void onSuccess(Object data) {
            // addServices returns the server's boolean value, so the cast matches.
            onAdded((Boolean) data);
        }

        public Boolean addServices() throws ApiException, HttpException, InternalException {
            return new OrderApi().addOrderService(basisServices, otherServices, orderId);
        }

        /**
         * On true, the sent list is emptied, a broadcast on "order_detail_refresh" carries the
         * order id, and the screen closes; on false nothing changes and the screen stays open.
         */
        public void onAdded(Boolean isAdded) {
            if (isAdded) {
                if (otherServices != null) {
                    otherServices.clear();
                }
                if (basisServices != null) {
                    basisServices.clear();
                }
                Intent intent = new Intent("order_detail_refresh");
                intent.putExtra("addProjectOrderId", orderId);
                BroadcastHelper.getManager().sendIntent(intent);
                ((OrderAddProjectActivity) getTarget()).finish();
            }
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Dismisses the progress dialog that was shown before this task was started.
            DialogHelper.dismissDialog(activity);
        }

    }

    /**
     * Asks the server for the sale price derived from a vendor price and routes it to a list row
     * or to the picker dialog.
     */
    private static class LoadPriceTask extends WeakTask {
        private long orderId;// 维修订单id
        private Long serviceId;// 服务项目id
        private String price;// 维修配件费
        private int position;
        private ProjectDialogs.ProjectEditDialog callback;

        LoadPriceTask(OrderAddProjectActivity activity, long orderId, Long serviceId, String price, int position, ProjectDialogs.ProjectEditDialog callback) {
            super(activity);
            this.orderId = orderId;
            this.serviceId = serviceId;
            this.position = position;
            this.price = price;
            this.callback = callback;
        }

        @Override
        public Object call() throws InternalException {
            return loadPrice();
        }

        @Override
        public void onSuccess(Object result) {
            onPriceLoaded((String) result);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            DialogUtils.showToast("获取价格失败(" + e.getMessage() + ")");
        }

        public String loadPrice() throws InternalException {
            return new OrderApi().getSalePrice(orderId, serviceId, price);
        }

        /**
         * Position -1 selects the dialog path: a row at position 3 gets the price through
         * updatePrice, while a dialog request with -1 goes to callback.setAutoCount.
         */
        public void onPriceLoaded(String salePrice) {
            if (position != -1) {
                ((OrderAddProjectActivity) getTarget()).updatePrice(salePrice, position, price);
            } else if (callback != null) {
                callback.setAutoCount(salePrice);
            }
        }
    }

    /**
     * Stores the computed price and the vendor price it was based on, then rebinds only that row
     * so its button shows the number.
     */
    private void updatePrice(String autoPrice, int position, String price) {
        services.get(position).setAutoPrice(autoPrice);
        services.get(position).setEtPrice(price);
        adapter.notifyItemChanged(position);
    }
}
