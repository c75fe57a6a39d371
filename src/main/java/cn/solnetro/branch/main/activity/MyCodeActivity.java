/*
 * Shows the logged-in broker's invite code, copies it to the clipboard on tap, and shows an
 * HTML-styled description whose tap goes through ActivityRouter. The activity itself is the click
 * listener for both views and dispatches by view id.
 */
package cn.solnetro.branch.main.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.login.bean.JavaLoginInfo;

import com.umeng.analytics.MobclickAgent;

public class MyCodeActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView myCodeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleShadow().setVisibility(View.GONE);

        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        View contentView = View.inflate(this, R.layout.activity_my_code, null);
        fragmentContainer.addView(contentView);

        initViews();
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    private void initViews() {
        //复制点击
        ((TextView) findViewById(R.id.tv_copy)).setOnClickListener(this);

        myCodeText = (TextView) findViewById(R.id.tv_my_code);
        JavaLoginInfo javaLoginInfo = JavaLoginInfo.get();
        // With no login info, the code text keeps its layout default, and tapping copy puts that
        // default text on the clipboard.
        if (javaLoginInfo != null) {
            JavaLoginInfo.BrokerBean brokerBean = javaLoginInfo.getBroker();
            myCodeText.setText(brokerBean.getInviteCode());
        }

        TextView contentText = (TextView) findViewById(R.id.tv_content);
        // Html.fromHtml turns the font tag into a colored span inside a single TextView. The whole
        // text is clickable, not only the colored plan title.
        Spanned text = Html.fromHtml("您可以分享此码来邀请朋友注册成为“蓝橙养车经纪人”，根据" +
                "<font color='#0894ec'>《蓝橙养车经纪人价值分享计划》</font>，您邀请的朋友使用此邀请码注册并成功产生订单，" +
                "系统自动按成交金额1%-2%比例奖励您。");
        contentText.setText(text);
        contentText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_copy:
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies whatever the code text currently shows, as a plain-text clip.
                ClipData clipData = ClipData.newPlainText("", myCodeText.getText().toString());
                clipboardManager.setPrimaryClip(clipData);
                DialogUtils.showToast("邀请码已复制");
                break;
            case R.id.tv_content:
                // A tap on the description passes the share page address to
                // ActivityRouter.canHandle.
                ActivityRouter.canHandle("http://admin.partner.example/account.partner.example/share/");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
