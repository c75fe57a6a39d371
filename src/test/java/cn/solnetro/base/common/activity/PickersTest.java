package cn.solnetro.base.common.activity;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.base.order.bean.CarInfo;
import cn.solnetro.branch.R;
import cn.solnetro.branch.insurance.EnquirySteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pickers the forms open: each hands its result back by the local broadcast its callers wait for.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Test
    public void carBrandComesBackFromTheCarPicker() {
        final List<CarInfo> picked = new ArrayList<>();
        SelectCarBrandActivity.launch(picked::add);
        SelectCarBrandActivity screen = Robolectric.buildActivity(SelectCarBrandActivity.class, nextStarted()).setup().get();
        EnquirySteps.answerCarPicker(screen);

        assertEquals(1, picked.size());
        assertEquals("大众", picked.get(0).getBrandName());
        assertEquals("30", picked.get(0).getSeriesId());
        assertEquals("2016 1.5L 自动舒适版", picked.get(0).getStyleName());
    }

    @Test
    public void chosenImagesComeBack() throws Exception {
        final List<List<String>> picked = new ArrayList<>();
        SelectImageActivity.launch(3, picked::add);
        Intent start = nextStarted();
        assertEquals(3, start.getIntExtra("image_select_count", 0));
        // Two pictures already ticked in the album grid.
        ArrayList<String> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            photo.createNewFile();
            photos.add(photo.getPath());
        }
        start.putStringArrayListExtra("image_selected", photos);
        SelectImageActivity screen = Robolectric.buildActivity(SelectImageActivity.class, start).setup().get();
        screen.findViewById(R.id.btn_determine).performClick();
        idle();

        assertEquals(Collections.singletonList(photos), picked);
    }

    @Test
    public void placeTappedOnTheMapComesBack() {
        final List<Intent> sent = new ArrayList<>();
        BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, SelectMapLocationActivity.addressAction);
        SelectMapLocationActivity screen = Robolectric.buildActivity(SelectMapLocationActivity.class).setup().get();
        ((MapView) screen.findViewById(R.id.map_view)).getMap()
                .performMapPoiClick(new MapPoi("示例汽修一店", new LatLng(39.9, 116.4), "poi-1"));
        assertEquals("示例汽修一店", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
        screen.findViewById(R.id.btn_submit).performClick();
        idle();

        assertEquals(1, sent.size());
        assertEquals("示例汽修一店", sent.get(0).getCharSequenceExtra(SelectMapLocationActivity.addressAction).toString());
        assertEquals("39.9", sent.get(0).getStringExtra(SelectMapLocationActivity.latitudeAction));
        assertEquals("116.4", sent.get(0).getStringExtra(SelectMapLocationActivity.longitudeAction));
    }

    private static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
