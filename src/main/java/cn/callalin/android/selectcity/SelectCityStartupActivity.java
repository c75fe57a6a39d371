/*
 * Lets the user pick one city, or several, from a letter-grouped list of provinces or cities, and
 * returns the choice to the caller through setResult. onCreate reads the intent flags, sets up the
 * location panel and multi-city strip, then loads list data on AppConfig.runTask and builds the
 * list and letter index bar back on the UI thread. Taps on the hot/recent flow layout, on list
 * rows, on the location result or on results from SelectCityByProvinceActivity all funnel into
 * handleSelectedCity, which either adds a chip (multi mode) or finishes at once. After finishing,
 * the chosen cities are saved as recent cities on a background task.
 */
package cn.callalin.android.selectcity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationUtils;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.selectcity.adapter.CityListAdapter;
import cn.callalin.android.selectcity.area.AreaDatabase;
import cn.callalin.android.selectcity.model.CityListItem;
import cn.callalin.android.selectcity.model.LetterHeader;
import cn.callalin.android.selectcity.ui.CityFlowLayout;
import cn.callalin.android.selectcity.ui.LetterIndexBar;
import cn.callalin.android.selectcity.ui.SectionHeaderView;
import cn.callalin.android.ui.framework.view.EmptyView;
import cn.callalin.android.wuhan.widget.PinnedHeaderListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen that handles its own button clicks and list row clicks; in multi mode, selectedCities and
 * the children of selectedCitiesContent are kept in step, one chip per selected area.
 */
