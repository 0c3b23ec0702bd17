/*
 * Exposes phone features to the web view. These are: adding a calendar event through the calendar
 * content provider, opening the dialer, preparing a camera capture target on external storage,
 * composing mail and SMS through intents, and vibrating. Every feature except mail first checks
 * its permission with hasPermission, and without it logs an error and returns without acting. The
 * dialer, mail and SMS intents add FLAG_ACTIVITY_NEW_TASK before being started on the controller's
 * context. makeCameraSnap stores the callback and chosen file path in fields, and cameraResult
 * reads the path back.
 */
package com.belrerel.ad.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.belrerel.ad.IMWebView;
import com.belrerel.ad.Logger;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Wraps Phone SDK functions for use in the webview.
 * 
 */
public class LMPhoneController extends LMController {
	public int RESULT_CAPTURE_IMAGE = 1;

	/**
	 * Set by makeCameraSnap from its argument.
	 */
	private String snapCallback;
	public String LOG_TAG = "LMPhoneController";
	
	
	/**
	 * Holds the directory path first and then, once the file name is chosen, the full file path.
	 */
	private String capturePath;//for camera
	
	private String className ;
	/**
	 * Constructor.
	 * 
	 * @param lmwebView
	 * @param context
	 */
	public LMPhoneController(IMWebView lmwebView, Context context) 
	{
		super(lmwebView, context);
		className = getClass().getSimpleName();
	}

	
	private String getSdCardPath(){
		// Empty string when storage permission is missing, so a path built by appending to it
		// starts at the filesystem root.
		String ret="";
		if(!hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){ 
		    Log.e(this.getClass().getSimpleName(),"don't have the android.Manifest.permission.WRITE_EXTERNAL_STORAGE permission so can't access the sdcard");
		}else{
			ret = Environment.getExternalStorageDirectory().toString();
		}   
		return ret;
	
		
		
	}
	
	/**
	 * 
	 * @param permission
	 * @return
	 */

	private boolean hasPermission(Context ctx,String permission){
		// False for a null, blank or missing permission name or a null context; otherwise true
		// only when the permission is granted.
		return permission != null&&!"".equals(permission.trim())&&ctx!=null&&
		(ctx.checkCallingOrSelfPermission(permission)==PackageManager.PERMISSION_GRANTED);
		
	}
	/**
	 * Adds a calendar entry to the phone calendar database.
	 * 
	 * @param time
	 * @param title
	 * @param description
	 */
	public void addCalendarEvent(String time, String title, String description) {
		
		if(!hasPermission(context, android.Manifest.permission.WRITE_CALENDAR)){ 
		    Log.e(className,"don't have the android.Manifest.permission.WRITE_CALENDAR permission ,so can't add the info to calendar");
		    return;
		}
		
		String calendarUriBase = null;
		String eventsUriBase = null;
		Uri calendars;
		// Build.VERSION.SDK is the API level as a string. Level 8 and above use the
		// com.android.calendar authority; older levels use the calendar authority.
		int num = Integer.parseInt(Build.VERSION.SDK);
		
		if (num >= 8) {
			calendarUriBase = "content://com.android.calendar/";
			eventsUriBase = "content://com.android.calendar/";
		} else {
			calendarUriBase = "content://calendar/";
			eventsUriBase = "content://calendar/";
		}
		calendars = Uri.parse(calendarUriBase + "calendars"); // the calendars uri
		// Takes the _id of the first calendar row. If there are none, calendarId stays "" and the
		// event is still inserted with it.
		Cursor managedCursor = context.getContentResolver().query(calendars, null, null, null, null);
		String calendarId = "";
		if (managedCursor != null && managedCursor.getCount() > 0) {
			managedCursor.moveToFirst();
			calendarId = managedCursor.getString(managedCursor
					.getColumnIndex("_id")); // the _id in calendars

		}
		// Closed before the insert.
		if (managedCursor != null)
			managedCursor.close();
 		ContentValues event = new ContentValues();
		event.put("title", title);
		event.put("description", description);
		event.put("calendar_id", calendarId);
		
		Calendar mCalendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		// time must be epoch milliseconds as a decimal string, e.g. "60000", or Long.parseLong
		// throws NumberFormatException. The Calendar round trip gives dtstart the same millisecond
		// value.
		date.setTime(Long.parseLong(time));
		mCalendar.setTime(date);

		event.put("dtstart", mCalendar.getTime().getTime());

		Uri newEvent = context.getContentResolver().insert(Uri.parse(eventsUriBase + "events"), event); 

	}
	
