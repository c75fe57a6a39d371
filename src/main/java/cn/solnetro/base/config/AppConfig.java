/*
 * Application class for the module. initApplication sets up Umeng analytics with automatic
 * activity timing off, initialises the core config and clears the push account. Outside debug
 * builds it also starts Bugly crash reporting. attachBaseContext installs MultiDex below API 21.
 * Static fields hold the device id and two shared keys that ApiClient reads when resetting login
 * data, along with web page addresses and the log switch.
 */
package cn.solnetro.base.config;

import android.content.Context;
import android.os.Build;
import android.support.multidex.MultiDex;

import cn.callalin.android.core.config.CallalinApplication;

import cn.solnetro.base.common.push.PushHelper;

import com.sawa.module.R;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

/**
 * 应用程序配置类
 */
public class AppConfig extends CallalinApplication {

    public static String appKey, channelId;
    public static String deviceId;
    public static String sharedKeyOne;
    public static String sharedKeyTwo;

    public static String technicianRegisterUrl = "https://admin.portal.example/h5site/h5/technician-register/#/";
    //邀请
    public static String technicianInviteUrl = "https://admin.portal.example/h5site/h5/technician-invite/#/";
    public static String billboardReportUrl = "https://admin.portal.example/h5site/h5/car-master-billboard/#/report";
    public static String billboardUserUrl = "https://admin.portal.example/h5site/h5/car-master-billboard/#/user";
    public static String billboardUrl = "https://admin.portal.example/h5site/h5/car-master-billboard/#/";
    //领奖
    public static String awardUrl = "https://admin.portal.example/h5site/h5/technician-invite/#/getAward";

    /**
     * Defaults to true, which stops ApiClient from logging even the masked token line.
     */
    public static boolean silentLog = true;


    @Override
    protected void initApplication() {
        //初始化友盟相关
        UMConfigure.init(this, "", "",
                UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(true);
        // With automatic activity timing off, pages are timed by explicit onPageStart and
        // onPageEnd calls such as those in AboutFragment.
        MobclickAgent.openActivityDurationTrack(false);
        // Initialised before the isDebug checks below read the core config.
        cn.callalin.android.core.config.AppConfig.init(this);
        PushHelper.clearAccount();
        String buglyAppId = getResources().getString(R.string.dh__bugly_app_id);
        // This branch runs only outside debug builds, so the debug flag passed to Bugly is always
        // false here.
        if (!cn.callalin.android.core.config.AppConfig.isDebug()) {
            CrashReport.initCrashReport(this, buglyAppId, cn.callalin.android.core.config.AppConfig.isDebug());
        }
    }

    @Override
    public String getCity() {
        return null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Platform multidex support starts at API 21, so the library is installed only on older
        // versions.
        if (Build.VERSION.SDK_INT < 21) {
            MultiDex.install(this);
        }
    }


    @Override
    protected void initMainProcess() {

    }

    @Override
    protected void initOtherProcess() {

    }
}
