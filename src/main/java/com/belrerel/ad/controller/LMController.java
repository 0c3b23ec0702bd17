/*
 * Builds, for a web-view ad, the list of device features its scripts may use, judged from granted
 * permissions and present hardware, and reports the platform SDK level. getSupports starts from
 * five fixed entries and appends each optional feature whose checks pass. It always adds video,
 * audio and email, closing the bracket last. The result is a supports: [ ... ] fragment that
 * LMCtrMgr.init splices into a larger JavaScript object literal.
 */
package com.belrerel.ad.controller;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Build;

import com.belrerel.ad.IMWebView;
import com.belrerel.ad.Logger;

public class LMController {
  /**
   * Shared with subclasses, which read both fields directly.
   */
  protected IMWebView webView;
  protected Context context;

  private com.belrerel.ad.controller.LMLocationController locationController;

  public LMController(IMWebView view, Context context) {
    this.webView = view;
    this.context = context;
  }

  public String getSupports() {
    String baseSupports = "supports: [ 'level-1', 'level-2', 'screen', 'orientation', 'network'";

    this.locationController = new LMLocationController(this.webView, this.context);

    // FIXME we are never initialized with locationController!
    this.locationController = new LMLocationController(this.webView, this.context);

    // lm is used only when fine location is granted, and sm only for the compass check.
    LocationManager lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    SensorManager sm = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

    boolean hasGps = false;
    int hasCoarseLocationPermission = this.context
        .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
    int hasFineLocationPermission = context
        .checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
    // Either coarse or fine permission satisfies this flag, but hasGps can only become true with
    // fine permission, so location is listed only when fine is granted and GPS is enabled.
    boolean hasLocationPermission = hasCoarseLocationPermission == PackageManager.PERMISSION_GRANTED
        || hasFineLocationPermission == PackageManager.PERMISSION_GRANTED;

    if(this.context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      hasGps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    if(hasLocationPermission && hasGps) {
      baseSupports += ", 'location'";
    }

    int hasSendSmsPermission = this.context
        .checkCallingOrSelfPermission(android.Manifest.permission.SEND_SMS);
    if(hasSendSmsPermission == PackageManager.PERMISSION_GRANTED) {
      baseSupports += ", 'sms'";
    }

    int hasCallPhonePermission = this.context
        .checkCallingOrSelfPermission(android.Manifest.permission.CALL_PHONE);
    if(hasCallPhonePermission == PackageManager.PERMISSION_GRANTED) {
      baseSupports += ", 'phone'";
    }

    int hasCalendarPermission = context
        .checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CALENDAR);
    int hasCalendarReadOnlyPermission = context
        .checkCallingOrSelfPermission(android.Manifest.permission.READ_CALENDAR);
    boolean hasCalendarLevel1Permission = hasCalendarPermission == PackageManager.PERMISSION_GRANTED;
    boolean hasCalendarReadOnlyLevel1Permission = hasCalendarReadOnlyPermission == PackageManager.PERMISSION_GRANTED;

    // Calendar needs both the write and the read permission.
    if(hasCalendarLevel1Permission && hasCalendarReadOnlyLevel1Permission) {
      baseSupports += ", 'calendar'";
    }

    int hasCameraPermission = this.context
        .checkCallingOrSelfPermission(android.Manifest.permission.CAMERA);
    // Camera is listed only when the permission is granted and the device reports camera hardware.
    boolean hasCameraHardware = this.context.getPackageManager().hasSystemFeature(
        PackageManager.FEATURE_CAMERA);
    if((hasCameraPermission == PackageManager.PERMISSION_GRANTED) && hasCameraHardware) {
      baseSupports += ", 'camera'";
    }

    int hasVibratePermission = this.context
        .checkCallingOrSelfPermission(android.Manifest.permission.VIBRATE);
    if(hasVibratePermission == PackageManager.PERMISSION_GRANTED) {
      baseSupports += ", 'shake'";
    }

    // Video and audio are listed on every device.
    baseSupports += ", 'video'";
    baseSupports += ", 'audio'";

    int writeGmapsPermission = this.context
        .checkCallingOrSelfPermission(android.Manifest.permission.WRITE_GSERVICES);
    if(writeGmapsPermission == PackageManager.PERMISSION_GRANTED) {
      baseSupports += ", 'map'";
    }
    // Heading depends only on an orientation sensor being present, with no permission check.
    Sensor compass = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    if(compass != null) {
      baseSupports += ", 'heading'";
    }
    // With only vibrate granted and no orientation sensor the result is supports: [ 'level-1',
    // 'level-2', 'screen', 'orientation', 'network', 'shake', 'video', 'audio', 'email' ].
    baseSupports += ", 'email' ]";

    Logger.logDebug("LMController", "getSupports: " + baseSupports);

    return baseSupports;
  }

  public String getVersion() {
    // Build.VERSION.SDK already holds the level as text, such as 8 for API level 8.
    return String.valueOf(Build.VERSION.SDK);
  }
}
