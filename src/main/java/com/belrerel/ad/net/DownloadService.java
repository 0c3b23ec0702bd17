/*
 * Runs server requests and file downloads that arrive as start intents, with only one queued
 * download in progress at a time. onStart builds a DownloadInfo from the intent extras. Types 1
 * and 2 go straight to startAccessServer; all other types are queued by package name in the static
 * downloadQueue, and a type 0 request that arrives with an empty queue is also started at once.
 * currentDownload holds the entry in progress: advanceQueue removes it from the queue and starts
 * the next one, and handleFailure either ends it with a status broadcast and a stored status or
 * posts it again on the handler. Static wrappers let code outside the class reach the private
 * methods, and static queries report a package's state from the queue or from stored records.
 */
package com.belrerel.ad.net;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.belrerel.ad.AdFileUtil;
import com.belrerel.ad.DownloadDao;
import com.belrerel.ad.DownloadHandler;
import com.belrerel.ad.DownloadInfo;
import com.belrerel.ad.HttpDownloadTask;
import com.belrerel.ad.Logger;
import com.belrerel.ad.MessageHelper;
import com.belrerel.ad.MessageTable;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * description: 负责下载安装的服务
 */
public final class DownloadService extends Service {

    /**
     * Static, so it is shared by every service instance. The running download stays in this queue
     * from onStart until advanceQueue removes it, so the queue's size includes the current entry.
     * Vector only synchronizes each call on its own.
     */
    private static Vector<DownloadInfo> downloadQueue = new Vector<DownloadInfo>();
    /**
     * sendDownloadStatus, handleFailure and installSoft read this without a null check, so it must
     * be set before any of them runs.
     */
    private static DownloadInfo currentDownload = null;
    /**
     * Set in onCreate. It is passed to DownloadDao and MessageHelper and is returned by
     * getInstance.
     */
    private static Context instance = null;
    private static String tag = "DownloadService";
    /**
     * Cache of stored records with status 3, loaded by queryIsDownloadBy only while the cache is
     * empty. clearRubish empties it so that the next query reloads it from DownloadDao.
     */
    private static List downloadDatas = new ArrayList();
    public final int maxRetry = 3;
    /**
     * Passed to every HttpDownloadTask, and used by handleFailure to post delayed retry messages.
     */
    private Handler handler = new DownloadHandler(this);
    /**
     * These three are created together by ensureNotification and reused by every task this service
     * starts.
     */
    private NotificationManager notificationManager = null;
    private Notification notification = null;
    private PendingIntent pendingIntent = null;
	/**
	 * Ad unit remembered for requestFrameWork requests. onStart drops a later requestFrameWork
	 * whose ad unit id equals this one.
	 */
	private String adUnitId = null;

    public DownloadService() {
    }

    /**
     *
     * @param data the download whose package name is looked up in the queue
     * @return the index of the queued entry with the same package name, -1 if there is none, -2 if the queue is empty
     */
    private int findIndex(DownloadInfo data) {
        // Stays -1 unless some entry matches.
        int dup = -1;
        if (data == null) {
            throw new RuntimeException("can't insert null object to list");
        }
        // Returning -2 tells an empty queue apart from no match, but callers handle both the same
        // way through index < 0.
        if (downloadQueue == null || downloadQueue.size() <= 0) {
            return -2;
        }
        for (int i = 0; i < downloadQueue.size(); i++) {
            DownloadInfo queuedData;
            queuedData = downloadQueue.get(i);
            // Entries with a null or empty package name never match, so two unnamed downloads are
            // both queued.
            if (queuedData.getPackageName() == null || data.getPackageName() == null
                    || "".equals(queuedData.getPackageName())
                    || "".equals(data.getPackageName())) {
                continue;
            }
            // The first match wins: for a queue [a, b, a] and data a, the result is 0.
            if (queuedData.getPackageName().equals(data.getPackageName())) {
                dup = i;
                break;
            }
        }
        return dup;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null is returned, so the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logInfo(tag, "onCreate");
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logInfo(tag, "onDestroy");
    }

