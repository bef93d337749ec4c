package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for afinal's FinalDb (afinal is served by no registry): keeps annotated entities in a
 * SQLite database (afinal.db), one table per class, created on first use. Only the members the app
 * calls: create, save, findAll, deleteById.
 */
public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(Context context) {
		db = context.getApplicationContext().openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
	}

	public static FinalDb create(Context context) {
		return new FinalDb(context);
	}

	/** Inserts the entity; its key is given by the table. */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		checkTable(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(clazz)) {
				if (!f.equals(idField(clazz)) && f.get(entity) != null) {
					values.put(f.getName(), f.get(entity).toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insert(table(clazz), null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		checkTable(clazz);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, null, null, null, null, idColumn(clazz));
		try {
			while (c.moveToNext()) {
				T t = clazz.newInstance();
				for (Field f : fields(clazz)) {
					String column = f.equals(idField(clazz)) ? idColumn(clazz) : f.getName();
					int i = c.getColumnIndex(column);
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> type = f.getType();
					// Only int and Integer fields are read back as numbers; every other field gets
					// the column's string. afinal also converts types such as long, boolean and
					// dates.
					if (type == int.class || type == Integer.class) {
						f.set(t, c.getInt(i));
					} else {
						f.set(t, c.getString(i));
					}
				}
				list.add(t);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public void deleteById(Class<?> clazz, Object id) {
		checkTable(clazz);
		db.delete(table(clazz), idColumn(clazz) + " = ?", new String[] { String.valueOf(id) });
	}

	private void checkTable(Class<?> clazz) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table(clazz) + " ("
				+ idColumn(clazz) + " INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields(clazz)) {
			if (!f.equals(idField(clazz))) {
				sql.append(", ").append(f.getName());
			}
		}
		db.execSQL(sql.append(")").toString());
	}

	private static String table(Class<?> clazz) {
		return clazz.getAnnotation(Table.class).name();
	}

	private static Field idField(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.isAnnotationPresent(Id.class)) {
				return f;
			}
		}
		return null;
	}

	private static String idColumn(Class<?> clazz) {
		// The key column comes only from an @Id field's column(). With no @Id field this throws,
		// and with the default empty column() the name is empty. afinal instead falls back to the
		// field's name, or to a field named id or _id.
		return idField(clazz).getAnnotation(Id.class).column();
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}
}
