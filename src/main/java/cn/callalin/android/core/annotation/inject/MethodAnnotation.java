package cn.callalin.android.core.annotation.inject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * 方法与它的注解
 */
public class MethodAnnotation<A extends Annotation> {
    private final Method method;
    private final A annotation;

    public MethodAnnotation(Method method, A annotation) {
        this.method = method;
        this.annotation = annotation;
    }

    public Method getMethod() {
        return method;
    }

    public A getAnnotation() {
        return annotation;
    }
}
