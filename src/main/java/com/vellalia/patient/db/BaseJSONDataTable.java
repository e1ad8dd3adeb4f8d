/*
 * Column names and CREATE statement for base_json_data, keyed by the text key column.
 */
package com.vellalia.patient.db;

public interface BaseJSONDataTable {
	String TABLE_NAME = "base_json_data";
	String KEY = "key";
	String CONTENT = "content";
		
	String SQL_CREATE = "CREATE TABLE " + TABLE_NAME
			+ "(" 	
			+ KEY 	 + " TEXT PRIMARY KEY,"
			+ CONTENT  + " TEXT"
			+ ")";
}
