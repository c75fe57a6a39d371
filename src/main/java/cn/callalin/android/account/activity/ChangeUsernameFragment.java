/*
 * Lets the signed-in user edit their nickname and avatar and saves both in one request. initViews
 * loads the current user from AccountManager, fills the input and avatar, and wires the avatar
 * view and add button to pickAvatar and the submit button to submitUsername. A successful avatar
 * upload only stores the new URL on the cached authUser; submitUsername later sends that URL with
 * the validated nickname, then updates AccountManager, broadcasts a profile change and closes the
 * activity. authUser is shared by these steps, so initViews must run first.
 */
package cn.callalin.android.account.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.UpdateUserInfo;
import cn.callalin.android.account.api.UpdateUserInfoApi;
import cn.callalin.android.account.countdown.SmsCodeWatcher;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.account.ui.LoadingDialog;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.async.AsyncExecutor;
import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.image.avatar.AvatarUploader;
import cn.callalin.android.image.view.CallalinCircleImageView;
import cn.callalin.android.ui.framework.fragment.BaseFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeUsernameFragment
        extends BaseFragment {

    //用户昵称规则: 中英文、数字、下划线
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[\\u4e00-\\u9fa5_a-zA-Z0-9]+$");

    private CallalinCircleImageView avatarView;

    private EditText usernameInput;
    private Button addHeadButton;
    private Button submitButton;

    private View popupView;

    /**
     * Cached account object from AccountManager; pickAvatar writes the uploaded avatar URL onto it
     * and submitUsername reads that URL back.
     */
    private AuthUser authUser;
    /**
     * Separate from the activity's own loading dialog; the submit task sets its message on start
     * and dismisses it on finish.
     */
    private LoadingDialog loadingDialog;

    private AvatarUploader avatarUploader;
    private InputMethodManager inputMethodManager;

    @Override
    protected int getLayoutResId() {
        return R.layout.account__fragment_change_username;
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // 绑定控件
        popupView = view.findViewById(R.id.popup);
        usernameInput = (EditText) view.findViewById(R.id.username);
        submitButton = (Button) view.findViewById(R.id.submit);
        addHeadButton = (Button) view.findViewById(R.id.btn_change_user_add_head);
        avatarView = (CallalinCircleImageView) view.findViewById(R.id.user_head_img);

        // 初始化界面
        popupView.setVisibility(View.INVISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUsername();
            }
        });

        // 从POJO获取
        this.authUser = AccountManager.getInstance().getCurrentUser();
        // With no signed-in user the hosting activity is closed and the remaining setup, including
        // the avatar handlers, is skipped.
        if (authUser == null) {
            getActivity().finish();
            return;
        }

        // 初始化其它资源
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
        usernameInput.setText(authUser.getNickname());
        avatarView.loadFromUrl(authUser.getAvatar(), R.drawable.core__ic_login_head_bg);
        submitButton.setText("使用头像和昵称");
        loadingDialog = new LoadingDialog(getActivity());

        // 增加头像更新事件
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAvatar();
            }
        });
        addHeadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickAvatar();
            }
        });

        usernameInput.addTextChangedListener(new SmsCodeWatcher(usernameInput, submitButton));
        usernameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key action is not checked, so both the down and up events of Enter are
                // consumed and Enter only hides the keyboard.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    hideKeyboard(usernameInput);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Requests the hide only while this view is the input method's active target and returns
     * whether it did; HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
     */
    private boolean hideKeyboard(View editText) {
        if (inputMethodManager.isActive(editText)) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            return true;
        }
        return false;
    }

    private void pickAvatar() {
        // Each tap builds a fresh uploader; the previous one, if any, is reset before the field is
        // overwritten.
        if (avatarUploader != null) {
            avatarUploader.reset();
        }

        avatarUploader = new AvatarUploader();
        avatarUploader.setCallback(new AvatarUploader.UploadCallback() {
            @Override
            public void onSuccess(final ImageUploadResult result) {
                // 异步获取头像
                avatarView.loadFromUrl(result.getUrl(), R.drawable.core__ic_login_head_bg);
                // Only the cached user changes here; the server learns the new URL when
                // submitUsername sends it with the nickname.
                authUser.setAvatar(result.getUrl());
            }

            @Override
            public void onError(Throwable throwable) {
                // 这里就不做处理了
            }
        });
        avatarUploader.start(getActivity());
    }

    private void submitUsername() {
        // 检查账号是否合法
        final String username = usernameInput.getText().toString();
        // Invalid input shows a hint toast and sends nothing.
        if (!isValidUsername(username)) {
            DialogUtils.showToast(getActivity().getResources()
                    .getString(R.string.account__change_username_content));
            return;
        }

        // 请求数据
        AsyncExecutor.execute(new WeakTask(getActivity()) {
            // The task is tied to the activity through WeakTask; call() runs requestUpdate and its
            // result arrives here for handleResult.
            @Override
            public void onSuccess(Object result) {
                handleResult((UpdateUserInfo) result);
            }

            public UpdateUserInfo requestUpdate() throws ApiException, HttpException, InternalException {
                UpdateUserInfo userInfo = new UpdateUserInfo();
                // Sends the current avatar URL: the newly uploaded one if an upload succeeded,
                // otherwise the one loaded from the account.
                userInfo.setAvatar(authUser.getAvatar());
                userInfo.setNickname(username);
                return new UpdateUserInfoApi().updateUserInfo(userInfo);
            }

            // Re-registers the existing token before storing the server's returned user info, then
            // tells other screens through a broadcast that the profile changed.
            public void handleResult(UpdateUserInfo userInfo) {
                // 更新成功之后更改POJO里面的数据
                AccountManager.getInstance().registerAuthToken(authUser.getAuthToken());
                AccountManager.getInstance().updateUserInfo(userInfo);
                // 发布用户信息变化
                AppConfig.getBroadcastManager().sendBroadcast(new Intent("cn.muacang.android.user.ACTION_USER_PROFILE_CHANGED"));
                // The request can finish after the fragment is detached; in that case the activity
                // is not touched.
                if (isAdded()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                // After the base handling, the exception's own message is shown as a toast.
                ToastUtils.showToast(e.getMessage());
            }

            @Override
            public void onStart() {
                super.onStart();
                loadingDialog.setMessage(StringUtils.getStringResource(R.string.account__change_username_loading));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }

            @Override
            public Object call() throws ApiException, HttpException, InternalException {
                return requestUpdate();
            }
        });
    }

    private boolean isValidUsername(String username) {
        // For example "用户_01" matches, while "Tom Lee" fails on the space and an empty string
        // fails because + needs at least one character.
        Matcher m = USERNAME_PATTERN.matcher(username);
        return StringUtils.isNotEmpty(username) && m.matches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the uploader created by the last pickAvatar call when the fragment goes away.
        if (avatarUploader != null) {
            avatarUploader.reset();
        }
    }
}
