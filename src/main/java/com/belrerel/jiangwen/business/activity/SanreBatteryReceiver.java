/*
 * Handles one battery-changed broadcast to choose SanreActivity's layout: running (orange circle,
 * running true) or cooled (green circle, "COOL"). It reads the battery temperature and inflates it
 * by 1.2 unless a recent cooling record shows little rise. It stores the displayed integer under
 * "tempreature", broadcasts to the status-notice receiver, then unregisters the activity's
 * batteryReceiver.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;

import com.belrerel.jiangwen.business.status.InfoBean;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

class SanreBatteryReceiver extends BroadcastReceiver {
	final SanreActivity activity;
	
	SanreBatteryReceiver(SanreActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
			// The running layout is set first and replaced only when the cooled branch below is
			// taken.
			SanreActivity.setViewAlpha(activity.circleLayout, 1);
			SanreActivity.setViewAlpha(activity.orangeCircle, 1);
			SanreActivity.setViewAlpha(activity.greenCircle, 0);
			activity.running = true;
			activity.temperatureValueText.setText("急需降温");
			activity.buttonText.setText("一键降温");
			activity.sanreText.setText("影响手机温度过高的原因有很多\n最主要的是软件功耗和硬件功耗");
			activity.noSanreTemperatureText.setVisibility(View.GONE);
			// EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 352 becomes 35.2; a missing
			// extra gives 0.
			activity.temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)*0.1;
			if (activity.temperature > 40) {//初始温度大于40，显示大于40度
				// For example, 42.0 becomes 50.4 and is shown as 50℃.
				activity.temperature *= 1.2;
			} else {//初始温度不高于40，对比上次降温记录决定是否显示为需降温
				final InfoBean record = activity.dataManager.getLastRecord();
				// A record without content counts as never cooled, so the reading is inflated.
				if (record.content == null) {
					activity.temperature *= 1.2;
				} else {
					// Records older than 20 minutes (1,200,000 ms) no longer hold the reading
					// down.
					if (System.currentTimeMillis() - record.getTimestamp()
							> 20 * 60 * 1000) {
						activity.temperature *= 1.2;
					} else {
						// Content must parse as a double. Content 30 gives a threshold of 36, so a
						// reading of 35.2 takes the cooled branch and shows 35℃.
						if (activity.temperature >
							Double.parseDouble(record.getContent())*1.2) {
							activity.temperature *= 1.2;
						} else {
							activity.running = false;
							SanreActivity.setViewAlpha(activity.circleLayout, 0);
							SanreActivity.setViewAlpha(activity.orangeCircle, 0);
							SanreActivity.setViewAlpha(activity.greenCircle, 1);
							activity.temperatureValueText.setText("COOL");
							activity.buttonText.setText("分享到朋友圈");
							activity.sanreText.setText("软件降温后推荐使用硬件降温，\n降低风险，延长手机使用寿命。");
							activity.noSanreTemperatureText.setVisibility(View.VISIBLE);
							
						}
					}
				}
			}
			// The int cast truncates, and the same truncated value is stored.
			activity.temperatureText.setText(String.valueOf((int)activity.temperature)+"℃");
			PreferenceUtil.putString(activity.getApplicationContext(), "tempreature", 
					String.valueOf((int)activity.temperature));
			Intent i = new Intent();
			i.setAction("com.belrerel.jiangwen.business.service.StatusNoticeService.NotifyReceiver");
			activity.sendBroadcast(i);
			// Unregistering here makes each registration handle a single broadcast.
			activity.unregisterReceiver(activity.batteryReceiver);
		}
	}

}
