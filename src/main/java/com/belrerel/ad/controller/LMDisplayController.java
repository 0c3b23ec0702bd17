/*
 * Bridges display requests from the ad's web content to the IMWebView. Expand properties arrive as
 * a JSON string; they are parsed into this controller's fields and pushed onto the view through
 * its setters, and they are read back as hand-built JSON-like strings. Sizes are in two units:
 * setMaxSize, getMaxSize and getSize convert between density-independent units and pixels using
 * DeviceInfo.density, while resize compares its arguments directly against the pixel maxima.
 * maxWidth and maxHeight start at the DeviceInfo screen size and change only in setMaxSize, which
 * also sets maxSizeSet. Show, hide, close and expand forward to the web view.
 */
package com.belrerel.ad.controller;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.belrerel.ad.DeviceInfo;
import com.belrerel.ad.IMWebView;
import com.belrerel.ad.Logger;
import com.belrerel.ad.ViewState;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Controls the display properties and state of an IMWebView.
 */
public class LMDisplayController extends LMController { //controller管理功能

    /**
     * Obtained once in the constructor from the window service.
     */
    private WindowManager windowManager;

    /**
     * Set only by setMaxSize; decides whether getMaxSize reports the stored maxima or falls back
     * to the live view size.
     */
    private boolean maxSizeSet = false;
    /**
     * Pixel limits checked by resize; a value of 0 or less disables the check for that axis.
     */
    private int maxWidth = -1;
    private int maxHeight = -1;

    /**
     * Last values read from expand properties. They are also pushed to the web view, and
     * getExpendProperties reads them back from the view rather than from these fields.
     */
    private int width = 0;
    private int height = 0;
    private int viewX = 0;
    private int viewY = 0;

    /**
     * Cached copies of the boolean and background expand properties, each written only when its
     * key is present in the parsed JSON.
     */
    private boolean useCustomClose=false;
    private boolean modal=false;
    private boolean lockOrientation=false;
    private boolean useBackground=false;
    private int backgroundColor;
    private float backgroundOpacity;

    private String logTag="LMDisplayController";
    private boolean scrollable = false;

    /**
     * Constructor.
     * 
     * @param lmwebview
     * @param context
     */
    public LMDisplayController(IMWebView lmwebview, Context context) {
        super(lmwebview, context);

        DisplayMetrics dm = new DisplayMetrics();
        windowManager = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Defaults the maxima to the DeviceInfo screen size, so resize is bounded by the screen
        // until setMaxSize replaces them.
        maxWidth = DeviceInfo.screenWidth;
        maxHeight = DeviceInfo.screenHeight;        
    }
 
