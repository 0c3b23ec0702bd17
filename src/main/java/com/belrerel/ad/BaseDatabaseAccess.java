/*
 * Base class for data access. A DatabaseHelper built from the context supplies a writable
 * SQLiteDatabase, which query and executeInTransaction keep in the shared database field. A caller
 * of query must later pass its cursor to closeResources, which closes the cursor and the database
 * and resets the field. executeInTransaction closes the database itself.
 */
package com.belrerel.ad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据访问基类
 */
public class BaseDatabaseAccess {
	protected Context context = null;
	protected DatabaseHelper dbHelper = null;
	protected SQLiteDatabase database = null;

	protected BaseDatabaseAccess(Context context) {
		this.context = context;
		dbHelper = new DatabaseHelper(context);
	}
	
	/**
	 * 打开数据库执行查询，并返回查询结果
     * @param sql 需要执行的sql语句
     * @param selectionArgs 查询参数
     * @return 返回查询结果
	 */
	protected Cursor query(String sql, String[] selectionArgs) {
		// When rawQuery throws, the exception is printed and null is returned, so callers must
		// check the cursor before using it.
		database = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cursor;
	}
	
	/**
	 * 关闭数据库查询连接
     * @param cursor 查询生成的游标对象
	 */
	protected void closeResources(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The field is cleared in finally, so the next query or write opens the database again
			// even when a close call threw.
			database = null;
		}
	}
	
	/**
	 * 执行sql语句，不返回查询结果
     * @param sql 需要执行的sql语句
     * @param bindArgs 绑定参数
	 */
	protected void executeInTransaction(String sql, Object[] bindArgs) {
		database = dbHelper.getWritableDatabase();
		try {
			database.beginTransaction();
			database.execSQL(sql, bindArgs);
			// This is reached only when execSQL did not throw; otherwise endTransaction rolls the
			// statement back.
			database.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}
}
