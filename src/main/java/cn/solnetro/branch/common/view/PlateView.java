/*
 * Plate-only input row. Tapping the row registers a receiver through BroadcastHelper's
 * registerOnce for GET_PLATE_STR and then opens PlateActivity with the current plate. A valid
 * received plate is written into the text with setPlate. getPlate turns the row's prompt string
 * into null, and setExtraOnClick shows the tv_fast view with a caller-supplied listener.
 */
package cn.solnetro.branch.common.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.PlateActivity;

/**
 * Description: 车牌View
 */
public class PlateView extends FrameLayout implements cn.callalin.android.ui.framework.mvp.ItemView {

    private TextView plateText;

    public PlateView(Context context) {
        super(context);
        initView();
    }

    public PlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        final View view = inflate(getContext(), R.layout.view_plate, null);
        addView(view);
        view.findViewById(R.id.fl_plate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered before PlateActivity starts, so the reply has a receiver waiting for
                // it.
                BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String plate = intent.getStringExtra("PLATE_STR");
                        // Null, empty and the prompt string are all ignored, so the displayed text
                        // only changes for a real plate.
                        if (!TextUtils.isEmpty(plate) && !plate.equals("添加车牌号") && StringUtils.isNotEmpty(plate)) {
                            setPlate(plate);
                        }
                    }
                }, "cn.solnetro.branch.GET_PLATE_STR");

                // getPlate gives null while the prompt is shown, so the plate screen opens without
                // a starting value.
                PlateActivity.start(getPlate());

            }
        });
        // Assigned after the click handler is set; this is safe because the handler only reads
        // plateText when the row is tapped.
        plateText = (TextView) view.findViewById(R.id.tv_plate);
    }

    public void setExtraOnClick(OnClickListener listener) {
        View fastView = findViewById(R.id.tv_fast);
        fastView.setVisibility(VISIBLE);
        fastView.setOnClickListener(listener);
    }

    public void setPlate(String plate) {
        plateText.setText(plate);
        // Removes the row's icon once a real plate is shown.
        plateText.setCompoundDrawables(null, null, null, null);
    }

    public String getPlate() {
        String plate = plateText.getText().toString();
        // Compared exactly as displayed, with no trimming, so text with surrounding spaces is
        // returned as a plate.
        if (plate.equals("添加车牌号")) {
            return null;
        }
        return plate;
    }

    @Override
    public View getView() {
        return this;
    }

}
