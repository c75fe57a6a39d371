/*
 * Shows an advert in an activity with a transparent window, animated in and out by
 * FallDownManager. The static show methods check that the activity is alive, that the ad has an
 * item with images and that no filter rejects it. They then start this activity with the Ad under
 * the "__ad__" extra. onCreate reads that extra, binds views, sets the label and wires
 * FallDownManager callbacks that drive closing. The image loads through AppConfig.runTask, and
 * only after it arrives are the view statistic fired and the fall animation played.
 */
package cn.callalin.android.sdk.advert.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cn.callalin.android.advert_sdk.R;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.BaseStatusBarActivity;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.sdk.advert.ad.AdDataListener;
import cn.callalin.android.sdk.advert.ad.AdDialogManager;
import cn.callalin.android.sdk.advert.ad.AdFilterFactory;
import cn.callalin.android.sdk.advert.ad.AdItemHandler;
import cn.callalin.android.sdk.advert.ad.AdManager;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.ad.FallDownManager;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.bean.AdItemImages;
import cn.callalin.android.sdk.advert.util.AdImageCache;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.view.AdImageView;
import cn.callalin.android.sdk.advert.view.FallDownContainer;

import java.util.List;

public class GlideActivity extends BaseStatusBarActivity {
    private FallDownManager fallDownManager;
    private AdImageView adImageView;
    private Ad ad;
    private View closeView;
    private View fallView;
    private ViewGroup rootView;
    /**
     * Set once the image has loaded. onUpFinish runs it when it is non-null, and running it resets
     * the field to null.
     */
    private Runnable closeCallback;

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public static void show(final Activity activity, final AdOptions adOptions, final int showTimeout) {
        final long startTime = System.currentTimeMillis();
        AdManager.getInstance().loadAd(adOptions, new AdDataListener() {
            @Override
            public void onAdLoaded(List<AdItemHandler> ad) {
                int usedTime = (int) (System.currentTimeMillis() - startTime);
                if (usedTime >= showTimeout) {
                    AdLogger.debug("无法展示滑屏，超时：" + usedTime + "(timeout:" + showTimeout + ")");
                } else {
                    GlideActivity.show(activity, ad);
                }
            }

            @Override
            public void onReceiveError(Throwable error) {
            }
        });
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public static boolean show(Activity activity, List<AdItemHandler> ad) {
        // Uses only the first handler's original Ad; a null or empty list returns false without
        // touching the activity.
        return !ListUtils.isEmpty(ad) && GlideActivity.show(activity, ad.get(0).getOriginAd());
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public static boolean show(Activity activity, Ad ad) {
        if (activity == null || activity.isFinishing()) {
            AdLogger.debug("无法展示滑屏,activity 已经关闭");
            return false;
        }
        if (ad == null) {
            AdLogger.debug("无法展示滑屏，Ad是空的");
            return false;
        }

        if (ListUtils.isEmpty(ad.getList())) {
            AdLogger.debug("无法展示滑屏，Ad List是空的");
            return false;
        }

        AdOptions adOptions = new AdOptions.Builder(ad.getId()).build();
        AdItemHandler adItemHandler = new AdItemHandler(0, ad, ad.getList().get(0), adOptions);
        List<AdItemImages> itemImagesList = adItemHandler.getAdImages();
        if (ListUtils.isEmpty(itemImagesList)) {
            AdLogger.debug("无法展示滑屏，未找到任何图片，adId:" + ad.getId());
            return false;
        }

        if (AdFilterFactory.shouldFilterAd(ad, adOptions)) {
            AdLogger.debug("无法展示滑屏，被过滤");
            return false;
        }

        Intent intent = new Intent(activity, GlideActivity.class);
        intent.putExtra("__ad__", ad);
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupWindow runs before super.onCreate, so the window flags and background are already
        // in place when the base class onCreate runs.
        setupWindow();
        super.onCreate(savedInstanceState);

        setContentView(R.layout.adsdk__ad_glide);

        // readAd must come before the binding steps, which all read the ad's first list item.
        // bindViews must come before setupFallDown, which needs rootView and fallView.
        readAd();
        bindViews();

        bindLabel();
        setupFallDown();

        // 记录广告显示
        AdDialogManager.getInstance().recordDialogShow(ad);
    }

    private void readAd() {
        Intent intent = getIntent();
        ad = (Ad) intent.getSerializableExtra("__ad__");
    }

    private void bindLabel() {
        // 配置Ad提醒滑动关闭手势
        TextView labelTextView = (TextView) findViewById(R.id.label);
        // The swipe-up hint is prepended only when the first item has a non-empty label; otherwise
        // the layout's own text stays.
        String label = ad.getList().get(0).getLabel();
        if (StringUtils.isNotEmpty(label)) {
            labelTextView.setText("上滑关闭" + label);
        }
    }

    private void bindViews() {
        rootView = (ViewGroup) findViewById(R.id.root);
        adImageView = (AdImageView) findViewById(R.id.adImageView);
        closeView = findViewById(R.id.imageClose);
        fallView = findViewById(R.id.fall);
    }

    private void setupFallDown() {

        // Builds its own AdItemHandler for the first item, as show does, and routes the click and
        // view statistics through it. The image shown is the first entry of getAllImages.
        final AdItem item = ad.getList().get(0);
        final AdOptions adOptions = new AdOptions.Builder(ad.getId()).build();
        final AdItemHandler adItemHandler = new AdItemHandler(0, ad, item, adOptions);

        final AdItemImages images = item.getAllImages().get(0);

        // fall down
        fallDownManager = new FallDownManager(this, (FallDownContainer) rootView, fallView).setUp();
        fallDownManager.setFallDownListener(new FallDownManager.FallDownListener() {
            @Override
            public void onDownBegin() {
            }

            @Override
            public void onDownFinish() {
                // Once the ad has finished coming down, the close view plays its animation.
                closeView.startAnimation(AnimationUtils.loadAnimation(GlideActivity.this, R.anim.adsdk__glide_close));
            }

            @Override
            public void onUpBegin() {
            }

            @Override
            public void onUpFinish() {
                // The back key and a click both call playUpAnim, and its end lands here. This
                // finishes the activity without a transition and runs any prepared close callback.
                closeWithLog("滑屏关闭-上滑完毕。");
                if (closeCallback != null) {
                    closeCallback.run();
                }
            }

            @Override
            public void onClick() {
                // A click records the click statistic and then sends the ad back up, which closes
                // it through onUpFinish; the toast appears only in debug builds.
                adItemHandler.fireClickStatistic();
                fallDownManager.playUpAnim();
                if (AppConfig.isDebug())
                    DialogUtils.showToast("click");
            }
        });

        loadImage(adItemHandler, images, fallDownManager);
    }

    private void setupWindow() {
        int apiVersion = Build.VERSION.SDK_INT;
        if (apiVersion < 19) {
            // 低于19版本取消全屏标志
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 设定背景透明，一遍正常展示滑屏
        ColorDrawable drawable = new ColorDrawable(0);
        getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is always consumed. It starts the up animation instead of finishing at once, and
        // does nothing while fallDownManager is null.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismissWithAnim();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void dismissWithAnim() {
        if (fallDownManager != null) {
            fallDownManager.playUpAnim();
        }
    }

    private void loadImage(final AdItemHandler adItemHandler, final AdItemImages images, final FallDownManager fallDownManager) {
        // The bitmap is fetched inside AppConfig.runTask, keyed by ad id, item id and image.
        // Displaying it and starting the animation are posted through ToastUtils.post rather than
        // done in the task itself.
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = AdImageCache.loadBitmap(adItemHandler.getAdId(), adItemHandler.getAdItemId(), images.getImage());
                    // A null bitmap closes the screen, as a failed load does.
                    if (bitmap == null) {
                        closeWithLog("滑屏关闭-载入图片失败");
                    } else {
                        ToastUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                // 载入完毕，准备绑定close callback
                                prepareCloseCallback();
                                adImageView.displayGifIfNeed(images.getImage(), bitmap);
                                recordViewAndFall(adItemHandler, fallDownManager);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // 无法加载图片，关闭弹窗
                    closeWithLog("滑屏关闭-载入图片失败");
                }
            }
        });
    }

    private void recordViewAndFall(final AdItemHandler adItemHandler, final FallDownManager fallDownManager) {
        // The view statistic fires only after the image is displayed, so a failed load records no
        // view.
        adItemHandler.fireViewStatistic();
        fallDownManager.playFallDown(true);
    }

    private void prepareCloseCallback() {
        closeCallback = new Runnable() {
            @Override
            public void run() {
                // Clearing the field on run means a prepared callback runs at most once.
                closeCallback = null;
            }
        };
    }

    private void closeWithLog(String logMessage) {
        // Passing 0 for both animations closes the screen with no transition animation.
        overridePendingTransition(0, 0);
        finish();
        AdLogger.debug(logMessage);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adImageView != null) {
            // The null check covers an onCreate that stopped before bindViews assigned the view.
            adImageView.release();
        }
    }

    @Override
    public String getStatName() {
        return "下拉广告";
    }
}
