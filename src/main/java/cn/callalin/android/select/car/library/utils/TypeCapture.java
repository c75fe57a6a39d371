/*
 * Reads a generic type argument at runtime: a subclass such as new TypeCapture<List<X>>() {} fixes
 * T in its superclass signature, and the constructor pulls it out.
 */
package cn.callalin.android.select.car.library.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 获取泛型的类型参数
 */
public class TypeCapture<T> {

    private final Type actualType;

    protected TypeCapture() {
        Type type = getClass().getGenericSuperclass();
        ParameterizedType parameterizedType = (ParameterizedType) type;
        // A subclass made without a concrete type argument fails the ParameterizedType cast.
        this.actualType = parameterizedType.getActualTypeArguments()[0];
    }

    public Type getActualType() {
        return actualType;
    }

}
