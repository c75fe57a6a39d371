/*
 * Hosts MessageGroupFragment and hands it this activity's intent extras as fragment arguments, so
 * an extra such as the group type reaches the fragment unchanged. Back restarts the app through
 * ActivityUtils instead of finishing.
 */
package cn.callalin.android.message.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.framework.core.R;

public class MessageGroupActivity extends BaseMessageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message__group_list_activity);

        Bundle extras = getIntent().getExtras();
        Fragment fragment = Fragment.instantiate(this, MessageGroupFragment.class.getName(), extras);
        // commitAllowingStateLoss lets the replace go through even when the activity state has
        // already been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.message, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        ActivityUtils.restartApp(this);
    }

    @Override
    public String getStatName() {
        return "";
    }
}
