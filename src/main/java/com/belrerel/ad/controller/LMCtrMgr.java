/*
 * Serves as the native side of a web-view ad. It creates one controller each for location,
 * network, sensors, display, phone, SDK info and media playback, and exposes each one to page
 * scripts under a fixed bridge name. Script calls then reach this class to subscribe to events,
 * open URLs or maps, send requests and show alerts. init assembles a single JavaScript call that
 * hands the page its state, sizes in density-independent units, orientation, supported features
 * and device identifiers. The ImmobView and listener stay null until setLmmobView or
 * setLMadListener runs, and until then open and openMap skip alerts and listener callbacks.
 */
package com.belrerel.ad.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belrerel.ad.DeviceInfo;
import com.belrerel.ad.IMWebView;
import com.belrerel.ad.ImmobView;
import com.belrerel.ad.LMAdListener;
import com.belrerel.ad.Logger;
import com.belrerel.ad.RequestSender;
import com.belrerel.ad.UrlParamsBuilder;

import java.util.Hashtable;

public class LMCtrMgr extends LMController {
  private String tag = "LMCtrMgr";

  private LMSensorController sensorController;
  private LMNetworkController networkController;
  private LMLocationController locationController;
  private LMDisplayController displayController;
  /**
   * Null until setLmmobView runs; each use here checks for null except the hand-off to the player
   * controller.
   */
  private ImmobView immobView;
  private LMPhoneController phoneController;
  private LMSDKController sdkController;
  /**
   * Set from the ImmobView in setLmmobView or directly by setLMadListener, whichever ran last;
   * setLMadListener ignores null.
   */
  private LMAdListener adListener;
  /**
   * Same context as the inherited field; init reads the app orientation from it.
   */
  private Context appContext;
  public LMPlayerController mLMPlayerController;

  /**
   * view must not be null: the check below only guards a log line, while the bridge registration
   * dereferences view unconditionally.
   */
  public LMCtrMgr(IMWebView view, Context context) {
    super(view, context);

    Logger.logWarning(this.tag, "LMCtrMgr(IMWebView view, Context context) -- the view is:" + view);
    if(view != null) {
      Logger.logWarning(this.tag, "LMCtrMgr(IMWebView view, Context context) -- the webview width is:" + view.getLmmobWidth());
    }
    this.appContext = context;

    // 定位
    this.locationController = new com.belrerel.ad.controller.LMLocationController(view, context);
    // 网络
    this.networkController = new LMNetworkController(view, context);
    // 重力传感器
    this.sensorController = new LMSensorController(view, context);
    // 广告尺寸
    this.displayController = new LMDisplayController(view, context);
    // 手机属性，写和 读
    this.phoneController = new LMPhoneController(view, context);
    // SDK信息，包括UA和TimeZone等
    this.sdkController = new LMSDKController(context);

    // immobView is still null at this point, so the player receives its view later through
    // setLmmobView.
    this.mLMPlayerController = new LMPlayerController(view, context, immobView);
    // Each name is the global object page scripts call into for the matching controller, so
    // renaming one breaks scripts that use the old name.
    view.addJavascriptInterface(this.phoneController, "LMPhoneControllerBridge");
    view.addJavascriptInterface(this.locationController, "LMLocationControllerBridge");
    view.addJavascriptInterface(this.networkController, "LMNetworkControllerBridge");
    view.addJavascriptInterface(this.displayController, "LMDisplayControllerBridge");
    view.addJavascriptInterface(this.sensorController, "LMSensorControllerBridge");
    view.addJavascriptInterface(this.sdkController, "LMSDKControllerBridge");
    view.addJavascriptInterface(mLMPlayerController, "LMPlayerControllerBridge");
  }

  /**
   * Names must match exactly; unknown names are ignored and a null event throws. orientationChange
   * and appOrientationChange start the same listener, so deactivating either one stops it for
   * both.
   */
  public void activate(String event) {
    Logger.logInfo(this.tag, "activate() -- event:" + event);

    if(event.equals("networkChange")) {
      this.networkController.startNetworkListener();
    } else if(event.equals("locationChange")) {
      this.locationController.startLocationListener();
    } else if(event.equals("headingChange")) {
      this.sensorController.startHeadingListener();
    } else if(event.equals("tiltChange")) {
      this.sensorController.startTiltListener();
    } else if(event.equals("shake")) {
      this.sensorController.startShakeListener();
    } else if(event.equals("orientationChange") || event.equals("appOrientationChange")) {
      this.sensorController.startOrientation();
    }
  }

