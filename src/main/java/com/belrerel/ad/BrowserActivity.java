/*
 * Shows a URL in a WebView that fills the screen above a toolbar built entirely in code. Toolbar
 * images are decoded from hex strings into bitmaps. Five slots of equal weight hold back, forward,
 * a frame stacking a progress bar over a hidden reload icon, a button handed to
 * ShowAlertClickListener, and a close button whose image depends on the device language. The "url"
 * intent extra is loaded with JavaScript enabled, and cookie syncing follows resume and pause.
 * showAlert builds a two-button confirmation dialog for a URL, with text looked up by language.
 */
package com.belrerel.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

public class BrowserActivity extends Activity {

	/**
	 * Used as the log tag when loading the URL.
	 */
	String className = this.getClass().getSimpleName();
	private int screenWidth;
	private int screenHeight;
	/**
	 * Copies of the forward and back icons rotated by 180 degrees, made in onCreate.
	 */
	Bitmap rotatedForwardBitmap;
	Bitmap rotatedBackBitmap;
	/**
	 * Static and set from the default locale on each onCreate; read by showAlert and when choosing
	 * the close image.
	 */
	public static String language = null;
	AnimationSet slideAnimation = null;
	String url = null;
	/**
	 * Decoded during construction, before onCreate runs; onCreate needs both to decode to non-null
	 * bitmaps, because it rotates them.
	 */
	Bitmap backBitmap = bitmapFromByte(EncodedResources.resourceSix);
	Bitmap forwardBitmap = bitmapFromByte(EncodedResources.resourceFour);

	/**
	 * Slides the content vertically from DeviceInfo.slideOffset to its resting place over 600 ms;
	 * true makes the set share one interpolator.
	 */
	private void initAnimation() {
		TranslateAnimation slideTransAnim = new TranslateAnimation(0, 0,
				DeviceInfo.slideOffset, 0);
		slideTransAnim.setDuration(600);
		slideAnimation = new AnimationSet(true);
		slideAnimation.addAnimation(slideTransAnim);
	}

