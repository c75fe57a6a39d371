/*
 * Row view for one log group: a title with the group id and a collapsible body listing each
 * entry's hour and text. Tapping the title toggles the body and the hide button collapses it.
 * Every change goes through setContentVisibility, which also shows or hides the hide and remove
 * buttons and reports the state to the ExpandListener, which EggLogAdapter uses to keep one row
 * open.
 */
package cn.callalin.android.sdk.advert.egglog;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.callalin.android.advert_sdk.R;

public class EggLogHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView contentView;
    private final View removeButton;
    private final View hideButton;

    private ExpandListener listener;

    public EggLogHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.title);
        contentView = (TextView) itemView.findViewById(R.id.content);
        removeButton = itemView.findViewById(R.id.remove);
        hideButton = itemView.findViewById(R.id.hideContent);

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setContentVisibility(View.GONE);
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleContent();
            }
        });
    }

    private void toggleContent() {
        // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so a tap then
        // expands.
        if (contentView.getVisibility() == View.VISIBLE) {
            setContentVisibility(View.GONE);
        } else {
            setContentVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener is notified on every call, even when the visibility does not actually change.
     */
    public void setContentVisibility(int visibility) {
        contentView.setVisibility(visibility);
        hideButton.setVisibility(visibility);
        removeButton.setVisibility(visibility);

        if (listener != null) {
            listener.onExpandChanged(this, visibility == View.VISIBLE);
        }
    }

    public void bindGroup(LogGroup logGroup) {
        // A recycled holder starts collapsed. Only an expanded one is collapsed, so the listener
        // clears the selection held for this holder's previous group and no other.
        if (contentView.getVisibility() == View.VISIBLE) {
            setContentVisibility(View.GONE);
        }
        // Group 7 shows as "[7]".
        titleView.setText("[" + logGroup.getGroupId() + "]");

        StringBuilder builder = new StringBuilder();
        // Each entry adds a CRLF, its time in the store's hour pattern, another CRLF and the
        // stored text, which itself begins with its own CRLF-prefixed tags.
        for (LogEntry entry : logGroup.getEntries()) {
            builder.append("\r\n")
                    .append("时间：")
                    .append(DebugLogStore.getInstance().getTimeFormat().format(entry.getTime()))
                    .append("\r\n")
                    .append(entry.getContent());
        }

        contentView.setText(builder.toString());
    }

    public View getRemoveButton() {
        return removeButton;
    }

    /**
     * Set by the adapter on each bind, replacing any earlier listener.
     */
    public void setListener(ExpandListener listener) {
        this.listener = listener;
    }

    public interface ExpandListener {
        void onExpandChanged(EggLogHolder holder, boolean expanded);
    }
}
