/*
 * Plays audio or video for an ad web view, either in an overlay on the activity's content frame
 * or, for full screen, by handing options to the LMActionHandler activity. playAudio and playVideo
 * resolve the URL, stop earlier playback, set mode (true for video, false for audio) and post a
 * message with the JSON properties to the handler. openWithJson runs handleJson, which parses
 * those properties into fields and builds the player. The audio, autoplay, controls and loop
 * options keep their earlier values when a later JSON omits them. Static accessors expose private
 * state to other classes, and removeViews tears the overlay down.
 */
package com.belrerel.ad.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.belrerel.ad.IMWebView;
import com.belrerel.ad.ImmobView;
import com.belrerel.ad.LMAdListener;
import com.belrerel.ad.LMPlayerCompletionListener;
import com.belrerel.ad.LMPlayerErrorListener;
import com.belrerel.ad.LMPlayerHandler;
import com.belrerel.ad.LMPlayerPreparedListener;
import com.belrerel.ad.Logger;
import com.belrerel.ad.PlayerDelayThread;
import com.belrerel.ad.UrlConfig;
import com.belrerel.ad.util.LMActionHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 播放音视频的控制器.
 * */
public class LMPlayerController extends LMController{
	//全局handler
	
	private LMPlayerHandler handler;
	/**
	 * Set only by the second constructor or setLmmobView; in full screen it is passed to
	 * LMActionHandler.lmmobView when non-null.
	 */
	private ImmobView immobView;
	// 用于播放视频
	private VideoView videoView;
	/**
	 * Created only when controls is true, so getMediaController returns null until then.
	 */
	private MediaController mediaController;
	/**
	 * View id given to the overlay LinearLayout; removeViews finds the layer again by this id from
	 * the root view.
	 */
	private int layoutId = 1;
	/**
	 * No view in this class is given this id; removeViews detaches a FrameLayout carrying it if
	 * one exists under the root view.
	 */
	private int overlayId = 50;
	private boolean autoPlay = true;
	private boolean controls = false;
	private boolean loop = false;
	/**
	 * -1 equals MATCH_PARENT in the layout params, so -1 means fill; audio mode forces both to 1.
	 */
	private int width = -1;
	private int height = -1;
	/**
	 * Offsets added to the web view's screen position; a negative left or top centres the layer
	 * instead.
	 */
	private int left = 0;
	private int top = 0;
	private boolean fullScreen = false;
	/**
	 * Defaults to true, but every successful parseJson overwrites it, so it becomes false when
	 * stopStyle is absent.
	 */
	private boolean exitOnStop = true;
	public String strUrl = "";
	/**
	 * Read from the JSON key "audio" and applied only in video mode.
	 */
	private boolean mute = false;
	/**
	 * Copied from the layer's padding after attachVideoView, so it reflects what
	 * applyLayoutPosition set.
	 */
	private int paddingTop = 0;
	private int paddingLeft = 0;
	// A reference to the content layout.
	private FrameLayout contentLayout = null;
	private int savedVolume;
	/**
	 * Passed to the full-screen activity under "time"; nothing in this class changes it.
	 */
	private long seekTime = 5000;
	/**
	 * Reported to the page by onClose; other classes write it through setElapsedTime.
	 */
	private int elapsedTime = 0;
	/**
	 * -1 means no pause has happened yet, which makes restart do nothing.
	 */
	private int savedPosition = -1;
	public boolean mode;
	private LMAdListener adListener;	
	/**
	 * True from a play request until removeViews, so a second request stops playback that was
	 * queued but not yet started.
	 */
	private boolean pendingPlay =false;
	/**
	 * 构造函数.
	 * @param webView 父视图
	 * @param context Activity上下文
	 * */
	public LMPlayerController(IMWebView webView, Context context){
		super(webView,context);
		// Only the first constructor leaves immobView null.
		videoView = new VideoView(webView.getContext());
		handler = new LMPlayerHandler(this);
	}
	public LMPlayerController(IMWebView imWebView, Context context, ImmobView mView) {
		super(imWebView,context);
		this.immobView = mView;
		videoView = new VideoView(webView.getContext());
		handler = new LMPlayerHandler(this);
	}
	/**
	 * Returns -1 when the key is missing, null or empty. getString turns numbers into text, so 100
	 * and "100" both give 100. A non-numeric string throws NumberFormatException, which is not
	 * caught here and ends parseJson early.
	 */
	private int readIntOption(JSONObject jsonOption, String parName){
		int defaultValue = -1;
		try {
			if(!jsonOption.isNull(parName)){
				String value = jsonOption.getString(parName);
				if(value != null && !"".equals(value)){
					defaultValue = Integer.parseInt(value);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
	/**
	 * 供其他类访问父视图.
	 * */
	public static IMWebView getWebView(LMPlayerController lmPlayerController) {
		return lmPlayerController.webView;
	}
	/**
	 * 此函数主要用来在应用程序的Activity中加入一个视频播放控件视图. 为了能够显示多媒体的播放控制条和支持新的 Window. 该函数
	 * 会在应用程序的Activity中加入一个叠加层，元素的position 和 dimensions[尺寸]是基于
	 * IMWebView的位置（position）和维度（dimensions）.
	 */
	private void attachVideoView() {
		// If either width or height is unset, both fill the parent
		if (width == -1 || height == -1) {
			width = -1;
			height = -1;
		}

		// Set the properties of videoView
		FrameLayout.LayoutParams videoLayout = new FrameLayout.LayoutParams(
				width, height);
		videoView.setLayoutParams(videoLayout);
		videoView.setId(10);

		// Create a special layer, the video component added to the layer
		LinearLayout lay = new LinearLayout(webView.getContext());
		lay.setId(layoutId); // Create an identity layer

		// If the mode value is set to TRUE, the location properties of videoView
		// contorller are set up
		if (mode) {
			applyLayoutPosition(lay);
		}

		// The layer goes into the window's content frame, so it covers the whole activity rather
		// than sitting inside the web view.
		contentLayout = (FrameLayout) webView.getRootView().findViewById(
				android.R.id.content);
		contentLayout
				.addView(lay, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		paddingLeft = lay.getPaddingLeft();
		paddingTop = lay.getPaddingTop();

		// The video component added to the layer

		ViewGroup parent = (ViewGroup) videoView.getParent();
		if (parent != null) {
			parent.removeView(videoView);
		}
		lay.addView(videoView);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Example: web view at screen (0, 75), left 20, top 100 gives padding (20, 175). When position
	 * was absent both are -1, so the layer is centred.
	 */
	private void applyLayoutPosition(LinearLayout lay) {
		// 判断定位条件
		if (left >= 0 && top >= 0) {

			int[] position = new int[2];
			webView.getLocationOnScreen(position);
			int x = position[0];
			int y = position[1];
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			lay.setPadding(x + left, y + top, 0, 0);

		} else {
			lay.setGravity(Gravity.CENTER);
		}

	}
	/**
	 * Called only in audio mode; with a negative left or top the controller keeps its default
	 * placement.
	 */
	private void applyControllerPosition(MediaController mediaController) {
		// 判断定位条件
		if (left >= 0 && top >= 0) {

			int[] position = new int[2];
			webView.getLocationOnScreen(position);
			int x = position[0];
			int y = position[1];
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			// The bottom padding lifts the controller so its bottom edge sits at the requested top
			// offset. For example, a screen height of 800, top 100, controller height 50 and y 75
			// give 575. This needs context to be an Activity (see getScreenHeight).
			mediaController.setPadding(x + left, 0, 0,getScreenHeight()- top - mediaController.getHeight() - y);

		} 
	}
	/**
	 * 设置已播放的时间.
	 * */
	public static void setElapsedTime(LMPlayerController lmPlayerController,
			int position) {
		lmPlayerController.elapsedTime = position;
	}
	
	/**
	 * Entry point for other classes; the properties string is the one posted by playAudio or
	 * playVideo.
	 */
	public static void openWithJson(LMPlayerController lmPlayerController,
			String properties) {
		lmPlayerController.handleJson(properties);
	}
	private void handleJson(String properties) {
		Logger.logDebug("LMPlayerController", "json is " + properties);
		// With empty properties every field keeps its previous value.
		if (properties != null && !"".equals(properties)) {
			// 解析json
			parseJson(properties);
		}
		//全屏播放时跳转到播放的activity
		if(fullScreen){
			// Static fields hand these objects to the activity; a null value leaves the previous
			// static value in place.
			if(webView!=null){
				LMActionHandler.lmWebView = webView;
			}
			if(adListener!=null){
				LMActionHandler.lmAdListener=adListener;
			}
			if(immobView!=null){
				LMActionHandler.lmmobView=immobView;
			}
			
			Bundle bundle = new Bundle();
			bundle.putString("url", strUrl);
			bundle.putBoolean("autoPlay", autoPlay);
			bundle.putBoolean("controls", controls);
			bundle.putBoolean("loop", loop);
			bundle.putBoolean("mute", mute);
			bundle.putBoolean("mode", mode);
			bundle.putLong("time", seekTime);
			bundle.putBoolean("isexit", exitOnStop);
			
			webView.setVisibility(View.VISIBLE);
			// The activity reads the bundle keys set above; the overlay path below is skipped
			// entirely.
			Intent intent = new Intent(webView.getContext(),LMActionHandler.class);
			intent.putExtras(bundle);
			//跳转到播放的activity
			webView.getContext().startActivity(intent);
		}else{
			//如果是播放音频文件的话，则把宽高度设置为最小值
			if (!mode) {
				// 1 rather than -1 because attachVideoView turns a -1 side into full-parent size.
				width = 1;
				height = 1;
			}
			// 静音
			if (mute && mode) {
				// Changes the device-wide music volume; removeViews restores it only if mute and
				// mode are both still true then.
				muteAudio();
			}
			// 播放视频文件
			attachVideoView();
			setVideoUri(strUrl);
			if (controls) {
				// 添加控制器
				attachMediaController();
			}
			// 加入video的监听器
			videoView.setOnPreparedListener(new LMPlayerPreparedListener(this));
			videoView.setOnErrorListener(new LMPlayerErrorListener(this));
			videoView
					.setOnCompletionListener(new LMPlayerCompletionListener(this));
			// 自动播放
			if (autoPlay) {
				// VideoView keeps the start request and begins once the source is prepared.
				startPlayback();
				// 视频模式下启动延时线程
				if (mode) {
					// Only video mode gets the delay thread.
					new PlayerDelayThread(this).start();
				}
			}
			// Reports elapsedTime to the page right after setup, whether or not playback has
			// begun.
			onClose();
		}
	}
	/**
	 * 判断对应属性的值是否为指定的值.
	 * @param jsonOption json对象
	 * @param parName 属性名
	 * @param parValue 要判断的值
	 * @return 与指定属性的值是否相同
	 * */
	private boolean isOptionEqual(JSONObject jsonOption,String parName,String parValue){
		boolean equal = false;
		if(!jsonOption.isNull(parName)){
			try {
				String value = jsonOption.getString(parName);
				if(value != null && value.trim().toLowerCase().equals(parValue)){
					equal = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return equal;
	}
	/**
	 * 供其他类访问叠加层id.
	 * */
	public static int getOverlayId(LMPlayerController lmPlayerController) {
		return lmPlayerController.overlayId;
	}
	/**
	 * 去除加入的layerId 和overlayId以及把video从layerId中删除
	 */
	private void removeViews() {
		// Only the first view with layoutId is found; the video is taken out of the layer before
		// the layer is taken out of its parent.
		LinearLayout currentResult = (LinearLayout) webView.getRootView()
				.findViewById(layoutId);
		if (currentResult != null) {
			currentResult.removeView(videoView);
			((ViewGroup) currentResult.getParent()).removeView(currentResult);
		}

		FrameLayout view = (FrameLayout) webView.getRootView().findViewById(
				overlayId);
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}
		// 显示webview
		webView.setVisibility(View.VISIBLE);
		if (mute && mode) {
			restoreVolume();
		}
		// Lets the next play request skip stopping playback.
		pendingPlay=false;
	}
	/**
	 * 设置顶部内边距.
	 * */
	public static void setPaddingTop(LMPlayerController lmPlayerController,
			int paddingTop) {
		lmPlayerController.paddingTop = paddingTop;
	}
	/**
	 * 设置播放资源的链接.
	 * @param strUrl 播放资源链接
	 * */
	private void setVideoUri(String strUrl) {
		// Parse or URI errors are only printed, leaving the video view without a new source.
		try {
			Uri url = Uri.parse(strUrl);
			Logger.logDebug("uriuriuriuriuri============", "" + url);
			videoView.setVideoURI(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 供其他类访问上下文.
	 * */
	public static Context getContext(LMPlayerController lmPlayerController) {
		return lmPlayerController.context;
	}
	private void attachMediaController() {
		mediaController = new MediaController(videoView.getContext());
		videoView.setMediaController(mediaController);
		if (!mode) {
			applyControllerPosition(mediaController);
		}
		videoView.requestFocus();
	}
	/**
	 * 解析Json
	 * 
	 * @param json
	 */
	private void parseJson(String json) {
	
		// If the text is not a JSON object the cast throws and the catch leaves every field
		// unchanged. A bad value partway through keeps fields set before it and skips the rest;
		// {"audio":true,"autoplay":"x"} sets mute and stops there.
		JSONTokener jsonP = new JSONTokener(json);
		JSONObject jsonObject;
		try {
			jsonObject = (JSONObject) jsonP.nextValue();
			// 静音
			if (!jsonObject.isNull("audio")) {
				mute = jsonObject.getBoolean("audio");
			}
			// autoplay
			if (!jsonObject.isNull("autoplay")) {
				autoPlay = jsonObject.getBoolean("autoplay");
			}
			// controls
			if (!jsonObject.isNull("controls")) {
				controls = jsonObject.getBoolean("controls");
			}
			// loop
			if (!jsonObject.isNull("loop")) {
				loop = jsonObject.getBoolean("loop");
			}
			
			// getString yields "true" or "false" for a boolean, which resets the layout to centred
			// and full size. A non-object value makes getJSONObject throw, skipping startStyle and
			// stopStyle.
			if (!jsonObject.isNull("position")) {
				String firstparam = jsonObject.getString("position");
				if ("true".equals(firstparam) || "false".equals(firstparam)) {
					top = -1;
					left = -1;
					width = -1;
					height = -1;
				} else {
					JSONObject positionObject = jsonObject
							.getJSONObject("position");
					if (positionObject!=null) {
						// Each key is read on its own; {"top":100,"left":20} leaves width and
						// height at -1, which fills the parent.
						top = readIntOption(positionObject, "top");
						left = readIntOption(positionObject, "left");
						width = readIntOption(positionObject, "width");
						height = readIntOption(positionObject, "height");
					} else {
						top = -1;
						left = -1;
						width = -1;
						height = -1;
					}
				}

			} else {
				top = -1;
				left = -1;
				width = -1;
				height = -1;
			}
			// startStyle
			fullScreen = isOptionEqual(jsonObject, "startStyle", "fullscreen");
			// stopStyle
			exitOnStop = isOptionEqual(jsonObject, "stopStyle", "exit");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.logDebug("mute", String.valueOf(mute));
		Logger.logDebug("autoPlay", String.valueOf(autoPlay));
		Logger.logDebug("controls", String.valueOf(controls));
		Logger.logDebug("loop", String.valueOf(loop));
		Logger.logDebug("top", String.valueOf(top));
		Logger.logDebug("left", String.valueOf(left));
		Logger.logDebug("width", String.valueOf(width));
		Logger.logDebug("height", String.valueOf(height));
		Logger.logDebug("isfullscreen", String.valueOf(fullScreen));
		Logger.logDebug("isexit", String.valueOf(exitOnStop));
	}
	/**
	 * 供其他类访问视频控件.
	 * */
	public static VideoView getVideoView(LMPlayerController lmPlayerController) {
		return lmPlayerController.videoView;
	}
	/**
	 * FLAG_PLAY_SOUND plays the volume-change sound along with the change.
	 */
	private void muteAudio() {
		AudioManager mgr = (AudioManager) webView.getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		savedVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
		// The previous volume is kept so restoreVolume can put it back.
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_PLAY_SOUND);
	}
	/**
	 * 通过文件路径(包括文件名)来检测文件是否存在.
	 * @param inputFilePath	参数
	 * @return 文件存放标志
	 */
	private boolean fileExists(String inputFilePath) {
		// 创建指定路径的文件
		File file = new File(inputFilePath);
		// 根据文件是否存在设置相关操作
		if (file.exists() == true)
			return true;
		else
			return false;
	}
	/**
	 * Writes back the volume stored by the last muteAudio call.
	 */
	private void restoreVolume() {
		AudioManager mgr = (AudioManager) webView.getContext()
				.getSystemService(Context.AUDIO_SERVICE);
		mgr.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
	}

	/**
	 * 供其他类移除播放视图.
	 * */
	public static void detachVideoView(LMPlayerController lmPlayerController) {
		lmPlayerController.removeViews();
	}
	/**
	 * 供其他类访问顶部内边距.
	 * */
	public static int getPaddingTop(LMPlayerController lmPlayerController) {
		return lmPlayerController.paddingTop;
	}

	/**
	 * 视频播放器调用的方法播放视频内容.
	 */
	private void startPlayback() {
		videoView.start();
	}
	/**
	 * 获取屏幕的高
	 * @return int 屏幕的高
	 */
	private int getScreenHeight() {
		// getScreenHeight casts context to Activity, so any other Context type throws
		// ClassCastException.
		if (context == null) {
			// Thrown before the Activity cast in the else branch.
			throw new RuntimeException("the arguments is null");
		} else {
			WindowManager windowManager = ((Activity) context)
					.getWindowManager();
			// Screen height (in pixels)
			Display display = windowManager.getDefaultDisplay();
			return display.getHeight();
		}

	}
	/**
	 * 供其他类访问左侧内边距.
	 * */
	public static int getPaddingLeft(LMPlayerController lmPlayerController) {
		return lmPlayerController.paddingLeft;
	}
	/**
	 * 供其他类访问顶部位置.
	 * */
	public static int getTop(LMPlayerController lmPlayerController) {
		return lmPlayerController.top;
	}
	/**
	 * 供其他类访问内容布局.
	 * */
	public static FrameLayout getContentLayout(LMPlayerController lmPlayerController) {
		return lmPlayerController.contentLayout;
	}
	/**
	 * 供其他类访问跳转时间.
	 * */
	public static long getSeekTime(LMPlayerController lmPlayerController) {
		return lmPlayerController.seekTime;
	}
	/**
	 * 供其他类访问handler.
	 * */
	public static LMPlayerHandler getHandler(LMPlayerController lmPlayerController) {
		return lmPlayerController.handler;
	}
	/**
	 * 供其他类访问播放控制器.
	 * */
	public static MediaController getMediaController(
			LMPlayerController lmPlayerController) {
		return lmPlayerController.mediaController;
	}
	/**
	 * 供其他类访问是否显示控制器.
	 * */
	public static boolean getControls(LMPlayerController lmPlayerController) {
		return lmPlayerController.controls;
	}
	/**
	 * 供其他类访问停止时是否退出.
	 * */
	public static boolean getExitOnStop(LMPlayerController lmPlayerController) {
		return lmPlayerController.exitOnStop;
	}

	/**
	 * 供其他类访问是否循环播放.
	 * */
	public static boolean getLoop(LMPlayerController lmPlayerController) {
		return lmPlayerController.loop;
	}

	/**
	 * 供其他类开始播放.
	 * */
	public static void play(LMPlayerController lmPlayerController) {
		lmPlayerController.startPlayback();
	}

	/**
	 * Example: video mode with elapsedTime 3000 injects
	 * window.immobview.fireChangeEvent({"video":{ "elapsetime": 3000}}).
	 */
	public void onClose() {
		
		String videoId = mode ? "video":"audio";
		String fmt = "window.immobview.fireChangeEvent({\"" + videoId + "\":{ \"elapsetime\": " + elapsedTime + "}})"; 
		webView.injectJavaScript(fmt);
	}
	/**
	 * 暂停播放资源.
	 * */
	public void pause(){
		if(videoView!=null){
			// The position is read before pausing so restart can seek back to it.
			savedPosition =videoView.getCurrentPosition();
		    //保持住当前的播放位置
		    videoView.pause();
		}
	}
	
	public void playAudio(String strUrl,String properties) {
		if(strUrl!=null){
			// A URL with no "://", or one starting with it, is a file under dataRootPath, the
			// package name and "immob" plus the ad unit id; "a.mp3" becomes that folder plus
			// "/a.mp3". A missing file ends the call silently.
			if(strUrl.indexOf("://")<=0){
				String str = "immob"+ImmobView.adUnitID+"/";
				String diskRoot = UrlConfig.dataRootPath +context.getApplicationInfo().packageName +"/"+str;
				strUrl=diskRoot+strUrl;
				if(!fileExists(strUrl))return;
			}
			//如果video播放视频则stop视频播放
			if(videoView.isPlaying() || pendingPlay ){
				videoView.stopPlayback();
				Message msg = new Message();
				msg.what=2;
				handler.sendMessage(msg);
			}
			// Set before the message is posted, so a request arriving before removeViews stops
			// this one.
			pendingPlay = true;
			this.strUrl = strUrl;
			
			// Set before posting, so the queued setup runs in audio mode.
			mode =false;
			Bundle bundle =new Bundle();
			bundle.putString("properties", properties);
			Message msg = new Message();
			msg.what=1;
			// Setup is deferred to the handler with code 1, so this call returns before any view
			// is attached.
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Same flow as playAudio, except mode is set to true for video.
	 */
	public void playVideo(String strUrl,String properties){
		
		Logger.logDebug("ppppppppppppppppppppppppppppppp",properties+"===");
		if(strUrl!=null){
			if(strUrl.indexOf("://")<=0){
				String str = "immob"+ImmobView.adUnitID+"/";
				String diskRoot = UrlConfig.dataRootPath +context.getApplicationInfo().packageName +"/"+str;
				strUrl=diskRoot+strUrl;
				if(!fileExists(strUrl))return;
			}
			//如果video播放视频则stop视频播放
			if(videoView.isPlaying() || pendingPlay){
				videoView.stopPlayback();
				Message msg = new Message();
				msg.what=2;
				handler.sendMessage(msg);
			}
			pendingPlay = true;
			this.strUrl = strUrl;
			// handleJson reads mode when the queued message runs, so a later playAudio call before
			// then switches it back to audio.
			mode =true;
			Bundle bundle =new Bundle();
			bundle.putString("properties", properties);
			Message msg = new Message();
			msg.what=1;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	/**
	 * 重启播放.
	 * */
	public void restart(){
		// Seeks back to savedPosition. Nothing happens before the first pause or in full-screen
		// mode.
		if(videoView !=null && savedPosition != -1 && !fullScreen){
			videoView.seekTo(savedPosition);
			videoView.start();
		}
	}

	/**
	 * Consumed only in full screen, where handleJson hands it to LMActionHandler.
	 */
	public void setLMAdListener(LMAdListener admobListener) {
		this.adListener=admobListener;
	}

	public void setLmmobView(ImmobView lmmobView) {
		this.immobView = lmmobView;
	}
}
