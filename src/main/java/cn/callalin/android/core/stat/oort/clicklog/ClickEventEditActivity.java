/*
 * Screen for naming a single click event whose id arrives in the launching intent. On each resume
 * it makes sure the user is logged in, then loads the event's record off the UI thread and shows
 * either the stored name or an input with an add button. Adding asks for confirmation, sends the
 * name, and closes the screen on success. A separate button turns click-log edit mode off for 30
 * seconds and closes the screen.
 */
package cn.callalin.android.core.stat.oort.clicklog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.core.CorePrefs;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

public class ClickEventEditActivity extends BaseStatusBarActivity implements View.OnClickListener {

    private String clickEventId;

    private TextView idView;
    private TextView nameView;
    private EditText nameInput;
    private View addView;
    private View disableView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.core__activity_edit_click_event);
        // The extra key is "clickEventID" with a capital ID, and the caller must use exactly that
        // spelling; if it is absent, the id is null and the id field stays empty.
        clickEventId = getIntent().getStringExtra("clickEventID");
        idView = (TextView) findViewById(R.id.event_id);
        nameView = (TextView) findViewById(R.id.event_name);
        nameInput = (EditText) findViewById(R.id.event_name_input);
        addView = findViewById(R.id.add);
        disableView = findViewById(R.id.disable);
        loadingView = findViewById(R.id.loading);

        idView.setText(clickEventId);
        addView.setOnClickListener(this);
        disableView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so after returning from the login flow the event is loaded without
        // further action. While logged out, only the login screen is requested.
        if (AccountManager.getInstance().isLoggedIn()) {
            loadEvent();
        } else {
            AccountManager.getInstance().login(this, CheckType.TRUE,
                    ClickEventEditActivity.class.getSimpleName());
        }
    }

    private void loadEvent() {
        // The spinner stays visible until showEvent runs or the activity finishes on error.
        loadingView.setVisibility(View.VISIBLE);
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // The network call runs inside AppConfig.runTask, and every view update is
                    // handed back through ToastUtils.post.
                    final ClickEventModel model = new ClickEventApi().fetchClickEvent(clickEventId);
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showEvent(model);
                        }
                    });
                } catch (ApiException e) {
                    // An ApiException is shown the same way as a missing record, so the user gets
                    // the name input and can add the event.
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            showEvent(null);
                        }
                    });
                } catch (final Exception e) {
                    // Any other failure is logged, reported in a toast, and ends the screen,
                    // because there is no state to show.
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.error("CLICK_EVENT", "载入埋点配置失败", e);
                            ToastUtils.showToast("载入埋点配置失败");
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void showEvent(ClickEventModel model) {
        loadingView.setVisibility(View.GONE);
        // With a model, the stored name is shown read-only and adding is hidden. With null, the
        // input and add button appear instead.
        if (model != null) {
            String name = model.getClientEventName();
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
            nameInput.setVisibility(View.GONE);
            addView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.GONE);
            nameInput.setVisibility(View.VISIBLE);
            addView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two fields set in onCreate; clicks on other
        // views are ignored.
        if (v == addView) {
            showAddDialog();
        } else if (v == disableView) {
            disableEditing();
        }
    }

    /**
     * Edit mode is turned off now and turned back on 30 s (30000 ms) later by a delayed runnable. That
     * runnable still runs after this activity has finished.
     */
    private void disableEditing() {
        CorePrefs.setClickLogEditMode(false);
        ToastUtils.showToast("已临时禁用编辑模式，持续30秒");
        finish();
        // 延时后恢复编辑模式
        ToastUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                CorePrefs.setClickLogEditMode(true);
            }
        }, 30000L);
    }

    private void showAddDialog() {
        // The name is trimmed before it is shown in the dialog and sent, so " Buy " is registered
        // as "Buy". An empty input is still sent as an empty name.
        final String clickEventName = nameInput.getEditableText().toString().trim();
        new android.support.v7.app.AlertDialog.Builder(this).setMessage("确定给点击事件"+ clickEventId + "取名为" + clickEventName).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is sent until the positive button is pressed; dismissing the dialog
                // leaves the server unchanged.
                AppConfig.runTask(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // 添加
                            new ClickEventApi().addClickEvent(clickEventId, clickEventName);
                            ToastUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.info("CLICK_EVENT", "添加埋点配置成功");
                                    // The screen closes only after a successful add. On failure it
                                    // stays open so the user can retry.
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            LogUtils.error("CLICK_EVENT", "添加埋点配置失败", e);
                            ToastUtils.showToast("添加埋点配置失败");
                        }
                    }
                });
            }
        }).show();
    }

    @Override
    public String getStatName() {
        return "埋点";
    }
}
