/*
 * Hosts VendorPickerFragment for choosing a repair shop and adds a scan action to the title bar. A
 * scan result is parsed into a shop name and id, which are broadcast under the action
 * "cn.solnetro.branch.ORIGIN_vendor" with the extras VendorActivity's receiver reads; the activity
 * then closes. The scan path needs a listener registered with ScanResultDispatcher before
 * QRScanActivity starts.
 */
package cn.solnetro.branch.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.callalin.android.ui.framework.activity.title.TitleBar;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.qrcode.QRScanActivity;
import cn.solnetro.branch.main.home.VendorPickerFragment;

import cn.callalin.android.message.barcode.dispatch.ScanResultDispatcher;

import com.google.zxing.Result;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

public class VendorListActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBar titleBar = getTitleView();

        TextView textView = new TextView(this);
        // ARGB opaque white for the title-bar text.
        textView.setTextColor(0xffffffff);
        textView.setText("扫一扫");
        titleBar.addRightView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap adds another listener. Each one passes the scanned text to
                // handleScanResult.
                ScanResultDispatcher.getInstance().addListener(new ScanResultDispatcher.ResultListener() {
                    @Override
                    public boolean onResult(Result result) {
                        String value = result.getText();
                        handleScanResult(value);
                        return true;
                    }
                });
                startActivity(new Intent(VendorListActivity.this, QRScanActivity.class));
            }
        });

        replaceFragment(VendorPickerFragment.instantiate(this, VendorPickerFragment.class.getName()));
    }

    // 从扫码结果中解析维修厂名称和编号，并广播给选择页
    private void handleScanResult(String url) {
        try {
            String urlAnalyze = URLDecoder.decode(url, "utf-8");
            // Example: "x?id=42&name=Shop" splits on "=" into ["x?id", "42&name", "Shop"]. The id
            // is the part of index 1 before "&" (42) and the name is index 2 ("Shop"), so the text
            // needs at least two '=' signs.
            String[] names = urlAnalyze.split("=");
            final String[] id=names[1].split("&");
            Intent intent = new Intent();
            intent.setAction("cn.solnetro.branch.ORIGIN_vendor");
            intent.putExtra("SelectInsuranceCompany", names[2]);
            intent.putExtra("SelectId", Long.parseLong(id[0]));
            BroadcastHelper.getManager().sendIntent(intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point used by VendorActivity after it registers its receiver.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, VendorListActivity.class));
    }

    @Override
    protected String getPageTitle() {
        return "维修厂";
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
