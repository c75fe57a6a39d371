/*
 * Shows the confirmation screen after an appointment is booked. It fills the car number, time,
 * address and tips from the extras that startSuccess packs into the launching intent. startSuccess
 * finishes the caller before launching, so backing out of this screen skips the booking page. The
 * order type read in onCreate is kept in a field; it later picks the analytics page name started
 * in onResume and ended in onPause, and it is passed on when the user opens the order detail. A
 * tap on the phone row asks for confirmation, then places a call intent.
 */
package cn.solnetro.branch.order.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.activity.CommonBaseActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 预约成功
 */
public class AppointmentSuccessActivity extends CommonBaseActivity {

    /**
     * Set once in onCreate and read later by the detail link, onResume and onPause, which always
     * run after onCreate.
     */
    private String orderType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_success_broker);

        TextView carNo = (TextView) findView(R.id.tv_carNo);
        TextView time = (TextView) findView(R.id.tv_time);
        TextView address = (TextView) findView(R.id.tv_address);
        TextView trips = (TextView) findView(R.id.tv_trips);

        // An ll extra of 22 replaces the passed order type with the literal below. Any other value
        // keeps the type from the intent, including the default 0 when ll is absent.
        if(getIntent().getIntExtra("ll",0)==22){
            orderType="";
        }else {
            orderType = getIntent().getStringExtra("orderType");

        }


                // This check reads the raw intent extra, not the field, so the ll override above
                // does not change which rows are hidden.
                if ((getIntent().getStringExtra("orderType").equals(""))) {

           ((TextView)findView(R.id.title)).setText("");
          findView(R.id.ll_yuyue).setVisibility(View.GONE);
                    findView(R.id.ll_car).setVisibility(View.GONE);

            ((TextView) findView(R.id.dizhi)).setText("");
        }


        findView(R.id.tv_toOrderDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing orderId falls back to -1. The detail screen gets the field value, then
                // this screen closes so back does not return to it.
                OrderDetailActivity.startWithItem(AppointmentSuccessActivity.this, getIntent().getLongExtra("orderId", -1), orderType);
                finish();
            }
        });

        String TripsString = getIntent().getStringExtra("trips");
        // A null or empty tips text hides the whole tips row instead of leaving an empty label.
        if (TextUtils.isEmpty(TripsString)) {
            findView(R.id.ll_wxts).setVisibility(View.GONE);
        } else {
            trips.setText(TripsString);
        }
        // The car number is read under the same key startSuccess writes it with, so both lines
        // must change together.
        carNo.setText(getIntent().getStringExtra(""));
        time.setText(getIntent().getStringExtra("appointTime"));
        address.setText(getIntent().getStringExtra("appointAddress"));

        findView(R.id.tv_tel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call intent is built only after the user confirms in the dialog. ACTION_CALL
                // dials directly and needs the CALL_PHONE permission at runtime.
                DialogHelper.showConfirm(AppointmentSuccessActivity.this, "",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                Uri data = Uri.parse("");
                                intent.setData(data);
                                startActivity(intent);
                            }
                        }
                );
            }
        });

    }

    /**
     * 跳转预约成功页
     */
    public static void startSuccess(Activity activity, long orderId, String carNo, String appointAddress, String appointTime, String orderType, String Trips,int ll) {
        // The intent is built with the application context but started from the given activity, so
        // no new-task flag is needed.
        Intent intent = new Intent(AppConfig.getApplication(), AppointmentSuccessActivity.class);
        intent.putExtra("", carNo);
        intent.putExtra("appointAddress", appointAddress);
        intent.putExtra("appointTime", appointTime);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderType", orderType);
        intent.putExtra("trips", Trips);
        intent.putExtra("ll", ll);
        // The caller is finished before the start call, so this page takes its place in the back
        // stack.
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    public void secondary(View v) {
        finish();
    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public String getStatName() {
        return super.getStatName() + "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Each known order type maps to one page name, and the four claim types share one name.
        // Any other value starts no page.
        switch(orderType){

            case "保险" :
                MobclickAgent.onPageStart("预约成功页面(保险)");break;
            case "维保" :
                MobclickAgent.onPageStart("预约成功页面(维保)");break;
            case "钣喷" :
                MobclickAgent.onPageStart("预约成功页面(钣喷)");break;
            case "轮胎" :
                MobclickAgent.onPageStart("预约成功页面(轮胎)");break;
            case "二手车" :
                MobclickAgent.onPageStart("预约成功页面(二手车)");break;
            case "精品" :
                MobclickAgent.onPageStart("预约成功页面(精品)");break;
            case "直赔" :
            case "非直赔" :
            case "花生直赔" :
            case "任性" :
                MobclickAgent.onPageStart("预约成功页面(出险)");break;
            case "活动" :
                MobclickAgent.onPageStart("预约成功页面(活动)");break;


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Mirrors the switch in onResume case for case. A type added there must be added here too,
        // or its page is started and never ended.
        switch(orderType){

            case "保险" :
                MobclickAgent.onPageEnd("预约成功页面(保险)");break;
            case "维保" :
                MobclickAgent.onPageEnd("预约成功页面(维保)");break;
            case "钣喷" :
                MobclickAgent.onPageEnd("预约成功页面(钣喷)");break;
            case "轮胎" :
                MobclickAgent.onPageEnd("预约成功页面(轮胎)");break;
            case "二手车" :
                MobclickAgent.onPageEnd("预约成功页面(二手车)");break;
            case "精品" :
                MobclickAgent.onPageEnd("预约成功页面(精品)");break;
            case "直赔" :
            case "非直赔" :
            case "花生直赔" :
            case "任性" :
                MobclickAgent.onPageEnd("预约成功页面(出险)");break;
            case "活动" :
                MobclickAgent.onPageEnd("预约成功页面(活动)");break;

        }
    }
}
