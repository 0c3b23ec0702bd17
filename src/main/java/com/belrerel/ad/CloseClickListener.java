/*
 * Close-button listener: it stores the owner's current video position with setPendingPosition,
 * then calls onClose and finish on that owner.
 */
package com.belrerel.ad;

import android.view.View;

import com.belrerel.ad.util.LMActionHandler;

class CloseClickListener implements View.OnClickListener {
    final CloseButtonHandler parent;

    CloseClickListener(CloseButtonHandler parent){
        this.parent = parent;
    }

    @Override
    public void onClick(View v) {
       //记录当前的视频播放位置
        LMActionHandler.setPendingPosition(parent.owner,LMActionHandler.getVideoView(parent.owner).getCurrentPosition());
        parent.owner.onClose();
        parent.owner.finish();
    }
}
