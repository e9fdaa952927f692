/*
 * Walks an agent's sample from the local database through payment, shipping and released results
 * against LabServer, checking both the local rows and the rows the server recorded. recordSample
 * seeds a farmer, a farm, a sample and its details through DBAdapter, then logs in so that Menu's
 * first sync gives them server codes. order, pay and shipped then click through the screens in the
 * order the app requires, each one building on the one before. Every test must start with
 * recordSample, directly or through shipped, because it sets the db, farmer, farm and sample
 * fields that the other helpers read.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import labserver.LabServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Pay, ship, results and a farm's results, from a recorded soil sample with a photo. */
@RunWith(RobolectricTestRunner.class)
public class PayShipResultsJobsTest {
	/**
	 * BARCODE must reappear in the server's sample row and inside the released PDF. TRNO is the
	 * transaction number typed into the payment dialog, and it must end up stored on the local
	 * sample.
	 */
	private static final String BARCODE = "CN-20250314-07", TRNO = "QK7H2X9M1P";
	private DBAdapter db;
	/**
	 * Local row ids returned by DBAdapter inserts; farm and farmer are also cast to int for
	 * FarmDetailsList.
	 */
	private long farmer, farm, sample;

	@Test
	public void payingTotalsTheOrderAndSendsTheSamplesWithTheirPhoto() throws Exception {
		Menu menu = recordSample();
		// Two crops are left unsynced (ISUPDATED 0) so that the check below can see the payment
		// marking them as sent.
		db.InsertNewCrop(map("CROP_CODE", "1", "CROP_NAME", "Maize", "FARM_ID", "" + farm, "ISUPDATED", "0"));
		db.InsertNewCrop(map("CROP_CODE", "2", "CROP_NAME", "Beans", "FARM_ID", "" + farm, "ISUPDATED", "0"));
		Payment payment = order(menu);
		// The seeded detail row prices the order at 5200 with a 520 discount; the expected
		// balance, 4,680, is 5200 less 520.
		assertEquals("5,200", cell(payment, "Total:"));
		assertEquals("4,680", cell(payment, "Balance To Pay:"));
		// Paying lands on the Sample Box with its ship tab current, where this farmer's samples
		// now wait.
		Activity toShip = Jobs.tab(pay(payment), Samples_To_Ship.class);

		HashMap<String, String> paid = local();
		assertEquals(TRNO, paid.get("TRNO"));
		// The server batch links back to the local sample through both Batch_Code and the agent
		// batch id.
		Map<String, String> batch = server("batches", "batch_code", paid.get("Batch_Code"));
		assertEquals("1.4", batch.get("status"));
		// client_id must be the server code that Menu's sync stored on the farmer, not the local
		// row id.
		assertEquals(db.getFarmers("" + farmer).get(0).get("CLIENT_ID"), batch.get("client_id"));
		assertEquals(paid.get("BATCH_ID"), batch.get("agent_batch_id"));
		assertEquals("1.4", server("agent_batches", "id", paid.get("BATCH_ID")).get("status"));
		Map<String, String> sent = server("samples", "Batch_Code", paid.get("Batch_Code"));
		assertEquals(BARCODE, sent.get("barcode"));
		assertEquals("101", sent.get("Parent_Id"));
		assertEquals(paid.get("BATCH_ID"), sent.get("AgentBatch_Id"));
		// The photo travels base64-encoded in imageData. Its first two bytes are checked against
		// the start of the JPEG that recordSample wrote.
		byte[] photo = Base64.getDecoder().decode(sent.get("imageData"));
		assertTrue(photo[0] == (byte) 0xFF && photo[1] == (byte) 0xD8);
		// After a successful payment, every crop of the farm must be marked as synced.
		for (HashMap<String, String> crop : db.getCrops(farm))
			assertEquals("1", crop.get("ISUPDATED"));
		ListView list = (ListView) toShip.findViewById(R.id.listview);
		assertEquals(1, list.getAdapter().getCount());
		// Only the one seeded farmer is listed, shown by its client name.
		assertEquals("Peter Kamau", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void thePaymentHelpAsksForTheBalanceWithItsVat() throws Exception {
		Menu menu = recordSample();
		// Moving the sample to group 24 changes the expected balance from 4,680 to 5,512.
		db.updateSamplePaid(map("CLIENT_INFO_ID", "" + sample, "GROUP_CODE", "24")); // type 24's analyses carry VAT
		Payment payment = order(menu);
		assertEquals("5,512", cell(payment, "Balance To Pay:"));
		payment.findViewById(R.id.help).performClick();
		// The help text repeats the balance as a plain number, without the thousands separator the
		// form shows.
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.recommendation)).getText().toString()
				.contains("Enter Order Amount to pay (KSHs): 5512\n"));
	}

	@Test
	public void aFarmWithoutALocationStopsThePayment() throws Exception {
		Menu menu = recordSample();
		// A second farm with no county, constituency or ward is left unsynced, and the payment
		// refuses to go on.
		db.InsertNewFarm(map("FARM_NAME", "Kamau Annex", "FARMER_ID", "" + farmer, "ISUPDATED", "0"));
		order(menu).findViewById(R.id.btnmpesa).performClick();
		assertEquals("You have unsysncronized data. Please sync the data first before shipping.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// READY stays "0" when the payment stops, so the sample remains unpaid.
		assertEquals("0", local().get("READY"));
	}

	@Test
	public void aFailedSyncLeavesTheSamplesUnpaid() throws Exception {
		Menu menu = recordSample();
		db.InsertNewFarmer(map("ClIENT_NAME", " ", "MOBILE_NO", "0711000222", "PARENT_ID", "101", "ISUPDATED", "0")); // the lab refuses a blank name
		// pay still expects the Sample Box to open; only READY shows that the payment did not go
		// through.
		pay(order(menu));
		assertEquals("0", local().get("READY"));
	}

	@Test
	public void aPaymentThatCannotReachTheLabLeavesTheSamplesUnpaid() throws Exception {
		Menu menu = recordSample();
		db.InsertNewFarmer(map("ClIENT_NAME", "Wanjiru Kamau", "CLIENT_EMAIL", "", "CLIENT_COUNTRY", "Kenya", "MOBILE_NO", "0711000006",
				"ADDRESS", "", "PARENT_ID", "101", "ISUPDATED", "0"));
		Payment payment = order(menu);
		// Set only around pay, so the order screen is built while the server still answers. The
		// finally block clears it even if pay throws, so later tests see a working server.
		System.setProperty("labserver.down", "1");
		try {
			pay(payment);
		} finally {
			System.clearProperty("labserver.down");
		}
		assertEquals("0", local().get("READY"));
	}

	@Test
	public void shippingSendsThePaidSamplesStatusAndOpensThanks() throws Exception {
		// shipped runs the whole flow: record, order, pay and ship.
		Thanks thanks = shipped();
		HashMap<String, String> shippedSample = local();
		// Shipping sets the local STATUS to 1.
		assertEquals("1", shippedSample.get("STATUS"));
		Map<String, String> batch = server("batches", "batch_code", shippedSample.get("Batch_Code"));
		// The server batch moves from 1.4 after payment to 1.5 after shipping, and its agent batch
		// becomes submitted.
		assertEquals("1.5", batch.get("status"));
		assertEquals(shippedSample.get("BATCH_ID"), batch.get("agent_batch_id"));
		assertEquals("submitted", server("agent_batches", "id", shippedSample.get("BATCH_ID")).get("status"));
		thanks.findViewById(R.id.btnClose).performClick();
		Activity toShip = Jobs.tab(Jobs.next(thanks, SampleDetails.class), Samples_To_Ship.class);
		// Closing Thanks returns to the Sample Box on its ship tab, which is now empty.
		assertEquals(View.VISIBLE, toShip.findViewById(R.id.txtEmpty).getVisibility());
	}

	@Test
	public void aReleasedBatchShowsAsNewAndByTypeAndItsPdfOpens() throws Exception {
		shipped();
		// relogin waits until the results released for this batch are stored locally.
		Menu menu = relogin();
		assertEquals(1, menu.getIntent().getIntExtra("newResults", 0));
		// The count Menu shows must equal the size of the local query, so the size is compared as
		// a String.
		assertEquals("" + db.get_FA_Results("101", 0, 3, 1).size(), ((TextView) menu.findViewById(R.id.txtCount)).getText().toString());
		menu.findViewById(R.id.btnResults).performClick();
		ResultList results = Jobs.next(menu, ResultList.class);
		Activity recent = Jobs.tab(results, New_Results.class);
		// The batch's row in New_Results shows its first cell before the PDF is opened; the last
		// check expects it hidden afterwards.
		assertEquals(View.VISIBLE, pdfRow(recent).getChildAt(0).getVisibility());
		// tab() reads only the current tab, so the second tab is selected before Old_Results is
		// built.
		results.getTabHost().setCurrentTab(1);
		ArrayList<View> types = new ArrayList<View>();
		Jobs.tab(results, Old_Results.class).findViewById(R.id.table).findViewsWithText(types, "Soil Analysis", View.FIND_VIEWS_WITH_TEXT);
		assertFalse(types.isEmpty());
		Results pdf = opensPdf(recent);
		// Back from Results starts ResultList again, and its New_Results tab is built afresh to
		// see the change.
		pdf.onBackPressed();
		assertEquals(View.INVISIBLE, pdfRow(Jobs.tab(Jobs.next(pdf, ResultList.class), New_Results.class)).getChildAt(0).getVisibility());
	}

	@Test
	public void resultOneShowsTheClientOfTheSignedInAgentsBatch() throws Exception {
		shipped();
		relogin();
		// ResultOne is asked for the batch code the server gave on payment, so it must show this
		// test's farmer.
		ResultOne one = Robolectric.buildActivity(ResultOne.class, new Intent().putExtra("batch_code", Integer.parseInt(local().get("Batch_Code")))).setup().get();
		Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Peter Kamau", ((TextView) one.findViewById(R.id.TextView01)).getText().toString());
	}

	@Test
	public void aFarmsResultsTabFetchesTheReleasedBatchPdf() throws Exception {
		shipped();
		relogin();
		// FarmDetailsList takes the local farm and farmer ids as ints. Tab 3 must be its results
		// tab, which Jobs.tab checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FarmDetailsList.class).putExtra("FARM_ID", (int) farm)
				.putExtra("Client_Id", (int) farmer).putExtra("tabIndex", 0).putExtra("country", "Kenya");
		FarmDetailsList details = Robolectric.buildActivity(FarmDetailsList.class, intent).setup().get();
		details.getTabHost().setCurrentTab(3);
		opensPdf(Jobs.tab(details, Farm_Results.class));
	}

	/**
	 * A farmer and a located farm that Menu's first sync gives server codes, and a soil sample recorded
	 * on it as CustomizedListView and FinalStage save one (analyses 31 and 32, a photo); returns Menu.
	 */
	private Menu recordSample() throws Exception {
		// A fresh DBAdapter for each test. The fields set here are what local(), pdfRow and
		// opensPdf read later.
		db = new DBAdapter(RuntimeEnvironment.getApplication());
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sample.jpg");
		// An all-black 8 x 8 JPEG in the cache dir serves as the sample's photo; its path goes
		// into the detail row's PATH.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// Everything is inserted with ISUPDATED 0, so the sync Menu runs after login uploads it
		// and stores the server codes.
		farmer = db.InsertNewFarmer(map("ClIENT_NAME", "Peter Kamau", "CLIENT_EMAIL", "", "CLIENT_COUNTRY", "Kenya",
				"MOBILE_NO", "0711000111", "ADDRESS", "", "PARENT_ID", "101", "ISUPDATED", "0"));
		farm = db.InsertNewFarm(map("FARM_NAME", "Kamau Farm", "FARMER_ID", "" + farmer, "CONTACT_PERSON", "Peter Kamau",
				"EMAIL", "", "MOBILE_NO", "0711000111", "ADDRESS", "", "COUNTY", "22", "CONSTITUENCY", "111", "WARD", "561", "ISUPDATED", "0"));
		sample = db.InsertClientSampleInformation(map("PARENT_ID", "101", "FARMER_ID", "" + farmer, "FARM_ID", "" + farm,
				"GPS", "", "DATE", "14-3-2025", "STATUS", "0", "GROUP_CODE", "3", "READY", "0"));
		// This row's prices and barcode drive the order totals, and the barcode must reappear on
		// the server and in the PDF.
		db.InsertSampleDetails(map("CLIENTSAMPLEID", "" + sample, "Analysis_Id_List", "[31, 32]", "CROP_ID", "1", "DEPTH_ID", "1",
				"LOCATION", "North block", "CONDITION", "", "IMAGEDESCRIPTION", "Topsoil", "COMMENTS", "", "IMAGENAME", "sample.jpg",
				"PATH", photo.getPath(), "ANALYSIS_PRICE", "6000", "AGD_DISCOUNT", "520", "AGD_PRICE", "5200", "BARCODE", BARCODE));
		Menu menu = Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		// The field agent's UPDATED flag turning "1" is taken as the end of Menu's first sync;
		// order must start only after that.
		Jobs.waitFor(() -> "1".equals(db.getFieldAgent("101", 1).get(0).get("UPDATED")));
		return menu;
	}

	/** Menu → Sampling → Sample Box, the pay tab: ticks the farmer and confirms "View Order For?". */
	private Payment order(Menu menu) throws Exception {
		menu.findViewById(R.id.btnSampling).performClick();
		AddViewSamples samples = Jobs.next(menu, AddViewSamples.class);
		samples.findViewById(R.id.btnSamplBox).performClick();
		// Sampling, then Sample Box, then the pay tab; ticking the farmer and confirming opens
		// Payment.
		return Jobs.next(tick(Jobs.tab(Jobs.next(samples, SampleDetails.class), Samples_To_Pay.class)), Payment.class);
	}

	/** Pay now, the M-Pesa transaction number, Next, confirm: the Sample Box it opens. */
	private SampleDetails pay(Payment payment) throws Exception {
		payment.findViewById(R.id.btnmpesa).performClick();
		// The payment dialog is the latest one shown, and its views are looked up on the dialog
		// itself, not on the Activity.
		Dialog mpesa = ShadowDialog.getLatestDialog();
		((EditText) mpesa.findViewById(R.id.edText)).setText(TRNO);
		// Next, then confirm. The work that follows ends by starting SampleDetails, which next
		// waits for.
		mpesa.findViewById(R.id.Button02).performClick();
		mpesa.findViewById(R.id.Button04).performClick();
		return Jobs.next(payment, SampleDetails.class);
	}

	private Thanks shipped() throws Exception {
		// Reuses the whole payment flow, then ticks the farmer on the ship tab to reach Ship.
		Ship ship = Jobs.next(tick(Jobs.tab(pay(order(recordSample())), Samples_To_Ship.class)), Ship.class);
		// The header is checked by its exact leading text, spaces included.
		assertTrue(((TextView) ship.findViewById(R.id.textView1)).getText().toString().startsWith("Grace Wanjiku         Paybill: 522533"));
		ship.findViewById(R.id.btnmpesa).performClick();
		// Confirming the dialog sends the shipment; next then waits for Thanks.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
		return Jobs.next(ship, Thanks.class);
	}

	/** A later login fetches the released results (LoginActivity.checkResults). */
	private Menu relogin() {
		Menu menu = Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		// Waits until this login has stored results for the sample's batch.
		Jobs.waitFor(() -> !db.get_One_Farm_Results(local().get("Batch_Code")).isEmpty());
		return menu;
	}

	/** Taps the batch's PDF button: Results, then the downloaded PDF of this batch opened in a viewer. */
	private Results opensPdf(Activity list) throws Exception {
		TableRow row = pdfRow(list);
		row.getChildAt(row.getChildCount() - 1).performClick();
		Results results = Jobs.next(list, Results.class);
		// Results must receive the farm's server code (FARM_CODE), which the first sync stored.
		assertEquals(db.getOneFarm("" + farm).get(0).get("FARM_CODE"), results.Farm_Code);
		// The PDF is fetched in the background, so the wait is for the ACTION_VIEW Intent that
		// opens it.
		Jobs.waitFor(() -> {
			Intent next = shadowOf(results).peekNextStartedActivity();
			return next != null && Intent.ACTION_VIEW.equals(next.getAction());
		});
		Intent view = shadowOf(results).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		// ISO_8859_1 maps each byte to exactly one char, so the binary PDF can be searched as text
		// for its header and the barcode.
		String pdf = new String(Files.readAllBytes(Paths.get(view.getData().getPath())), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF") && pdf.contains(BARCODE));
		return results;
	}

	/** Ticks the first farmer of a Sample Box tab and confirms. */
	private static Activity tick(Activity tab) {
		ListView list = (ListView) tab.findViewById(R.id.listview);
		// getView with no recycled view builds the first row afresh; only its checkbox is clicked.
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox1).performClick();
		tab.findViewById(R.id.btnAdd).performClick();
		// Confirms the dialog that btnAdd opens; the caller then waits for the screen this starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button02).performClick();
		return tab;
	}

	/** The results row whose PDF button (the row's last cell) has the sample's batch code as id. */
	private TableRow pdfRow(Activity list) {
		// Batch_Code is parsed as an int view id, so a non-numeric code throws
		// NumberFormatException; the row is the button's parent.
		return (TableRow) list.findViewById(Integer.parseInt(local().get("Batch_Code"))).getParent();
	}

	private HashMap<String, String> local() {
		// Reads the first local row for the sample id that recordSample set.
		return db.getClientSamplesInfo(sample).get(0);
	}

	private static Map<String, String> server(String table, String column, String value) {
		// Returns the first server row whose column equals value; findFirst().get() throws
		// NoSuchElementException when none matches, which fails the test.
		return LabServer.rows(table).stream().filter(r -> value.equals(r.get(column))).findFirst().get();
	}

	/** The value cell of the order form's footer row with that label. */
	private static String cell(Activity form, String label) {
		ArrayList<View> found = new ArrayList<View>();
		form.findViewById(R.id.table).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		// Child 3, the fourth cell of the label's row, holds the value; only the first view
		// carrying that text is used.
		return ((TextView) ((TableRow) found.get(0).getParent()).getChildAt(3)).getText().toString();
	}

	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> m = new HashMap<String, String>();
		// Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < pairs.length; i += 2)
			m.put(pairs[i], pairs[i + 1]);
		return m;
	}
}
