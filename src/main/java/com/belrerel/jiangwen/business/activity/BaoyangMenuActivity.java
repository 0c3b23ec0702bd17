/*
 * Menu screen for quick and deep maintenance runs. onCreate reads AppConfig.adSwitch once. When
 * the switch is on, the score is fetched asynchronously through AdUtility, and a run starts only
 * after onReceiveScore confirms the cost was deducted. When it is off, the buttons start runs
 * directly. A run starts inside BaoyangActivityGroup: its activity is started under a fixed id,
 * its decor view is pushed, and the current percent and gain go along as extras. Each resume
 * refreshes the score and percent, and shows a one-time prompt when the done screen left the
 * doQuick flag.
 */
package com.belrerel.jiangwen.business.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrerel.ad.AdUtility;
import com.belrerel.ad.listener.AdUtilityListener;
import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.perf.PowerUtils;
import com.belrerel.jiangwen.common.config.AppConfig;
import com.belrerel.jiangwen.common.application.MyApplication;
import com.belrerel.jiangwen.common.base.BaseActivity;
import com.belrerel.jiangwen.common.util.NetworkUtil;
import com.belrerel.jiangwen.common.util.PreferenceUtil;
import com.limei.advert.AdwallActivity;

public class BaoyangMenuActivity extends BaseActivity implements
		View.OnClickListener, AdUtilityListener {

	private RelativeLayout scoreLayout;
	private TextView xingnengPercentText;

	private TextView scoreText;
	private ImageView getScoreButton;
	private TextView quickScoreText;
	private TextView deepScoreText;

	private Button quickButton;
	private Button deepButton;

	/**
	 * Holds the last score from a type-1 callback. It stays 0 until that callback arrives, so a
	 * click before then takes the not-enough-score path.
	 */
	private int score = 0;
	private Handler handler;
    /**
     * Both values are refreshed by refreshPercent and passed to the run screens as the extras
     * "initXingnengPercent" and "getXingnengUp".
     */
    private int initPercent;
    private int percentGain;
	
    /**
     * Set before a deduction request so the type-2 callback knows which run to start.
     */
    private String pendingType;

	private AlertDialog quickDoneDialog;
	private AlertDialog notEnoughScoreDialog;
	
	// maintenance costs score when the ad switch is on
	boolean adsEnabled = false;

	/**
	 * The handler is given this activity both as context and as owner.
	 */
	private void initHandler() {
		handler = new MenuBaoyangHandler(this, this);
	}

	private void initViews() {
		scoreLayout = (RelativeLayout) findViewById(R.id.scoreLayout);
		xingnengPercentText = (TextView) findViewById(R.id.xingnengpercent);

		scoreText = (TextView) findViewById(R.id.my_score_text);
		getScoreButton = (ImageView) findViewById(R.id.get_score);
		getScoreButton.setOnClickListener(this);

		quickScoreText = (TextView) findViewById(R.id.quick_score_text);
		deepScoreText = (TextView) findViewById(R.id.deep_score_text);
		quickScoreText.setText("每次保养消耗50积分");
		deepScoreText.setText("每次保养消耗100积分");

		quickButton = (Button) findViewById(R.id.quickbaoyang);
		deepButton = (Button) findViewById(R.id.deepbaoyang);
		quickButton.setOnClickListener(this);
		deepButton.setOnClickListener(this);
		
		// With ads off, these views keep whatever visibility the layout gives them.
		if (adsEnabled) {
			scoreLayout.setVisibility(View.VISIBLE);
			quickScoreText.setVisibility(View.VISIBLE);
			deepScoreText.setVisibility(View.VISIBLE);
		}
		
	}

	private void initDialogs() {
		// Built on getParent(), the activity group hosting this embedded screen, rather than on
		// this activity. The dialog is created once here and only shown later, from onResume.
		AlertDialog.Builder quickBuilder = new AlertDialog.Builder(getParent());
		quickBuilder.setTitle("温馨提示");
		quickBuilder.setMessage("快速保养后建议使用深度保养，将手机性能恢复到最佳状态。");
		quickBuilder.setPositiveButton("马上使用",new MenuConfirmListener(this));

		quickBuilder.setNegativeButton("下次再说",new MenuDismissListener(this));

		quickDoneDialog = quickBuilder.create();
	}

	/**
	 * The quick screen also gets "type" = "quick". BaoyangDoneActivity later reads a preference of
	 * that name.
	 */
	private void startQuickActivity() {
		Intent quickIntent = new Intent(getApplicationContext(), BaoyangQuickActivity.class);
		quickIntent.putExtra("type", "quick");
		quickIntent.putExtra("initXingnengPercent", initPercent);
		quickIntent.putExtra("getXingnengUp", percentGain);
		Window quickWindow = BaoyangActivityGroup.instance
				.getLocalActivityManager().startActivity(
						"BaoyangQuickActivity", quickIntent);
		View quickView = quickWindow.getDecorView();
		BaoyangActivityGroup.instance.pushView(quickView);
	}

	final void startDeepActivity() {
		Intent deepIntent = new Intent(getApplicationContext(),
				BaoyangDeepActivity.class);
		deepIntent.putExtra("type", "deep");
		deepIntent.putExtra("initXingnengPercent", initPercent);
		deepIntent.putExtra("getXingnengUp", percentGain);
		Window deepWindow = BaoyangActivityGroup.instance
				.getLocalActivityManager().startActivity("BaoyangDeepActivity",
						deepIntent);
		View deepView = deepWindow.getDecorView();
		BaoyangActivityGroup.instance.pushView(deepView);
	}

	/**
	 * A new dialog is built and shown on each call, replacing the previous one in the field.
	 */
	private void showNotEnoughScoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle("温馨提示:");
		builder.setMessage("您的积分不够,请先获取积分！");

		builder.setPositiveButton("立即获取", new MenuAdwallListener(this));

		notEnoughScoreDialog = builder.create();
		notEnoughScoreDialog.show();
	}

	/**
	 * Score 49 shows the dialog, and score 50 requests a 50-point deduction. The run itself starts
	 * only when onReceiveScore gets type 2.
	 */
	private void quickBaoyangWithScore() {
		pendingType = "quick";
		if (score >= 50) {
			AdUtility.reducScore(AdwallActivity.a, this, this, 50, null);
		} else {
			showNotEnoughScoreDialog();
		}
	}

	/**
	 * Same flow as the quick run, with a threshold and cost of 100.
	 */
	final void deepBaoyangWithScore() {
		pendingType = "deep";
		if (score >= 100) {
			AdUtility.reducScore(AdwallActivity.a, this, this, 100, null);
		} else {
			showNotEnoughScoreDialog();
		}
	}

	/**
	 * The result comes back through onReceiveScore with type 1, or through onReceiveScoreFailed.
	 */
	private void loadScore() {
		AdUtility.getScore(AdwallActivity.a, this, this, null);
	}

	private void refreshPercent() {
		initPercent = PowerUtils.getMemoryScore(this);
		percentGain = PowerUtils.getMaxRemaining(this);
		// Shows the sum of the two values: a memory score of 60 and a gain of 15 give "75%".
		xingnengPercentText.setText(String.valueOf(initPercent+percentGain)+"%");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_score:
			// The toast only warns. The ad wall is opened either way.
			if (!NetworkUtil.isNetworkAvailable(MyApplication.getContext())) {
				Toast.makeText(this, R.string.network_unavailable,
						Toast.LENGTH_SHORT).show();
			}
			Intent intent = new Intent();
			intent.setClass(this, AdwallActivity.class);
			startActivity(intent); 
			break;

		case R.id.quickbaoyang:
			if (adsEnabled) {
				quickBaoyangWithScore();
			} else {
				startQuickActivity();
			}
			break;

		case R.id.deepbaoyang:
			if (adsEnabled) {
				deepBaoyangWithScore();
			} else {
				startDeepActivity();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.baoyang_menu);
		
		// Must be set before initViews and loadScore, because both depend on it.
		adsEnabled = AppConfig.adSwitch == 1;
		if (adsEnabled) {
			loadScore();
		}
		initHandler();
		initViews();
		// onResume calls refreshPercent again, so on first start it runs twice.
		refreshPercent(); 
		
		initDialogs();
		 
	}

	@Override
	public void onReceiveScore(int type, int retCode) {
		// Type 1 carries the score in retCode. Type 2 confirms a deduction, and its retCode is not
		// used. Other types are ignored.
		switch (type) {
		case 1:
			score = retCode;
			scoreText.setText("积分值："+score);
			break;
		case 2:
			// pendingType was set by quickBaoyangWithScore or deepBaoyangWithScore just before the
			// request. Any value other than "quick" starts the deep run.
			if (pendingType.equals("quick")) {
				Toast.makeText(this, "已消耗50积分",
						Toast.LENGTH_SHORT).show();
				startQuickActivity();
			} else {
				Toast.makeText(this, "已消耗100积分",
						Toast.LENGTH_SHORT).show();
				startDeepActivity();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onReceiveScoreFailed(int type, int errorCode) {
		// Only a failed score load is handled. It shows 0 but leaves the score field unchanged.
		switch (type) {
		case 1:
			scoreText.setText("积分值：" + 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adsEnabled) {
			loadScore();
		}
		refreshPercent();
		if(
				PreferenceUtil.getString(MyApplication.getContext(), "doQuick").equals("yes")
		  ) {
			// The flag is removed before the dialog is shown, so later resumes skip the dialog
			// until the done screen sets the flag again.
			PreferenceUtil.remove(MyApplication.getContext(),
					"doQuick");
			quickDoneDialog.show();
		}
	}

}
