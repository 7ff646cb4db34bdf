// Stand-in for the LitePal ORM (not served by Maven Central): base class of the models.
// A model's table is named after its class and has one column per non-static, non-transient field
// not marked @Column(ignore = true) (long/int/short/byte/boolean/float/double, their boxes, String);
// a long or int field named "id" is the row id. Values always go to SQLite as arguments.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;
import org.litepal.annotation.Column;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LitePalSupport {
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    /** Row id once saved or loaded, 0 before. */
    protected long baseObjId;

    /** Inserts the object as a new row, or rewrites its row if it was saved or loaded before. */
    public boolean save() {
        if (baseObjId > 0) {
            return update(baseObjId) > 0;
        }
        String table = ensureTable(getClass());
        long id = LitePal.getDatabase().insert(table, null, toValues(this));
        if (id == -1) {
            return false;
        }
        setId(this, id);
        return true;
    }

    /** Writes this object's values into the row with the given id; returns rows changed. */
    public int update(long id) {
        String table = ensureTable(getClass());
        return LitePal.getDatabase().update(table, toValues(this), "id = ?",
                new String[]{String.valueOf(id)});
    }

    // ---- table mapping, shared with LitePal / FluentQuery ----

    /** Creates the model's table when missing and returns its name. */
    public static String ensureTable(Class<?> modelClass) {
        String table = modelClass.getSimpleName();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                .append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : fields(modelClass)) {
            sql.append(", \"").append(f.getName()).append("\" ").append(sqlType(f.getType()));
        }
        sql.append(")");
        SQLiteDatabase db = LitePal.getDatabase();
        db.execSQL(sql.toString());
        return table;
    }

    /** A new model instance holding the cursor's current row. */
    public static <T> T fromCursor(Class<T> modelClass, Cursor cursor) {
        try {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            T model = ctor.newInstance();
            for (Field f : fields(modelClass)) {
                int index = cursor.getColumnIndex(f.getName());
                if (index >= 0) {
                    f.set(model, readColumn(cursor, index, f.getType()));
                }
            }
            setId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
            return model;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName(), e);
        }
    }

    /** Mapped fields of the class and its superclasses below LitePalSupport, id excluded. */
    private static List<Field> fields(Class<?> modelClass) {
        List<Field> cached = FIELDS.get(modelClass);
        if (cached != null) {
            return cached;
        }
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                Column column = f.getAnnotation(Column.class);
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || (column != null && column.ignore()) || isIdField(f)
                        || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        FIELDS.put(modelClass, list);
        return list;
    }

    private static boolean isIdField(Field f) {
        Class<?> t = f.getType();
        return "id".equalsIgnoreCase(f.getName()) && !Modifier.isStatic(f.getModifiers())
                && (t == long.class || t == int.class || t == Long.class || t == Integer.class);
    }

    private static String sqlType(Class<?> t) {
        if (t == long.class || t == int.class || t == short.class || t == byte.class
                || t == boolean.class || t == Long.class || t == Integer.class
                || t == Short.class || t == Byte.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class || t == Float.class || t == Double.class) {
            return "REAL";
        }
        return t == String.class ? "TEXT" : null;
    }

    private static ContentValues toValues(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : fields(model.getClass())) {
                Object v = f.get(model);
                String name = f.getName();
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(name, ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(name, ((Number) v).longValue());
                } else {
                    values.put(name, v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static Object readColumn(Cursor c, int i, Class<?> t) {
        if (c.isNull(i)) {
            return t.isPrimitive() ? zeroOf(t) : null;
        }
        if (t == long.class || t == Long.class) return c.getLong(i);
        if (t == int.class || t == Integer.class) return c.getInt(i);
        if (t == short.class || t == Short.class) return c.getShort(i);
        if (t == byte.class || t == Byte.class) return (byte) c.getInt(i);
        if (t == boolean.class || t == Boolean.class) return c.getInt(i) != 0;
        if (t == float.class || t == Float.class) return c.getFloat(i);
        if (t == double.class || t == Double.class) return c.getDouble(i);
        return c.getString(i);
    }

    /** Zero of a numeric primitive type, for NULL columns. */
    private static Object zeroOf(Class<?> t) {
        if (t == boolean.class) return false;
        if (t == long.class) return 0L;
        if (t == int.class) return 0;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == float.class) return 0f;
        return 0d;
    }

    /** Stores the row id in baseObjId and in the model's own id field, if it has one. */
    private static void setId(Object model, long id) {
        if (model instanceof LitePalSupport) {
            ((LitePalSupport) model).baseObjId = id;
        }
        for (Class<?> c = model.getClass(); c != null && c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (isIdField(f)) {
                    try {
                        f.setAccessible(true);
                        Class<?> t = f.getType();
                        f.set(model, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }
}
