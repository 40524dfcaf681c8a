/*
 * Shows installed apps as a home-screen list and keeps a date/time line in the action bar.
 * onCreate reads display preferences into fields, registers a package-change receiver and starts
 * MyTask. MyTask queries every launcher activity on a background thread, splits the results into
 * pinned and unpinned 'label|package|class' entries by preference keys, and
 * sortPinnedAndUnpinnedApps builds four index-aligned lists that showAppsRecyclerView passes to
 * the adapter. Taps, long taps, menu items and dialogs change fields and preferences, then rebuild
 * the whole list view by calling showAppsRecyclerView again. A time-tick receiver registered in
 * onResume and unregistered in onPause keeps the date/time current.
 */
package org.telbenor.basiclauncher;

import android.animation.ObjectAnimator;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewConfigurationCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity's state lives in instance fields and the default SharedPreferences. Most methods
 * expect onCreate to have set packageManager and preferences, and the list handlers expect MyTask
 * to have built the display lists.
 */
public class MainActivity extends Activity {

	/**
	 * Shown in the About dialog text.
	 */
	String version = "1.14";

	PackageManager packageManager;
	/**
	 * Registered in onCreate and unregistered in onDestroy; each package add or full removal
	 * reruns the whole scan.
	 */
	PackageChangedReceiver packageChangedReceiver;
	/**
	 * A new instance is created and registered on each onResume and unregistered in onPause.
	 */
	TimeTickReceiver timeTickReceiver;

	/**
	 * Entries are 'label|package|class' strings. MyTask rebuilds both lists from scratch, and the
	 * pin and unpin handlers move one entry between them.
	 */
	ArrayList<String> pinnedInstalledAppsNamesAndPackages;
	ArrayList<String> unpinnedInstalledAppsNamesAndPackages;
	/**
	 * Index-aligned with the three lists below: adapter position i refers to element i of each, so
	 * all four are appended together.
	 */
	ArrayList<String> arrayListInstalledAppsNamesAndPackages;	   //pinned and unpinned apps combined into one list
	/**
	 * Display labels, with ' (Hide)' appended to hidden apps while hide mode is on.
	 */
	ArrayList<String> arrayListInstalledAppsNames;
	/**
	 * Holds null where an activity's icon could not be loaded, so the indexes stay aligned.
	 */
	ArrayList<Drawable> arrayListInstalledAppsIcons;
	ArrayList<Boolean> arrayListIsPinned;
	/**
	 * Also stops onResume and showInstalledAppsRecyclerView from reading the lists while a scan is
	 * replacing them.
	 */
	boolean hasFinishedParsingInstalledPackages = false;            //so we can run loadPackagesInBackground() more than once, after new apps install or uninstall

	TextView actionBarTitleTextView;
	/**
	 * Rebuilt in startTimer; the size dialog also replaces the date formatter when the text size
	 * changes.
	 */
	DateTimeFormatter dateFormatter;
	DateTimeFormatter timeFormatter;

	SharedPreferences preferences;
	/**
	 * Set by a long tap on the date/time; the next app tap stores that app's package instead of
	 * launching it, then clears the flag.
	 */
	boolean isWaitingForAppSelection = false;

	View scrollHandleLeft;
	View scrollHandleRight;
	RecyclerView recyclerView;
	LinearLayoutManager linearLayoutManager;
	RelativeLayout packagesRecyclerViewLayout;
	/**
	 * Height of the right scroll handle, read once after each layout pass that follows a rebuild;
	 * while it is 0 the handle touch math finds no valid range and does nothing.
	 */
	int scrollHandleHeight = 0;
	MyRecyclerViewAdapter adapter;

	/**
	 * Shared by all three colour dialogs; each Update button stores whatever the last spinner
	 * selection wrote here.
	 */
	int newColor = 0;					// used in updating date/time and app colors
	int newSize = 0;					// used in updating date/time size
	/**
	 * First visible item at the last scroll event that passed the small-scroll filter.
	 */
	int previousScrollPosition = 0;		// used in hiding/showing action bar
	int paddingForEdgeToEdgeDisplay = 0;


	// preference data
	boolean shouldHideActionBarWhenScrolling = false;
	boolean showTwoColumnDisplay = false;
	boolean showBlackBackground = false;
	boolean hasShownDefaultLauncherMessage = false;
	/**
	 * While true, hidden apps stay in the list with ' (Hide)' appended and a tap toggles their
	 * hidden state. This mode is not persisted.
	 */
	boolean isSelectingAppsToHide = false;				// can select which app(s) to hide from the menu
	boolean showGoogleOnRightSwipe = false;

