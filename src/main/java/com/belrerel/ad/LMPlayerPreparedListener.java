/*
 * Once the video is prepared, shows the controller's media controller when one exists and controls
 * are enabled. The timeout of 0 keeps it visible until it is hidden.
 */
package com.belrerel.ad;

import android.media.MediaPlayer;

import com.belrerel.ad.controller.LMPlayerController;

/**
 * 准备好以后调用的监听器
 */
public class LMPlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final LMPlayerController controller;

    public LMPlayerPreparedListener(LMPlayerController lmPlayerController) {
        this.controller = lmPlayerController;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if ((LMPlayerController.getMediaController(controller) != null) && (LMPlayerController.getControls(controller))) {
            LMPlayerController.getMediaController(controller).show(0);
        }
    }
}
