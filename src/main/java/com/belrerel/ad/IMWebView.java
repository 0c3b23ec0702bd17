/*
 * Hosts an ad page in a WebView and moves it between default, resized, expanded and hidden states,
 * telling the page about each change through window.immobview.fireChangeEvent. Public calls such
 * as expand, resize, hide, show, close, open and injectJavaScript only post numbered messages to
 * the handler built in the constructor, while the do* methods change layout and state. Expansion
 * either moves this view into a full-screen frame under android.R.id.content, leaving a
 * placeholder where it was, or stacks a second IMWebView that keeps a link back to this one.
 * lmmobWidth and lmmobHeight hold pixels: doExpand and closeExpanded divide them by
 * DeviceInfo.density before reporting, while doResize and closeResized report pixels. Static
 * helpers open URLs in a browser or hand mailto and tel links to other apps.
 */
package com.belrerel.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CacheManager;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrerel.ad.controller.LMCtrMgr;
import com.belrerel.ad.controller.LMPlayerController;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类主要是展现广告，处理与用户交互的WebView
 */
@SuppressLint("SetJavaScriptEnabled")
final public class IMWebView extends WebView implements View.OnFocusChangeListener, ViewTreeObserver.OnGlobalLayoutListener {
	public static final int VISIABLITYTYPE_MYSELF = 1;

	/**
	 * Bundle key under which expand and the media play calls pass their URL; doExpand and
	 * playAudioFromBundle read the same key.
	 */
	public static final String EXPAND_URL = "expand_url";
	
	/** 扩展宽高 */
	public static final String DIMENSIONS = "expand_dimensions";
	
	/** 播放器属性 */
	public static final String PLAYER_PROPERTIES = "player_properties";
	
	/** 语言 */
	public static String language = null;
	
	/**
	 * Built in initialize around a GestureListener bound to this view; onTouchEvent feeds it every
	 * event unless touchDisabled is set.
	 */
	private GestureDetector gestureDetector;
	
	/** 隐藏前状态的保存 */
	private ViewState hiddenState;
	
	/** 隐藏前状态的保存 */
	private ViewState stateBeforeHidden = ViewState.DEFAULT;
	
	/** 缩放前的视图状态 */
	private ViewState stateBeforeResize = ViewState.DEFAULT;
	
	/** 广告视图的宽度 */
	private int lmmobWidth;
	
	/** 广告视图的高度 */
	private int lmmobHeight;
	
	/** 广告视图X坐标的初始状态 */
	private int viewX;
	
	/** 广告视图Y坐标的初始状态 */
	private int viewY;
	
	/**
	 * Layout width saved by saveStateBeforeResize; closeResized writes it back both to the layout
	 * params and to lmmobWidth.
	 */
	private int widthBeforeResize;
	
	/**
	 * Layout height saved with widthBeforeResize and restored the same way by closeResized.
	 */
	private int heightBeforeResize;
	
	/**
	 * Position saved by saveStateBeforeResize together with the size.
	 */
	private int xBeforeResize;
	
	private int yBeforeResize;
	
	/** 广告视图背景色的透明度 */
	private float backgroundOpacity;

	/**
	 * Index this view had in its original parent, found by changeContentArea; resetContents puts
	 * the view back at this index.
	 */
	private int childIndex;

	/** 广告视图原来的宽度 */
	private int originalWidth;
	
	/** 广告视图原来的高度 */
	private int originalHeight;
	
	/**
	 * Set by onAttachedToWindow after it copies the layout size into originalWidth and
	 * originalHeight, so later attachments keep the first size; resetLayout restores that size
	 * only while this is true.
	 */
	private boolean sizeRecorded;
	
	/**
	 * Stored by saveState under ad_path and loaded again by restoreState.
	 */
	private String localFilePath;
	
	/**
	 * Set on a stacked view by addNewWebView; removeNewWebView shows this earlier view again and
	 * closes it.
	 */
	private IMWebView previousWebView;// 保存上一个webview

	/**
	 * Stacked view returned by addNewWebView during doExpand; removeExpandedView and doResize drop
	 * it by removing the parent's last child.
	 */
	private IMWebView expandedWebView;

	private boolean modal = false;// 判断是否是模式对话框
	
	/** 保存广告的序号，可以区分域*/
	private String adUnitId = null;
	
	/** 广告视图背景色 */
	private int backgroundColor = 0;
	
	/** 是否使用广告视图背景色 */
	private boolean useBackground = true;
	
	/** 是否在web视图后又新增一个web视图 */
	public boolean isOpenNewWebView = false;
	
	/** 是否初始化javascript */
	boolean initJSAble = false;
	
	/** 判断当前的视图是否屏蔽手势检测 */
	boolean touchDisabled = false;
	
	/** 是否可滚动 */
	boolean scrollable = false;
	
	/**
	 * Receives onLeaveApplication from doOpen and onPresentScreen from doShow and initJS;
	 * setLmadListener also hands it to the controller.
	 */
	LMAdListener adListener = null;
	
	/**
	 * Created in initialize and exposed to page scripts under the name LMCtrMgrBridge; setMgr can
	 * replace it, as addNewWebView does for a stacked view.
	 */
	private LMCtrMgr controller = null;
	
	/**
	 * Created first in the constructor, before initialize, because every public request method
	 * posts its message to it.
	 */
	private Handler handler;
	
	/**
	 * DEFAULT, RESIZED and EXPANDED are copied into stateBeforeHidden when the view is hidden;
	 * HIDDEN and CLOSE are undone by restoreViewState.
	 */
	protected ViewState viewState = ViewState.DEFAULT;

	private boolean useCustomClose = false;
	
	private boolean lockOrientation = false;
	
	/**
	 * Ad container passed to listener callbacks; requestNextAd reads it, and initJS dereferences
	 * it once initJSAble is already set.
	 */
	ImmobView lmmobView = null;

	/**
	 * Log tag taken from the runtime class name.
	 */
	String tag = getClass().getSimpleName();

	/**
	 * 构造一个广告视图
	 * @param context 构造新的广告视图的上下文
	 * @param id 广告单元ID
	 */
	public IMWebView(Context context,String id) {
		super(context);
		
		// The handler gets a reference to this view so queued requests act on the right instance.
		handler = new WebViewHandler(this);
		adUnitId = id;
		
		// Refreshes the shared static language from the default locale on every construction;
		// openNewBrowser reads it to choose message text.
		language = Locale.getDefault().getLanguage();
		initialize();
	}

