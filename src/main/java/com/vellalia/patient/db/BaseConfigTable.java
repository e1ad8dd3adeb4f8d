/*
 * Column names and CREATE statement for base_config, where attr is the primary key and status is
 * the only integer column.
 */
package com.vellalia.patient.db;

public interface BaseConfigTable {
	String TABLE_NAME = "base_config";
	String ID = "id";
	String ATTR = "attr";
	String VAL = "val";
	String VERSION = "version";
	String STATUS = "status";
	
	String SQL_CREATE = "CREATE TABLE " + TABLE_NAME
			+ "(" 
			+ ID 	 + " TEXT,"
			+ ATTR 	 + " TEXT PRIMARY KEY,"
			+ VAL 	 + " TEXT,"
			+ VERSION + " TEXT,"
			+ STATUS  + " INTEGER"
			+ ")";
	
}
