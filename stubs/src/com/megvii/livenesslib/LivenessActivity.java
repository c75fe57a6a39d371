// Stand-in for the Megvii liveness SDK's detection screen (not served by Maven Central): detection
// needs a licence, and the licence check always refuses, so the screen returns at once with a
// failed verdict: RESULT_OK, extra "result" = {"result":"授权失败"} and an empty "images" map.
package com.megvii.livenesslib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class LivenessActivity extends Activity {

    static final String VERDICT_NO_LICENCE = "授权失败";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LivenessLicenseManager never holds a licence, so detection cannot start.
        finishWithVerdict(VERDICT_NO_LICENCE);
    }

    private void finishWithVerdict(String verdict) {
        JSONObject result = new JSONObject();
        try {
            result.put("result", verdict);
        } catch (JSONException ignored) {
            // a String value is always accepted
        }
        Bundle extras = new Bundle();
        extras.putString("result", result.toString());
        extras.putSerializable("images", new HashMap<String, byte[]>());
        Intent data = new Intent();
        data.putExtras(extras);
        setResult(RESULT_OK, data);
        finish();
    }
}
