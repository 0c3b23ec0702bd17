/*
 * Reacts to app installs and to an install-report broadcast, keeping the download records in
 * DownloadDao in step and notifying a Handler shared through setHandler. On install, a package
 * found among the records gets status 5 if its stored name is non-empty, is reported to a server
 * through DownloadService and is then launched. A package not found is wrapped in a fresh
 * DownloadInfo. In both cases, and after an install report deletes the record, message 100022 is
 * sent when a handler has been set.
 */
package com.belrerel.ad.brocastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.belrerel.ad.DownloadDao;
import com.belrerel.ad.DownloadInfo;
import com.belrerel.ad.ImmobView;
import com.belrerel.ad.Logger;
import com.belrerel.ad.MessageHelper;
import com.belrerel.ad.UrlConfig;
import com.belrerel.ad.net.DownloadService;

public class AppChangeBrocastreceiver extends BroadcastReceiver {
  /**
   * Static, so any instance of this receiver uses the handler registered through setHandler; while
   * it is null no messages are sent.
   */
  private static Handler handler = null;
  private String tag = "AppChangeBrocastreceiver";

  /**
   * A null or blank report URL falls back to UrlConfig.addScoreUrl(). A positive millisecond value
   * blocks the calling thread before the service starts; onReceive passes 0, so no wait happens
   * there.
   */
  private void reportInstall(String reportUrl, String packageName, Context context, long millisecond) {
    String resportUrl = reportUrl;
    if((resportUrl == null) || "".equals(resportUrl.trim())) {
      resportUrl = UrlConfig.addScoreUrl();
    }

    Logger.logInfo(this.tag, "resportInstall -- the resportUrl is:" + resportUrl);

    if(millisecond > 0) {
      try {
        Thread.sleep(millisecond);
      } catch(InterruptedException e) {
        e.printStackTrace();
      }
    }
    Intent intent = new Intent();
    intent.setClass(context, DownloadService.class);

    // The report runs as a POST inside DownloadService, with the package name added as an extra.
    ImmobView.setPropertity(intent, resportUrl, 1, null,
        "POST", "requestReportInstall", null, null);
    intent.putExtra("packageName", packageName);
    context.startService(intent);
  }

  public static void setHandler(Handler handler) {
    AppChangeBrocastreceiver.handler = handler;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.logInfo(this.tag, "onReceive() -- the action is:" + intent.getAction());

    if("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {
      // Strips the 8-character package: prefix from the data URI to get the package name.
      String packageName = intent.getDataString().substring(8);
      DownloadDao downloadData = DownloadDao.getInstance(context);
      DownloadInfo data = downloadData.getByPackageName(packageName);
      Logger.logDebug(this.tag, "the data is--" + data);
      // 如果是由广告sdk下载的包
      if(data != null) {
        if((data.getPackageName() != null) && !("".equals(data.getPackageName()))) {
          downloadData.updateStatus(data.getPackageName(), 5);
        }
        Logger.logDebug(this.tag, "data.getResportUrl()=" + data.getResportUrl());
        // Uses the report URL stored with the download record, or the default when it is blank.
        reportInstall(data.getResportUrl(), packageName, context, 0);
        // Null when the installed package has no launchable activity, and then nothing is started.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if(i != null) {
          context.startActivity(i);
        }
      } else {
        data = new DownloadInfo();
        data.setPackageName(packageName);
        // 此包不是由广告sdk下载
      }
      if(handler != null) {
        MessageHelper.sendMessage(100022, handler, null, data);
      }
    } else if(MessageHelper.getInstallReportAction(context).equals(intent.getAction())) {
      // Only a non-null package name leads to a deletion and a message.
      String packageName = intent.getStringExtra("packageName");
      Logger.logInfo(this.tag, "onReceive() -- the packageName is:" + packageName);
      if(packageName != null) {
        DownloadDao downloadData = DownloadDao.getInstance(context);
        downloadData.deleteByPackageName(packageName);
        Logger.logInfo(this.tag, "onReceive() -- the handler is:" + handler);
        if(handler != null) {
          DownloadInfo data = new DownloadInfo();
          data.setPackageName(packageName);
          MessageHelper.sendMessage(100022, handler, null, data);
        }
      }
    }
  }
}
