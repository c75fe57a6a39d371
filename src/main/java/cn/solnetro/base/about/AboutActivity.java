package cn.solnetro.base.about;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

/**
 * 关于我们：标题栏下显示 AboutFragment，页面内容由启动方以 "data"（AboutInfo）传入。
 */
public class AboutActivity extends BaseTitleActivity {

    public static void launch(Activity activity, AboutInfo info) {
        Intent intent = new Intent(activity, AboutActivity.class);
        intent.putExtra("data", info);
        activity.startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "关于我们";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extras become the fragment's arguments, which is how "data" reaches AboutFragment.
        contentFragment = (BaseFragment) Fragment.instantiate(this, AboutFragment.class.getName(),
                getIntent().getExtras());
        replaceFragment(contentFragment);
    }
}
