/*
 * Stores raw JSON text in base_json_data keyed by the key column, through the shared PatientDB
 * database. An empty key makes update and delete return -1 without a database call, while query
 * with an empty key returns the content of every row.
 */
package com.vellalia.patient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BaseJSONDataDao implements BaseJSONDataTable {
	private SQLiteDatabase mDb;
	
	public BaseJSONDataDao(Context context) {
		mDb = PatientDB.getInstance(context).getDb();
	}
	
	public long addBaseJSONData(String key, String val) {
		// Only val is checked here; the key is put as given.
		if (val == null)
			return -1;
		ContentValues values = new ContentValues();
		values.put(KEY, key);
		values.put(CONTENT, val);
		
		return mDb.insert(TABLE_NAME, null, values);
	}
	
	public long updateBaseJSONData(String key, String content) {
		if (content != null && !"".equals(key)) {
			String whereClause = KEY + "=?";
			// String.valueOf turns a null key into the text "null", so a null key matches only a
			// row whose key is that text, not an empty filter.
			String[] whereArgs = new String[] { String.valueOf(key) };
			ContentValues values = new ContentValues();
			values.put(CONTENT, content);
			
			return mDb.update(TABLE_NAME, values, whereClause, whereArgs);
		}
		
		return -1;
	}
	
	public long deleteBaseJSONData(String key) {
		if ("".equals(key))
			return -1;
		String whereClause = KEY + "=?";
		String[] whereArgs = new String[] { String.valueOf(key) };
		return mDb.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	public List<String> queryBaseJSONData(String key) {
		String whereClause = KEY + "=?";
		String[] whereArgs = new String[] { String.valueOf(key) };
		// Only the empty string drops the filter; a null key still filters, by "null".
		if ("".equals(key)) {
			whereClause = null;
			whereArgs = null;
		}
		
		Cursor cursor = mDb.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
		List<String> strs = new ArrayList<String>();
		if( cursor != null && cursor.moveToFirst()){
			do {
				String content = cursor.getString(cursor.getColumnIndex(CONTENT));
				strs.add(content);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		return strs;
	}

}
