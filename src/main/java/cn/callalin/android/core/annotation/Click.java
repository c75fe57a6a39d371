package cn.callalin.android.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 方法作为这些 View 的点击处理；未给 id 与 resName 时按方法名（去掉 Clicked 后缀）查找
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Click {
    int[] value() default 0;

    String[] resName() default "";
}
