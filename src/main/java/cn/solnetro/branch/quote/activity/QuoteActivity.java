/*
 * Hosts the quote fragment for one enquiry and a tappable title-bar text view that opens that
 * enquiry's detail page, and reports page visits to EventTracker and Umeng's MobclickAgent. The
 * enquiry id travels in the intent extra "enquiryId" and is read both when building the fragment
 * and on each tap. The optional "type" extra is stored in productType in onCreate and chooses the
 * Umeng page name in onResume and onPause. start launches from the application context without a
 * type, while startWithType launches from an activity with one.
 */
package cn.solnetro.branch.quote.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.callalin.android.ui.framework.activity.title.TitleBar;
import cn.solnetro.base.enquiry.activity.EnquiryDetailActivity;
import cn.solnetro.branch.common.EventTracker;
import cn.solnetro.branch.quote.broker.QuoteBrokerFragment;

import com.umeng.analytics.MobclickAgent;

public class QuoteActivity extends BaseTitleActivity {
    public QuoteActivity() {
    }

    /**
     * Set from the "type" extra in onCreate. start never puts that extra, so getStringExtra
     * returns null and both lifecycle switches are skipped.
     */
    private String productType;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        TitleBar mTitlebar = getTitleView();
        // getLongExtra falls back to -1 when the extra is absent, so the fragment receives -1
        // rather than failing.
        Fragment currentFragment = QuoteBrokerFragment.newInstance(getIntent().getLongExtra("enquiryId", -1));


        replaceFragment(currentFragment);
        TextView orderdetail = new TextView(this);
        orderdetail.setPadding(0, 0, 26, 0);
        orderdetail.setTextColor(Color.WHITE);
        orderdetail.setText("");
        // Read here because onCreate runs before the first onResume, whose switch depends on this
        // value.
        productType = getIntent().getStringExtra("type");
        mTitlebar.addRightView(orderdetail, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Reads the enquiry id from the intent again on each tap, with the same -1 fallback used
        // for the fragment.
        orderdetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EnquiryDetailActivity.startWithReminder(getIntent().getLongExtra("enquiryId", -1), true);
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "";
    }

    /**
     * Launching from the application context rather than an activity requires
     * FLAG_ACTIVITY_NEW_TASK. No "type" extra is added, so no Umeng page name is reported.
     */
    public static void start(Long enquiryId) {
        Intent intent = new Intent(AppConfig.getApplication(), QuoteActivity.class);
        intent.putExtra("enquiryId", enquiryId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    /**
     * Starts in the caller's task, so no new-task flag is needed. The type stored here decides
     * which Umeng page name the lifecycle methods use.
     */
    public static void startWithType(Activity acitvity, Long enquiryId, String type) {
        Intent intent = new Intent(acitvity, QuoteActivity.class);
        intent.putExtra("enquiryId", enquiryId);
        intent.putExtra("type", type);
        acitvity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        //Log统计
        String pageName = "";
        // EventTracker is notified before super.onResume, and onPause mirrors this by ending the
        // page before super.onPause.
        EventTracker.onPageStart(QuoteActivity.this, pageName);
        super.onResume();
        if (!StringUtils.isEmpty(productType)) {
            // A String switch compares with equals, so any type not listed reports nothing. For
            // example, "直赔" falls through with the three cases above it to the shared name
            // "报价详情预约下单(出险)".
            switch (productType) {
                case "轮胎":
                    MobclickAgent.onPageStart("");
                    break;
                case "保险":
                    MobclickAgent.onPageStart("");
                    break;
                case "维保":
                    MobclickAgent.onPageStart("");
                    break;
                case "二手车":
                    MobclickAgent.onPageStart("报价详情预约下单(二手车)");
                    break;
                case "钣喷":
                    MobclickAgent.onPageStart("");
                    break;
                case "任性":
                case "直赔":
                case "非直赔":
                case "花生直赔":
                    MobclickAgent.onPageStart("报价详情预约下单(出险)");
                    break;
                case "精品":
                    MobclickAgent.onPageStart("");
                    break;
                case "活动":
                    MobclickAgent.onPageStart("报价详情预约下单(活动)");
                    break;

            }
        }
    }

    @Override
    protected void onPause() {
        //LOG统计
        String pageName = "";
        EventTracker.onPageEnd(QuoteActivity.this, pageName);
        super.onPause();

        if (!StringUtils.isEmpty(productType)) {
            // Must list the same cases with the same names as the switch in onResume, so each page
            // start reported to Umeng is closed by a matching end.
            switch (productType) {
                case "轮胎":
                    MobclickAgent.onPageEnd("");
                    break;
                case "保险":
                    MobclickAgent.onPageEnd("");
                    break;
                case "维保":
                    MobclickAgent.onPageEnd("");
                    break;
                case "二手车":
                    MobclickAgent.onPageEnd("报价详情预约下单(二手车)");
                    break;
                case "钣喷":
                    MobclickAgent.onPageEnd("");
                    break;
                case "任性":
                case "直赔":
                case "非直赔":
                case "花生直赔":
                    MobclickAgent.onPageEnd("报价详情预约下单(出险)");
                    break;
                case "精品":
                    MobclickAgent.onPageEnd("");
                    break;
                case "活动":
                    MobclickAgent.onPageEnd("报价详情预约下单(活动)");
                    break;
            }
        }
    }
}
