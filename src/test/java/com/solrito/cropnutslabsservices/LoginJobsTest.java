/*
 * Drives LoginActivity against the lab server and checks which screen each account lands on and
 * which static Constants values a login leaves behind. It also checks how offline, wrong and empty
 * credentials are refused. The last two tests reach Menu's call bar and the options menu of
 * FarmersList, whose home item chooses its target from the Constants values.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
	@Test
	public void firstLoginOfAFieldAgentOpensTheMenu() {
		Menu menu = Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		// A login leaves its account's ids in the static Constants fields, which later screens
		// read.
		assertEquals(101, Constants.Parent_Id);
		// A login hands Menu isupdated "0"; the options menu's home item below hands it "1".
		assertEquals("0", menu.getIntent().getStringExtra("isupdated"));
	}

	@Test
	public void firstLoginOfAnAgronomistOpensAgronomistHome() {
		Jobs.next(Jobs.login(Jobs.AGRONOMIST, Jobs.AGRONOMIST_PASSWORD), Agronomist_Home.class);
		assertEquals(0, Constants.Client_Type);
		assertEquals(100, Constants.Parent_Id);
	}

	@Test
	public void laterLoginsAreCheckedAgainstTheLocalRowWithoutTheServer() {
		// The first login must succeed online so that a local row exists for the offline checks.
		Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// From here on there is no active network, so only the local row can answer.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity wrong = Jobs.login(Jobs.AGENT, "wrong");
		// The toast is read straight after the click, so this refusal happens without waiting on
		// any thread.
		assertEquals("Your First Login Need Internet to set up Your Account. \nNo Network Connection!!!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(wrong).getNextStartedActivity());
		// The right password still opens Menu offline and leaves the same Parent_Id as the online
		// login.
		Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		assertEquals(101, Constants.Parent_Id);
	}

	@Test
	public void aWrongPasswordIsRefused() {
		LoginActivity login = Jobs.login(Jobs.AGENT, "maize2016");
		// This refusal comes from the server's reply, so the test polls until an alert with that
		// exact message appears.
		Jobs.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && "Wrong username/password".equals(String.valueOf(shadowOf(d).getMessage()));
		});
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void anEmptyFieldIsRefused() {
		LoginActivity login = Jobs.login(Jobs.AGENT, "");
		// The empty field is refused before any request is made: the toast is already there when
		// login() returns.
		assertEquals("Username and password is required", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void theCallBarDialsTheNumberOfTheLoginRecord() {
		Menu menu = Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		menu.findViewById(R.id.phone2).performClick();
		Intent call = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dialled number is the mobile number of the seeded login record, sent as a tel: Uri
		// with ACTION_CALL.
		assertEquals("tel:0722100101", call.getDataString());
	}

	@Test
	public void homeAndExitOfTheOptionsMenu() {
		// Sets the Constants statics directly instead of logging in; the home item reads them when
		// it is clicked.
		new Constants("0722100101", "Wanjiku", 4, 101, 1);
		FarmersList screen = Robolectric.buildActivity(FarmersList.class).setup().get();
		shadowOf(screen).clickMenuItem(R.id.menu_home);
		Menu menu = Jobs.next(screen, Menu.class);
		// Home passes isupdated "1" and FLAG_ACTIVITY_CLEAR_TOP, so Menu is not stacked on top of
		// an existing one.
		assertEquals("1", menu.getIntent().getStringExtra("isupdated"));
		assertTrue((menu.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		// With the values an agronomist login leaves (Client_Type 0, Parent_Id 100), the same menu
		// item opens AgronomistFarmers instead of Menu.
		new Constants("0722100100", "Mwangi", 0, 100, 1);
		shadowOf(screen).clickMenuItem(R.id.menu_home);
		// next consumes each started Intent, so this picks up the second start from the same
		// screen.
		AgronomistFarmers agents = Jobs.next(screen, AgronomistFarmers.class);
		assertEquals("1", agents.getIntent().getStringExtra("isupdated"));
		assertTrue((agents.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		shadowOf(screen).clickMenuItem(R.id.menu_Exit);
		// Exit both finishes the screen and starts Splash with CLEAR_TOP, which the next line
		// collects.
		assertTrue(screen.isFinishing());
		assertTrue((Jobs.next(screen, Splash.class).getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
