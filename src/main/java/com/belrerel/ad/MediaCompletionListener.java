/*
 * When the full-screen video in LMActionHandler ends, the page closes if it is exiting or not
 * looping; otherwise the video starts again.
 */
package com.belrerel.ad;

import android.media.MediaPlayer;

import com.belrerel.ad.util.LMActionHandler;

/**
 * 全屏视频播放结束：循环播放时重新开始，否则关闭播放页
 */
public class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final LMActionHandler owner;

	public MediaCompletionListener(LMActionHandler owner) {
		this.owner = owner;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		if (LMActionHandler.isExit(owner) || !LMActionHandler.isLoop(owner)) {
			// onClose runs before finish.
			owner.onClose();
			owner.finish();
		} else {
			LMActionHandler.invokeStartVideo(owner);
		}
	}
}
