/*
 * Robolectric tests of the launcher's app list, driven through the LauncherStart helpers: each
 * test starts from the apps installSome adds, starts MainActivity and waits for its scan, then
 * taps, long-presses or picks menu items. The checks are on the names shown on screen, the intent
 * started, the latest toast and the default shared preferences. Pins and hidden apps are checked
 * through their preference keys, so a change to the key format breaks these tests as well as
 * stored user settings.
 */
package org.telbenor.basiclauncher;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.telbenor.basiclauncher.LauncherStart.*;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	/**
	 * The pin key for Maps: label, package and activity class joined by "|"; hide mode stores the
	 * same key with "H" in front.
	 */
	static final String MAPS = "Maps|com.example.maps|com.example.maps.MapsActivity";

	@Before
	public void installApps() {
		// Runs before every test, so each list holds Maps, calculator and Clock beside the
		// launcher's own "Basic Launcher" entry.
		installSome();
	}

	@Test
	public void startsWithTheAppsSortedUnderTheDateTime() {
		MainActivity mainActivity = start();
		// The order is by label ignoring case: "calculator" in lower case sits between "Basic
		// Launcher" and "Clock", where a case-sensitive order would put it after "Maps".
		assertEquals(asList("Basic Launcher", "calculator", "Clock", "Maps"), shown(mainActivity));
		assertTrue(mainActivity.getActionBar().isShowing());
		// At the default text size the title spells the month in full ("MMMM"); DateTimeTest
		// checks the shorter form at a larger size.
		DateTimeTest.assertDate(mainActivity, "EEE MMMM d,");
	}

	@Test
	public void tapStartsTheApp() {
		MainActivity mainActivity = start();
		tap(mainActivity, "Maps", false);
		Intent intent = shadowOf(mainActivity).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.maps", "com.example.maps.MapsActivity"), intent.getComponent());
		// The flags must equal FLAG_ACTIVITY_NEW_TASK exactly, so any extra flag added to the
		// launch intent fails here.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

		// two columns: Maps is the right-hand app of the second row
		menu(mainActivity, R.id.showTwoColumnDisplay);
		// In two columns tap uses the name view when it has its own click listener and falls back
		// to the row otherwise, so this covers whichever the two-column layout wires up.
		tap(mainActivity, "Maps", false);
		assertEquals("com.example.maps", shadowOf(mainActivity).getNextStartedActivity().getComponent().getPackageName());

		// an app gone since the scan
		shadowOf(mainActivity.getApplication()).checkActivities(true);
		// The list is not rescanned, so Clock stays shown while its activity no longer resolves.
		packageManager().removeActivity(new ComponentName("com.example.clock", "com.example.clock.ClockActivity"));
		tap(mainActivity, "Clock", false);
		assertEquals("Cannot launch app", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longPressPinsAndUnpins() {
		MainActivity mainActivity = start();
		// A long press pins: Maps moves to the top, takes the pinned colour 0xff00ffff, and its
		// key is stored as true.
		tap(mainActivity, "Maps", true);
		assertEquals(asList("Maps", "Basic Launcher", "calculator", "Clock"), shown(mainActivity));
		assertEquals(0xff00ffff, shown(mainActivity, "Maps").getCurrentTextColor());
		assertEquals("Pinned to top", ShadowToast.getTextOfLatestToast());
		assertTrue(preferences().getBoolean(MAPS, false));

		tap(mainActivity, "Maps", true);
		assertEquals(asList("Basic Launcher", "calculator", "Clock", "Maps"), shown(mainActivity));
		assertEquals(0xffffffff, shown(mainActivity, "Maps").getCurrentTextColor());
		assertEquals("Unpinned", ShadowToast.getTextOfLatestToast());
		// Unpinning removes the key rather than storing false.
		assertFalse(preferences().contains(MAPS));

		// with a pinned app hidden, pinning and unpinning move the app pressed and no other
		tap(mainActivity, "calculator", true);
		// calculator was pinned by the long press above; this enters hide mode so the next tap
		// hides it, and the following menu call returns to normal mode.
		menu(mainActivity, R.id.startHidingApps);
		tap(mainActivity, "calculator", false);
		menu(mainActivity, R.id.startHidingApps);
		tap(mainActivity, "Maps", true);
		// calculator, though pinned, stays out of the list, and only Maps is placed at the top.
		assertEquals(asList("Maps", "Basic Launcher", "Clock"), shown(mainActivity));
		tap(mainActivity, "Maps", true);
		assertEquals(asList("Basic Launcher", "Clock", "Maps"), shown(mainActivity));
		menu(mainActivity, R.id.startHidingApps);
		// In hide mode hidden apps show with " (Hide)", and calculator, still pinned, keeps the
		// top place.
		assertEquals(asList("calculator (Hide)", "Basic Launcher", "Clock", "Maps"), shown(mainActivity));
	}

	@Test
	public void pinStoredUnderTheOlderKeyCounts() {
		// A pin stored under the older label|package key, without the class, still counts at
		// start.
		preferences().edit().putBoolean("Clock|com.example.clock", true).commit();
		MainActivity mainActivity = start();
		assertEquals(asList("Clock", "Basic Launcher", "calculator", "Maps"), shown(mainActivity));
		assertEquals(0xff00ffff, shown(mainActivity, "Clock").getCurrentTextColor());

		tap(mainActivity, "Clock", true);
		assertEquals(asList("Basic Launcher", "calculator", "Clock", "Maps"), shown(mainActivity));
		// Unpinning deletes the older key too, and Clock goes back to its sorted place.
		assertFalse(preferences().contains("Clock|com.example.clock"));
	}

	@Test
	public void hideModeHidesAndUnhides() {
		MainActivity mainActivity = start();
		menu(mainActivity, R.id.startHidingApps);
		// In hide mode a tap marks the app instead of launching it.
		tap(mainActivity, "Maps", false);
		// Index 3: a hidden app keeps its sorted place while hide mode shows it.
		assertEquals("Maps (Hide)", shown(mainActivity).get(3));
		assertTrue(preferences().getBoolean("H" + MAPS, false));
		assertNull(shadowOf(mainActivity).getNextStartedActivity());

		menu(mainActivity, R.id.startHidingApps);
		// Back in normal mode the hidden Maps is left out.
		assertEquals(asList("Basic Launcher", "calculator", "Clock"), shown(mainActivity));

		menu(mainActivity, R.id.startHidingApps);
		tap(mainActivity, "Maps (Hide)", false);
		assertEquals("Maps", shown(mainActivity).get(3));
		// The default true lets this pass whether unhiding stores false or removes the key.
		assertFalse(preferences().getBoolean("H" + MAPS, true));
	}

	@Test
	public void twoColumnDisplayPairsTheApps() {
		// A fifth app gives the two-column grid an odd count.
		install("Notes", "com.example.notes", "com.example.notes.Notes");
		MainActivity mainActivity = start();
		menu(mainActivity, R.id.showTwoColumnDisplay);
		assertTrue(preferences().getBoolean("showTwoColumnDisplay", false));
		// Five apps two to a row need ceil(5 / 2) = 3 rows, so the RecyclerView holds 3 children.
		assertEquals(3, mainActivity.recyclerView.getChildCount());
		// the last row's right column is hidden
		assertEquals(asList("Basic Launcher", "calculator", "Clock", "Maps", "Notes"), shown(mainActivity));

		menu(mainActivity, R.id.showTwoColumnDisplay);
		// Back to one app per row: 5 children, same order.
		assertEquals(5, mainActivity.recyclerView.getChildCount());
		assertEquals(asList("Basic Launcher", "calculator", "Clock", "Maps", "Notes"), shown(mainActivity));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTwoColumns() {
		MainActivity mainActivity = start();
		// Landscape gives two columns without the preference set: 4 apps make 2 rows.
		assertEquals(2, mainActivity.recyclerView.getChildCount());
		assertEquals(asList("Basic Launcher", "calculator", "Clock", "Maps"), shown(mainActivity));
	}

	@Test
	public void blackBackgroundToggles() {
		MainActivity mainActivity = start();
		menu(mainActivity, R.id.showBlackBackground);
		assertTrue(preferences().getBoolean("showBlackBackground", false));
		// 0xff000000 is opaque black.
		assertEquals(0xff000000, ((ColorDrawable) mainActivity.packagesRecyclerViewLayout.getBackground()).getColor());

		menu(mainActivity, R.id.showBlackBackground);
		// Toggling again sets colour 0, fully transparent.
		assertEquals(0, ((ColorDrawable) mainActivity.packagesRecyclerViewLayout.getBackground()).getColor());
	}

	@Test
	public void scrollHandleLowerHalfJumpsThroughTheList() {
		installMany();
		MainActivity mainActivity = start();
		int height = mainActivity.scrollHandleHeight;
		// A touch in the upper half of the left handle, at a quarter of its height, leaves the
		// list at the top.
		mainActivity.scrollHandleLeft.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, height / 4, 0));
		idle();
		assertEquals(0, mainActivity.linearLayoutManager.findFirstVisibleItemPosition());

		// installMany adds 40 apps, so the list holds 44 entries, indices 0 to 43. The expected
		// last visible index is 2 * (height - y) * 44 / height; at y = 3/4 of the height that is 2
		// * (1/4) * 44 = 22, e.g. height 400, y 300: 2 * 100 * 44 / 400 = 22.
		int y = height * 3 / 4;
		mainActivity.scrollHandleRight.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		idle();
		// scrolled down until that app is the last one shown
		assertEquals(2 * (height - y) * 44 / height, mainActivity.linearLayoutManager.findLastVisibleItemPosition());
	}

	@Test
	public void rotaryInputScrollsTheList() {
		installMany();
		MainActivity mainActivity = start();
		// A scroll from a joystick source is not consumed: dispatch returns false and the offset
		// stays 0, while the same event from a rotary encoder is consumed and moves the list down.
		assertFalse(mainActivity.recyclerView.dispatchGenericMotionEvent(scroll(InputDevice.SOURCE_JOYSTICK)));
		assertEquals(0, mainActivity.recyclerView.computeVerticalScrollOffset());
		assertTrue(mainActivity.recyclerView.dispatchGenericMotionEvent(scroll(InputDevice.SOURCE_ROTARY_ENCODER)));
		assertTrue(mainActivity.recyclerView.computeVerticalScrollOffset() > 0);
	}

	/**
	 * Builds an ACTION_SCROLL event with one pointer, AXIS_SCROLL set to -1, from the given input
	 * source.
	 */
	static MotionEvent scroll(int source) {
		MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
		MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
		// The test expects -1 to move the list down, so the offset grows.
		coords.setAxisValue(MotionEvent.AXIS_SCROLL, -1);
		// After the coordinates come metaState 0, buttonState 0, xPrecision 1, yPrecision 1,
		// deviceId 0, edgeFlags 0, the source, and flags 0.
		return MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 1, new MotionEvent.PointerProperties[] {properties},
				new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 0, 0, source, 0);
	}

	@Test
	public void installsAndRemovalsRescan() {
		MainActivity mainActivity = start();
		install("Drive", "com.example.drive", "com.example.drive.Drive");
		// idle delivers the broadcast, and settle then waits for the rescan on the serial executor
		// and runs the result it posts to the main thread.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.drive")));
		idle();
		settle();
		assertEquals(asList("Basic Launcher", "calculator", "Clock", "Drive", "Maps"), shown(mainActivity));

		// The activity and the package are both removed before the broadcast, so the rescan no
		// longer finds Maps.
		packageManager().removeActivity(new ComponentName("com.example.maps", "com.example.maps.MapsActivity"));
		packageManager().removePackage("com.example.maps");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.maps")));
		idle();
		settle();
		assertEquals(asList("Basic Launcher", "calculator", "Clock", "Drive"), shown(mainActivity));
	}
}
