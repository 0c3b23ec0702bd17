/*
 * Background thread that sleeps for the owner's getTime value in milliseconds, then posts a
 * message with what 0 to the owner's controller handler.
 */
package com.belrerel.ad;

import android.os.Message;

import com.belrerel.ad.util.LMActionHandler;

public class DelayedSendThread extends Thread {

    final LMActionHandler owner;

    public DelayedSendThread(LMActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(LMActionHandler.getTime(owner));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 0;
        LMActionHandler.getController(owner).sendMessage(msg);
    }
}
