/*
 * Robolectric tests of the options menu and the gestures outside the app list: menu titles that
 * follow each toggle, the default launcher settings and its one-time reminder, the help and about
 * dialogs, the right swipe that opens the Google app, and TemporaryLauncherActivity. Each test
 * starts MainActivity over the apps installSome adds and drives it through onOptionsItemSelected
 * and touch events.
 */
package org.telbenor.basiclauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.telbenor.basiclauncher.LauncherStart.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void installApps() {
		installSome();
	}

	@Test
	public void menuTitlesFollowTheSettings() {
		MainActivity mainActivity = start();
		// A RoboMenu stands in for the menu the action bar would create, so onCreateOptionsMenu
		// can fill it directly.
		Menu menu = new RoboMenu(mainActivity);
		mainActivity.onCreateOptionsMenu(menu);
		// titles holds the five titles before any toggle, then the five after each item has been
		// toggled once.
		int[] ids = {R.id.showActionBarWhenScrolling, R.id.showTwoColumnDisplay, R.id.showBlackBackground, R.id.showGoogleOnRightSwipe, R.id.startHidingApps};
		String[] titles = {"Hide date/time when scrolling", "Two column display (portrait mode)", "Show black background", "Show Google on right swipe", "Enable hide apps mode",
				"Show date/time when scrolling", "Single column display (portrait mode)", "Show transparent background", "Don't show Google on right swipe", "Resume normal mode"};
		for (int round = 0; round < 2; round++) {
			// Titles are blanked first so the check proves onPrepareOptionsMenu sets every one.
			for (int id : ids)
				menu.findItem(id).setTitle("");
			mainActivity.onPrepareOptionsMenu(menu);
			for (int i = 0; i < ids.length; i++) {
				// For example, round 1 and i = 2 read titles[1 * 5 + 2] = titles[7], "Show
				// transparent background".
				assertEquals(titles[round * ids.length + i], menu.findItem(ids[i]).getTitle().toString());
				// Selecting each item flips its setting, so round 1 sees the other title; hide
				// mode is switched on in round 0 and off again in round 1.
				mainActivity.onOptionsItemSelected(menu.findItem(ids[i]));
			}
		}
	}

	@Test
	public void defaultLauncherMenuAndReminder() {
		MainActivity mainActivity = start();
		// With no other HOME app, start shows no reminder.
		assertNull(ShadowToast.getTextOfLatestToast());
		menu(mainActivity, R.id.chooseDefaultLauncher);
		assertEquals(Settings.ACTION_HOME_SETTINGS, shadowOf(mainActivity).getNextStartedActivity().getAction());

		// another app answers HOME
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.home";
		home.activityInfo.name = "com.example.home.Home";
		// Another app now answers the HOME intent.
		packageManager().addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		// A fresh start shows the reminder and records that it has been shown.
		start();
		assertEquals("Change default launcher from main menu", ShadowToast.getTextOfLatestToast());
		assertTrue(preferences().getBoolean("hasShownDefaultLauncherMessage", false));
		// The toast record is cleared so the third start's silence can be seen.
		ShadowToast.reset();
		start();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsTipsAndAboutClosesItself() throws Exception {
		MainActivity mainActivity = start();
		menu(mainActivity, R.id.help);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		// The help dialog's view is a single TextView of tips.
		assertTrue(((TextView) shadowOf(help).getView()).getText().toString().contains("Pin/unpin apps"));

		menu(mainActivity, R.id.about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(about).getMessage().toString().startsWith("Basic Launcher 1.14\n"));
		assertTrue(about.isShowing());
		// its timer closes it after 2 seconds
		for (int i = 0; i < 100 && about.isShowing(); i++) {
			// Real time passes between idles, up to 100 × 100 ms = 10 s, and the loop ends as soon
			// as the dialog closes.
			Thread.sleep(100);
			idle();
		}
		assertFalse(about.isShowing());
	}

	@Test
	public void rightSwipeOpensGoogleWhenSetTo() {
		MainActivity mainActivity = start();
		// With the setting off, a swipe does nothing and shows no toast.
		swipe(mainActivity);
		assertNull(ShadowToast.getTextOfLatestToast());

		menu(mainActivity, R.id.showGoogleOnRightSwipe);
		swipe(mainActivity);
		// With the setting on but no Google app installed, the swipe toasts instead of launching.
		assertEquals("Google app not available", ShadowToast.getTextOfLatestToast());

		install("Google", "com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");
		swipe(mainActivity);
		assertEquals("com.google.android.googlequicksearchbox", DateTimeTest.startedPackage(mainActivity));
	}

	// a finger moves right across the second row
	static void swipe(MainActivity mainActivity) {
		// idle lays out the rows before the second row's position is read.
		idle();
		View row = mainActivity.recyclerView.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		long downTime = SystemClock.uptimeMillis();
		// x runs 0 to 300 in steps of 20, 16 events: DOWN at 0, UP at 300, MOVE between, each at
		// screen x 10 + x and x ms after the down time.
		for (int x = 0; x <= 300; x += 20) {
			int action = x == 0 ? MotionEvent.ACTION_DOWN : x == 300 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			mainActivity.recyclerView.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + x, action, 10 + x, y, 0));
		}
		// 40 × 50 ms = 2 s of main-looper time, for work the gesture posts with a delay.
		for (int i = 0; i < 40; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void temporaryLauncherFinishesAtOnce() {
		// Only create runs, and the activity is already finishing after it.
		assertTrue(Robolectric.buildActivity(TemporaryLauncherActivity.class).create().get().isFinishing());
	}
}
