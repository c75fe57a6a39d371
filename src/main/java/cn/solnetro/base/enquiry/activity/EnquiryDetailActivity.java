/*
 * Loads one enquiry's detail and shows it. On create and again on every restart, it runs
 * LoadEnquiryDetailTask with the "enquiryId" extra. The task shows a waiting dialog, fetches the
 * detail through EnquiryApi and passes the result to showDetail. showDetail picks the fragment by
 * enquiry type. For any type other than used car, it also sets up a title-bar action that opens
 * InsuranceEnquiryActivity or EnquirySupplementActivity, depending on the enquiry status. The
 * static launchers start the activity from the application context, so they add
 * FLAG_ACTIVITY_NEW_TASK.
 */
package cn.solnetro.base.enquiry.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;
import cn.callalin.android.ui.framework.activity.title.TitleBar;
import cn.solnetro.base.common.helper.DialogHelper;
import cn.solnetro.base.enquiry.api.EnquiryApi;
import cn.solnetro.base.enquiry.bean.EnquiryDetail;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.fragment.EnquiryDetailFragment;
import cn.solnetro.base.order.ui.UsedCarConsultDetailFragment;

public class EnquiryDetailActivity extends BaseTitleActivity {

    /**
     * The title-bar action view, added once and reused when the detail is shown again.
     */
    private TextView mActionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getTitleShadow().setVisibility(View.GONE);
        // A missing "enquiryId" extra gives -1, and that value is sent to the API as it is.
        AsyncExecutor.execute(new LoadEnquiryDetailTask(this, getIntent().getLongExtra("enquiryId", -1)));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the user comes back from another screen, so a supplement or re-enquiry just
        // submitted appears; showDetail reuses mActionView so the title bar does not gain a second
        // action view.
        AsyncExecutor.execute(new LoadEnquiryDetailTask(this, getIntent().getLongExtra("enquiryId", -1)));
    }

    @Override
    protected String getPageTitle() {
        return "询价详情";
    }

    /**
     * Uses the application context instead of an activity, so callers need no activity reference,
     * but the launch needs FLAG_ACTIVITY_NEW_TASK.
     */
    public static void start(long id) {
        Intent intent = new Intent(AppConfig.getApplication(), EnquiryDetailActivity.class);
        intent.putExtra("enquiryId", id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(intent);
    }

    /**
     * When showReminder is true, the intent also carries "showRemind" = true; when it is false,
     * this is the same launch as start.
     */
    public static void startWithReminder(long enquiryId, boolean showReminder) {
        if (showReminder) {
            Intent intent = new Intent(AppConfig.getApplication(), EnquiryDetailActivity.class);
            intent.putExtra("enquiryId", enquiryId);
            intent.putExtra("showRemind", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppConfig.getApplication().startActivity(intent);
        } else {
            start(enquiryId);
        }
    }

    /**
     * 获取详情数据的任务
     */
    public static final class LoadEnquiryDetailTask extends WeakTask<EnquiryDetailActivity, EnquiryDetail<?>> {

        /**
         * 询价单ID
         */
        private Long enquiryId;

        /**
         * The activity passed here is what getTarget() returns in every callback below.
         */
        public LoadEnquiryDetailTask(EnquiryDetailActivity target, Long enquiryId) {
            super(target);
            this.enquiryId = enquiryId;
        }

        @Override
        public void onStart() {
            // The waiting dialog shown here is removed by DialogHelper.dismissAndRemove in
            // onFinish.
            DialogHelper.showWaiting(getTarget());
        }

        @Override
        public EnquiryDetail<?> call() throws InternalException {
            // The detail's extra keeps a wildcard type; showDetail and EnquiryDetailFragment later
            // decide what it holds using instanceof checks.
            EnquiryDetail<?> enquiryDetail = new EnquiryApi().getEnquiryDetailByType(enquiryId);
            return enquiryDetail;
        }

        @Override
        public void onSuccess(EnquiryDetail<?> transferData) {
            handleDetail(transferData);
        }

        /**
         * 处理详情数据
         *
         * @param enquiryDetail
         */
        public void handleDetail(EnquiryDetail<?> enquiryDetail) {
            // Calls the activity's private showDetail, which is allowed because this task is
            // nested in the activity.
            getTarget().showDetail(enquiryDetail);
        }

        @Override
        public void onError(Exception e) {
            LogUtils.stackTraceToString(e);
            // The exception message is added to the toast text, so the user sees the cause
            // reported by the API.
            DialogUtils.showToast("获取询价详情出错！（" + e.getMessage() + ")");
        }

        @Override
        public void onFinish() {
            DialogHelper.dismissAndRemove(getTarget());
        }
    }

    /**
     * 根据不同的详情类型加载对应的fragment
     *
     * @param enquiryDetail
     */
    private void showDetail(final EnquiryDetail<?> enquiryDetail) {
        // getMain() must not be null, because its type and status drive every branch below.
        EnquiryEntity enquiry = enquiryDetail.getMain();
        // The constant is on the left of equals, so a null type takes the else branch instead of
        // throwing.
        if ("二手车".equals(enquiry.getType())) {
            replaceFragment(UsedCarConsultDetailFragment.newInstance(enquiryDetail));
        } else {
            TextView mTextView = mActionView;
            // The action view is created on the first non-used-car load only; later reloads reuse
            // it and change its text and listener.
            if (mTextView == null) {
                mTextView = new TextView(EnquiryDetailActivity.this);
                mTextView.setTextColor(Color.WHITE);
                // The 36 px right padding keeps the label off the title bar's edge.
                mTextView.setPadding(0, 0, 36, 0);
                TitleBar titleBar = getTitleView();
                titleBar.addRightView(mTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                mActionView = mTextView;
            }

            // 设置保险或维保询价的补充询价
            if (5 == enquiry.getStatus()) {
                mTextView.setText("重新询价");
                // A new listener is set on each load so it captures the latest enquiryDetail, not
                // the one from the first load.
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InsuranceEnquiryActivity.start(EnquiryDetailActivity.this, enquiryDetail);
                    }
                });
            } else {
                mTextView.setText("补充询价 ");
                mTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EnquirySupplementActivity.start(EnquiryDetailActivity.this, getIntent().getLongExtra("enquiryId", -1));
                    }
                });
            }
            // The fragment is replaced on each load, so a restart shows the freshly fetched data.
            replaceFragment(EnquiryDetailFragment.newInstance(enquiryDetail));
        }
    }
}
