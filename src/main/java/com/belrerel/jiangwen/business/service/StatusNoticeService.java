/*
 * Service that keeps an ongoing status notification (id 2439) showing an index and a stored
 * temperature, and posts a dismissible hint (id 2166) from a daily check. onCreate must build the
 * notifier before the receiver and handler exist, since broadcasts and queued messages call into
 * it. scheduleTasks then shows the status at once and starts the daily check after one minute.
 * onDestroy removes queued messages and unregisters the receiver so nothing is posted afterwards.
 */
package com.belrerel.jiangwen.business.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.activity.MainActivity;
import com.belrerel.jiangwen.business.perf.PowerUtils;
import com.belrerel.jiangwen.common.notify.SettingsHelper;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

public class StatusNoticeService extends Service {
    private NotifyReceiver receiver;
    private SettingsHelper notifier;
    private Handler handler;

    public StatusNoticeService()
    {
    }

    private void initReceiver()
    {
        receiver = new NotifyReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belrerel.jiangwen.business.service.StatusNoticeService.NotifyReceiver");
        // The receiver lets any sender of this action force an immediate refresh between the
        // 5-minute handler updates.
        registerReceiver(receiver, filter);
    }

    private void scheduleTasks()
    {
        handler.sendEmptyMessage(624401);
        handler.sendEmptyMessageDelayed(554513, 60000L);
    }

    final void checkDanger()
    {
        Notification hint_notification;
        int now_score;
        int minus_today;
        String score_checked = PreferenceUtil.getString(getApplicationContext(), "hasScore");
        // When "hasScore" is "yes" the hint is cancelled rather than shown.
        if(score_checked.equals("yes"))
        {
            notifier.cancel(2166);
        } else
        {
            now_score = PowerUtils.getPowerIndex(this);
            minus_today = PowerUtils.getDecayedDown(this);
            // The hint appears whenever the index is at least its remaining decayed drop.
            if(now_score - minus_today >= 0)
            {
                hint_notification = notifier.createNotification(R.drawable.icon_notify, "\u60a8\u7684\u786c\u4ef6\u529f\u8017\u8fc7\u5927\uff0c\u5904\u4e8e\u5371\u9669\u72b6\u6001\uff01", System.currentTimeMillis());
                // Tapping the hint dismisses it.
                hint_notification.flags = Notification.FLAG_AUTO_CANCEL;
                notifier.showNotification(2166, hint_notification, "\u6e29\u99a8\u63d0\u793a", "\u60a8\u7684\u786c\u4ef6\u529f\u8017\u8fc7\u5927\uff0c\u5904\u4e8e\u5371\u9669\u72b6\u6001\uff01", MainActivity.class);
            }
        }
    }

    final void showStatusNotification()
    {
        int power_index = PowerUtils.getPowerIndex(this);
        int minus_today = PowerUtils.getDecayedDown(this);
        String wendu_info = PreferenceUtil.getString(getApplicationContext(), "tempreature");
        // Index minus remaining drop; e.g. index 80 with 20 remaining gives 60, which falls in the
        // middle band (50–69).
        int score_now = power_index - minus_today;
        Notification n = notifier.createNotification(R.drawable.icon_notify5, null, System.currentTimeMillis());
        // The user cannot swipe it away.
        n.flags = Notification.FLAG_ONGOING_EVENT;
        RemoteViews rv = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notifycation);
        rv.setTextViewText(R.id.wendu_info, (new StringBuilder(String.valueOf(wendu_info))).append("\260C").toString());
        if(score_now >= 70)
        {
            rv.setTextViewText(R.id.yingjian_info, (new StringBuilder("\u529f\u8017\u6307\u6570 ")).append(score_now).append(" \uFF08\u5371\u9669\uFF09").toString());
            rv.setTextColor(R.id.yingjian_info, getResources().getColor(R.color.gonghao_danger));
        } else
        if(score_now >= 50)
        {
            rv.setTextViewText(R.id.yingjian_info, (new StringBuilder("\u529f\u8017\u6307\u6570 ")).append(score_now).append(" \uFF08\u8B66\u60D5\uFF09").toString());
            rv.setTextColor(R.id.yingjian_info, getResources().getColor(R.color.gonghao_warn));
        } else
        {
            rv.setTextViewText(R.id.yingjian_info, (new StringBuilder("\u529f\u8017\u6307\u6570 ")).append(score_now).append(" \uFF08\u5B89\u5168\uFF09").toString());
            rv.setTextColor(R.id.yingjian_info, getResources().getColor(R.color.gonghao_safe));
        }
        // The bar's maximum is 100; a value above it fills the bar.
        rv.setProgressBar(R.id.yingjian_bar, 100, score_now, false);
        // Reusing id 2439 replaces the previous status notification instead of adding another, and
        // matches the id the settings switch cancels.
        notifier.showCustomNotification(2439, n, rv, MainActivity.class);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        notifier = new SettingsHelper(this);
        initReceiver();
        handler = new NoticeHandler(this);
        scheduleTasks();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // stop the periodic updates so a stopped service does not post notifications again
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);
    }
}
