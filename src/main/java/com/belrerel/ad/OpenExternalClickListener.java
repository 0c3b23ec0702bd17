/*
 * Dialog button listener that opens the stored url in another app through an ACTION_VIEW intent.
 * When the url is null or blank, or no app can take it, it shows a short Toast in the activity's
 * language instead.
 */
package com.belrerel.ad;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class OpenExternalClickListener implements DialogInterface.OnClickListener {
	final BrowserActivity activity;
	private final String url;

	OpenExternalClickListener(BrowserActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// A null or whitespace-only url never reaches Uri.parse. In Chinese the two joined texts
		// read as one sentence, because the second starts with a comma.
		if (url == null || "".equals(url.trim())) {
			
			String urlisnull = MessageTable.getMessage(BrowserActivity.language, "messagedata_lmerror_urlnull");
			String notopenweb = MessageTable.getMessage(BrowserActivity.language, "messagedata_lmerror_notopenweb");
			
			Toast.makeText(activity, urlisnull + notopenweb,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			
			// The text is fetched before the launch so both catch blocks can show it; any failure
			// to start leads to the same toast.
			String errorInfo = MessageTable.getMessage(BrowserActivity.language, "messagedata_lmerror_notfindsyswebbrower");
				try {
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT)
							.show();
				}
		}

	}
}
