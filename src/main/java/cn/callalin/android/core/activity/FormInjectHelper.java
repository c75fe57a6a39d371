package cn.callalin.android.core.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import cn.callalin.android.core.utils.PreferenceUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网页表单自动填写：按网站（host）保存表单数据（JSON），页面脚本通过 JS 对象 callalinInject 读写。
 * 数据保存在 SharedPreferences "__form_inject" 中。
 */
public class FormInjectHelper {

    private static final String PREF_NAME = "__form_inject";

    private final Map<String, String> forms = new HashMap<>();
    private final List<String> urls = new ArrayList<>();
    private String website;

    /**
     * 读入已保存的各网站表单数据
     */
    public synchronized void loadConfigs() {
        forms.clear();
        SharedPreferences prefs = PreferenceUtils.getPreferences(PREF_NAME);
        if (prefs != null) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                if (entry.getValue() instanceof String) {
                    forms.put(entry.getKey(), (String) entry.getValue());
                }
            }
        }
    }

    /**
     * 设置当前网站（取地址的 host）
     */
    public synchronized void setWebsite(String url) {
        String host = hostOf(url);
        if (host != null) {
            website = host;
        }
    }

    /**
     * 记录本次打开过的页面
     */
    public synchronized void addUrl(String url) {
        if (StringUtils.isNotEmpty(url) && !urls.contains(url)) {
            urls.add(url);
        }
    }

    /**
     * 给地址所属网站保存表单数据；formData 为空时不变
     */
    public synchronized void injectForm(String url, String formData) {
        String host = hostOf(url);
        if (host == null || StringUtils.isEmpty(formData)) {
            return;
        }
        forms.put(host, formData);
        PreferenceUtils.putString(PREF_NAME, host, formData);
    }

    /**
     * 页面脚本读取当前网站保存的表单数据，没有时为 ""
     */
    @JavascriptInterface
    public synchronized String getFormData() {
        String data = website == null ? null : forms.get(website);
        return data == null ? "" : data;
    }

    /**
     * 页面脚本保存当前网站的表单数据
     */
    @JavascriptInterface
    public synchronized void saveFormData(String formData) {
        if (website != null) {
            injectForm("http://" + website, formData);
        }
    }

    private static String hostOf(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }
}
