/*
 * Null-tolerant list helpers: bounded lookup, read-only wrapping, shallow copying, emptiness
 * checks, merging one list into another at a position, and joining and splitting strings on the
 * NUL character.
 */
package cn.callalin.android.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ListUtils {

    public static <T> T getItem(List<T> list, int index) {
        T t = null;
        // An out-of-range index returns null instead of throwing; the list itself must not be
        // null.
        if (index >= 0 && index < list.size()) {
            t = list.get(index);
        }
        return t;
    }

    /**
     * 包装成只读的
     */
    public static <T> List<T> toUnmodifiable(List<? extends T> list) {
        return list == null ? null : Collections.unmodifiableList(list);
    }

    /**
     * Shallow copy into a new ArrayList; null gives an empty list.
     */
    public static <T> List<T> copyList(List<T> list) {
        List<T> newList = new ArrayList<T>();
        if (!isEmpty(list)) {
            for (T t : list) {
                newList.add(t);
            }
        }
        return newList;
    }

    public static List<String> splitToList(String text) {
        if (StringUtils.isEmpty(text)) {
            return new ArrayList<String>();
        }
        // Inverse of join. String.split drops trailing empty strings, so ["a", ""] joined to "a\0"
        // comes back as ["a"]. The list from Arrays.asList is fixed-size, while empty input gives
        // a resizable ArrayList.
        return Arrays.asList(text.split("\0"));
    }

    public static String join(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean needDivider = false;
        for (String one : list) {
            if (needDivider) {
                // NUL goes between elements only, never before the first element or after the
                // last; a null element is written as "null".
                sb.append("\0");
            } else {
                needDivider = true;
            }
            sb.append(one);
        }
        return sb.toString();
    }

    /**
     * When either list is null or empty, the other argument itself is returned, not a copy.
     * Otherwise a copy of slaves receives masters at position (clamped to slaves.size()) and is
     * cut to position + masters.size(). For example, [a,b,c] with [x,y] at 1 gives [a,x,y,b,c],
     * cut to [a,x,y].
     */
    public static <T> List<T> insertAll(List<T> slaves, List<T> masters, int position) {
        if (slaves == null || slaves.isEmpty()) {
            return masters;
        } else if (masters == null || masters.isEmpty()) {
            return slaves;
        } else {
            if (position > slaves.size()) {
                position = slaves.size();
            }

            slaves = new ArrayList<T>(slaves);
            int maxSize = masters.size() + position;
            slaves.addAll(position, masters);

            while (slaves.size() > maxSize) {
                slaves.remove(slaves.size() - 1);
            }
        }
        return slaves;
    }

    public static <T> boolean isNotEmpty(Collection<T> list) {
        return !isEmpty(list);
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }

    public static <T> boolean isEmpty(Collection<T> list) {
        return null == list || list.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return null == map || map.isEmpty();
    }
}