	/**
	 * @param expandArgs 扩展控制信息
	 */
	void doExpand(Bundle expandArgs) {
		Logger.logInfo(tag, "doExpand() -- width:" + lmmobWidth + ";height:" + lmmobHeight);
		Logger.logDebug(tag, "doExpand: lmmobView: " + lmmobView + ",mViewState is:" + viewState);
		// A second expand while already expanded does nothing.
		if (viewState == ViewState.EXPANDED) {
			return;
		}
		
		String url = expandArgs.getString(EXPAND_URL);
		IMWebView  webView = null;
		// When this view is itself a stacked view the whole expand is skipped, so stacking never
		// goes more than one level from a given view.
		if(!isOpenNewWebView){//未打开新的webview时才进行扩展
			if(url== null || !(URLUtil.isValidUrl(url) || url.trim().toLowerCase().startsWith("fw://") || url.trim().toLowerCase().startsWith("file://"))){//不包含新的视图(url)
				FrameLayout backgroundView = changeContentArea();
				if (useBackground) {//使用背景色的情况
					// Builds ARGB from opacity and colour: opacity 0.5 gives (int) 127.5 = 127,
					// which times 0x1000000 is 0x7F000000; ORed with the colour's low 24 bits, for
					// example 0x123456, this gives 0x7F123456.
					backgroundView.setBackgroundColor((int) (backgroundOpacity * 255) * 0x1000000 | (backgroundColor & 0xFFFFFF));
				}
			} else {// url 存在
				url = resolveUrl(url);
				
				Logger.logInfo(tag, "doExpand() -- the url is:" + url);
				webView = addNewWebView(url);
				this.expandedWebView = webView;
				if (webView != null) {
					Logger.logDebug(tag, "doexpand -- the height222222222=" + webView.getLayoutParams().height+"width="+webView.getLayoutParams().width);
					Logger.logDebug(tag, "doexpand -- the height222222222=" + webView.isOpenNewWebView);					
				}
			}

			//保存放大之后的高度、宽度
			if (webView != null && webView.isOpenNewWebView) {
				// addNewWebView always sets isOpenNewWebView on the view it returns, so a stacked
				// view's layout size becomes the expanded size; the in-place branch uses the
				// current measured size instead.
				this.lmmobHeight = webView.getLayoutParams().height;
				this.lmmobWidth = webView.getLayoutParams().width;
				Logger.logDebug(tag, "doexpand -- the height5555555552=" + lmmobHeight+"width="+lmmobWidth);
			} else {
				this.lmmobHeight = getHeight();
				this.lmmobWidth = getWidth();
				Logger.logDebug(tag, "doexpand -- the height=" + lmmobHeight+"width="+lmmobWidth);
			}
			
			// The page gets sizes in density-independent units: 480 px at density 1.5 reports 320.
			String injection = "window.immobview.fireChangeEvent({ state: 'expanded', size: { width: "
					+ Math.round(this.lmmobWidth / DeviceInfo.density) + ", height: "
					+ Math.round(this.lmmobHeight / DeviceInfo.density) + "} });";
			injectJavaScript(injection);
			// 状态为缺省或为重定义时，改为放大状态
			if (viewState == ViewState.DEFAULT || viewState == ViewState.RESIZED) {
				// HIDDEN and CLOSE are left as they are; the expanded event has still been sent.
				viewState = ViewState.EXPANDED;
			}

			if (webView != null) {
				Logger.logInfo(tag, "doExpand() -- view.ViewState is:" + webView.getViewState());
			}

			Logger.logDebug(tag, "doExpand: lmmobView: " + lmmobView);
		}
	}