    /**
     * builds the download info from the intent extras
     */
    private DownloadInfo buildDataFromIntent(Intent intent) {
        // A missing requestType extra defaults to 0, so the request takes the type 0 path, which
        // queues it and enables progress.
        DownloadInfo data = new DownloadInfo();
        data.setFileName(intent.getStringExtra("fileName"));
        data.setSaveDir(intent.getStringExtra("savePath"));
        Logger.logDebug(tag, "onStart() savePath=" + intent.getStringExtra("savePath"));
        data.setRequestMethod(intent.getStringExtra("requestMethodName"));
        Logger.logDebug(tag, "onStart() -- requestname :" + data.getRequestMethod());
        data.setPostBody(intent.getStringExtra("content"));
        data.setRequestType(intent.getIntExtra("requestType", 0));
        data.setDownloadUrl(intent.getStringExtra("url"));
        data.setRequestAction(intent.getStringExtra("requestAction"));
        data.setPackageName(intent.getStringExtra("packageName"));
        data.setAppName(intent.getStringExtra("displayname"));
        data.setResportUrl(intent.getStringExtra("reportUrl"));
        data.setAdUnitId(intent.getStringExtra("adunitid"));
        Logger.logInfo(tag, "initProperty() -- the resporturl is:" + data.getResportUrl());

        return data;
    }

    /**
     * builds the download info from the data of a message
     */
    private DownloadInfo buildDataFromMessage(Message msg) {
        // A null message yields an empty DownloadInfo. Missing int keys read as 0. The keys here
        // differ from the intent's, for example writecontent instead of content and requestNum for
        // the retry count.
        DownloadInfo data = new DownloadInfo();
        if (msg != null) {
            data.setAppName(msg.getData().getString("appName"));
            data.setFileName(msg.getData().getString("fileName"));
            data.setPackageName(msg.getData().getString("packageName"));
            data.setRequestMethod(msg.getData().getString("requestMethodName"));
            data.setSaveDir(msg.getData().getString("savePath"));
            data.setDownloadUrl(msg.getData().getString("url"));
            data.setRequestAction(msg.getData().getString("requestAction"));
            data.setRequestType(msg.getData().getInt("requestType"));
            data.setRetries(msg.getData().getInt("requestNum"));
            data.setPostBody(msg.getData().getString("writecontent"));
        }
        return data;
    }

    public static String getTag() {
        return tag;
    }

    public static String getAdUnitId(DownloadService service) {
        return service.adUnitId;
    }

    /**
     * With m 0 the current download ends: an error is shown, the failed action is broadcast with
     * state 4, the same state is stored and the queue advances. With m 1 or 2 the request is
     * rebuilt from the message and posted again. Any other m does nothing.
     */
    private void handleFailure(int m, Message msg) {
        String packageName;
        if (m == 0) {

            MessageHelper.showErrorInfo(this, msg, true);
            packageName = currentDownload.getPackageName();
            Logger.logWarning(tag, "handleMessage() -- the download apk is faile,and the packageName is:" + packageName);
            String downfailed = MessageHelper.getDownloadFailedAction(this, currentDownload.getAdUnitId());
            // This must run before advanceQueue, because sendDownloadStatus reads currentDownload,
            // which advanceQueue clears or replaces.
            sendDownloadStatus(downfailed, packageName, 4);
            DownloadDao dao = DownloadDao.getInstance(instance);
            dao.updateStatus(currentDownload.getPackageName(), 4);
            advanceQueue();
        } else if (m == 1 || m == 2) {
            // retry the failed request later
            DownloadInfo retryData = buildDataFromMessage(msg);
            // A fresh message with what 100028 carries the rebuilt info in obj and the error text
            // in its data. It is posted 15000 ms later, so the handler decides how the retry is
            // run.
            Message retryMsg = new Message();
            retryMsg.what = 100028;
            retryMsg.getData().putString("error", msg.getData().getString("error"));
            retryMsg.obj = retryData;
            handler.sendMessageDelayed(retryMsg, 15000L);
        }
    }

    public static void dispatchMessage(DownloadService service, int what, Message msg) {
        service.handleFailure(what, msg);
    }