	/**
	 * Sizes the reload icon as fractions of the screen, truncated; a 1080x1920 screen gives 63x78.
	 */
	private FrameLayout.LayoutParams createOverlayParams() {
		int totalWidth = (int) (0.059 * screenWidth);
		int totalHeight = (int) (0.041 * screenHeight);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				totalWidth, totalHeight);
		return params;
	}

	/**
	 * The progress bar is square, sized from the width only: 0.062 * 1080 = 66.96, giving 66x66.
	 */
	private FrameLayout.LayoutParams createProgressParams() {
		// square, sized from the screen width
		int size = (int) (0.062 * screenWidth);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				size, size);
		return params;
	}

	/**
	 * Used for the button wired to ShowAlertClickListener; on 1080x1920 this is 81x72.
	 */
	private LinearLayout.LayoutParams createBackParams() {
		int totalWidth = (int) (0.075 * screenWidth);
		int totalHeight = (int) (0.0375 * screenHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				totalWidth, totalHeight);
		return params;
	}

	/**
	 * Used for the close button; on 1080x1920 this is 135 by 88 (0.046 * 1920 = 88.32).
	 */
	private LinearLayout.LayoutParams createForwardParams() {
		int totalWidth = (int) (0.125 * screenWidth);
		int totalHeight = (int) (0.046 * screenHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				totalWidth, totalHeight);
		return params;
	}

	/**
	 * Shared by the back and forward buttons; on 1080x1920 this is 60 by 80.
	 */
	private LinearLayout.LayoutParams createButtonParams() {
		int totalWidth = (int) (0.05625 * screenWidth);
		int totalHeight = (int) (0.0417 * screenHeight);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				totalWidth, totalHeight);
		return params;
	}

	/**
	 * The toolbar spans the full width at 9% of the height, so 172 on a 1920-pixel screen.
	 */
	private RelativeLayout.LayoutParams createToolbarParams() {
		int totalHeight = (int) (0.09 * screenHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, totalHeight);
		return params;
	}

    /**
     * Turns each pair of hex characters into one byte, for example "3A" gives 3*16+10 = 58. An odd
     * length throws inside the loop; the exception is caught and null is returned, because buf is
     * still unset.
     */
    public byte[] imageByte(String stringNum)
    {

        if ( stringNum == null || stringNum.length() == 0 )
            return null ;

        byte[] buf = null;

        ByteArrayOutputStream baos = null ;

        try
        {
            baos = new ByteArrayOutputStream(1024);
            byte [] bTemp = stringNum.getBytes() ;

            for ( int i = 0 ; i < bTemp.length ; i += 2 )
            {
                int temp = hexDigitValue(bTemp[i]) * 16 + hexDigitValue(bTemp[i+1]) ;
                baos.write(temp) ;
            }

            buf = baos.toByteArray() ;

            baos.close() ;
        }

        catch (Exception e )
        {

            e.printStackTrace();
        }
        finally
        {
            if ( baos  != null )
            {
                try
                {
                    baos.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return buf;

    }

    private int hexDigitValue(byte ch)
    {

        // Accepts only '0'-'9' and uppercase 'A'-'F'; any other character, lowercase included,
        // counts as 0.
        return ch >= 0x30 && ch<=0x39 ? ch-0x30 : (ch >= 0x41 && ch <= 0x46 ? (ch-0x41)+10 : 0);
    }

    /**
     * Returns null when the string is null, empty or odd-length, or when BitmapFactory cannot
     * decode the bytes.
     */
    public Bitmap bitmapFromByte(String stringNum)
    {

        byte[] buf = imageByte(stringNum) ;
        Bitmap bitmap = null ;

        try
        {
            if ( buf != null && buf.length > 0 )
            {
                bitmap = BitmapFactory
                        .decodeByteArray(buf, 0, buf.length);

			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return bitmap;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Matrix matrix = new Matrix(); 
		matrix.postRotate(180); 
		rotatedForwardBitmap = Bitmap.createBitmap(forwardBitmap, 0, 0, forwardBitmap.getWidth(), forwardBitmap.getHeight(), matrix, true);
		rotatedBackBitmap = Bitmap.createBitmap(backBitmap, 0, 0, backBitmap.getWidth(), backBitmap.getHeight(), matrix, true);
		language = Locale.getDefault().getLanguage();
		// Requires the launching intent to carry extras; a missing "url" leaves url null.
		Bundle extras = getIntent().getExtras();
		url = extras.getString("url");
		Log.d("BrowserActivity", "BrowserActivity_url=" + url);

		// Must be read before any of the create*Params helpers run, since they scale from these
		// values.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();

		// Relative layout container
		RelativeLayout layout = new RelativeLayout(this);

		// web View
		final WebView webView = new WebView(this);

		// The tool bar
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setId(100);
		linearLayout.setWeightSum(100);

		// Web view RelativeLayouts
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// Placing the WebView above id 100, the toolbar's id, keeps the page from drawing under
		// the toolbar.
		webViewParams.addRule(RelativeLayout.ABOVE,
				100);
		linearLayout.setBackgroundDrawable(new BitmapDrawable(
				bitmapFromByte(EncodedResources.resourceOne)));

		layout.addView(webView, webViewParams);
		// Toolbar RelativeLayout
		RelativeLayout.LayoutParams toolBarParams = createToolbarParams();

		toolBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(linearLayout, toolBarParams);

		// back button linear params
		LinearLayout.LayoutParams backBtnLinearParams = createButtonParams();
		// Each of the five toolbar children has weight 20, which adds up to the weight sum of 100,
		// so each takes a fifth of the width.
		backBtnLinearParams.weight = 20;
		backBtnLinearParams.gravity = Gravity.CENTER_VERTICAL;
		ImageView backBtn = new ImageView(this);
		backBtn.setId(103);
		linearLayout.addView(backBtn, backBtnLinearParams);
		backBtn.setImageBitmap(backBitmap);
		backBtn.setOnClickListener(new BackClickListener(this));

		// forward button
		ImageView forwardBtn = new ImageView(this);
		forwardBtn.setBackgroundColor(Color.TRANSPARENT);
		forwardBtn.setId(102);
		LinearLayout.LayoutParams forwardBtnLinearParams = createButtonParams();
		forwardBtnLinearParams.weight=20;
		forwardBtnLinearParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.addView(forwardBtn, forwardBtnLinearParams);
		forwardBtn.setOnClickListener(new ForwardClickListener(this));

		// stackLayout holds the reload button and progress bar which overlap
		FrameLayout stackLayout = new FrameLayout(this);
		stackLayout.setId(104);
		LinearLayout.LayoutParams linearParamsTall = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		linearParamsTall.weight=20;
		linearParamsTall.gravity = Gravity.CENTER_HORIZONTAL;
		linearParamsTall.gravity = Gravity.CENTER_VERTICAL;

		linearLayout.addView(stackLayout, linearParamsTall);
		// Add progress widget to the stack layout
		ProgressBar progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleSmall);
		progressBar.setId(105);
		progressBar.setIndeterminate(true);
		progressBar.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams progressParams = createProgressParams();
		progressParams.gravity = Gravity.CENTER;
		// The progress bar and the reload icon share one centered frame cell, so only one should
		// be visible at a time.
		stackLayout.addView(progressBar, progressParams);

		// Add reload image to the stack layout
		ImageView reloadButton = new ImageView(this);
		reloadButton.setBackgroundColor(Color.TRANSPARENT);
		reloadButton.setId(106);
		reloadButton.setImageBitmap(bitmapFromByte(EncodedResources.resourceFive));
		// The same params object is set on the view and passed to addView, so the later gravity
		// assignment still applies.
		progressParams = createOverlayParams();
		reloadButton.setLayoutParams(progressParams);
		progressParams.gravity = Gravity.CENTER;
		stackLayout.addView(reloadButton, progressParams);
		// hide it
		reloadButton.setVisibility(View.INVISIBLE);
		reloadButton.setOnClickListener(new ReloadClickListener(this));

		ImageView stopButton = new ImageView(this);
		stopButton.setImageBitmap(bitmapFromByte(EncodedResources.resourceSeven));
		stopButton.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams stopParams = createBackParams();
		stopParams.weight=20;
		stopParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.addView(stopButton, stopParams);
		stopButton.setOnClickListener(new ShowAlertClickListener(this));

		// close image, chosen by language
		ImageView backButton = new ImageView(this);
		// Chinese ("zh") and a null language use resourceTwo; any other language uses
		// resourceThree.
		if (language != null && language.equals("zh")) {
			backButton.setImageBitmap(bitmapFromByte(EncodedResources.resourceTwo));
		} else if (language != null) {
			backButton.setImageBitmap(bitmapFromByte(EncodedResources.resourceThree));
		} else {
			backButton.setImageBitmap(bitmapFromByte(EncodedResources.resourceTwo));
		}
		backButton.setBackgroundColor(Color.TRANSPARENT);
		LinearLayout.LayoutParams forwardParams = createForwardParams();
		forwardParams.weight =20;
		forwardParams.gravity = Gravity.CENTER_VERTICAL;
		linearLayout.addView(backButton, forwardParams);
		backButton.setOnClickListener(new FinishClickListener(this));

		// createInstance must come before getInstance; onPause and onResume then stop and restart
		// the sync.
		CookieSyncManager.createInstance(this);

		CookieSyncManager.getInstance().startSync();

		// javaScript Enabled

		WebSettings web = webView.getSettings();
		web.setJavaScriptEnabled(true);

		// WebView_loading
		Logger.logInfo(className, "load the url... url is:" + url);
		webView.loadUrl(url);

		webView.setId(101);

		webView.setWebViewClient(new BrowserWebViewClient(this));

		// The root is attached before its slide animation starts.
		setContentView(layout);
		initAnimation();
		layout.startAnimation(slideAnimation);
		webView.setWebChromeClient(new BrowserChromeClient(this));

	}

	@Override
	protected void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}

	/**
	 * Looks up all four strings for the current language. The "sure" text labels the negative
	 * button, which opens the URL through OpenExternalClickListener; the "cancel" text labels the
	 * positive button, which dismisses.
	 */
	public void showAlert(String url) {
		String messageData_prompt =  MessageTable.getMessage(language , "messagedata_prompt");
		String messageData_sure =  MessageTable.getMessage(language , "messagedata_sure");
		String messageData_cancel =  MessageTable.getMessage(language , "messagedata_cancel");
		String message_openwebview =  MessageTable.getMessage(language , "message_openwebview");
		new AlertDialog.Builder(this).setTitle(messageData_prompt)
				.setMessage(message_openwebview)
				.setNegativeButton(messageData_sure, new OpenExternalClickListener(this,url))
				.setPositiveButton(messageData_cancel, new DismissClickListener(this)).show();
	}

}
