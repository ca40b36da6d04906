/*
 * Stores pushed news in one SQLite table and reads it back, with the unread column serving as the
 * read flag: rows go in as "N", setSeen turns them "Y", getUnread counts the "N" rows and delete
 * can drop everything not still "N". Every method opens its own database handle and closes it
 * before returning, so no connection is kept between calls.
 */
package com.renlanix.s24news;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the pushed news in the table "Results". unread is "N" until the row is opened.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "s24news";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_RESULTS = "Results";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_RESULTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
				+ " date TEXT, link TEXT, code TEXT, seen TEXT, unread TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising DATABASE_VERSION drops the table, and all stored news with it, before it is
		// rebuilt.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
		onCreate(db);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null here, which counts as offline.
		return info != null && info.isConnected();
	}

	public void addContact(News news, String table) {
		ContentValues values = new ContentValues();
		values.put("name", news.getName());
		values.put("date", news.getDate());
		values.put("link", news.getLink());
		values.put("code", news.getCode());
		values.put("seen", news.getSeen());
		values.put("unread", news.getUnread());
		SQLiteDatabase db = getWritableDatabase();
		// The caller chooses the table, while getUnread and delete always work on Results.
		db.insert(table, null, values);
		db.close();
	}

	public List<News> getAllContacts(String table) {
		List<News> list = new ArrayList<News>();
		SQLiteDatabase db = getReadableDatabase();
		// Rows come sorted by id, which is insert order, and the getInt and getString indexes
		// below follow this column array, with index 0 being id.
		Cursor c = db.query(table, new String[] { "id", "name", "date", "link", "code", "seen", "unread" },
				null, null, null, null, "id");
		while (c.moveToNext()) {
			list.add(new News(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4),
					c.getString(5), c.getString(6)));
		}
		c.close();
		db.close();
		return list;
	}

	public void setSeen(int id, String table) {
		ContentValues values = new ContentValues();
		values.put("unread", "Y");
		SQLiteDatabase db = getWritableDatabase();
		db.update(table, values, "id = ?", new String[] { String.valueOf(id) });
		db.close();
	}

	public int getUnread() {
		SQLiteDatabase db = getReadableDatabase();
		// COUNT(*) always returns exactly one row, so moveToFirst always lands and a table with no
		// unread rows gives 0.
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_RESULTS + " WHERE unread = ?", new String[] { "N" });
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		db.close();
		return count;
	}

	/** Deletes every row when all is true, else only the rows already read. */
	public void delete(boolean all) {
		SQLiteDatabase db = getWritableDatabase();
		if (all) {
			db.delete(TABLE_RESULTS, null, null);
		} else {
			// NULL never matches "<>" in SQL, so the IS NULL test is what removes rows whose
			// unread value was never set.
			db.delete(TABLE_RESULTS, "unread IS NULL OR unread <> ?", new String[] { "N" });
		}
		db.close();
	}
}