	/**
	 * Loaded from preferences in onCreate with the same values as defaults, and changed by the
	 * size and colour dialogs.
	 */
	static int ACTIONBAR_TEXT_SIZE = 20;
	static int ACTIONBAR_TEXT_COLOR = Color.LTGRAY;
	static int PINNED_COLOR = Color.CYAN;
	static int UNPINNED_COLOR = Color.WHITE;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		//needed so that when a user installs or uninstalls an app, we can show the app list updated.
        packageChangedReceiver = new PackageChangedReceiver();
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        IntentFilter filter = new IntentFilter();
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED);
        registerReceiver(packageChangedReceiver, filter);

		packageManager = getPackageManager();

		// Preferences are read before any view is built, since the window colours, the action bar
		// text and the scan all depend on them.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		shouldHideActionBarWhenScrolling = preferences.getBoolean("shouldHideActionBarWhenScrolling", false);
		showTwoColumnDisplay = preferences.getBoolean("showTwoColumnDisplay", false);
		showBlackBackground = preferences.getBoolean("showBlackBackground", false);
		hasShownDefaultLauncherMessage = preferences.getBoolean("hasShownDefaultLauncherMessage", false);
		showGoogleOnRightSwipe = preferences.getBoolean("showGoogleOnRightSwipe", false);
		ACTIONBAR_TEXT_SIZE = preferences.getInt("actionBarTextSize", 20);
		ACTIONBAR_TEXT_COLOR = preferences.getInt("actionBarTextColor", Color.LTGRAY);
		PINNED_COLOR = preferences.getInt("pinnedColor", Color.CYAN);
		UNPINNED_COLOR = preferences.getInt("unpinnedColor", Color.WHITE);

		// Only acts on API 35 and above.
		bypassEdgeToEdge();

		// The same colour switch is repeated in onOptionsItemSelected when the background option
		// is toggled.
		if (showBlackBackground) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
			getWindow().setStatusBarColor(Color.BLACK);
			getWindow().setNavigationBarColor(Color.BLACK);
		} else {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
			getWindow().setNavigationBarColor(Color.TRANSPARENT);
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}

		// Shows only the custom view, so the action bar carries the date/time text and no title.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.action_bar_title_layout);
		actionBarTitleTextView = findViewById(R.id.actionBarTitleTextView);

		actionBarTitleTextView.setTextSize(ACTIONBAR_TEXT_SIZE);
		actionBarTitleTextView.setTextColor(ACTIONBAR_TEXT_COLOR);

		actionBarTitleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty string means no app has been chosen through the long-tap flow.
				String clockPackage = preferences.getString("appToOpenWhenDateTimeClicked", "");

				// Order of choice: the chosen app, then each of two fixed clock packages. An
				// installed package with no launch intent falls through to the next; if none works
				// the tap does nothing.
				if (!clockPackage.equals("")) {
					Intent clockIntent = packageManager.getLaunchIntentForPackage(clockPackage);
					if (clockIntent != null) {
						startActivity(clockIntent);
						return;
					}
				}
				if (isPackageInstalled("com.google.android.deskclock")) {
					Intent googleClockIntent = packageManager.getLaunchIntentForPackage("com.google.android.deskclock");
					if (googleClockIntent != null) {
						startActivity(googleClockIntent); 
						return;
                    }
				}
				if (isPackageInstalled("com.sec.android.app.clockpackage")) {
					Intent samsungClockIntent = packageManager.getLaunchIntentForPackage("com.sec.android.app.clockpackage");
					if (samsungClockIntent != null) {
                        startActivity(samsungClockIntent);
                    }
				}
			}
		});
		
		// Returning true consumes the long tap so no click follows. The choice itself is made and
		// stored in onItemClicked.
		actionBarTitleTextView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					Toast.makeText(MainActivity.this, "Select app to be opened when date/time is clicked", Toast.LENGTH_LONG).show();
					isWaitingForAppSelection = true;
					return true;
				}
			}
		);
		
		// The list view first appears when MyTask finishes, in onPostExecute; until then no
		// content view is set.
		loadPackagesInBackground();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registers a fresh tick receiver and redraws the date/time, since no ticks were received
		// while paused.
		startTimer();

		// On first launch the scan may still be running; then MyTask's onPostExecute shows the
		// list instead.
		if (hasFinishedParsingInstalledPackages) {
			showInstalledAppsRecyclerView();
		}

		// The reminder shows once: the flag is committed to preferences so it survives restarts.
		if (!isHomeApp() && !hasShownDefaultLauncherMessage) {
			Toast.makeText(this, "Change default launcher from main menu", Toast.LENGTH_LONG).show();
			hasShownDefaultLauncherMessage = true;
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("hasShownDefaultLauncherMessage", true);
			editor.commit();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Balances the registerReceiver call that startTimer makes from onResume.
		unregisterReceiver(timeTickReceiver);
	}
	
	@Override
	protected void onDestroy(){
		// Balances the registration made in onCreate.
		unregisterReceiver(packageChangedReceiver);
		super.onDestroy();
	}
    
    
	/**
	 * A lookup by name that throws NameNotFoundException counts as not installed; flags 0 asks for
	 * no extra data.
	 */
	private boolean isPackageInstalled(String packageName) {
		try {
			packageManager.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	
	/**
	 * Starts a scan on a background thread; its result reaches the screen through onPostExecute.
	 */
	void loadPackagesInBackground() {
		new MyTask().execute();
	}

	
	/**
	 * doInBackground does the package queries and label lookups off the UI thread; onPostExecute
	 * then runs on the UI thread and builds the view from the fields it filled.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {

			// Clearing it first keeps onResume from showing the lists while they are being
			// replaced.
			hasFinishedParsingInstalledPackages = false;						//so we can rerun program more than once

			// New lists are assigned rather than cleared, so the adapter keeps the lists it was
			// given until the view is rebuilt.
			unpinnedInstalledAppsNamesAndPackages = new ArrayList<String>();
			pinnedInstalledAppsNamesAndPackages = new ArrayList<String>();

			String appName = "";
			String pkgName = "";
			String className = "";
			String appAndPackageName = "";
			String nameAndPackageAndClass = "";

			// ACTION_MAIN with CATEGORY_LAUNCHER matches each activity a launcher may list, so one
			// package can contribute several entries, one per activity.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(mainIntent, 0);

			for (ResolveInfo resolveInfo : resolveInfoList) {
				ActivityInfo activityInfo = resolveInfo.activityInfo;
				pkgName = activityInfo.packageName;
				className = activityInfo.name;

				try {
					ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
					applicationInfo.loadLabel(packageManager);	//used to check app is OK, will not be used for UI

					appName = activityInfo.loadLabel(packageManager).toString();			//this is the name used for the UI dispay in app list
					// Example: label Maps, package com.example.maps, class com.example.maps.Main
					// give 'Maps|com.example.maps' and
					// 'Maps|com.example.maps|com.example.maps.Main'.
					appAndPackageName = appName + "|" + pkgName;
					nameAndPackageAndClass = appName + "|" + pkgName + "|" + className;

					// A pin stored under either the two-part or the three-part key counts; a
					// missing key reads as false.
					boolean isPinned = preferences.getBoolean(appAndPackageName, false);
					if (!isPinned) isPinned = preferences.getBoolean(nameAndPackageAndClass, false);

					if (isPinned) {
						pinnedInstalledAppsNamesAndPackages.add(nameAndPackageAndClass);
					} else {
						unpinnedInstalledAppsNamesAndPackages.add(nameAndPackageAndClass);
					}
				} catch (PackageManager.NameNotFoundException e) {
					// A package that cannot be found between the query and this lookup is logged
					// and left out of both lists.
					Log.d("BL_", "Package not found: " + pkgName, e);
				}

			}

			// This runs on the background thread, so sortPinnedAndUnpinnedApps posts its icon
			// failure Toast to the UI thread.
			sortPinnedAndUnpinnedApps();
			// Set only after the four display lists are complete.
			hasFinishedParsingInstalledPackages = true;
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);

			// Replaces the whole content view with a list built from the fresh display lists.
			if (hasFinishedParsingInstalledPackages) {
				showAppsRecyclerView(arrayListInstalledAppsIcons, arrayListInstalledAppsNames, arrayListIsPinned);
			}
		}
	}

	
	/**
	 * Sorts each source list case-insensitively on the whole entry string, so by label first, then
	 * package and class, and rebuilds the four display lists with pinned entries first. Hidden
	 * apps are left out unless hide mode is on. Called from the background scan and, on the UI
	 * thread, from pin, unpin and the hide-mode toggle.
	 */
	void sortPinnedAndUnpinnedApps() {
		Collections.sort(pinnedInstalledAppsNamesAndPackages, String.CASE_INSENSITIVE_ORDER);
		Collections.sort(unpinnedInstalledAppsNamesAndPackages, String.CASE_INSENSITIVE_ORDER);

		// Capacity is the total of both lists; with hidden apps left out the lists end up shorter.
		arrayListInstalledAppsNamesAndPackages = new ArrayList<String>(pinnedInstalledAppsNamesAndPackages.size() + unpinnedInstalledAppsNamesAndPackages.size());
		arrayListInstalledAppsNames = new ArrayList<String>(pinnedInstalledAppsNamesAndPackages.size() + unpinnedInstalledAppsNamesAndPackages.size());
		arrayListInstalledAppsIcons = new ArrayList<Drawable>(pinnedInstalledAppsNamesAndPackages.size() + unpinnedInstalledAppsNamesAndPackages.size());
		arrayListIsPinned = new ArrayList<Boolean>(pinnedInstalledAppsNamesAndPackages.size() + unpinnedInstalledAppsNamesAndPackages.size());

		for (int i = 0; i < pinnedInstalledAppsNamesAndPackages.size(); i++) {
			String pkgName = "";
			String className = "";
			String appAndPackageName = "";
			String packageAndClassName = "";

			String nameAndPackageAndClassTemp = pinnedInstalledAppsNamesAndPackages.get(i);

			// Example: 'Maps|com.example.maps|com.example.maps.Main' gives 'Maps|com.example.maps'
			// (up to the last bar) and 'com.example.maps|com.example.maps.Main' (after the first
			// bar), which is then split at its first bar into package and class.
			appAndPackageName = nameAndPackageAndClassTemp.substring(0, nameAndPackageAndClassTemp.lastIndexOf("|"));
			packageAndClassName = nameAndPackageAndClassTemp.substring(nameAndPackageAndClassTemp.indexOf("|") + 1);
			pkgName = packageAndClassName.substring(0, packageAndClassName.indexOf("|"));
			className = packageAndClassName.substring(packageAndClassName.indexOf("|") + 1);

			// Hidden state is read under 'H' plus either key, the same two-key lookup used for
			// pins.
			boolean isHidden = preferences.getBoolean("H" + appAndPackageName, false);
			if (!isHidden) isHidden = preferences.getBoolean("H" + nameAndPackageAndClassTemp, false);

			// In hide mode every app is listed so hidden ones can be toggled back.
			if (isSelectingAppsToHide || !isHidden) {
				arrayListInstalledAppsNamesAndPackages.add(nameAndPackageAndClassTemp);
				// The label is the text before the first bar, e.g. 'Maps', plus ' (Hide)' when
				// hidden; the hide toggle strips that seven-character suffix.
				arrayListInstalledAppsNames.add(nameAndPackageAndClassTemp.substring(0, nameAndPackageAndClassTemp.indexOf("|")) + (isHidden ? " (Hide)" : ""));

				try {
					final ComponentName componentName = new ComponentName(pkgName, className);
					// The icon is loaded per activity, so two launcher activities of one package
					// can show different icons.
					ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
					arrayListInstalledAppsIcons.add(activityInfo.loadIcon(packageManager));
				} catch (PackageManager.NameNotFoundException e) {
					// The Toast is posted to the UI thread because this may run inside
					// doInBackground; adding null keeps the four lists aligned.
					runOnUiThread(() -> Toast.makeText(MainActivity.this, "Cannot load app icon", Toast.LENGTH_LONG).show());
					arrayListInstalledAppsIcons.add(null);
				}

				// Appended last, so each included app adds exactly one element to every list.
				arrayListIsPinned.add(true);
			}

		}
		// Same steps as the pinned loop, marking entries unpinned.
		for (int i = 0; i < unpinnedInstalledAppsNamesAndPackages.size(); i++) {
			String pkgName = "";
			String className = "";
			String appAndPackageName = "";
			String packageAndClassName = "";


			String nameAndPackageAndClassTemp = unpinnedInstalledAppsNamesAndPackages.get(i);

			appAndPackageName = nameAndPackageAndClassTemp.substring(0, nameAndPackageAndClassTemp.lastIndexOf("|"));
			packageAndClassName = nameAndPackageAndClassTemp.substring(nameAndPackageAndClassTemp.indexOf("|") + 1);
			pkgName = packageAndClassName.substring(0, packageAndClassName.indexOf("|"));
			className = packageAndClassName.substring(packageAndClassName.indexOf("|") + 1);

			boolean isHidden = preferences.getBoolean("H" + appAndPackageName, false);
			if (!isHidden) isHidden = preferences.getBoolean("H" + nameAndPackageAndClassTemp, false);

			if (isSelectingAppsToHide || !isHidden) {
				arrayListInstalledAppsNamesAndPackages.add(nameAndPackageAndClassTemp);
				arrayListInstalledAppsNames.add(nameAndPackageAndClassTemp.substring(0, nameAndPackageAndClassTemp.indexOf("|")) + (isHidden ? " (Hide)" : ""));

				try {
					final ComponentName componentName = new ComponentName(pkgName, className);
					ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
					arrayListInstalledAppsIcons.add(activityInfo.loadIcon(packageManager));
				} catch (PackageManager.NameNotFoundException e) {
					runOnUiThread(() -> Toast.makeText(MainActivity.this, "Cannot load app icon", Toast.LENGTH_LONG).show());
					arrayListInstalledAppsIcons.add(null);
				}

				arrayListIsPinned.add(false);
			}
		}
	}

	/**
	 * Replaces the content view with a new layout, list, adapter and handlers on each call, so any
	 * change to colours, columns, swipe or pins is applied by calling it again. The three lists go
	 * to the adapter and appNames is also captured by the click handler, which edits it in place
	 * for hide toggles.
	 */
	void showAppsRecyclerView(final ArrayList<Drawable> icons, final ArrayList<String> appNames, final ArrayList<Boolean> isPinned) {
		setContentView(R.layout.packages_recyclerview_layout);

		packagesRecyclerViewLayout = findViewById(R.id.packages_recyclerview_layout);

		// Set on every call because setContentView inflates a fresh layout each time.
		if (showBlackBackground) {
			packagesRecyclerViewLayout.setBackground(new ColorDrawable(Color.BLACK));
        } else {
            packagesRecyclerViewLayout.setBackground(new ColorDrawable(Color.TRANSPARENT));
        }

		// Captured once; the scroll handles use this count until the next rebuild.
		final int appCount = icons.size();
		scrollHandleLeft = findViewById(R.id.scrollHandleLeft);
		// Both handles use the same math; only the lower half of a handle responds, with its
		// bottom edge mapped to the top of the list.
		scrollHandleLeft.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int y = (int) event.getY();
					// range counts up from the handle's bottom edge. Example: handle 1000 px tall,
					// 100 apps, touch at y 900 gives range 100 and position 2*100*100/1000 = 20; y
					// 501 gives range 499 and position 99. Touches in the upper half, or while the
					// height is still 0, are ignored.
					int range = scrollHandleHeight - y;
					if (range > 0 && range < scrollHandleHeight / 2) {
						int adapterPosition = (2 * range * appCount) / scrollHandleHeight;
						recyclerView.getLayoutManager().scrollToPosition(adapterPosition);
					}
					// Every touch is consumed, so events never pass to views below the handle.
					return true;
				}
			});

		scrollHandleRight = findViewById(R.id.scrollHandleRight);
		scrollHandleRight.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int y = (int) event.getY();
					int range = scrollHandleHeight - y;
					if (range > 0 && range < scrollHandleHeight / 2) {
						int adapterPosition = (2 * range * appCount) / scrollHandleHeight;
						recyclerView.getLayoutManager().scrollToPosition(adapterPosition);
					}
					return true;
				}
			});

		recyclerView = findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Two columns when the display is wider than it is tall, or when the preference forces it
		// in portrait.
		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		boolean drawTwoColumnLayout = (getWindowManager().getDefaultDisplay().getWidth() > screenHeight) || showTwoColumnDisplay;

		// Callback positions index arrayListInstalledAppsNamesAndPackages, which is aligned with
		// the lists given to the adapter.
		adapter = new MyRecyclerViewAdapter(this, icons, appNames, isPinned, drawTwoColumnLayout, new MyRecyclerViewAdapter.AdapterCallback() {
				@Override
				public void onItemClicked(Integer position) {
					String nameAndPackage = "";
					String packageName = "";
					String className = "";
					String appName = "";

					// Splits the entry at its first two bars into label, package and class.
					nameAndPackage = arrayListInstalledAppsNamesAndPackages.get(position);
					appName = nameAndPackage.substring(0, nameAndPackage.indexOf("|"));
					nameAndPackage = nameAndPackage.substring(nameAndPackage.indexOf("|") + 1);
					packageName = nameAndPackage.substring(0, nameAndPackage.indexOf("|"));
					className = nameAndPackage.substring(nameAndPackage.indexOf("|") + 1);

					// A tap does one of three things, checked in order: finish the date/time app
					// choice, toggle the hidden state in hide mode, or launch the activity.
					if (isWaitingForAppSelection) {
						Toast.makeText(MainActivity.this, appName + " will be opened when date/time is clicked", Toast.LENGTH_LONG).show();
						isWaitingForAppSelection = false;

						SharedPreferences.Editor editor = preferences.edit();
						// Only the package is stored; the date/time click later asks for that
						// package's launch intent, not this exact activity.
						editor.putString("appToOpenWhenDateTimeClicked", packageName);
						editor.commit();
					} else if (isSelectingAppsToHide) {
                        String nameAndPackageAndClass = arrayListInstalledAppsNamesAndPackages.get(position);
                        String appAndPackageName = nameAndPackageAndClass.substring(0, nameAndPackageAndClass.lastIndexOf("|"));
                        // This holds the new hidden state, the inverse of what is stored under
                        // either key. It is then stored under the full three-part key alone.
                        boolean isHidden = !(preferences.getBoolean("H" + nameAndPackageAndClass, false) || preferences.getBoolean("H" + appAndPackageName, false));

                        String onScreenAppName = appNames.get(position);
                        if (isHidden) {
                            onScreenAppName += " (Hide)";
							Toast.makeText(MainActivity.this, appName + " will be hidden", Toast.LENGTH_LONG).show();
                        } else {
							// Drops the seven characters of ' (Hide)', which are present because
							// the stored state said hidden when this label was built.
							onScreenAppName = onScreenAppName.substring(0, onScreenAppName.length() - 7);
							Toast.makeText(MainActivity.this, appName + " no longer hidden", Toast.LENGTH_LONG).show();
						}
						// The label changes in place; the entry keeps its position until the list
						// is rebuilt, and hidden apps drop out when normal mode resumes.
						appNames.set(position, onScreenAppName);
                        adapter.notifyDataSetChanged();		//so it shows we have added '(Hide)' to the app name

						SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("H" + nameAndPackageAndClass, isHidden);
                        // Removing the two-part key keeps it from re-hiding the app once the
                        // three-part key reads false.
                        editor.remove("H" + appAndPackageName);
                        editor.commit();
                    } else {

                        // Starts the exact listed activity; FLAG_ACTIVITY_NEW_TASK puts it in its
                        // own task rather than the launcher's.
                        ComponentName componentName = new ComponentName(packageName, className);
                        Intent launchAppIntent = new Intent();
                        launchAppIntent.setComponent(componentName);
                        launchAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(launchAppIntent);
                        } catch (Exception e) {
                            Toast.makeText(MainActivity.this, "Cannot launch app", Toast.LENGTH_LONG).show();
                        }
                    }
				}

				@Override
				public void onItemLongClicked(Integer position) {
					String nameAndPackageAndClass = arrayListInstalledAppsNamesAndPackages.get(position);
					String appAndPackageName = nameAndPackageAndClass.substring(0, nameAndPackageAndClass.lastIndexOf("|"));
					// As in the scan, a pin under the older two-part key counts too, and an unpin
					// removes both keys.
					boolean isPinned = preferences.getBoolean(nameAndPackageAndClass, false) || preferences.getBoolean(appAndPackageName, false);

					SharedPreferences.Editor editor = preferences.edit();

					if (isPinned) {
						// The source lists are updated and the view rebuilt before the preference
						// is written; later scans read the same keys.
						restoreAppToOriginalPosition(position);
						Toast.makeText(MainActivity.this, "Unpinned", Toast.LENGTH_LONG).show();
						editor.remove(nameAndPackageAndClass);
						editor.remove(appAndPackageName);
					} else {
						moveAppToTopOfScreen(position);
						Toast.makeText(MainActivity.this, "Pinned to top", Toast.LENGTH_LONG).show();
						editor.putBoolean(nameAndPackageAndClass, true);  //true will automatically overwrite existing Preferences key value
					}
					// commit writes synchronously, so a rescan started by a package change sees
					// the new pin state.
					editor.commit();
				}
			});
		
		adapter.setRecycledViewPool(new RecyclerView.RecycledViewPool());
		recyclerView.setAdapter(adapter);
		// Focus gives key and rotary input to the list.
		recyclerView.requestFocus();
		recyclerView.setOnGenericMotionListener(new View.OnGenericMotionListener() {
			@Override
			public boolean onGenericMotion(View view, MotionEvent motionEvent) {
				// Only rotary-encoder scroll events are handled; the axis value is negated and
				// scaled by the system's vertical scroll factor to get pixels. Other events return
				// false so default handling continues.
				if (motionEvent.getAction() == MotionEvent.ACTION_SCROLL && motionEvent.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER)) {
					view.scrollBy(0, Math.round(-motionEvent.getAxisValue(MotionEvent.AXIS_SCROLL)*ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(MainActivity.this),MainActivity.this)));
					return true;
				} else {
					return false;
				}
			}
			} 
		);

		// The manager set just above, kept for the scroll listener.
		linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
		
		
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					
					// The preference is checked on each scroll event, so toggling it from the menu
					// takes effect without a rebuild.
					if (!shouldHideActionBarWhenScrolling) {
						return;
					}
					
					int currentScrollPosition = linearLayoutManager.findFirstVisibleItemPosition();

					// Example: from 0, a first visible item of 1 or 2 is ignored and previous
					// stays 0; reaching 3 hides the bars. Moving from 5 to 6 is ignored. A return
					// to 0 always passes, since the filter only applies above 0.
					if (currentScrollPosition > 0 && Math.abs(currentScrollPosition - previousScrollPosition) <= 2) {
						return;	// ignore small scrolls when hiding/showing action bar
					}

					// On API 30 and above the status bar is hidden too through the insets
					// controller; older versions hide only the action bar.
					if (currentScrollPosition > 0 && previousScrollPosition == 0) {
						//hide status bar and action bar when we first scroll up
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars());
							getActionBar().hide();
						} else {
							getActionBar().hide();
						}
					}

					if (currentScrollPosition == 0 && previousScrollPosition > 0) {
						//show status bar and action bar when we are back at position zero
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
							getWindow().getDecorView().getWindowInsetsController().show(WindowInsets.Type.statusBars());
						}
						getActionBar().show();
					}

					// Not updated for filtered events, so slow scrolling builds up until the
					// difference exceeds 2.
					previousScrollPosition = currentScrollPosition;
				}
			});
			
			
		// Attached only when the preference is on; toggling it rebuilds the view, which attaches
		// or omits the handler.
		if (showGoogleOnRightSwipe) {
			// No drag directions and only right swipes; onMove returning false means rows cannot
			// be reordered.
			ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
					@Override
					public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
						return false;
					}
					@Override
					public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
						if (direction == ItemTouchHelper.RIGHT) {
							Intent searchIntent = packageManager.getLaunchIntentForPackage("com.google.android.googlequicksearchbox");

							if (searchIntent == null) {
								Toast.makeText(MainActivity.this, "Google app not available", Toast.LENGTH_LONG).show();
							} else {
								startActivity(searchIntent);
							}
						}
						// ItemTouchHelper treats a swiped row as gone; notifying a change redraws
						// it in place.
						adapter.notifyItemChanged(viewHolder.getAdapterPosition());   // get back main menu ready for when we return
					}

					@Override
					public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

						// The root view is moved, so the whole screen slides and fades, not one
						// row.
						View itemView = recyclerView.getRootView();

						if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {  
							itemView.setTranslationX(dX);		// as main menu only moves horizontally that is all we do
							// Example: dX 270 on a 1080 px wide list gives alpha 1 - 270/1080 =
							// 0.75.
							itemView.setAlpha(1 - Math.abs(dX) / recyclerView.getWidth());

							//slowly return menu back to original position and alpha
							ObjectAnimator.ofFloat(itemView, "translationX", 0f).setDuration(300).start();
							// A new pair of animators starts on each draw call, pulling the view
							// back to rest over 300 ms.
							ObjectAnimator.ofFloat(itemView, "alpha", 1.0f).setDuration(300).start();

						}
						// The default drawing still translates the swiped row itself.
						super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
					}
				};

			new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);
		}

		// The handle height is known only after layout, so it is read in a global layout listener.
		ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed first so the read runs once per rebuilt view.
						recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

						scrollHandleHeight = scrollHandleRight.getHeight();
					}
				});
		}
	}

	/**
	 * Rebuilds the list from the current display lists after menu and dialog changes; during a
	 * scan the flag is false and a Toast shows instead.
	 */
	void showInstalledAppsRecyclerView() {
		if (hasFinishedParsingInstalledPackages) {
			showAppsRecyclerView(arrayListInstalledAppsIcons, arrayListInstalledAppsNames, arrayListIsPinned);
		} else {
			Toast.makeText(MainActivity.this, "Unexpected error", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * position is in the combined list, which leaves out hidden apps outside hide mode, so the
	 * entry is removed from the unpinned list by its value rather than by position.
	 */
	void moveAppToTopOfScreen(int position) {
		String appNameAndPackageAndClass = arrayListInstalledAppsNamesAndPackages.get(position);

		unpinnedInstalledAppsNamesAndPackages.remove(appNameAndPackageAndClass);
		pinnedInstalledAppsNamesAndPackages.add(appNameAndPackageAndClass);

		// Re-sorting places the entry among the pinned apps, which come first.
		sortPinnedAndUnpinnedApps();
		showAppsRecyclerView(arrayListInstalledAppsIcons, arrayListInstalledAppsNames, arrayListIsPinned);

		// Scrolls to the top so the newly pinned app is visible.
		recyclerView.getLayoutManager().scrollToPosition(0);
	}

	/**
	 * The entry returns to the unpinned list, where sorting puts it back in label order; the list
	 * is not scrolled.
	 */
	void restoreAppToOriginalPosition(int position) {
		String appNameAndPackageAndClass = arrayListInstalledAppsNamesAndPackages.get(position);

		// Removed by value, as a hidden pinned app before it shifts the positions.
		pinnedInstalledAppsNamesAndPackages.remove(appNameAndPackageAndClass);
		unpinnedInstalledAppsNamesAndPackages.add(appNameAndPackageAndClass);

		sortPinnedAndUnpinnedApps();
		showAppsRecyclerView(arrayListInstalledAppsIcons, arrayListInstalledAppsNames, arrayListIsPinned);
	}

	class TimeTickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTION_TIME_TICK is registered, which the system sends once a minute.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				displayTimer();
			}
		}
	}

	/**
	 * Each call registers a new receiver, paired with unregisterReceiver in onPause. The
	 * formatters are chosen here because the text size may have changed since the last resume.
	 */
	void startTimer() {
		timeTickReceiver = new TimeTickReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(timeTickReceiver, filter);

		// Above 26 sp the MEDIUM date style is used, at 26 and below the LONG style; the size
		// dialog applies the same rule.
		if (ACTIONBAR_TEXT_SIZE > 26) {
			dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
		} else {
			dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
		}

		timeFormatter = DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT);

		displayTimer();
	}

	void displayTimer() {
		// Reads the system clock each time, so the text is current on each tick.
		LocalDate  currentDate = LocalDate.now();
		LocalTime currentTime = LocalTime.now();

		DayOfWeek dayOfWeek = currentDate.getDayOfWeek();

		// the formatted date is shown without its last four characters
		int trimmedDateLength = currentDate.format(dateFormatter).length() - 4;

		// Day-of-week enum names are upper case, so WEDNESDAY becomes 'Wed': first letter kept,
		// next two lowercased, in English whatever the locale. Example: a 16-character formatted
		// date keeps its first 12 characters, followed by two spaces and the short time.
		actionBarTitleTextView.setText(dayOfWeek.toString().charAt(0) + dayOfWeek.toString().substring(1, 3).toLowerCase() + " " + currentDate.format(dateFormatter).substring(0, trimmedDateLength) + "  " + currentTime.format(timeFormatter));
	}

	/**
	 * Offers eight fixed sizes in a spinner. A selection only writes newSize; Update stores it,
	 * applies it to the text and formatter and redraws. Both buttons rebuild the list view.
	 */
	void showActionBarTextSizeDialog() {
		final int oldSize = ACTIONBAR_TEXT_SIZE;
		// Night mode is read from the configuration so the buttons can be given white text after
		// show().
		final boolean isUsingDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Date/time size");
		builder.setMessage("\nSet a size for the date/time");

		List<String> spinnerListData = new ArrayList<String>();		//must be list of String type
		spinnerListData.add("Smallest");
		spinnerListData.add("Smaller");
		spinnerListData.add("Normal");
		spinnerListData.add("Larger");
		spinnerListData.add("Even larger");
		spinnerListData.add("Very large");
		spinnerListData.add("Seriously large");
		spinnerListData.add("Largest");

		// The item order must match the switch below.
		ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line_18sp, spinnerListData);
		final Spinner spinner = new Spinner(this);

		spinner.setAdapter(arrayAdapter);

		// Preselects the stored size; a size not among these eight leaves the spinner at its first
		// item.
		if (oldSize == 16) spinner.setSelection(0);
		if (oldSize == 18) spinner.setSelection(1);
		if (oldSize == 20) spinner.setSelection(2);
		if (oldSize == 22) spinner.setSelection(3);
		if (oldSize == 26) spinner.setSelection(4);
		if (oldSize == 30) spinner.setSelection(5);
		if (oldSize == 34) spinner.setSelection(6);
		if (oldSize == 38) spinner.setSelection(7);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

					// Positions map to 16, 18, 20, 22, 26, 30, 34 and 38 sp.
					switch (position) {
						case 0: newSize = 16;
							break;
						case 1: newSize = 18;
							break;
						case 2: newSize = 20;
							break;
						case 3: newSize = 22;
							break;
						case 4: newSize = 26;
							break;
						case 5: newSize = 30;
							break;
						case 6: newSize = 34;
							break;
						case 7: newSize = 38;
							break;
						default: newSize = 20;
							break;
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> unused) {
					//do nothing
				}
			});

		builder.setView(spinner);

		builder.setNeutralButton("Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Toast.makeText(MainActivity.this, "Updated", Toast.LENGTH_LONG).show();

					SharedPreferences.Editor e = preferences.edit();
					ACTIONBAR_TEXT_SIZE = newSize;
					e.putInt("actionBarTextSize", ACTIONBAR_TEXT_SIZE);
					e.commit();

					actionBarTitleTextView.setTextSize(ACTIONBAR_TEXT_SIZE);
					// Example: choosing 30 switches the date to MEDIUM at once, matching what
					// startTimer would pick.
					if (ACTIONBAR_TEXT_SIZE > 26) {
						dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM);
					} else {
						dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.LONG);
					}
					// The list is rebuilt, then displayTimer redraws with the new formatter.
					showInstalledAppsRecyclerView();
                    displayTimer();         // refresh the date/time text immediately
				}
			});
			
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(MainActivity.this, "Cancelled", Toast.LENGTH_LONG).show();
					showInstalledAppsRecyclerView();
                }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		// getButton returns the buttons only after show(), so the colours are set afterwards.
		if (isUsingDarkMode) {
			alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
		}
	}

	/**
	 * Same flow as the size dialog with eleven opaque ARGB colours; Update stores the choice and
	 * applies it to the date/time text.
	 */
	void showActionBarTextColorsDialog() {
		final int oldColor = ACTIONBAR_TEXT_COLOR;
		final boolean isUsingDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Date/time colour");
		builder.setMessage("\nSet a colour for the date/time");

		List<String> spinnerListData = new ArrayList<String>();		//must be list of String type
		spinnerListData.add("Black");
		spinnerListData.add("Blue");
		spinnerListData.add("Cyan");
		spinnerListData.add("Dark grey");
		spinnerListData.add("Grey");
		spinnerListData.add("Green");
		spinnerListData.add("Light grey");
		spinnerListData.add("Magenta");
		spinnerListData.add("Red");
		spinnerListData.add("White");
		spinnerListData.add("Yellow");

		ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line_18sp, spinnerListData);
		final Spinner spinner = new Spinner(this);

		spinner.setAdapter(arrayAdapter);

		// The stored int is compared exactly, so a colour not in this table leaves the first item
		// selected.
		if (oldColor == 0xff000000) spinner.setSelection(0);
		if (oldColor == 0xff0000ff) spinner.setSelection(1);
		if (oldColor == 0xff00ffff) spinner.setSelection(2);
		if (oldColor == 0xff444444) spinner.setSelection(3);
		if (oldColor == 0xff888888) spinner.setSelection(4);
		if (oldColor == 0xff00ff00) spinner.setSelection(5);
		if (oldColor == 0xffcccccc) spinner.setSelection(6);
		if (oldColor == 0xffff00ff) spinner.setSelection(7);
		if (oldColor == 0xffff0000) spinner.setSelection(8);
		if (oldColor == 0xffffffff) spinner.setSelection(9);
		if (oldColor == 0xffffff00) spinner.setSelection(10);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {

					// Positions follow the label list: black, blue, cyan, dark grey, grey, green,
					// light grey, magenta, red, white, yellow.
					switch (position) {
						case 0: newColor = 0xff000000;
							break;
						case 1: newColor = 0xff0000ff;
							break;
						case 2: newColor = 0xff00ffff;
							break;
						case 3: newColor = 0xff444444;
							break;
						case 4: newColor = 0xff888888;
							break;
						case 5: newColor = 0xff00ff00;
							break;
						case 6: newColor = 0xffcccccc;
							break;
						case 7: newColor = 0xffff00ff;
							break;
						case 8: newColor = 0xffff0000;
							break;
						case 9: newColor = 0xffffffff;
							break;
						case 10: newColor = 0xffffff00;
							break;
						default: newColor = 0xff00ff00;
							break;
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> unused) {
					//do nothing
				}
			});

		builder.setView(spinner);

		builder.setNeutralButton("Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Toast.makeText(MainActivity.this, "Updated", Toast.LENGTH_LONG).show();

					SharedPreferences.Editor e = preferences.edit();
					// newColor is shared with the pinned and unpinned dialogs; it holds this
					// dialog's last spinner selection when Update is tapped.
					ACTIONBAR_TEXT_COLOR = newColor;
					e.putInt("actionBarTextColor", ACTIONBAR_TEXT_COLOR);
					e.commit();

					actionBarTitleTextView.setTextColor(ACTIONBAR_TEXT_COLOR);
					showInstalledAppsRecyclerView();
					displayTimer();         // refresh the date/time text immediately
				}
			});
			
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(MainActivity.this, "Cancelled", Toast.LENGTH_LONG).show();
					showInstalledAppsRecyclerView();
                }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		if (isUsingDarkMode) {
			alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
		}
	}

	/**
	 * Same colour table and flow as the date/time dialog; the choice goes to PINNED_COLOR and the
	 * pinnedColor preference, and the rebuilt list shows it.
	 */
	void showPinnedAppColorsDialog() {
		final int oldColor = PINNED_COLOR;
		final boolean isUsingDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Pinned app colour");
		builder.setMessage("\nSet a colour for pinned apps");

		List<String> spinnerListData = new ArrayList<String>();		//must be list of String type
		spinnerListData.add("Black");
		spinnerListData.add("Blue");
		spinnerListData.add("Cyan");
		spinnerListData.add("Dark grey");
		spinnerListData.add("Grey");
		spinnerListData.add("Green");
		spinnerListData.add("Light grey");
		spinnerListData.add("Magenta");
		spinnerListData.add("Red");
		spinnerListData.add("White");
		spinnerListData.add("Yellow");

		ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line_18sp, spinnerListData);
		final Spinner spinner = new Spinner(this);

		spinner.setAdapter(arrayAdapter);

		if (oldColor == 0xff000000) spinner.setSelection(0);
		if (oldColor == 0xff0000ff) spinner.setSelection(1);
		if (oldColor == 0xff00ffff) spinner.setSelection(2);
		if (oldColor == 0xff444444) spinner.setSelection(3);
		if (oldColor == 0xff888888) spinner.setSelection(4);
		if (oldColor == 0xff00ff00) spinner.setSelection(5);
		if (oldColor == 0xffcccccc) spinner.setSelection(6);
		if (oldColor == 0xffff00ff) spinner.setSelection(7);
		if (oldColor == 0xffff0000) spinner.setSelection(8);
		if (oldColor == 0xffffffff) spinner.setSelection(9);
		if (oldColor == 0xffffff00) spinner.setSelection(10);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

					switch (position) {
						case 0: newColor = 0xff000000;
							break;
						case 1: newColor = 0xff0000ff;
							break;
						case 2: newColor = 0xff00ffff;
							break;
						case 3: newColor = 0xff444444;
							break;
						case 4: newColor = 0xff888888;
							break;
						case 5: newColor = 0xff00ff00;
							break;
						case 6: newColor = 0xffcccccc;
							break;
						case 7: newColor = 0xffff00ff;
							break;
						case 8: newColor = 0xffff0000;
							break;
						case 9: newColor = 0xffffffff;
							break;
						case 10: newColor = 0xffffff00;
							break;
						default: newColor = 0xff00ff00;
							break;
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> unused) {
					//do nothing
				}
			});

		builder.setView(spinner);

		builder.setNeutralButton("Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Toast.makeText(MainActivity.this, "Updated", Toast.LENGTH_LONG).show();

					SharedPreferences.Editor e = preferences.edit();
					PINNED_COLOR = newColor;
					e.putInt("pinnedColor", PINNED_COLOR);
					e.commit();

					showInstalledAppsRecyclerView();		// update current screen to see new color
				}
			});
			
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(MainActivity.this, "Cancelled", Toast.LENGTH_LONG).show();
					showInstalledAppsRecyclerView();
                }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		if (isUsingDarkMode) {
			alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
		}
	}

	/**
	 * Same flow as the pinned dialog, for UNPINNED_COLOR and the unpinnedColor preference.
	 */
	void showUnpinnedAppColorsDialog() {
		final int oldColor = UNPINNED_COLOR;
		final boolean isUsingDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Unpinned app colour");
		builder.setMessage("\nSet a colour for unpinned apps");

		List<String> spinnerListData = new ArrayList<String>();		//must be list of String type
		spinnerListData.add("Black");
		spinnerListData.add("Blue");
		spinnerListData.add("Cyan");
		spinnerListData.add("Dark grey");
		spinnerListData.add("Grey");
		spinnerListData.add("Green");
		spinnerListData.add("Light grey");
		spinnerListData.add("Magenta");
		spinnerListData.add("Red");
		spinnerListData.add("White");
		spinnerListData.add("Yellow");

		ArrayAdapter arrayAdapter = new ArrayAdapter<String>(this, R.layout.simple_dropdown_item_1line_18sp, spinnerListData);
		final Spinner spinner = new Spinner(this);

		spinner.setAdapter(arrayAdapter);

		if (oldColor == 0xff000000) spinner.setSelection(0);
		if (oldColor == 0xff0000ff) spinner.setSelection(1);
		if (oldColor == 0xff00ffff) spinner.setSelection(2);
		if (oldColor == 0xff444444) spinner.setSelection(3);
		if (oldColor == 0xff888888) spinner.setSelection(4);
		if (oldColor == 0xff00ff00) spinner.setSelection(5);
		if (oldColor == 0xffcccccc) spinner.setSelection(6);
		if (oldColor == 0xffff00ff) spinner.setSelection(7);
		if (oldColor == 0xffff0000) spinner.setSelection(8);
		if (oldColor == 0xffffffff) spinner.setSelection(9);
		if (oldColor == 0xffffff00) spinner.setSelection(10);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

					switch (position) {
						case 0: newColor = 0xff000000;
							break;
						case 1: newColor = 0xff0000ff;
							break;
						case 2: newColor = 0xff00ffff;
							break;
						case 3: newColor = 0xff444444;
							break;
						case 4: newColor = 0xff888888;
							break;
						case 5: newColor = 0xff00ff00;
							break;
						case 6: newColor = 0xffcccccc;
							break;
						case 7: newColor = 0xffff00ff;
							break;
						case 8: newColor = 0xffff0000;
							break;
						case 9: newColor = 0xffffffff;
							break;
						case 10: newColor = 0xffffff00;
							break;
						default: newColor = 0xff00ff00;
							break;
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> unused) {
					//do nothing
				}
			});

		builder.setView(spinner);

		builder.setNeutralButton("Update", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					Toast.makeText(MainActivity.this, "Updated", Toast.LENGTH_LONG).show();

					SharedPreferences.Editor e = preferences.edit();
					UNPINNED_COLOR = newColor;
					e.putInt("unpinnedColor", UNPINNED_COLOR);
					e.commit();

					showInstalledAppsRecyclerView();		// update current screen to see new color
				}
			});
			
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(MainActivity.this, "Cancelled", Toast.LENGTH_LONG).show();
					showInstalledAppsRecyclerView();
                }
        });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		if (isUsingDarkMode) {
			alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
			alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
		}
	}

	/**
	 * Shows fixed tips in a padded TextView; OK rebuilds the list view.
	 */
	void showHelpDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Help");
		builder.setMessage("\nHere are some tips for using Basic Launcher");

		TextView textView = new TextView(this);
		textView.setText("1. Pin/unpin apps to the top of the list by long-tapping\n\n" +
						 "2. Hide/unhide apps by tapping 'Enable hide apps mode'. When done, tap " +
						 "'Resume normal mode'.\n\n" +
						 "3. Fast-scroll app list by moving finger up/down at the left or right edge of " +
						 "the bottom half of the screen\n\n" +
						 "4. Change the text colors or size of the date/time in the main menu\n\n" +
						 "5. Tap the date/time to open the Google clock app (if installed)\n\n" +
						 "6. Long-tap date/time to select custom app to open instead of clock\n\n" +
						 "7. Two column display is always shown in landscape mode. In portrait mode, " +
						 "by default apps are displayed in a single column. You can force a two " +
						 "column display by tapping the menu item.\n\n" +
						 "8. By default, the background is always transparent. On some devices (eg. " +
						 "Chromebooks) it is better to force a black background by tapping the " +
						 "menu item.\n\n");

		// setPadding takes pixels, so the side margin is 30 px on every screen density.
		textView.setPadding(30,0,30,0);
		builder.setView(textView);

		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
					showInstalledAppsRecyclerView();
                }
            });

		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		boolean isUsingDarkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
		if (isUsingDarkMode) {
			alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.WHITE);
		}
	}


	/**
	 * On API 35 and above opens the system home settings; below, a second component of this app is
	 * briefly enabled while the HOME intent is started.
	 */
	void resetPreferredLauncherAndOpenChooser() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				startActivity(intent);
			} catch (Exception excp) {
				// Shown when no activity handles the home settings intent.
				Toast.makeText(this, "Go change launcher go to Settings > Default apps", Toast.LENGTH_LONG).show();
			}
		} else {
			// The component is enabled only around the HOME intent start, then returned to the
			// state its manifest declares.
			ComponentName cn = new ComponentName(this, TemporaryLauncherActivity.class);

			//first, enable the temporary launcher
			packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

			//now open the home screen so the user can choose a launcher
			Intent selector = new Intent(Intent.ACTION_MAIN);
			selector.addCategory(Intent.CATEGORY_HOME);
			selector.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(selector);

			//now return the temporary launcher to its default state
			packageManager.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		}
	}

	/**
	 * Resolves the HOME intent to the activity the system would use; when that activity belongs to
	 * another package, or no default is set so the match is not this package, the result is false.
	 */
	boolean isHomeApp() {
		// checks whether this app resolves as the HOME activity
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
		if (res.activityInfo != null) {
			return getPackageName().equals(res.activityInfo.packageName);
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each title describes what a tap would do, so it reads the opposite of the current state;
		// onOptionsItemSelected sets the same titles right after toggling.
		MenuItem menuItem = menu.findItem(R.id.showActionBarWhenScrolling);
		if (shouldHideActionBarWhenScrolling) {
			menuItem.setTitle("Show date/time when scrolling");
		} else {
			menuItem.setTitle("Hide date/time when scrolling");
		}

		menuItem = menu.findItem(R.id.showTwoColumnDisplay);
		if (showTwoColumnDisplay) {
			menuItem.setTitle("Single column display (portrait mode)");
		} else {
			menuItem.setTitle("Two column display (portrait mode)");
		}

		menuItem = menu.findItem(R.id.showBlackBackground);
		if (showBlackBackground) {
			menuItem.setTitle("Show transparent background");
		} else {
			menuItem.setTitle("Show black background");
		}

		menuItem = menu.findItem(R.id.showGoogleOnRightSwipe);
		if (showGoogleOnRightSwipe) {
			menuItem.setTitle("Don't show Google on right swipe");
		} else {
			menuItem.setTitle("Show Google on right swipe");
		}

		menuItem = menu.findItem(R.id.startHidingApps);
		if (isSelectingAppsToHide) {
			menuItem.setTitle("Resume normal mode");
		} else {
			menuItem.setTitle("Enable hide apps mode");
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// Reapplied on each menu selection while the black background is on.
		if (showBlackBackground) {
			getWindow().setStatusBarColor(Color.BLACK);
		}

		// Each toggle flips its field, commits it to preferences and sets the title for the new
		// state.
		if (id == R.id.showActionBarWhenScrolling) {
			shouldHideActionBarWhenScrolling = !shouldHideActionBarWhenScrolling;
			SharedPreferences.Editor e = preferences.edit();
			e.putBoolean("shouldHideActionBarWhenScrolling", shouldHideActionBarWhenScrolling);
			e.commit();
			if (shouldHideActionBarWhenScrolling) {
				item.setTitle("Show date/time when scrolling");
			} else {
				item.setTitle("Hide date/time when scrolling");
            }
			return (true);
		}

		if (id == R.id.showTwoColumnDisplay) {
			showTwoColumnDisplay = !showTwoColumnDisplay;
			SharedPreferences.Editor e = preferences.edit();
			e.putBoolean("showTwoColumnDisplay", showTwoColumnDisplay);
			e.commit();
			if (showTwoColumnDisplay) {
				item.setTitle("Single column display (portrait mode)");
			} else {
				item.setTitle("Two column display (portrait mode)");
            }
			// Rebuilt so the adapter receives the new column setting.
			showInstalledAppsRecyclerView();
			return (true);
		}

		if (id == R.id.showBlackBackground) {
			showBlackBackground = !showBlackBackground;
			SharedPreferences.Editor e = preferences.edit();
			e.putBoolean("showBlackBackground", showBlackBackground);
			e.commit();

			if (showBlackBackground) {
				item.setTitle("Show transparent background");
				getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
				getWindow().setStatusBarColor(Color.BLACK);
				getWindow().setNavigationBarColor(Color.BLACK);
			} else {
				item.setTitle("Show black background");
				getWindow().setStatusBarColor(Color.TRANSPARENT);
				getWindow().setNavigationBarColor(Color.TRANSPARENT);
				getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}

			// The list background is set in showAppsRecyclerView, so it needs a rebuild as well.
			showInstalledAppsRecyclerView();
			return (true);
		}

		if (id == R.id.actionBarTextSize) {
			showActionBarTextSizeDialog();
			return (true);
		}

		if (id == R.id.actionBarColor) {
			showActionBarTextColorsDialog();
			return (true);
		}

		if (id == R.id.pinnedAppColor) {
			showPinnedAppColorsDialog();
			return (true);
		}

		if (id == R.id.unpinnedAppColor) {
			showUnpinnedAppColorsDialog();
			return (true);
		}

		if (id == R.id.startHidingApps) {
			// Hide mode is not persisted; re-sorting makes hidden apps appear with ' (Hide)' or
			// drop out again.
			isSelectingAppsToHide = !isSelectingAppsToHide;
			if (isSelectingAppsToHide) {
				Toast.makeText(this, "Select app(s) to hide then return here and tap 'Resume normal mode'", Toast.LENGTH_LONG).show();
				item.setTitle("Resume normal mode");
			} else {
				Toast.makeText(this, "Normal mode resumed - refreshing display", Toast.LENGTH_LONG).show();
				item.setTitle("Enable hide apps mode");
			}
			// Must run before the rebuild, since it decides which apps are listed.
			sortPinnedAndUnpinnedApps();
			showInstalledAppsRecyclerView();
			return (true);
		}

		if (id == R.id.showGoogleOnRightSwipe) {
			showGoogleOnRightSwipe = !showGoogleOnRightSwipe;
			SharedPreferences.Editor e = preferences.edit();
			e.putBoolean("showGoogleOnRightSwipe", showGoogleOnRightSwipe);
			e.commit();

			if (showGoogleOnRightSwipe) {
				Toast.makeText(this, "Enabled 'Show Google on right swipe'", Toast.LENGTH_LONG).show();
				item.setTitle("Don't show Google on right swipe");
			} else {
				Toast.makeText(this, "Disabled 'Show Google on right swipe'", Toast.LENGTH_LONG).show();
				item.setTitle("Show Google on right swipe");
			}
			// The rebuild attaches or omits the swipe handler.
			showInstalledAppsRecyclerView();
			return (true);
		}

		if (id == R.id.chooseDefaultLauncher) {
			resetPreferredLauncherAndOpenChooser();
			return true;
		}

		if (id == R.id.help) {
			showHelpDialog();
			return true;
		}

		// The dialog is dismissed by a Timer after 2000 ms, and the Timer cancels itself after
		// firing.
		if (id == R.id.about) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Basic Launcher " + version + "\n(c) Jane Doe & Example Apps 2024-2025\njane@apps.example");

			builder.setCancelable(true);
			final AlertDialog dialog = builder.create();
			dialog.show();
			final Timer timer = new Timer();

			timer.schedule(new TimerTask() {
					@Override
					public void run() {
						dialog.dismiss();
						timer.cancel();
					}
				}, 2000);
		}

		// Unmatched ids are also reported as handled.
		return (true);
	}

	/**
	 * From API 35 content is drawn behind the system bars by default; this keeps content inside
	 * them. The insets listener pads the content view by the system bar and display cutout insets
	 * and adds a spacer, coloured to match the background setting, at the top of the decor view.
	 */
	private void bypassEdgeToEdge() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
			return;
		}

		// The window draws behind the bars; the listener below supplies the offsets.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		// Let's figure out how much padding we need, to avoid overlaps and clipping
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (view, insets) -> {
				// We need to add this spacer for status bar
				Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());

				View topSpacer = new View(getApplicationContext());
				// Height equals the top inset; e.g. a 96 px status bar gives a 96 px spacer.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, systemBars.top);
				params.gravity = Gravity.TOP;
				topSpacer.setLayoutParams(params);

				if (showBlackBackground) {
					topSpacer.setBackgroundColor(Color.BLACK);
				} else {
					topSpacer.setBackgroundColor(Color.TRANSPARENT);
				}

				ViewGroup rootView = (ViewGroup) getWindow().getDecorView().getRootView();
				// Index 0 makes it the first child, so it is drawn beneath the other children.
				rootView.addView(topSpacer, 0);

				// Keeps the content clear of all four inset edges.
				view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);

				// Returned as consumed so child views do not apply the same insets again.
				return WindowInsetsCompat.CONSUMED;
			});
	}


	/**
	 * Reloads every entry, not just the changed package, on any add or full removal.
	 */
	class PackageChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadPackagesInBackground();
		}
	}
}