    /**
     * Parses the expand properties JSON and applies them to the web view.
     * 
     * @param properties
     */
    private void parseJson(String properties){
        Logger.logInfo(logTag, "parserJson() =============" + properties);
        try{
        	
            // nextValue returns whatever JSON value the text starts with. A top-level value that
            // is not an object fails the cast with ClassCastException, which is not among the
            // exceptions caught below and so reaches the caller.
            JSONObject jObject = (JSONObject)new JSONTokener(properties).nextValue();

			// Each key is applied only when present and non-null. A partial JSON therefore updates
			// just those properties and leaves the rest on the view unchanged.
			if(!jObject.isNull("useCustomClose")){
				useCustomClose = stringToBoolean(jObject, "useCustomClose");

				webView.setUseCustomClose(useCustomClose);
			}
			if(!jObject.isNull("isModal")){
				modal = stringToBoolean(jObject, "isModal");
				webView.setModal(modal);
			}

			if(!jObject.isNull("lockOrientation")){
				lockOrientation = stringToBoolean(jObject, "lockOrientation");
		    	webView.setLockOrientation(lockOrientation);
			}
			if(!jObject.isNull("useBackground")){
				useBackground = stringToBoolean(jObject, "useBackground"); 
		    	webView.setUseBackground(useBackground);
			}
				// The colour is upper-cased before Color.parseColor, e.g. "#ff0000" becomes
				// "#FF0000". If parsing fails, the warning is logged and the previous
				// backgroundColor (initially 0) is still sent to the view.
				if(!jObject.isNull("backgroundColor")){
					String color = jObject.getString("backgroundColor");	
					if(color != null)
					color  = color.toUpperCase();
					Logger.logInfo(logTag,"color is:"+ color);
					try{
						backgroundColor = Color.parseColor(color);
					} catch (IllegalArgumentException ex){
						Logger.logWarning(logTag,"parse color error~~");
						Logger.logException(ex);
					}
					webView.setLMBackGroundColor(backgroundColor);
				}
				if(!jObject.isNull("backgroundOpacity")){
					// getDouble accepts a number or a numeric string, so 0.5 and "0.5" both give
					// 0.5f.
					backgroundOpacity = (float) jObject.getDouble("backgroundOpacity");
					webView.setBackgroundOpacity(backgroundOpacity);
				}

            // stringToInt returns -1 for an empty string, and -1 is then set on the view. A
            // non-numeric string throws NumberFormatException, which is caught at the bottom and
            // stops every later key from being applied.
            if(!jObject.isNull("width")){
            	width = stringToInt(jObject, "width");
            	webView.setLmmobWidth(width);
                webView.setLmmobX(width);
            }
            if(!jObject.isNull("height")){
            	height = stringToInt(jObject, "height");
            	webView.setLmmobHeight(height);
                webView.setLmmobY(height);
            }
            // x and y use getInt directly, so a numeric string like "10" is accepted. A
            // non-numeric value throws JSONException and ends the parse here.
            if(!jObject.isNull("x")){
            	viewX = jObject.getInt("x");
				webView.setViewX(viewX);
            }
			if(!jObject.isNull("y")){
				viewY = jObject.getInt("y");
				webView.setViewY(viewY);
			}
			
			if(!jObject.isNull("scrollable")){
				scrollable = stringToBoolean(jObject, "scrollable");
				Logger.logWarning(logTag, "parserJson() -- expandScrollable:"+scrollable);
	            
				// The scrollable value is passed together with a fixed true second argument.
				webView.setScrollAble(scrollable, true);
			}
			
			// Runs after all setters, so an already expanded view re-expands with the updated
			// values; otherwise they wait for the next expand call.
			if(webView.getViewState() == ViewState.EXPANDED){
				webView.expand();
			}
			
        }catch(NumberFormatException nfe){
            // Either exception aborts the remaining keys, while setters already called keep their
            // new values.
            Logger.logException(nfe);
        }catch(JSONException ex){
        	Logger.logException(ex);
        }
    }

    public void close() {
        Logger.logDebug("LMDisplayController", "close");
        webView.close();
    }

