/*
 * Tests AdUtility's score query and deduction against an AdServer started for each test. setUp
 * points UrlConfig.apiHost at the server, and each test waits through Waits.until until the
 * listener records an answer. The last test feeds signed answers straight to AdMessageHandler.
 */
package com.belrerel.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Message;

import com.belrerel.Waits;
import com.belrerel.ad.listener.AdUtilityListener;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.AdServer;

/** Score query and deduction (AdUtility) against the ad server stand-in, and the checks on its answers. */
@RunWith(RobolectricTestRunner.class)
public class AdScoreTest {
	private Application app;
	private AdServer server;
	private final Answers answers = new Answers();

	/** The last answer AdUtility gave: {type, score} or {type, error code}. */
	static class Answers implements AdUtilityListener {
		volatile int[] score;
		volatile int[] failure;

		public void onReceiveScore(int type, int score) {
			this.score = new int[] { type, score };
		}

		public void onReceiveScoreFailed(int type, int errorCode) {
			this.failure = new int[] { type, errorCode };
		}
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.READ_PHONE_STATE",
				"android.permission.ACCESS_WIFI_STATE");
		DeviceInfo.init(app);
		server = new AdServer(0);
		server.start();
		UrlConfig.apiHost = server.getUrl();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void getScoreAnswersTheDeviceBalance() throws Exception {
		server.addPoints(DeviceInfo.uid, 120);

		// Type 1 marks the query's answer, which carries the balance as its score.
		AdUtility.getScore("unit1", app, answers, null);
		Waits.until(() -> answers.score != null);

		assertEquals(1, answers.score[0]);
		assertEquals(120, answers.score[1]);
	}

	@Test
	public void reducScoreDeductsOnlyWhatTheBalanceCovers() throws Exception {
		server.addPoints(DeviceInfo.uid, 60);

		// The first 50 fits in the balance of 60 and is answered as type 2 with 50.
		AdUtility.reducScore("unit1", app, answers, 50, null);
		Waits.until(() -> answers.score != null);
		assertEquals(2, answers.score[0]);
		assertEquals(50, answers.score[1]);

		// score is still set from the first call, so this wait watches failure instead: 50 exceeds
		// the remaining 10, and the balance stays unchanged.
		AdUtility.reducScore("unit1", app, answers, 50, null);
		Waits.until(() -> answers.failure != null);
		assertEquals(2, answers.failure[0]);
		assertEquals(AdServer.CODE_NOT_ENOUGH_POINTS, answers.failure[1]);
		assertEquals(10, server.getBalance(DeviceInfo.uid));
	}

	@Test
	public void getScoreWithTheServerDownFails() throws Exception {
		// With the server stopped, the query fails with 100002.
		server.stop();

		AdUtility.getScore("unit1", app, answers, null);
		Waits.until(() -> answers.failure != null);

		assertEquals(1, answers.failure[0]);
		assertEquals(100002, answers.failure[1]);
	}

	@Test
	public void answersWithABadSignatureUnknownRandomOrBrokenContentFail() throws Exception {
		// deliver does not go through getScore, so the static listener is set by reflection to
		// reach this test's Answers.
		Field listener = AdUtility.class.getDeclaredField("listener");
		listener.setAccessible(true);
		listener.set(null, answers);
		String signed = AdServer.sign("{\"status\":1,\"random\":\"42\",\"score\":5}");

		// Each case runs synchronously on the test thread. Changing the score after signing,
		// resending the correctly signed body whose random 42 no request used, and signing text
		// that is not JSON each expect their own code.
		deliver(signed.replace("\"score\":5", "\"score\":5000"));
		assertEquals(100036, answers.failure[1]);

		deliver(signed);
		assertEquals(100041, answers.failure[1]);

		deliver(AdServer.sign("no json"));
		assertEquals(100027, answers.failure[1]);
	}

	/** A score answer as HttpDownloadTask hands it to AdUtility's handler. */
	private static void deliver(String responseContent) {
		Message msg = Message.obtain();
		// AdMessageHandler treats the body as a score answer under this code and action.
		msg.what = 100008;
		msg.getData().putString("responseContent", responseContent);
		msg.getData().putString("requestAction", "requestGetScore");
		new AdMessageHandler().handleMessage(msg);
	}
}
