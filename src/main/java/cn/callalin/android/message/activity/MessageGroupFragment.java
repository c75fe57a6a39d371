/*
 * Shows the message home screen: a web view driven by MercuryWebBridge displays the message tabs,
 * and native code adds a top-right menu and back handling. onViewCreated creates the bridge, loads
 * the tab chosen by the arguments, starts one message sync and migrates legacy data; onDestroy
 * releases the bridge. The add button opens the popup menu, which dims the host window while it is
 * open and restores it on dismiss through setWindowDim.
 */
package cn.callalin.android.message.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseFragment;
import cn.callalin.android.core.utils.ActivityUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.MessageNavigator;
import cn.callalin.android.message.statistics.EventStatistics;
import cn.callalin.android.message.api.MessageSyncManager;
import cn.callalin.android.message.barcode.CaptureActivity;
import cn.callalin.android.message.web.bridge.MercuryWebBridge;
import cn.callalin.android.message.web.db.MessageDataService;

public class MessageGroupFragment extends BaseFragment {

    private View addButton;
    /**
     * Created on first use and reused as the menu popup background on every later show.
     */
    private ColorDrawable dimDrawable;
    private MercuryWebBridge webHelper;
    private PopupWindow menuPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message__group_list_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webHelper != null) {
            webHelper.release();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Falls back to tab type 1 when the fragment has no arguments; if arguments exist but lack
        // the key, Bundle.getInt gives 0.
        int groupType = getArguments() != null ? getArguments().getInt("__group_type__") : 1;
        final CallalinWebView webView = (CallalinWebView) view.findViewById(R.id.webView);
        webHelper = new MercuryWebBridge(webView);
        webHelper.attachBridge(new MercuryWebBridge.TabListener() {
            @Override
            public void onTabSelected(int type) {
                // The add button, which opens the right menu, is visible only when the web side
                // reports tab type 2; any other tab hides it but keeps its space, since INVISIBLE
                // is used rather than GONE.
                addButton.setVisibility(type == 2 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        webHelper.loadTab(groupType);

        // Starts a single immediate fetch through MessageSyncManager, not the repeating schedule.
        syncMessages();

        addButton = view.findViewById(R.id.add_view);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRightMenu();
            }
        });
        view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from this screen restarts the app, matching
                // MessageGroupActivity.onBackPressed.
                ActivityUtils.restartApp(getActivity());
            }
        });

        MessageDataService.migrateLegacyData();
    }

    /**
     * Builds a fresh popup on every tap and stores it in menuPopup, so the item, dismiss and touch
     * listeners all act on the current one. Each item dismisses the popup and opens its target
     * through MessageNavigator; the scan item also logs a statistics event.
     */
    private void showRightMenu() {
        View rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.message__popup_right_menu, null);
        menuPopup = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        rootView.findViewById(R.id.tv_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScanner();
                menuPopup.dismiss();
                EventStatistics.onEvent(AppConfig.getApplication().getString(R.string.message__log_click_scan));
            }
        });

        rootView.findViewById(R.id.tv_open_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                MessageNavigator.openBlacklist();
            }
        });

        rootView.findViewById(R.id.tv_my_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                MessageNavigator.openMyBarcode();
            }
        });

        rootView.findViewById(R.id.tv_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.dismiss();
                MessageNavigator.openFriendsList();
            }
        });

        // The my-code and friend items, with their dividers, are made visible here only when the
        // app's package name equals this one value.
        if ("com.handsgo.jiakao.android".equals(AppConfig.getPackageName())) {
            rootView.findViewById(R.id.tv_my_code).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tv_friend).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.divider_friend).setVisibility(View.VISIBLE);
        }

        if ("".equals(AppConfig.getPackageName())) {
            rootView.findViewById(R.id.tv_scan).setVisibility(View.GONE);
            rootView.findViewById(R.id.divider_scan).setVisibility(View.GONE);
        }

        // However the popup is closed, this restores the window alpha to full through
        // setWindowDim(false).
        menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                menuPopup.dismiss();
                setWindowDim(false);
            }
        });

        rootView.setFocusable(true);
        rootView.setFocusableInTouchMode(true);
        menuPopup.setFocusable(true);
        menuPopup.setOutsideTouchable(true);
        // A touch outside the popup's bounds closes it and is consumed, so it does not reach the
        // views beneath.
        menuPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    menuPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        // Dimming first also sets the popup background before showAsDropDown displays the menu
        // below the add button.
        setWindowDim(true);
        menuPopup.showAsDropDown(addButton);
        EventStatistics.onEvent(AppConfig.getApplication().getString(R.string.message__log_click_popwindow));
    }

    /**
     * Sets the window alpha to 0.75 when dimming and 1.0 otherwise. menuPopup must already exist,
     * because the background is applied to it on every call.
     */
    private void setWindowDim(boolean dim) {
        if (dimDrawable == null) {
            dimDrawable = new ColorDrawable(getResources().getColor(R.color.message__transparent));
        }
        menuPopup.setBackgroundDrawable(dimDrawable);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = dim ? 0.75f : 1.0f;
        getActivity().getWindow().setAttributes(lp);
    }

    private void openScanner() {
        startActivity(new Intent(getActivity(), CaptureActivity.class));
    }

    private void syncMessages() {
        MessageSyncManager.getInstance().sync();
    }

    @Override
    public String getStatName() {
        return "消息中心首页";
    }

}
