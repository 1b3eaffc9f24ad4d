// Stand-in for the afinal library's FinalDb: a small ORM on Android's SQLite, one table per class
// (named after the class), one int or text column per non-static non-transient field, row key _id.
package net.tsz.afinal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class FinalDb {

	private static final String DB_NAME = "afinal.db";
	private static final Map<String, SQLiteDatabase> dbs = new HashMap<String, SQLiteDatabase>();
	private final SQLiteDatabase db;

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	public static FinalDb create(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		synchronized (dbs) {
			SQLiteDatabase db = dbs.get(path);
			if (db == null || !db.isOpen()) {
				db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
				dbs.put(path, db);
			}
			return new FinalDb(db);
		}
	}

	public void save(Object entity) {
		String table = table(entity.getClass());
		long id = db.insert(table, null, values(entity));
		Field key = key(entity.getClass());
		try {
			// Every save writes the new row id back into _id here, whereas afinal's save leaves
			// the key alone and only saveBindId sets it.
			if (key != null) {
				key.set(entity, (int) id);
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void update(Object entity) {
		Field key = key(entity.getClass());
		if (key == null) {
			return;
		}
		try {
			db.update(table(entity.getClass()), values(entity), "_id=?", new String[] { String.valueOf(key.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		return findAllByWhere(clazz, strWhere, null);
	}

	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere, String orderBy) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(table(clazz), null, strWhere, null, null, null, orderBy);
		try {
			while (c.moveToNext()) {
				T o = clazz.newInstance();
				for (Field f : fields(clazz)) {
					int i = c.getColumnIndex(f.getName());
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					Class<?> t = f.getType();
					// Only int fields come back as numbers and every other field gets the column's
					// text, unlike afinal, which also converts long, float, boolean and date
					// fields.
					if (t == int.class || t == Integer.class) {
						f.set(o, c.getInt(i));
					} else {
						f.set(o, c.getString(i));
					}
				}
				list.add(o);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	public void dropDb() {
		List<String> tables = new ArrayList<String>();
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type=?", new String[] { "table" });
		while (c.moveToNext()) {
			String name = c.getString(0);
			if (!name.startsWith("sqlite_") && !name.equals("android_metadata")) {
				tables.add(name);
			}
		}
		c.close();
		for (String name : tables) {
			db.execSQL("DROP TABLE IF EXISTS \"" + name + "\"");
		}
	}

	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields(clazz)) {
			if (!f.getName().equals("_id")) {
				Class<?> t = f.getType();
				sql.append(", ").append(f.getName()).append(t == String.class ? " TEXT" : " INTEGER");
			}
		}
		db.execSQL(sql.append(")").toString());
		return name;
	}

	private static ContentValues values(Object entity) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				String k = f.getName();
				Object v = f.get(entity);
				if (k.equals("_id")) {
					continue;
				} else if (v == null) {
					cv.putNull(k);
				} else if (v instanceof Integer) {
					cv.put(k, (Integer) v);
				} else {
					cv.put(k, v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private static Field key(Class<?> clazz) {
		for (Field f : fields(clazz)) {
			if (f.getName().equals("_id")) {
				return f;
			}
		}
		return null;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> list = new ArrayList<Field>();
		for (Class<?> k = clazz; k != null && k != Object.class; k = k.getSuperclass()) {
			for (Field f : k.getDeclaredFields()) {
				if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0 && !f.isSynthetic()) {
					f.setAccessible(true);
					list.add(f);
				}
			}
		}
		return list;
	}
}
