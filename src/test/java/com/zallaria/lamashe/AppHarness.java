package com.zallaria.lamashe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import server.Backend;

/**
 * What the job tests and the launcher share: the backend stand-in, starting activities the way
 * the app starts them, waiting for the app's background work, and saving screens.
 */
public class AppHarness {

	static {
		Backend.start();
		// native graphics looks up the java.nio buffers on their first use, which fails and aborts
		// the process when that use is on a worker thread (the waterfall decodes on one)
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	/**
	 * The tests' runner. android-all holds an older copy of a few org.apache.http classes, among
	 * them the https socket factory, which the app's DefaultHttpClient (httpclient 4.5) cannot
	 * use; that package comes whole from the class path instead.
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").doNotAcquirePackage("org.apache.commons.logging.").build();
		}
	}

	/** Runs the main looper until the condition holds; background threads go on meanwhile. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Clicks the view while the backend answers every request 503, and runs the main looper until the condition holds. */
	public static void clickWhileBackendDown(View view, Callable<Boolean> condition) throws Exception {
		System.setProperty("backend.down", "true");
		try {
			view.performClick();
			waitFor(condition);
		} finally {
			System.clearProperty("backend.down");
		}
	}

	/** Starts the activity with the intent the app gave it. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity that the given one started last, with that same intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
		}
		return start(cls, intent);
	}

	/** Logs the given account in the way Login_Act leaves it. */
	public static void loggedIn(String gogId) {
		new PreferencesUtil(RuntimeEnvironment.getApplication()).setAccount(gogId);
	}

	/** Saves a PNG of the activity's screen under target/screens/ and returns its name. */
	public static String saveScreen(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return name + ".png";
	}
}
