package cn.callalin.android.core.annotation.inject;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * 字段与它的注解
 */
public class FieldAnnotation<A extends Annotation> {
    private final Field field;
    private final A annotation;

    public FieldAnnotation(Field field, A annotation) {
        this.field = field;
        this.annotation = annotation;
    }

    public Field getField() {
        return field;
    }

    public A getAnnotation() {
        return annotation;
    }
}
