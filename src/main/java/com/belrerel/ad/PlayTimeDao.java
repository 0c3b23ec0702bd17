/*
 * Writes PlayTime rows to the playtime table, reads them all back and deletes them all. Unlike the
 * other DAOs, it has a public constructor. It uses the database connection and query helpers
 * inherited from BaseDatabaseAccess.
 */
package com.belrerel.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PlayTimeDao extends BaseDatabaseAccess {

	private static PlayTimeDao instance = null;

	public PlayTimeDao(Context context) {
		super(context);
	}
	
	/**
	 * Returns the new row id, -1 if SQLiteDatabase.insert fails, or 0 if an exception is thrown
	 * before the insert returns. The finally block ends the transaction and closes the database.
	 */
	public long insert(PlayTime o) {
		long r = 0;
		try{
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			
			ContentValues value = new ContentValues();
			value.put("starttime", o.getStartTime());
			value.put("elapsetime", o.getElapseTime());
			value.put("startcount", o.getStartCount());
			value.put("suspendtime", o.getSuspendTime());
			value.put("s", o.getState());
			
			r = database.insert("playtime", null, value);
			database.setTransactionSuccessful();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(database != null) {
				database.endTransaction();
				database.close();
			}
		}
		return r;
	}
	
	public void clear() {
		database = dbHelper.getWritableDatabase();
		// _id is AUTOINCREMENT and starts at 1, so the condition _id>0 matches every row.
		database.delete("playtime", "_id>?", new String[]{"0"});
		database.close();
	}
	
	public List getAll() {
		Cursor c = query("select * from playtime", new String[] {});
		List list = cursorToList(c);
		closeResources(c);
		return list;
	}
	

	public List cursorToList(Cursor cursor) {
		List allList = new ArrayList();
		if (null == cursor) return allList;
		
		// A cursor already on its last row is moved to its first row and yields that single row.
		// Otherwise rows are read onward from the current position.
		if (!cursor.isLast()) {
			while (cursor.moveToNext()) {	
				PlayTime currentPlayTime = cursorToPlayTime(cursor);
				if (currentPlayTime != null) allList.add(currentPlayTime);
			}

		} else {
			cursor.moveToFirst();
			PlayTime currentPlayTime = cursorToPlayTime(cursor);
			if (currentPlayTime != null) allList.add(currentPlayTime);
		}
		
		return allList;
	}
	
	public PlayTime cursorToPlayTime(Cursor cursor) {
		if(cursor == null) {
			return null;
		}
		PlayTime p = new PlayTime();
		
		 // suspendtime is not read, so PlayTime objects from getAll report 0 for it.
		 p.setId(cursor.getLong(cursor.getColumnIndex("_id")));
		 p.setStartTime(cursor.getLong(cursor.getColumnIndex("starttime")));
		 p.setElapseTime(cursor.getLong(cursor.getColumnIndex("elapsetime")));	
		 p.setStartCount(cursor.getInt(cursor.getColumnIndex("startcount")));
		 p.setState(cursor.getString(cursor.getColumnIndex("s")));
		 
		 return p;
	}
}
