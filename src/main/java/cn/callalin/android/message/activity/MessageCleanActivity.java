/*
 * Lets the user wipe stored messages after confirming in a popup. The layout and views are bound
 * through the annotations on the class and fields, and @Click routes taps on three ids to
 * onClicked. Each clean row opens showCleanPopup with a flag saying which kind of clean it is.
 * Confirming in the popup passes that same flag to clearMessages, which does the deletion in a
 * task handed to AppConfig.runTask.
 */
package cn.callalin.android.message.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.MessageManager;
import cn.callalin.android.message.web.db.MessageDb;

@ContentView(resName = "message__clean")
public class MessageCleanActivity extends BaseStatusBarActivity {

    /**
     * Holds the popup shown most recently; each call to showCleanPopup replaces it, and its
     * listeners dismiss whichever popup is current.
     */
    private PopupWindow popupWindow;
    @ViewById
    private ImageView ivBack;
    @ViewById
    private View rootView, cleanMessageList, cleanIm;

    @Override
    public String getStatName() {
        return AppConfig.getApplication().getString(R.string.message__clean);
    }

    @Click(resName = {"iv_back", "clean_message_list", "clean_im"})
    public void onClicked(View target) {
        int id = target.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.clean_message_list) {
            showCleanPopup(target, true);
        } else if (id == R.id.clean_im) {
            showCleanPopup(target, false);
        }
    }

    /**
     * listView is true for the message-list row and false for the IM row; here it only picks the
     * prompt text, and it is carried through to clearMessages on confirm.
     */
    private void showCleanPopup(View view, final boolean listView) {
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View popupView = inflater.inflate(R.layout.message__clean_pop_window, null);
        final View cancel = popupView.findViewById(R.id.cancel);
        final View confirm = popupView.findViewById(R.id.confirm);
        final View topView = popupView.findViewById(R.id.top_view);
        final TextView content = ((TextView) popupView.findViewById(R.id.content));
        if (listView) {
            content.setText(getString(R.string.message__clean_list_content));
        } else {
            content.setText(getString(R.string.message__clean_im_content));
        }


        // The popup fills the whole screen and is focusable, so the top_view area outside the
        // dialog content receives taps, and its listener below uses them to close the popup.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                clearMessages(listView);
            }
        });
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * In the IM case a local broadcast with the clean action is sent first. In both cases the task
     * then clears all group items through MessageDb, shows a toast and refreshes the badge. Any
     * exception in that task is only logged.
     */
    private void clearMessages(boolean listView) {
        if (!listView) {
            AppConfig.getBroadcastManager().sendBroadcast(new Intent("cn.callalin.android.im.message.clean"));
        }
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    MessageDb.clearAllGroupItems();
                    ToastUtils.showToast("");
                    MessageManager.getInstance().refreshBadge(false);
                } catch (Exception e) {
                    LogUtils.error("Exception", e);
                }
            }
        });
    }
}
