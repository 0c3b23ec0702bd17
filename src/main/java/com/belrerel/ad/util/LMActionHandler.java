/*
 * Plays a fullscreen video (or audio, when the mode extra is false) in its own activity,
 * configured entirely from intent extras read in onCreate. onCreate reads the flags, then
 * startPlayback builds a RelativeLayout holding a VideoView, applies the URL, muting, controls and
 * a completion listener, optionally starts playback, and sets the layout as content. After that a
 * change event is pushed into the shared web view. Pause and resume save and restore the playback
 * position, while stop and restart undo and reapply muting. Static fields hold the web view, ad
 * view and listener shared with other code, and static accessors expose private state and actions
 * to it.
 */
package com.belrerel.ad.util;

import android.app.Activity;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.belrerel.ad.CloseButtonHandler;
import com.belrerel.ad.DelayedSendThread;
import com.belrerel.ad.IMWebView;
import com.belrerel.ad.ImmobView;
import com.belrerel.ad.LMAdListener;
import com.belrerel.ad.Logger;
import com.belrerel.ad.MediaCompletionListener;

public class LMActionHandler extends Activity {

	private RelativeLayout layout;
	private VideoView videoView;
	private String url = "";
	/**
	 * Static, so they are shared across instances; onClose reports to the listener and nulls each
	 * one that is set.
	 */
	public static IMWebView lmWebView;
	public static ImmobView lmmobView;
	public static LMAdListener lmAdListener;
	private CloseButtonHandler controller = new CloseButtonHandler(this);
	private boolean autoPlay, controls, loop, mute, isExit;
	private boolean videoMode;
	private long time;
	/**
	 * Music stream volume captured by muteAudio just before it is zeroed, and written back in
	 * onStop.
	 */
	private int savedVolume;
	private int position = 0;
	/**
	 * Playback position in milliseconds saved by pause; -1 means nothing has been paused yet, so
	 * restart does nothing.
	 */
	private int lastPosition = -1;

	/**
	 * Order matters. createVideoLayout makes the VideoView that every later step uses and requests
	 * the no-title feature, which Android only accepts before content is set, so setContentView
	 * comes last. Muting applies only in video mode, and the thread after startVideo is likewise
	 * started only in video mode.
	 */
	private void startPlayback() {
		createVideoLayout();
		setVideoUrl(url);
		if (mute && videoMode) {
			muteAudio();
		}
		if (controls) {
			attachMediaController();
		}
		attachCompletionListener(videoView);
		if (autoPlay) {
			startVideo();
			if (videoMode) {

				new DelayedSendThread(this).start();
			}

		}

		setContentView(layout);

	}

	private void attachCompletionListener(VideoView videoView) {
		videoView.setOnCompletionListener(new MediaCompletionListener(this));
	}

	public static void setPendingPosition(LMActionHandler instance, int position) {
		instance.position = position;

	}

	/**
	 * Any exception from setting the source is printed and swallowed, so onCreate goes on with a
	 * view that has no source.
	 */
	private void setVideoUrl(String url) {

		try {
			videoView.setVideoURI(Uri.parse(url));
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public static boolean isVideoMode(LMActionHandler instance) {
		return instance.videoMode;

	}

	public static VideoView getVideoView(LMActionHandler instance) {

		return instance.videoView;
	}

	private void createVideoLayout() {

		layout = new RelativeLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		layout.setGravity(Gravity.CENTER);

		videoView = new VideoView(this);
		layout.addView(videoView);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}

	public static RelativeLayout getLayout(LMActionHandler instance) {

		return instance.layout;
	}

	private void muteAudio() {
		AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
		savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);

	}

	/**
	 * show(0) keeps the controller on screen with no timeout until it is hidden.
	 */
	private void attachMediaController() {
		MediaController controller = new MediaController(videoView.getContext());
		controller.show(0);
		videoView.setMediaController(controller);

	}

	public static void invokeStartPlayback(LMActionHandler instance) {
		instance.startPlayback();

	}

	public static long getTime(LMActionHandler instance) {

		return instance.time;
	}

	private void startVideo() {
		videoView.start();

	}

	public static CloseButtonHandler getController(LMActionHandler instance) {

		return instance.controller;
	}

	public static boolean isExit(LMActionHandler instance) {
		return instance.isExit;

	}

	public static boolean isLoop(LMActionHandler instance) {
		return instance.loop;

	}

	public static boolean isMute(LMActionHandler instance) {
		return instance.mute;

	}

	public static void invokeMuteAudio(LMActionHandler instance) {
		instance.muteAudio();

	}

	public static void invokeStartVideo(LMActionHandler instance) {
		instance.startVideo();

	}

	/**
	 * Tells the page in lmWebView that playback began. In video mode the script is
	 * window.immobview.fireChangeEvent({"video":{ "elapsetime": 0}}), and otherwise the key is
	 * audio. Nothing is sent when no web view is set.
	 */
	public void injectJavaScript() {
		String script = "window.immobview.fireChangeEvent({\"" + (videoMode ? "video" : "audio") + "\":{ \"elapsetime\": 0}})";

		if (null != lmWebView)
		{
			lmWebView.injectJavaScript(script);
		}


	}

	/**
	 * Tears down the shared objects in order: the ad view is marked as no longer requested, the
	 * web view is closed, and then the listener is told the screen was dismissed. Each is nulled
	 * after use, so a second call does nothing. Any exception is logged rather than thrown.
	 */
	public void onClose() {
		ImmobView view = lmmobView;
		try {
			if (lmmobView != null) {
				lmmobView.setAdRequested(false);
				lmmobView = null;
			}

			if (lmWebView != null) {
				lmWebView.close();
				lmWebView = null;
			}

			if (lmAdListener != null) {
				// lmmobView has already been set to null above, so the listener receives the view
				// kept on entry.
				lmAdListener.onDismissScreen(view);
				lmAdListener = null;
			}

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();

		autoPlay = bundle.getBoolean("autoPlay");
		controls = bundle.getBoolean("controls");
		Logger.logDebug("controlscontrolscontrolscontrolscontrolscontrols", "==" + controls);
		loop = bundle.getBoolean("loop");
		mute = bundle.getBoolean("mute");
		videoMode = bundle.getBoolean("mode");
		time = bundle.getLong("time");
		isExit = bundle.getBoolean("isexit");
		url = bundle.getString("url");


		startPlayback();

		injectJavaScript();

	}

	@Override
	protected void onPause() {
		super.onPause();

		pause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		restart();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The music volume muted for the video is given back when the activity stops.
		if (mute && videoMode) {

			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Muted again when the activity comes back after a stop.
		if (mute && videoMode) {

			muteAudio();
		}
	}

	/**
	 * Records the position before pausing so that restart can seek back to it; while videoView is
	 * still null, nothing happens.
	 */
	public void pause() {

		if (videoView != null) {
			lastPosition = videoView.getCurrentPosition();
			videoView.pause();

		}
	}

	public void restart() {
		// Nothing resumes before the first pause; playback seeks back to lastPosition.
		if (videoView != null && lastPosition != -1) {
			videoView.seekTo(lastPosition);
			videoView.start();

		}

	}

}
