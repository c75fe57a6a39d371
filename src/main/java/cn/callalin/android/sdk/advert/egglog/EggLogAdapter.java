/*
 * Shows one row per LogGroup and keeps at most one row expanded. A row's remove button deletes its
 * group through DebugLogStore and reloads the whole list; expanding a row collapses the previously
 * expanded one and reports the new position to the listener.
 */
package cn.callalin.android.sdk.advert.egglog;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.callalin.android.advert_sdk.R;

import java.util.ArrayList;
import java.util.List;

public class EggLogAdapter extends RecyclerView.Adapter<EggLogHolder> {

    private List<LogGroup> logGroups = new ArrayList<>();
    private LogSelectListener listener;

    /**
     * The holder whose content is currently shown, or null when none is; set and cleared only from
     * the expand callbacks.
     */
    private EggLogHolder selectedHolder;

    @Override
    public EggLogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EggLogHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adsdk__egg_log_holder, parent, false));
    }

    @Override
    public void onBindViewHolder(EggLogHolder holder, int position) {
        final LogGroup logGroup = logGroups.get(position);
        holder.bindGroup(logGroup);
        holder.getRemoveButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLogStore.getInstance().deleteGroup(logGroup);
                // The list is reloaded from the store rather than edited in place, so the rows
                // reflect what remains in preferences.
                logGroups = DebugLogStore.getInstance().loadLogGroups();
                notifyDataSetChanged();
            }
        });

        holder.setListener(new EggLogHolder.ExpandListener() {
            @Override
            public void onExpandChanged(EggLogHolder theHolder, boolean expanded) {
                if (expanded) {
                    if (selectedHolder != null) {
                        // Collapsing the old holder fires its own callback with expanded false,
                        // which nulls this field, so the assignment below must come after this
                        // call.
                        selectedHolder.setContentVisibility(View.GONE);
                    }

                    selectedHolder = theHolder;

                    if (listener != null) {
                        // The position is read at the time of the change, so it matches the
                        // holder's current row.
                        listener.onLogSelected(theHolder.getAdapterPosition());
                    }
                } else {
                    selectedHolder = null;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards against a null list passed to setLogGroups.
        return logGroups == null ? 0 : logGroups.size();
    }

    public void setLogGroups(List<LogGroup> logGroups) {
        this.logGroups = logGroups;
    }

    public void setListener(LogSelectListener listener) {
        this.listener = listener;
    }

    public interface LogSelectListener {
        void onLogSelected(int adapterPosition);
    }
}
