/*
 * Drives an ad's web view through its player calls under Robolectric and checks the players those
 * calls open: an inline video view, a one-pixel audio view, and the full-screen LMActionHandler
 * activity started by intent. setUp places an ad view for unit "unit3", requests an ad and
 * broadcasts that unit's framework-success action, so the web view can be taken as the ad view's
 * first child. Each test then calls playVideo or playAudio and idles the main looper so the posted
 * work runs. Progress reaches the page as JavaScript, so the tests read the web view's last loaded
 * URL. Full-screen tests go through startFullScreen, which builds the started activity from its
 * recorded intent.
 */
package com.belrerel.ad.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.belrerel.Waits;
import com.belrerel.ad.IMWebView;
import com.belrerel.ad.ImmobView;
import com.belrerel.ad.MessageHelper;
import com.belrerel.ad.ViewState;
import com.belrerel.ad.util.LMActionHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

/** Players of a shown ad: inline video and audio (LMPlayerController), full screen (LMActionHandler). */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * Only compared with the URI the shadow video view records.
	 */
	private static final String VIDEO = "http://127.0.0.1/clip.mp4";
	private Application app;
	private Activity activity;
	private IMWebView webView;
	private ActivityController<LMActionHandler> fullScreen;
	/**
	 * AdViews.place gets this list to record the ad's events; the full-screen tests expect one
	 * "dismiss" per closed player. JUnit creates a new instance for each test, so the list starts
	 * empty every time.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImmobView adView = AdViews.place(activity, "unit3", events);
		adView.requestAd();
		// The broadcast must carry the same unit id as the request; idling afterwards lets its
		// receivers run before the first child is read as the web view.
		app.sendBroadcast(new Intent(MessageHelper.getFrameworkSuccessAction(app, "unit3")));
		idle();
		webView = (IMWebView) adView.getChildAt(0);
	}

	private static void idle() {
		// Robolectric's main looper runs posted work and broadcasts only when idled, so each
		// player call is followed by this.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String js() {
		// The player reports to the page through loadUrl, so the last loaded URL holds the most
		// recent script.
		return shadowOf(webView).getLastLoadedUrl();
	}

	@Test
	public void videoPlaysOverTheContentUntilItCompletes() {
		// Asks for autoplay in a 160 x 90 box at the top left; the 160 comes back as the video
		// view's layout width.
		webView.playVideo(VIDEO, "{\"autoplay\":true,\"position\":{\"top\":\"0\",\"left\":\"0\",\"width\":\"160\",\"height\":\"90\"}}");
		idle();
		// The video view is expected under id 10, inside a container with id 1 that completion
		// removes.
		VideoView video = activity.findViewById(10);
		ShadowVideoView player = shadowOf(video);
		assertEquals(VIDEO, player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
		assertEquals(160, video.getLayoutParams().width);
		assertTrue(js(), js().contains("{\"video\":{ \"elapsetime\": "));

		// Calling the completion listener directly simulates the clip ending; after idling, the
		// container with id 1 must be gone.
		player.getOnCompletionListener().onCompletion(null);
		idle();
		assertNull(activity.findViewById(1));
	}

	@Test
	public void audioPlaysInAOnePixelView() {
		webView.playAudio("http://127.0.0.1/sound.mp3", "{\"autoplay\":true}");
		idle();
		// Audio gets the same container id 1, holding a video view 1 pixel wide as its first
		// child.
		VideoView audio = (VideoView) ((ViewGroup) activity.findViewById(1)).getChildAt(0);
		assertEquals("http://127.0.0.1/sound.mp3", shadowOf(audio).getVideoURIString());
		assertEquals(1, audio.getLayoutParams().width);
		assertTrue(js(), js().contains("{\"audio\":{ \"elapsetime\": "));
	}

	/** Starts LMActionHandler as the full-screen request asked; its close button comes after "time" ms. */
	private LMActionHandler startFullScreen(String properties) throws InterruptedException {
		webView.playVideo(VIDEO, properties);
		idle();
		// With startStyle fullscreen, playVideo starts an activity instead of adding a view. The
		// shadow only records the intent, so the activity is built here from it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LMActionHandler.class.getName(), intent.getComponent().getClassName());
		// A time of 0 makes the close button appear at once instead of after a delay.
		intent.putExtra("time", 0L);
		fullScreen = Robolectric.buildActivity(LMActionHandler.class, intent).setup();
		LMActionHandler handler = fullScreen.get();
		// The overlay holding the close button is added after the video, so a second child in the
		// layout means the button is there.
		Waits.until(() -> LMActionHandler.getLayout(handler).getChildCount() > 1);
		return handler;
	}

	@Test
	public void fullScreenVideoClosesWithItsButton() throws Exception {
		LMActionHandler handler = startFullScreen("{\"startStyle\":\"fullscreen\"}");
		VideoView video = LMActionHandler.getVideoView(handler);
		assertEquals(VIDEO, shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// The overlay is the layout's second child, and its first child is the close button.
		ViewGroup overlay = (ViewGroup) LMActionHandler.getLayout(handler).getChildAt(1);
		Button close = (Button) overlay.getChildAt(0);
		close.performClick();
		idle();
		assertTrue(handler.isFinishing());
		// A single close must report exactly one "dismiss", put the web view back in DEFAULT and
		// tell the page with a state script.
		assertEquals(List.of("dismiss"), events);
		assertEquals(ViewState.DEFAULT, webView.getViewState());
		assertTrue(js(), js().contains("state: 'default'"));
	}

	@Test
	public void fullScreenVideoLoopsOrClosesWhenItEnds() throws Exception {
		LMActionHandler looping = startFullScreen("{\"startStyle\":\"fullscreen\",\"loop\":true}");
		VideoView video = LMActionHandler.getVideoView(looping);
		// Pausing first shows that completion restarts playback: the state goes back to START and
		// the activity stays open.
		video.pause();
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertFalse(looping.isFinishing());

		// With loop false, completion finishes the activity itself, and the web view is visible
		// again.
		LMActionHandler once = startFullScreen("{\"startStyle\":\"fullscreen\",\"loop\":false}");
		shadowOf(LMActionHandler.getVideoView(once)).getOnCompletionListener().onCompletion(null);
		assertTrue(once.isFinishing());
		assertEquals(View.VISIBLE, webView.getVisibility());
	}

	@Test
	public void aSecondFullScreenVideoClosesBackToo() throws Exception {
		// Two rounds show that the second full-screen player still reports back, giving one
		// "dismiss" per round.
		for (int i = 0; i < 2; i++) {
			LMActionHandler handler = startFullScreen("{\"startStyle\":\"fullscreen\"}");
			((ViewGroup) LMActionHandler.getLayout(handler).getChildAt(1)).getChildAt(0).performClick();
			idle();
		}
		assertEquals(List.of("dismiss", "dismiss"), events);
	}

	@Test
	public void aMutedFullScreenVideoGivesTheVolumeBackWhileStopped() throws Exception {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// A nonzero starting volume of 5 makes the restore visible. The muted player sets the
		// music stream to 0 while shown, gives 5 back on pause and stop, and takes it again on
		// restart and resume.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		startFullScreen("{\"startStyle\":\"fullscreen\",\"audio\":true}");
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		fullScreen.pause().stop();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		fullScreen.restart().resume();
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		fullScreen.pause().stop();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
