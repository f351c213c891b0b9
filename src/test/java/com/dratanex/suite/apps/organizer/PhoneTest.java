package com.dratanex.suite.apps.organizer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratanex.suite.apps.organizer.applications.Application;
import com.dratanex.suite.apps.organizer.services.FoldersService;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Phone;

/**
 * A stand-in phone with a few apps, contacts and bookmarks, and the ways a user reaches the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

	@Before
	public void phone() {
		Phone.boot();
		Phone.fill();
	}

	/** Starts the app as a returning user, whose first-run tour is done. */
	protected MainTabActivity start() {
		PreferenceManager.getDefaultSharedPreferences(Phone.context()).edit().putBoolean("ApplicationsHelp", true)
				.putBoolean("FoldersHelp", true).putBoolean("ContactsHelp", true).commit();
		return Phone.launch();
	}

	/** Starts the app again in a new process, from what was saved. */
	protected MainTabActivity restart() {
		settle();
		Phone.restartProcess();
		return Phone.launch();
	}

	/** A tap, and the short click animation after which the app acts. */
	protected static void tap(View view) {
		view.performClick();
		Phone.advance(500);
	}

	protected static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog on screen. */
	protected static void press(int which) {
		dialog().getButton(which).performClick();
		Phone.idle();
	}

	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Phone.idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Lets the background saves end, then the main thread. */
	protected static void settle() {
		FutureTask<Void> done = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(done);
		try {
			done.get(20, TimeUnit.SECONDS);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Phone.idle();
	}

	protected static Application app(String name) {
		for (Application app : FoldersService.mApplications)
			if (app.mName.equals(name))
				return app;
		return null;
	}

	protected static View row(MainTabActivity activity, ListView list, int position) {
		return activity.getViewByPosition(position, list);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static <T extends Activity> T started(Class<T> type) {
		return org.robolectric.Robolectric.buildActivity(type, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}
}
