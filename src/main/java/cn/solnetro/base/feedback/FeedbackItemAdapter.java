/*
 * Renders each ItemData as a row showing its name and a check icon chosen from its checked flag.
 * The items come from the base adapter's list, which FeedbackFragment fills and toggles.
 */
package cn.solnetro.base.feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sawa.module.R;

public class FeedbackItemAdapter extends cn.callalin.android.core.adapter.BaseListAdapter<ItemData> {
    private Context context;

    public FeedbackItemAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createView(int position, ViewGroup parent) {
        return View.inflate(context, R.layout.dao__fragment_feedback_item, null);
    }

    @Override
    protected void bindView(int position, ItemData itemData, View itemView) {
        ((TextView) itemView.findViewById(R.id.tv_soft)).setText(itemData.getName());
        // Both branches set an image, so a reused row view cannot keep the previous item's icon
        // after notifyDataSetChanged.
        int drawableResId = itemData.isCheck() ? R.drawable.dh__ic_check : R.drawable.dh__ic_un_check;
        ((ImageView) itemView.findViewById(R.id.iv_check)).setImageResource(drawableResId);
    }
}
