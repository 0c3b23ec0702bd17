/*
 * Runs the controller's view steps on this handler's thread, chosen by what. Code 0 adds a
 * close-button overlay after the delay thread finishes, 1 opens the player from a properties JSON
 * string, and 2 detaches the video view. The close button's listener keeps this handler to reach
 * the controller.
 */
package com.belrerel.ad;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belrerel.ad.controller.LMPlayerController;

public class LMPlayerHandler extends Handler {
    final LMPlayerController controller;
    public LMPlayerHandler(LMPlayerController lmPlayerController) {
        this.controller = lmPlayerController;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            //延时结束后显示关闭按钮
            if (this.controller.mode) {
                FrameLayout vwOverlay = new FrameLayout(LMPlayerController.getWebView(this.controller).getContext());
                vwOverlay.setId(LMPlayerController.getOverlayId(this.controller));
                Button btnClose = new Button(LMPlayerController.getContext(this.controller));
                btnClose.setOnClickListener(new PlayerCloseListener(this));
                btnClose.setText("关闭");
                // When no padding is set and the top is negative, the top padding is derived to
                // centre the overlay against the video. Example: a content height of 800 and a
                // video height of 600 give (800 - 600) / 2 = 100.
                if (LMPlayerController.getPaddingTop(this.controller) == 0 && LMPlayerController.getPaddingLeft(this.controller) == 0 && LMPlayerController.getTop(this.controller) < 0) {
                    LMPlayerController.setPaddingTop(this.controller, ((LMPlayerController.getContentLayout(this.controller).getHeight() - LMPlayerController.getVideoView(this.controller).getHeight()) / 2));
                }
                vwOverlay.setPadding(LMPlayerController.getPaddingLeft(this.controller), LMPlayerController.getPaddingTop(this.controller), 0, 0);
                vwOverlay.addView(btnClose);
                // The overlay is sized to the padding plus 100 by 50, so the button sits at the
                // padded corner of the content layout.
                LMPlayerController.getContentLayout(this.controller).addView(vwOverlay, new FrameLayout.LayoutParams(LMPlayerController.getPaddingLeft(this.controller) + 100, LMPlayerController.getPaddingTop(this.controller) + 50));
                vwOverlay.setVisibility(View.VISIBLE);
            }
        } else if (msg.what == 1) {
            String json = msg.getData().getString("properties");
            LMPlayerController.openWithJson(this.controller, json);
        } else if (msg.what == 2) {
            LMPlayerController.detachVideoView(this.controller);
        }
    }
}
