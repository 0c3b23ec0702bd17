package com.belrerel.jiangwen.business.service;

import com.belrerel.jiangwen.business.status.InfoBean;

/**
 * Holds the last cooling record for the screens that compare a new reading with it.
 */
public class NoticeService {
	private static NoticeService instance;
	private InfoBean lastRecord = new InfoBean();

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized NoticeService getInstance() {
		if (instance == null) {
			instance = new NoticeService();
		}
		return instance;
	}

	/**
	 * Keeps the record, stamped with the time it is saved.
	 */
	public void setLastRecord(InfoBean bean) {
		// The caller's bean itself is stamped and kept, so later changes to it show in
		// getLastRecord. A null bean throws.
		bean.setTimestamp(System.currentTimeMillis());
		lastRecord = bean;
	}

	/**
	 * The last record; an empty one (no content) before any was saved.
	 */
	public InfoBean getLastRecord() {
		return lastRecord;
	}
}