    @SuppressWarnings("static-access")
    private void startAccessServer(DownloadInfo data, long delaytime, String adid) {
        // A non-zero delaytime sleeps the calling thread before the task is built.
        Logger.logInfo(tag, "startAccessServer");
        if (delaytime != 0) {
            try {
                Thread.currentThread().sleep(delaytime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        HttpDownloadTask rt = new HttpDownloadTask(handler, data.getDownloadUrl(),
                data.getRequestType(), data.getAppName(), data.getRequestAction(),
                data.getRetries(), this, adid);
        // Only type 0 requests show progress and broadcast state 1 with the download success
        // action for this ad unit.
        if (data.getRequestType() == 0) {
            rt.enableProgress();
            sendDownloadStatus(MessageHelper.getDownloadSuccessAction(instance, adid), data
                    .getPackageName(), 1);
        }
        // The save path and file name are passed on only when both are non-blank.
        if (data.getSaveDir() == null || data.getFileName() == null || "".equals(data.getSaveDir().trim())
                || "".equals(data.getFileName().trim())) {

        } else {
            rt.setSavePath(data.getSaveDir());
            rt.setFileName(data.getFileName());
        }
        // A blank request method throws, so every caller must supply one.
        if (data.getRequestMethod() == null || "".equals(data.getRequestMethod().trim())) {
            throw new RuntimeException("the request server method is null~~");
        }
        Logger.logInfo(tag, "startAccessServer() -- the requestMethodname is:" + data.getRequestMethod());
        rt.setRequestMethod(data.getRequestMethod());
        rt.setPackageName(data.getPackageName());
        // The post body is set only when it is non-blank.
        if (data.getPostBody() != null && !"".equals(data.getPostBody().trim())) {
            rt.setPostBody(data.getPostBody());
        }
        // The notification objects must exist before execute, which takes them as arguments.
        ensureNotification();
        rt.execute(notification, notificationManager, pendingIntent, this);
    }

    public static void startAccessServer(DownloadService service, DownloadInfo data, long delaytime, String adid) {
        service.startAccessServer(data, delaytime, adid);
    }

    public static void sendActionBroadcast(DownloadService service, String action) {
        service.sendActionBroadcast(action);
    }

    /**
     * A blank action throws, so callers must pass an action that has already been resolved.
     */
    private void sendActionBroadcast(String action) {
        Logger.logInfo(tag, "sendBroadCast() -- the action is:" + action);
        Intent intent = new Intent();
        if (action == null || "".equals(action.trim())) {
            throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
        }
        intent.setAction(action);
        sendBroadcast(intent);
    }

    public static void savePreference(DownloadService service, String str, int lifetime, Context context) {
        service.savePreference(str, lifetime, context);
    }

    /**
     * Stores lifetime as an int under the key str in the private "AdProperties" preferences.
     * commit writes the value synchronously.
     */
    private void savePreference(String str, int lifetime, Context context) {
        if (context == null) {

        } else {
            SharedPreferences preferences = context.getSharedPreferences("AdProperties", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (str != null) {
                editor.putInt(str, lifetime);
                editor.commit();
            } else {
                Logger.logWarning(tag, "save the data to local failed,the str is null ");
            }
        }
    }

    public static void sendDownloadStatus(DownloadService service, String action, String packageName, int state) {
        service.sendDownloadStatus(action, packageName, state);
    }

    /**
     * The broadcast also carries currentDownload's requestAction, so currentDownload must be
     * non-null here, or the call fails.
     */
    private void sendDownloadStatus(String action, String packageName, int state) {
        Logger.logInfo(tag, "sendBroadCast() -- action is:" + action);
        Intent intent = new Intent();
        if (action == null || "".equals(action.trim())) {
            throw new RuntimeException("when send the broadcast to notifice download status the action is null~");
        }
        intent.setAction(action);
        intent.putExtra("packageName", packageName);
        intent.putExtra("state", state);
        intent.putExtra("requestAction", currentDownload.getRequestAction());
        sendBroadcast(intent);
    }

    public static DownloadInfo getCurrentDownload() {
        return currentDownload;
    }

    public static void triggerInstall(DownloadService service) {
        service.installSoft();
    }

    public static void setAdUnitId(DownloadService d, String adid) {
        d.adUnitId = adid;
    }

    public static Context getInstance() {
        return instance;
    }

    public static void triggerAdvanceQueue(DownloadService service) {
        service.advanceQueue();
    }

    public static void clearRubish() {
        if (downloadDatas != null) {
            downloadDatas.clear();
        }
    }

    /**
     * Calls findIndex on currentDownload, which throws if currentDownload is null. The current
     * entry is removed by package name, and then the first non-null remaining entry becomes
     * current and starts. For example, a queue [A, B] with A current ends as [B] with B running.
     */
    private void advanceQueue() {

        int index = findIndex(currentDownload);
        if (index >= 0) {
            downloadQueue.remove(index);
        }
        currentDownload = null;
        for (int i = 0; i < downloadQueue.size(); i++) {
            DownloadInfo tempDownload = downloadQueue.get(i);
            if (tempDownload != null) {
                currentDownload = tempDownload;
                startAccessServer(currentDownload, 0, currentDownload.getAdUnitId());
                break;
            }
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent == null) {
        } else {
            int index = -1;
            // Localized text for the toast shown when the package is already queued.
            String alreadyQueued = MessageTable.getMessage(Locale.getDefault()
                    .getLanguage(), "messagedata_queen_existed");

            DownloadInfo data = buildDataFromIntent(intent);
            Logger.logInfo(tag, "onStart -- the data type is:" + data.getRequestType() + ";adid is:" + data.getAdUnitId());

            // With an empty queue a type 0 request starts at once. The else branch below still
            // adds it to the queue, so it sits at index 0 while it runs.
            if (downloadQueue.size() == 0 && data.getRequestType() == 0) {
                currentDownload = data;
                startAccessServer(data, 0, data.getAdUnitId());
                Logger.logInfo(tag, "onStart() -- the curDownloadData packageName is:" + currentDownload.getPackageName());
            }
            if (data.getRequestType() == 1
                    || data.getRequestType() == 2) {
                // The first requestFrameWork request, made while no ad unit is stored, records the
                // intent's ad unit id.
                if (data.getRequestAction() != null && "requestFrameWork".equals(data.getRequestAction()) && adUnitId == null) {
                    adUnitId = intent.getStringExtra("adunitid");

                } else if (data.getRequestAction() != null && "requestFrameWork".equals(data.getRequestAction())) {
                    // Later requestFrameWork requests are dropped when they carry no ad unit id,
                    // or when the trimmed id equals the stored one.
                    if (intent.getStringExtra("adunitid") == null) {
                        return;
                    }
                    // the framework was already requested for this ad unit
                    if (adUnitId != null && adUnitId.equals(intent.getStringExtra("adunitid").trim())) {
                        return;
                    }
                } else if (data.getRequestAction() != null && "requestIsTurnOffAd".equals(data.getRequestAction())) {
                    // requestIsTurnOffAd always replaces the stored ad unit id.
                    adUnitId = intent.getStringExtra("adunitid");
                }

                // Type 1 and 2 requests bypass the queue and never become currentDownload.
                startAccessServer(data, 0, adUnitId);
            } else {
                // Every other type is deduplicated by package name before it is queued.
                index = findIndex(data);
                if (index < 0) {
                    // When something is already queued, the new entry is announced with state 2
                    // before it waits its turn.
                    if (downloadQueue.size() > 0) {
                        Logger.logInfo(tag, "onStart() -- the adunitId is:" + adUnitId);
                        String waiting = MessageHelper.getDownloadSuccessAction(instance, data.getAdUnitId());
                        sendDownloadStatus(waiting, data.getPackageName(), 2);
                    }
                    downloadQueue.add(data);
                    // A type 0 record is stored only if DownloadDao has no record for that package
                    // name yet.
                    if (data.getRequestType() == 0) {
                        DownloadDao dao = DownloadDao.getInstance(this);
                        DownloadInfo findData = dao.getByPackageName(data.getPackageName());
                        if (findData == null) {
                            dao.insert(data);
                        }
                    }
                } else {
                    Toast.makeText(this, alreadyQueued, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * The objects are created once, on first use, and kept for the life of the service.
     */
    private void ensureNotification() {
        if (notification == null) {
            notification = new Notification(getApplicationInfo().icon, "", System.currentTimeMillis());
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, DownloadService.class), 0);
            notification.contentIntent = pendingIntent;
        }
    }

    private void installSoft() {

        // The APK path is built from currentDownload's save directory and file name, so
        // installSoft needs a current download.
        String str = currentDownload.getSaveDir() + "/" + currentDownload.getFileName();
        Logger.logInfo(tag, "installSoft() -- str is:" + str);

        if (str == null || "".equals(str.trim())) {

        } else {
            File file = new File(str);
            try {
                if (false) {
                    throw new FileNotFoundException();
                }
                // Waits 500 ms before handing the file to AdFileUtil.installApk.
                Thread.currentThread().sleep(500);
                AdFileUtil.installApk(file, this);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Checks memory first: 1 for the current download and 2 for a queued one. Otherwise it looks
     * at the cached records with status 3 and returns -1 for a blank name, -2 when no records
     * exist, 6 when the first record for the package has no save directory or its file is missing,
     * and that record's stored status otherwise. It returns -1 when no record matches.
     */
    public static int queryIsDownloadBy(Context context, String query_packageName) {
        int queryIsCurrentDownload = queryIsCurrentDownload(context, query_packageName);
        if (queryIsCurrentDownload > 0) {
            return queryIsCurrentDownload;
        }
        if (query_packageName == null || query_packageName.trim().equals("")) {
            return -1;
        }
        // The cache reloads only when it is empty, so records reaching status 3 later are not seen
        // until clearRubish runs.
        if (downloadDatas == null || downloadDatas.size() == 0) {
            DownloadDao downloadDao = DownloadDao.getInstance(context);
            downloadDatas = downloadDao.getByStatus(3);
        }
        if (downloadDatas == null || downloadDatas.size() == 0) {
            Logger.logInfo(tag, "queryIsDownloadBy() -- the downloaddatas.size is 0");
            return -2;
        }
        Logger.logInfo(tag, "queryIsDownloadBy() -- the packageName is :" + query_packageName);
        for (int i = 0; i < downloadDatas.size(); i++) {
            DownloadInfo data = (DownloadInfo) downloadDatas.get(i);
            Logger.logInfo(tag, "queryIsDownloadBy() -- the data.getPackagename() is :" + data.getPackageName() + "; data.sivepath is:" + data.getSaveDir());
            if (data.getPackageName() == null || !data.getPackageName().trim().equals(query_packageName.trim())) {
                continue;
            }

            if (data.getSaveDir() == null || data.getSaveDir().length() <= 0) {
                return 6;
            }
            File file = new File(data.getSaveDir());
            Logger.logDebug("DownloadService", "DownloadService_existssssssssss=" + file.exists());
            if (file.exists()) {
                Logger.logDebug("DownloadService", "DownloadService_exists=" + file.exists());
                return data.getDownloadStatus();

            } else {
                return 6;
            }
        }
        return -1;
    }

    /**
     * Package names are compared after trimming. The current download is normally also in the
     * queue, and because currentDownload is checked first, the result for it is 1 rather than 2.
     */
    public static int queryIsCurrentDownload(Context context, String packageName) {
        if (packageName == null || packageName.trim().equals("")) {
            return -1;
        }
        if (currentDownload != null && currentDownload.getPackageName() != null && packageName.trim().equals(currentDownload.getPackageName().trim())) {
            return 1;
        }
        if (downloadQueue == null || downloadQueue.size() <= 0) {
            return -1;
        }
        Logger.logInfo(tag, "queryIsDownloadBy() -- the datas.size() is:" + downloadQueue.size());
        for (int i = 0; i < downloadQueue.size(); i++) {
            DownloadInfo data = downloadQueue.get(i);
            Logger.logInfo(tag, "queryIsDownloadBy() -- the d.getPackagename() is:" + data.getPackageName());
            if (data.getPackageName() != null && packageName.trim().equals(data.getPackageName().trim())) {
                return 2;
            }
        }
        return -1;
    }
}
