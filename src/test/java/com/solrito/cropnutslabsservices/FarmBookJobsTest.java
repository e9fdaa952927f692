/*
 * Drives the agent's farm book through the real screens. Each test logs in through Jobs and waits
 * for the first sync. It then adds, edits and deletes farmers, farms and each farm's fields, crops
 * and water sources through their dialogs, and checks the database and table rows after each step.
 * Saving a dialog starts the list screen again, so each step continues on the screen that
 * Jobs.next returns. Helpers type into and pick from dialog views, and read the database through a
 * short-lived DBAdapter. Names are typed in lower case and checked in title case.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The agent's book of farmers, their farms, and each farm's fields, crops and water sources. */
@RunWith(RobolectricTestRunner.class)
public class FarmBookJobsTest {

	@Test
	public void registerAFarmerWhoseEmailMustBeValid() {
		FarmersList list = farmers();
		// An address ending in @ fails validation: the alert appears, ErrorEmail becomes visible
		// and nothing is saved.
		Dialog dialog = fillFarmer(list, "nafula wekesa", "nafula.wekesa@", 1);
		assertEquals("Correct The following errors!", alert());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ErrorEmail).getVisibility());
		assertNull(farmer(list, "Nafula Wekesa"));

		// The dialog stays open after the error, so the e-mail can be corrected and the form saved
		// again.
		type(dialog, R.id.edEmail, "nafula@farm.example");
		dialog.findViewById(R.id.btnAddFarmer).performClick();
		list = Jobs.next(list, FarmersList.class);
		HashMap<String, String> farmer = farmer(list, "Nafula Wekesa");
		// Country position 1 is stored as the name Kenya, not as an index.
		assertEquals("Kenya", farmer.get("CLIENT_COUNTRY"));
		assertEquals("0722000111", farmer.get("MOBILE_NO"));
		assertEquals("0", farmer.get("ISUPDATED"));
		// A farmer made on the phone has ISUPDATED 0 and no CLIENT_ID, and waits for upload.
		assertNull(farmer.get("CLIENT_ID"));
		// In these tests, column 2 of a row opens the edit dialog and column 3 the delete
		// confirmation; here column 3 must be an ImageButton.
		assertTrue(row(list, "Nafula Wekesa").getChildAt(3) instanceof ImageButton);
	}

	@Test
	public void registerAFarmerOutsideKenya() {
		FarmersList list = addFarmer(farmers(), "Okello James", 4);
		assertEquals("Uganda", farmer(list, "Okello James").get("CLIENT_COUNTRY"));
	}

	@Test
	public void editAFarmerThenDeleteOne() {
		FarmersList list = addFarmer(farmers(), "Nafula Wekesa", 1);
		String id = farmer(list, "Nafula Wekesa").get("ID");
		Dialog dialog = tap(row(list, "Nafula Wekesa").getChildAt(2));
		type(dialog, R.id.txt_farmer_name, "nafula barasa");
		type(dialog, R.id.edPhysicalAddress, "Box 12, Kitale");
		select(dialog, R.id.spCountry, 4);
		dialog.findViewById(R.id.btnAddFarmer).performClick();
		list = Jobs.next(list, FarmersList.class);
		HashMap<String, String> farmer = farmer(list, "Nafula Barasa");
		// Editing keeps the row's ID; only the name, country and address change.
		assertEquals(id, farmer.get("ID"));
		assertEquals("Uganda", farmer.get("CLIENT_COUNTRY"));
		assertEquals("Box 12, Kitale", farmer.get("ADDRESS"));
		assertNull(farmer(list, "Nafula Wekesa"));

		// Button02 of the confirmation dialog performs the delete.
		tap(row(list, "Nafula Barasa").getChildAt(3)).findViewById(R.id.Button02).performClick();
		list = Jobs.next(list, FarmersList.class);
		assertNull(farmer(list, "Nafula Barasa"));
		assertNull(row(list, "Nafula Barasa"));
	}

	@Test
	public void addAFarmWithItsCountyConstituencyAndWard() {
		FarmList farms = farmList();
		Dialog dialog = fillFarm(farms, "wekesa farm");
		// The four county entries come from the first sync that farmers() waits for.
		assertEquals(4, ((Spinner) dialog.findViewById(R.id.spCounty)).getCount());
		dialog.findViewById(R.id.btnAddFarm2).performClick();
		// Saving without a county shows the alert and ErrorCounty and stores no farm.
		assertEquals("You missed some fields", alert());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ErrorCounty).getVisibility());
		assertTrue(farms(farms).isEmpty());

		// The spinner positions are saved as option codes, not indices: positions 2, 2, 1 give 27
		// 142 721.
		FarmList after = saveFarm(farms, dialog, 2, 2, 1);
		HashMap<String, String> farm = only(farms(after));
		assertEquals("Wekesa Farm", farm.get("FARM_NAME"));
		assertEquals("27 142 721", location(farm));
		// FARM_CODE stays null until the farm is uploaded.
		assertNull(farm.get("FARM_CODE"));
		assertEquals("0", farm.get("ISUPDATED"));
		assertNotNull(row(after, "Wekesa Farm"));
	}

	@Test
	public void addAndEditAFarmOutsideKenya() {
		FarmersList list = addFarmer(farmers(), "Okello James", 4);
		row(list, "Okello James").performClick();
		FarmList farms = Jobs.next(list, FarmList.class);
		Dialog dialog = fillFarm(farms, "okello farm");
		// For a Ugandan farmer the county block is hidden, and the farm saves 0 for county,
		// constituency and ward.
		assertEquals(View.GONE, dialog.findViewById(R.id.lncounties).getVisibility());
		dialog.findViewById(R.id.btnAddFarm2).performClick();
		farms = Jobs.next(farms, FarmList.class);
		assertEquals("0 0 0", location(only(farms(farms))));

		dialog = tap(row(farms, "Okello Farm").getChildAt(2));
		type(dialog, R.id.ed_farmname, "okello estate");
		dialog.findViewById(R.id.btnAddFarm2).performClick();
		farms = Jobs.next(farms, FarmList.class);
		assertEquals("Okello Estate", only(farms(farms)).get("FARM_NAME"));
	}

	/** The sample screen adds farmers and farms too: a farm for a farmer with no country, a farmer of Uganda. */
	@Test
	public void addAFarmAndAFarmerOnFarmersInformation() {
		// Spinners report a choice on layout, as on a device (the screen's farmer listener calls setSelection).
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			FarmersList list = farmers();
			// Inserted straight into the database with only a name and a parent, so CLIENT_COUNTRY
			// is missing.
			long id = read(list, db -> db.InsertNewFarmer(new HashMap<>(Map.of("ClIENT_NAME", "Okello James", "PARENT_ID", "101"))));
			Farmers_Information info = Robolectric.buildActivity(Farmers_Information.class,
					new Intent(list, Farmers_Information.class).putExtra("FARMER_ID", "" + id)).setup().get();
			Dialog dialog = tap(info.findViewById(R.id.editFarm));
			type(dialog, R.id.ed_farmname, "okello farm");
			type(dialog, R.id.ed_mobileno, "0772000222");
			type(dialog, R.id.ed_contactperson, "okello james");
			dialog.findViewById(R.id.btnAddFarm2).performClick();
			// Saving starts Farmers_Information again; the farm is found under the farmer's local
			// ID.
			info = Jobs.next(info, Farmers_Information.class);
			assertEquals("Okello Farm", only(read(info, db -> db.getFarm("" + id))).get("FARM_NAME"));

			dialog = tap(info.findViewById(R.id.editFarmer));
			type(dialog, R.id.txt_farmer_name, "achieng akinyi");
			type(dialog, R.id.edMobile, "0772000333");
			select(dialog, R.id.spCountry, 4);
			dialog.findViewById(R.id.btnAddFarmer).performClick();
			info = Jobs.next(info, Farmers_Information.class);
			assertEquals("Uganda", farmer(info, "Achieng Akinyi").get("CLIENT_COUNTRY"));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void editAFarmThenDeleteOne() {
		FarmList farms = addFarm(farmList(), "wekesa farm");
		String id = farms(farms).get(0).get("ID");
		Dialog dialog = tap(row(farms, "Wekesa Farm").getChildAt(2));
		// The edit dialog preselects the stored county, at position 2.
		assertEquals(2, ((Spinner) dialog.findViewById(R.id.spCounty)).getSelectedItemPosition());
		type(dialog, R.id.ed_farmname, "wekesa estate");
		type(dialog, R.id.ed_physicalAddress, "Kiminini road");
		// Positions 3, 1, 2 give 32 171 852.
		farms = saveFarm(farms, dialog, 3, 1, 2);
		HashMap<String, String> farm = only(farms(farms));
		assertEquals(id, farm.get("ID"));
		assertEquals("Wekesa Estate", farm.get("FARM_NAME"));
		assertEquals("32 171 852", location(farm));
		assertEquals("Kiminini road", farm.get("ADDRESS"));

		tap(row(farms, "Wekesa Estate").getChildAt(3)).findViewById(R.id.Button02).performClick();
		farms = Jobs.next(farms, FarmList.class);
		assertTrue(farms(farms).isEmpty());
		assertNull(row(farms, "Wekesa Estate"));
	}

	@Test
	public void eachFarmTabHasItsOwnTag() {
		// Selecting each tab by its own tag must land on that same tab, which fails if two tabs
		// share a tag.
		TabHost tabs = Robolectric.buildActivity(FarmDetailsList.class).setup().get().getTabHost();
		for (int tab = 0; tab < 4; tab++) {
			tabs.setCurrentTab(tab);
			tabs.setCurrentTabByTag(tabs.getCurrentTabTag());
			assertEquals(tab, tabs.getCurrentTab());
		}
	}

	@Test
	public void addEditAndDeleteAField() {
		Field field = Jobs.tab(farmDetails(0), Field.class);
		// The farm's ID arrives as an int extra and is widened to long for the queries.
		long farm = field.getIntent().getIntExtra("FARM_ID", 0);
		Dialog dialog = tap(field.findViewById(R.id.btnAddFields));
		type(dialog, R.id.txt_field, "north block");
		// Saving reopens FarmDetailsList on the Fields tab, index 0, and save returns the new
		// Field screen.
		field = save(field, dialog, R.id.btnAddFarm, 0);
		HashMap<String, String> row = only(read(field, db -> db.getFields(farm)));
		assertEquals("North Block", row.get("FIELD_NAME"));
		// A field made on the phone has no server code yet.
		assertNull(row.get("FIELD_CODE"));

		dialog = tap(row(field, "North Block").getChildAt(2));
		type(dialog, R.id.txt_field, "south block");
		field = save(field, dialog, R.id.btnAddFarm, 0);
		assertEquals("South Block", only(read(field, db -> db.getFields(farm))).get("FIELD_NAME"));

		field = save(field, tap(row(field, "South Block").getChildAt(3)), R.id.Button02, 0);
		assertTrue(read(field, db -> db.getFields(farm)).isEmpty());
		assertNull(row(field, "South Block"));
	}

	@Test
	public void addEditAndDeleteACrop() {
		Crop crop = Jobs.tab(farmDetails(1), Crop.class);
		long farm = crop.getIntent().getIntExtra("FARM_ID", 0);
		Dialog dialog = tap(crop.findViewById(R.id.btnAddCrop));
		// Saving with no crop picked shows ErrorCropName and stores nothing.
		dialog.findViewById(R.id.btnAddnewcrop).performClick();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.ErrorCropName).getVisibility());
		assertTrue(read(crop, db -> db.getCrops(farm)).isEmpty());
		// Crop position 2 stores code 2 and the name Beans; position 4 later gives Tea with code
		// 4.
		select(dialog, R.id.sp_crop, 2);
		crop = save(crop, dialog, R.id.btnAddnewcrop, 1);
		HashMap<String, String> row = only(read(crop, db -> db.getCrops(farm)));
		assertEquals("Beans", row.get("CROP_NAME"));
		assertEquals("2", row.get("CROP_CODE"));

		dialog = tap(row(crop, "Beans").getChildAt(2));
		select(dialog, R.id.sp_crop, 4);
		crop = save(crop, dialog, R.id.btnAddnewcrop, 1);
		row = only(read(crop, db -> db.getCrops(farm)));
		assertEquals("Tea", row.get("CROP_NAME"));
		assertEquals("4", row.get("CROP_CODE"));

		crop = save(crop, tap(row(crop, "Tea").getChildAt(3)), R.id.Button02, 1);
		assertTrue(read(crop, db -> db.getCrops(farm)).isEmpty());
		assertNull(row(crop, "Tea"));
	}

	@Test
	public void addEditAndDeleteAWaterSource() {
		WaterSource water = Jobs.tab(farmDetails(2), WaterSource.class);
		long farm = water.getIntent().getIntExtra("FARM_ID", 0);
		Dialog dialog = tap(water.findViewById(R.id.btnAddWaterSource));
		type(dialog, R.id.txt_Water, "borehole");
		water = save(water, dialog, R.id.btnAddWaterSource, 2);
		HashMap<String, String> row = only(read(water, db -> db.getWater(farm)));
		assertEquals("Borehole", row.get("SOURCE_NAME"));
		assertNull(row.get("SOURCE_CODE"));

		dialog = tap(row(water, "Borehole").getChildAt(2));
		type(dialog, R.id.txt_Water, "river intake");
		water = save(water, dialog, R.id.btnAddWaterSource, 2);
		assertEquals("River Intake", only(read(water, db -> db.getWater(farm))).get("SOURCE_NAME"));

		water = save(water, tap(row(water, "River Intake").getChildAt(3)), R.id.Button02, 2);
		assertTrue(read(water, db -> db.getWater(farm)).isEmpty());
		assertNull(row(water, "River Intake"));
	}

	/** Logs in as the field agent, waits for the first sync (it brings the counties and crops) and opens Farmers. */
	private static FarmersList farmers() {
		// The latest dialog on Menu is the sync's. Waiting until it closes ensures the counties
		// and crops are stored before any farm dialog opens.
		Menu menu = Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		Dialog sync = ShadowDialog.getLatestDialog();
		Jobs.waitFor(() -> !sync.isShowing());
		menu.findViewById(R.id.btnfarmer).performClick();
		return Jobs.next(menu, FarmersList.class);
	}

	private static Dialog fillFarmer(FarmersList list, String name, String email, int country) {
		Dialog dialog = tap(list.findViewById(R.id.btnAddFmer));
		type(dialog, R.id.txt_farmer_name, name);
		type(dialog, R.id.edEmail, email);
		type(dialog, R.id.edMobile, "0722000111");
		select(dialog, R.id.spCountry, country);
		dialog.findViewById(R.id.btnAddFarmer).performClick();
		return dialog;
	}

	private static FarmersList addFarmer(FarmersList list, String name, int country) {
		fillFarmer(list, name, "nafula@farm.example", country);
		return Jobs.next(list, FarmersList.class);
	}

	/** A Kenyan farmer's farms. */
	private static FarmList farmList() {
		FarmersList list = addFarmer(farmers(), "Nafula Wekesa", 1);
		row(list, "Nafula Wekesa").performClick();
		return Jobs.next(list, FarmList.class);
	}

	private static Dialog fillFarm(FarmList farms, String name) {
		Dialog dialog = tap(farms.findViewById(R.id.btnAddFarm));
		type(dialog, R.id.ed_farmname, name);
		type(dialog, R.id.ed_mobileno, "0722000222");
		type(dialog, R.id.ed_contactperson, "nafula wekesa");
		return dialog;
	}

	/** Picks the county, constituency and ward at these positions and saves the farm dialog. */
	private static FarmList saveFarm(FarmList farms, Dialog dialog, int county, int constituency, int ward) {
		select(dialog, R.id.spCounty, county);
		select(dialog, R.id.spConstituency, constituency);
		select(dialog, R.id.spWard, ward);
		dialog.findViewById(R.id.btnAddFarm2).performClick();
		return Jobs.next(farms, FarmList.class);
	}

	private static FarmList addFarm(FarmList farms, String name) {
		return saveFarm(farms, fillFarm(farms, name), 2, 2, 1);
	}

	/** A farm's details, on the given tab. */
	private static FarmDetailsList farmDetails(int tab) {
		FarmList farms = addFarm(farmList(), "Wekesa Farm");
		row(farms, "Wekesa Farm").performClick();
		FarmDetailsList details = Jobs.next(farms, FarmDetailsList.class);
		details.getTabHost().setCurrentTab(tab);
		return details;
	}

	/** Clicks the dialog's button: the farm opens again on the screen's own tab, which is returned. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> T save(T screen, Dialog dialog, int button, int tab) {
		// The click saves and starts FarmDetailsList, which must come back on the same tab as this
		// screen.
		dialog.findViewById(button).performClick();
		FarmDetailsList details = Jobs.next(screen, FarmDetailsList.class);
		assertEquals(tab, details.getTabHost().getCurrentTab());
		return Jobs.tab(details, (Class<T>) screen.getClass());
	}

	private static Dialog tap(View view) {
		// Idling the main Looper runs the click's posted work, so the dialog is showing before it
		// is fetched.
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	private static void select(Dialog dialog, int id, int position) {
		((Spinner) dialog.findViewById(id)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The list row whose name is text, or null. */
	private static TableRow row(Activity screen, String text) {
		ViewGroup table = (ViewGroup) screen.findViewById(R.id.table);
		for (int i = 0; i < table.getChildCount(); i++) {
			View row = table.getChildAt(i);
			// Column 1 holds the name, compared after trimming; children that are not TableRows
			// are skipped.
			if (row instanceof TableRow && ((TextView) ((TableRow) row).getChildAt(1)).getText().toString().trim().equals(text)) {
				return (TableRow) row;
			}
		}
		return null;
	}

	/** The agent's farmer of that name, or null. */
	private static HashMap<String, String> farmer(Activity screen, String name) {
		// Reads all of agent 101's farmers and matches the stored name exactly, so the expected
		// title case must match.
		return read(screen, db -> db.getFAFarmers("101")).stream()
				.filter(farmer -> name.equals(farmer.get("ClIENT_NAME"))).findFirst().orElse(null);
	}

	/** The farms of the farmer the screen shows. */
	private static ArrayList<HashMap<String, String>> farms(FarmList farms) {
		// The farmer's ID arrives as the int extra Client_Id, which defaults to 0.
		return read(farms, db -> db.getFarm("" + farms.getIntent().getIntExtra("Client_Id", 0)));
	}

	/** A farm's county, constituency and ward. */
	private static String location(HashMap<String, String> farm) {
		return farm.get("COUNTY") + " " + farm.get("CONSTITUENCY") + " " + farm.get("WARD");
	}

	private static <T> T read(Activity screen, Function<DBAdapter, T> query) {
		// try-with-resources closes the adapter after each read, which requires DBAdapter to be
		// AutoCloseable.
		try (DBAdapter db = new DBAdapter(screen)) {
			return query.apply(db);
		}
	}

	private static HashMap<String, String> only(ArrayList<HashMap<String, String>> rows) {
		// Fails unless exactly one row came back.
		assertEquals(1, rows.size());
		return rows.get(0);
	}
}
