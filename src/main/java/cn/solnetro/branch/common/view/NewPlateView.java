/*
 * Vehicle identifier input with a plate row and a VIN row, switched by two radio buttons that show
 * the matching row. Tapping a row registers a receiver through BroadcastHelper's registerOnce for
 * the GET_PLATE_STR or GET_VIN_STR action, then starts PlateActivity or VinActivity with the
 * current value. The received string is written back with setPlate or setVin. VIN mode is allowed
 * only when the logged-in broker's main type equals a fixed string; otherwise a toast is shown and
 * plate mode is checked again. getPlate and getVin turn the row prompts into null.
 */
package cn.solnetro.branch.common.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.PlateActivity;
import cn.solnetro.branch.common.activity.VinActivity;
import cn.solnetro.branch.login.bean.JavaLoginInfo;

public class NewPlateView extends FrameLayout implements cn.callalin.android.ui.framework.mvp.ItemView {

    private TextView plateText;
    private TextView vinText;
    private Activity activity;
    private RadioButton plateRadio;
    private RadioButton vinRadio;

    public NewPlateView(Context context) {
        super(context);
        // The cast throws ClassCastException if the view is built with a non-Activity context;
        // each constructor does the same.
        activity = (Activity) context;
        initViews();
    }

    public NewPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity) context;
        initViews();
    }

    public NewPlateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        initViews();
    }

    private void initViews() {
        final View view = inflate(getContext(), R.layout.view_plate_new, null);
        addView(view);
        view.findViewById(R.id.fl_car_plate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registered before the plate screen starts, so the reply broadcast has a receiver
                // waiting for it.
                BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String plate = intent.getStringExtra("PLATE_STR");
                        // Rejects null, empty and the fixed prompt string, so the prompt is never
                        // stored as a plate.
                        if (!TextUtils.isEmpty(plate) && !plate.equals("添加车牌号") && StringUtils.isNotEmpty(plate)) {
                        	setPlate(plate);
                        }
                    }
                }, "cn.solnetro.branch.GET_PLATE_STR");

                // Passes null when the row still shows its prompt text.
                PlateActivity.start(getPlate());

            }
        });

        final FrameLayout plateLayout = (FrameLayout) view.findViewById(R.id.fl_car_plate);
        final FrameLayout vinLayout = (FrameLayout) view.findViewById(R.id.fl_car_vin);
        plateRadio = (RadioButton) view.findViewById(R.id.rb_car_plate);
        vinRadio = (RadioButton) view.findViewById(R.id.rb_vin);
        // Checked before the listener is attached, so no change callback fires at construction.
        plateRadio.setChecked(true);
        plateRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    plateLayout.setVisibility(VISIBLE);
                } else {
                    plateLayout.setVisibility(GONE);
                }
            }
        });


        // Read once here; the listeners below keep using this same object for the life of the
        // view.
        final JavaLoginInfo loginInfo = JavaLoginInfo.get();

        vinRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    vinLayout.setVisibility(VISIBLE);
                } else {
                    vinLayout.setVisibility(GONE);
                }
                if (isChecked) {
                    // Throws NullPointerException if the login info or its broker is null when the
                    // VIN radio is checked.
                    if (!loginInfo.getBroker().getMainType().equals("花生好车经纪人")) {
                        cn.callalin.android.core.ui.DialogUtils.postToast(getContext(), "普通经纪人暂不支持使用车架号进行询价");
                        plateRadio.setChecked(true);
                    }
                }
            }
        });
        
        // On a tap, CompoundButton toggles the check state before calling onClick, so for a
        // disallowed broker the change listener and this handler both toast; this handler also
        // clears vinRadio explicitly.
        vinRadio.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!loginInfo.getBroker().getMainType().equals("花生好车经纪人")) {
                    cn.callalin.android.core.ui.DialogUtils.postToast(getContext(), "普通经纪人暂不支持使用车架号进行询价");
                    plateRadio.setChecked(true);
                    vinRadio.setChecked(false);
                }
			}
		});

        plateText = (TextView) view.findViewById(R.id.tv_plate);

        vinText = (TextView) view.findViewById(R.id.tv_vin);
        vinLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String vin = intent.getStringExtra("VIN_STR");
                        // Unlike the plate receiver, there is no prompt-string check here; only
                        // null or empty is rejected.
                        if (StringUtils.isNotEmpty(vin)) {
                            setVin(vin);
                        }
                    }
                }, "cn.solnetro.branch.GET_VIN_STR");
                VinActivity.start(getVin());
            }
        });
    }

    /**
     * Shows tv_fast and attaches the caller's listener to it.
     */
    public void setExtraOnClick(OnClickListener listener) {
        View fastView = findViewById(R.id.tv_fast);
        fastView.setVisibility(VISIBLE);
        fastView.setOnClickListener(listener);
    }

    public void setPlate(String plate) {
        plateText.setText(plate);
        // Clearing the compound drawables removes the row's icon once a real value is displayed.
        plateText.setCompoundDrawables(null, null, null, null);
    }

    public String getPlate() {
        String plate = plateText.getText().toString();
        // The prompt text is compared exactly, without trimming, unlike getVin.
        if (plate.equals("添加车牌号")) {
            return null;
        }
        return plate;
    }

    public void setVin(String vin) {
        vinText.setText(vin);
        vinText.setCompoundDrawables(null, null, null, null);
    }

    public String getVin() {
        // Trimmed before the prompt comparison, so surrounding spaces do not defeat the null
        // mapping.
        String vin = vinText.getText().toString().trim();
        if (vin.equals("添加车架号")) {
            return null;
        }
        return vin;
    }

    /**
     * Tells callers which identifier mode is active, plate or VIN.
     */
    public boolean isPlateChecked() {
        return plateRadio.isChecked();
    }

    @Override
    public View getView() {
        return this;
    }

}
