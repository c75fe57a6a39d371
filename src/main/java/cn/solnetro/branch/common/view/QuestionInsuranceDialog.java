/*
 * A dialog fragment that shows a description passed through its arguments and closes when its
 * confirm view is tapped.
 */
package cn.solnetro.branch.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solnetro.base.activity.BaseDialogFragment;
import cn.solnetro.branch.R;

public class QuestionInsuranceDialog extends BaseDialogFragment {
    /**
     * Instances must come from here, because onCreateView reads the "desc" argument and
     * getArguments() is null for a fragment created without setArguments.
     */
    public static QuestionInsuranceDialog newInstance(String desc) {
        Bundle bundle = new Bundle();
        bundle.putString("desc", desc);
        QuestionInsuranceDialog dialog = new QuestionInsuranceDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.dialog_question_insurance_order, null);
        view.findViewById(R.id.tv_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView tv = (TextView) view.findViewById(R.id.tv_dialog_desc);
        String desc = getArguments().getString("desc");
        // An empty or null desc leaves the text defined in the layout in place.
        if (!TextUtils.isEmpty(desc)) tv.setText(desc);
        return view;
    }
}
