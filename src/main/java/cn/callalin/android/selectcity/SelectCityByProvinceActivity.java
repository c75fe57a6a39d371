package cn.callalin.android.selectcity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.selectcity.adapter.CityListAdapter;
import cn.callalin.android.selectcity.area.AreaDatabase;
import cn.callalin.android.selectcity.model.CityListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择某个省下的城市。入参 EXTRA_PROVINCE（Area）、EXTRA_SHOW_WHOLE_PROVINCE（列表首行为省本身）；
 * 选中后以 RESULT_CITY（Area）返回 RESULT_OK。
 */
public class SelectCityByProvinceActivity extends BaseStatusBarActivity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_PROVINCE = "EXTRA_PROVINCE";
    public static final String EXTRA_SHOW_WHOLE_PROVINCE = "EXTRA_SHOW_WHOLE_PROVINCE";
    public static final String RESULT_CITY = "RESULT_CITY";

    private Area province;
    private boolean showWholeProvince;
    private CityListAdapter adapter;

    @Override
    public String getStatName() {
        return "按省选择城市";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        province = getIntent().getParcelableExtra(EXTRA_PROVINCE);
        showWholeProvince = getIntent().getBooleanExtra(EXTRA_SHOW_WHOLE_PROVINCE, true);
        if (province == null) {
            finish();
            return;
        }
        setContentView(R.layout.select_city__by_province_activity);
        ((TextView) findViewById(R.id.title)).setText(province.getAreaName());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.cities);
        adapter = new CityListAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loadCities();
    }

    private void loadCities() {
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                final List<CityListItem> items = new ArrayList<>();
                if (showWholeProvince) {
                    Area whole = new Area(province.getAreaCode(), province.getAreaName());
                    whole.setParentCode(province.getParentCode());
                    items.add(new CityListItem(whole, -1));
                }
                items.addAll(AreaDatabase.getSubAreaItems(province.getAreaCode()));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            adapter.setData(items);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CityListItem item = (CityListItem) parent.getAdapter().getItem(position);
        if (item != null && item.getArea() != null) {
            Intent data = new Intent();
            data.putExtra(RESULT_CITY, item.getArea());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