  public void appOriChange() {
    if(this.sensorController != null) {
      this.sensorController.appOriChange();
    }
  }

  /**
   * Mirrors activate, except that location stops every location listener rather than a single one.
   */
  public void deactivate(String event) {
    if(event.equals("networkChange")) {
      this.networkController.stopNetworkListener();
    } else if(event.equals("locationChange")) {
      this.locationController.stopAllListeners();
    } else if(event.equals("headingChange")) {
      this.sensorController.stopHeadingListener();
    } else if(event.equals("tiltChange")) {
      this.sensorController.stopTiltListener();
    } else if(event.equals("shake")) {
      this.sensorController.stopShakeListener();
    } else if(event.equals("orientationChange") || event.equals("appOrientationChange")) {
      this.sensorController.stopOrientation();
    }
  }

  // 获取广告视图状态
  public String getState() {
    if(this.webView != null) {
      // Returns the lower-cased toString text of the view state.
      return this.webView.getViewState().toString().toLowerCase();
    } else {
      return null;
    }
  }

  // 初始化广告视图的js信息
  public void init(float density, String fwCfg, Hashtable attrlist) {
    // The account name from attrlist, or an empty string when absent, is appended to the device
    // uid before Base64 and then URL encoding, so one device yields a different UID for each
    // account name.
    String uid = DeviceInfo.uid;
    Logger.logWarning(this.tag, "init() -- the uid is:" + uid + ";attrlist:" + attrlist);
    if(attrlist != null) {
      String accountName = (String) attrlist.get("accountname");
      if(accountName == null) {
        accountName = "";
      }
      uid += accountName;
    }
    Logger.logWarning(this.tag, "init() -- the uid is:" + uid + ";attrlist:" + attrlist);
    String uid64 = DeviceInfo.toBase64(uid);

    Logger.logWarning(this.tag, "init() -- the uid base64 is:" + uid64);

    uid64 = UrlParamsBuilder.encode(uid64);
    Logger.logWarning(this.tag, "init() -- the uid urlencode is:" + uid64);

    // 获取广告视图宽度和高度
    int adWidth = this.webView.getWidth();
    int adHeight = this.webView.getHeight();
    Logger.logWarning(this.tag, "init() -- the lmWebView.getLayoutParams().width is:" + adWidth
        + "; the lmWebView.getLayoutParams().height is:" + adHeight);

    if(adWidth == 0) {
      adWidth = this.webView.getLmmobWidth();
      adHeight = this.webView.getLmmobHeight();

    }

    Logger.logWarning(this.tag, "init() -- the lmWebView.getLayoutParams().width is:" + adWidth
        + "; the lmWebView.getLayoutParams().height is:" + adHeight);

    // 设置JS相应广告视图宽度和高度
    adWidth = (int) (adWidth / DeviceInfo.density + 0.5);
    adHeight = (int) (adHeight / DeviceInfo.density + 0.5);

    Logger.logWarning(this.tag, "init() -- the lmWebView.getLayoutParams().width is:" + adWidth
        + "; the lmWebView.getLayoutParams().height is:" + adHeight);
    // 获取广告视图的X坐标和Y坐标。
    int x = this.webView.getViewX();
    int y = this.webView.getViewY();

    // The position uses the same rounding conversion as the size.
    x = (int) (x / DeviceInfo.density + 0.5);
    y = (int) (y / DeviceInfo.density + 0.5);
    // 设置广告动态参数信息 JS格式
    // width和height按屏幕密度换算
    String jsDeclar = "window.immobview.fireChangeEvent({ state: 'default', "
        + "network: '"
        + this.networkController.gtNetwork()
        + "', "
        + "size: "
        + this.displayController.getSize()
        + ", "
        + "maxSize: "
        + this.displayController.getMaxSize()
        + ", "
        + "screenSize: "
        + this.displayController.getScreenSize()
        + ", "
        + "defaultPosition: { x:"
        + x
        + ", "
        + "y: "
        + y
        + ", "
        + "width: "
        + adWidth
        + ", "
        + "height: "
        + adHeight
        + " },"
        + " orientation:"
        + this.sensorController.getOrientation()
        + ",appOrientation:"
        + DeviceInfo.getAppOrientation(this.appContext)
        + ","
        + getSupports()
        + ""
        + ",\"immobSDK\":"
        + "{\"UA\":\""
        + this.sdkController.getUA()
        + "\","
        + "\"TimeZone\":\""
        + this.sdkController.getTimeZone()
        + "\","
        + "\"DENSITY\":\""
        + density
        + "\","
        + "\"FWCFG\":\""
        + fwCfg
        + "\","
        + "\"MAC\":\""
        + DeviceInfo.mac
        + "\","
        + "\"IMEI\":\""
        + DeviceInfo.imei
        + "\","
        + "\"IMSI\":\""
        + DeviceInfo.imsi
        + "\","
        + "\"UID\":\""
        + uid64
        + "\","
        + "\"CEL\":\""
        + DeviceInfo.cel
        + "\","
        + "\"WBV\":\""
        + DeviceInfo.wbv
        + "\","
        + "\"ACL\":\""
        + DeviceInfo.acl
        + "\","
        + "\"PRS\":\""
        + DeviceInfo.prs
        + "\","
        + "\"ALS\":\""
        + DeviceInfo.als
        + "\","
        + "\"PHONE_BRAND\":\""
        + DeviceInfo.phoneBrand
        + "\","
        + "\"PHONE_MODELS\":\""
        + DeviceInfo.phoneModels
        + "\","
        + "\"PHONE_OS\":\""
        + DeviceInfo.phoneOs
        + "\","
        + "\"PHONE_VERSION\":\""
        + this.sdkController.getOSVersion()
        + "\","
        + "\"ADUnitID\":\""
        + this.sdkController.getADUnitID()
        + "\","
        + "\"SDKVersion\":\""
        + this.sdkController.getSDKVersion()
        + "\","
        + "}" + "});";
    Logger.logDebug("LMCtrMgr", "init: the lmView is:" + this.immobView);
    Logger.logDebug("LMCtrMgr", "init: injection: " + jsDeclar);
    this.webView.injectJavaScript(jsDeclar);
  }

