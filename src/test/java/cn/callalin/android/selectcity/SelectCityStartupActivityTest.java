package cn.callalin.android.selectcity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.callalin.android.framework.core.R;
import cn.callalin.android.selectcity.area.AreaDatabase;
import cn.callalin.android.selectcity.model.CityListItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The city picker on the bundled area database: a province, then its city; several cities up to
 * the limit; the letter groups; an area by its code.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectCityStartupActivityTest {

    @Test
    public void cityOfAProvinceComesBackWithItsCodeAndProvince() throws Exception {
        Intent intent = new Intent().putExtra(SelectCityStartupActivity.EXTRA_SHOW_LOCATION_PANEL, false);
        SelectCityStartupActivity picker = Robolectric.buildActivity(SelectCityStartupActivity.class, intent).setup().get();
        clickArea((ListView) picker.findViewById(R.id.provinces), "湖北");
        ShadowActivity.IntentForResult byProvince = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(SelectCityByProvinceActivity.class.getName(), byProvince.intent.getComponent().getClassName());

        SelectCityByProvinceActivity cities = Robolectric.buildActivity(SelectCityByProvinceActivity.class, byProvince.intent).setup().get();
        clickArea((ListView) cities.findViewById(R.id.cities), "武汉");
        shadowOf(picker).receiveResult(byProvince.intent, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("420100", result.getStringExtra(SelectCityStartupActivity.RESULT_CITY_CODE));
        assertEquals("武汉", result.getStringExtra(SelectCityStartupActivity.RESULT_CITY_NAME));
        assertEquals("湖北", result.getStringExtra(SelectCityStartupActivity.RESULT_PROVINCE_NAME));
    }

    @Test
    public void severalCitiesStopAtTheLimit() throws Exception {
        Intent intent = new Intent()
                .putExtra(SelectCityStartupActivity.EXTRA_SHOW_LOCATION_PANEL, false)
                .putExtra(SelectCityStartupActivity.EXTRA_ONLY_SHOW_CITY, true)
                .putExtra(SelectCityStartupActivity.EXTRA_SUPPORT_MULTI_CITY, true)
                .putExtra(SelectCityStartupActivity.EXTRA_MAX_CITY_COUNT_IN_MULTI_MODE, 2);
        SelectCityStartupActivity picker = Robolectric.buildActivity(SelectCityStartupActivity.class, intent).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.provinces);
        clickArea(list, "北京");
        clickArea(list, "广州");
        clickArea(list, "杭州");
        clickArea(list, "北京");
        assertEquals(2, ((ViewGroup) picker.findViewById(R.id.selected_cities_content)).getChildCount());

        picker.findViewById(R.id.btn_complete).performClick();
        ArrayList<Area> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra(SelectCityStartupActivity.RESULT_CITY_LIST);
        assertEquals(2, chosen.size());
        assertEquals("110000", chosen.get(0).getAreaCode());
        assertEquals("440100", chosen.get(1).getAreaCode());
    }

    @Test
    public void citiesAreGroupedByTheirPinyinLetter() {
        List<CityListItem> items = AreaDatabase.getCityItems(false);
        List<String> letters = new ArrayList<>();
        String letter = null;
        for (CityListItem item : items) {
            if (item.getType() == 0) {
                letter = item.getLetterHeader().getLetter();
                letters.add(letter);
            } else {
                assertEquals(item.getArea().getAreaName(), letter, item.getArea().getPinyin().substring(0, 1).toUpperCase());
            }
        }
        List<String> sorted = new ArrayList<>(letters);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, letters);
        assertTrue(letters.contains("B") && letters.contains("W"));
        assertEquals("武汉", AreaDatabase.getAreaByCode("420100").getAreaName());
        assertEquals("湖北", AreaDatabase.getParentArea("420100").getAreaName());
    }

    /** Waits for the list to load, then clicks the row of this area. */
    private static void clickArea(ListView list, String name) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() != null) {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof CityListItem && ((CityListItem) item).getArea() != null
                            && name.equals(((CityListItem) item).getArea().getAreaName())) {
                        View row = list.getAdapter().getView(i, null, list);
                        list.performItemClick(row, i, i);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no row " + name);
    }
}
