/*
 * Shows the signed-in user's QR card: a code image built from the user's callalinId, plus the
 * avatar, nickname, gender and city, on one of four background themes. onCreate sends a signed-out
 * user to login, and loadQrCode then generates the code and fills in the details. afterView wires
 * up the clicks and restores the saved theme. Tapping the theme image picks a different random
 * theme and saves it, the share button shares the card through ShareManager, and tapping outside
 * the card closes the screen.
 */
package cn.callalin.android.message.barcode;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.callalin.android.account.AccountManager;
import cn.callalin.android.account.api.data.CheckType;
import cn.callalin.android.account.api.data.Gender;
import cn.callalin.android.account.data.AuthUser;
import cn.callalin.android.core.annotation.AfterViews;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.annotation.ViewById;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.utils.DeviceInfo;
import cn.callalin.android.core.utils.ImageLoaderHelper;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.message.statistics.EventStatistics;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.execute.ShareExecutor;
import cn.sharesdk.framework.Platform;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * 用于登陆后分享名片
 */
@ContentView(resName = "message__create_barcode_activity")
public class MyBarcodeActivity extends BaseStatusBarActivity
        implements View.OnClickListener, View.OnTouchListener {
    @ViewById
    private View rootView;
    @ViewById
    private View containerView;
    @ViewById
    private ImageView themeView;
    @ViewById
    private ImageView codeView;
    @ViewById
    private ImageView avatarView;
    @ViewById
    private ImageView genderView;
    @ViewById
    private TextView nameView;
    @ViewById
    private TextView placeView;
    @ViewById
    private TextView shareView;
    @ViewById
    private ImageView shareBtn;

    /**
     * Index from 0 to 3 into the four theme drawables, saved under "theme_index" in the
     * "my_barcode" preferences.
     */
    private int themeIndex;


    @Override
    public String getStatName() {
        return "我的二维码";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a signed-in user, the login flow is started and this screen is finished.
        // loadQrCode itself does nothing when there is no user.
        AuthUser authUser = AccountManager.getInstance().getCurrentUser();
        if (authUser == null) {
            AccountManager.getInstance().login(this, CheckType.FALSE, 0, "我的二维码");
            finish();
        }
        loadQrCode();
    }

    @AfterViews
    public void afterView() {
        themeView.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);
        containerView.setOnTouchListener(this);
        // The default of 0 applies on first launch, so the first theme shows until the user
        // changes it.
        themeIndex = getSharedPreferences("my_barcode", Context.MODE_PRIVATE)
                .getInt("theme_index", 0);
        applyTheme();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.theme_view) {
            changeTheme();
            EventStatistics.onEvent(AppConfig.getApplication().getString(R.string.message__log_click_my_code_change_bg));
        }else if (v.getId() == R.id.share_btn){
            EventStatistics.onEvent("个人名片分享");
            AuthUser authUser = AccountManager.getInstance().getCurrentUser();
            // The share extra is a JSON object holding the user's callalinId and the share text,
            // which is used for both shareWords and description.
            Map<String, String> params = new HashMap<>();
            params.put("callalinId", authUser.getCallalinId());
            params.put("shareWords",getResources().getString(R.string.message__share_words));
            params.put("description", getResources().getString(R.string.message__share_words));
            ShareManager.Params shareParams = new ShareManager.Params("jiakaobaodian-personalInfo");
            shareParams.setExtraJson(JSON.toJSONString(params));
            // Each share outcome only shows a matching toast.
            ShareManager.getInstance().share(shareParams, new ShareExecutor.ShareListenerAdapter(){
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                    ToastUtils.showToast(getResources().getString(R.string.message__share_success));
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastUtils.showToast(getResources().getString(R.string.message__share_canceled));
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastUtils.showToast(getResources().getString(R.string.message__share_failed));
                }
            });
        }else if (v.getId() == R.id.root_view) {
            // A tap on the background outside the card closes the screen. Taps on the card are
            // consumed in onTouch and never reach this branch.
            finish();
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for the card container consumes its touches, so they never reach the
        // background's close action. For the root view it returns false, which lets the click
        // listener run.
        return v.getId() == R.id.container_view;
    }

    private void applyTheme() {
        int bgResId;
        // Any index outside 0 to 3 falls back to the first theme.
        switch (themeIndex) {
            case 0: {
                bgResId = R.drawable.message__ic_theme1;
                break;
            }
            case 1: {
                bgResId = R.drawable.message__ic_theme2;
                break;
            }
            case 2: {
                bgResId = R.drawable.message__ic_theme3;
                break;
            }
            case 3: {
                bgResId = R.drawable.message__ic_theme4;
                break;
            }
            default: {
                bgResId = R.drawable.message__ic_theme1;
                break;
            }
        }
        containerView.setBackgroundResource(bgResId);
    }

    private void changeTheme() {
        // Draws values from 0 to 3 until one differs from the current index; with four choices the
        // loop ends quickly. For example, with current index 2, draws of 2 and then 0 give a new
        // index of 0.
        Random random = new Random(System.currentTimeMillis());
        int index;
        do {
            index = random.nextInt(4);
        } while (index == themeIndex);
        themeIndex = index;
        applyTheme();
        SharedPreferences.Editor editor = getSharedPreferences("my_barcode", Context.MODE_PRIVATE).edit();
        editor.putInt("theme_index", themeIndex);
        // apply() writes the preference in the background, so the click does not block.
        editor.apply();
    }

    private void loadQrCode() {
        AuthUser authUser = AccountManager.getInstance().getCurrentUser();
        if (authUser != null) {
            // The QR code encodes a profile link built from the user's callalinId.
            String url = "http://user.nav.example/user/detail?userId=" + authUser.getCallalinId();
            // BarcodeCreator returns the generated image as a file. A null file leaves the code
            // view empty.
            BarcodeCreator.create(url, new ResultCallback<File>() {
                @Override
                public void onResult(final File bitmapFile) {
                    // 延迟显示刚生成的二维码文件
                    ToastUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmapFile != null) {
                                ImageLoaderHelper.getImageLoader().displayImage(Uri.fromFile(bitmapFile).toString(), codeView);
                            }
                        }
                    }, 100);
                }
            });
            // User details are bound right away, without waiting for the code image.
            bindUserInfo();
        }
    }

    private void bindUserInfo() {
        AuthUser authUser = AccountManager.getInstance().getCurrentUser();
        ImageLoaderHelper.getImageLoader().displayImage(authUser.getAvatar(), avatarView);
        nameView.setText(authUser.getNickname());
        // A null gender hides the icon. Any gender other than Female shows the boy icon.
        if (authUser.getGender() == null) {
            genderView.setVisibility(View.GONE);
        } else {
            genderView.setVisibility(View.VISIBLE);
            genderView.setImageResource(authUser.getGender() == Gender.Female ? R.drawable.message__ic_gender_girl : R.drawable.message__ic_gender_boy);
        }
        placeView.setText(authUser.getCityName());
        // The share caption is formatted with the app name.
        shareView.setText(getResources()
                .getString(R.string.message__share_description, DeviceInfo.getAppName()));
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }
}
