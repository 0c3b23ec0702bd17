/*
 * Plays a staged quick-maintenance run. On each resume with no worker alive, startWorkThread
 * clears the list and starts a fresh worker thread. runSteps walks seven fixed step names. For
 * each, runStep sends a step-start message, then adds random increments every 100 ms up to 100,
 * sending each capped value to the handler. notifyDone records the quick result through
 * PowerUtils, sends a refresh broadcast, then posts the done message. addItem appends a row for a
 * step and points percentText at that row's percent view.
 */
package com.belrerel.jiangwen.business.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.perf.PowerUtils;
import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.base.BaseActivity;
import com.belrerel.jiangwen.common.custom.TextProgressBar;

import java.util.Random;

public class BaoyangQuickActivity extends BaseActivity {

	private LinearLayout itemsLayout;
	ScrollView scrollView;
	LinearLayout buttonLayout;
	TextProgressBar progressBar;
	TextView percentText;
	private TextView doneText;

	private Handler handler;
	private Thread workThread = null;

	/**
	 * Counts rows added by addItem. resetProgress sets it back to 0.
	 */
	int itemCount = 0;

	/**
	 * Exclusive bound for each progress increment, so every tick adds 0 to 9.
	 */
	private int randomBound = 10;

	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.scroll);
		itemsLayout = (LinearLayout) findViewById(R.id.linearLayout);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		buttonLayout.setOnClickListener(new QuickDoneClickListener(this));

		doneText = (TextView) findViewById(R.id.quick_done);

		progressBar = (TextProgressBar) findViewById(R.id.quick_bar);
		Paint quickBarTextPaint = new Paint();
		// The progress bar's text is drawn at size 40.
		quickBarTextPaint.setTextSize(40f);
		progressBar.setPaint(quickBarTextPaint);

	}

	private void initHandler() {
		handler = new QuickBaoyangHandler(this);
	}

	private void initWorkThread() {
		workThread = new QuickBaoyangThread(this);
	}

	private void startWorkThread() {
		// A Thread object cannot be started twice, so a fresh worker is built for each run. A
		// resume while the worker is still alive does nothing. A resume after it finishes restarts
		// the whole run.
		if (workThread != null && !workThread.isAlive()) {
			resetProgress();
			initWorkThread();
			workThread.start();
		}
	}

	private void runStep(String stepName) throws InterruptedException {

		// 546: a new step begins, obj is its name
		Message stepMessage = new Message();
		stepMessage.what = 546;
		stepMessage.obj = stepName;

		handler.sendMessage(stepMessage);

		int progress = 0;
		while (true) {

			Thread.sleep(100L);
			// With at most 9 per tick, a step needs at least 12 ticks (about 1.2 s): 11 ticks
			// reach at most 99. Zero increments can stretch a step further.
			progress += new Random().nextInt(randomBound);
			// 819: progress of the current step, capped at 100
			Message progressMessage = new Message();
			progressMessage.what = 819;
			// Progress can overshoot: 96 + 8 = 104 is sent as 100, and then the loop ends. An
			// interrupt during sleep leaves runStep and the step list through the thrown
			// InterruptedException.
			progressMessage.obj = progress > 100 ? 100 : progress;

			handler.sendMessage(progressMessage);

			if (progress >= 100) {
				break;
			}

		}

	}

	final void notifyDone() {
		// The quick result is recorded before the broadcast, so receivers of the refresh action
		// already see the updated state.
		PowerUtils.updateQuickUp(MyApplication.getContext());

		Intent refreshIntent = new Intent();
		refreshIntent
				.setAction("com.belrerel.jiangwen.business.service.StatusNoticeService.NotifyReceiver");
		sendBroadcast(refreshIntent);

		// 1092: all steps are done
		handler.sendEmptyMessage(1092);
	}

	final void runSteps() throws InterruptedException {
		String[] stepNames = new String[] { "maintenance procedure is starting",
				"Being smart repair memory",
				"The ongoing consolidation program fragments",
				"Proofreading display chip", "Checking CPU power",
				"Repair of CPU performance",
				"Re read the hardware performance data"
				};

		for (String stepName : stepNames) {
			runStep(stepName);
		}
	}

	final void addItem(String stepText) {
		View v = LayoutInflater.from(this).inflate(R.layout.baoyang_percent,
				null);
		TextView itemText = (TextView) v.findViewById(R.id.content);
		itemText.setText(stepText);
		TextView percentTextView = (TextView) v.findViewById(R.id.percent);
		percentTextView.setText("0%");
		// Only the newest row is kept here, so later writes through percentText reach that row
		// alone.
		percentText = percentTextView;
		itemsLayout.addView(v);

		itemCount++;
	}

	private void resetProgress() {
		progressBar.setProgress(0);
		progressBar.setProgressText("快速保养中0%");
		buttonLayout.setVisibility(View.GONE);
		itemCount = 0;
		itemsLayout.removeAllViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoyang_quick);
		initViews();
		initHandler();
		initWorkThread();
	}

	@Override
	public void onResume() {
		super.onResume();
		startWorkThread();
	}

}
