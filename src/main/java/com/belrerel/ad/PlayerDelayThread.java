/*
 * Background thread that sleeps for the controller's seek time, then sends what 0 to the
 * controller's handler, which adds the close button.
 */
package com.belrerel.ad;

import android.os.Message;

import com.belrerel.ad.controller.LMPlayerController;

public class PlayerDelayThread extends Thread {
    final LMPlayerController controller;

    public PlayerDelayThread(LMPlayerController lmPlayerController) {
        this.controller = lmPlayerController;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(LMPlayerController.getSeekTime(this.controller));
        } catch (InterruptedException e) {
            // An interrupt only cuts the wait short; the message is still sent.
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = 0;
        LMPlayerController.getHandler(this.controller).sendMessage(msg);
    }
}
