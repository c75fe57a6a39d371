/*
 * Hosts the ad web page. launch packs the parameters into intent extras through
 * AdWebFragment.buildArguments, and onCreate passes those same extras to a new AdWebFragment as
 * its arguments.
 */
package cn.callalin.android.sdk.advert.webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;

import cn.callalin.android.advert_sdk.R;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class AdWebActivity extends BaseStatusBarActivity {

    public static void launch(AdWebParams params) {
        // Starts from the application context and not from an activity, so FLAG_ACTIVITY_NEW_TASK
        // is needed for startActivity to succeed.
        Intent intent = new Intent(AppConfig.getApplication(), AdWebActivity.class);
        intent.putExtras(AdWebFragment.buildArguments(params));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.adsdk__ad_activity_webview);
        // Runs only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so adding another would stack a duplicate.
        if (b == null) {
            Fragment fragment = Fragment.instantiate(this, AdWebFragment.class.getName(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, fragment)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public String getStatName() {
        return "广告网页";
    }

}
