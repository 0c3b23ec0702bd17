/*
 * Host stand-in for a device's launcher: starts the app under Robolectric (the app's host here)
 * with the app's server and the ad server stand-ins, walks through the screens a user opens first (start screen, main
 * tabs, maintenance menu), prints what each screen shows and writes a screenshot of the main screen. Run it alone:
 *   mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 * The screenshot goes to target/screenshot-main.png (-Dscreenshot.dir=... sets the folder).
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.ad.UrlConfig;
import com.belrerel.jiangwen.R;
import com.belrerel.jiangwen.business.activity.MainActivity;
import com.belrerel.jiangwen.business.activity.MainTabActivity;
import com.belrerel.jiangwen.business.service.StatusNoticeService;
import com.belrerel.jiangwen.common.config.AppConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer.start().setDefaultOnoff(Integer.getInteger("adwall.onoff", 0));
		AdServer adServer = new AdServer(0);
		adServer.start();
		UrlConfig.fwHost = UrlConfig.apiHost = UrlConfig.adServingHost = UrlConfig.callbackHost = adServer.getUrl();
		Application app = RuntimeEnvironment.getApplication();
		grantManifestPermissions(app);

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		print("Start screen (MainActivity)", main);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent service = shadowOf(app).getNextStartedService();
		System.out.println("Started service: " + (service == null ? "none" : service.getComponent().getClassName()));
		if (service != null) {
			// Robolectric records a started service; the host creates it here, as a device would.
			Robolectric.buildService(StatusNoticeService.class, service).create();
			shadowOf(Looper.getMainLooper()).idle();
			for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
				if (n.contentView != null) {
					System.out.println("== Status notification");
					printView(n.contentView.apply(app, null), "  ");
				}
			}
		}
		Intent tabsIntent = shadowOf(main).getNextStartedActivity();
		System.out.println("Start screen finished: " + main.isFinishing() + ", opens " + tabsIntent.getComponent().getClassName());

		Activity tabs = Robolectric.buildActivity(MainTabActivity.class, tabsIntent).setup().get();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		print("Main screen (MainTabActivity)", tabs);
		System.out.println("Ad wall switch from the server: " + AppConfig.adSwitch);
		screenshot(tabs, "screenshot-main.png");

		tabs.findViewById(R.id.main_menu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		print("Maintenance menu (BaoyangMenuActivity, in the maintenance tab)", tabs);
		adServer.stop();
	}

	/**
	 * Grants every permission the manifest requests up front, where a device waits for the user's
	 * consent to dangerous ones at run time.
	 */
	public static void grantManifestPermissions(Application app) throws PackageManager.NameNotFoundException {
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		if (permissions != null) {
			shadowOf(app).grantPermissions(permissions);
		}
	}

	static void print(String title, Activity activity) {
		System.out.println("== " + title);
		printView(activity.getWindow().getDecorView(), "  ");
	}

	static void printView(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printView(group.getChildAt(i), indent);
			}
		}
	}

	static void screenshot(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File(System.getProperty("screenshot.dir", "target"), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getPath());
	}
}
