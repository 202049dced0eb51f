package com.example.happylearning;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.example.happylearning.util.OkHttpClientManager;
import com.example.happylearning.util.SharedpreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.Dispatcher;
import com.squareup.okhttp.OkHttpClient;

import stubserver.StubServer;

/** Shared test set-up: a fresh backend stand-in per test, reached through the JVM proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/** Thrown instead of ending the JVM when the app calls System.exit. */
	public static class ExitException extends SecurityException {
	}

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setSecurityManager(new ExitGuard());
		// images stay queued, so a view keeps the URL that it was given
		ImageLoader.getInstance().pause();
	}

	@After
	public void stopServer() {
		System.setSecurityManager(null);
		ImageLoader.getInstance().resume();
		server.stop();
	}

	static class ExitGuard extends SecurityManager {
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkExit(int status) {
			throw new ExitException();
		}
	}

	/** Saves a login as the login pages do (type "1" teacher, "2" student). */
	protected static void saveLogin(String type, String user, String password) {
		SharedpreferencesUtil.setStringSP(RuntimeEnvironment.getApplication(), "login_username", user);
		SharedpreferencesUtil.setStringSP(RuntimeEnvironment.getApplication(), "login_password", password);
		SharedpreferencesUtil.setStringSP(RuntimeEnvironment.getApplication(), "type", type);
	}

	/** Runs the main looper until the condition holds (HTTP replies arrive on other threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until no HTTP call is in flight, so no reply reaches a screen after it is left. */
	protected static void settle() throws Exception {
		Field f = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
		f.setAccessible(true);
		Dispatcher d = ((OkHttpClient) f.get(null)).getDispatcher();
		waitFor(() -> d.getRunningCallCount() + d.getQueuedCallCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity starts another one, and returns its intent. */
	protected static Intent nextStarted(final Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	/** The URL the image loader shows in the view (its cache key less the size). */
	protected static String imageUri(View v) {
		return ImageLoader.getInstance().getLoadingUriForView((ImageView) v).replaceAll("_\\d+x\\d+$", "");
	}
}
