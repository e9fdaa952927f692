package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import labserver.LabServer;

import org.robolectric.Robolectric;

/** What the job tests share: the lab server's replacement, waiting on AsyncTasks, the login. */
final class Jobs {
	static final String AGENT = "g.wanjiku@soillab.example", AGENT_PASSWORD = "maize2015";
	static final String AGRONOMIST = "j.mwangi@soillab.example", AGRONOMIST_PASSWORD = "agro2015";

	static {
		LabServer.start();
	}

	/** AsyncTasks work on real threads: idles the main looper until cond holds, 30 s at most. */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the screen that from starts, checks its class and creates it from that Intent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Logs in on the login screen and returns the login screen; next(...) gives the screen it opens. */
	static LoginActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edEmail)).setText(email);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		return login;
	}
}
