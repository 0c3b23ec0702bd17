/*
 * Listens for download-related broadcasts whose action strings are built per app and per receiver
 * id, and turns each match into a message on the Handler given at construction. Each expected
 * action joins a fixed prefix, the application's package name, a kind word and the actionId, so
 * receivers built with different ids react to different broadcasts. onReceive tests the incoming
 * action against each expected string in a fixed order and forwards only the first match. The
 * payload is a package name, a count, a DownloadInfo or a response text. The package-install check
 * is the one branch that does not depend on actionId.
 */
package com.belrerel.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class DownloadReceiver extends BroadcastReceiver {
  private String actionId = null;
  private String tag = "LMDonwloadDataProviderReceiver";
  /**
   * Target of every forwarded message; only the first two branches check it for null before
   * sending.
   */
  private Handler handler;

  public DownloadReceiver(Handler handler, String actionId) {
    this.handler = handler;
    this.actionId = actionId;
  }

  /**
   * Returns null when context is null; for package com.example and id 7 it yields
   * cn.lmmob.com.example.query.download.7.
   */
  public static String buildQueryAction(Context context, String actionId) {
    if(context == null) {
      return null;
    }

    String packageName = context.getApplicationInfo().packageName;

    return "cn.lmmob." + packageName + ".query.download." + actionId;
  }

  /**
   * Same layout as buildQueryAction with queryed in place of query, so the two strings never
   * coincide for the same id.
   */
  public static String buildQueryedAction(Context context, String actionId) {
    if(context == null) {
      return null;
    }

    String packageName = context.getApplicationInfo().packageName;

    return "cn.lmmob." + packageName + ".queryed.download." + actionId;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    Logger.logInfo(this.tag, "onReceive() -- the action is:" + action);

    // Built on each broadcast from the receiving context, so it always uses that context's package
    // name.
    String queryAction = buildQueryAction(context, this.actionId);

    // The first two comparisons trim the incoming action, as does the framework-failure branch;
    // the success, failure, query-service and send branches compare the raw action, so surrounding
    // whitespace matches only in the trimmed ones.
    if((action != null) && (queryAction.equals(action.trim()))) {
      // This branch reads the lower-case packagename key, while the success and failure branches
      // read packageName.
      String packageName = intent.getStringExtra("packagename");
      if(this.handler != null) {
        MessageHelper.sendMessage(100011, this.handler, packageName, null);
      } else {
        Logger.logWarning(this.tag, "onReceive() -- the handler is null~~~");
      }
    } else if((action != null) && (buildQueryedAction(context,
        this.actionId).equals(action.trim()))) {
      if(this.handler != null) {
        // Yields 0 when the extra is absent.
        int downLoadIngCount = intent.getIntExtra("", 0);
        MessageHelper.sendMessage(100012, this.handler, Integer.valueOf(downLoadIngCount), null);
      } else {
        Logger.logWarning(this.tag, "onReceive() -- the handler is null~~~");
      }
    } else if((action != null)
        && (MessageHelper.getDownloadSuccessAction(context, this.actionId).equals(action))) {
      // Success broadcasts carry state, packageName, requestAction and content, all copied into a
      // DownloadInfo that travels as the second payload under code 100008.
      DownloadInfo data = new DownloadInfo();

      int state = intent.getIntExtra("state", 0);
      String packageName = intent.getStringExtra("packageName");
      String requestAction = intent.getStringExtra("requestAction");
      String content = intent.getStringExtra("content");

      data.setDownloadStatus(state);
      data.setPackageName(packageName);
      data.setRequestAction(requestAction);
      data.setExtraInfo(content);

      MessageHelper.sendMessage(100008, this.handler, null, data);
    } else if((action != null)
        && (MessageHelper.getDownloadFailedAction(context, this.actionId).equals(action))) {
      // Failure keeps only state, which defaults to 0, and the package name.
      DownloadInfo data = new DownloadInfo();

      int state = intent.getIntExtra("state", 0);
      String packageName = intent.getStringExtra("packageName");
      data.setDownloadStatus(state);
      data.setPackageName(packageName);
      MessageHelper.sendMessage(100013, this.handler, null, data);
    } else if((action != null)
        && (MessageHelper.getDownloadQueryServiceFaileAction(context, this.actionId).equals(action))) {
      MessageHelper.sendMessage(100018, this.handler, null, null);
    } else if((action != null)
        && (MessageHelper.getDownloadActionSendAction(context, this.actionId).equals(action))) {
      String responseContent = intent.getStringExtra("responseContent");
      Logger.logInfo(this.tag, "onReceive() -- content is:" + responseContent);
      MessageHelper.sendMessage(100021, this.handler, responseContent, null);
    } else if("android.intent.action.PACKAGE_ADDED".equals(action)) {
      DownloadInfo data = new DownloadInfo();
      // The data string has the form package:<name>; dropping the first 8 characters, the length
      // of package:, leaves the bare package name.
      String packageName = intent.getDataString().substring(8);

      data.setPackageName(packageName);
      MessageHelper.sendMessage(100022, this.handler, null, data);
    } else if((action != null)
        && (MessageHelper.getFrameworkFailedAction(context, this.actionId).equals(action.trim()))) {
      String responseContent = intent.getStringExtra("responseContent");
      Logger.logInfo(this.tag, "onReceive() -- getDownloadFrameworkFaileAction ## error is:"
          + responseContent);

      MessageHelper.sendMessage(100019, this.handler, responseContent, null);
    }
  }
}
