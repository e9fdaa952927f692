/*
 * Gives the job tests a LabServer that starts when this class loads, a wait that lets AsyncTask
 * results reach the main looper, and helpers that log in and build each screen from the Intent
 * that started it. login only clicks, so the caller must follow it with next or waitFor. next
 * consumes the Intent it returns, so repeated calls on one Activity walk through the screens it
 * starts, in order.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.util.function.BooleanSupplier;

import labserver.LabServer;

import org.robolectric.Robolectric;

/** What the job tests share: the lab server's replacement, waiting on AsyncTasks, the login. */
final class Jobs {
	/**
	 * Accounts the lab server knows. The agent's first login opens Menu and the agronomist's opens
	 * Agronomist_Home, as LoginJobsTest checks.
	 */
	static final String AGENT = "g.wanjiku@soillab.example", AGENT_PASSWORD = "maize2015";
	static final String AGRONOMIST = "j.mwangi@soillab.example", AGRONOMIST_PASSWORD = "agro2015";

	static {
		// Runs when the class is initialised, so the server is up before any helper below can
		// reach it.
		LabServer.start();
	}

	/** AsyncTasks work on real threads: idles the main looper until cond holds, 30 s at most. */
	static void waitFor(BooleanSupplier cond) {
		// The deadline is fixed once, before the first pass, so the whole wait is capped at 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idling comes before the check, so callbacks that a finished AsyncTask posted to the
			// main looper run first; a condition already true still costs one idle.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				// The 20 ms sleep lets background threads progress between polls. An interrupt
				// fails the test rather than being dropped.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen that from starts, checks its class and creates it from that Intent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Peeking leaves the Intent queued while polling. getNextStartedActivity then removes it,
		// so the next call on the same Activity sees the following start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails and shows both class names if the screen that started is not the expected one.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// setup() takes the new screen through create, start and resume, with the started Intent
		// as its getIntent().
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The open tab's screen, built from the Intent its tab holds (the shadow TabHost starts none). */
	static <T extends Activity> T tab(TabActivity host, Class<T> screen) {
		// Only the current tab is read, so callers must switch tabs with setCurrentTab before
		// calling this.
		Intent intent = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in on the login screen and returns the login screen; next(...) gives the screen it opens. */
	static LoginActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edEmail)).setText(email);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		// Returns right after the click; any server round trip still runs on its own thread.
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}

	/** The host's media store: Android hands it the file a camera Intent names (targetSdk below 24). */
	public static class MediaStoreHost extends ContentProvider {
		static String path;
		/**
		 * Every call method is answered the same way: arg is read as a file path and returned as a
		 * file Uri under EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			path = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		/**
		 * The other provider operations return null or 0, so queries and writes against this
		 * authority find and change nothing.
		 */
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
