package cn.solnetro.branch;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's activity keeps setResult's data only in the shadow; Android keeps it in the
 * activity's mResultData, which the image picker reads when it finishes. Every test and the start
 * get this shadow through robolectric.properties.
 */
@Implements(Activity.class)
public class ResultKeepingShadowActivity extends ShadowActivity {
    @RealObject
    private Activity real;

    @Implementation
    @Override
    protected void setResult(int resultCode, Intent data) {
        super.setResult(resultCode, data);
        ReflectionHelpers.setField(Activity.class, real, "mResultData", data);
    }
}
