/*
 * Stores recent search keywords in the search_key table and reads them back newest first. Each
 * public method opens its own database from the shared DBOpenHelper, does one task, and closes its
 * cursor and database in finally, so the calls do not depend on order. Inserts skip a keyword that
 * is already present, so writing only through these methods keeps each distinct string once.
 */
package cn.melnotec.app.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melnotec.app.utils.ExceptionUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchKeyDao {
	private DBOpenHelper helper;
	private static final String SQL_UPDATE = "update sqlite_sequence SET seq = 0 where name ='search_key'";
	private static final String SQL_DELETE = "delete from search_key";

	private static final String[] SEARCH_KEY_COLUMNS = { "_id", "key" };

	public SearchKeyDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	public List<String> getAllKeys() {
		List<String> result = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getReadableDatabase();

			// Sorting by _id DESC puts the most recently inserted keyword first, because
			// autoincrement ids only grow until deleteKeys resets them.
			c = db.query("search_key", null, null, null, null, null,
					"_id DESC");
			if (c != null) {
				result = new ArrayList<String>();
				while (c.moveToNext()) {
					String key = c.getString(c
							.getColumnIndex(SEARCH_KEY_COLUMNS[1]));
					result.add(key);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		// Null if opening or querying fails before the list is built, a partial list if reading
		// fails midway, and an empty list when the table has no rows.
		return result;
	}

	public void addKeys(List<String> keys) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// One ContentValues is reused and cleared before each insert. The earlier cursor is
			// closed before the next query, so only one cursor is open at a time.
			for (String key : keys) {
				if (c != null)
					c.close();
				c = db.query(
						"search_key",
						null,
						SEARCH_KEY_COLUMNS[1] + "=?",
						new String[] { key },
						null, null, null);
				// The lookup is an exact text match, so a keyword that differs only in case or
				// spacing is stored as new.
				if (c.getCount() < 1) {
					values.clear();
					values.put(SEARCH_KEY_COLUMNS[1], key);
					db.insert("search_key", null, values);
				}
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}
	
	public void addKey(String key) {
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = helper.getWritableDatabase();
			c = db.query(
					"search_key",
					null,
					SEARCH_KEY_COLUMNS[1] + "=?",
					new String[] {key},
					null, null, null);
			if (c.getCount() < 1) { 
				ContentValues values = new ContentValues();
				values.put(SEARCH_KEY_COLUMNS[1], key);
				db.insert("search_key", null, values);
			}
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
	}

	public void deleteByKey(String key) {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			db.delete("search_key", SEARCH_KEY_COLUMNS[1] + "=?",
					new String[] { key });
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void deleteKeys() {
		SQLiteDatabase db = null;
		try {
			db = helper.getWritableDatabase();
			// Rows are deleted first, then the sqlite_sequence counter is zeroed, so the next
			// inserted keyword gets _id 1 again.
			db.execSQL(SQL_DELETE);
			db.execSQL(SQL_UPDATE);
		} catch (Exception e) {
			ExceptionUtil.handle(e);
		} finally {
			if (db != null)
				db.close();
		}
	}
}