    public void expand(String url){
    	Logger.logDebug(logTag, "expand:  url: "+url);
        try{ 
            // Passes null properties, so expand(url, properties) skips parsing and goes straight
            // to webView.expand.
            expand(url, null);          
        }catch(NumberFormatException nfe){
        	nfe.printStackTrace();
        }catch(NullPointerException npe){
        	npe.printStackTrace();
        }
    }
    public void expand(String url,String properties){

    	Logger.logDebug(logTag, "expand:  url: "+url + "===properties:"+properties);
   		// Properties are parsed before webView.expand so the view expands with them; a null or
   		// empty string skips parsing.
   		if(properties!=null&&!"".equals(properties))
    		setExpandProperties(properties);
    	try{             
            webView.expand(url);         
        }catch(NumberFormatException nfe){
        	nfe.printStackTrace();
        }catch(NullPointerException npe){
        	npe.printStackTrace();
        }
    }
    public String getDefaultPosition(){
    	
        int[] inNums = new int[2];
        // Fills the two-element array with the ad's window x and y.
        webView.getADLocationInWindow(inNums);
        // Strict JSON with quoted keys and numeric values, e.g.
        // {"x":0,"y":120,"width":320,"height":50}.
        String str =  "{\"x\":" + inNums[0] + "," +
        				"\"y\":" + inNums[1] + "," +
						"\"width\":" + webView.getLmmobWidth() + "," +
						"\"height\":" + webView.getLmmobHeight() + "}";
        Logger.logWarning(logTag, "getDefaultPosition() -- the str is:"+str);
        return str;
    }
    public String getExpendProperties(){
    	
        // x and y are bare numbers, but width, height and every flag are quoted strings, e.g.
        // "width":"320" and "useCustomClose":"false". stringToInt and stringToBoolean accept such
        // strings when they come back in.
        String str =  "{\"x\":" + webView.getViewX() + "," +
        				"\"y\":" + webView.getViewY() + "," +
						"\"width\":\"" + webView.getLmmobWidth() + "\"," +
						"\"height\":\"" + webView.getLmmobHeight() + "\", " +
								"\"useCustomClose\":\"" + webView.getUseCustomClose() +
								"\",\"isModal\":\"" + webView.isModal()+
								
								"\",\"lockOrientation\":\"" + webView.lockOrientation() +
								
								"\" ,\"useBackground\":\"" + webView.useBackground()+
								"\" ,\"backgroundColor\":\"" + webView.getBackgroundColor() +
								"\" ,\"backgroundOpacity\":\"" + webView.backgroundOpacity() +
								"\"}";
        Logger.logDebug(logTag, "getExpendProperties() -- the str is:"+str);
        return str;
    }
    public String getMaxSize() {
    	String str;
    	Logger.logWarning(logTag, "getMaxSize() -- the bMaxSizeSet:"+maxSizeSet+"; the mMaxWidth is:"+maxWidth+"; the mMaxHeight is:"+maxHeight);
    	if (maxSizeSet){
    		// Converts the stored pixel maxima back to density-independent units, rounding half
    		// up: maxWidth 480 at density 1.5 gives 320 + 0.5 = 320.5, truncated to 320. The keys
    		// are unquoted, so the result is not strict JSON.
    		str = "{ width: "+(int)((maxWidth/DeviceInfo.density)+0.5)+", height: "+(int)((maxHeight/DeviceInfo.density)+0.5)+"}";
    		return str;
    	}else{
    		// Until setMaxSize is called, the current view size stands in for the max size.
    		return getSize();
    	}
    }    
    public String getScreenSize(){
    	// Screen size is returned as DeviceInfo holds it, without the density division that
    	// getSize applies.
    	String str = "{width: " + DeviceInfo.screenWidth + ", height: " + DeviceInfo.screenHeight + "}";
    	Logger.logDebug("LMDisplayController", "getScreenSize() -- "+str);
    	return str;
    }
    public String getSize(){

    	
        int viewWidth = webView.getWidth();
        int viewHeight = webView.getHeight();
        // Before layout, getWidth and getHeight are 0. The layout params are used then, but only
        // if both are positive; MATCH_PARENT and WRAP_CONTENT are negative constants and so are
        // skipped.
        if(viewWidth<=0&&viewHeight<=0){
        	 
        	if(webView.getLayoutParams().width>0&&webView.getLayoutParams().height>0){
                viewWidth = webView.getLayoutParams().width;
                viewHeight = webView.getLayoutParams().height;
        	}
       
        }

        // Pixels to density-independent units using Math.round: 480 px at density 1.5 gives 320.
        viewWidth = Math.round(viewWidth/DeviceInfo.density);
        viewHeight = Math.round(viewHeight/DeviceInfo.density);
        Logger.logWarning(logTag, "getSize() -- the tmpwidth is:"+viewWidth+"; the height is:"+viewHeight+"; the density is:"+DeviceInfo.density);
        String str = "{ width: " + viewWidth + ", height: " + viewHeight + "}";
        
        Logger.logWarning(logTag, "getSize() -- the str is:"+str+"; the tmpwidth is:"+viewWidth+"; the height is:"+viewHeight+"; the density is:"+DeviceInfo.density);
        return  str;
		
     	}
    public boolean getViewable() {
        return false;
    }
    public void hide() {
        Logger.logDebug("LMDisplayController", "hide");
        webView.hide();
    }
    public boolean isVisible() {
    	// Only View.VISIBLE counts; INVISIBLE and GONE both return false.
    	if (webView.getVisibility() == View.VISIBLE) {
    		return true;
    	} else {
    		return false;
    	}
    }
    public void resize(int width, int height) { 
        Logger.logDebug("LMDisplayController", "resize: width: "+width+" height: "+height);        
        // Arguments are compared with the pixel maxima as given, without density conversion.
        // Exceeding either axis raises an error on the view instead of resizing, e.g. maxWidth 720
        // with width 800.
        if((maxHeight > 0 && height > maxHeight) || (maxWidth > 0 && width > maxWidth)){
        	webView.raiseError("Maximum size exceeded", "resize");
        }else{
        	webView.resize(width, height);
        }
    }
    public void setExpandProperties(String str) {
    	Logger.logInfo(logTag, "setExpandProperties() -- the properties is:"+str);
        // Only parses and applies; it expands only if the view is already EXPANDED.
        parseJson(str);
    }
    public void setExpandProperty(String str) {
    	Logger.logInfo(logTag, "setExpandProperty() -- lmWebView:"+webView);
        parseJson(str);
        
        // Unlike setExpandProperties, this always expands after parsing. If the view was already
        // EXPANDED, parseJson has expanded it once already.
        if(webView!=null)
        	webView.expand();
    }
    public void setMaxSize(int w, int h){
    	
    	Logger.logWarning(logTag, "setMaxSize() -- the w is:"+w+"; the h is:"+h);
    	maxSizeSet = true;
        // Inputs are density-independent units stored as pixels: w = 320 at density 1.5 gives 480.
        maxWidth = Math.round(w * DeviceInfo.density);
        maxHeight = Math.round(h * DeviceInfo.density);
    }
    public void show() {
        Logger.logDebug("LMDisplayController", "show");
        webView.show();
    }
    
