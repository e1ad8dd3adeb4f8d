/*
 * Lazily creates one process-wide PatientDB that opens the "patient" SQLite database at version 1
 * and gives the same writable SQLiteDatabase to each DAO. The inner helper creates both tables on
 * first open. onUpgrade does nothing, so raising DB_VER leaves existing tables as they are.
 */
package com.vellalia.patient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 患者端程序数据库基类
 */
public class PatientDB
{
	public static final String DB_NAME = "patient";
	public static final int DB_VER = 1;
	private static PatientDB mInstance;
	private PatientDBHelper mHelper;
	private SQLiteDatabase mDb;    
	
	private PatientDB(Context context) {
		mHelper = new PatientDBHelper(context);
		mDb = mHelper.getReadableDatabase();
		// The writable handle overwrites the readable one, so getDb returns the writable database.
		mDb = mHelper.getWritableDatabase();
	}
	
	public static PatientDB getInstance(Context context) {
		// The context of the first caller is the one the helper keeps; contexts passed later are
		// ignored.
		if (mInstance == null) {
			mInstance = new PatientDB(context);
		}
		
		return mInstance;
	}
	
	public SQLiteDatabase getDb() {
		return mDb;
	}
	
    @Override
    protected void finalize() throws Throwable {
    	super.finalize();
    	
    	mHelper.close();
    	mDb.close();
    }

    /**
     * 创建基本配置表和基础JSON数据表
     */
    class PatientDBHelper extends SQLiteOpenHelper{
		public PatientDBHelper(Context context) {
			super(context, DB_NAME, null, DB_VER);		
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file does not exist yet.
			db.execSQL(BaseConfigTable.SQL_CREATE);
			db.execSQL(BaseJSONDataTable.SQL_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
			//数据库更新时，想要某个表保留原数据，则在此添加此表的代码块     	
		}
    }
}