  // 用广告内置浏览器打开url
  public void open(String url) {
    Logger.logInfo(this.tag, "open() -- the url is:" + url);

    // With a web view the URL opens there; the system browser is used only when webView is null.
    if(this.webView != null) {
      this.webView.open(url);
    } else {
      Intent intent = new Intent();

      intent.setAction("android.intent.action.VIEW");
      Uri uri = Uri.parse(url);
      intent.setData(uri);
      // The first attempt names the stock browser activity by class; if it is missing, a plain
      // VIEW intent lets the system pick any handler.
      intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

      try {
        this.context.startActivity(intent);
      } catch(android.content.ActivityNotFoundException e1) {
        Logger.logException(e1);
        intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(uri);
        try {
          this.context.startActivity(intent);
        } catch(android.content.ActivityNotFoundException e2) {
          Logger.logException(e2);
          if(this.immobView != null) {
            this.immobView.showAlert("不能打开浏览器，因为浏览器找不到!");
          }
          // Returns before the leave-application callback, so that callback fires only after an
          // activity started.
          return;
        } catch(Exception e3) {
          Logger.logException(e3);
          if(this.immobView != null) {
            this.immobView.showAlert("不能打开浏览器，因为浏览器找不到!");
          }
          return;
        }
      }
      // The listener hears about leaving the app only when both the view and the listener are set.
      if((this.immobView != null) && (this.adListener != null)) {
        this.adListener.onLeaveApplication(this.immobView);
      }
    }
  }

  // 在webview内部打开url
  public void open(String url, boolean external) {
    Logger.logInfo(this.tag, "open() -- the url is:" + url + ",the external is:" + external + ";  lmAdListener:"
        + this.adListener);

    // Does nothing without a web view; unlike open(String) there is no system-browser fallback.
    if(this.webView != null) {
      this.webView.open(url, external);
    }
  }

