/*
 * Stand-in for LitePal's DataSupport (org.litepal.crud), which no reachable registry serves: a model
 * saves, updates and finds itself in the table of its class, one column per stored field.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DataSupport {
    private long baseObjId;

    /** Inserts the model, or updates its row when it was saved before. */
    public synchronized boolean save() {
        if (baseObjId > 0) {
            return update(baseObjId) > 0;
        }
        long id = LitePal.getDatabase().insert(getClass().getSimpleName(), null, values(this));
        if (id <= 0) {
            return false;
        }
        setId(this, id);
        return true;
    }

    public synchronized int update(long id) {
        // This stub writes every stored field, defaults and nulls included, whereas LitePal's
        // update(id) writes only fields that hold non-default values unless setToDefault names
        // them.
        return LitePal.getDatabase().update(getClass().getSimpleName(), values(this), "id = ?",
                new String[]{String.valueOf(id)});
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery(null).find(modelClass);
    }

    public static ClusterQuery order(String column) {
        return new ClusterQuery(column);
    }

    private static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : LitePal.columns(model.getClass())) {
                Object v = f.get(model);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Double || v instanceof Float) {
                    values.put(f.getName(), ((Number) v).doubleValue());
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), v.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    private static void setId(Object model, long id) {
        ((DataSupport) model).baseObjId = id;
        for (Class<?> c = model.getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals("id") && (f.getType() == long.class || f.getType() == int.class)) {
                    f.setAccessible(true);
                    try {
                        if (f.getType() == long.class) {
                            f.setLong(model, id);
                        } else {
                            f.setInt(model, (int) id);
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
    }

    static <T> List<T> load(Class<T> modelClass, String orderBy) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = LitePal.getDatabase().query(modelClass.getSimpleName(), null, null, null,
                null, null, orderBy)) {
            List<Field> fields = LitePal.columns(modelClass);
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(model, cursor.getString(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(model, cursor.getInt(i) != 0);
                    } else if (t == int.class || t == Integer.class) {
                        f.set(model, cursor.getInt(i));
                    } else if (t == long.class || t == Long.class) {
                        f.set(model, cursor.getLong(i));
                    } else if (t == short.class || t == Short.class) {
                        f.set(model, cursor.getShort(i));
                    } else if (t == float.class || t == Float.class) {
                        f.set(model, cursor.getFloat(i));
                    } else {
                        f.set(model, cursor.getDouble(i));
                    }
                }
                setId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }
}
