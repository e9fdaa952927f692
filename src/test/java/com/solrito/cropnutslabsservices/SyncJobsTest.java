/*
 * Drives the Sync jobs against LabServer, whose tables the tests read through LabServer.rows, and
 * compares them with the local rows DBAdapter holds. Agent tests log in, wait for the progress
 * dialog of the Sync that Menu starts itself, add local rows marked not uploaded and press Sync
 * again. Agronomist tests go through agronomistSynced, which posts a farmer of agent 102 to the
 * server before the agronomist's Sync. Some tests call the download task, the batch submission or
 * the location check directly instead of going through a screen. A system property makes the
 * server unreachable for one test.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import labserver.LabServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Sync of an agent and of an agronomist, and an agronomist's way to an agent's farmers. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
	// A farmer of the second agent (102) on the server, as that agent's own Sync would have uploaded it.
	private static final String KIPRONO_FARMER = "Chebet Rotich";

	/**
	 * Uploads the farmer, farm, field, crop and source rows, stores the server's codes back, and
	 * downloads the region's lists.
	 */
	@Test
	public void agentSyncUploadsNewRowsAndDownloadsTheLists() {
		Menu menu = Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		// The first Sync must finish before the rows are inserted. Otherwise it could upload them
		// itself, and the button's Sync would have nothing left to prove.
		waitForSync(); // the first Sync, which Menu starts itself
		// The rows FarmersList, FarmList, Field, Crop and WaterSource add, with their keys.
		DBAdapter db = new DBAdapter(menu);
		String name = "Wanjiru Kamau";
		// A null CLIENT_ID with ISUPDATED "0" is a row still to upload. map is used because Map.of
		// rejects null values.
		long farmer = db.InsertNewFarmer(map("CLIENT_ID", null, "ClIENT_NAME", name, "CLIENT_EMAIL", "", "CLIENT_COUNTRY", "Kenya",
				"MOBILE_NO", "0711000006", "ADDRESS", "", "PARENT_ID", "101", "ISUPDATED", "0", "PROVINCE", "0", "COUNTY", "0",
				"CONSTITUENCY", "0", "WARD", "0"));
		long farm = db.InsertNewFarm(map("FARM_CODE", null, "FARM_NAME", "Tigoni Farm", "MOBILE_NO", "0711000006", "ADDRESS", "",
				"EMAIL", "", "CONTACT_PERSON", name, "FARMER_ID", "" + farmer, "ISUPDATED", "0", "PROVINCE", "0", "COUNTY", "22",
				"CONSTITUENCY", "111", "WARD", "561"));
		long field = db.InsertNewFields(map("FIELD_CODE", null, "FIELD_NAME", "Upper Field", "FARM_ID", "" + farm, "ISUPDATED", "0"));
		long crop = db.InsertNewCrop(map("CROP_CODE", "1", "CROP_NAME", "Maize", "FARM_ID", "" + farm, "ISUPDATED", "0"));
		long source = db.InsertSource2(map("SOURCE_CODE", null, "SOURCE_NAME", "Borehole", "FARM_ID", "" + farm, "ISUPDATED", "0"));
		db.close();

		menu.findViewById(R.id.btnSync).performClick();
		waitForSync();

		// Uploaded: the server holds each row, and the local row carries the server's code and is marked uploaded.
		Map<String, String> onServer = held("farmers", "client_name", name);
		assertEquals("101", onServer.get("parent_id"));
		HashMap<String, String> local = db.getFarmers("" + farmer).get(0);
		assertEquals(onServer.get("client_id"), local.get("CLIENT_ID"));
		assertEquals("1", local.get("ISUPDATED"));
		// Each child row is found on the server through its parent's new code: the farm by
		// client_id, then field, source and crop by farm_code.
		String farmCode = held("farms", "client_id", onServer.get("client_id")).get("farm_code");
		local = db.getOneFarm("" + farm).get(0);
		assertEquals(farmCode, local.get("FARM_CODE"));
		assertEquals("1", local.get("ISUPDATED"));
		local = db.getOneFields("" + field).get(0);
		assertEquals(held("fields", "farm_code", farmCode).get("field_code"), local.get("FIELD_CODE"));
		assertEquals("1", local.get("ISUPDATED"));
		local = db.getOneWater("" + source).get(0);
		assertEquals(held("sources", "farm_code", farmCode).get("source_code"), local.get("SOURCE_CODE"));
		assertEquals("1", local.get("ISUPDATED"));
		assertEquals("1", held("farm_crops", "farm_code", farmCode).get("crop_code"));
		assertEquals("1", db.getOneCrops("" + crop).get(0).get("ISUPDATED"));
		// Downloaded: the lists of the agent and of its region.
		assertEquals(LabServer.rows("sample_types").size(), db.getSampleType(101).size());
		assertEquals("3500", db.getPrice("31", 101).get(0).get("ANALYSIS_PRICE"));
		assertEquals(LabServer.rows("counties").size(), db.getCountyByRegion(1).size());
		assertEquals("Seedling (V2-V4)", db.getGrowth("1").get(0).get("GROWTH_NAME"));
		assertEquals("Maize", db.getAllAddedCrops("1", "1").get(0).get("CROP_NAME"));
		// held fails if no agent 102 row was downloaded; the result itself is not needed.
		held(db.getAgentClient(1), "Client_ID", "102"); // GetFAByCounty, the seventeenth list
		// UPDATED "1" on the agent's row is what sampleMenu in the other test class waits for.
		assertEquals("1", db.getFieldAgent("101", 1).get(0).get("UPDATED"));
		db.close();
	}

	@Test
	public void aSyncThatCannotReachTheServerLeavesTheRowsToUploadAndTheAgentNotUpdated() {
		LoginActivity login = Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD);
		// Waits until login has started Menu without building it, so the farmer is inserted before
		// Menu's first Sync runs.
		Jobs.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		DBAdapter db = new DBAdapter(login);
		long farmer = db.InsertNewFarmer(map("ClIENT_NAME", "Wanjiru Kamau", "CLIENT_EMAIL", "", "CLIENT_COUNTRY", "Kenya",
				"MOBILE_NO", "0711000006", "ADDRESS", "", "PARENT_ID", "101", "ISUPDATED", "0"));
		// Set only while Menu is built and its Sync runs, and cleared in finally so a failed wait
		// cannot leave the server down for later tests.
		System.setProperty("labserver.down", "1");
		try {
			Jobs.next(login, Menu.class);
			// the Sync's progress dialog closes; the message of the failure may show above it
			Jobs.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		} finally {
			System.clearProperty("labserver.down");
		}
		// The failed Sync must leave the farmer marked not uploaded and the agent not updated, so
		// a later Sync retries both.
		assertEquals("0", db.getFarmers("" + farmer).get(0).get("ISUPDATED"));
		assertEquals("0", db.getFieldAgent("101", 1).get(0).get("UPDATED"));
		db.close();
	}

	@Test
	public void agentSyncDropsASampleTypeTheServerNoLongerLists() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		// A sample type an earlier Sync stored, which the server has since dropped.
		db.InsertSampleType(map("GROUP_CODE", "20", "GROUP_NAME", "Manure Analysis", "RELATE", "1", "PARENT_ID", "101", "REGION_CODE", "1"));
		Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		waitForSync();
		assertEquals(LabServer.rows("sample_types").size(), db.getSampleType(101).size());
		db.close();
	}

	@Test
	public void downloadTaskKeepsTheListsOfItsParent() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		DBAdapter db = new DBAdapter(screen);
		// The first run fills the lists, so the second run has to handle rows already present.
		download(screen);
		// A price the server no longer lists, whose id is also a sample type's code.
		db.InsertPrices(map("ANALYSIS_ID", "12", "ANALYSIS_NAME", "Borehole salinity", "PARENT_ID", "101"));
		download(screen);
		assertEquals(LabServer.rows("sample_types").size(), db.getSampleType(101).size());
		List<String> prices = db.getAnalysisPricesParent(101);
		assertTrue(prices.toString(), prices.contains("31") && !prices.contains("12"));
		db.close();
	}

	@Test
	public void samplesSubmittedOutsidePaymentGetTheirOwnBatchAndAnUnsyncedFarmerIsSkipped() {
		// No login runs here, so the server is started directly before posting to it.
		LabServer.start();
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
		String client = Constants.postFarmerData(null, "Njeri Wambui", "", "Kenya", "0711000021", "", "101");
		// The farm is posted under the client id the farmer post returned, so both local rows can
		// carry real server codes and ISUPDATED "1".
		String farmCode = Constants.postFarmData("", "Njeri Farm", "", "Njeri Wambui", "0711000021", "", Integer.parseInt(client), "22", "111", "561");
		long farmer = db.InsertNewFarmer(map("CLIENT_ID", client, "ClIENT_NAME", "Njeri Wambui", "PARENT_ID", "101", "ISUPDATED", "1"));
		long farm = db.InsertNewFarm(map("FARM_CODE", farmCode, "FARM_NAME", "Njeri Farm", "FARMER_ID", "" + farmer, "ISUPDATED", "1"));
		HashMap<String, String> sample = map("PARENT_ID", "101", "FARMER_ID", "" + farmer, "FARM_ID", "" + farm, "GPS", "", "DATE", "14-3-2025", "GROUP_CODE", "3");
		// Two samples of the same farm from one map. Each must get its own batch, the second with
		// a higher code than the first.
		long first = db.InsertClientSampleInformation(sample), second = db.InsertClientSampleInformation(sample);
		// The batch the server made for the farm's code is the first sample's Batch_Code.
		new Sync().temporarilyShip("101", db, "", 0);
		String batch = db.getClientSamplesInfo(first).get(0).get("Batch_Code");
		assertEquals(held("batches", "farm_code", farmCode).get("batch_code"), batch);
		assertTrue(Integer.parseInt(db.getClientSamplesInfo(second).get(0).get("Batch_Code")) > Integer.parseInt(batch));

		// A farmer not yet uploaded has no server id: no batch is made for its sample.
		long offline = db.InsertNewFarmer(map("ClIENT_NAME", "Otieno Were", "PARENT_ID", "101", "ISUPDATED", "0"));
		// The shared map is changed only after both inserts, so the earlier samples keep the
		// synced farmer.
		sample.put("FARMER_ID", "" + offline);
		db.InsertClientSampleInformation(sample);
		// The farmer has no server client id, so no batch can be made and the count of submitted
		// samples is 0.
		assertEquals(0, new Sync().SubmitSamples("" + offline, "", db));
		db.close();
	}

	@Test
	public void agronomistSyncDownloadsTheRegionAndItsAgents() {
		Agronomist_Home home = agronomistSynced();
		DBAdapter db = new DBAdapter(home);
		List<String> agents = new ArrayList<String>();
		for (HashMap<String, String> agent : db.getAgentClient(1))
			agents.add(agent.get("Client_ID") + " " + agent.get("Name") + " " + agent.get("County_Id"));
		assertTrue(agents.toString(), agents.contains("102 Peter Kiprono 27"));
		assertTrue(agents.contains("101 Grace Wanjiku 32"));
		// The farmer posted under agent 102 before the Sync must now be stored locally under that
		// agent.
		held(db.getFAFarmers("102"), "ClIENT_NAME", KIPRONO_FARMER);
		assertEquals(LabServer.rows("counties").size(), db.getCountyByRegion(1).size());
		assertEquals("Seedling (V2-V4)", db.getGrowth("1").get(0).get("GROWTH_NAME"));
		db.close();
	}

	@Test
	public void agronomistsFarmLocationCheckTakesTheServersLocation() {
		Agronomist_Home home = Jobs.next(Jobs.login(Jobs.AGRONOMIST, Jobs.AGRONOMIST_PASSWORD), Agronomist_Home.class);
		DBAdapter db = new DBAdapter(home);
		db.InsertFarm(map("FARM_CODE", "901", "FARM_NAME", "Kiambu Farm", "COUNTY", "", "CONSTITUENCY", "", "WARD", ""));
		db.InsertFarm(map("FARM_CODE", "902", "FARM_NAME", "Limuru Farm")); // no location stored at all
		// The two null arguments and the final "[]" leave the other update kinds empty. Farm 901's
		// blank location takes the server's 22/111/561, and 902's blank server location stays
		// blank.
		home.checkUpdates(null, "[{'Farm_Code':'901','County_Id':'22','Constituency_Id':'111','Ward_Id':'561'},"
				+ "{'Farm_Code':'902','County_Id':'','Constituency_Id':'','Ward_Id':''}]", null, "[]");
		assertEquals("22", db.getFarmByCode("901").get(0).get("COUNTY"));
		assertEquals("", db.getFarmByCode("902").get(0).get("COUNTY"));
		db.close();
	}

	@Test
	public void agronomistOpensAnAgentsFarmersAndAddsAFarmerToThatAgent() {
		Agronomist_Home home = agronomistSynced();
		home.findViewById(R.id.btnAgents).performClick();
		AgronomistFarmers agents = Jobs.next(home, AgronomistFarmers.class);
		// Each agent's row in the table has the agent's client id as its view id, so 102 opens
		// that agent.
		agents.findViewById(R.id.table).findViewById(102).performClick();
		FarmersList book = Jobs.next(agents, FarmersList.class);
		// Opening an agent's farmers switches the global parent id to that agent, so farmers added
		// from here go under it.
		assertEquals(102, Constants.Parent_Id);
		assertEquals(((TextView) agents.findViewById(R.id.phone1)).getText().toString(), ((TextView) book.findViewById(R.id.phone1)).getText().toString());
		assertTrue(lists(book, KIPRONO_FARMER));

		book.findViewById(R.id.btnAddFmer).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.txt_farmer_name)).setText("Kipchumba Langat");
		((EditText) add.findViewById(R.id.edMobile)).setText("0744000016");
		((Spinner) add.findViewById(R.id.spCountry)).setSelection(1); // Kenya
		// The country choice is reported through the main looper, so it is drained before Add
		// reads the spinner.
		shadowOf(Looper.getMainLooper()).idle();
		add.findViewById(R.id.btnAddFarmer).performClick();
		// Adding reopens the farmers screen, so the new instance is checked for the new row.
		assertTrue(lists(Jobs.next(book, FarmersList.class), "Kipchumba Langat"));
		DBAdapter db = new DBAdapter(home);
		held(db.getFAFarmers("102"), "ClIENT_NAME", "Kipchumba Langat"); // under the agent's id
		db.close();
	}

	@Test
	public void countiesListTheirAgentsAndAnAgentOpensTheFarmers() {
		Agronomist_Home home = agronomistSynced();
		// Nothing in the app opens AgronomistCounty but CountyAgents' Back, with this extra (so the counties list is unreachable).
		Intent start = new Intent(home, AgronomistCounty.class).putExtra("Region_Code", 1L);
		AgronomistCounty counties = Robolectric.buildActivity(AgronomistCounty.class, start).setup().get();
		// Region 1 lists three counties. The county's row, like an agent's, takes its id as view
		// id, so 27 opens the county of agent 102.
		assertEquals(3, ((TableLayout) counties.findViewById(R.id.table)).getChildCount());
		assertTrue(lists(counties, "Uasin Gishu"));
		counties.findViewById(R.id.table).findViewById(27).performClick();
		CountyAgents agents = Jobs.next(counties, CountyAgents.class);
		assertEquals(1, ((TableLayout) agents.findViewById(R.id.table)).getChildCount());
		// The county list shows the agent's name in its own capitalisation, and lists compares
		// exactly.
		assertTrue(lists(agents, "Peter kiprono"));
		agents.findViewById(R.id.table).findViewById(102).performClick();
		assertTrue(lists(Jobs.next(agents, FarmersList.class), KIPRONO_FARMER));
	}

	/** An agronomist logs in and presses Sync on Agronomist_Home, with a farmer of agent 102 on the server. */
	private static Agronomist_Home agronomistSynced() {
		LoginActivity login = Jobs.login(Jobs.AGRONOMIST, Jobs.AGRONOMIST_PASSWORD);
		// Posted after login but before Agronomist_Home is built, so the Sync clicked below
		// downloads this farmer of agent 102.
		Constants.postFarmerData(null, KIPRONO_FARMER, "", "Kenya", "0733000007", "", "102");
		Agronomist_Home home = Jobs.next(login, Agronomist_Home.class);
		home.findViewById(R.id.btnSync).performClick();
		waitForSync();
		return home;
	}

	/** Runs the download task for agent 101 of region 1 and waits until it has saved. */
	private static void download(Activity screen) {
		Async task = new Async(screen, new ProgressDialog(screen), "101", "1");
		task.execute();
		// execute runs the task off the test thread, so the test waits on its status rather than
		// on a dialog.
		Jobs.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Waits until the Sync's progress dialog, the latest dialog, has closed. */
	private static void waitForSync() {
		// Must be called right after the click that shows the progress dialog, or the latest
		// dialog may be another one.
		Dialog progress = ShadowDialog.getLatestDialog();
		Jobs.waitFor(() -> !progress.isShowing());
	}

	/** Whether a row of the screen's table shows text in its second column. */
	private static boolean lists(Activity screen, String text) {
		TableLayout table = (TableLayout) screen.findViewById(R.id.table);
		for (int i = 0; i < table.getChildCount(); i++)
			if (((TextView) ((TableRow) table.getChildAt(i)).getChildAt(1)).getText().toString().trim().equals(text))
				return true;
		return false;
	}

	private static Map<String, String> held(String table, String column, String value) {
		return held(LabServer.rows(table), column, value);
	}

	/**
	 * Returns the first row whose column equals the value. A miss throws an AssertionError that
	 * prints every row, which shows what was there instead.
	 */
	private static <M extends Map<String, String>> M held(List<M> rows, String column, String value) {
		for (M row : rows)
			if (value.equals(row.get(column)))
				return row;
		throw new AssertionError("no row with " + column + " " + value + " in " + rows);
	}

	private static HashMap<String, String> map(String... pairs) {
		HashMap<String, String> m = new HashMap<String, String>();
		// Pairs are key then value, so an odd count throws at the last key. A repeated key keeps
		// its last value, and null values are allowed.
		for (int i = 0; i < pairs.length; i += 2)
			m.put(pairs[i], pairs[i + 1]);
		return m;
	}
}