  // 打开地图
  public void openMap(String POI, boolean isFullScreen) {
    // POI must not be null; it is trimmed and then parsed as the URI of a VIEW intent.
    String poi = POI.trim();
    Logger.logInfo(this.tag, "openMap() -- poi is:" + poi + "; isFullScreen:" + isFullScreen);

    // Full screen opens any handler for the URI and reports onPresentScreen; otherwise the Maps
    // app is tried first and reports onLeaveApplication, with a fallback to any handler that
    // reports onPresentScreen.
    if(isFullScreen) {
      try {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(poi));

        Logger.logInfo(this.tag, "openMap() -- begin start page.... Uri.parse(POI):"
            + Uri.parse(poi));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.context.startActivity(intent);
        if((this.adListener != null) && (this.immobView != null)) {
          this.adListener.onPresentScreen(this.immobView);
        }
      } catch(android.content.ActivityNotFoundException e) {
        Logger.logException(e);
        if(this.immobView != null) {
          this.immobView.showAlert("不能打开地图，因为找不到系统软件!");
        }
      }
    } else {
      try {

        // Throws NameNotFoundException when the Maps package is absent, which moves control to the
        // generic fallback below; GET_UNINSTALLED_PACKAGES also lets this find packages whose data
        // was kept after uninstall.
        this.context.getPackageManager().getApplicationInfo(
            "com.google.android.apps.maps", PackageManager.GET_UNINSTALLED_PACKAGES);

        Logger.logDebug("LMCtrMgr", "DemoActivity the google maps is exist");
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(poi));

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        Logger.logInfo(this.tag,
            "openMap() -- begin start com.google.android.maps.MapsActivity page.... Uri.parse(POI):"
                + Uri.parse(poi));

        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        this.context.startActivity(intent);
        if((this.adListener != null) && (this.immobView != null)) {
          this.adListener.onLeaveApplication(this.immobView);
        }

      } catch(PackageManager.NameNotFoundException e) {
        Logger.logException(e);
        try {
          Logger.logDebug("LMCtrMgr", "DemoActivity the google maps is not exist");
          Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(poi));
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.context.startActivity(intent);
          if((this.adListener != null) && (this.immobView != null)) {
            this.adListener.onPresentScreen(this.immobView);
          }

        } catch(android.content.ActivityNotFoundException e2) {
          Logger.logException(e2);
          if(this.immobView != null) {
            this.immobView.showAlert("不能打开地图，因为找不到系统软件!");
          }
        }
      } catch(android.content.ActivityNotFoundException e1) {
        // Reached when the Maps package exists but its activity cannot be started; the generic
        // fallback is not tried in that case.
        Logger.logException(e1);
        if(this.immobView != null) {
          this.immobView.showAlert("不能打开地图，因为找不到系统软件!");
        }
      }
    }
  }

  /**
   * Hands the request to RequestSender along with the web view; the return value is false on every
   * call.
   */
  public boolean request(String type, String locations) {
    Logger.logWarning("LMCtrMgr_request", "JS run request");
    RequestSender.sendRequest(type, this.context, locations, this.webView);
    return false;
  }

  /**
   * A null listener is ignored, so one already set cannot be cleared through this method.
   */
  public void setLMadListener(LMAdListener lmAdListener) {
    if(lmAdListener != null) {
      this.adListener = lmAdListener;
      mLMPlayerController.setLMAdListener(this.adListener);
    }
  }

  /**
   * A non-null view also replaces adListener with the view's own listener, overriding one set
   * earlier through setLMadListener.
   */
  public void setLmmobView(ImmobView lmmobView) {
    this.immobView = lmmobView;
    if(this.sdkController != null) {
      this.sdkController.setLmmobView(this.immobView);
    }
    if(this.immobView != null) {
      this.adListener = this.immobView.getLmAdListener();
    }
    // The player receives both values as they now stand, null included.
    mLMPlayerController.setLmmobView(this.immobView);
    mLMPlayerController.setLMAdListener(this.adListener);
  }

  // 显示提示框
  public void showAlert(String msg) {
    Logger.logDebug(this.tag, "showAlert() -- the lmView is:" + this.immobView + ";the msg is:"
        + msg);

    // The alert is dropped until setLmmobView supplies a view.
    if(this.immobView != null) {
      this.immobView.showAlert(msg);
    }
  }

  /**
   * Stops the location, network and sensor listeners; the player controller is left as it is.
   */
  public void stopAllListeners() {
    this.locationController.stopAllListeners();
    this.networkController.stopAllListeners();
    this.sensorController.stopAllListeners();
  }
}
