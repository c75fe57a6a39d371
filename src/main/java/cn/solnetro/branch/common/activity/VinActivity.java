package cn.solnetro.branch.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.Locale;
import java.util.regex.Pattern;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;

/**
 * VIN (车架号) entry. The VIN goes back both as the activity result (extra "carVin") and on the
 * local action cn.solnetro.branch.GET_VIN_STR (extra "VIN_STR"), as the plate entry does for plates.
 */
public class VinActivity extends BaseTitleActivity {

    /** 17 characters, digits and capital letters without I, O and Q. */
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");

    private EditText vinInput;

    public static void start(String vin) {
        Intent intent = new Intent(AppConfig.getApplication(), VinActivity.class);
        if (StringUtils.isNotEmpty(vin)) {
            intent.putExtra("carVin", vin);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    public static boolean isValidVin(String vin) {
        return vin != null && VIN.matcher(vin).matches();
    }

    @Override
    protected String getPageTitle() {
        return "车架号";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        container.addView(View.inflate(this, R.layout.activity_vin, null));
        vinInput = (EditText) findViewById(R.id.et_vin);
        vinInput.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(17)});
        String vin = getIntent().getStringExtra("carVin");
        if (StringUtils.isNotEmpty(vin)) {
            vinInput.setText(vin);
        }
        findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String vin = vinInput.getText().toString().trim().toUpperCase(Locale.US);
        if (!isValidVin(vin)) {
            DialogUtils.showToast("请输入17位车架号");
            return;
        }
        setResult(1, new Intent().putExtra("carVin", vin));
        Intent broadcast = new Intent("cn.solnetro.branch.GET_VIN_STR");
        broadcast.putExtra("VIN_STR", vin);
        LocalBroadcastManager.getInstance(AppConfig.getApplication()).sendBroadcast(broadcast);
        finish();
    }
}
