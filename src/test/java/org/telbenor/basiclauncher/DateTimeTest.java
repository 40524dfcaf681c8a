/*
 * Robolectric tests of the date/time title at the top of the launcher: its text, the app a tap or
 * long press opens, the text size and colour dialogs, hiding on scroll, and refresh on time ticks.
 * Each test starts MainActivity over the apps installSome adds. assertDate and startedPackage are
 * also used by AppListTest and MenuTest, while choose drives the spinner dialogs that the menu
 * items open.
 */
package org.telbenor.basiclauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.telbenor.basiclauncher.LauncherStart.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DateTimeTest {

	@Before
	public void installApps() {
		installSome();
	}

	// the title starts with the weekday and the date in the given pattern, e.g. "Sat December 12,"
	static void assertDate(MainActivity mainActivity, String pattern) {
		// Only the prefix is checked, so the time after the date can be anything.
		String title = mainActivity.actionBarTitleTextView.getText().toString();
		// Locale.US gives English day and month names; the title itself is the failure message.
		assertTrue(title, title.startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern(pattern, Locale.US)) + " "));
	}

	static String startedPackage(MainActivity mainActivity) {
		Intent intent = shadowOf(mainActivity).getNextStartedActivity();
		// getNextStartedActivity consumes the intent it returns, so each call sees the next
		// launch, or null when nothing was started since the last one.
		return intent == null ? null : intent.getComponent().getPackageName();
	}

	// picks an item in the latest dialog's spinner, then presses a button; gives the item it showed first
	static int choose(int item, int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's whole custom view is the spinner.
		Spinner spinner = (Spinner) shadowOf(dialog).getView();
		// The position shown on opening tells which item matched the stored setting.
		int shownFirst = spinner.getSelectedItemPosition();
		spinner.setSelection(item);
		// idle runs what the selection posts before the button is pressed.
		idle();
		dialog.getButton(button).performClick();
		idle();
		return shownFirst;
	}

	@Test
	public void tapOpensTheClock() {
		MainActivity mainActivity = start();
		mainActivity.actionBarTitleTextView.performClick();
		// With no clock app installed and no preference set, a tap starts nothing.
		assertNull(startedPackage(mainActivity));

		// With this clock package installed, a tap starts it.
		install("Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.Clock");
		mainActivity.actionBarTitleTextView.performClick();
		assertEquals("com.sec.android.app.clockpackage", startedPackage(mainActivity));

		// Once com.google.android.deskclock is also installed, a tap prefers it.
		install("Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock");
		mainActivity.actionBarTitleTextView.performClick();
		assertEquals("com.google.android.deskclock", startedPackage(mainActivity));

		// A stored package under appToOpenWhenDateTimeClicked overrides both clocks.
		preferences().edit().putString("appToOpenWhenDateTimeClicked", "com.example.maps").commit();
		mainActivity.actionBarTitleTextView.performClick();
		assertEquals("com.example.maps", startedPackage(mainActivity));
	}

	@Test
	public void longPressChoosesTheAppToOpen() {
		MainActivity mainActivity = start();
		// A long press puts the list in a choosing state: the next app tapped is stored instead of
		// launched.
		mainActivity.actionBarTitleTextView.performLongClick();
		assertEquals("Select app to be opened when date/time is clicked", ShadowToast.getTextOfLatestToast());
		tap(mainActivity, "calculator", false);
		assertEquals("com.example.calculator", preferences().getString("appToOpenWhenDateTimeClicked", ""));
		assertEquals("calculator will be opened when date/time is clicked", ShadowToast.getTextOfLatestToast());
		assertNull(startedPackage(mainActivity));

		mainActivity.actionBarTitleTextView.performClick();
		assertEquals("com.example.calculator", startedPackage(mainActivity));
	}

	@Test
	public void sizeDialogSetsTheSize() {
		// Size 22 is stored before start; the dialog then opens on item 3.
		preferences().edit().putInt("actionBarTextSize", 22).commit();
		MainActivity mainActivity = start();
		assertDate(mainActivity, "EEE MMMM d,");
		menu(mainActivity, R.id.actionBarTextSize);
		// "Very large", 30
		assertEquals(3, choose(5, AlertDialog.BUTTON_NEUTRAL));
		assertEquals(30, preferences().getInt("actionBarTextSize", 0));
		assertEquals(30f, mainActivity.actionBarTitleTextView.getTextSize(), 0.01);
		// At size 30 the title switches to the short month name "MMM".
		assertDate(mainActivity, "EEE MMM d,");

		menu(mainActivity, R.id.actionBarTextSize);
		// The dialog now opens on item 5, the 30 just saved; Cancel keeps 30, leaves the title as
		// it was, and toasts "Cancelled".
		assertEquals(5, choose(0, AlertDialog.BUTTON_NEGATIVE));
		assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
		assertEquals(30, preferences().getInt("actionBarTextSize", 0));
		assertEquals(30f, mainActivity.actionBarTitleTextView.getTextSize(), 0.01);
	}

	@Test
	public void colourDialogsSetTheColours() {
		// Maps is pinned before start so the pinned colour can be seen on it.
		preferences().edit().putBoolean(AppListTest.MAPS, true).commit();
		MainActivity mainActivity = start();
		menu(mainActivity, R.id.actionBarColor);
		// from "Light grey" to "Red"
		assertEquals(6, choose(8, AlertDialog.BUTTON_NEUTRAL));
		// The chosen colour is stored and applied to the title at once.
		assertEquals(0xffff0000, preferences().getInt("actionBarTextColor", 0));
		assertEquals(0xffff0000, mainActivity.actionBarTitleTextView.getCurrentTextColor());

		menu(mainActivity, R.id.pinnedAppColor);
		// from "Cyan" to "Yellow"
		assertEquals(2, choose(10, AlertDialog.BUTTON_NEUTRAL));
		assertEquals(0xffffff00, preferences().getInt("pinnedColor", 0));
		// The pinned colour shows on Maps without restarting.
		assertEquals(0xffffff00, shown(mainActivity, "Maps").getCurrentTextColor());

		menu(mainActivity, R.id.unpinnedAppColor);
		// from "White" to "Green"
		assertEquals(9, choose(5, AlertDialog.BUTTON_NEUTRAL));
		assertEquals(0xff00ff00, preferences().getInt("unpinnedColor", 0));
		assertEquals(0xff00ff00, shown(mainActivity, "Clock").getCurrentTextColor());
		// Changing the unpinned colour leaves the pinned Maps yellow.
		assertEquals(0xffffff00, shown(mainActivity, "Maps").getCurrentTextColor());
	}

	@Test
	public void scrollingHidesTheDateTimeWhenSetTo() {
		installMany();
		MainActivity mainActivity = start();
		// With the default setting, scrolling down 2000 px keeps the bar shown.
		mainActivity.recyclerView.scrollBy(0, 2000);
		idle();
		assertTrue(mainActivity.getActionBar().isShowing());
		// Scrolls back past the top to reset the position.
		mainActivity.recyclerView.scrollBy(0, -100000);

		// The item stores shouldHideActionBarWhenScrolling as true.
		menu(mainActivity, R.id.showActionBarWhenScrolling);
		assertTrue(preferences().getBoolean("shouldHideActionBarWhenScrolling", false));
		mainActivity.recyclerView.scrollBy(0, 2000);
		idle();
		// Now scrolling down hides the bar, and scrolling back to the top shows it again.
		assertFalse(mainActivity.getActionBar().isShowing());
		mainActivity.recyclerView.scrollBy(0, -100000);
		idle();
		assertTrue(mainActivity.getActionBar().isShowing());
	}

	@Test
	public void timeTicksRefreshTheDateTimeWhileResumed() {
		MainActivity mainActivity = start();
		// Clearing the text makes the refresh by the tick visible.
		mainActivity.actionBarTitleTextView.setText("");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertDate(mainActivity, "EEE MMMM d,");

		// After pause the tick is ignored and the text stays empty; controller is the one start
		// stored.
		controller.pause();
		mainActivity.actionBarTitleTextView.setText("");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		assertEquals("", mainActivity.actionBarTitleTextView.getText().toString());
	}
}
