/*
 * Displays a staff member's details taken from a scanned QR code status. start packs a
 * QRCodeStatus into the intent, and onCreate reads it back. onCreate fills the order, car,
 * service, vendor and staff fields and masks the ID number. Views are looked up before any field
 * is filled, and the single action button just closes the screen.
 */
package cn.solnetro.branch.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.image.view.CallalinImageView;
import cn.solnetro.base.common.bean.StaffEntity;
import cn.solnetro.base.common.helper.MaskUtils;
import cn.solnetro.base.qrcode.QRCodeStatus;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 检查员工信息
 */
public class CheckStaffInfoActivity extends CommonBaseActivity {

    private TextView orderIdView;
    private TextView carNoView;
    private TextView carBrandView;
    private TextView serviceView;
    private TextView vendorNameView;
    private TextView staffNameView;
    private TextView staffIdCardView;
    private CallalinImageView avatarView;
    private TextView checkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_staff_info);
        bindClickListeners();
        // The status extra and its staff entity are used directly, so this screen must be launched
        // through start with a status that carries a staff member.
        QRCodeStatus status = (QRCodeStatus) getIntent().getSerializableExtra("status");
        StaffEntity staff = status.getStaff();
        avatarView.loadFromUrl(staff.getAvatar(),R.mipmap.dh__ic_dingdan_zhanweitu);
        orderIdView.setText(status.getOrderCode());
        carNoView.setText(status.getCarNo());
        carBrandView.setText(status.getCarName());
        serviceView.setText(status.getContent());
        vendorNameView.setText(status.getVendorName());
        staffNameView.setText(staff.getName());
        // Only the masked form of the ID number reaches the screen.
        staffIdCardView.setText(MaskUtils.maskText(staff.getIdNo(),6));
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Starts from the application context, which has no task of its own, so FLAG_ACTIVITY_NEW_TASK
     * is required. Callers need no activity.
     */
    public static void start(QRCodeStatus status) {
        Intent intent = new Intent(AppConfig.getApplication(), CheckStaffInfoActivity.class);
        intent.putExtra("status",status);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    /**
     * Only looks up and caches the views, and attaches no listeners. It must run after
     * setContentView and before any view field is used.
     */
    private void bindClickListeners() {

        orderIdView = (TextView) findViewById(R.id.tv_orderId);
        carNoView = (TextView) findViewById(R.id.tv_carNo);
        carBrandView = (TextView) findViewById(R.id.tv_carBrand);
        serviceView = (TextView) findViewById(R.id.tv_service);
        vendorNameView = (TextView) findViewById(R.id.tv_vendorName);
        staffNameView = (TextView) findViewById(R.id.tv_staff_name);
        staffIdCardView = (TextView) findViewById(R.id.tv_staff_idCard);
        avatarView = (CallalinImageView) findViewById(R.id.iv_photo);
        checkButton = (TextView)findViewById(R.id.tv_check);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session timing, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }




}
