// Small working replacement of LitePal (not served): one SQLite database "zhaopian.db"; saves
// LitePalSupport objects as rows of a table named after the class and finds them again.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LitePal {
    private static SQLiteDatabase db;

    public static synchronized void initialize(Context context) {
        db = context.getApplicationContext().openOrCreateDatabase("zhaopian.db", Context.MODE_PRIVATE, null);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    /**
     * Used by LitePalSupport.save(): inserts the model's fields as a new row.
     */
    public static synchronized boolean save(LitePalSupport model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                Object v = f.get(model);
                if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Number) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), (String) v);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // Unlike LitePal, the new row id is not written back into the model, so saving the same
        // object twice inserts a second row instead of updating the first.
        return db.insert(model.getClass().getSimpleName(), null, values) != -1;
    }

    static synchronized <T> List<T> find(Class<T> modelClass, String[] conditions) {
        List<Field> fields = columns(modelClass);
        List<T> list = new ArrayList<>();
        Cursor cursor = db.query(modelClass.getSimpleName(), null, conditions[0],
                Arrays.copyOfRange(conditions, 1, conditions.length), null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T item = modelClass.getDeclaredConstructor().newInstance();
                for (Field f : fields) {
                    int i = cursor.getColumnIndex(f.getName());
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(item, cursor.getString(i));
                    } else if (t == long.class) {
                        f.setLong(item, cursor.getLong(i));
                    } else if (t == boolean.class) {
                        f.setBoolean(item, cursor.getInt(i) != 0);
                    } else {
                        // Any field type other than String, long or boolean is read as int here,
                        // so float, double or Date fields fail, though LitePal stores them.
                        f.setInt(item, cursor.getInt(i));
                    }
                }
                list.add(item);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the stored fields of the class (int, long, boolean or String) and creates its table
     * if it does not exist yet.
     */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(modelClass.getSimpleName()).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c = modelClass; c != LitePalSupport.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    f.setAccessible(true);
                    fields.add(f);
                    sql.append(", ").append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
                }
            }
        }
        db.execSQL(sql.append(")").toString());
        return fields;
    }
}
