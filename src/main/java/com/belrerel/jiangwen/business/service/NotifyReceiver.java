/*
 * Refreshes the status notification at once whenever StatusNoticeService's own broadcast action
 * arrives; the intent's contents are ignored.
 */
package com.belrerel.jiangwen.business.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyReceiver extends BroadcastReceiver {

    final StatusNoticeService service;
    public NotifyReceiver(StatusNoticeService service)
    {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        service.showStatusNotification();
    }

}
