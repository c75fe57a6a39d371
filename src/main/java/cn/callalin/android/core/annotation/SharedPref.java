package cn.callalin.android.core.annotation;

import android.content.Context;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 注入 SharedPreferences；文件名为 类名_value（value 为空时用字段名）
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SharedPref {
    String value() default "";

    int mode() default Context.MODE_PRIVATE;
}
