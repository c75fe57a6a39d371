/*
 * Supplies region data for a city picker: a fixed hot-city list, a recent-city list kept as JSON
 * in preferences, and province, city and sub-area lists read from a bundled SQLite file that is
 * copied into the app's database directory. Each synchronized query method gets the shared static
 * connection from openDatabase, and finishes by closing its cursor and calling releaseDatabase.
 * openDatabase copies the bundled file again when it is absent, empty, below the expected version
 * or fails to open. Province and city lists are flattened for a sectioned list: a LetterHeader
 * item starts each run of equal first letters, and every item carries its section index.
 */
package cn.callalin.android.selectcity.area;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.selectcity.Area;
import cn.callalin.android.selectcity.model.CityListItem;
import cn.callalin.android.selectcity.model.LetterHeader;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AreaDatabase {

    /**
     * Builds a new list on each call, so callers may change it; the insertion order is the display
     * order.
     */
    public static List<Area> getHotCities() {
        List<Area> cities = new ArrayList<>();

        Area shanghai = new Area("310000", "上海");
        cities.add(shanghai);

        Area beijing = new Area("110000", "北京");
        cities.add(beijing);

        Area guangzhou = new Area("440100", "广州");
        cities.add(guangzhou);

        Area shenzhen = new Area("440300", "深圳");
        cities.add(shenzhen);

        Area wuhan = new Area("420100", "武汉");
        cities.add(wuhan);

        Area tianjin = new Area("120000", "天津");
        cities.add(tianjin);

        Area xi_an = new Area("610100", "西安");
        cities.add(xi_an);

        Area nanjing = new Area("320100", "南京");
        cities.add(nanjing);

        Area hangzhou = new Area("330100", "杭州");
        cities.add(hangzhou);

        return cities;
    }

    public static List<Area> getRecentCities() {
        List<Area> cities;

        // 使用fastjson
        String recentCityJson = PreferenceUtils.getString("__select_city", "recent_cities", null);

        try {
            // A null parse result is replaced with a new empty list, while a parse failure below
            // yields the immutable Collections.emptyList().
            cities = JSON.parseArray(recentCityJson, Area.class);
            if (cities == null) {
                cities = new ArrayList<>();
            }
        } catch (Exception e) {
            cities = Collections.emptyList();
        }

        return cities;
    }

    /**
     * 保存最近选择过的一列城市，后次添加的城市将会插入到列表首位。
     */
    public static void saveRecentCities(List<Area> cities) {
        // Copied into an ArrayList because getRecentCities can return an immutable empty list,
        // which would reject addAll.
        List<Area> orginCities = new ArrayList<>(getRecentCities());
        // New cities go in front so they win the duplicate check below; for example, stored [A, B]
        // plus saved [B, C] gives [B, C, A, B], which reduces to [B, C, A].
        orginCities.addAll(0, cities);

        List<Area> newCities = new ArrayList<>();
        for (Area city : orginCities) {
            // Duplicates are detected through Area.equals, and at most nine cities are kept; later
            // entries are dropped once nine are collected.
            if ((!newCities.contains(city)) && newCities.size() < 9) {
                newCities.add(city);
            }
        }

        try {
            // A failure here is swallowed, leaving the previously stored list in place.
            PreferenceUtils.putString("__select_city", "recent_cities", JSON.toJSONString(newCities));
        } catch (Exception e) {
            // nothing
        }
    }

    /**
     * 加载所有的省级行政区
     *
     * @param isWholeCounty 是否在返回的列表最前插入一个“全国”的列表项
     * @return 省级行政区列表
     */
    public static synchronized List<CityListItem> getProvinceItems(boolean isWholeCounty) {
        List<CityListItem> items = new ArrayList<>();

        // Starting at -1 lets the first letter header pre-increment to section 0; with the
        // whole-country entry the count starts at 0, so the first database header becomes section
        // 1.
        int sectionIndex = -1;

        if (isWholeCounty) {
            sectionIndex = 0;

            // 添加“全国”区域
            Area wholeCountry = Area.WHOLE_COUNTRY;
            // Area.WHOLE_COUNTRY is a shared instance, and its name is overwritten with the
            // localized title on every call.
            wholeCountry.setAreaName(AppConfig.getApplication().getResources().getString(R.string.select_city__whole_country_title));
            LetterHeader wholeCountryLetter = new LetterHeader(wholeCountry.getFirstLetter());
            items.add(new CityListItem(wholeCountryLetter, sectionIndex));
            items.add(new CityListItem(wholeCountry, sectionIndex));
        }

        Cursor cursor = null;
        try {
            // Rows whose parent code is '000000' are the top level; sorting by firstletter keeps
            // equal letters together, which the header logic below relies on.
            cursor = openDatabase().rawQuery("select simplename,code,pinyin,firstletter,parent_code,shengzhixia,zhixiashi from t_area where parent_code is '000000' order by firstletter asc", null);

            String letter = null;

            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String code = cursor.getString(1);

                Area area = new Area(code, name);
                area.setPinyin(cursor.getString(2));
                area.setFirstLetter(cursor.getString(3));
                area.setParentCode(cursor.getString(4));
                area.setIsAdministeredCounty(cursor.getInt(5) == 1);
                area.setIsMunicipality(cursor.getInt(6) == 1);

                // letter starts as null, so the first row always opens a section, and each change
                // of first letter adds a new header.
                if (!area.getFirstLetter().equals(letter)) {
                    letter = area.getFirstLetter();
                    // 这里添加区域分组信息
                    LetterHeader letterHeader = new LetterHeader(letter);
                    items.add(new CityListItem(letterHeader, ++sectionIndex));
                }

                items.add(new CityListItem(area, sectionIndex));
            }
        } catch (Exception e) {
            LogUtils.error("Exception", e);
        } finally {
            FileUtils.closeCursor(cursor);
            // Every query method ends with releaseDatabase, after its cursor is closed.
            releaseDatabase();
        }

        return items;
    }

    /**
     * 加载所有的城市
     *
     * @param isWholeCounty 是否在返回的列表最前插入一个“全国”的列表项
     * @return 返回城市列表
     */
    public static synchronized List<CityListItem> getCityItems(boolean isWholeCounty) {
        List<CityListItem> items = new ArrayList<>();

        int sectionIndex = -1;

        if (isWholeCounty) {
            sectionIndex = 0;

            // 添加“全国”区域
            Area wholeCountry = Area.WHOLE_COUNTRY;
            wholeCountry.setAreaName(AppConfig.getApplication().getResources().getString(R.string.select_city__whole_country_title));
            LetterHeader wholeCountryLetter = new LetterHeader(wholeCountry.getFirstLetter());
            items.add(new CityListItem(wholeCountryLetter, sectionIndex));
            items.add(new CityListItem(wholeCountry, sectionIndex));
        }

        Cursor cursor = null;
        try {
            // Selects rows whose type is 'CITY' or whose shengzhixia or zhixiashi column is 1,
            // ordered by first letter for the sectioning below.
            cursor = openDatabase().rawQuery("select simplename,code,pinyin,firstletter,parent_code,shengzhixia,zhixiashi "
                    + "from t_area where type =  'CITY'  or shengzhixia = 1  or zhixiashi = 1 order by firstletter asc", null);

            String letter = null;

            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String code = cursor.getString(1);

                Area area = new Area(code, name);
                area.setPinyin(cursor.getString(2));
                area.setFirstLetter(cursor.getString(3));
                area.setParentCode(cursor.getString(4));
                area.setIsAdministeredCounty(cursor.getInt(5) == 1);
                area.setIsMunicipality(true);

                if (!area.getFirstLetter().equals(letter)) {
                    letter = area.getFirstLetter();
                    // 这里添加区域分组信息
                    LetterHeader letterHeader = new LetterHeader(letter);
                    items.add(new CityListItem(letterHeader, ++sectionIndex));
                }

                items.add(new CityListItem(area, sectionIndex));
            }
        } catch (Exception e) {
            LogUtils.error("Exception", e);
        } finally {
            FileUtils.closeCursor(cursor);
            releaseDatabase();
        }

        return items;
    }

    /**
     * 加载某个区域的下一级区域列表
     *
     * @param parentAreaCode 父区域代码
     * @return 返回下一级区域列表
     */
    public static synchronized List<CityListItem> getSubAreaItems(String parentAreaCode) {
        Cursor cursor = null;
        List<CityListItem> items = new ArrayList<>();

        try {
            // Results keep SQLite's row order; a null parent code is bound as the text "null" by
            // String.valueOf.
            cursor = openDatabase().rawQuery("select simplename,code,pinyin,firstletter,parent_code,shengzhixia,zhixiashi from t_area where parent_code is ?",
                    new String[]{String.valueOf(parentAreaCode)});

            while (cursor.moveToNext()) {
                String name = cursor.getString(0);

                // Rows with this name are left out of the returned list.
                if ("市辖区".equals(name)) {
                    continue;
                }

                String code = cursor.getString(1);

                Area area = new Area(code, name);
                area.setPinyin(cursor.getString(2));
                area.setFirstLetter(cursor.getString(3));
                area.setParentCode(cursor.getString(4));
                area.setIsAdministeredCounty(cursor.getInt(5) == 1);
                area.setIsMunicipality(cursor.getInt(6) == 1);

                // Sub-area items belong to no section, so they all carry -1.
                items.add(new CityListItem(area, -1));
            }
        } catch (Exception e) {
            LogUtils.error("Exception", e);
        } finally {
            FileUtils.closeCursor(cursor);
            releaseDatabase();
        }

        return items;
    }

    public static synchronized Area getAreaByCode(String areaCode) {
        Cursor cursor = null;
        Area area = null;

        try {
            // A null or empty code skips the query and returns null, though the finally block
            // still runs.
            if (StringUtils.isNotEmpty(areaCode)) {
                cursor = openDatabase().rawQuery("select simplename,code,pinyin,firstletter,parent_code,shengzhixia,zhixiashi from t_area where code is ?",
                        new String[]{String.valueOf(areaCode)});

                // Only the first matching row is used.
                if (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String code = cursor.getString(1);

                    area = new Area(code, name);
                    area.setPinyin(cursor.getString(2));
                    area.setFirstLetter(cursor.getString(3));
                    area.setParentCode(cursor.getString(4));
                    area.setIsAdministeredCounty(cursor.getInt(5) == 1);
                    area.setIsMunicipality(cursor.getInt(6) == 1);
                }
            }
        } catch (Exception e) {
            LogUtils.error("Exception", e);
        } finally {
            FileUtils.closeCursor(cursor);
            releaseDatabase();
        }

        return area;
    }

    /**
     * Resolves the area and then its parent with two lookups, falling back to a new whole-country
     * Area when either lookup finds nothing, for example when the code is unknown or its parent
     * code matches no row.
     */
    public static Area getParentArea(String areaCode) {
        Area currentArea = getAreaByCode(areaCode);

        if (currentArea != null) {
            Area parentArea = getAreaByCode(currentArea.getParentCode());
            if (parentArea != null) {
                return parentArea;
            }
        }

        return new Area("000000", "全国");
    }

    //----------------------------------------------------------------------------------------------

    private static SQLiteDatabase database;

    /**
     * The field is set to null after closing, so the next openDatabase call opens it again.
     */
    public static synchronized void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
            database = null;
        }
    }

    /**
     * The parent directory is created first and the target file is overwritten; copy errors are
     * only logged, so an empty or partial file may remain, and an empty one is copied again on the
     * next open.
     */
    private static void copyBundledDb(File dbFile) {
        File databaseDir = dbFile.getParentFile();
        databaseDir.mkdirs();

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            is = FileUtils.openFileOrAsset(null, "data/db/common__area.mp4");
            fos = new FileOutputStream(dbFile);
            FileUtils.copyStream(is, fos);
        } catch (Exception e) {
            LogUtils.error("Exception", e);
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Resolves to a file in the app's own database directory.
     */
    private static File getDatabaseFile() {
        return AppConfig.getApplication().getDatabasePath("common__area.mp4");
    }

    /**
     * An open connection is reused; otherwise the bundled file is copied first when the local file
     * is missing or zero-length.
     */
    private static synchronized SQLiteDatabase openDatabase() {
        if (database == null || !database.isOpen()) {
            File dbFile = getDatabaseFile();

            if (!dbFile.exists() || dbFile.length() <= 0) {
                copyBundledDb(dbFile);
            }

            try {
                database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);

                Cursor cursor = database.rawQuery("select max(version) from t_version", null);
                // Defaults to true, so a t_version table with no rows also forces a fresh copy.
                boolean isCopy = true;
                if (cursor.moveToNext()) {
                    if (cursor.getInt(0) < 10) { //最新版本是10
                        LogUtils.debug("DevUser", "getAreaSchoolDB,find the newer db,must copy....");
                    } else {
                        isCopy = false;
                    }
                }
                cursor.close();

                if (isCopy) {
                    // The connection is closed before the file is overwritten, then opened again
                    // on the new copy.
                    database.close();
                    copyBundledDb(dbFile);
                    database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                }
            }catch(Exception e){ //防止数据库损坏或者被删除
                LogUtils.error("Exception", e);
                if(database != null)
                    database.close();
                copyBundledDb(dbFile);
                database = SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            }
        }
        return database;
    }

    /**
     * Errors are logged rather than thrown, so the finally blocks that call this still finish and
     * the query result is returned.
     */
    private static synchronized void releaseDatabase() {
        if (database != null) {
            try {
                FileUtils.releaseDatabase(database);
            } catch (Exception e) {
                LogUtils.error("Exception", e);
            }
        }
    }

}
