/*
 * Close-button action that saves the current playback position as the controller's elapsed time,
 * then detaches the video view. The position is read first, while the view is still attached.
 */
package com.belrerel.ad;

import android.view.View;

import com.belrerel.ad.controller.LMPlayerController;

class PlayerCloseListener implements View.OnClickListener {
    final LMPlayerHandler handler;

    PlayerCloseListener(LMPlayerHandler lmPlayerHandler) {
        this.handler = lmPlayerHandler;
    }

    @Override
    public void onClick(View view) {
        LMPlayerController.setElapsedTime(this.handler.controller, LMPlayerController.getVideoView(this.handler.controller).getCurrentPosition());
        LMPlayerController.detachVideoView(this.handler.controller);
    }
}
