/*
 * Shows the friend list screen from a fixed layout and closes the activity when its back button is
 * tapped; it keeps no state of its own.
 */
package cn.callalin.android.message.activity;

import android.os.Bundle;
import android.view.View;

import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.framework.core.R;

public class FriendsListActivity extends BaseStatusBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message__activity_friend_list);

        // Tapping back only finishes this activity, which returns to whichever screen started it.
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getStatName() {
        return "";
    }
}
