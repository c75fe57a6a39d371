package cn.callalin.android.core.annotation.inject;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.callalin.android.core.api.verify.ErrorDialogActivity;
import cn.callalin.android.core.api.verify.ErrorDialogParams;
import cn.callalin.android.framework.core.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The error dialog screen is built only by injection: @ContentView sets its layout, @ViewById fills
 * its views, @AfterViews binds the params; the button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnotationInjectorTest {

    @Test
    public void contentViewsAndAfterViewsAreInjected() {
        ErrorDialogParams params = new ErrorDialogParams.Builder()
                .setTitle("账号异常")
                .setMessage("请稍后再试")
                .setOkButton("知道了")
                .build();
        Intent intent = new Intent(RuntimeEnvironment.application, ErrorDialogActivity.class);
        intent.putExtra("params", params);
        ErrorDialogActivity activity = Robolectric.buildActivity(ErrorDialogActivity.class, intent).setup().get();

        assertEquals("账号异常", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("请稍后再试", ((TextView) activity.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.divider).getVisibility());

        activity.findViewById(R.id.ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