	public void cameraResult(){
		
		// Shows the stored path, which is null if makeCameraSnap has not run.
		Toast.makeText(context, this.capturePath, Toast.LENGTH_SHORT).show();
		if(capturePath!=null&&!"".equals(capturePath)){
			
			
		}
		
		
	}
	public Bitmap makeScreenShoot(String path) {
		return null;
	}

	
	public boolean getKeyboard(){
		
		InputMethodManager inputMethodManager =
            (InputMethodManager) webView.getContext()
            .getSystemService(
                    Context.INPUT_METHOD_SERVICE);
// True when the web view is the view the input method is currently serving.
return inputMethodManager.isActive(webView);
	
		
	}

	/**
	 * Opens the dialer with the given number, for the user to place the call.
	 * 
	 * @param number
	 */
	public void makeCall(String number) 
	{
		if(!hasPermission(context, android.Manifest.permission.CALL_PHONE)){ 
		    Log.e(this.getClass().getSimpleName(),"don't have the android.Manifest.permission.CALL_PHONE permission so can't call");
		    return;
		}
		// Checked after the permission, so a null number without permission still logs only the
		// permission error.
		if (number == null) {
                     Logger.logDebug("err", "makeCall: number: "+number);
            return;
        }
		// ACTION_DIAL opens the dialer with the number filled in; the user places the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	

	/**
	 * Prepares an image capture intent that writes to a timestamped file on the sdcard.
	 * @param cb
	 */
	public void makeCameraSnap(String cb) 
	{
		if(!hasPermission(context, android.Manifest.permission.CAMERA)){ 
		    Log.e(this.getClass().getSimpleName(),"don't have the android.Manifest.permission.VIBRATE permission so can't excute CAMERA method");
		    return;
		}
		
		this.snapCallback = cb;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		this.capturePath = this.getSdCardPath()+"/CONSDCGMPIC/";
		// Names the file by the current time to the second, e.g. 20240101120000.jpg, so two snaps
		// in the same second get the same name.
		String fileName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		fileName = fileName + ".jpg";
		File dir = new File(capturePath);
		  
		// Creates any missing parent directories; the mkdirs result is not checked.
		if(!dir.exists()){
			dir.mkdirs(); 
		}
		
		File file = new File(capturePath,fileName);
		
		// From here capturePath is the full file path that cameraResult reads.
		this.capturePath = this.capturePath+fileName;
		// EXTRA_OUTPUT tells a capture activity to write the image to this file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
	}

	
	/**
	 * Opens a mail client chooser prefilled with recipient, subject and body.
	 * 
	 * @param to
	 * @param subject
	 * @param body
	 */
	public void sendMail(String to, String subject, String body) 
	{
		Intent i = new Intent(Intent.ACTION_SEND);
		// The type string is set as given; createChooser lets the user pick among the activities
		// that match it.
		i.setType("plain/text");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		i.putExtra(Intent.EXTRA_CC, "");
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT, body);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Launch failures such as no matching activity are caught and printed.
		try {
			context.startActivity(Intent.createChooser(i,
					"mail test"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the SMS composer prefilled with recipient and body.
	 * 
	 * @param number
	 * @param message
	 */
	public void sendSMS(String number, String message) 
	{
		Logger.logDebug(LOG_TAG, "sendSMS: recipient: "+number+" body: "+message);
		
		if(!hasPermission(context, android.Manifest.permission.SEND_SMS)){ 
		    Log.e(this.getClass().getSimpleName(),"don't have the android.Manifest.permission.SEND_SMS permission so can't send sms");
		    return;
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Recipient and body go in address and sms_body extras with the mms-sms type, so the
		// composer opens prefilled and the user sends.
		intent.putExtra("address", number);
		intent.putExtra("sms_body", message);
		intent.setType("vnd.android-dir/mms-sms");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param millis
	 */
	public void vibrate(long millis) 
	{
		if(!hasPermission(context, android.Manifest.permission.VIBRATE)){ 
		    Log.e(this.getClass().getSimpleName(),"don't have the android.Manifest.permission.VIBRATE permission so can't excute vibrate method");
		    return;
		}
		// Zero or negative durations are ignored without vibrating.
		if (millis > 0) 
		{
			Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(millis);
		}
	}
}
