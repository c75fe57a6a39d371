package cn.callalin.android.message.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.callalin.android.core.config.BaseStatusBarActivity;

/**
 * Shows the text of a scanned code that no screen took.
 */
public class ShowTextActivity extends BaseStatusBarActivity {

    private static final String EXTRA_TEXT = "__text__";

    public static void launch(Context context, String text) {
        Intent intent = new Intent(context, ShowTextActivity.class);
        intent.putExtra(EXTRA_TEXT, text);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        textView.setText(getIntent().getStringExtra(EXTRA_TEXT));
        setContentView(textView);
    }

    @Override
    public String getStatName() {
        return "扫码结果";
    }
}
