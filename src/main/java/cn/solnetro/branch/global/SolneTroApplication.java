package cn.solnetro.branch.global;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.push.PushManager;
import cn.callalin.android.share.refactor.ShareManager;
import cn.solnetro.base.config.AppConfig;
import cn.solnetro.base.config.BaseConstants;
import cn.solnetro.branch.insurance.InsuranceEnquiryFragment;
import cn.solnetro.branch.login.activity.LoginActivity;
import cn.solnetro.branch.main.activity.NewMainActivity;
import cn.solnetro.branch.main.activity.RegisterActivity;

/**
 * The app's Application: names the screens the shared base opens, and keeps the screens of a
 * multi-step flow (report, boutique sale) so that the flow's last step can close them together.
 */
public class SolneTroApplication extends AppConfig {

    /** True while the broker listens for orders: UploadLoactionService uploads positions only then. */
    public static boolean initialized;

    private final List<WeakReference<Activity>> flowActivities = new ArrayList<WeakReference<Activity>>();

    @Override
    public void onCreate() {
        // The splash opens deviceId without a token and channelId with one; a session that expires
        // (error 6003) keeps only the screens named by the shared keys.
        AppConfig.deviceId = LoginActivity.class.getName();
        AppConfig.channelId = NewMainActivity.class.getName();
        AppConfig.sharedKeyOne = LoginActivity.class.getSimpleName();
        AppConfig.sharedKeyTwo = RegisterActivity.class.getSimpleName();
        BaseConstants.appName = InsuranceEnquiryFragment.class.getName();
        super.onCreate();
    }

    /** Starts the H5 account protocols, the share panel and push, in the main process. */
    @Override
    protected void initMainProcess() {
        super.initMainProcess();
        AccountManager.getInstance();
        ShareManager.getInstance().init(this);
        PushManager.getInstance().init();
    }

    /** Keeps a screen of the current flow, to be closed by finishActivities. */
    public void addActivity(Activity activity) {
        flowActivities.add(new WeakReference<Activity>(activity));
    }

    public void registerActivity(Activity activity) {
        addActivity(activity);
    }

    /** Closes every kept screen of the flow that is still open, and forgets them. */
    public void finishActivities() {
        for (WeakReference<Activity> ref : flowActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        flowActivities.clear();
    }

    /** A repair enquiry raised from an order ends the flow that led to it. */
    public void prepareEnquiry() {
        finishActivities();
    }

    /** An order created ends the sale flow that led to it. */
    public void onOrderCreated() {
        finishActivities();
    }
}
