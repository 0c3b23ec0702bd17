/*
 * When playback finishes, records the video's full duration as the controller's elapsed time. It
 * then either sends what 2 to the controller's handler, which detaches the view, or starts
 * playback again. Exit-on-stop or looping switched off sends the message; only looping without
 * exit-on-stop plays again.
 */
package com.belrerel.ad;

import android.media.MediaPlayer;
import android.os.Message;

import com.belrerel.ad.controller.LMPlayerController;

public class LMPlayerCompletionListener implements MediaPlayer.OnCompletionListener {
    final LMPlayerController controller;
    public LMPlayerCompletionListener(LMPlayerController lmPlayerController) {
        this.controller = lmPlayerController;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LMPlayerController.setElapsedTime(controller, LMPlayerController.getVideoView(controller).getDuration());
        if ((LMPlayerController.getExitOnStop(controller)) || (!LMPlayerController.getLoop(controller))) {
            Message msg = new Message();
            msg.what = 2;
            LMPlayerController.getHandler(controller).sendMessage(msg);
        } else {
            if (LMPlayerController.getLoop(controller)) {
                LMPlayerController.play(controller);
            }
        }
    }
}