public class SelectCityStartupActivity extends BaseStatusBarActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Filled only by single-city finishes, from the parent area of the chosen city code.
     */
    public static final String RESULT_PROVINCE_NAME = "RESULT_PROVINCE_NAME";

    public static final String RESULT_CITY_CODE = "RESULT_CITY_CODE";

    public static final String RESULT_CITY_NAME = "RESULT_CITY_NAME";

    /**
     * Filled only by the multi-city complete button, with the selected areas as a parcelable list.
     */
    public static final String RESULT_CITY_LIST = "RESULT_CITY_LIST";

    /**
     * Passed to AreaDatabase when loading either the city list or the province list.
     */
    public static final String EXTRA_SHOW_WHOLE_COUNTRY = "EXTRA_SHOW_WHOLE_COUNTRY";

    /**
     * Not used on this screen; it is forwarded to SelectCityByProvinceActivity when a province row
     * is tapped.
     */
    public static final String EXTRA_SHOW_WHOLE_PROVINCE = "EXTRA_SHOW_WHOLE_PROVINCE";

    /**
     * When true and a valid cached location exists, a confirm dialog offers to finish with that
     * city straight away.
     */
    public static final String EXTRA_SHOW_LOCATION_DIALOG = "EXTRA_SHOW_LOCATION_DIALOG";

    /**
     * When false, no location is read or requested, the panel is hidden, and multi mode cannot
     * auto-add the located city.
     */
    public static final String EXTRA_SHOW_LOCATION_PANEL = "EXTRA_SHOW_LOCATION_PANEL";

    /**
     * When true the list holds cities with a hot-cities header and a leading "#" index letter;
     * otherwise it holds provinces.
     */
    public static final String EXTRA_ONLY_SHOW_CITY = "EXTRA_ONLY_SHOW_CITY";

    /**
     * Honoured only in province mode, and only shown if there are no hot cities, which province
     * mode never loads.
     */
    public static final String EXTRA_SHOW_RECENT_CITIES = "EXTRA_SHOW_RECENT_CITIES";

    public static final String EXTRA_SHOW_SEARCH_BAR = "EXTRA_SHOW_SEARCH_BAR";

    /**
     * Replaces the default back-confirmation message shown when cities are already selected.
     */
    public static final String EXTRA_CUSTOM_EXIT_TIPS_MESSAGE = "EXTRA_CUSTOM_EXIT_TIPS_MESSAGE";

    // =========================多城市选择=========================//

    //进行多城市选择时，设置此参数为TRUE
    public static final String EXTRA_SUPPORT_MULTI_CITY = "__extra_support_mulit_city__";

    //多城市选择默认选中的城市
    public static final String EXTRA_DEFAULT_CITIES = "__extra_default_cities__";

    //多城市选择中，是否添加当前定位的城市
    public static final String EXTRA_ADD_AUTO_LOCATION_CITY = "__extra_add_auto_location_city__";

    //多城市选择中，最多能选择的城市数量(>0)
    public static final String EXTRA_MAX_CITY_COUNT_IN_MULTI_MODE = "__extra_max_city_count_in_multi_mode__";

    /**
     * Also used in place of any non-positive max count passed by the caller.
     */
    private static final int DEFAULT_MAX_CITY_COUNT_IN_MULTI_MODE = 5;

    private PinnedHeaderListView provinceListView;

    private CityListAdapter adapter;

    /**
     * Last valid location shown in the panel; a failed relocation leaves the earlier valid value
     * in place.
     */
    private LocationInfo mLocationResult;

    private TextView mLocatingView;

    private TextView mLocationResultView;

    private TextView mRelocateView;

    private EmptyView emptyView;

    private TextView tipsView;

    /**
     * The four flags below keep these defaults when the intent has no extras or lacks the key.
     */
    private boolean mShowWholeCountry = true;

    private boolean mShowWholeProvince = true;

    private boolean mShowLocationDialog = true;

    private boolean mShowLocationPanel = true;

    private boolean onlyShowCity = false;

    private View rootView;

    /**
     * Read in initMultiCityView; switches row and location taps from finishing to adding a chip.
     */
    private boolean supportMultiCity = false;

    private boolean showAutoLocationCity = false;

    private boolean showRecentCities = false;

    private boolean showSearchBar = true;

    /**
     * Loaded on the background task; null unless province mode with recent cities requested.
     */
    private List<Area> recentCities;

    // =========================多城市选择=========================//

    private LinearLayout selectedCitiesContent;

    private SectionHeaderView selectedCitiesInfo;

    /**
     * Only read once, when the multi view is set up; cities beyond the free capacity are dropped.
     */
    private List<Area> defaultCities;

    /**
     * Created only in multi mode, so it stays null in single mode.
     */
    private List<Area> selectedCities;

    private int maxCityCountInMultiMode = DEFAULT_MAX_CITY_COUNT_IN_MULTI_MODE;

    /**
     * This and the next three views live inside the list header and are set only when
     * getListHeaderView builds one.
     */
    private SectionHeaderView sectionHeaderView;

    private EditText searchEdit;

    private CityFlowLayout cityFlowLayout;

    private List<Area> hotCities;

    /**
     * Full row list from AreaDatabase; rows of type 0 carry a letter header, other rows carry an
     * area.
     */
    private List<CityListItem> provinces;

    /**
     * Non-null only in city-only mode, where it supplies the leading "#" entry of the letter bar.
     */
    private CityListItem listHeaderData;

    private View searchLayout;

    /**
     * One third of the display height; layout height changes larger than this are taken as the
     * soft keyboard opening or closing.
     */
    private int keyHeight = 0;

    /**
     * Writes areas to the recent-cities store off the UI thread, working on its own list so later
     * edits to the caller's list do not change what is saved.
     */
    private static class SaveCitiesTask implements Runnable {
        private final List<Area> areas;

        SaveCitiesTask(Area area) {
            areas = new ArrayList<Area>();
            areas.add(area);
        }

        SaveCitiesTask(List<Area> areas) {
            // A null list is saved as an empty one.
            this.areas = new ArrayList<Area>(areas == null ? new ArrayList<Area>() : areas);
        }

        @Override
        public void run() {
            AreaDatabase.saveRecentCities(areas);
        }
    }

    /**
     * Looks up the location on the task runner and posts the outcome to the UI; the weak reference
     * lets a closed activity be collected while the lookup is still waiting.
     */
    private static class LocationTask implements Runnable {
        WeakReference<SelectCityStartupActivity> activityRef;

        LocationTask(SelectCityStartupActivity activity) {
            this.activityRef = new WeakReference<SelectCityStartupActivity>(activity);
        }

        @Override
        public void run() {
            final LocationInfo result = LocationUtils.getLocation(5 * 1000);
            final SelectCityStartupActivity activity = activityRef.get();
            // Skipped if the activity has already been collected, since there is no view to
            // update.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be touched on the UI thread, hence the runOnUiThread hop.
                        activity.updateLocationView(false, result);
                    }
                });
            }
        }
    }

    /**
     * Every edit of the search box refilters the list immediately.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            reLoadData();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * A location counts only when location services are available and both the city code and name
     * are non-empty; every location-driven path checks this before use.
     */
    protected static boolean isValidLocation(LocationInfo location) {
        return !LocationUtils.isLocationUnavailable() && location != null
                && !TextUtils.isEmpty(location.getCityCode()) && !TextUtils.isEmpty(location.getCityName());
    }

    @Override
    public String getStatName() {
        return "选择城市首页";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initParams must run first: initViews reads the location flags and initParams creates the
        // section-position cache that reLoadData clears.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_city__start_up_activity);
        initParams();
        initViews();
        initData();
        // Computed last, which is fine because the layout listener reads it only on later layout
        // passes.
        keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
    }

    private void initViews() {
        emptyView = (EmptyView) findViewById(R.id.empty_view);
        findViewById(R.id.back).setOnClickListener(this);

        mLocatingView = (TextView) findViewById(R.id.locating);
        mLocationResultView = (TextView) findViewById(R.id.location_result);
        mLocationResultView.setOnClickListener(this);
        mRelocateView = (TextView) findViewById(R.id.relocate);
        mRelocateView.setOnClickListener(this);

        rootView = findViewById(R.id.root);
        // Hides the letter bar while the keyboard is up so it does not squeeze over the search
        // box. Example: display 1920 high gives keyHeight 640; bottom going from 1800 to 1000
        // shrinks by 800, so the bar hides, and growing back by 800 shows it again. Zero bottoms,
        // as on the first layout, are ignored.
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                LetterIndexBar letterIndex = (LetterIndexBar) findViewById(R.id.letter_index_bar);
                if (letterIndex != null) {
                    if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyHeight) {
                        letterIndex.setVisibility(View.INVISIBLE);
                    } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyHeight) {
                        letterIndex.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        initLocationPanel();
    }

    @Override
    protected void onDestroy() {
        // Releases the area database when the screen goes away.
        AreaDatabase.closeDatabase();
        super.onDestroy();
    }

    private void initParams() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mShowWholeCountry = extras.getBoolean(EXTRA_SHOW_WHOLE_COUNTRY, mShowWholeCountry);
            mShowWholeProvince = extras.getBoolean(EXTRA_SHOW_WHOLE_PROVINCE, mShowWholeProvince);
            mShowLocationDialog = extras.getBoolean(EXTRA_SHOW_LOCATION_DIALOG, mShowLocationDialog);
            mShowLocationPanel = extras.getBoolean(EXTRA_SHOW_LOCATION_PANEL, mShowLocationPanel);
            // These three read literal defaults rather than the field values, which match anyway.
            onlyShowCity = extras.getBoolean(EXTRA_ONLY_SHOW_CITY, false);
            showRecentCities = extras.getBoolean(EXTRA_SHOW_RECENT_CITIES, false);
            showSearchBar = extras.getBoolean(EXTRA_SHOW_SEARCH_BAR, true);
        }
        // Created here so it exists before any search or letter touch uses it.
        sectionToListPositionMap = new SparseIntArray();
    }

    /**
     * Runs on the UI thread after the background load, so hotCities, recentCities and provinces
     * are ready.
     */
    private void initListView() {
        provinceListView = (PinnedHeaderListView) findViewById(R.id.provinces);
        provinceListView.setDividerHeight(0);
        if (ListUtils.isNotEmpty(hotCities)) {
            // Hot cities win over recent cities; the header is added before setAdapter and is not
            // selectable. If neither list has entries no header is built, and with it no search
            // box.
            provinceListView.addHeaderView(getListHeaderView("热门城市", hotCities), null, false);
        } else if (ListUtils.isNotEmpty(recentCities)) {
            provinceListView.addHeaderView(getListHeaderView("最近访问城市", recentCities), null, false);
        }
        adapter = new CityListAdapter(this, provinces);
        provinceListView.setAdapter(adapter);
        provinceListView.setOnItemClickListener(this);
    }

    /**
     * Database reads happen on AppConfig.runTask; views are built only afterwards on the UI
     * thread.
     */
    private void initData() {
        AppConfig.runTask(new Runnable() {

            @Override
            public void run() {
                if (onlyShowCity) {
                    provinces = AreaDatabase.getCityItems(mShowWholeCountry);
                    // The "#" header becomes the first letter in the index bar and maps to the top
                    // of the list.
                    listHeaderData = new CityListItem(new LetterHeader("#"), -1);
                    hotCities = AreaDatabase.getHotCities();
                } else {
                    provinces = AreaDatabase.getProvinceItems(mShowWholeCountry);
                    if (showRecentCities) {
                        recentCities = AreaDatabase.getRecentCities();
                    }
                }
                // A finishing activity skips view setup, since its views are being torn down.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            initListView();
                            initLetterIndexBar();
                        }
                    });
                }
            }
        });
    }

    /**
     * Reads the cached location only when the panel is shown. A valid one is displayed at once,
     * with an optional dialog whose confirm button finishes with that city; otherwise a fresh
     * lookup starts. The same location, possibly null, seeds the multi-city strip.
     */
    private void initLocationPanel() {
        LocationInfo location = null;

        if (mShowLocationPanel) {
            location = LocationUtils.getCachedLocation();
        }
        if (mShowLocationPanel) {
            if (isValidLocation(location)) {
                if (mShowLocationDialog) {
                    final String cityName = location.getCityName();
                    final LocationInfo confirmedLocation = location;
                    DialogUtils.createConfirmDialog(
                            this,
                            getResources().getString(R.string.select_city__location_dialog_title, cityName),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Uses the location captured when the dialog was built, not
                                    // whatever the panel shows later.
                                    finishWithLocation(confirmedLocation);
                                }
                            },
                            null);
                }
                updateLocationView(false, location);
            } else {
                requestLocation();
            }
        } else {
            hideLocationPanel();
        }
        // Called in every branch, so multi mode is set up even with the panel hidden.
        initMultiCityView(location);
    }

    /**
     * Builds the list header holding the search box, a section title and the flow layout of
     * cities; flow-layout taps take the same path as list selections.
     */
    private View getListHeaderView(String title, List<Area> cities) {
        View headerView = View.inflate(this, R.layout.select_city__city_list_header, null);
        cityFlowLayout = (CityFlowLayout) headerView.findViewById(R.id.city_flow_layout);
        cityFlowLayout.setListener(new CityFlowLayout.OnCityClickListener() {
            @Override
            public void onCityClick(Area area) {
                handleSelectedCity(area);
            }
        });
        cityFlowLayout.setCities(cities);
        sectionHeaderView = (SectionHeaderView) headerView.findViewById(R.id.header_title);
        sectionHeaderView.setHeaderTitle(title);
        searchEdit = (EditText) headerView.findViewById(R.id.edt_search_q);
        searchEdit.addTextChangedListener(textWatcher);
        searchLayout = headerView.findViewById(R.id.search_layout);
        if (!showSearchBar) {
            // Hiding only the search row leaves the city section visible.
            searchLayout.setVisibility(View.GONE);
        }
        return headerView;
    }

    private void invisibleHotCity() {
        cityFlowLayout.setVisibility(View.GONE);
        sectionHeaderView.setVisibility(View.GONE);
    }

    private void visibleHotCity() {
        cityFlowLayout.setVisibility(View.VISIBLE);
        sectionHeaderView.setVisibility(View.VISIBLE);
    }

    /**
     * Filters the rows by the search text and rebinds the list. An empty query restores the full
     * list and the city section; otherwise area rows are kept when a Chinese query is a substring
     * of the name, or when a non-Chinese query, lowercased, is a prefix of the name's pinyin. All
     * letter-header rows are kept at first and pruned below.
     */
    private void reLoadData() {
        emptyView.setVisibility(View.GONE);
        List<CityListItem> newProvinces = new ArrayList<CityListItem>();
        String str = searchEdit.getText().toString();
        if (StringUtils.isEmpty(str)) {
            // The full list itself is reused here, not a copy.
            newProvinces = provinces;
            visibleHotCity();
        } else {
            invisibleHotCity();
            for (CityListItem item : provinces) {
                if (item.getType() == 1) {
                    String name = item.getArea().getAreaName();
                    if (StringUtils.isChinese(str)) {
                        if (name.contains(str)) {
                            newProvinces.add(item);
                        }
                    } else {
                        String pinyin = StringUtils.toPinyin(name);
                        str = str.toLowerCase();
                        if (StringUtils.isNotEmpty(pinyin) && pinyin.startsWith(str)) {
                            newProvinces.add(item);
                        }
                    }
                } else {
                    newProvinces.add(item);
                }
            }
        }
        // 删除连续的分组项
        List<CityListItem> providerNoUse = new ArrayList<CityListItem>();
        for (int i = 0; i < newProvinces.size() - 1; i++) {
            if (newProvinces.get(i).getType() == 0 && newProvinces.get(i + 1).getType() == 0) {
                providerNoUse.add(newProvinces.get(i));
            }
        }
        if (ListUtils.isNotEmpty(newProvinces) && newProvinces.get(newProvinces.size() - 1).getType() == 0) {
            providerNoUse.add(newProvinces.get(newProvinces.size() - 1));
        }
        if (ListUtils.isNotEmpty(providerNoUse)) {
            newProvinces.removeAll(providerNoUse);
        }
        // The adapter exists only after the background load finished; typing before that changes
        // nothing.
        if (adapter != null) {
            if (ListUtils.isEmpty(newProvinces)) {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.setData(newProvinces);
            // The section-position cache is cleared because positions refer to the rows now shown.
            displayedItems = newProvinces;
            sectionToListPositionMap.clear();
            adapter.notifyDataSetChanged();
            // Scrolls to the top so the filtered result starts in view.
            provinceListView.setSelection(0);
            ((LetterIndexBar) findViewById(R.id.letter_index_bar)).setLetterIdxData(getLetterIndexData(newProvinces));
        }
    }

    /**
     * Builds letters in the same order as initLetterIndexBar, so a bar section index lines up with
     * getListPositionBySectionIndex: the "#" entry first when present, then one letter per header
     * row.
     */
    private List<String> getLetterIndexData(List<CityListItem> newProvinces) {
        List<String> letterIdx = new ArrayList<String>();
        if (listHeaderData != null) {
            letterIdx.add(listHeaderData.getLetterHeader().getLetter());
        }
        for (CityListItem cityListItem : newProvinces) {
            if (cityListItem.getType() == 0) {
                letterIdx.add(cityListItem.getLetterHeader().getLetter());
            }
        }
        return letterIdx;
    }

    private void hideLocationPanel() {
        findViewById(R.id.gps_locating_header).setVisibility(View.GONE);
        findViewById(R.id.gps_locating_row).setVisibility(View.GONE);
    }

    /**
     * Reads the multi-city extras and, when enabled, shows the complete button and strip, seeds it
     * with the located and default cities and sets the count title.
     */
    private void initMultiCityView(LocationInfo location) {
        supportMultiCity = getIntent().getBooleanExtra(EXTRA_SUPPORT_MULTI_CITY, false);
        if (supportMultiCity) {
            selectedCities = new ArrayList<Area>();
            showAutoLocationCity = getIntent().getBooleanExtra(EXTRA_ADD_AUTO_LOCATION_CITY, false);
            maxCityCountInMultiMode = getIntent().getIntExtra(EXTRA_MAX_CITY_COUNT_IN_MULTI_MODE, DEFAULT_MAX_CITY_COUNT_IN_MULTI_MODE);
            if (maxCityCountInMultiMode <= 0)
                maxCityCountInMultiMode = DEFAULT_MAX_CITY_COUNT_IN_MULTI_MODE;
            defaultCities = getIntent().getParcelableArrayListExtra(EXTRA_DEFAULT_CITIES);
            selectedCitiesContent = (LinearLayout) findViewById(R.id.selected_cities_content);
            selectedCitiesInfo = (SectionHeaderView) findViewById(R.id.selected_cities_info);

            findViewById(R.id.btn_complete).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_complete).setOnClickListener(this);

            // Seeding happens after the limit is set, so defaults are capped by it.
            addCityItem(location);

            selectedCitiesInfo.setVisibility(View.VISIBLE);
            findViewById(R.id.horizontal_scrollview).setVisibility(View.VISIBLE);
            updateSelectedCitiesInfo(selectedCitiesContent.getChildCount());
        }
    }

    /**
     * Cache from letter-bar section to list position; cleared each time the shown rows change.
     */
    private SparseIntArray sectionToListPositionMap;

    /**
     * The rows the list shows now: all provinces, or the search result.
     */
    private List<CityListItem> displayedItems;

    /**
     * Fills the letter bar from the full list and wires touches to scroll the list and flash the
     * touched letter in a centred tip.
     */
    private void initLetterIndexBar() {
        LetterIndexBar letterIndex = (LetterIndexBar) findViewById(R.id.letter_index_bar);
        final List<String> letterIdx = new ArrayList<String>();
        if (listHeaderData != null) {
            letterIdx.add(listHeaderData.getLetterHeader().getLetter());
        }
        for (CityListItem cityListItem : provinces) {
            if (cityListItem.getType() == 0) {
                letterIdx.add(cityListItem.getLetterHeader().getLetter());
            }
        }
        letterIndex.setLetterIdxData(letterIdx);
        letterIndex.setOnTouchingLetterChangedListener(new LetterIndexBar.OnTouchingLetterChangedListener() {

            // Fade-out played when touching stops; its end sets the tip to GONE.
            Animation hideAnimation = AnimationUtils.loadAnimation(SelectCityStartupActivity.this, R.anim.select_city__section_dismiss_anim);

            private Runnable hideRunnable;

            {
                hideAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tipsView.setVisibility(View.GONE);
                    }
                });
                hideRunnable = new Runnable() {

                    @Override
                    public void run() {
                        tipsView.startAnimation(hideAnimation);
                    }
                };
            }

            @Override
            public void onLetterTouched(String key, int section) {
                // The tip is created lazily on first touch as a 100dp square centred over the
                // content.
                if (tipsView == null) {
                    tipsView = (TextView) View.inflate(SelectCityStartupActivity.this, R.layout.select_city__selected_section_toast, null);
                    tipsView.setVisibility(View.GONE);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DensityUtils.dipToPx(100.0F), DensityUtils.dipToPx(100.0F));
                    lp.gravity = Gravity.CENTER;
                    addContentView(tipsView, lp);
                }
                // A fresh touch cancels a pending hide, so the tip stays up while the finger
                // moves.
                tipsView.removeCallbacks(hideRunnable);
                tipsView.setText(key);
                if (tipsView.getVisibility() == View.GONE) {
                    tipsView.setVisibility(View.VISIBLE);
                }
                provinceListView.setSelection(getListPositionBySectionIndex(section));
            }

            @Override
            public void onTouchEnded() {
                // Hides the tip one second after the finger lifts, unless another touch cancels it
                // first.
                tipsView.postDelayed(hideRunnable, 1000L); //延迟1s隐藏。
            }
        });
        letterIndex.invalidate();
    }

    /**
     * Maps a letter-bar section to a list position and caches the result. The leading list-header
     * letter, when present, maps to the top. Other sections, counted after that entry, are matched
     * against the ordinal of a letter row in the rows shown now (all, or the search result), shifted
     * by the header view count. Example: with the leading letter and one header view, section 3
     * finds the third letter row and returns its index plus 1. The cache is cleared whenever the
     * shown rows change. If
     * nothing matches, -1 is returned and nothing is cached.
     */
    private int getListPositionBySectionIndex(int sectionIndex) {
        int position = sectionToListPositionMap.get(sectionIndex, -1);
        if (position == -1) {
            int offset = listHeaderData != null ? 1 : 0;
            int headerCount = provinceListView.getHeaderViewsCount();
            if (sectionIndex < offset) {
                position = sectionIndex;
                sectionToListPositionMap.put(sectionIndex, position);
                return position;
            }
            // displayedItems stays null until the first search, so the full list is searched until
            // then.
            List<CityListItem> items = displayedItems != null ? displayedItems : provinces;
            int headerOrdinal = -1;
            for (int i = 0; i < items.size(); i++) {
                CityListItem item = items.get(i);
                if (item.getType() != 0) {
                    continue;
                }
                headerOrdinal++;
                if (headerOrdinal == sectionIndex - offset) {
                    // Header views come before adapter rows in list positions, hence the added
                    // count.
                    position = i + headerCount;
                    sectionToListPositionMap.put(sectionIndex, position);
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Adds the located city first when requested and valid, then default cities up to the free
     * capacity. Example: limit 5 with the located city added leaves 4, so of 6 defaults only the
     * first 4 are tried; duplicates among them are skipped with a toast, so fewer may be added.
     */
    private void addCityItem(LocationInfo location) {
        if (showAutoLocationCity) {
            if (isValidLocation(location)) {
                String cityName = location.getCityName();
                String cityCode = location.getCityCode();
                fillOneCityItem(new Area(cityCode, cityName));
            }
        }
        if (ListUtils.isNotEmpty(defaultCities)) {
            int alreadyHasAppendedCount = selectedCitiesContent.getChildCount();
            int maxBalanceToAppendCount = maxCityCountInMultiMode - alreadyHasAppendedCount;
            int size = defaultCities.size();
            int total = size > maxBalanceToAppendCount ? maxBalanceToAppendCount : size;
            for (int i = 0; i < total; i++) {
                Area area = defaultCities.get(i);
                fillOneCityItem(area);
            }
        }
    }

    /**
     * Adds one chip for the area unless it is already selected or the limit is reached, each case
     * showing a toast instead.
     */
    private void fillOneCityItem(final Area area) {
        if (hasAppended(area))
            return;

        if (selectedCitiesContent.getChildCount() >= maxCityCountInMultiMode) {
            Toast.makeText(this, "最多只能添加" + maxCityCountInMultiMode + "个城市", Toast.LENGTH_SHORT).show();
        } else {
            final View a = View.inflate(this, R.layout.select_city__selected_city_item, null);
            TextView cityName = (TextView) a.findViewById(R.id.city_item);
            View ivDelete = a.findViewById(R.id.iv_delete);
            String name = area.getAreaName();
            // Undeletable cities show their reason appended to the name and get no delete icon or
            // click handler.
            if (area.isDisableDelete() && StringUtils.isNotEmpty(area.getDisableDeleteReason())) {
                cityName.setText(name + area.getDisableDeleteReason());
            } else {
                cityName.setText(name);
            }
            // The area is added to the list and the chip to the strip together so the count stays
            // consistent.
            selectedCities.add(area);
            selectedCitiesContent.addView(a);
            updateSelectedCitiesInfo(selectedCitiesContent.getChildCount());
            if (area.isDisableDelete()) {
                ivDelete.setVisibility(View.INVISIBLE);
            } else {
                ivDelete.setVisibility(View.VISIBLE);
                a.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the chip and its area together and refreshes the count, freeing
                        // capacity for another city.
                        selectedCitiesContent.removeView(a);
                        selectedCities.remove(area);
                        updateSelectedCitiesInfo(selectedCitiesContent.getChildCount());
                    }
                });
            }
        }
    }

    private boolean hasAppended(Area area) {
        // Relies on Area equality, so the same city from different sources is caught.
        if (selectedCities.contains(area)) {
            Toast.makeText(this, "您已经选择了该城市", Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    private void updateSelectedCitiesInfo(int alreadyCount) {
        // Title shows the selected count over the limit, for example 2 of 5.
        selectedCitiesInfo.setHeaderTitle("已选城市（" + alreadyCount + "/" + maxCityCountInMultiMode + "）");
    }

    /**
     * While locating only the locating text shows; afterwards the result view shows the city name
     * or a failure message, and only a valid location replaces mLocationResult.
     */
    private void updateLocationView(boolean locating, LocationInfo location) {
        mLocatingView.setVisibility(locating ? View.VISIBLE : View.GONE);
        mLocationResultView.setVisibility(locating ? View.GONE : View.VISIBLE);
        if (!locating) {
            if (isValidLocation(location)) {
                mLocationResult = location;
                mLocationResultView.setText(location.getCityName());
            } else {
                mLocationResultView.setText(getResources().getString(R.string.select_city__locating_failed_title));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through the back button so the same exit confirmation applies.
        findViewById(R.id.back).performClick();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.back) {
            // Asks for confirmation only when multi mode has cities selected; single mode finishes
            // right away.
            if (ListUtils.isNotEmpty(selectedCities)) {
                String exitTipsMsg = getIntent().getStringExtra(EXTRA_CUSTOM_EXIT_TIPS_MESSAGE);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("温馨提示");
                if (StringUtils.isNotEmpty(exitTipsMsg)) {
                    builder.setMessage(exitTipsMsg);
                } else {
                    builder.setMessage("您已选择城市，确定退出吗？");
                }
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
            } else {
                finish();
            }
        } else if (viewId == R.id.relocate) {
            requestLocation();
        } else if (viewId == R.id.location_result) {
            // Ignored until a valid location has been shown; in multi mode the city is added as a
            // chip instead of finishing.
            if (isValidLocation(mLocationResult)) {
                if (supportMultiCity) {
                    fillOneCityItem(new Area(mLocationResult.getCityCode(), mLocationResult.getCityName()));
                } else {
                    finishWithLocation(mLocationResult);
                }
            }
        } else if (viewId == R.id.btn_complete) {
            finishWithMultiCities();
        }
    }

    private void finishWithLocation(LocationInfo location) {
        finishWithArea(new Area(location.getCityCode(), location.getCityName()));
    }

    /**
     * Returns code, name and parent province name, finishes, then saves the city as recent on the
     * task runner.
     */
    private void finishWithArea(Area area) {
        Intent data = new Intent();
        data.putExtra(RESULT_CITY_CODE, area.getAreaCode());
        data.putExtra(RESULT_CITY_NAME, area.getAreaName());
        String provinceName = AreaDatabase.getParentArea(area.getAreaCode()).getAreaName();
        data.putExtra(RESULT_PROVINCE_NAME, provinceName);
        setResult(RESULT_OK, data);
        finish();
        AppConfig.runTask(new SaveCitiesTask(area));
    }

    /**
     * The cast holds because selectedCities is created as an ArrayList in initMultiCityView; the
     * save task copies the list first.
     */
    private void finishWithMultiCities() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(RESULT_CITY_LIST, (ArrayList<? extends Parcelable>) selectedCities);
        setResult(RESULT_OK, data);
        finish();
        AppConfig.runTask(new SaveCitiesTask(selectedCities));
    }

    /**
     * Single point where a chosen area either joins the multi selection or ends the screen.
     */
    private void handleSelectedCity(Area area) {
        if (supportMultiCity) {
            fillOneCityItem(area);
        } else {
            finishWithArea(area);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Goes through the parent's adapter so positions that include the header view resolve to
        // the right row.
        CityListItem cityListItem = (CityListItem) parent.getAdapter().getItem(position);
        // Letter-header rows do nothing when tapped.
        if (cityListItem.getType() != 0) {
            Area area = cityListItem.getArea();
            // Municipalities are chosen directly; other areas open the city list of that province
            // for a second step.
            if (!area.isMunicipality()) {
                Intent i = new Intent(this, SelectCityByProvinceActivity.class);
                i.putExtra("EXTRA_PROVINCE", area);
                i.putExtra("EXTRA_SHOW_WHOLE_PROVINCE", mShowWholeProvince);
                startActivityForResult(i, 1);
            } else {
                handleSelectedCity(area);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful child result is handled; a non-null RESULT_CITY area goes through the
        // same selection path.
        if (resultCode == RESULT_OK) {
            Area area = data.getParcelableExtra("RESULT_CITY");
            if (area != null) {
                handleSelectedCity(area);
            }
        }
    }

    /**
     * Shows the locating state first, then looks up the location on the task runner; the result
     * arrives through updateLocationView.
     */
    private void requestLocation() {
        updateLocationView(true, null);
        AppConfig.runTask(new LocationTask(this));
    }
}
