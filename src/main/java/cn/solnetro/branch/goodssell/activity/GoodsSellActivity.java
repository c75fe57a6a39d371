/*
 * Hosts the goods-sell section as two tabs that swap BoutiqueFragment and ActivitySellFragment
 * into fl_content, depending on whether the boutique radio is checked. The boutique tab is shown
 * first. For a broker whose main type equals "经纪人", the tab group is hidden and a title shown, so
 * only the boutique tab is reachable. The tip button opens an activity-rules dialog built from the
 * rush-order layout.
 */
package cn.solnetro.branch.goodssell.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;
import cn.solnetro.branch.goodssell.fragment.ActivitySellFragment;
import cn.solnetro.branch.goodssell.fragment.BoutiqueFragment;
import cn.solnetro.branch.login.bean.JavaLoginInfo;

import com.umeng.analytics.MobclickAgent;

public class GoodsSellActivity extends CommonBaseActivity {
    private RadioGroup radioGroup;
    private RadioButton boutiqueRadio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_sell);
        radioGroup = (RadioGroup) findViewById(R.id.rg_goods_sell);
        boutiqueRadio = (RadioButton) findViewById(R.id.rb_boutique);
        // Checked before the listener is attached, so this call fires nothing; the first tab is
        // shown by showTab(1) below.
        radioGroup.check(R.id.rb_boutique);
        if(JavaLoginInfo.get().getBroker().getMainType().equals("经纪人")){
            radioGroup.setVisibility(View.GONE);
            findView(R.id.tv_title).setVisibility(View.VISIBLE);
        }
        showTab(1);
        // Only the boutique button is listened to, so any check moving away from it shows tab 2.
        boutiqueRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showTab(1);
                } else {
                    showTab(2);
                }
            }
        });
        findViewById(R.id.im_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findView(R.id.tv_tip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivityDescDialog();
            }
        });

    }

    /**
     * 1 shows the boutique fragment and 2 the activity fragment; other values do nothing. A new
     * fragment replaces the old one on each switch, so tab state is not kept, and
     * commitAllowingStateLoss does not throw if state was already saved.
     */
    private void showTab(int f) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        switch (f) {
            case 1:
                transaction.replace(R.id.fl_content, new BoutiqueFragment()).commitAllowingStateLoss();
                break;

            case 2:
                transaction.replace(R.id.fl_content, new ActivitySellFragment()).commitAllowingStateLoss();
                break;
        }
    }

    /**
     * Uses the same rush-order layout and rule texts as ActivityActivity's dialog; only the image
     * x dismisses it.
     */
    private void showActivityDescDialog() {
        View view = getLayoutInflater().inflate(R.layout.activity_rush_order, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(this).
                create();
        Window window = alertDialog.getWindow();
        window.setBackgroundDrawableResource(R.color.transparent);
        alertDialog.setView(view);
        ImageView imageView=(ImageView)view.findViewById(R.id.x);
        view.findViewById(R.id.tv_rush_order_type).setVisibility(View.GONE);
        view.findViewById(R.id.iv_close).setVisibility(View.GONE);
        view.findViewById(R.id.activity).setVisibility(View.VISIBLE);
        view.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_rush).setVisibility(View.GONE);
        view.findViewById(R.id.fl1).setVisibility(View.GONE);
        view.findViewById(R.id.fl2).setVisibility(View.GONE);
        TextView tvDistance=(TextView)view.findViewById(R.id.tv_distance);
        tvDistance.setText("活动说明");
        ((TextView) view.findViewById(R.id.tv1)).setText("1");
        ((TextView) view.findViewById(R.id.tv2)).setText("2");
        ((TextView) view.findViewById(R.id.tv3)).setText("3");
        ((TextView) view.findViewById(R.id.tv_service_type)).setText("车辆必须是示例汽车车辆");
        ((TextView) view.findViewById(R.id.tv_service_address)).setText("天猫订单号必须是有效的");
        ((TextView) view.findViewById(R.id.tv_car_num)).setText("每辆车只能使用一次营销活动");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });



        alertDialog.show();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, with this onResume paired with onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
