/*
 * Shows a list of saved cars and, when a row is tapped, either hands the car to a repair enquiry
 * or opens or refreshes the test-info screen, depending on `mode`. Each row is a swipeable
 * `DragMessageView`. The adapter tracks every open row in `dragViews`, so starting a drag on one
 * row closes the others. An edit button on each row notifies `actionListener` and opens
 * `AddCarInfoActivity`. The host must call `setActionListener` before any row is tapped, because
 * both the edit button and the detection branch call the listener without a null check.
 */
package cn.solnetro.branch.rush.NewTestReport.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.branch.R;
import cn.solnetro.branch.enquiry.activity.RepairEnquiryActivity;
import cn.solnetro.branch.global.SolneTroApplication;
import cn.solnetro.branch.rush.NewTestReport.activity.AddCarInfoActivity;
import cn.solnetro.branch.rush.NewTestReport.activity.TestInfoActivity;
import cn.solnetro.branch.rush.activity.TestOrderDetail;
import cn.solnetro.branch.rush.bean.TestReportCarInfo;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CarHistoryAdapter extends BaseAdapter {

    /**
     * Backing list, used directly rather than copied, so outside changes appear on the next
     * refresh.
     */
    private List<TestReportCarInfo> carInfos;
    private Context context;
    /**
     * Kept as a string but parsed with `Long.valueOf` on click, so a value that is not numeric
     * throws `NumberFormatException` at that point.
     */
    private String detectionId;
    /**
     * The value 1 selects the quotation flow and hides the swipe actions; any other value selects
     * the detection flow.
     */
    private int mode;
    /**
     * Plate number of the current car; when empty, the check marks are left as they are.
     */
    private String selectedCarNo;
    /**
     * Rows whose swipe menu is currently open, kept in step by each row's `onOpen` and `onClose`
     * callbacks.
     */
    private HashSet<DragMessageView> dragViews = new HashSet<>();
    private OnCarActionListener actionListener;

    public CarHistoryAdapter(List<TestReportCarInfo> carInfos, Context context, String detectionId, int mode) {
        this.carInfos = carInfos;
        this.context = context;
        this.detectionId = detectionId;
        this.mode = mode;
    }

    public CarHistoryAdapter(List<TestReportCarInfo> carInfos, Context context, String detectionId, int mode, String selectedCarNo) {
        this.carInfos = carInfos;
        this.context = context;
        this.detectionId = detectionId;
        this.mode = mode;
        this.selectedCarNo = selectedCarNo;
    }

    @Override
    public int getCount() {
        return carInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return carInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Recycled rows are reused as they are, so every branch below must set its own visibility
        // and listeners again.
        if (view == null) {
            view = View.inflate(context, R.layout.item_choose_history_car, null);
        }
        // The inflated layout's root must be a `DragMessageView`, or this cast fails.
        final DragMessageView dragView = (DragMessageView) view;
        ((DragMessageView) view).setmOnDragChangeListener(new DragMessageView.OnDragChangeListener() {

            @Override
            public void onOpen() {
                dragViews.add(dragView);
            }

            @Override
            public void onClose() {
                dragViews.remove(dragView);
            }

            @Override
            public void onStartDrag() {
                // Closing a row fires its `onClose`, which removes it from `dragViews` while this
                // loop is still iterating over the set.
                for (Iterator it = dragViews.iterator(); it.hasNext(); ) {
                    DragMessageView dragView = (DragMessageView) it.next();
                    dragView.close();
                }
            }
        });
        final TestReportCarInfo carInfo = carInfos.get(i);
        CarItemViewHolder holder = CarItemViewHolder.from(view);
        // Brand, series and model are joined with no separator.
        holder.typeText.setText(carInfo.getBrandName() + carInfo.getSeriesName() + carInfo.getModelName());
        holder.plateText.setText(carInfo.getCarNo());
        holder.logoView.loadFromUrl(carInfo.getLogo(), R.mipmap.dh__ic_dingdan_zhanweitu);
        // The check mark is only shown or hidden when a selected plate is known; otherwise the row
        // keeps the visibility it already has.
        if (!TextUtils.isEmpty(selectedCarNo)) {
            if (carInfo.getCarNo().equals(selectedCarNo)) {
                // 是当前车辆
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }
        }
        // Only hides the back view; it is never made visible again here, so a row recycled across
        // modes keeps it hidden.
        if (mode == 1) {
            holder.backView.setVisibility(View.GONE);
        }
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAction();
                // The last argument is 2 when the host is `TestInfoActivity` and 1 otherwise, so
                // the add-car screen can tell which screen opened it.
                AddCarInfoActivity.launch((Activity) context, carInfo, carInfo.getUserId(), Long.valueOf(detectionId), context.getClass() == TestInfoActivity.class ? 2 : 1);
            }
        });
        holder.frontView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In quotation mode the context must be a `TestOrderDetail`, or the cast below
                // throws `ClassCastException`.
                if (mode == 1) {// 报价
                    // 选择历史车辆报价
                    Intent intent = new Intent();
                    intent.putExtra("name", 0);
                    TestOrderDetail testOrderDetail = (TestOrderDetail) context;
                    // Sets result code 33 on the detail screen before finishing it, then clears
                    // the application's tracked activities and opens the enquiry screen with this
                    // detection id and the chosen car.
                    testOrderDetail.setResult(33, intent);
                    SolneTroApplication app = (SolneTroApplication) testOrderDetail.getApplication();
                    app.finishActivities();
                    Intent intent2 = new Intent(testOrderDetail, RepairEnquiryActivity.class);
                    intent2.putExtra("detectionId", detectionId);
                    intent2.putExtra("carInfo", (Serializable) carInfos.get(i));
                    testOrderDetail.startActivity(intent2);
                    testOrderDetail.finish();
                } else {// 检测
                    // If the list is already hosted in the test-info screen, the car is updated in
                    // place instead of opening a new screen.
                    if (context.getClass() == TestInfoActivity.class) {
                        ((TestInfoActivity) context).setCarInfo(carInfo);
                        ((TestInfoActivity) context).refreshCarInfo();
                        ((TestInfoActivity) context).bindClickListeners();
                    } else {
                        actionListener.onAction();
                        TestInfoActivity.start((Activity) context, carInfo, carInfo.getUserId(), Long.valueOf(detectionId));
                    }
                }
            }
        });
        return view;
    }

    public void setActionListener(OnCarActionListener listener) {
        actionListener = listener;
    }

    public interface OnCarActionListener {

        void onAction();
    }

    /**
     * Gathers a row's child views, but `from` never stores the holder as the view's tag, so every
     * bind looks the views up again.
     */
    private static class CarItemViewHolder {

        TextView typeText;
        TextView plateText;
        CallalinCircleImageView logoView;
        TextView editView;
        LinearLayout frontView;
        LinearLayout backView;
        ImageView checkView;

        public CarItemViewHolder(TextView typeText, TextView plateText, TextView editView, CallalinCircleImageView logoView, LinearLayout frontView, LinearLayout backView, ImageView checkView) {
            this.typeText = typeText;
            this.plateText = plateText;
            this.logoView = logoView;
            this.editView = editView;
            this.frontView = frontView;
            this.backView = backView;
            this.checkView = checkView;
        }

        public static CarItemViewHolder from(View view) {
            Object tag = view.getTag();
            if (tag != null) {
                return (CarItemViewHolder) tag;
            }
            return new CarItemViewHolder((TextView) view.findViewById(R.id.tv_car_type),
                    (TextView) view.findViewById(R.id.tv_plate),
                    (TextView) view.findViewById(R.id.edit),
                    (CallalinCircleImageView) view.findViewById(R.id.mc_logo),
                    (LinearLayout) view.findViewById(R.id.frontview),
                    (LinearLayout) view.findViewById(R.id.backview),
                    (ImageView) view.findViewById(R.id.im_has_check));
        }
    }
}
