/*
 * Drives SanreActivity's cooling screen from codes sent by this package's threads and timer task.
 * Step messages (546) switch to the progress layout and advance the step counter, which progress
 * messages (819) use to place the bar. Code 1092 ends the software phase, starts the fan thread
 * and schedules a one-second timer that later sends 2457. Circle codes (1365, 2184, 1911) show and
 * hide the circle bar. Code 1638 shows the COOL state, stores a lowered display temperature and
 * saves a new record.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrerel.jiangwen.business.status.InfoBean;
import com.belrerel.jiangwen.common.util.PreferenceUtil;

class SanreHandler extends Handler {
	final SanreActivity activity;

	SanreHandler(SanreActivity activity) {
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		String text;
		Integer progress;
		switch (msg.what) {
		case 1092://降温完成
			activity.progressBar.setProgress(0);
			activity.progressBar.setVisibility(View.GONE);
			activity.bottomText.setVisibility(View.VISIBLE);
			activity.bottomText.setText("降温程序已运行完毕，系统温度将在1分钟内恢复至合理区间，在这段时间里建议您使用“硬件降温”降低手机硬件功耗!");
			activity.progressText.setVisibility(View.GONE);
			activity.processingText.setText("正在降温");
			activity.sanreText.setText("硬件降温通过系统控制硬件功耗\n从根本上提升手机自降温效果。");
			activity.startFanThread();
			// With running false, the next SanreClickListener click shares instead of restarting
			// cooling.
			activity.running = false;
			// tickCount is reset before the task is rebuilt and scheduled with 0 ms delay and a
			// 1000 ms period. SanreTimerTask counts ticks to 61 and sends 2457 on the 62nd tick,
			// about 61 s later.
			activity.tickCount = 0;
			activity.initTimerTask();
			activity.timer.schedule(activity.timerTask, 0, 1000);
		    break;
		case 819:
			progress = (Integer) msg.obj;

			// Same per-step slicing as the step counter: step 2 at 70 gives 170.
			activity.progressBar.setProgress((activity.progress - 1) * 100
					+ progress.intValue());

			break;
		case 273://风扇叶子转开始
			activity.startFanAnimation();
			SanreActivity.setViewAlpha(activity.circleLayout, 1);
			SanreActivity.setViewAlpha(activity.greenCircle, 1);
			SanreActivity.setViewAlpha(activity.orangeCircle, 1);
			activity.sanreText.setText("软件降温通过降温程序降低软件\n功耗，短时间内小幅度降低温度");
			break;
		case 1365://球球转开始
			activity.startCircleAnimation();
			SanreActivity.setViewAlpha(activity.circleBarImage, 1);
			activity.showBar();
			break;
		case 1638://球球完成
			SanreActivity.setViewAlpha(activity.orangeCircle, 0);
			activity.bottomText.setVisibility(View.GONE);
			activity.sanreButton.setVisibility(View.VISIBLE);
			
			activity.progressText.setVisibility(View.GONE);
			activity.circleBarImage.setVisibility(View.GONE);
			
			activity.temperatureValueText.setVisibility(View.VISIBLE);
			activity.temperatureNowText.setVisibility(View.VISIBLE);
			activity.processingText.setVisibility(View.GONE);
			activity.temperatureText.setVisibility(View.VISIBLE);
			activity.temperatureValueText.setText("COOL");
			activity.noSanreTemperatureText.setVisibility(View.VISIBLE);
			activity.sanreText.setText("软件降温后推荐使用硬件降温，\n降低风险，延长手机使用寿命。");
			activity.buttonText.setText("分享到朋友圈");
			

			// Only the displayed and stored value is lowered. A temperature of 42.0 shows 37℃,
			// since 37.8 is truncated.
			double temp = activity.temperature*0.9;//非实测降低10%
			activity.temperatureText.setText(String.valueOf((int)temp)+"℃");
			PreferenceUtil.putString(activity.getApplicationContext(), "tempreature", 
					String.valueOf((int)temp));

			Intent i = new Intent();
			i.setAction("com.belrerel.jiangwen.business.service.StatusNoticeService.NotifyReceiver");
			activity.sendBroadcast(i);
			// SanreBatteryReceiver later compares its reading with this record's content, the
			// unscaled temperature, using a 1.2 margin.
			InfoBean record = new InfoBean();
			record.setLink(String.valueOf(activity.temperature*1.2));//记录的实测温度为初始温度的1.2倍
			record.setTitle(String.valueOf(temp));//记录的软件降温后的温度为初始温度的0.9倍
			record.setContent(String.valueOf(activity.temperature));//记录的初始温度
			activity.dataManager.setLastRecord(record);
			
			activity.stopFanAnimation();
			break;
		case 1911://球球转结束
			activity.stopCircleAnimation();
			activity.hideBar();
			break;
		case 546:
			text = (String) msg.obj;
			activity.progressText.setText(text);
			activity.progressBar.setVisibility(View.VISIBLE);
			activity.sanreButton.setVisibility(View.GONE);
			activity.progressText.setVisibility(View.VISIBLE);
			activity.progressBar.setProgress(0);
			activity.temperatureNowText.setVisibility(View.GONE);
			activity.temperatureText.setVisibility(View.GONE);
			activity.processingText.setVisibility(View.VISIBLE);
			activity.processingText.setText("正在运行降温程序");
			activity.temperatureValueText.setVisibility(View.GONE);
			activity.noSanreTemperatureText.setVisibility(View.GONE);
			// SanreClickListener resets the counter to 0, so the first step message makes it 1,
			// and that step's progress fills units 0 to 100.
			activity.progress++;
			break;
		case 2184://显示进度圈并开始收尾
			// The circle layout is hidden as the circle bar image becomes visible.
			SanreActivity.setViewAlpha(activity.circleLayout, 0);
			activity.circleBarImage.setVisibility(View.VISIBLE);
			activity.startCircleThread();
			break;
		case 2457://球球开始转
			activity.startCircleThread();
			// Cancelling stops the ticks that would keep sending 2457 once tickCount has passed
			// 60.
			if (activity.timerTask != null) {
				activity.timerTask.cancel();
			}
			break;
		default:
			break;
		}
	}
}
