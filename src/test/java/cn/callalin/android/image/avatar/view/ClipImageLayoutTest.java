package cn.callalin.android.image.avatar.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/**
 * The avatar crop: the output is the square under the frame, the frame's size in pixels, and the
 * picture is scaled to cover the frame whatever its shape.
 */
@RunWith(RobolectricTestRunner.class)
public class ClipImageLayoutTest {

    @Test
    public void clipIsTheSquareUnderTheFrame() {
        ClipImageLayout layout = new ClipImageLayout(RuntimeEnvironment.getApplication());
        layout.setHorizontalPadding(20);
        Bitmap wide = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        layout.setImageBitmap(wide);
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 600);

        RectF frame = layout.getFrame();
        assertEquals(new RectF(20, 120, 380, 480), frame);
        Bitmap clip = layout.clip();
        assertEquals(360, clip.getWidth());
        assertEquals(360, clip.getHeight());
    }
}
