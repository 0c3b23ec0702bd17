/*
 * Handles two messages for an LMActionHandler. Message what 0 adds a wrap-content frame with a
 * close button to the owner's layout, but only while the owner is in video mode; the button's
 * click goes to CloseClickListener. Message what 1 calls invokeStartPlayback on the owner. Any
 * other what value does nothing, and so does what 0 outside video mode.
 */
package com.belrerel.ad;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belrerel.ad.util.LMActionHandler;

public class CloseButtonHandler extends Handler {
    final LMActionHandler owner;

    public CloseButtonHandler(LMActionHandler owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 0 && LMActionHandler.isVideoMode(owner)){
            Button close = new Button(owner);
            close.setText("关闭");
            close.setOnClickListener(new CloseClickListener(this));
            FrameLayout layout = new FrameLayout(owner);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(params);
            layout.addView(close);
            LMActionHandler.getLayout(owner).addView(layout);
        }else if(msg.what == 1){
            LMActionHandler.invokeStartPlayback(owner);
        }
    }
}
