/*
 * Runs StatusNoticeService's two repeating jobs. Each message runs its task and then reposts
 * itself. Code 554513 calls checkDanger every 24 hours (0x5265c00 ms), and 624401 refreshes the
 * status notification every 5 minutes (0x493e0 ms).
 */
package com.belrerel.jiangwen.business.service;

import android.os.Handler;
import android.os.Message;

class NoticeHandler extends Handler {

    final StatusNoticeService service;

    NoticeHandler(StatusNoticeService service)
    {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch(msg.what)
        {
        case 554513:
            service.checkDanger();
            sendEmptyMessageDelayed(554513, 0x5265c00L);
            break;

        case 624401:
            service.showStatusNotification();
            sendEmptyMessageDelayed(624401, 0x493e0L);
            break;
        }
    }
}
