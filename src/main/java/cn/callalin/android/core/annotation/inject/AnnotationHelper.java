/*
 * Resolves the resource ids needed for injection. Each lookup falls back from an explicit numeric
 * id, to an explicit resource name, to a name derived from the annotated class, method or field.
 * Derived names turn camel case into lower snake case, so a class MainActivity maps to the layout
 * main_activity and a method okClicked maps to the view ok. All actual lookups go through
 * ResourceIdUtils.
 */
package cn.callalin.android.core.annotation.inject;

import android.content.Context;

import cn.callalin.android.core.annotation.Click;
import cn.callalin.android.core.annotation.ContentView;
import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AnnotationHelper {
    /**
     * The checks run in order: a positive value, then a non-empty resName, then the class's simple
     * name. For example, a class SettingsPage with neither set looks up the layout settings_page.
     * The id is returned without checking it.
     */
    public static int resolveContentViewId(Context context, Class<?> aClass, ContentView annotation) {
        int resourceId;
        if (annotation.value() > 0) {
            resourceId = annotation.value();
        } else if (StringUtils.isNotEmpty(annotation.resName())) {
            resourceId = ResourceIdUtils.getLayoutId(annotation.resName());
        } else {
            resourceId = ResourceIdUtils.getLayoutId(classToResName(aClass));
        }
        return resourceId;
    }

    public static int[] resolveClickIds(Context context, Method method, Click annotation) {
        // The default name drops a trailing Clicked, so both loginClicked and login map to the
        // view login.
        return resolveIds(context, annotation.value(), annotation.resName(), methodToResName(method, "Clicked"));
    }


    /**
     * 解析一组资源ID
     */
    private static int[] resolveIds(Context context, int[] ids, String[] resNames, String resName) {
        // Explicit ids win. Otherwise each resName is looked up in order, and only when both are
        // absent is the single derived name used, giving a one-element array.
        if (!hasValidIds(ids)) {
            if (hasResNames(resNames)) {
                ids = new int[resNames.length];
                for (int i = 0; i < resNames.length; i++) {
                    ids[i] = ResourceIdUtils.getViewId(resNames[i]);
                }
            } else {
                ids = new int[]{ResourceIdUtils.getViewId(resName)};
            }
        }
        return ids;
    }

    private static boolean hasValidIds(int[] ids) {
        if (ids == null || ids.length < 1) {
            return false;
        }
        // A lone id of 0 or less counts as no id; an array of two or more is accepted without
        // checking each value.
        return !(ids.length == 1 && ids[0] <= 0);
    }

    /**
     * 判断是否指定了资源名称
     */
    private static boolean hasResNames(String[] resNames) {
        if (resNames == null || resNames.length < 1) {
            return false;
        }
        // A lone empty name counts as none; with two or more names, each is used as given.
        return !(resNames.length == 1 && StringUtils.isEmpty(resNames[0]));
    }

    /**
     * 根据类名推断资源名称.
     */
    public static String classToResName(Class aClass) {
        return toResName(aClass.getSimpleName());
    }

    /**
     * 根据方法名推断资源名称.
     *
     * @param removeSuffix 要从方法名中移除的后缀
     */
    public static String methodToResName(Method method, String removeSuffix) {
        String name = method.getName();
        // Only one trailing copy of the suffix is removed: saveClickedClicked becomes saveClicked,
        // then save_clicked. A name equal to the suffix becomes empty.
        if (name.endsWith(removeSuffix)) {
            name = name.substring(0, name.length() - removeSuffix.length());
        }
        return toResName(name);
    }

    public static String fieldToResName(Field field) {
        return toResName(field.getName());
    }

    /**
     * 转化为资源名称，例如：MainActivity->main_activity,helloWorld->hello_world,hello_world->hello_world
     */
    private static String toResName(String str) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < str.length(); index++) {
            char c = str.charAt(index);
            // Every uppercase letter gets its own underscore, so a run of capitals splits letter
            // by letter: URLText becomes u_r_l_text. A leading capital gets no underscore, and
            // digits pass through unchanged.
            if (Character.isUpperCase(c)) {
                if (index != 0) {
                    stringBuilder.append("_");
                }
                stringBuilder.append(Character.toLowerCase(c));
            } else {
                stringBuilder.append(c);
            }
        }
        return stringBuilder.toString();
    }
}
