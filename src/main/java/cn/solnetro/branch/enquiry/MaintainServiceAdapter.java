/*
 * Binds maintenance service entities to checkbox rows in a list view, each showing an icon loaded
 * from its URL, its trimmed name and remark, and a checked state. The entity's selected count is
 * the row's state: the box is checked when the count is above zero, and clicking it sets the count
 * to 1 or back to 0. Rows whose name contains 其他维修 also show a question icon. That icon opens an
 * explanatory dialog through the fragment manager and context passed to the constructor.
 */
package cn.solnetro.branch.enquiry;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.solnetro.base.enquiry.bean.ServiceContentEntity;
import cn.solnetro.branch.R;
import cn.solnetro.branch.common.view.QuestionInsuranceDialog;

import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.List;

public class MaintainServiceAdapter extends CommonAdapter<ServiceContentEntity> {

    private FragmentManager fragmentManager;
    private Context context;
    public MaintainServiceAdapter(List<ServiceContentEntity> dataList, FragmentManager fragmentManager, Context context) {
        super(AppConfig.getApplication(), R.layout.dh__view_maintain_service_item, dataList);
        this.fragmentManager = fragmentManager;
        this.context = context;
    }

    @Override
    protected void convert(ViewHolder holder, final ServiceContentEntity entity, int position) {
        ((CallalinCircleImageView) holder.getView(R.id.iv_service_icon)).loadFromUrl(entity.getIconUrl(), R.mipmap.dh__image_load_default);
        // Name and remark must be non-null, because trim is called on them directly.
        holder.setText(R.id.tv_service_name, entity.getName().trim());
        holder.setText(R.id.tv_service_hint, entity.getRemark().trim());
        holder.setChecked(R.id.cb_service_checked, entity.getSelectedNum() > 0);
        holder.setOnClickListener(R.id.cb_service_checked, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox toggles itself on click, so only the entity needs updating here.
                // Any count above 1 also collapses to 0; for example, 3 becomes 0.
                entity.setSelectedNum(entity.getSelectedNum() > 0 ? 0 : 1);

            }
        });
        // The icon is hidden first because list rows are recycled. A row that last showed a 其他维修
        // item would otherwise keep its icon.
        holder.setVisible(R.id.iv_question, false);
        if (entity.getName().trim().contains("其他维修")) {
            holder.setVisible(R.id.iv_question, true);
            holder.setOnClickListener(R.id.iv_question, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Either value may have been passed to the constructor as null, and the click
                    // is then ignored.
                    if (context == null || fragmentManager == null) {
                        return;
                    }
                    QuestionInsuranceDialog questionInsuranceDialog = QuestionInsuranceDialog.newInstance(context.getString(R.string.insurance_other));
                    questionInsuranceDialog.show(fragmentManager, " ");
                }
            });
        }

    }
}
