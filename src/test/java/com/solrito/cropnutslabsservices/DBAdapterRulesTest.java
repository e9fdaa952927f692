/*
 * Checks the local database rules through the screens and loaders that use them. The rules covered
 * are: one stored user per account; a results count keyed by batch code; price refreshes limited
 * to one parent; loaders that update server rows in place; refusal of duplicate names; and uploads
 * that mark rows once they are sent. Each test opens a DBAdapter on the Robolectric application.
 * Where a test reaches the network, LabServer.start() serves the requests.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import labserver.LabServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the local database that the app's jobs rest on, through the callers' own code where it can be reached. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterRulesTest {

	/**
	 * Opened on the same application as the activities under test, so it sees the rows they write.
	 */
	private DBAdapter db;

	@Before
	public void open() {
		db = new DBAdapter(RuntimeEnvironment.getApplication());
	}

	/**
	 * Takes keys and values in pairs: map("a", "1", "b", "2") gives {a=1, b=2}. An odd count
	 * throws on the last key.
	 */
	private static HashMap<String, String> map(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/**
	 * Each map becomes one JSON object in a JSON array string, the shape the loaders parse.
	 */
	private static String array(HashMap<?, ?>... rows) {
		JSONArray a = new JSONArray();
		for (HashMap<?, ?> row : rows)
			a.put(new JSONObject(row));
		return a.toString();
	}

	/** The reply of the login service for account 101, as LoginActivity.login reads it. */
	private static String account(String password) {
		return array(map("code", "101", "name", "Grace", "email", "g@lab.example", "Password", password, "Paybill_No", "522533",
				"Mobile_No", "0722100101", "Surname", "Wanjiku", "Region_Code", "1", "Client_Type", "4"));
	}

	/** A farmer as FarmersList's add and edit dialogs fill it (id null for an add). */
	private static HashMap<String, String> farmerForm(Long id, String name) {
		// A null ID marks an add. CLIENT_ID is null because a farmer made on the phone has no
		// server code until it is uploaded.
		return map("ID", id == null ? null : "" + id, "CLIENT_ID", null, "CLIENT_EMAIL", "", "ClIENT_NAME", name, "CLIENT_COUNTRY", "1",
				"MOBILE_NO", "0700000000", "ADDRESS", "", "PARENT_ID", "101", "ISUPDATED", "0", "PROVINCE", "0", "COUNTY", "0",
				"CONSTITUENCY", "0", "WARD", "0");
	}

	/** A farm as FarmList's add and edit dialogs fill it. */
	private static HashMap<String, String> farmForm(Long id, long farmer, String name) {
		return map("ID", id == null ? null : "" + id, "FARM_CODE", null, "FARM_NAME", name, "MOBILE_NO", "0700000000", "ADDRESS", "",
				"EMAIL", "", "CONTACT_PERSON", "Self", "FARMER_ID", "" + farmer, "ISUPDATED", "0", "PROVINCE", "0", "COUNTY", "22",
				"CONSTITUENCY", "111", "WARD", "561");
	}

	/**
	 * Every row belongs to farm 601 and parent 101, so the batches differ only in Batch_Code.
	 */
	private static String results(String... batches) {
		JSONArray a = new JSONArray();
		for (String b : batches)
			a.put(new JSONObject(map("Farm_Code", "601", "Batch_Code", b, "No_of_Samples", "2", "Emailed_Date", "2024-05-02",
					"Group_Name", "Soil Analysis", "Parent_id", "101")));
		return a.toString();
	}

	/**
	 * setup() runs the activity through create, start and resume. The connectivity shadow then
	 * reports no active network, so the activity's network checks see no connection.
	 */
	private LoginActivity offlineLogin() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return activity;
	}

	@Test
	public void loginKeepsOneRowPerUserAndFindsItOffline() {
		LoginActivity activity = offlineLogin();
		// login treats this string as the server's reply. The account has not been downloaded yet,
		// so Menu receives "0".
		activity.login(account("maize2015"));
		Intent menu = shadowOf(activity).getNextStartedActivity();
		assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
		// Not yet downloaded: Menu starts the full download on "0".
		assertEquals("0", menu.getStringExtra("isupdated"));

		activity.login(account("beans2016"));
		// The second login replaced the stored password instead of adding a row. The old password
		// finds nothing, and the agent table holds a single row for 101.
		assertTrue(db.Login("g@lab.example", "maize2015").isEmpty());
		assertEquals(1, db.getFieldAgent("101", 1).size());
		HashMap<String, String> user = db.Login("g@lab.example", "beans2016").get(0);
		assertEquals("101", user.get("PARENT_ID"));
		assertEquals("4", user.get("CLIENT_TYPE"));

		// After the download Menu marks the user updated; the next offline login carries it.
		shadowOf(activity).clearNextStartedActivities();
		db.updateFieldAgentUpdated(map("UPDATED", "1", "PARENT_ID", "101"));
		activity.checkLoginInfor("g@lab.example", "beans2016", null);
		assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra("isupdated"));
	}

	@Test
	public void newResultsAreCountedOncePerBatchCodeAndStayNewUntilViewed() {
		LoginActivity activity = offlineLogin();
		activity.nextScreen = new Intent(activity, Menu.class);
		// checkResults is an inner class, so it needs activity.new. Its callbacks are called
		// directly on the test thread, with no network request.
		LoginActivity.checkResults check = activity.new checkResults();
		check.onPreExecute();
		check.onPostExecute(results("9001", "9002"));
		assertEquals(2, activity.newResults);
		// 2, then 3: repeating 9001 and 9002 does not count them a second time.
		check.onPostExecute(results("9001", "9002", "9003"));
		assertEquals(3, activity.newResults);

		// The home badge counts results not yet viewed; opening one (Results) marks it viewed.
		assertEquals(3, db.get_FA_Results("101", 0, 3, 1).size());
		db.updateFarmResults(map("Batch_Code", "9001", "Status", "1"));
		assertEquals(2, db.get_FA_Results("101", 0, 3, 1).size());
		assertEquals("9003", db.get_FA_Results("101", 0, 1, 1).get(0).get("Batch_Code"));
	}

	@Test
	public void priceRefreshStoresTheServersPricesAndSweepsOnlyThisUsersStaleOnes() {
		LabServer.start();
		HashMap<String, String> stale = map("ANALYSIS_ID", "999", "ANALYSIS_NAME", "Old test", "SAMPLE_NAME", "Soil", "ANALYSIS_PRICE", "100",
				"AGD_DISCOUNT", "10.0", "AGD_PRICE", "90", "PARENT_ID", "101");
		// The same stale analysis 999 is stored under parent 101 and, after the map is edited,
		// under parent 100.
		db.InsertPrices(stale);
		stale.put("PARENT_ID", "100");
		db.InsertPrices(stale);

		LoginActivity activity = offlineLogin();
		activity.Parent_Id = 101;
		// Runs the refresh twice, so a second pass over the same prices must neither duplicate nor
		// lose rows. The final count equals LabServer's analyses.
		for (int i = 0; i < 2; i++) {
			LoginActivity.checkPrices check = activity.new checkPrices();
			check.onPreExecute();
			// doInBackground is called directly, so the HTTP request to LabServer runs on the test
			// thread.
			check.onPostExecute(check.doInBackground("http://service.example:8080/androidapi/GetAnalysis_Price.php?Client_Id=101"));
		}
		ArrayList<String> ids = db.getAnalysisPricesParent(101);
		assertFalse(ids.contains("999"));
		assertTrue(ids.contains("31"));
		assertEquals(LabServer.rows("analyses").size(), ids.size());
		// Parent 100's stale row survives, which shows the sweep touches only Parent_Id 101.
		assertEquals(1, db.getAnalysisPricesParent(100).size());
	}

	@Test
	public void loadersUpdateServerRowsInPlaceAndHangThemOnTheirLocalFarm() {
		// Loads the same server codes twice, changing only the farmer's name. Rows must be updated
		// in place, leaving one farmer with the second name and one farm, field, crop and source.
		for (String name : new String[] { "John Kamau", "John K. Kamau" }) {
			Constants.SaveFarmerToDb(array(map("CLient_Id", "501", "Email", "", "Client_Name", name, "Phone1", "0711", "PhysicalAddress", "",
					"Country", "1", "Province", "2", "County_Id", "22", "Constituency_Id", "111", "Ward_Id", "561", "Parent_Id", "101")), db, 1);
			Constants.SaveFarmToDb(array(map("Farm_Code", "601", "Farm_Name", "Upper", "Client_Id", "501", "Contact_person", "John",
					"Email", "", "Phone1", "0711", "PhysicalAddress", "", "Province", "2", "County_Id", "22", "Constituency_Id", "111",
					"Ward_Id", "561")), db, 1);
			Constants.SaveFieldToDb(array(map("Field_Code", "701", "Field_Name", "Block A", "Farm_Code", "601")), db, 1);
			Constants.SaveCropToDb(array(map("Code", "1", "Name", "Maize", "Farm_Code", "601")), db, 1);
			Constants.SaveSourceToDb(array(map("Source_Code", "801", "Source_Name", "Borehole", "Farm_Code", "601")), db, 1);
		}
		ArrayList<HashMap<String, String>> farmers = db.getFAFarmers("101");
		assertEquals(1, farmers.size());
		assertEquals("John K. Kamau", farmers.get(0).get("ClIENT_NAME"));
		ArrayList<HashMap<String, String>> farms = db.getFarm(farmers.get(0).get("ID"));
		assertEquals(1, farms.size());
		// Fields, crops and water sources are looked up by the farm's local ID, not by the server
		// code 601.
		int farm = Integer.parseInt(farms.get(0).get("ID"));
		assertEquals("701", db.getFields(farm).get(0).get("FIELD_CODE"));
		assertEquals(1, db.getCrops(farm).size());
		assertEquals(1, db.getWater(farm).size());
		// Rows that came from the server are not queued for upload.
		assertTrue(db.StartSyncFarms().isEmpty());
	}

	@Test
	public void analysisDetailsLoaderSweepsWhatTheServerNoLongerSends() {
		// The second load leaves out 32, which must then be deleted.
		String[][] loads = { { "31", "32", "33" }, { "31", "33" } };
		for (String[] ids : loads) {
			JSONArray a = new JSONArray();
			for (String id : ids)
				a.put(new JSONObject(map("Analysis_id", id, "Analysis_Name", "Test " + id, "Analysis_Details", "", "Analysis_Recommendations", "",
						"AGD_Price", "3000")));
			Constants.SaveAnalysisDetailsToDb(a.toString(), db, 1);
		}
		ArrayList<String> kept = db.getAnalysisDetailsParent();
		// Sorted so the assertion does not depend on the order the query returns.
		Collections.sort(kept);
		assertEquals("[31, 33]", kept.toString());
		assertEquals("3000", db.getOneAnalysisDetails(31).get(0).get("AGD_Price"));
	}

	@Test
	public void duplicateNamesAreRefusedWithZero() {
		// A positive row id means the farmer was stored; 0 means it was refused.
		long john = db.InsertNewFarmer(farmerForm(null, "John Kamau"));
		assertTrue(john > 0);
		assertEquals(0, db.InsertNewFarmer(farmerForm(null, "John Kamau")));
		long mary = db.InsertNewFarmer(farmerForm(null, "Mary Njeri"));
		// Updates return the number of changed rows: 0 when the new name belongs to another
		// farmer, and 1 otherwise.
		assertEquals(0, db.updateFarmers(farmerForm(mary, "John Kamau")));
		assertEquals(1, db.updateFarmers(farmerForm(mary, "Mary W. Njeri")));

		long upper = db.InsertNewFarm(farmForm(null, john, "Upper"));
		assertTrue(upper > 0);
		assertEquals(0, db.InsertNewFarm(farmForm(null, john, "Upper")));
		// Farm names only have to be unique within one farmer, so another farmer may also have a
		// farm called Upper.
		assertTrue(db.InsertNewFarm(farmForm(null, mary, "Upper")) > 0);
		long lower = db.InsertNewFarm(farmForm(null, john, "Lower"));
		// Renaming a farm to the name of a sibling farm is refused.
		assertEquals(0, db.updateFarm(farmForm(lower, john, "Upper")));
		assertEquals(1, db.updateFarm(farmForm(lower, john, "Lower East")));
	}

	@Test
	public void localRowsAreUploadedOnceAndThenMarked() {
		LabServer.start();
		long farmer = db.InsertNewFarmer(farmerForm(null, "Peter Otieno"));
		String farm = "" + db.InsertNewFarm(farmForm(null, farmer, "Riverside"));
		db.InsertNewFields(map("FIELD_CODE", null, "FIELD_NAME", "Block B", "FARM_ID", farm, "ISUPDATED", "0"));
		db.InsertSource2(map("SOURCE_CODE", null, "SOURCE_NAME", "River", "FARM_ID", farm, "ISUPDATED", "0"));
		db.InsertNewCrop(map("CROP_CODE", "2", "CROP_NAME", "Beans", "FARM_ID", farm, "ISUPDATED", "0"));
		// Empty until the farmer has been uploaded.
		assertTrue(db.getUpdatedFarmer("" + farmer).isEmpty());
		// The farm has no server code yet, so its field cannot go up before it.
		assertEquals("", db.getSyncField(101).get(0).get("FARM_CODE"));

		// Farmers go first, then farms; fields, water sources and crops follow, because their
		// FARM_CODE comes from their uploaded farm.
		assertTrue(Constants.synFarmers(101, db));
		assertTrue(Constants.synFarm(101, db));
		assertTrue(Constants.synField(101, db));
		assertTrue(Constants.synWaterSource(101, db));
		assertTrue(Constants.synCrops(101, db));

		// Every upload queue is empty afterwards, so a second sync would send nothing.
		assertTrue(db.StartSyncFarmers(101).isEmpty());
		assertTrue(db.StartSyncFarms().isEmpty());
		assertTrue(db.getSyncField(101).isEmpty());
		assertTrue(db.getSyncWater(101).isEmpty());
		assertTrue(db.UpdatedCrops(101).isEmpty());
		String clientId = db.getUpdatedFarmer("" + farmer).get(0).get("CLIENT_ID");
		// The server's CLIENT_ID has been written back to the local farmer.
		assertEquals(clientId, db.getOneFarmers(farmer).get(0).get("CLIENT_ID"));
		// The field has received its server code too.
		assertFalse(db.getOneFields(db.getFields(Long.parseLong(farm)).get(0).get("ID")).get(0).get("FIELD_CODE").isEmpty());
	}
}
