/*
 * Keeps a set of request URLs in the requests table. add inserts a URL only when exists finds no
 * copy, getAll lists the stored URLs and delete removes one. Every public instance method is
 * synchronized on the one instance from getInstance. add, exists and delete each open and close
 * the inherited database connection themselves.
 */
package com.belrerel.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 网络请求记录
 * 数据库表 ： requests (requesturl string)
 * requests</p>
 */

public class RequestDao extends BaseDatabaseAccess{

	private static RequestDao instance = null;
	
	private RequestDao(Context context) {
		super(context);
	}
	
	/**
	 * Creates the shared instance on the first call; later contexts are ignored.
	 */
	public static RequestDao getInstance(Context context) {
		if(instance == null) {
			instance = new RequestDao(context);
		}
		return instance;
		
	}
	private String tag = this.getClass().getSimpleName();

	/**
	 * Returns null when query yields no cursor; otherwise it returns every stored URL, or an empty
	 * list if the table is empty.
	 */
	public synchronized List getAll() {
		List<String> result = new ArrayList<String>();
		Cursor c = query("select * from requests",new String[]{});
		if(c != null) {
			Logger.logDebug("getAllData","getAllData="+c.getCount());
			while(c.moveToNext()) {
				Logger.logDebug(tag,"the data is not null");
				String url = c.getString(c.getColumnIndex("requesturl"));
				Logger.logDebug(tag,"the url is---"+url);
				result.add(c.getString(c.getColumnIndex("requesturl")));
			}
			Logger.logDebug(tag,"datas="+result.size());
			closeResources(c);
			return result;
		}
		return null;
		
	}
	
	public synchronized void add(String requestUrl) {
		try{
			// exists also reports true for a blank URL and after an error, so add inserts nothing
			// in those cases.
			boolean isExist = exists(requestUrl);
			Logger.logInfo(tag, "add data,the data exist:"+isExist);

			if(!isExist) {
				
				database = dbHelper.getWritableDatabase();
				database.beginTransaction();
				ContentValues value = new ContentValues();
				value.put("requesturl", requestUrl);
				long resultId = database.insert("requests", null, value);
				database.setTransactionSuccessful();	
				database.endTransaction();
				
				Logger.logInfo(tag, "add data result is:"+resultId);
			}
		}catch(Exception e) {
			Logger.logException(e);
		} finally {
			// Closes the connection whether or not an insert happened; a failure while closing is
			// only logged.
			try{
				if(database != null)database.close();
			}catch(Exception e) {
				Logger.logException(e);
			}
		}
				
	}
	
	public synchronized boolean exists(String requestUrl)  {
		// Starts as true, so the path through the catch block also reports the URL as present.
		boolean result = true;
		if(requestUrl == null || "".equals(requestUrl.trim())) {
			Logger.logWarning(tag, "the url is null ... so can't add data");
			return true;
		}
		Cursor cursor = null;
		try {
			database = dbHelper.getWritableDatabase();
			cursor = query("select * from requests where requesturl=?",new String[]{requestUrl});
			
			if(cursor != null){
				boolean isLast = cursor.isLast();
				Logger.logInfo(tag,"islast :"+isLast);
				// A cursor already on its last row, or one that can move to a next row, means at
				// least one match. The finally block still closes the cursor and the database
				// after these returns.
				if(isLast) {
					return true;
				} else {
					boolean isNext = cursor.moveToNext();
					if(isNext) {
						Logger.logInfo(tag,"next :"+isNext);
						return true;
					}
				}
				
				
			}
			return false;
		}catch(Exception e) {
			Logger.logException(e);
		}finally {
			if(cursor != null)cursor.close();
			if(database != null)database.close() ;
		}
		return result;
	}
	
	public synchronized void delete(String requestUrl)  {
		try{
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			int resultId = database.delete("requests", "requesturl=?", new String[] {requestUrl});
			database.setTransactionSuccessful();
			database.endTransaction();
			database.close();
			Logger.logInfo(tag, "delete data result is:"+resultId);
		} catch(Exception e) {
			Logger.logException(e);
		}
		
		
	}

}