	/**
	 * 按消息中的宽高调整视图大小，并通知网页状态变化
	 * @param msg 含缩放宽高的消息
	 */
	void doResize(Message msg) {
		// Called before viewState changes, so the saved state is the one in force when the resize
		// starts.
		saveStateBeforeResize();
		// A view stacked by an earlier expand is dropped by removing the parent's last child, the
		// position where addNewWebView appended its frame.
		if (viewState == ViewState.EXPANDED && expandedWebView != null) {
			ViewGroup vg = (ViewGroup) getParent();
			Logger.logInfo(tag, "doResize() -- vg:" + vg);
			if (vg != null) {
				Logger.logInfo(tag, "doResize() -- vg.getChildCount():" + vg.getChildCount());
				vg.removeViewAt(vg.getChildCount() - 1);
			}
			expandedWebView = null;
		}
		if (viewState == ViewState.DEFAULT || viewState == ViewState.EXPANDED) {
			viewState = ViewState.RESIZED;
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Missing keys keep the current layout size; resize() stores values already multiplied by
		// density, so these are pixels and the event reports pixels too.
		lp.height = msg.getData().getInt("resize_height", lp.height);
		lp.width = msg.getData().getInt("resize_width", lp.width);
		String injection = "window.immobview.fireChangeEvent({ state: '" + ViewState.RESIZED.toString().toLowerCase()
				+ "', size: { width: " + lp.width + ", height: " + lp.height + "}});";
		Logger.logInfo(tag, "doResize() -- the injection is:" + injection);
		injectJavaScript(injection);
		requestLayout();
	}
	
	/**
	 * Runs a script by loading a javascript: URL through the base WebView loadUrl; null is ignored
	 * and any exception is logged, not thrown.
	 */
	void loadJavascript(String javascript){
		if(javascript!=null){
			try {
				super.loadUrl("javascript:" + javascript);
			} catch (Exception e) {
				Log.e(tag, "super webkit is null,so can't loadUrl!");
			}
		}
	}


	/**
	 * @param url 打开的url
	 * @param external 是否是外部浏览器
	 */
	final void doOpen(String url, boolean external) {
		Logger.logInfo(tag, "open() -- the url is:" + url + "; isExternalBroswer is:" + external);

		url = resolveUrl(url);

		Logger.logInfo(tag, "doOpen() -- url is:" + url);
		// In-app: BrowserActivity receives the URL as the extra "url", and onLeaveApplication
		// fires after startActivity returns. External: the listener fires only when openNewBrowser
		// reports success.
		if (!external) {
			Intent intent = new Intent();
			intent.setClass(this.getContext(), BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			intent.putExtras(bundle);
			this.getContext().startActivity(intent);

			if (adListener != null) {
				adListener.onLeaveApplication(lmmobView);
			}
		} else {
			if (openNewBrowser(this.getContext(), url)) {
				if (adListener != null) {
					adListener.onLeaveApplication(lmmobView);
				}
			}
		}
	}

	private String resolveUrl(String url) {
		url = url == null ? "" : url;
		if (url.trim().toLowerCase().startsWith("fw://")) {
			url = url.replace("fw://", "");
			if(!url.startsWith("/")){//补全开头的/
				url ="/"+url;
			}
			url = "file://" + AdFileUtil.getImmobPath(this.getContext(), ImmobView.adUnitID) + url;
		}
		
		return url;
	}

	/**
	 * @param data 含音频地址和播放器属性
	 */
	private void playAudioFromBundle(Bundle data) {
		// Builds a new LMPlayerController for each call, reading the URL and properties under the
		// keys playAudio stores them with.
		String url = data.getString(EXPAND_URL);
		String audioProperties = data.getString(PLAYER_PROPERTIES);
		
		LMPlayerController audioController = new LMPlayerController(this,getContext());
		audioController.playAudio(url, audioProperties);
	}

	/**
	 * Creates a second IMWebView for url, wraps it in a full-size FrameLayout padded by viewX and
	 * viewY, and appends that frame to this view's parent; returns null for a null or blank url.
	 * This view must have a parent and its context must be an Activity for the casts below to
	 * succeed.
	 */
	private IMWebView addNewWebView(String url) {
		Logger.logInfo(tag, "addNewWebView() -- the url is:" + url);
		Logger.logDebug(tag,"addNewWebView() -- width="+lmmobWidth+"height="+lmmobHeight);
		IMWebView webView = null;
		if (url == null || "".equals(url.trim())) {
		} else {
			if (url.trim().toLowerCase().startsWith("fw://")) {
				url = url.replace("fw://", "");
				// This branch uses the instance adUnitId and always inserts a slash, whereas
				// resolveUrl uses ImmobView.adUnitID.
				url = "file://" + AdFileUtil.getImmobPath(getContext(),adUnitId)+ "/"+url;
			}
			
			FrameLayout frameLayout = new FrameLayout(getContext());

			webView = new IMWebView(getContext(),adUnitId);// 加入新的webView

			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			frameLayout.setPadding(viewX, viewY, 0, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(lmmobWidth, lmmobHeight);
			webView.setLayoutParams(params);
			webView.setLmmobView(lmmobView);
			webView.getController().setLmmobView(lmmobView);
			// setLmmobHeight and setLmmobWidth multiply by density, so dividing first keeps the
			// pixel size: 480 px at density 1.5 becomes 320, then 480 again.
			webView.setLmmobHeight(Math.round(lmmobHeight / DeviceInfo.density));
			webView.setLmmobWidth(Math.round(lmmobWidth / DeviceInfo.density));
			webView.setFocusableInTouchMode(true);

			webView.getSettings().setJavaScriptEnabled(true);
			webView.setViewX(viewX);
			webView.setViewY(viewY);
			webView.setScrollAble(scrollable, false);

			Logger.logInfo(tag, "addNewWebView() -- the webView height is:" + webView.getLmmobHeight()
					+ "; the webview width is:" + webView.getLmmobWidth() + "; the  x is:" + webView.getViewX()
					+ "; the webView y is:" + webView.getViewY());
			Logger.logInfo(tag, "addNewWebView() -- the webView.getViewState() is:" + webView.getViewState());

			// The stacked view gets its own controller bound to it, a back-link to this view and
			// the isOpenNewWebView flag that doExpand and closeExpanded test.
			LMCtrMgr mgr = new LMCtrMgr(webView, getContext());
			mgr.setLmmobView(lmmobView);
			webView.setMgr(mgr);
			webView.setPreviousWebView(this);
			webView.setOpenNewWebView(true);

			ViewGroup vg = (ViewGroup) getParent();

			frameLayout.addView(webView, params);
			vg.addView(frameLayout);
			// The new view is added as GONE; this method does not make it visible.
			webView.setVisibility(View.GONE);
			webView.loadUrl(url);
			webView.getSettings().setUseWideViewPort(true);
			// Focus plus the adjust-resize input mode lets the soft keyboard shrink the window
			// instead of covering the stacked page.
			webView.requestFocus(View.FOCUS_DOWN);
			((Activity) webView.getContext()).getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		return webView;
	}

	
	/**
	 * 记录缩放前的大小、位置、状态
	 */
	private void saveStateBeforeResize() {
		// Skipped while already RESIZED, so chained resizes keep the size and state from before
		// the first one.
		if (viewState != ViewState.RESIZED) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			stateBeforeResize = viewState;
			widthBeforeResize = lp.width;
			heightBeforeResize = lp.height;
			xBeforeResize = viewX;
			yBeforeResize = viewY;
		}
	}

	
	/**
	 * 将视图移入背景容器，并记录当前的宽高
	 */
	final void recordSize() {
		// Same move into a backdrop frame as the in-place branch of doExpand, followed by caching
		// the current measured size in pixels.
		FrameLayout backgroundView = changeContentArea();
		if (useBackground) {
			backgroundView.setBackgroundColor((int) (backgroundOpacity * 255) * 0x1000000 | (backgroundColor & 0xFFFFFF));
		}
		lmmobHeight = getHeight();
		lmmobWidth = getWidth();
	}

	
	/**
	 * 
	 * @return 产生含有背景色layout容器，状态改变时，将原来的页面加入此透明的背景容器下
	 * 
	 */
	private FrameLayout changeContentArea() {
		// Replaces this view in its parent with an empty FrameLayout (id 100) of the same measured
		// size, then puts this view in a full-screen FrameLayout (id 101) padded by viewX and
		// viewY and appended to the content frame. resetContents finds both frames by these ids to
		// undo the move.
		Logger.logInfo(tag, "changeContentArea()");
		FrameLayout contentFrameLayout = (FrameLayout) getRootView().findViewById(android.R.id.content);// 内容根布局
		ViewGroup vg = (ViewGroup) this.getParent();// 获取当前WebView的父视窗

		// The moved view takes lmmobWidth by lmmobHeight pixels, not its measured size.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(lmmobWidth, lmmobHeight);
		Logger.logInfo(tag, "changeContentArea() -- width is:" + lmmobWidth + "; height:" + lmmobHeight + "; x:"
				+ viewX + "; y:" + viewY);

		// 为当前的webView再创建一个FL
		int i = 0;
		// If this view is not found, i ends at the child count and the placeholder is appended at
		// the end.
		for (i = 0; i < vg.getChildCount(); i++) {// 查找当前视图在父视图中的位置
			if (vg.getChildAt(i) == this) {
				break;
			}
		}
		childIndex = i;
		FrameLayout backFrameLayout = new FrameLayout(getContext());
		backFrameLayout.setId(100);
		android.view.ViewGroup.LayoutParams backLp = new ViewGroup.LayoutParams(this.getWidth(), this.getHeight());

		// The placeholder is inserted before this view is removed, so siblings keep their
		// positions.
		vg.addView(backFrameLayout, i, backLp);

		Logger.logInfo(tag, "changeContentArea() -- remove this, the lmmobView is:" + lmmobView);
		vg.removeView(this);

		Logger.logInfo(tag, "changeContentArea() -- have removed this, the lmmobView is:" + lmmobView);

		FrameLayout foreFrameLayout = new FrameLayout(getContext());
		FrameLayout.LayoutParams foreLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		foreFrameLayout.setId(101);
		foreFrameLayout.setPadding(viewX, viewY, 0, 0);
		foreFrameLayout.setLayoutParams(foreLp);

		Logger.logInfo(tag, "changeContentArea() -- backGround add this");
		foreFrameLayout.addView(this, lp);
		contentFrameLayout.addView(foreFrameLayout);

		return foreFrameLayout;
	}

	/**
	 * 重新计算布局大小
	 */
	private void resetLayout() {
		Logger.logInfo(tag, "resetLayout() -- mState:" + viewState.toString());
		ViewGroup.LayoutParams lp = getLayoutParams();
		// Restores the size captured on first attach; before any attach only visibility and layout
		// are refreshed.
		if (sizeRecorded) {
			lp.height = originalHeight;
			lp.width = originalWidth;
		}
		setVisibility(View.VISIBLE);
		requestLayout();
	}

	/**
	 * 重置视图状态，关闭放大或缩放的视图
	 */
	private void reset() {
		Logger.logInfo(tag, "reset() -- mViewState is:" + viewState.toString());
		// Undoes expand or resize first, then stops the controller's listeners, then restores the
		// original layout.
		if (viewState == ViewState.EXPANDED)
			closeExpanded();
		else if (viewState == ViewState.RESIZED)
			closeResized();

		invalidate();
		if (controller != null) {
			controller.stopAllListeners();
		}
		resetLayout();
	}

	
	/**
	 * 初始化广告视图,默认参数值 
	 * 垂直、水平滚动条不显示
	 */
	private void initialize() {
		Logger.logInfo(tag, "initialize()");
		setScrollContainer(false);//WebView 的滚动窗口（控制滚动条）
		setVerticalScrollBarEnabled(false);//垂直滚动条不显示
		setHorizontalScrollBarEnabled(false);//水平滚动条不显示（设置web视图）
		setBackgroundColor(Color.parseColor("#00000000"));//默认项
		gestureDetector = new GestureDetector(new GestureListener(this));
		
		// Caches this WebView's user agent string in DeviceInfo.
		DeviceInfo.userAgent = getSettings().getUserAgentString();//获取设备的用户代理

		getSettings().setJavaScriptEnabled(true);
		// The controller needs this view and context; it is registered as a script interface right
		// after.
		controller = new LMCtrMgr(this, getContext());
		
		/** 
		 * addJavascriptInterface方法是用来方便javascript脚本语言与android系统进行通信的
		 * 在js中以LMCtrMgrBridge的名字访问controller
		 */
		addJavascriptInterface(controller, "LMCtrMgrBridge");

		setWebViewClient(new WebClient(this));
		setWebChromeClient(new ChromeClient(this));
		// Registers this view as a global-layout listener; onGlobalLayout has an empty body.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	
	/**
	 * 打开系统(外部)浏览器
	 * @return 是否打开成功
	 * @param context 当前广告视图所处的环境
	 * @param url 用户希望看到的地址
	 * 1.非空检查(@param url)
	 * 2.非空说明(url)打开新浏览器！
	 * 3.转换错误提示语至系统语言
	 */
	public static boolean openNewBrowser(Context context, String url) {
		// Tries the stock browser activity by explicit class name first; if that is not found it
		// retries with a plain ACTION_VIEW intent so any handler may open the URL. Returns true
		// only after a startActivity call returns; a blank URL or any failure shows a toast and
		// returns false.
		boolean isOpened = false;
		Logger.logInfo("web", "open browser -- url:" + url);
		if (url == null || "".equals(url.trim())) {
			String errInfo_urlNull = MessageTable.getMessage(language, "messagedata_lmerror_urlnull");
			String errInfo_notopenWeb = MessageTable.getMessage(language, "messagedata_lmerror_notopenweb");
			Toast.makeText(context, errInfo_urlNull + errInfo_notopenWeb, Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			
			intent.setAction(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(url);
			intent.setData(uri);

			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			String errInfo_notFindSysWebbrower = MessageTable.getMessage(language, "messagedata_lmerror_notfindsyswebbrower");

			try {
				context.startActivity(intent);
				isOpened = true;
			} catch (ActivityNotFoundException e) {
				Logger.logException(e);
				Intent viewIntent = new Intent();
				viewIntent.setAction(Intent.ACTION_VIEW);
				viewIntent.setData(uri);
				try {
					context.startActivity(viewIntent);
					isOpened = true;
				} catch (ActivityNotFoundException fallbackError) {
					Logger.logException(fallbackError);
					Toast.makeText(context, errInfo_notFindSysWebbrower, Toast.LENGTH_SHORT).show();
				} catch (Exception fallbackError) {
					Logger.logException(fallbackError);
					Toast.makeText(context, errInfo_notFindSysWebbrower, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				Logger.logException(e);
				Toast.makeText(context, errInfo_notFindSysWebbrower, Toast.LENGTH_SHORT).show();
			}
		}
		return isOpened;
	}

	final void requestNextAd() {
		Logger.logInfo(tag, "requestnextAd() -- the lmmobView is:" + lmmobView);
		// Clears initJSAble and the loaded flag so the next page goes through initJS again; only
		// ad type 2 triggers a fresh request.
		if(lmmobView!=null){
			int adtype = this.lmmobView.getAdtype();
			initJSAble = false;
			this.lmmobView.setAdLoaded(false);
			if(adtype ==2){
				lmmobView.setAdRequested(false);
				lmmobView.requestAd();	
			}
		}
	}


	/**
	 * Opens mailto: and tel: links in another app and returns true for them once they pass the
	 * permission check; a null context, a blank URL, any other scheme or a missing call permission
	 * returns false. Messages use the current locale's language, not the static field.
	 */
	public static boolean startLocal(Context context, String url) {
		boolean open = false;
		if (context == null) {
			Log.e("Limei","the context is null.so can't open the url...");
			return false;
		}
		
		Logger.logInfo("Limei", "url:" + url);
		String language = Locale.getDefault().getLanguage();
		Logger.logInfo("Limei", "the language is:" + language);
		if (url == null || "".equals(url.trim())) {
			Toast.makeText(context,
					MessageTable.getMessage(language, "messagedata_lmerror_urlnull"),
					Toast.LENGTH_SHORT).show();
		} else {
			if (url.startsWith("mailto:") || url.startsWith("tel:")) {

				String action = Intent.ACTION_VIEW;
				String noAppInstalled = "";
				
				// mailto uses ACTION_SEND with extras instead of ACTION_VIEW.
				if (url.startsWith("mailto:")) {
					noAppInstalled = MessageTable.getMessage(language,"message_nomail");
					action = Intent.ACTION_SEND;
				} else if (url.startsWith("tel:")) {
					// ACTION_CALL needs CALL_PHONE, so the permission is checked before the intent
					// is built; without it a toast is shown and false returned.
					action = Intent.ACTION_CALL;
					noAppInstalled = MessageTable.getMessage(language,"message_nophone");
					boolean hasPermission = PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE);
					if (!hasPermission) {
						Toast.makeText(
								context,
								MessageTable.getMessage(language,"message_nophonepermission"),
								Toast.LENGTH_SHORT).show();
						return false;
					}
				}

				Intent intent = new Intent(action, Uri.parse(url));

				try {
					if (url.startsWith("mailto:")) {
						String recipient = url.replace("mailto:", "");
						if (recipient != null && !"".equals(recipient.trim())) {
							if (recipient.contains("?")) {
								recipient = recipient.substring(0, recipient.indexOf("?"));
							}
						}
						String cc = "";// 抄送c
						String bcc = "";// 密抄b
						String subject = "";// 主题s
						String body = "";// 邮件内容b

						String query = url.substring(url.indexOf("?") + 1);
						Logger.logInfo("limei", "nopre:" + query);
						if (query == null || "".equals(query.trim())) {

						} else {
							String[] params = query.split("&");
							if (params != null) {
								Logger.logInfo("limei", "params:" + params.length);
								for (int i = 0; i < params.length; i++) {
									String param = params[i];
									Logger.logInfo("limei", "ss:" + param);
									if (param != null && !"".equals(param.trim())) {
										String trimStr = param.trim();// 参数去空格
										String errInfo = "";
										// 抄送
										if (trimStr.startsWith("cc")) {
											cc = trimStr.substring(trimStr.indexOf("=") + 1);
											try {
												cc = URLDecoder.decode(cc,"UTF-8");
											} catch (Exception e) {
												Logger.logException(e);
												errInfo = "解析抄达地址出错!";
											}
										}
										// A bcc parameter does not start with cc, so the cc and
										// bcc checks never both match.
										if (trimStr.startsWith("bcc")) {
											bcc = trimStr.substring(trimStr.indexOf("=") + 1);
											try {
												bcc = URLDecoder.decode(bcc,"UTF-8");
											} catch (Exception e) {
												Logger.logException(e);
												errInfo = "解析bcc出错!";
											}
										}
										if (trimStr.startsWith("subject")) {
											subject = trimStr.substring(trimStr.indexOf("=") + 1);
											try {
												subject = URLDecoder.decode(subject,"UTF-8");
											} catch (Exception e) {
												Logger.logException(e);
												errInfo = "解析主题出错!";
											}
										}

										if (trimStr.startsWith("body")) {
											body = trimStr.substring(trimStr.indexOf("=") + 1);
											try {
												body = URLDecoder.decode(body,"UTF-8");
											} catch (Exception e) {
												Logger.logException(e);
												errInfo = "解析邮件内容出错!";
											}
										}

										if (errInfo != null && !"".equals(errInfo)) {
											Logger.logContext(context,errInfo);
										}
									}
								}
							}
						}
						Logger.logInfo("limei", "st is:" + recipient);
						Logger.logInfo("limei", "cc is:" + cc);
						Logger.logInfo("limei", "bcc is:" + bcc);
						Logger.logInfo("limei", "subject is:" + subject);
						Logger.logInfo("limei", "body is:" + body);

						String[] emailReciver = { "" };
						// cc and bcc are always sent as one-element arrays, holding an empty
						// string when absent.
						intent.setType("plain/text");
						Logger.logInfo("limei", "the receiver is:" + recipient);
						emailReciver[0] = recipient;
						intent.putExtra(android.content.Intent.EXTRA_EMAIL,
								emailReciver);// 收件人
						intent.putExtra(android.content.Intent.EXTRA_CC, new String[] { cc });// 抄送
						intent.putExtra(android.content.Intent.EXTRA_BCC, new String[] { bcc });// 密抄
						intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
								subject);// 主题
						intent.putExtra(android.content.Intent.EXTRA_TEXT, body);// 邮件正文
					}
					// ActivityNotFoundException shows the scheme-specific message; other
					// exceptions are only logged. In every case the method still returns true.
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Logger.logException(e);
					if (noAppInstalled != null
							&& !"".equals(noAppInstalled)) {
						Toast.makeText(context, noAppInstalled, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Logger.logException(e);
				}
				open = true;
			}

		}

		return open;
	}

	/** 
	 * 视图展示到屏幕中
	 */
	protected void doShow() {
		// Undoes a hide first; the listener and the page are told only once initJS has set
		// initJSAble.
		restoreViewState();

		Logger.logInfo(tag, "lmadListener() -- lmadListener is:" + adListener + ";  initJSAble:" + initJSAble);
		if(initJSAble){
			if(adListener!= null)
				adListener.onPresentScreen(lmmobView);
			Logger.logInfo(tag, "doShow() -- hiddenState:" + hiddenState);
			String javascript = "window.immobview.fireChangeEvent({ state: '" + viewState.toString().toLowerCase() + "' });";
			// hiddenState, the state recorded at the last doHide, takes precedence over the
			// restored viewState for the event text.
			if (hiddenState != null) {
				javascript = "window.immobview.fireChangeEvent({ state: '" + hiddenState.toString().toLowerCase() + "' });";
			}
			injectJavaScript(javascript);
		}

	}

	/**
	 * 隐藏视图，并通知网页状态变化
	 */
	protected void doHide(int animation) {
		Logger.logInfo(tag, "doHide() -- mViewState is:" + viewState);
		// Recorded before the switch, so it holds the state the view had at the moment of hiding.
		hiddenState = viewState;

		// Only visible states move to HIDDEN and are saved for restoreViewState; hiding from
		// HIDDEN or CLOSE keeps the earlier saved state.
		switch (viewState) {
			case DEFAULT:
			case RESIZED:
			case EXPANDED:
				this.stateBeforeHidden = viewState;
				viewState = ViewState.HIDDEN;
				break;
			default:
				break;
		}
		setVisibility(View.GONE);

		if(initJSAble){
			injectJavaScript("window.immobview.fireChangeEvent({ state: '" + viewState.toString().toLowerCase() + "' });");
		}
	}

	protected void setPreviousWebView(IMWebView webView) {
		previousWebView = webView;
	}

	protected void setOpenNewWebView(boolean isNew) {
		isOpenNewWebView = isNew;
	}

	/**
	 * 将Object对象通过addJavascriptInterface()成为Javascript接口，以便JS访问
	 * @param object 供js调用的对象
	 * @param name js中访问该对象的名字
	 */
	public void addJavascriptObject(Object object, String name) {
		addJavascriptInterface(object, name);
	}

	
	/**
	 * 通知网页广告墙状态变化
	 * @param state 状态参数
	 * @param packageName 应用包名
	 */
	public void adwallchange(final String state, final String packageName) {
		// Both values are placed inside single quotes, giving for example {
		// state:'s',packagename:'p'}.
		String javascript = "window.immobview.fireChangeEvent({ state:'" + state + "',packagename:'" + packageName + "'});";
		Logger.logDebug(tag, "adwallchange: injection: " + javascript);
		injectJavaScript(javascript);
	}


	/**
	 * 从隐藏或关闭状态恢复视图状态
	 */
	protected void restoreViewState() {
		// Returns to the state saved by doHide, DEFAULT if the view was never hidden, and makes
		// the view visible and focused.
		if (viewState == ViewState.HIDDEN || viewState == ViewState.CLOSE) {
			Logger.logDebug(tag, "setViewState");
			viewState = stateBeforeHidden;
			setVisibility(View.VISIBLE);
			requestFocus();
		}
	}

	
	/**
	 * 返回透明度
	 */
	public float backgroundOpacity() {
		return backgroundOpacity;
	}

	/**
	 * 关闭放大的视图
	 */
	protected synchronized void closeExpanded() {
		Logger.logInfo(tag, "closeExpanded() -- isOpenNewWebView is:" + isOpenNewWebView);

		// An in-place expand is undone by dropping any stacked child, moving this view back into
		// its original parent and reporting the restored size in density-independent units; a
		// stacked view removes itself instead.
		if (!isOpenNewWebView) {
			viewState = ViewState.DEFAULT;
			removeExpandedView();
			resetContents();
			String javascript = "window.immobview.fireChangeEvent({ state: '" + ViewState.DEFAULT.toString().toLowerCase() + "', size: { width: "
					+ Math.round(this.lmmobWidth / DeviceInfo.density) + ", height: " + Math.round(this.lmmobHeight / DeviceInfo.density) + "}});";
			Logger.logDebug(tag, "closeExpanded: injection44444444444: " + javascript);
			injectJavaScript(javascript);
		} else {
			removeNewWebView();
		}
	}

	/**
	 * 清除这个广告的缓存文件
	 */
	public void clearCacheFiles() {
		// Deletes every file in the WebView cache base directory and then the directory itself;
		// onDetachedFromWindow calls this on each detach.
		File dir = CacheManager.getCacheFileBaseDir();
		
		if (dir != null && dir.exists() && dir.isDirectory()) {
			File files[] = dir.listFiles();
			
			for (File f : files) {
				f.delete();
			}
			
			dir.delete();
		}
	}

	/**
	 * 清除视图，并重置视图状态
	 */
	@Override
	public void clearView() {
		// Base clear first, then reset undoes expand or resize and restores the original layout.
		super.clearView();

		Logger.logInfo(tag, "clearView()");
		reset();
	}

	/**
	 * 关闭当前视图
	 */
	public void close() {
		Logger.logInfo(tag, "close() -- the mViewState is:" + viewState.toString());
		Logger.logInfo(tag, "close() -- this is:" + this);
		// Repeated closes are ignored once the state is CLOSE; any other state posts message
		// 100015.
		if (viewState == ViewState.CLOSE) {
			Logger.logInfo(tag, "close() -- the mViewState is close so can't do again~~");
		} else {
			handler.sendEmptyMessage(100015);
		}
	}

	/**
	 * 删除放大的视图
	 */
	protected void removeExpandedView() {
		// Does nothing when no stacked view was recorded.
		if (expandedWebView != null) {
			ViewGroup vg = (ViewGroup) this.getParent();
			if (vg != null) {
				// 默认情况下在放大的时候为逆序添加，因此将关闭时的删除改为默认的删除最后子节点
				vg.removeViewAt(vg.getChildCount() - 1);
			}

			expandedWebView = null;
		}
	}

	/**
	 * 移除当前视图，并显示上一个webview
	 */
	protected void removeNewWebView() {
		Logger.logDebug(tag, "removeNewWebView: remove curr view and show preView ,and the preWebView is:" + previousWebView);
		ViewGroup vg = (ViewGroup) this.getParent();
		Logger.logInfo(tag, "removeNewWebView() -- the parent is:" + vg);

		// The earlier view is made visible, its flag cleared so doExpand can run on it again, and
		// closed; this stacked view then leaves its parent.
		if (previousWebView != null) {
			previousWebView.setVisibility(View.VISIBLE);
			previousWebView.setOpenNewWebView(false);
			previousWebView.close();
		}

		if (vg != null) {
			vg.removeView(this);
		}
	}

	/** 
	 * 扩大 扩大视图大小
	 */
	public void expand() {
		Logger.logInfo(tag,"ep_rsi");		
		// Posts message 100042 with no URL, whereas expand(String) posts 100018 with the URL under
		// EXPAND_URL.
		Message msg = this.handler.obtainMessage(100042);
		this.handler.sendMessage(msg);
	}

	/**
	 * @param url 放大的页面Url
	 * 放大视图并展示该URL地址的内容
	 */
	public void expand(String url) {
		Logger.logInfo(tag, "expand() -- the url is:" + url);
		Message msg = this.handler.obtainMessage(100018);
		Bundle bundle = new Bundle();
		bundle.putString(IMWebView.EXPAND_URL, url);
		msg.setData(bundle);
		this.handler.sendMessage(msg);
	}

	/** 
	 * 基于变化前的宽高去调整视图大小变化至初始状态，并向网页发送状态变化事件
	 */
	protected void closeResized() {
		// Returns to the state and size saved by saveStateBeforeResize, updating both the layout
		// params and lmmobWidth/lmmobHeight; the event reports pixels, as doResize does.
		viewState = stateBeforeResize;
		Logger.logInfo(tag, "closeResized() -- mViewState_beforeHiddenState is:" + stateBeforeHidden);
		getLayoutParams().width = widthBeforeResize;
		lmmobWidth = widthBeforeResize;
		getLayoutParams().height = heightBeforeResize;
		lmmobHeight = heightBeforeResize;
		requestLayout();
		String injection = "window.immobview.fireChangeEvent({ state: '" + this.viewState.toString().toLowerCase() + "', size: { width: "
				+ lmmobWidth + ", height: " + lmmobHeight + "}});";
		Logger.logDebug(tag, "closeResized: injection: " + injection);
		injectJavaScript(injection);
	}

	/** 
	 * 读取配置并初始化网页中的js控制器
	 */
	@SuppressLint("JavascriptInterface")
	protected void initJS() {
		Logger.logInfo(tag, "initJS() -- the webView state:" + this.getVisibility() + ";  the viewState is:"
				+ this.getViewState());
		Logger.logInfo(tag,"initJS() -- the webView height is:"+this.getHeight()+"; the webView width is:"+this.getWidth());
		
		// Reads conf.data from the ad directory; a null result skips the merge and reaches
		// controller.init as null.
		String conf = AdFileUtil.readFileText(AdFileUtil.getImmobPath(getContext(),adUnitId)+ "/conf.data");
		Logger.logInfo(tag, "initJS() -- content is:" + conf);
		
		if (conf != null) {
			HashMap<String, String> map = new HashMap<String, String>();
			/* 配置中心的域名、ip、端口号替换*/
			map.put("fw", UrlConfig.fwHost);
			map.put("api", UrlConfig.apiHost);
			map.put("stat", UrlConfig.adServingHost);
			map.put("advt", UrlConfig.callbackHost);

			try {
				// The UrlConfig hosts are passed to JsonParser.mergeMapIntoJson under the key
				// server; on a JSON error the unmerged text is kept.
				JSONObject jsonObject =JsonParser.mergeMapIntoJson(conf, "server", map);
				if(jsonObject != null){
					conf = jsonObject.toString();
				}
				Logger.logInfo(tag, "initJs() -- the content is:" + conf);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Double quotes become single quotes, so {"a":1} becomes {'a':1}.
			conf = conf.replace("\"", "\'");
		}
		Logger.logDebug(tag, "initJs() -- the initJSAble is:" + initJSAble + "; the mgr is:" + controller);
		if (controller != null) {
			// controller.init runs only when initJSAble was already true on entry; the first call
			// only sets the flag, so initialising a fresh page needs a second initJS call or an
			// earlier setInitJSAble(true).
			if(initJSAble){
				lmmobView.setMsgType(2);
				lmmobView.setShowTime(System.currentTimeMillis());
				
				Hashtable<String, Object> dic = lmmobView.getAdInfo();
				controller.init(DeviceInfo.density, conf, dic);
				if(adListener!= null)
					adListener.onPresentScreen(lmmobView);
			}
		}
		initJSAble = true;
	}

	/** 
	 * 获取广告视图在窗口中的位置
	 */
	public void getADLocationInWindow(int[] location) {
		// Fills the caller's array, which needs at least two slots, with window coordinates; the
		// locals are only logged.
		getLocationInWindow(location);
		int xInScreen = location[0];
		int yInScreen = location[1];
		Logger.logInfo(tag, "getLocationInWindow() -- the x is:" + xInScreen + ";  the y is:" + yInScreen);
	}

	/**
	 * 获取广告视图的背景色
	 * @return 设置的背景色
	 */
	public int getBackgroundColor() {
		return backgroundColor;
	}

	/**
	 * Pixels, as stored by setLmmobHeight, doExpand and resetContents.
	 */
	public int getLmmobHeight() {
		return lmmobHeight;
	}

	public int getLmmobWidth() {
		return lmmobWidth;
	}

	
	/**
	 * 该方法获取是否使用自定义的关闭
	 * @return use custom close
	 */
	public boolean getUseCustomClose() {
		return useCustomClose;
	}

	/**
	 * 返回当前广告视图的状态
	 * @return @see ViewState
	 */
	public ViewState getViewState() {
		return viewState;
	}

	/**
	 * 返回当前广告视图的X坐标
	 * @return x 横坐标
	 */
	public int getViewX() {
		return viewX;
	}

	/** 
	 * 返回当前广告视图的Y坐标
	 * @return y 纵坐标
	 */
	public int getViewY() {
		return viewY;
	}

	public LMCtrMgr getmgr() {
		return controller;
	}

	protected LMCtrMgr getController() {
		return controller;
	}

	/** 
	 * 隐藏广告视图
	 */
	public void hide() {
		Logger.logInfo(tag, "hide()");
		// Only posts message 100016; the view's state is unchanged until the handler processes it.
		handler.sendEmptyMessage(100016);
	}

	/**
	 * 在webview中加载javascript
	 * @param js 可执行的字符串
	 */
	public void injectJavaScript(String js) {
		Logger.logInfo(tag, "injectJavaScript() -- the str is:" + js);
		// Posts the script under javascriptStr with message 100038 instead of running it at once,
		// so scripts are handled later in posting order.
		Message msg = handler.obtainMessage(100038);
		msg.getData().putString("javascriptStr", js);
		handler.sendMessage(msg);
	}

	/**
	 * 返回当前广告视图的状态是否关闭
	 * @return 是否关闭状态
	 */
	public boolean isClose() {
		Logger.logInfo(tag, "isClose()  -- mViewState is:" + viewState);
		return viewState == ViewState.CLOSE;
	}

	/**
	 * 返回当前广告视图的js是否初始化成功
	 * @return 初始化结果
	 */
	public boolean isInitJsable() {
		return initJSAble;
	}

	/**
	 * 返回当前广告视图是否是模式窗口
	 * @return modal dialog
	 */
	public boolean isModal() {
		return modal;
	}

	public boolean lockOrientation() {
		return lockOrientation;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Logger.logWarning(tag, "onAttachedToWindow() -- lmmobView is:" + lmmobView);

		// Captures the layout params, which may hold the MATCH_PARENT or WRAP_CONTENT constants
		// rather than pixels, for resetLayout.
		if (!sizeRecorded) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			originalHeight = lp.height;
			originalWidth = lp.width;
			sizeRecorded = true;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Logger.logWarning(tag, "onDetachedFromWindow()");
		clearCacheFiles();
	}

	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * 控件填充变化
	 */
	public void onGlobalLayout() {
		
	}

	/**
	 * 触屏回调
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When the detector consumes a gesture the event is rewritten as ACTION_CANCEL before the
		// base WebView sees it, so the page does not act on it too; touchDisabled bypasses the
		// detector.
		if (!touchDisabled) {
			if (gestureDetector.onTouchEvent(event)) {
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * @param url 打开url地址
	 * 打开URL地址请求
	 */
	public void open(String url) {
		Logger.logInfo(tag, "open() -- url:" + url);
		// The single-argument form uses the in-app browser.
		open(url, false);
	}

	/** 
	 * @param url 要打开的url地址
	 * @param ext 是否使用外部浏览器
	 */
	public void open(String url, boolean ext) {
		// Message 100025 carries url and isExternalBroswer, the same pair of values doOpen takes.
		Message msg = new Message();
		msg.what = 100025;
		msg.getData().putString("url", url);
		msg.getData().putBoolean("isExternalBroswer", ext);
		handler.sendMessage(msg);
	}

	public void playAudio(String url, String properties) {
		// URL and properties go under the keys playAudioFromBundle reads.
		Message msg = handler.obtainMessage(100022);
		msg.getData().putString(IMWebView.EXPAND_URL, url);
		msg.getData().putString(IMWebView.PLAYER_PROPERTIES, properties);
		handler.sendMessage(msg);
	}

	
	/**
	 * 播放一个bundle array
	 * @param data
	 */
	public void playAudioImpl(Bundle data) {
		playAudioFromBundle(data);
	}

	public void playVideo(String url, String properties) {
		// Same bundle layout as playAudio, under message 100021.
		Message msg = handler.obtainMessage(100021);
		msg.getData().putString(IMWebView.EXPAND_URL, url);
		msg.getData().putString(IMWebView.PLAYER_PROPERTIES, properties);
		handler.sendMessage(msg);
	}

	
	/**
	 * 抛出一个错误
	 * @param message 发生的信息
	 * @param action 错误的动作
	 */
	public void raiseError(String message, String action) {
		// Message and action go in a new Bundle under the keys message and action.
		Message msg = handler.obtainMessage(100023);
		Bundle data = new Bundle();
		data.putString("message", message);
		data.putString("action", action);
		msg.setData(data);
		handler.sendMessage(msg);
	}

	/** 
	 * 状态重置,还原页面的上下文状态
	 */
	public void resetContents() {
		Logger.logInfo(tag, "resetContents()");
		FrameLayout contentFrameLayout = (FrameLayout) getRootView().findViewById(android.R.id.content);
		// If the placeholder (id 100) exists, this view leaves the full-screen frame (id 101),
		// that frame leaves the content frame, and the view is inserted at childIndex before the
		// placeholder is removed, so it takes the placeholder's slot.
		FrameLayout foreLayout = (FrameLayout) getRootView().findViewById(101);

		FrameLayout backFrameLayout = (FrameLayout) getRootView().findViewById(100);
		if (backFrameLayout != null) {
			ViewGroup backParent = (ViewGroup) backFrameLayout.getParent();
			foreLayout.removeView(this);
			contentFrameLayout.removeView(foreLayout);
			resetLayout();

			backParent.addView(this, childIndex);
			backParent.removeView(backFrameLayout);
			backParent.invalidate();
		}

		// The cached size becomes the restored layout size; MATCH_PARENT is replaced by the
		// measured size, while WRAP_CONTENT stays as its constant.
		lmmobWidth = this.getLayoutParams().width;
		lmmobHeight = this.getLayoutParams().height;
		if (lmmobWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
			lmmobWidth = this.getWidth();
		}
		if (lmmobHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
			lmmobHeight = this.getHeight();
		}
	}

	/**
	 * @param width 广告视图缩放的宽度
	 * @param height 广告视图缩放的高度
	 * 处理WebView的缩放
	 */
	public void resize(int width, int height) {
		Logger.logInfo(tag, "resize() -- width is:" + width + "; height:" + height + "; density is:" + DeviceInfo.density);
		Message msg = handler.obtainMessage(100014);

		Bundle bundle = new Bundle();
		// Converts dp to pixels: resize(320, 50) at density 2 posts 640 and 100.
		bundle.putInt("resize_width", Math.round(width * DeviceInfo.density));
		bundle.putInt("resize_height", Math.round(height * DeviceInfo.density));
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	@Override
	public WebBackForwardList restoreState(Bundle data) {
		// Only the path stored by saveState is restored, by loading it; no history list is
		// returned.
		String path = data.getString("ad_path");
		loadUrl(path);
		return null;
	}

	@Override
	public WebBackForwardList saveState(Bundle data) {
		// Saves just the local file path; the back-forward list is not saved.
		data.putString("ad_path", localFilePath);
		return null;
	}

	/**
	 * 设置背景色不透明度
	 * @param backgroundOpacity 背景色的透明度
	 */
	public void setBackgroundOpacity(float backgroundOpacity) {
		this.backgroundOpacity = backgroundOpacity;
	}

	/**
	 * 设置是否js初始化可用
	 * @param initJSAble
	 */
	public void setInitJSAble(boolean initJSAble) {
		this.initJSAble = initJSAble;
	}

	/**
	 * 设置前景背景色
	 * @param backgroundColor
	 */
	public void setLMBackGroundColor(int backgroundColor) {
		// Stored for the expand backdrop and also applied to this view while useBackground is set.
		this.backgroundColor = backgroundColor;
		if (useBackground) {
			setBackgroundColor(backgroundColor);
		}
	}

	/**
	 * 设置广告LMAdListener监听
	 * @param adlistener 广告的动作监听器
	 */
	public void setLmadListener(LMAdListener adlistener) {
		this.adListener = adlistener;
		// The controller gets the same listener so script-driven events reach it.
		if (controller != null) {
			controller.setLMadListener(adlistener);
		}
	}

	/**
	 * @param height
	 * 
	 * 设置高度此时改变的是WebView的高度。
	 * 
	 */
	public void setLmmobHeight(int height) {
		Logger.logInfo(tag, "getHeight():" + this.getHeight() + ";this.height:" + lmmobHeight);
		// Takes dp and stores pixels: 50 at density 1.5 becomes 75.
		lmmobHeight = Math.round(height * DeviceInfo.density);

		Logger.logInfo(tag, "setLmmobHeight() -- the height is:" + height + "; the y is:" + viewY + "; Devices.sh:"
				+ DeviceInfo.screenHeight);
	}

	/**
	 * 设置当前view 所属的广告视图
	 * @param lmmobView 广告容器
	 */
	public void setLmmobView(ImmobView lmmobView) {
		this.lmmobView = lmmobView;
	}

	/**
	 * 设置广告视图的"宽"
	 * @param width 广告的宽度值
	 */
	public void setLmmobWidth(int width) {
		Logger.logInfo(tag, "getWidth():" + this.getWidth() + ";this.width:" + lmmobWidth);
		lmmobWidth = Math.round(width * DeviceInfo.density);
		
		Logger.logInfo(tag, "setLmmobWidth() -- the width is:" + width + "; the x is:" + viewX + ";mDensity is:"
				+ DeviceInfo.density);
	}

	/**
	 * 水平位置居中
	 * @param justify_width
	 */
	public void setLmmobX(int justify_width) {
		// Centres horizontally in pixels: for screenWidth 320 and width 300, (320 - 300) / 2 = 10,
		// times density 1.5 gives 15, used later as frame padding.
		viewX = Math.round(((DeviceInfo.screenWidth - justify_width) / 2) * DeviceInfo.density);
		Logger.logInfo(tag, "setLmmobX(): Devices.sw:" + DeviceInfo.screenWidth * DeviceInfo.density + "; x:" + viewX
				+ ";width:" + justify_width);
	}

	/**
	 * 垂直位置居中
	 * @param justify_height
	 */
	public void setLmmobY(int justify_height) {
		// Same centring as setLmmobX, using screenHeight.
		viewY = Math.round(((DeviceInfo.screenHeight - justify_height) / 2) * DeviceInfo.density);
		Logger.logInfo(tag, "setLmmobY(): Devices.sh:" + DeviceInfo.screenHeight * DeviceInfo.density + "; y:" + viewY
				+ ";height:" + justify_height);
	}

	public void setLockOrientation(boolean b) {
		lockOrientation = b;
	}

	public void setMgr(LMCtrMgr mgr) {
		this.controller = mgr;
	}

	public void setModal(boolean modal) {
		this.modal = modal;
	}

	/**
	 * @param scroll 是否可以滚动
	 * @param vertical 是否为扩展状态
	 * 
	 * 设置视图是否可以滚动
	 */
	public void setScrollAble(boolean scroll, boolean vertical) {
		Logger.logWarning(tag, "setScrollAble() -- scrollAble is:" + scroll + "; expand is:" + vertical);
		// Posted as message 100037 with the scrollable and expand flags; addNewWebView uses it to
		// pass the current scrollable value to a stacked view.
		Message msg = handler.obtainMessage(100037);
		msg.getData().putBoolean("scrollable", scroll);
		msg.getData().putBoolean("expand", vertical);
		handler.sendMessage(msg);
	}

	public void setUseBackground(boolean useBg) {
		this.useBackground = useBg;
	}

	/**
	 * 是否使用自定义的关闭
	 * @param useCustomClose
	 */
	public void setUseCustomClose(boolean useCustomClose) {
		this.useCustomClose = useCustomClose;
	}

	/**
	 * 设置view的水平位置
	 * @param x 横坐标
	 */
	public void setViewX(int x) {
		// Raw pixel offset, unlike setLmmobX, which scales by density.
		viewX = x;
		Logger.logWarning(tag, "setViewX() -- x is:" + x);
	}

	/**
	 * 设置view的垂直位置
	 * @param y 纵坐标
	 */
	public void setViewY(int y) {
		viewY = y;
		Logger.logWarning(tag, "setViewY() -- y is:" + y);
	}

	public void setLocalFilePath(String localFilePath) {
		this.localFilePath = localFilePath;
	}

	/**
	 * 显示广告视图
	 */
	public void show() {
		Logger.logInfo(tag, "show()");
		// Only posts message 100017; doShow is where restoreViewState and the show event happen.
		handler.sendEmptyMessage(100017);
	}

	public boolean useBackground() {
		return useBackground;
	}
}
