package com.zallaria.lamashe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host here, Robolectric: the activity that the manifest marks
 * MAIN/LAUNCHER, then the screen it hands on to, then that screen's tabs. Each screen reached is
 * saved as a PNG under target/screens/. Run by the README's start command; a plain test run
 * leaves it out.
 */
@RunWith(AppHarness.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi") // the size that the screens are saved at
public class Launch {

	@Test
	public void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		Class<?> launcher = Class.forName(found.get(0).activityInfo.name);
		main.setClassName(RuntimeEnvironment.getApplication(), launcher.getName());
		Activity first = AppHarness.start(launcher.asSubclass(Activity.class), main);
		System.out.println("screen: " + AppHarness.saveScreen(first, launcher.getSimpleName()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(first).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity second = AppHarness.start(cls, next);
		System.out.println("screen: " + AppHarness.saveScreen(second, cls.getSimpleName()));
		// Robolectric starts no tab's activity: each runs on its own with the tab's intent
		for (String tab : new String[] { "bbs", "activity", "all", "sort", "more" }) {
			Intent content = shadowOf(shadowOf(MainTabAct._tabHost).getSpecByTag(tab)).getContentAsIntent();
			Activity screen = AppHarness.start(Class.forName(content.getComponent().getClassName())
					.asSubclass(Activity.class), content);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Thread.sleep(1000);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("screen: " + AppHarness.saveScreen(screen, "tab_" + tab));
		}
	}
}
