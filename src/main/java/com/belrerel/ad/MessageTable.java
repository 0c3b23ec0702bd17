/*
 * Looks up user-facing message text by language code and key. Chinese ("zh") and English ("en")
 * texts sit in two static Hashtables, and both define the same keys. getMessage fills a table on
 * the first lookup that finds it empty, then returns the entry for the trimmed key. Any other
 * language, a null argument or an unknown key gives the empty string, so callers can join results
 * without null checks. Two threads racing on an empty table may both fill it, but they put the
 * same pairs.
 */
package com.belrerel.ad;

import java.util.Hashtable;

public class MessageTable {

	/**
	 * 存储中文错误信息的Table
	 */
	public static Hashtable zhMessages = new Hashtable();

	/**
	 * 存储英文错误信息的Table
	 */
	public static Hashtable enMessages = new Hashtable();

	/****************************
	 * 方法区
	 ****************************/
	/**
	 * 取得错误信息的描述
	 * 
	 * @param language
	 *            语言[zh|en]
	 * @param messagedata
	 *            消息键
	 * @return 错误信息
	 */
	public static String getMessage(String language, String messagedata) {
		// The result starts empty and is returned unchanged on every path that finds nothing.
		String _message = "";
		if (messagedata == null || language == null) {
			return _message;
		}
		// Both inputs are trimmed, so " en" selects the English table and " messagedata_sure"
		// finds "messagedata_sure".
		messagedata = messagedata.trim();
		language = language.trim();

		if ("zh".equals(language)) {
			// A table is only filled while empty, so entries put into the public table before the
			// first lookup keep the defaults from loading.
			if (zhMessages.size() <= 0) {
				// 加载中文信息
				loadMessages(language);
			}
			if (zhMessages.containsKey(messagedata)) {
				_message = (String) zhMessages.get(messagedata);
			}
		} else if ("en".equals(language)) {
			if (enMessages.size() <= 0) {
				// 加载英文信息
				loadMessages(language);
			}
			if (enMessages.containsKey(messagedata)) {
				_message = (String) enMessages.get(messagedata);
			}
		}

		// e.g. ("en", "messagedata_sure") returns "OK"; ("fr", "messagedata_sure") returns "".
		return _message;
	}

	/**
	 * 加载各语言的错误信息
	 */
	private static void loadMessages(String language) {
		// Fills only the table named by language, and only if it is empty, so repeated calls
		// change nothing.
		if ("zh".equals(language)) {
			if (zhMessages.size() <= 0) {
				zhMessages.put("messagedata_lmerror_urlnull", "链接地址为空");

				// Some entries are fragments to be joined. OpenExternalClickListener shows the
				// urlnull text followed by this one, which is why it starts with a comma.
				zhMessages.put("messagedata_lmerror_notopenweb", "，不能打开浏览器!");

				zhMessages.put("messagedata_lmerror_notfindsyswebbrower", "亲，找不到系统浏览器!");

				zhMessages.put("messagedata_adhaveturnoff", "广告位已经关闭");

				zhMessages.put("messagedata_infoerror_adhaveturnoff", "解析msg信息出错,广告位已经关闭");

				zhMessages.put("messagedata_requestad_error", "请求广告位关闭出错:");

				zhMessages.put("messagedata_nothavemac", "没有MAC地址");

				zhMessages.put("messagedata_nothavenetwork", "没有网络");

				zhMessages.put("messagedata_lmerror_unzip", "解压zip文件出错!");

				zhMessages.put("messagedata_lmerror_noapk", "你要安装的apk文件在本地不存在!");

				zhMessages.put("messagedata_checknetwork", "Hi~~亲!\r\n你已经与网络断开，请检查你的网络");
				
				zhMessages.put("messagedata_queen_existed", "队列中已存在!");

				zhMessages.put("messagedata_prompt", "提示");
				
				zhMessages.put("messagedata_sure", "确定");
				
				zhMessages.put("messagedata_cancel", "取消");
				
				// This entry and the score error texts end before a value, so they read as
				// prefixes for a number or code added after them.
				zhMessages.put("messagedata_currentscore", "你当前的积分是:");
				
				zhMessages.put("messagedata_surplus", "你减少积分还剩余:");
				
				zhMessages.put("messagedata_searchscore_error", "查询积分错误，错误码是:");
				
				zhMessages.put("messagedata_reducescore_error", "减少积分错误，错误码是");
				
				zhMessages.put("message_openwebview", "该操作将跳出程序，是否确定访问");
				
				zhMessages.put("message_nomail", "亲，找不到邮件发送程序!");
				
				zhMessages.put("message_nophone", "亲，找不到电话拨打程序!");
				
				zhMessages.put("message_nophonepermission", "拨打电话失败，因为没有拨打电话的权限!");
				
			}
		}

		// A separate if rather than else-if, but the two string checks exclude each other, so at
		// most one table is filled per call.
		if ("en".equals(language)) {
			if (enMessages.size() <= 0) {
				enMessages.put("messagedata_lmerror_urlnull",
						"Link address can not be NULL");

				enMessages.put("messagedata_lmerror_notopenweb",
						"Can not open browser");

				enMessages.put("messagedata_lmerror_notfindsyswebbrower",
						"Can not find default browser");

				enMessages.put("messagedata_adhaveturnoff",
						"Ad placement already closed");

				enMessages.put("messagedata_infoerror_adhaveturnoff",
						"Message parsing error:\r\n Ad placement already closed");

				enMessages.put("messagedata_requestad_error",
						"Error when detect ADP switcher.");

				enMessages.put("messagedata_nothavemac",
						"Can not find MAC address");

				enMessages.put("messagedata_nothavenetwork",
						"Network not available");

				enMessages.put("messagedata_lmerror_unzip", "Unzip error");

				enMessages.put("messagedata_lmerror_noapk",
						"Can not find APK file in local cache");

				enMessages.put("messagedata_checknetwork",
						"Connection interrupted \r\nPlease check your network");

				enMessages.put("messagedata_queen_existed",
						"File already in download queue");
				
				enMessages.put("messagedata_prompt", "Notification");
				
				enMessages.put("messagedata_sure", "OK");
				
				enMessages.put("messagedata_cancel", "cancel");
				
				enMessages.put("messagedata_currentscore", "Your current score:");
				
				enMessages.put("messagedata_surplus", "Your remaining score:");
				
				enMessages.put("messagedata_searchscore_error", "Query score error. eCode:");
				
				enMessages.put("messagedata_reducescore_error", "Deduct score error. eCode:");
				
				
				enMessages.put("message_openwebview", "Are you sure to leave current application? ");
				
				enMessages.put("message_nomail", "Sorry!Can't find the email application!");
				
				enMessages.put("message_nophone", "Sorry!Can't find the call application!");
				
				enMessages.put("message_nophonepermission", "Call failure!Because do not have permission to make a phone call!");
				
			}
		}
	}
}
