/*
 * Stores BaseConfig entities in the base_config table, using the one SQLiteDatabase handed out by
 * the PatientDB singleton. Rows are keyed by the attr column, so delete, update and query all
 * select by attr, while insert writes all five columns from the entity. A null argument makes add,
 * delete and update return -1 without touching the database, whereas a null attr makes query
 * return every row.
 */
package com.vellalia.patient.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellalia.patient.entity.BaseConfig;

import java.util.ArrayList;
import java.util.List;

public class BaseConfigDao implements BaseConfigTable {
	/**
	 * This is the connection shared with the other DAOs that go through PatientDB; this class
	 * never closes it.
	 */
	private SQLiteDatabase mDb;
	
	public BaseConfigDao(Context context) {
		mDb = PatientDB.getInstance(context).getDb();
	}
	
	/**
	 * 往基本配置表添加数据项
	 */
	public long addConfigData(BaseConfig conf) {
		if (conf == null) 
			return -1;
		ContentValues values = new ContentValues();
		values.put(ID, conf.getId());
		values.put(ATTR, conf.getAttr());
		values.put(VAL, conf.getVal());
		values.put(VERSION, conf.getVersion());
		values.put(STATUS, conf.getStatus());
		// insert returns the new row id, or -1 on failure; attr is the primary key, so inserting
		// an attr that already exists fails rather than replacing the row.
		return mDb.insert(TABLE_NAME, null, values);
	}
	
	/**
	 * 根据字段名称删除对应的数据项;
	 */
	public int deleteConfigData(String attr) {
		
		// This -1 differs from delete's own result, which is the number of rows removed, so 0
		// means no row had this attr.
		if (attr == null)
			return -1;
		
		String whereClause = ATTR + "=?";
		String[] whereArgs = new String[] { attr };
		return mDb.delete(TABLE_NAME, whereClause, whereArgs);
	}
	
	/**
	 * 更新基本配置表中对应字段的数据项;
	 */
	public long updateConfigData(BaseConfig conf, String attr) {
		if (attr == null || conf == null)
			return -1;
		
		String whereClause = ATTR + "=?";
		String[] whereArgs = new String[] { attr };
		ContentValues values = new ContentValues();
		// attr is not written, so the matched row keeps its key and conf.getAttr() is ignored; the
		// result is the number of rows changed, 0 or 1 since attr is unique.
		values.put(ID, conf.getId());
		values.put(VAL, conf.getVal());
		values.put(VERSION, conf.getVersion());
		values.put(STATUS, conf.getStatus());
		return mDb.update(TABLE_NAME, values, whereClause, whereArgs);
	}
	
	/**
	 * 根据字段名称查询对应的数据项的值
	 */
	public List<BaseConfig> queryConfigData(String attr) {
		String whereClause = ATTR + "=?";
		String[] whereArgs = new String[] { attr };
		
		// With a null attr the WHERE clause is dropped, so every row of the table is returned.
		if (attr == null) {
			whereClause = null;
			whereArgs = null;
		}
			
		Cursor cursor = mDb.query(TABLE_NAME, null, whereClause, whereArgs, null, null, null);
		List<BaseConfig> configList = new ArrayList<BaseConfig>();
		if( cursor != null && cursor.moveToFirst()){
			do {
				String id = cursor.getString(cursor.getColumnIndex(ID));
				String attrs = cursor.getString(cursor.getColumnIndex(ATTR));
				String val = cursor.getString(cursor.getColumnIndex(VAL));
				String version = cursor.getString(cursor.getColumnIndex(VERSION));
				int status = cursor.getInt(cursor.getColumnIndex(STATUS));
				BaseConfig basicConfig = new BaseConfig();
				basicConfig.setId(id);
				basicConfig.setAttr(attrs);
				basicConfig.setVal(val);
				basicConfig.setVersion(version);
				basicConfig.setStatus(status);
				configList.add(basicConfig);
			} while (cursor.moveToNext());
		}
		// The list is empty, not null, when no row matches.
		cursor.close();
		return configList;
	}

}
