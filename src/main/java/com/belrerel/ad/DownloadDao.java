/*
 * Keeps one record per package name in the downloadsofts table. insert adds a row only when the
 * name is new; other methods change its status, look it up by name or status, or delete it by name
 * or age. Reads turn cursor rows into DownloadInfo objects through cursorToList and
 * cursorToDownloadInfo, then close the cursor. getInstance hands out one shared instance.
 */
package com.belrerel.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao extends BaseDatabaseAccess {

	private static DownloadDao instance = null;

	private String tag = "DownloadDao";

	private DownloadDao(Context context) {
		super(context);
	}

	/**
	 * Returns null for a null context. Otherwise the first call creates the shared instance, and
	 * later calls return it and ignore the context they pass.
	 */
	public static DownloadDao getInstance(Context context) {
		if (context == null) {
			return null;
		}
		if (instance == null) {
			instance = new DownloadDao(context);
		}
		return instance;
	}

	public DownloadInfo getByPackageName(String packagename) {
		Cursor c = query("select * from downloadsofts where packagename=?",
				new String[] { packagename });
		DownloadInfo infos = null;
		List list = cursorToList(c);
		if (list != null && list.size() > 0) {
			infos = (DownloadInfo) list.get(0);
		}
		closeResources(c);
		return infos;
	}

	public List getByStatus(int status) {
		Cursor c = query("select * from downloadsofts where downloadstatu=?",
				new String[] { String.valueOf(status) });
		List list = cursorToList(c);
		closeResources(c);
		return list;
	}

	/**
	 * Returns without writing for a null info, an empty package name, or a package that already
	 * has a row, so a repeated insert keeps the first record. downloadtime is the current time in
	 * milliseconds, and savePath joins directory and file name, e.g. "/sdcard/dl" and "a.apk" give
	 * "/sdcard/dl/a.apk". Exceptions are printed, not thrown.
	 */
	public void insert(DownloadInfo info) {
		SQLiteDatabase database = null;
		Logger.logInfo(tag, "onStart");
		if (null == info || info.getPackageName() == null
				|| info.getPackageName().equals("")) {
			return;
		}

		DownloadInfo downloadInfo = getByPackageName(info.getPackageName());
		Logger.logInfo(tag, "insertData() -- the data is:" + downloadInfo);
		if (downloadInfo != null) {
			return;
		}

		ContentValues value = new ContentValues();
		value.put("packagename", info.getPackageName());
		value.put("downloadstatu", info.getDownloadStatus());
		value.put("downloadurl", info.getDownloadUrl());
		value.put("appName", info.getAppName());
		value.put("downloadtime", System.currentTimeMillis());
		value.put("savePath", info.getSaveDir() + "/" + info.getFileName());
		value.put("resportUrl", info.getResportUrl());
		Logger
				.logInfo(tag, "insertData() -- the resportUrl is:"
						+ info.getResportUrl());

		try {
			// The finally block ends the transaction and closes the database on every path; if
			// setTransactionSuccessful was not reached, the insert is rolled back.
			database = dbHelper.getWritableDatabase();
			database.beginTransaction();
			long rowId = database.insert("downloadsofts", null, value);
			Logger.logInfo(tag, "insertData() -- the id is:" + rowId);

			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null) {
				database.endTransaction();
				database.close();
			}
		}
	}

	public void updateStatus(String packageName, int status) {
		// A blank package name is only logged; the update still runs with it as the match value.
		if (packageName == null || "".equals(packageName.trim())) {
			Logger.logWarning(tag,
					"updateResportUrl() -- the packagename is null");
		}
		executeInTransaction("update downloadsofts set downloadstatu=? where packagename=?",
				new String[] { String.valueOf(status), packageName});
	}

	/**
	 * downloadtime is not read back, and savePath fills saveDir, so saveDir then holds the full
	 * file path while fileName stays null.
	 */
	public DownloadInfo cursorToDownloadInfo(Cursor cursor) {

		DownloadInfo info = new DownloadInfo();
		// packagename string,downloadtime string,downloadstatu integer
        info.setPackageName(cursor.getString(cursor.getColumnIndex("packagename")));
        info.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("downloadstatu")));
        info.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadurl")));
        info.setAppName(cursor.getString(cursor.getColumnIndex("appName")));
        info.setSaveDir(cursor.getString(cursor.getColumnIndex("savePath")));

		info.setResportUrl(cursor.getString(cursor.getColumnIndex("resportUrl")));
		return info;
	}

    /**
     * Removes rows whose downloadtime, written in milliseconds by insert, is below the value that
     * DateUtil.daysAgo(days).getTime() yields.
     */
    public void deleteBefore(int days) {
        executeInTransaction("delete from downloadsofts where downloadtime<?",new Object[]{DateUtil.daysAgo(days).getTime()});
    }

    public void deleteByPackageName(String packageName) {
        if (packageName == null || "".equals(packageName.trim())) {
			throw new RuntimeException("query database error:the packagename is null");
		}
        executeInTransaction("delete from downloadsofts where packagename=?",new String[]{packageName});
	}

	/**
	 * A cursor already on its last row yields just that row. Otherwise rows are read with
	 * moveToNext from the current position, so a fresh cursor gives every row. A null cursor gives
	 * an empty list.
	 */
	public List cursorToList(Cursor cursor) {
		List allList = new ArrayList();
		if (null == cursor) {
			return allList;
		} else {
			if (cursor.isLast()) {
				DownloadInfo info = cursorToDownloadInfo(cursor);
				allList.add(info);
			} else {

				while (cursor.moveToNext()) {
					DownloadInfo info = cursorToDownloadInfo(cursor);
					allList.add(info);
				}
			}

		}

		return allList;
	}

}
