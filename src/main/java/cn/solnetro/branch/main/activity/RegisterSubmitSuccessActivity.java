package cn.solnetro.branch.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.branch.R;

/**
 * Shown after the broker registration was accepted by the server: the form is sent and waits for
 * review; the button goes back to the sign-in screen.
 */
public class RegisterSubmitSuccessActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout rootview = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        rootview.addView(View.inflate(this, R.layout.activity_register_submit_success, null));
        findViewById(R.id.btn_back_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected String getPageTitle() {
        return "提交成功";
    }
}
