/*
 * Handles the results that DownloadService's tasks post back: what 100008 is success, 100028 asks
 * for a retry, and any other what is an error code. On success, the action in the data bundle
 * picks the follow-up. A finished apk is marked and installed before the queue advances, and a
 * framework zip is unpacked and announced. A turn-off query broadcasts when its result is 0, and
 * an install report broadcasts the package name. Errors go back to the service for retry until
 * requestNum reaches maxRetry; after that, an apk download or framework request is failed.
 * Broadcast actions are scoped by ad unit through adid.
 */
package com.belrerel.ad;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belrerel.ad.net.DownloadService;

import org.json.JSONException;

/**
 * DownloadService 的消息处理：HttpDownloadTask 的结果（100008 成功，其它为错误码）和重试消息 100028
 */
public class DownloadHandler extends Handler {
	private static String tag = "DownloadHandler";

	final DownloadService service;

	public DownloadHandler(DownloadService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		int requestType = msg.getData().getInt("requestType");
		String requestAction = msg.getData().getString("requestAction");
		Logger.logInfo(tag, "handleMessage() -- what:" + msg.what + "; requestType:" + requestType
				+ "; requestAction:" + requestAction);
		switch (msg.what) {
		case 100008:
			// Type 0 is an apk download; its package and ad unit come from DownloadService's
			// current download.
			if (requestType == 0) {// apk下载完成
				String packageName = DownloadService.getCurrentDownload().getPackageName();
				DownloadService.sendDownloadStatus(service, MessageHelper.getDownloadSuccessAction(service, adid(0)),
						packageName, 3);
				// Status 3 is both broadcast and stored for the package, and install is triggered
				// before the queue moves on.
				DownloadDao.getInstance(service).updateStatus(packageName, 3);
				DownloadService.triggerInstall(service);
				DownloadService.triggerAdvanceQueue(service);
			} else if ("requestFrameWork".equals(requestAction)) {// 框架包下载完成
				String dir = msg.getData().getString("savePath");
				// savePath is expected to end with a separator, as getImmobPath does, so the zip
				// path is the two strings joined; the zip is unpacked into that same directory.
				if (AdFileUtil.unzip(dir + msg.getData().getString("fileName"), dir)) {
					DownloadService.sendActionBroadcast(service, MessageHelper.getFrameworkSuccessAction(service, adid(requestType)));
				} else {
					Logger.logWarning(tag, "handleMessage() -- unzip failed");
					frameworkFailed();
				}
			} else if ("requestIsTurnOffAd".equals(requestAction)) {// 广告位是否关闭
				String content = msg.getData().getString("responseContent");
				try {
					// Only a result of 0 broadcasts the turn-off action; any other value does
					// nothing, and malformed JSON is only logged.
					if (JsonParser.getResult(content) == 0) {
						DownloadService.sendActionBroadcast(service, MessageHelper.getTurnOffAction(service, adid(requestType)));
					}
				} catch (JSONException e) {
					Logger.logException(e);
				}
			} else if ("requestReportInstall".equals(requestAction)) {// 安装上报：AppChangeBrocastreceiver 删除该包的下载记录
				Intent reported = new Intent(MessageHelper.getInstallReportAction(service));
				reported.putExtra("packageName", msg.getData().getString("packageName"));
				service.sendBroadcast(reported);
			}
			break;
		case 100028:// 重试
			DownloadInfo data = (DownloadInfo) msg.obj;
			// The retry count is raised before the request starts again under the ad unit that
			// matches its type.
			data.setRetries(data.getRetries() + 1);
			DownloadService.startAccessServer(service, data, 0, adid(data.getRequestType()));
			break;
		default:// 错误码
			// While requestNum is below maxRetry the message goes back to the service with 1 for
			// another try; with maxRetry 3, requestNum 2 retries and 3 does not.
			if (msg.getData().getInt("requestNum") < service.maxRetry) {
				DownloadService.dispatchMessage(service, 1, msg);
			} else if (requestType == 0) {
				DownloadService.dispatchMessage(service, 0, msg);
			} else if ("requestFrameWork".equals(requestAction)) {
				frameworkFailed();
			}
			break;
		}
	}

	/**
	 * apk 下载属于当前下载项的广告位，其它请求属于服务记下的广告位
	 */
	private String adid(int requestType) {
		return requestType == 0 ? DownloadService.getCurrentDownload().getAdUnitId() : DownloadService.getAdUnitId(service);
	}

	/**
	 * 框架包下载失败：通知广告视图，并允许重新请求该广告位的框架
	 */
	private void frameworkFailed() {
		String adid = DownloadService.getAdUnitId(service);
		// Clearing the stored ad unit lets a later requestAd for that unit download the framework
		// again; adid is read first so the failure action still carries it.
		DownloadService.setAdUnitId(service, null);
		DownloadService.sendActionBroadcast(service, MessageHelper.getFrameworkFailedAction(service, adid));
	}
}
