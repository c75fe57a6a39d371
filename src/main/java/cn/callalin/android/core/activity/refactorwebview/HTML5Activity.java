/*
 * Shows a web page inside HtmlWebViewFragment. start checks the HtmlExtra and puts it into the
 * Intent. onCreate reads it back under the same key and adds the fragment to the container. Image
 * and video pick requests coming through NativeProtocolHelper are passed on to that fragment, so
 * the fragment field must be set, which happens in onCreate, before those callbacks arrive.
 */
package cn.callalin.android.core.activity.refactorwebview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.callalin.android.core.activity.refactorwebview.protocol.NativeProtocolHelper;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

public class HTML5Activity extends BaseStatusBarActivity implements NativeProtocolHelper.ListHandler, NativeProtocolHelper.RegisterCallback {

    private HtmlWebViewFragment fragment;

    /**
     * 启动WebView界面
     */
    public static void start(Context context, HtmlExtra htmlExtra) {
        // A null context, a null extra or an empty origin URL only logs a warning; nothing is
        // launched.
        if (htmlExtra == null
                || context == null
                || StringUtils.isEmpty(htmlExtra.getOriginUrl())) {
            LogUtils.warn("HTML5Activity", "context, htmlExtra and extra's url must be not null");
            return;
        }
        Intent intent = new Intent(context, HTML5Activity.class);
        // A non-Activity context cannot start an Activity without NEW_TASK, so the flag is added
        // only in that case.
        if (!ActivityUtils.isActivityContext(context)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // This key must match the one initFragment reads.
        intent.putExtra("__core__extra_html__", htmlExtra);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core__activity_html_web_view);
        initFragment();
    }

    private void initFragment() {
        HtmlExtra htmlExtra = (HtmlExtra) getIntent().getSerializableExtra("__core__extra_html__");
        this.fragment = HtmlWebViewFragment.newInstance(htmlExtra);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * Only logs here; being protected, subclasses may replace it.
     */
    protected void onLongPressed(String url) {
        LogUtils.debug("HTML5Activity", "long pressed, the hint url is " + url);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling that closes the screen is skipped.
        // Back only reaches the fragment's pauseWebView.
        fragment.pauseWebView();
    }

    @Override
    public String getStatName() {
        return "示例HTML";
    }

    @Override
    public void onListHandled(NativeProtocolHelper.ListCallback callback, int maxCount) {
        fragment.pickImages(callback, maxCount);
    }

    @Override
    public void onRegister(NativeProtocolHelper.StringBooleanCallback callback) {
        fragment.pickVideo(callback);
    }
}
