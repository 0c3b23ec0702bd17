/*
 * Creates the SQLite file lmmob.db at schema version 1 with three tables: downloadsofts for
 * download records, playtime for session timing rows and requests for stored request URLs. The DAO
 * classes read and write these tables through this helper.
 */
package com.belrerel.ad;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private String tag = "LMDatabaseOpenHelper";

	public DatabaseHelper(Context context) {
		super(context, "lmmob.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns declared as string get NUMERIC affinity under SQLite's rules, so the millisecond
		// value that DownloadDao writes to downloadtime is stored as a number and compares
		// numerically.
		db.execSQL("CREATE TABLE if not exists downloadsofts (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,packagename string,downloadtime string,downloadstatu integer,downloadurl string,appName string,savePath string,resportUrl string)");
		db.execSQL("CREATE TABLE if not exists playtime (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,starttime integer,elapsetime integer,startcount integer,suspendtime integer,s string)");
		db.execSQL("CREATE TABLE if not exists requests (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,requesturl string)");
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("CREATE TABLE if not exists playtime (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,starttime integer,elapsetime integer,startcount integer,suspendtime integer,s string)");
		db.execSQL("CREATE TABLE if not exists requests (_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,requesturl string)");
	}

}
