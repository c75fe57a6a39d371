/*
 * Shows a staff member's avatar, name, masked id number and remark, taken from a StaffEntity that
 * start passes as a serializable extra. Tapping the avatar opens it through PhotoClickListener
 * with a one-image list.
 */
package cn.solnetro.base.order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.base.activity.BaseActivity;
import cn.solnetro.base.common.PhotoClickListener;
import cn.solnetro.base.common.bean.StaffEntity;
import cn.solnetro.base.common.helper.MaskUtils;

import com.sawa.module.R;

import java.util.ArrayList;

/**
 * 员工信息Activity
 */
public class StaffInfoActivity extends BaseActivity {

    private CallalinCircleImageView photoView;
    private TextView nameText;
    private TextView cardIdText;
    private TextView idDescText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_info);
        // Only looks up the views; it must run after setContentView and before any field is used
        // below.
        bindClickListeners();
        // Expects the "staff" extra that start puts in.
        StaffEntity staff = (StaffEntity) getIntent().getSerializableExtra("staff");
        //设置员工头像
        String avatar = staff.getAvatar();
        photoView.loadFromUrl(avatar, R.mipmap.dh__image_load_default);
        ArrayList<String> imgUrls = new ArrayList<>();
        imgUrls.add(avatar);
        // Index 0 of the one-element list is the avatar itself.
        photoView.setOnClickListener(new PhotoClickListener(imgUrls, 0));
        //设置员工姓名
        nameText.setText(staff.getName());
        //工作证
        cardIdText.setText(MaskUtils.maskText(staff.getIdNo(), 6));
        idDescText.setText(staff.getRemark());
    }


    /**
     * Starts from the application context, hence FLAG_ACTIVITY_NEW_TASK; the entity travels as a
     * serializable extra.
     */
    public static void start(StaffEntity staff) {
        Intent intent = new Intent(AppConfig.getApplication(), StaffInfoActivity.class);
        intent.putExtra("staff", staff);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    private void bindClickListeners() {
        photoView = (CallalinCircleImageView) findViewById(R.id.iv_staff_photo);
        nameText = (TextView) findViewById(R.id.tv_staff_name);
        cardIdText = (TextView) findViewById(R.id.tv_staff_card_id);
        idDescText = (TextView) findViewById(R.id.tv_idDesc);
    }
}
