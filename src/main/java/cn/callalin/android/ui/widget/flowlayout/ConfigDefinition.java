package cn.callalin.android.ui.widget.flowlayout;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * <p>
 * {@link ConfigDefinition} 一些层级结构中的常用的配置定义。
 * </p>
 *
 */
public class ConfigDefinition {

    /**
     * 指定一个方向为布局方向
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ResolvedLayoutDir {
    }
}
