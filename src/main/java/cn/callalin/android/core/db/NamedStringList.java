/*
 * Holds a name with an ordered, growable list of strings. of() and the chained add/addAll calls
 * build it. copy() and clone() duplicate it with its own item list, and toArray() and toString()
 * read it out.
 */
package cn.callalin.android.core.db;

import cn.callalin.android.core.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class NamedStringList {
    private String name;
    private List<String> items = new ArrayList<>();

    public NamedStringList(String name) {
        this.name = name;
    }

    /**
     * Adds the varargs in the order given; with no items the list starts empty.
     */
    public static NamedStringList of(String name, String... items) {
        NamedStringList list = new NamedStringList(name);
        for (String item : items) {
            list.add(item);
        }

        return list;
    }

    public NamedStringList copy() {
        NamedStringList namedStringList = new NamedStringList(name);
        // A fresh ArrayList stops later adds on the copy from showing up in the original, while
        // the string elements themselves are shared.
        namedStringList.items = new ArrayList<>(items);
        return namedStringList;
    }

    public NamedStringList addAll(List<String> list) {
        items.addAll(list);
        return this;
    }

    public NamedStringList add(String string) {
        items.add(string);
        return this;
    }

    public String getName() {
        return name;
    }

    public String[] toArray() {
        return items.toArray(new String[items.size()]);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(name);
        // Only a non-empty list is appended, so a list named a with items x and y prints as "a |
        // [x, y]" and an empty one prints just "a".
        if (ListUtils.isNotEmpty(items)) {
            builder.append(" | ").append(items);
        }
        return builder.toString();
    }

    @Override
    public Object clone() {
        return copy();
    }

}
