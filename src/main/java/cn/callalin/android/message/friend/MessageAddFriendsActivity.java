package cn.callalin.android.message.friend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.api.NearbyApi;
import cn.callalin.android.message.api.data.nearby.NearbyItem;

import java.util.List;

/**
 * "Add friends": users near the signed-in one, each with a follow button (AddFriendsAdapter).
 */
public class MessageAddFriendsActivity extends BaseStatusBarActivity {

    private AddFriendsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message__activity_add_friends);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter = new AddFriendsAdapter();
        ((ListView) findViewById(R.id.list)).setAdapter(adapter);
        loadNearby();
    }

    private void loadNearby() {
        new AsyncTask<Void, Void, List<NearbyItem>>() {
            @Override
            protected List<NearbyItem> doInBackground(Void... voids) {
                return new NearbyApi().getNearbyUsers();
            }

            @Override
            protected void onPostExecute(List<NearbyItem> items) {
                if (isFinishing()) {
                    return;
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    public AddFriendsAdapter getAdapter() {
        return adapter;
    }

    @Override
    public String getStatName() {
        return "新的考友";
    }
}
