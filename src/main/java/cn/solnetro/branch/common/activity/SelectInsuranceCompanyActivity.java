package cn.solnetro.branch.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.solnetro.base.common.helper.BroadcastHelper;
import cn.solnetro.branch.R;

/**
 * Picks one insurance company from the names given. The choice goes back on the local action
 * cn.solnetro.branch.ORIGIN_INSURANCE_COMPANY, extra "SelectInsuranceCompany", which the caller
 * registers for before it opens this screen.
 */
public class SelectInsuranceCompanyActivity extends BaseTitleActivity {

    public static final String ACTION_SELECTED = "cn.solnetro.branch.ORIGIN_INSURANCE_COMPANY";
    public static final String EXTRA_COMPANY = "SelectInsuranceCompany";

    public static void launch(String[] companyNames) {
        Intent intent = new Intent(AppConfig.getApplication(), SelectInsuranceCompanyActivity.class);
        intent.putExtra("companies", companyNames);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    @Override
    protected String getPageTitle() {
        return "选择保险公司";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] companies = getIntent().getStringArrayExtra("companies");
        FrameLayout container = (FrameLayout) findViewById(R.id.ui_framework__fragment_container);
        container.addView(View.inflate(this, R.layout.activity_select_insurance_company, null));
        ListView listView = (ListView) findViewById(R.id.lv_companies);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                companies == null ? new String[0] : companies));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent(ACTION_SELECTED);
                result.putExtra(EXTRA_COMPANY, companies[position]);
                BroadcastHelper.getManager().sendIntent(result);
                finish();
            }
        });
    }
}
