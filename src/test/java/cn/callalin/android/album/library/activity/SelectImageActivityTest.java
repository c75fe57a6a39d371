package cn.callalin.android.album.library.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.callalin.android.framework.core.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static cn.solnetro.branch.MainLooperWaits.waitFor;

/**
 * The album: photos ticked in the grid and in the full-screen pager come back to the caller; a
 * list of pictures opens full screen at the tapped one.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {

    /** The phone's media store: the photos listed in FILES, newest first. */
    public static class Photos extends ContentProvider {
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < FILES.size(); i++) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    row.add(MediaStore.Images.Media.DATA.equals(column) ? FILES.get(i).getPath()
                            : MediaStore.Images.Media.BUCKET_ID.equals(column) ? "camera"
                            : MediaStore.Images.Media.BUCKET_DISPLAY_NAME.equals(column) ? "Camera"
                            : (Object) (i + 1));
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void photosTickedInTheGridAndFullScreenComeBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Photos.FILES.clear();
        for (String name : new String[]{"c.jpg", "b.jpg", "a.jpg"}) {
            File photo = new File(app.getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                out.write(new byte[64]);
            }
            Photos.FILES.add(photo);
        }
        Robolectric.buildContentProvider(Photos.class).create("media");

        // as the report screens start it: room for two more photos
        Intent start = new Intent(app, SelectImageActivity.class).putExtra("image_select_count", 2);
        SelectImageActivity screen = Robolectric.buildActivity(SelectImageActivity.class, start).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        waitFor(() -> grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);

        // tick the newest photo (the camera tile comes first)
        grid.getChildAt(1).findViewById(R.id.layout_check_box).performClick();
        assertEquals("1/2", ((TextView) screen.findViewById(R.id.tv_title_count)).getText().toString());

        // open the third photo full screen and tick it there
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        ShadowActivity.IntentForResult full = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(FullImageActivity.class.getName(), full.intent.getComponent().getClassName());
        FullImageActivity pager = Robolectric.buildActivity(FullImageActivity.class, full.intent).setup().get();
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.viewpager)).getCurrentItem());
        ((CheckBox) pager.findViewById(R.id.check)).performClick();
        pager.findViewById(R.id.btn_image_select).performClick();
        assertTrue(pager.isFinishing());

        shadowOf(screen).receiveResult(full.intent, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(Photos.FILES.get(0).getPath(), Photos.FILES.get(2).getPath()),
                shadowOf(screen).getResultIntent().getStringArrayListExtra("image_selected"));
    }

    @Test
    public void picturesOpenFullScreenAtTheTappedOne() {
        Application app = RuntimeEnvironment.getApplication();
        PhotoGalleryActivity.start(app, 1, new ArrayList<>(Arrays.asList(
                "http://127.0.0.1:18080/a.jpg", "http://127.0.0.1:18080/b.jpg", "http://127.0.0.1:18080/c.jpg")));
        Intent started = shadowOf(app).getNextStartedActivity();
        PhotoGalleryActivity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = findPager(gallery.getWindow().getDecorView());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    private static ViewPager findPager(View view) {
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = findPager(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
