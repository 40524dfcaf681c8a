package org.telbenor.basiclauncher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts Basic Launcher as Android would, here under Robolectric, with a few apps installed, and
 * prints what its screen shows: mvn -q test -Dtest=LauncherStart
 * The tests start it the same way, through these helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherStart {

	/**
	 * the controller of the latest start(), kept so tests can drive its lifecycle, e.g. pause()
	 */
	static ActivityController<MainActivity> controller;

	static ShadowPackageManager packageManager() {
		return shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	// installs an app as a MAIN/LAUNCHER activity
	static void install(String label, String packageName, String className) {
		ComponentName componentName = new ComponentName(packageName, className);
		ActivityInfo activityInfo = packageManager().addActivityIfNotPresent(componentName);
		// the launcher shows this label as the app's name
		activityInfo.nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// the checked exception is wrapped so callers need no throws clause
		try {
			packageManager().addIntentFilterForActivity(componentName, filter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void installSome() {
		install("Maps", "com.example.maps", "com.example.maps.MapsActivity");
		install("calculator", "com.example.calculator", "com.example.calculator.Calculator");
		install("Clock", "com.example.clock", "com.example.clock.ClockActivity");
	}

	// enough apps to scroll through
	static void installMany() {
		// 40 apps, "App 10" to "App 49", two digits each so names sort in number order
		for (int i = 10; i < 50; i++)
			install("App " + i, "com.example.app" + i, "com.example.app" + i + ".Main");
	}

	// creates MainActivity up to visible and waits for its scan of the apps
	static MainActivity start() {
		// setup() takes the activity through create, start and resume
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return controller.get();
	}

	// waits for the background scans queued so far, then runs what they hand to the main thread
	static void settle() {
		CountDownLatch done = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs its tasks one at a time in order, so this marker runs only after
		// every scan queued before it
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		try {
			// the result is ignored; after 20 s the test goes on and fails on its asserts
			done.await(20, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// the scans hand their results to the main looper, so they show only after this
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void menu(MainActivity mainActivity, int id) {
		// calls the handler with a fake item instead of opening the menu
		mainActivity.onOptionsItemSelected(new RoboMenuItem(id));
		idle();
	}

	// the app names in the rows on screen, top to bottom and left to right
	static List<TextView> shownNames(MainActivity mainActivity) {
		// idle first so pending updates reach the rows
		idle();
		List<TextView> names = new ArrayList<TextView>();
		for (int i = 0; i < mainActivity.recyclerView.getChildCount(); i++) {
			View row = mainActivity.recyclerView.getChildAt(i);
			for (int id : new int[] {R.id.app_name, R.id.app_name2}) {
				TextView name = row.findViewById(id);
				// a row holding one app hides its second name
				if (name.getVisibility() == View.VISIBLE)
					names.add(name);
			}
		}
		return names;
	}

	static List<String> shown(MainActivity mainActivity) {
		List<String> names = new ArrayList<String>();
		for (TextView name : shownNames(mainActivity))
			names.add(name.getText().toString());
		return names;
	}

	static TextView shown(MainActivity mainActivity, String appName) {
		for (TextView name : shownNames(mainActivity))
			if (name.getText().toString().equals(appName))
				return name;
		// thrown as an assertion failure, so the test fails instead of erroring
		throw new AssertionError(appName + " is not shown");
	}

	// taps an app as a user would: on its row, or on its name where the row has two columns
	static void tap(MainActivity mainActivity, String appName, boolean isLongPress) {
		View view = shown(mainActivity, appName);
		// a name without its own listener is in a single-column row, and the row takes the tap
		if (!view.hasOnClickListeners())
			view = (View) view.getParent();
		if (isLongPress)
			view.performLongClick();
		else
			view.performClick();
		idle();
	}

	@Test
	public void run() {
		installSome();
		MainActivity mainActivity = start();
		System.out.println(mainActivity.actionBarTitleTextView.getText());
		for (String name : shown(mainActivity))
			System.out.println("  " + name);
	}
}
