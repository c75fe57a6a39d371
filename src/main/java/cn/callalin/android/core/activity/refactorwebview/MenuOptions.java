/*
 * Collects menu option names into one comma-joined string. An empty list reports the full default
 * set of refresh, share and copy.
 */
package cn.callalin.android.core.activity.refactorwebview;

import android.support.annotation.StringDef;

import cn.callalin.android.core.utils.StringUtils;

import java.io.Serializable;

/**
 * 界面功能标签工具类，使用示例：
 * MenuOptions options = MenuOptions.form("refresh,copy");
 * String value = options.getOptions();
 */
public class MenuOptions implements Serializable {
    public static final String REFRESH = "refresh";
    public static final String SHARE = "share";
    public static final String COPY = "copy";
    /**
     * Resolves to "refresh,share,copy".
     */
    private static final String DEFAULT = REFRESH + ",share,copy";

    @StringDef(value = {
            REFRESH,
            SHARE,
            COPY
    })
    public @interface Options {
    }

    private StringBuilder options = new StringBuilder();

    public MenuOptions add(@Options String option) {
        // A comma goes only between items: add("refresh").add("copy") gives "refresh,copy".
        if (options.length() != 0) {
            options.append(",");
        }
        options.append(option);
        return this;
    }

    public String getOptions() {
        // An empty list means all three options, not none.
        if (options.length() == 0) {
            return DEFAULT;
        } else {
            return options.toString();
        }
    }

    public static MenuOptions form(String options) {
        MenuOptions menuOptions = new MenuOptions();
        if (!StringUtils.isEmpty(options)) {
            // Parts are neither trimmed nor checked against Options. "refresh, copy" keeps " copy"
            // with its space, and a null or empty input gives the default set.
            String[] split = options.split(",");
            for (String temp : split) {
                menuOptions.add(temp);
            }
        }
        return menuOptions;
    }

}
