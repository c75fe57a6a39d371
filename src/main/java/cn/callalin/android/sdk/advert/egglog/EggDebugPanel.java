/*
 * Builds a debug panel dialog for one ad placement and ad item, opened only in debug builds or
 * when the persisted debug flag is on. showPanel hosts an inflated layout, and buildView wires
 * each section in turn: log switches and actions backed by DebugLogStore, the preload check
 * duration on AdManager, the debug domain, a text summary, copy and cache-clear buttons, and
 * red-dot info. Most controls act on shared singletons (DebugLogStore, AdManager, AdvertDB), so
 * their changes outlast the panel, while the ad and item shown are the ones captured at
 * construction.
 */
package cn.callalin.android.sdk.advert.egglog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.callalin.android.advert_sdk.R;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.sdk.advert.ad.AdManager;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.bean.AdItemImages;
import cn.callalin.android.sdk.advert.db.AdvertDB;
import cn.callalin.android.sdk.advert.event.handler.EventAdItemHandler;
import cn.callalin.android.sdk.advert.util.AdUtils;

import com.alibaba.fastjson.JSON;

import java.util.List;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class EggDebugPanel {

    private AdOptions options;
    private Ad ad;
    private AdItem adItem;

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public EggDebugPanel(AdOptions options, Ad ad, AdItem adItem) {
        this.options = options;
        // ad and adItem keep what cloneInstance returns rather than the caller's objects; null
        // inputs stay null, which makes the summary show placeholders and the copy buttons refuse.
        this.ad = ad == null ? null : ad.cloneInstance();
        this.adItem = adItem == null ? null : adItem.cloneInstance();
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean showPanel() {
        // Either condition opens the panel; otherwise it returns false without any message.
        if (AppConfig.isDebug() || DebugLogStore.getInstance().isDebugEnabled()) {
            Activity activity = AppConfig.getActivity();
            // No dialog can be built without a current activity, so the user gets a toast and the
            // call reports failure.
            if (activity == null) {
                DialogUtils.showToast("彩蛋打开失败");
                return false;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("彩了个蛋V3");
            builder.setView(buildView(activity));
            builder.setCancelable(true);
            // The close button has no listener; AlertDialog dismisses on the click by itself, and
            // the dialog can also be cancelled with back.
            builder.setNegativeButton("关闭", null);
            builder.show();
            return true;
        }

        return false;
    }

    private View buildView(Context context) {
        // Inflated with no parent because the AlertDialog takes the view through setView.
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.adsdk__egg, null);

        // Each binder looks up its own views by id in this layout, so every id it uses must exist
        // there or the listener call fails.
        bindLogControls(root);
        bindPreloadControls(root);
        bindDomainControls(root);
        fillContent(root);
        bindCopyButtons(root);
        fillAdInfo(root);

        return root;
    }

    private void fillAdInfo(View root) {
        TextView redDotInfo = (TextView) root.findViewById(R.id.redDotInfo);
        // The text comes from the cloned ad and the options; a null result is replaced by a fixed
        // placeholder.
        String debug = AdUtils.buildRedDotDebugInfo(ad, options);
        if (debug == null) {
            redDotInfo.setText("暂无广告信息");
        } else {
            redDotInfo.setText(debug);
        }

    }

    private void fillContent(ViewGroup root) {
        TextView contentTextView = (TextView) root.findViewById(R.id.content);
        contentTextView.setText(buildSummary());
    }

    private void bindLogControls(ViewGroup root) {
        CheckBox checkBox = (CheckBox) root.findViewById(R.id.log_checkbox);
        // The listener is attached before the initial setChecked, so that call fires it whenever
        // the layout's initial state differs from the stored flag; with the flag off, that path
        // also clears the logs.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                DebugLogStore.getInstance().setDebugEnabled(isChecked);

                // Unchecking both turns the persisted flag off and wipes every stored log;
                // checking only turns it on.
                if (!isChecked) {
                    DebugLogStore.getInstance().clearLogs();
                }
            }
        });

        checkBox.setChecked(DebugLogStore.getInstance().isDebugEnabled());

        CheckBox enableTrace = (CheckBox) root.findViewById(R.id.enableTrace);
        // Here the initial state is set before the listener exists, so only user changes reach the
        // store.
        enableTrace.setChecked(DebugLogStore.getInstance().isTraceEnabled());
        enableTrace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                DebugLogStore.getInstance().setTraceEnabled(isChecked);
            }
        });

        View logClear = root.findViewById(R.id.logClear);
        logClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored logs without touching the debug flag.
                DebugLogStore.getInstance().clearLogs();
                DialogUtils.showToast("success");
            }
        });

        View logShow = root.findViewById(R.id.log_show);
        logShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLogStore.getInstance().showLogDialog();
            }
        });

        CheckBox timeLogCheckbox = (CheckBox) root.findViewById(R.id.logTimeCheckbox);
        // Same order as the trace box: the stored value is applied first, then the listener is
        // attached.
        timeLogCheckbox.setChecked(DebugLogStore.getInstance().isTimeLogEnabled());
        timeLogCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                DebugLogStore.getInstance().setTimeLogEnabled(b);
            }
        });
    }

    private void bindPreloadControls(ViewGroup root) {
        final EditText etTime = (EditText) root.findViewById(R.id.egg_et_preload_time);
        Button btnPreload = (Button) root.findViewById(R.id.egg_btn_preload);
        btnPreload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int time;
                try {
                    // Input "30" sets 30; blank or non-numeric text becomes -1 in the catch, and
                    // the check below refuses anything of 0 or less with a toast, leaving the
                    // current duration in place.
                    time = Integer.parseInt(etTime.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    time = -1;
                }

                if (time <= 0) {
                    DialogUtils.showToast("fuck你，写个>0的秒");
                } else {
                    AdManager.getInstance().setPreloadCheckDuration(time);
                }
            }
        });

        // Pre-filled with AdManager's current value after the listener is set; setText does not
        // press the button.
        etTime.setText(String.valueOf(AdManager.getInstance().getPreloadCheckDuration()));
    }

    private void bindCopyButtons(ViewGroup root) {
        View clearCacheButton = root.findViewById(R.id.egg_btn_clear_cache);
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toast shows whatever AdvertDB.clear() returns, followed by "effected".
                DialogUtils.showToast(AdvertDB.getInstance().clear() + " effected");
            }
        });

        View copyCurrentAdJsonButton = root.findViewById(R.id.egg_btn_copy_current_json);
        copyCurrentAdJsonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each copy button answers "fail" when the panel was built without the object it
                // copies.
                if (adItem == null) {
                    DialogUtils.showToast("fail");
                } else {
                    // fastjson serialises the cloned item, so the copied JSON matches what the
                    // summary describes.
                    FileUtils.copyToClipboard(JSON.toJSONString(adItem));
                    DialogUtils.showToast("success");
                }
            }
        });

        View copyTotalAdJsonButton = root.findViewById(R.id.egg_btn_copy_total_json);
        copyTotalAdJsonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ad == null) {
                    DialogUtils.showToast("fail");
                } else {
                    FileUtils.copyToClipboard(JSON.toJSONString(ad));
                    DialogUtils.showToast("success");
                }
            }
        });

        View copyImageUrlButton = root.findViewById(R.id.egg_btn_copy_current_imageUrl);
        copyImageUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adItem == null) {
                    DialogUtils.showToast("fail");
                } else {
                    // Only the image list is serialised, and a List becomes a JSON array.
                    FileUtils.copyToClipboard(JSON.toJSONString(adItem.getAllImages()));
                    DialogUtils.showToast("success");
                }
            }
        });

        View copyClickUrlButton = root.findViewById(R.id.egg_btn_copy_click_text);
        copyClickUrlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (adItem == null) {
                    DialogUtils.showToast("fail");
                } else {
                    // The click URL also goes through JSON.toJSONString instead of being copied as
                    // returned.
                    FileUtils.copyToClipboard(JSON.toJSONString(EventAdItemHandler.getClickUrl(adItem)));
                    DialogUtils.showToast("success");
                }
            }
        });
    }

    private void bindDomainControls(ViewGroup root) {
        final EditText domainText = (EditText) root.findViewById(R.id.customDomain);
        // The field starts empty outside debug builds, because getDebugDomain returns null there
        // even when a domain is stored.
        domainText.setText(DebugLogStore.getInstance().getDebugDomain());

        View restoreBtn = root.findViewById(R.id.restore);
        restoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restore writes the fixed domain to both the store and the field, so the two stay
                // in step.
                DebugLogStore.getInstance().setDebugDomain("http://debug-domain.example");
                domainText.setText("http://debug-domain.example");
            }
        });

        View useBtn = root.findViewById(R.id.useCustomDomain);
        useBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored trimmed, so an empty field stores an empty string rather than removing
                // the key.
                DebugLogStore.getInstance().setDebugDomain(domainText.getText().toString().trim());
            }
        });
    }

    /**
     * Sections go in a fixed order (placement, item, options, item JSON, whole-ad JSON), and each
     * one after the item section appears only when its source is non-null.
     */
    private String buildSummary() {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("=========当前广告信息=========");
        stringBuilder.append("\r\n");

        if (ad != null) {
            stringBuilder.append("广告位ID：").append(ad.getId());
            stringBuilder.append("\r\n");
            // Cache and check times are divided by 60 and labelled in minutes, so a cache time of
            // 1800 shows as 30.0.
            stringBuilder.append("缓存时间：").append(ad.getCacheTime() / 60f).append("分钟");
            stringBuilder.append("\r\n");
            stringBuilder.append("检查时间：").append(ad.getCheckTime() / 60f).append("分钟");
            stringBuilder.append("\r\n");
        } else {
            stringBuilder.append("广告位ID：？");
            stringBuilder.append("\r\n");
        }

        if (adItem != null) {
            stringBuilder.append("广告ID：").append(adItem.getAdvertId());
            stringBuilder.append("\r\n");
            stringBuilder.append("资源ID：").append(adItem.getResourceId());
            stringBuilder.append("\r\n");
            stringBuilder.append("渲染展示：").append(adItem.shouldShow());
            stringBuilder.append("\r\n");
            stringBuilder.append("展示位置：").append(adItem.getDisplayOrder());
            stringBuilder.append("\r\n");
            stringBuilder.append("广告类型：").append(adItem.getType());
            stringBuilder.append("\r\n");

            stringBuilder.append("\r\n");

            List<AdItemImages> images = adItem.getAllImages();
            if (ListUtils.isEmpty(images)) {
                stringBuilder.append("图片：无");
            } else {
                // The list's own toString follows the count, so two images print the count 2 and
                // then the bracketed list.
                stringBuilder.append("图片：").append(images.size()).append("张，").append(images);
            }

            stringBuilder.append("\r\n");
            stringBuilder.append("\r\n");

            stringBuilder.append("点击地址：");
            stringBuilder.append("\r\n");
            stringBuilder.append(EventAdItemHandler.getClickUrl(adItem));
            stringBuilder.append("\r\n");
        } else {
            stringBuilder.append("广告：？");
            stringBuilder.append("\r\n");
            stringBuilder.append("资源：？");
            stringBuilder.append("\r\n");
        }

        if (options != null) {
            stringBuilder.append("\r\n");
            stringBuilder.append("===========广告配置===========");
            stringBuilder.append("\r\n");
            stringBuilder.append(options.toString());
            stringBuilder.append("\r\n");
        }

        if (adItem != null) {
            String jsonStr = JSON.toJSONString(adItem);
            stringBuilder.append("\r\n");
            stringBuilder.append("===========当前广告JSON===========");
            stringBuilder.append("\r\n");
            stringBuilder.append(jsonStr);
            stringBuilder.append("\r\n");
        }

        if (ad != null) {
            String jsonStr = JSON.toJSONString(ad);
            stringBuilder.append("\r\n");
            stringBuilder.append("===========整个广告SON===========");
            stringBuilder.append("\r\n");
            stringBuilder.append(jsonStr);
            stringBuilder.append("\r\n");
        }

        return stringBuilder.toString();
    }
}
