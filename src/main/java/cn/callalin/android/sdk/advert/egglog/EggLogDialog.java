/*
 * Hosts the stored debug logs in a RecyclerView built in code. Once the view exists, setupRecycler
 * loads the groups from DebugLogStore once, binds them to an EggLogAdapter and scrolls to
 * whichever group the user expands.
 */
package cn.callalin.android.sdk.advert.egglog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.core.config.AppConfig;

import java.util.List;

public class EggLogDialog extends DialogFragment {

    private RecyclerView recyclerView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A bare RecyclerView is the whole content; it is kept in a field because setupRecycler
        // and the scroll callback both use it.
        recyclerView = new RecyclerView(getActivity());
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreateView, so the recycler field is already assigned.
        setupRecycler();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // Taps outside leave the dialog open, while back still cancels it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    private void setupRecycler() {
        // load logs
        List<LogGroup> logGroups = DebugLogStore.getInstance().loadLogGroups();

        EggLogAdapter adapter = new EggLogAdapter();
        adapter.setLogGroups(logGroups);
        recyclerView.setAdapter(adapter);
        // The layout manager is given the application context instead of the activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(AppConfig.getApplication()));

        adapter.setListener(new EggLogAdapter.LogSelectListener() {
            @Override
            public void onLogSelected(int adapterPosition) {
                // Brings the newly expanded group into view.
                recyclerView.getLayoutManager().scrollToPosition(adapterPosition);
            }
        });
    }

}