    /**
     * Accepts "y" and "n" case-insensitively with surrounding spaces; anything else goes to
     * getBoolean, which takes booleans or the strings "true"/"false". Other values log the
     * JSONException and yield false, as does a missing or null key.
     */
    public boolean stringToBoolean(JSONObject jObject, String strName){
    	boolean bValue = false;
    	if(!jObject.isNull(strName)){
    		
    		try {
    			String str = jObject.getString(strName);
    			if("y".equals(str.trim().toLowerCase())){
    				bValue = true;
    			}else if("n".equals(str.trim().toLowerCase())){
    				bValue = false;
    			}else{
    				bValue = jObject.getBoolean(strName);
    			}
			} catch (JSONException e) {
				e.printStackTrace();
			}    		
    	}
    	return bValue;
    }
    /**
     * Returns -1 for a missing, null or empty value. getString turns numbers into text, so 320 and
     * "320" both give 320, while "12.5" or "abc" throw NumberFormatException, which is not caught
     * here.
     */
    public int stringToInt(JSONObject jObject, String strName){
    	int iValue = -1;
    	try{
    		if(!jObject.isNull(strName)){
    			String str = jObject.getString(strName);
    			if(str == null || "".equals(str))
    				return iValue;
    			iValue = Integer.parseInt(str);
    			
    		}

    	}catch (JSONException e) {
    		e.printStackTrace();
    	}
    	return iValue;
    }
    
    public void useCustomClose(boolean useCustomClose){
    	// Forwards to the view without updating the cached useCustomClose field.
    	webView.setUseCustomClose(useCustomClose) ;
    }
}
