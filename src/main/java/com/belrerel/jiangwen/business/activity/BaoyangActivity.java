/*
 * Shows a remaining-performance score computed from two PowerUtils values and colored by three
 * bands, and opens the deep cooling screen inside BaoyangActivityGroup when the action row is
 * tapped. When AppConfig.adSwitch is 1, an offers points balance gates the action. In that case
 * onCreate initializes the ad and offers managers and registers for balance changes, each tap
 * either spends 100 points or asks the user to earn more, and onResume re-queries the balance.
 * onResume also recomputes the score and shows the cooling-done dialog once whenever the doBaoyang
 * preference reads yes.
 */
package com.belrerel.jiangwen.business.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.perf.PowerUtils;
import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.base.BaseActivity;
import com.belrerel.jiangwen.common.config.AdConfig;
import com.belrerel.jiangwen.common.config.AppConfig;
import com.belrerel.jiangwen.common.util.PreferenceUtil;
import com.belrerel.ym.AdManager;
import com.belrerel.ym.offers.OffersManager;
import com.belrerel.ym.offers.PointsChangeNotify;
import com.belrerel.ym.offers.PointsManager;

public class BaoyangActivity extends BaseActivity implements View.OnClickListener, PointsChangeNotify{

	private Handler uiHandler;
	private TextView percentText, noticeText;//the percent text
	
	private AlertDialog coolDialog;//the dialog after the CPU cooling
	private LinearLayout scoreNoticeLayout,doBaoyangLayout;
	private int performanceScore, decayedScore;
	/**
	 * Latest known points balance, set by queryPoints or the change callback; it stays 0 until
	 * either runs.
	 */
	private int points = 0;
	private AlertDialog exchangeDialog;
	/**
	 * Set in onCreate before initViews, which uses it to show or hide the score notice.
	 */
	private boolean adEnabled = false;

	private void createHandler() {
		uiHandler = new BaoyangMessageHandler(this,this);
	}

	private void initViews() {
		percentText = (TextView) findViewById(R.id.xingneng_percent);
		noticeText = (TextView) findViewById(R.id.xingneng_notice);
		scoreNoticeLayout = (LinearLayout)findViewById(R.id.score_notice_layout); 
		doBaoyangLayout = (LinearLayout)findViewById(R.id.do_baoyang_layout);
		doBaoyangLayout.setOnClickListener(this);
		if (adEnabled) {
			scoreNoticeLayout.setVisibility(View.VISIBLE);
		}else{
			scoreNoticeLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Starts the deep activity as a child of the group under a fixed id and pushes its window's
	 * decor view onto the group's view stack, so back returns here. It needs
	 * BaoyangActivityGroup.instance, which the group's onCreate sets.
	 */
	private void openDeepActivity(){
		Intent intent = new Intent(getApplicationContext(), BaoyangDeepActivity.class);
		final Window window = BaoyangActivityGroup.instance.getLocalActivityManager().startActivity(
				"BaoyangDeepActivity", intent);
		View view = window.getDecorView();
		BaoyangActivityGroup.instance.pushView(view);
	}
	private void showGetPointsDialog(){
		 // The dialog is built on the parent activity because this activity runs embedded in the
		 // group.
		 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getParent());
         dialogBuilder.setTitle("温馨提示:");  
         dialogBuilder.setMessage("您的积分不足100，请先获取积分！");  
         dialogBuilder.setPositiveButton("立即获取",new OffersDialogListener(this));  
         exchangeDialog = dialogBuilder.create();  
         exchangeDialog.show();  
	}
	private void showCoolingDone() {
		 AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getParent());
         dialogBuilder.setTitle("温馨提示:");  
         dialogBuilder.setMessage("已通过硬件降温将硬件功耗降至安全区间，快分享到朋友圈吧！");  
         dialogBuilder.setPositiveButton("好的",new BaoyangCancelListener(this));  
         coolDialog = dialogBuilder.create();  
         coolDialog.show();  
	}

	/**
	 * Uses the balance cached in points, not a fresh query. With exactly 100 points they are spent
	 * and the deep screen opens; with 99 only the dialog is shown.
	 */
	private void doBaoyang() {
		if (points >= 100) {
			PointsManager.getInstance(BaoyangActivity.this).spendPoints(100);
			Toast.makeText(BaoyangActivity.this, "已消耗100积分", Toast.LENGTH_SHORT).show();
			
			openDeepActivity();
		}else {
			showGetPointsDialog();
		}
	}

	// 查询积分
	private void queryPoints() {
		points = PointsManager.getInstance(BaoyangActivity.this).queryPoints();
		
	}

	private void refreshPerformance() {
		//计算性能值
		performanceScore = PowerUtils.getPowerIndex(this);
		decayedScore = PowerUtils.getDecayedDown(this);

		//remaining score
		int remainedScore = performanceScore - decayedScore;
		percentText.setText(String.valueOf(remainedScore));

		//根据分数修改颜色
		if(remainedScore >= 70){
			percentText.setTextColor(getResources().getColor(R.color.gonghao_danger));
			noticeText.setText("（危险）");
			noticeText.setTextColor(getResources().getColor(R.color.gonghao_danger));
		}else if(remainedScore >= 50){
			percentText.setTextColor(getResources().getColor(R.color.gonghao_warn));
			noticeText.setText("（警惕）");
			noticeText.setTextColor(getResources().getColor(R.color.gonghao_warn));
		}else{
			percentText.setTextColor(getResources().getColor(R.color.gonghao_safe));
			noticeText.setText("（安全）");
			noticeText.setTextColor(getResources().getColor(R.color.gonghao_safe));
		}
		
	}

	/**
	 * With ads enabled the tap goes through the points check; otherwise the deep screen opens for
	 * free.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.do_baoyang_layout:
			if (adEnabled) {
				doBaoyang();
			}else {
				openDeepActivity();
				
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoyang);
		// Must be set before initViews and the other ad-dependent steps below.
		adEnabled = AppConfig.adSwitch==1;//0未开启，1开启功能能
		createHandler();
		initViews();
		refreshPerformance();
		if (adEnabled) {
			//初始化积分墙
			AdManager.getInstance(this).init(AdConfig.appId, AdConfig.appSecret, false);
			OffersManager.getInstance(this).onAppLaunch();
			PointsManager.getInstance(this).registerNotify(this);
			queryPoints();
			
		}
		
		super.initBase();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PointsManager.getInstance(this).unRegisterNotify(this);
		OffersManager.getInstance(this).onAppExit();
	}
	@Override
	public void onPointBalanceChange(int pointBalance) {
		points = pointBalance;
		if (pointBalance>0) {
			PreferenceUtil.putString(this, "hasScore", "yes");
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if (adEnabled) {
			queryPoints();
		}
		refreshPerformance();
		// The flag is removed before the dialog is shown, so the dialog appears only once each
		// time the flag is set.
		if (PreferenceUtil.getString(MyApplication.getContext(), "doBaoyang").equals("yes")) {
			PreferenceUtil.remove(MyApplication.getContext(), "doBaoyang");
			showCoolingDone();
		}
	}
}
