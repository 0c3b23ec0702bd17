/*
 * Cooling screen with temperature display and animations. onCreate registers a battery receiver,
 * and onResume registers it again when CheckManager's last record is more than 20 minutes old.
 * runCoolingSteps sends a start message, then drives four named steps. Each step rises by 2 every
 * 100 ms to 100 and reports through the handler. The final helpers start or stop fan, circle and
 * bar animations and launch worker threads. They serve the handler, click listener, threads and
 * timer task, each of which is built with this activity.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.check.CheckManager;
import com.belrerel.jiangwen.business.status.InfoBean;
import com.belrerel.jiangwen.common.base.BaseActivity;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SanreActivity extends BaseActivity {

	TextView temperatureText;
	TextView temperatureValueText;
	TextView temperatureNowText;
	TextView bottomText;
	TextView noSanreTemperatureText;
	TextView processingText;
	LinearLayout greenCircle;
	LinearLayout orangeCircle;
	LinearLayout sanreButton;
	LinearLayout circleLayout;
	private ImageView phoneFanImage;
	TextView buttonText;
	ProgressBar progressBar;
	TextView progressText;
	TextView sanreText;
	ImageView circleBarImage;

	
	
	double temperature;
	/**
	 * Keeps one fraction digit and forces no integer digit: 36.47 formats as "36.5" and 0.5 as
	 * ".5".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat(".#");
	Handler handler;
	CheckManager dataManager = CheckManager.getInstance();
	boolean running = true;

	/**
	 * 100 / 2 gives 50 progress messages per step.
	 */
	private int progressStep = 2;
	int progress = 0;

	int tickCount = 0;

	Timer timer;
	TimerTask timerTask;

	/**
	 * View.setAlpha exists only from Honeycomb on. Older versions instead hold the alpha with a
	 * zero-length animation kept after it ends, which the next startAnimation on the same view
	 * replaces.
	 */
	public static void setViewAlpha(View view, float alpha) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			AlphaAnimation aa = new AlphaAnimation(alpha, alpha);
			aa.setDuration(0);// 设置动画持续时间
			aa.setFillAfter(true);
			view.startAnimation(aa);
		} else {
			view.setAlpha(alpha);
		}
	}

	private void runStep(String stepName) throws InterruptedException {

		// 546: a new step begins, obj is its name
		Message stepMessage = new Message();
		stepMessage.what = 546;
		stepMessage.obj = stepName;

		handler.sendMessage(stepMessage);

		// This local value shadows the progress field, which this method never touches.
		int progress = 0;
		while (true) {
			// The first increment is sent without waiting, so each step takes 49 sleeps (about 4.9
			// s) and the four steps take about 19.6 s.
			if (progress != 0) {
				Thread.sleep(100L);
			}
			progress += progressStep;
			// 819: progress of the current step, capped at 100
			Message progressMessage = new Message();
			progressMessage.what = 819;
			progressMessage.obj = progress > 100 ? 100 : progress;

			handler.sendMessage(progressMessage);

			if (progress >= 100) {
				break;
			}
		}
	}

	private void initViews() {
		buttonText = (TextView) findViewById(R.id.sanre_button_text);
		temperatureText = (TextView) findViewById(R.id.sanre_temperature);
		temperatureValueText = (TextView) findViewById(R.id.tv_temperature);
		temperatureNowText = (TextView) findViewById(R.id.tv_temperature_rightnow);
		bottomText = (TextView) findViewById(R.id.tv_bottom_text);
		noSanreTemperatureText = (TextView) findViewById(R.id.tv_temperature_nosanre);
		circleLayout = (LinearLayout) findViewById(R.id.sanre_cirlce);
		greenCircle = (LinearLayout) findViewById(R.id.sanre_circle_green);
		orangeCircle = (LinearLayout) findViewById(R.id.sanre_circle_orange);
		circleBarImage = (ImageView) findViewById(R.id.sanre_circle_bar);

		// The bar image starts fully transparent until one of the bar animations runs.
		setViewAlpha(circleBarImage, 0);

		sanreButton = (LinearLayout) findViewById(R.id.sanre_button);

		progressBar = (ProgressBar) findViewById(R.id.sanre_progressbar);
		progressText = (TextView) findViewById(R.id.tv_sanre_progressbar_text);
		sanreText = (TextView) findViewById(R.id.tv_sanre_text);
		processingText = (TextView) findViewById(R.id.sanre_processing);

		phoneFanImage = (ImageView) findViewById(R.id.sanre_phone_fan);

		sanreButton.setOnClickListener(new SanreClickListener(this));
	}

	private void initHandler() {
		handler = new SanreHandler(this);
	}

	/**
	 * Each thread starter creates and starts a new thread on every call.
	 */
	final void startCoolingThread() {
		new SanreStartThread(this).start();
	}

	BroadcastReceiver batteryReceiver = new SanreBatteryReceiver(this);

	final void initTimerTask() {
		timerTask = new SanreTimerTask(this);
	}

	final void startFanAnimation() {
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.sanre_phone_fan);
		animation.setInterpolator(new LinearInterpolator());
		phoneFanImage.startAnimation(animation);
	}

	final void stopFanAnimation() {
		phoneFanImage.clearAnimation();
	}

	final void startBarAnimation() {
		Animation animation = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.sanre_circle_bar);
		// Fill-after keeps the animation's final frame on the view once it ends.
		animation.setFillAfter(true);
		circleBarImage.startAnimation(animation);
	}

	final void startFanThread() {
		new SanreProgressThread(this).start();
	}

	final void startCircleThread() {
		new SanreFinishThread(this).start();

	}

	final void startCircleAnimation() {
		Animation circleAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.sanre_circle);
		circleLayout.startAnimation(circleAnim);
	}

	final void stopCircleAnimation() {
		circleLayout.clearAnimation();
	}

	final void startOrangeCircleAnimation() {
		Animation orangeCircleAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.sanre_circle_orange);
		// setAnimation only attaches the animation and does not invalidate the view the way
		// startAnimation does, so it plays when the view is next drawn.
		orangeCircle.setAnimation(orangeCircleAnim);
	}

	final void showBar() {
		Animation barAppearAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.sanre_bar_appear);
		barAppearAnim.setFillAfter(true);
		circleBarImage.startAnimation(barAppearAnim);
	}

	final void hideBar() {
		Animation barDisappearAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.sanre_bar_disappear);

		barDisappearAnim.setFillAfter(true);
		circleBarImage.startAnimation(barDisappearAnim);
	}

	final void runCoolingSteps() throws InterruptedException {
		String[] stepNames = new String[] { "手机降温宝正在启动...", "正在检测运行程序功耗...",
				"Cooling program began to work...",
				"Smart cooling procedure is under..."
				};

		// 273: cooling has started
		handler.sendEmptyMessage(273);

		for (String stepName : stepNames) {
			runStep(stepName);
		}
	}

	final void notifyDone() {
		// 1092: all steps are done
		handler.sendEmptyMessage(1092);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sanre);

		// A daemon timer thread does not keep the process alive on its own.
		timer = new Timer(true);

		initViews();

		// Battery-changed is a sticky broadcast, so the receiver gets the current battery state
		// right after registering.
		registerReceiver(batteryReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		initHandler();

		super.initBase();
	}

	@Override
	public void onResume() {
		super.onResume();

		InfoBean infoBean = dataManager.getLastRecord();
		// A record with null content skips the refresh entirely.
		if (infoBean.content != null) {
			// re-read the battery state once the last reading is over 20 minutes old
			if (System.currentTimeMillis()
					- infoBean.getTimestamp() > 1200000L) {
				registerReceiver(batteryReceiver, new IntentFilter(
						Intent.ACTION_BATTERY_CHANGED));
			}
		}

	}
}
