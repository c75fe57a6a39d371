package cn.callalin.android.select.car.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brand -> series -> model, as SelectCarBrandView opens it (serial mode), against the catalogue of
 * the stand-in server; the chosen car comes back to the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class AscSelectNavigatorTest {

    @Before
    public void setUp() {
        StubServer.start().reset();
    }

    @Test
    public void brandSeriesAndModelComeBack() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AscSelectNavigator.launch(caller, AscSelectCarParam.createSerialMode(), 0x21);
        Intent brandIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(AscSelectBrandActivity.class.getName(), brandIntent.getComponent().getClassName());

        AscSelectBrandActivity brands = themed(Robolectric.buildActivity(AscSelectBrandActivity.class, brandIntent)).setup().get();
        ListView brandList = (ListView) brands.findViewById(R.id.list_select_brand_list);
        clickRow(brandList, "宝马");
        ShadowActivity.IntentForResult serialStart = shadowOf(brands).getNextStartedActivityForResult();
        assertEquals(AscSelectSerialActivity.class.getName(), serialStart.intent.getComponent().getClassName());

        AscSelectSerialActivity serials = themed(Robolectric.buildActivity(AscSelectSerialActivity.class, serialStart.intent)).setup().get();
        clickRow((ListView) serials.findViewById(R.id.list_select_serial_list), "宝马3系");
        ShadowActivity.IntentForResult carStart = shadowOf(serials).getNextStartedActivityForResult();
        assertEquals(AscSelectCarActivity.class.getName(), carStart.intent.getComponent().getClassName());

        AscSelectCarActivity cars = themed(Robolectric.buildActivity(AscSelectCarActivity.class, carStart.intent)).setup().get();
        clickRow((ListView) cars.findViewById(R.id.list_select_car_list), "325Li M运动套装");
        assertTrue(cars.isFinishing());

        // the answers travel back up: car -> series screen -> brand screen -> caller
        shadowOf(serials).receiveResult(carStart.intent, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
        shadowOf(brands).receiveResult(serialStart.intent, shadowOf(serials).getResultCode(), shadowOf(serials).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
        AscSelectCarResult result = AscSelectNavigator.parseResult(shadowOf(brands).getResultIntent());
        assertEquals("宝马", result.getBrandName());
        assertEquals(201L, result.getSerialId());
        assertEquals(20101L, result.getCarId());
        assertEquals("2023", result.getCarYear());
    }

    /** The picker screens' own theme (manifest), which leaves the action bar to their toolbar. */
    private static <T extends Activity> ActivityController<T> themed(ActivityController<T> controller) {
        controller.get().setTheme(R.style.asc__activity_theme);
        return controller;
    }

    /** Waits for the list to load from the server, then clicks the row whose item has this name. */
    private static void clickRow(ListView list, String name) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = list.getAdapter();
            if (adapter instanceof HeaderViewListAdapter) {
                adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
            }
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    Object item = adapter.getItem(i);
                    if (nameOf(item).equals(name)) {
                        int raw = i + list.getHeaderViewsCount();
                        list.performItemClick(list.getAdapter().getView(raw, null, list), raw, list.getAdapter().getItemId(raw));
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row " + name);
    }

    private static String nameOf(Object item) {
        if (item == null) {
            return "";
        }
        try {
            Object name = item.getClass().getMethod("getName").invoke(item);
            return name == null ? "" : name.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
