/*
 * Error listener for the controller's video that takes no action. Returning false leaves the error
 * unhandled, so MediaPlayer goes on to call its completion listener.
 */
package com.belrerel.ad;

import android.media.MediaPlayer;

import com.belrerel.ad.controller.LMPlayerController;

/**
 * 视频播放错误监听
 */
public class LMPlayerErrorListener implements MediaPlayer.OnErrorListener {
    final LMPlayerController controller;
    public LMPlayerErrorListener(LMPlayerController lmPlayerController) {
        this.controller = lmPlayerController;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }
}
