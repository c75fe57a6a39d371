package cn.callalin.android.core.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 小型对象存储：实体类 XxxEntity 存于表 t_xxx（驼峰转下划线），字段同名转下划线成列，
 * 字段 id 对应主键列 _id。表在第一次用到时建立，之后实体新增的字段自动补列。
 */
public class Db {

    private final SQLiteOpenHelper helper;
    private final Set<Class<?>> ready = new HashSet<Class<?>>();

    public Db(String name, int version) {
        helper = new SQLiteOpenHelper(AppConfig.getApplication(), name + ".db", null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // Tables are created and widened on first use, so an upgrade has nothing to do here.
            }
        };
    }

    public SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }

    /**
     * 保存实体，返回新行的 _id（并写回实体的 id 字段）
     */
    public synchronized long insert(Object entity) {
        Class<?> cls = entity.getClass();
        SQLiteDatabase db = prepare(cls);
        ContentValues values = new ContentValues();
        for (Field f : fields(cls)) {
            if (f.getName().equals("id")) {
                continue;
            }
            put(values, columnName(f), get(f, entity));
        }
        long id = db.insert(tableName(cls), null, values);
        Field idField = idField(cls);
        if (idField != null && id >= 0) {
            set(idField, entity, id);
        }
        return id;
    }

    public synchronized long count(Class<?> cls) {
        SQLiteDatabase db = prepare(cls);
        Cursor c = db.rawQuery("select count(*) from " + tableName(cls), null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0L;
        } finally {
            c.close();
        }
    }

    /**
     * 执行查询（语句与参数），每行转为一个实体
     */
    public synchronized <T> List<T> queryList(Class<T> cls, NamedStringList sql) {
        SQLiteDatabase db = prepare(cls);
        String[] args = sql.toArray();
        Cursor c = db.rawQuery(sql.getName(), args.length == 0 ? null : args);
        try {
            List<T> list = new ArrayList<T>();
            while (c.moveToNext()) {
                list.add(read(cls, c));
            }
            return list;
        } finally {
            c.close();
        }
    }

    public synchronized <T> T load(Class<T> cls, long id) {
        List<T> list = queryList(cls, NamedStringList.of("select * from " + tableName(cls) + " where _id = ?", String.valueOf(id)));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 按条件删除；条件为空时删除全部
     */
    public synchronized int delete(Class<?> cls, String where, String[] args) {
        SQLiteDatabase db = prepare(cls);
        return db.delete(tableName(cls), where == null || where.isEmpty() ? "1" : where, args);
    }

    public int delete(Class<?> cls, String where) {
        return delete(cls, where, null);
    }

    public int delete(Class<?> cls, long id) {
        return delete(cls, "_id = ?", new String[]{String.valueOf(id)});
    }

    public synchronized int update(Class<?> cls, ContentValues values, long id) {
        SQLiteDatabase db = prepare(cls);
        return db.update(tableName(cls), values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * 保存或更新：实体 id 大于 0 且行存在时更新，否则插入
     */
    public synchronized long save(Object entity) {
        Field idField = idField(entity.getClass());
        Object id = idField == null ? null : get(idField, entity);
        if (id instanceof Number && ((Number) id).longValue() > 0 && load(entity.getClass(), ((Number) id).longValue()) != null) {
            ContentValues values = new ContentValues();
            for (Field f : fields(entity.getClass())) {
                if (!f.getName().equals("id")) {
                    put(values, columnName(f), get(f, entity));
                }
            }
            update(entity.getClass(), values, ((Number) id).longValue());
            return ((Number) id).longValue();
        }
        return insert(entity);
    }

    public static String tableName(Class<?> cls) {
        String name = cls.getSimpleName();
        if (name.endsWith("Entity") && name.length() > "Entity".length()) {
            name = name.substring(0, name.length() - "Entity".length());
        }
        return "t_" + toUnderscore(name);
    }

    static String toUnderscore(String name) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char ch = name.charAt(i);
            if (Character.isUpperCase(ch)) {
                if (i > 0) {
                    sb.append('_');
                }
                sb.append(Character.toLowerCase(ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String columnName(Field f) {
        return f.getName().equals("id") ? "_id" : toUnderscore(f.getName());
    }

    private SQLiteDatabase prepare(Class<?> cls) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (!ready.contains(cls)) {
            String table = tableName(cls);
            StringBuilder sql = new StringBuilder("create table if not exists ").append(table)
                    .append(" (_id integer primary key autoincrement");
            for (Field f : fields(cls)) {
                if (!f.getName().equals("id")) {
                    sql.append(", ").append(columnName(f)).append(' ').append(sqlType(f.getType()));
                }
            }
            db.execSQL(sql.append(')').toString());
            Set<String> existing = new HashSet<String>();
            Cursor c = db.rawQuery("pragma table_info(" + table + ")", null);
            try {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndex("name")));
                }
            } finally {
                c.close();
            }
            for (Field f : fields(cls)) {
                if (!existing.contains(columnName(f))) {
                    db.execSQL("alter table " + table + " add column " + columnName(f) + " " + sqlType(f.getType()));
                }
            }
            ready.add(cls);
        }
        return db;
    }

    private static String sqlType(Class<?> t) {
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class || t == byte.class || t == Byte.class) {
            return "integer";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "real";
        }
        if (t == byte[].class) {
            return "blob";
        }
        return "text";
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || !isStorable(f.getType())) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    private static boolean isStorable(Class<?> t) {
        return t.isPrimitive() || t == String.class || t == byte[].class || Number.class.isAssignableFrom(t)
                || t == Boolean.class || t.isEnum();
    }

    private static Field idField(Class<?> cls) {
        for (Field f : fields(cls)) {
            if (f.getName().equals("id")) {
                return f;
            }
        }
        return null;
    }

    private static Object get(Field f, Object target) {
        try {
            return f.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object target, Object value) {
        try {
            Class<?> t = f.getType();
            if (value instanceof Number) {
                Number n = (Number) value;
                if (t == int.class || t == Integer.class) {
                    value = n.intValue();
                } else if (t == long.class || t == Long.class) {
                    value = n.longValue();
                } else if (t == short.class || t == Short.class) {
                    value = n.shortValue();
                } else if (t == byte.class || t == Byte.class) {
                    value = n.byteValue();
                } else if (t == float.class || t == Float.class) {
                    value = n.floatValue();
                } else if (t == double.class || t == Double.class) {
                    value = n.doubleValue();
                } else if (t == boolean.class || t == Boolean.class) {
                    value = n.intValue() != 0;
                }
            }
            if (value == null && t.isPrimitive()) {
                return;
            }
            f.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ContentValues values, String column, Object v) {
        if (v == null) {
            values.putNull(column);
        } else if (v instanceof Integer) {
            values.put(column, (Integer) v);
        } else if (v instanceof Long) {
            values.put(column, (Long) v);
        } else if (v instanceof Short) {
            values.put(column, (Short) v);
        } else if (v instanceof Byte) {
            values.put(column, (Byte) v);
        } else if (v instanceof Boolean) {
            values.put(column, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Float) {
            values.put(column, (Float) v);
        } else if (v instanceof Double) {
            values.put(column, (Double) v);
        } else if (v instanceof byte[]) {
            values.put(column, (byte[]) v);
        } else if (v instanceof Enum) {
            values.put(column, ((Enum<?>) v).name());
        } else {
            values.put(column, v.toString());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> T read(Class<T> cls, Cursor c) {
        T entity;
        try {
            java.lang.reflect.Constructor<T> ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            entity = ctor.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("entity needs a no-arg constructor: " + cls, e);
        }
        for (Field f : fields(cls)) {
            int index = c.getColumnIndex(columnName(f));
            if (index < 0 || c.isNull(index)) {
                continue;
            }
            Class<?> t = f.getType();
            Object value;
            if (t == String.class) {
                value = c.getString(index);
            } else if (t == byte[].class) {
                value = c.getBlob(index);
            } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
                value = c.getDouble(index);
            } else if (t.isEnum()) {
                try {
                    value = Enum.valueOf((Class<Enum>) t, c.getString(index));
                } catch (IllegalArgumentException e) {
                    LogUtils.debug("Db", e);
                    value = null;
                }
            } else {
                value = c.getLong(index);
            }
            set(f, entity, value);
        }
        return entity;
    }
}
