/*
 * Opens screens that no tested flow reaches, building each from a hand-made Intent and checking
 * only what it does with that Intent. The first test drives LabBridge, Pdfnet and the
 * OrderFormDetails tabs without the server. The second points Constants at a seeded client and
 * reads the reply ResultOne shows.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import labserver.LabServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OrphanScreensTest {
	@Test
	public void labBridgePdfnetAndOrderFormDetailsOpenFromAnIntent() {
		// LabBridge gets Parent_Id as a String. Its three buttons are clicked, and none of them
		// may start a screen.
		LabBridge lab = Robolectric.buildActivity(LabBridge.class, new Intent().putExtra("Parent_Id", "101")).setup().get();
		lab.findViewById(R.id.btnOnRoute).performClick();
		lab.findViewById(R.id.btnInLab).performClick();
		lab.findViewById(R.id.btnResults).performClick();
		assertNull(shadowOf(lab).getNextStartedActivity());
		// Pdfnet is only required to set up without throwing when given just a batch_code.
		Robolectric.buildActivity(Pdfnet.class, new Intent().putExtra("batch_code", 7)).setup();
		Intent order = new Intent().putStringArrayListExtra("FarmerList", new ArrayList<String>(Arrays.asList("1")))
				.putExtra("Parent_Id", 101L).putExtra("Analysis_Name", "Soil");
		OrderFormDetails tabs = Robolectric.buildActivity(OrderFormDetails.class, order).setup().get();
		// The pay tab opens first. Both tab Intents are then read by tag, so neither tab has to be
		// current.
		assertEquals("Sample to Pay", tabs.getTabHost().getCurrentTabTag());
		Intent pay = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Sample to Pay")).getContentAsIntent();
		Intent ship = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag("Samples To Ship")).getContentAsIntent();
		assertEquals(101L, Robolectric.buildActivity(Payment.class, pay).setup().get().getIntent().getLongExtra("Parent_Id", 0));
		// "[1]" is the toString of the FarmerList ArrayList, showing the list reaches Ship
		// unchanged.
		assertEquals("[1]", "" + Robolectric.buildActivity(Ship.class, ship).setup().get().getIntent().getStringArrayListExtra("FarmerList"));
	}

	@Test
	public void resultOneShowsTheClientNameGetResultsGivesAndOpensScreen3And4() {
		// Started explicitly because ResultOne contacts the server during setup, before Jobs is
		// first used in this test.
		LabServer.start();
		// ResultOne asks for the signed-in client's results: the seed holds client 1735's farmer and released batch 1.
		new Constants("0722100101", "Wanjiku", 4, 1735, 1);
		ResultOne one = Robolectric.buildActivity(ResultOne.class, new Intent().putExtra("batch_code", 1)).setup().get();
		// ResultOne shows a dialog while it fetches. getLatestDialog must already be non-null
		// here, and the wait ends once that dialog is dismissed.
		Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Kamau Njoroge", ((TextView) one.findViewById(R.id.TextView01)).getText().toString());
		one.findViewById(R.id.Button01).performClick();
		// Each button starts its screen with id 1, the same value as the batch_code ResultOne was
		// given.
		assertEquals(1, Jobs.next(one, Screen3.class).getIntent().getIntExtra("id", 0));
		one.findViewById(R.id.Button02).performClick();
		assertEquals(1, Jobs.next(one, Screen4.class).getIntent().getIntExtra("id", 0));
	}
}
