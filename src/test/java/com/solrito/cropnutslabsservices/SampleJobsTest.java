/*
 * Walks the sample-recording screens end to end under Robolectric by clicking real views and
 * answering whichever dialog is on top, then checks what the screens show or what DBAdapter
 * stored. The helpers chain in the order the app needs. sampleMenu waits for the first download
 * before opening Sampling. analyses passes Farmers_Information and the sample-type list, and
 * choose ticks analyses and confirms. describe and scan fill in the details and the barcode, and
 * save returns to the Sample Menu. Rows that other jobs would make are inserted directly through
 * the shared db field, which is closed after every test.
 */
package com.solrito.cropnutslabsservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Record a sample on-farm and off-farm, look up an analysis, review the Sample Box. */
@RunWith(RobolectricTestRunner.class)
public class SampleJobsTest {

	// Spinners report a choice on layout, as on a device (the screens' listeners call setSelection).
	@BeforeClass
	public static void realSpinners() {
		// Spinners read this property when they are laid out, so it has to be set before any
		// screen of the class is built. A static BeforeClass method covers every test.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@AfterClass
	public static void defaultSpinners() {
		// Cleared after the class so that later test classes in the same JVM get Robolectric's
		// default spinner behaviour again.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * JUnit makes a new instance for each test, so each test gets its own adapter. It is opened on
	 * the application context and so reads the database the screens write.
	 */
	private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());

	@After
	public void closeDb() {
		db.close();
	}

	/** First login of the field agent, the download it starts, then Sampling. */
	private AddViewSamples sampleMenu() {
		// The wait polls the agent's login row until UPDATED reads "1", so Sampling opens only
		// after the download has stored the lists its screens fill their spinners from; get(0)
		// expects the login row to exist.
		Menu menu = Jobs.next(Jobs.login(Jobs.AGENT, Jobs.AGENT_PASSWORD), Menu.class);
		Jobs.waitFor(() -> "1".equals(db.Login(Jobs.AGENT, Jobs.AGENT_PASSWORD).get(0).get("UPDATED")));
		return open(menu, R.id.btnSampling, AddViewSamples.class);
	}

	/** Clicks the button and builds the screen it opens. */
	private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
		// The click must come first, because Jobs.next is handed the screen that started the next
		// one and builds what that click started.
		from.findViewById(button).performClick();
		return Jobs.next(from, screen);
	}

	private static View view(Object in, int id) {
		// Accepts a View, a Dialog or an Activity so the same helpers serve list rows, dialogs and
		// screens. Any other object fails with a ClassCastException.
		return in instanceof View ? ((View) in).findViewById(id) : in instanceof Dialog ? ((Dialog) in).findViewById(id)
				: ((Activity) in).findViewById(id);
	}

	private static String text(Object in, int id) {
		// CheckBox and EditText are TextViews, so this also reads a checkbox's label (as row does)
		// or a typed value; any other view type fails the cast.
		return ((TextView) view(in, id)).getText().toString();
	}

	private static void type(Object in, int id, String text) {
		((EditText) view(in, id)).setText(text);
	}

	/** Clicks a button of the dialog on top and returns its message. */
	private static String answer(int button) {
		// The message is read before the click, because the click may close the dialog and start
		// the next screen. Across these tests Button02 confirms and Button01 declines or
		// dismisses.
		Dialog d = ShadowDialog.getLatestDialog();
		String text = text(d, R.id.TextView02);
		d.findViewById(button).performClick();
		return text;
	}

	/** Picks the entry that shows text, and lets the spinner lay out and report it. */
	private static void select(Object in, int id, String text) {
		Spinner sp = (Spinner) view(in, id);
		int i = 0;
		// Builds each entry's view from the adapter and compares its trimmed text. There is no
		// bound, so a text the spinner lacks runs the index past the adapter's end and fails
		// there.
		while (!text.equals(((TextView) sp.getAdapter().getView(i, null, sp)).getText().toString().trim())) {
			i++;
		}
		sp.setSelection(i);
		// The condition is already true; the call only gives pending layout a turn, so the
		// spinner's listener has run before the caller's next step.
		Jobs.waitFor(() -> true);
	}

	/** The row of the list whose view textId reads text. */
	private static View row(ListView list, int textId, String text) {
		// Only the children that are laid out are searched, so the row must be on screen. Child
		// index equals adapter position only while the list is unscrolled.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i), textId).equals(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Next on Farmers_Information, then the sample type: the new sample's analyses. */
	private static AnalysisListViewCheckboxesActivity analyses(Farmers_Information info, String type) {
		// Next asks for confirmation, and Yes opens the sample-type list; clicking a type asks
		// again, and Yes opens the analyses of a newly made sample.
		info.findViewById(R.id.btnnextfarmersinfo).performClick();
		answer(R.id.Button02);
		CustomizedListView types = Jobs.next(info, CustomizedListView.class);
		ListView list = (ListView) types.findViewById(R.id.listview);
		View soil = row(list, R.id.tvname, type);
		// The child's index serves as the position, which holds because the list has not scrolled.
		list.performItemClick(soil, list.indexOfChild(soil), 0);
		answer(R.id.Button02);
		return Jobs.next(types, AnalysisListViewCheckboxesActivity.class);
	}

	/** Ticks the analyses, Next, Yes: the confirmation's text. */
	private static String choose(AnalysisListViewCheckboxesActivity analyses, String... names) {
		ListView list = (ListView) analyses.findViewById(R.id.listView1);
		for (String name : names) {
			// Each row's checkbox carries the analysis name, so the row is found by it and the
			// same box is clicked to tick it.
			row(list, R.id.checkBox1, name).findViewById(R.id.checkBox1).performClick();
		}
		analyses.findViewById(R.id.btnsamplelabellingnext).performClick();
		// The confirmation's message ends with the total the chosen analyses cost, which the
		// callers check.
		return answer(R.id.Button02);
	}

	/** Field, crop, depth and comments, Next, Yes. */
	private static void describe(SampleInformation info, String comments) {
		// All three spinners must hold a choice, or Next answers with a dialog naming what is
		// missing (see nextAsksForAFieldNeverChosen...).
		select(info, R.id.spnfield, "Upper field");
		select(info, R.id.spncrop, "Maize");
		select(info, R.id.spndepth, "Top Soil");
		type(info, R.id.edcomments, comments);
		info.findViewById(R.id.btnNextSampleInfo).performClick();
		answer(R.id.Button02);
	}

	/** Scans the label with the barcode app (the host's part), then Next. */
	private static FinalStage scan(AndroidScanner scanner, String barcode) {
		ComponentName app = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.Scan");
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The package manager must know an activity for the scan action, so the scan button's
		// intent resolves and is recorded as started for a result.
		shadowOf(scanner.getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(scanner.getPackageManager()).addIntentFilterForActivity(app, filter);
		scanner.findViewById(R.id.butProd).performClick();
		IntentForResult scan = shadowOf(scanner).getNextStartedActivityForResult();
		// The scan request is taken back from the shadow and answered with the extras a scanner
		// returns. receiveResult matches the request's code and so reaches the screen's
		// onActivityResult.
		shadowOf(scanner).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", barcode).putExtra("SCAN_RESULT_FORMAT", "CODE_128"));
		return open(scanner, R.id.btnscannernext, FinalStage.class);
	}

	/** Correct, then "another sample?" No. */
	private static AddViewSamples save(FinalStage confirm) {
		// Correct saves the labelled sample, and the following dialog asks whether to record
		// another.
		confirm.findViewById(R.id.btncorrect).performClick();
		answer(R.id.Button01); // No: back to the Sample Menu
		return Jobs.next(confirm, AddViewSamples.class);
	}

	/** What the farm jobs would have made: a farmer of the agent with a farm. */
	private long farmer(String name) {
		// PARENT_ID 101 puts the farmer under the logged-in agent. The exact key spelling
		// ClIENT_NAME is what the adapter stores, and Map.of is wrapped because the inserts are
		// given HashMaps.
		long id = db.InsertNewFarmer(new HashMap<>(Map.of("ClIENT_NAME", name, "PARENT_ID", "101", "CLIENT_COUNTRY", "Kenya",
				"ISUPDATED", "0")));
		// Links the farm to the new farmer's row id and names it after the farmer, which is how
		// the tests later pick it in the farm spinner.
		db.InsertNewFarm(new HashMap<>(Map.of("FARM_NAME", name + " Farm", "FARMER_ID", "" + id, "ISUPDATED", "0")));
		return id;
	}

	@Test
	public void onFarmAndOffFarmSamplesAreSavedWithTheirDetailsAndCounted() throws Exception {
		// Registers Jobs.MediaStoreHost for the MediaStore authority so the photo screen's image
		// insert has a provider. The camera's picture is later written at MediaStoreHost.path.
		Robolectric.setupContentProvider(Jobs.MediaStoreHost.class, MediaStore.AUTHORITY);
		AddViewSamples samples = sampleMenu();
		Farmers_Information info = open(samples, R.id.btnBeginOnFarmLabel, Farmers_Information.class);
		// the farmer and the farm added here: the screen reopens on-farm
		info.findViewById(R.id.editFarmer).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.txt_farmer_name, "anne chebet");
		type(d, R.id.edMobile, "0711000001");
		select(d, R.id.spCountry, "Kenya");
		d.findViewById(R.id.btnAddFarmer).performClick();
		// Adding the farmer reopens Farmers_Information, so the next instance is fetched; the old
		// one is no longer current.
		info = Jobs.next(info, Farmers_Information.class);
		info.findViewById(R.id.editFarm).performClick();
		d = ShadowDialog.getLatestDialog();
		type(d, R.id.ed_farmname, "Chebet Hill");
		type(d, R.id.ed_mobileno, "0711000002");
		type(d, R.id.ed_contactperson, "Anne");
		select(d, R.id.spCounty, "Nakuru");
		select(d, R.id.spConstituency, "Njoro");
		select(d, R.id.spWard, "Mau Narok");
		d.findViewById(R.id.btnAddFarm2).performClick();
		info = Jobs.next(info, Farmers_Information.class);
		shadowOf(info).getNextStartedActivity(); // it restarted itself first
		// The farm just added is passed in the reopened screen's intent; its id ties the crop and
		// field rows to it.
		String farm = info.getIntent().getStringExtra("FARM_ID"); // its field and crop, as the farm jobs would add them
		db.InsertNewCrop(new HashMap<>(Map.of("CROP_CODE", "1", "CROP_NAME", "Maize", "FARM_ID", farm, "ISUPDATED", "0")));
		long field = db.InsertNewFields(new HashMap<>(Map.of("FIELD_NAME", "Upper field", "FARM_ID", farm, "ISUPDATED", "0")));

		AnalysisListViewCheckboxesActivity analyses = analyses(info, "Soil Analysis");
		// The sample-type screen made the sample row and passes its id, which the asserts at the
		// end read back.
		long onFarm = analyses.getIntent().getLongExtra("ClientSampleId", 0);
		// Both analyses together total 5,200, the AGD_PRICE checked as stored at the end.
		assertTrue(choose(analyses, "Standard soil test", "Soil micronutrients").endsWith("Total amount  \tKShs.  5,200"));
		Home gps = Jobs.next(analyses, Home.class);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(-0.37);
		here.setLongitude(35.93);
		// The location is fed to the LocationManager before the GPS button is clicked, so the
		// screen reads it and stores it as the text "-0.37,35.93".
		shadowOf((LocationManager) gps.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		gps.findViewById(R.id.btngps).performClick();
		SampleInformation details = open(gps, R.id.btngpsnext, SampleInformation.class);
		describe(details, "near the gate");
		TakePhoto photo = Jobs.next(details, TakePhoto.class);
		photo.findViewById(R.id.snap).performClick();
		IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
		// A 4-by-4 JPEG is written where the camera was told to save, and the result carries no
		// data. The screen then finds the file by its path, and PATH and IMAGENAME record it.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", new File(Jobs.MediaStoreHost.path));
		shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, null);
		type(photo, R.id.edit_description, "maize at knee height");
		FinalStage confirm = scan(open(photo, R.id.btn_next, AndroidScanner.class), "CN0001");
		confirm.onBackPressed(); // back to the scanner and on again: the photo stays
		// The screen is rebuilt from the Back press; scanning the same barcode again must still
		// give one sample, not two.
		samples = save(scan(Jobs.next(confirm, AndroidScanner.class), "CN0001"));
		assertEquals("(1 Samples added)", text(samples, R.id.count));

		// off-farm, of the farm's water: no GPS step, no photo
		long source = db.InsertSource2(new HashMap<>(Map.of("SOURCE_NAME", "Borehole", "FARM_ID", farm, "ISUPDATED", "0")));
		info = open(samples, R.id.btnBeginOFFFarmLabel, Farmers_Information.class);
		// The farmer typed in lower case is listed capitalised, and select compares exactly, so
		// the listed form is used.
		select(info, R.id.spnfarmer, "Anne Chebet");
		select(info, R.id.spnfarm, "Chebet Hill");
		analyses = analyses(info, "Water Analysis");
		long offFarm = analyses.getIntent().getLongExtra("ClientSampleId", 0);
		assertTrue(choose(analyses, "Irrigation water quality").endsWith("Total amount  \tKShs.  2,700"));
		// Off-farm, the analyses lead straight to the details: no GPS screen and no photo screen.
		details = Jobs.next(analyses, SampleInformation.class);
		select(details, R.id.spnwater, "Borehole");
		select(details, R.id.spncrop, "Irrigation");
		type(details, R.id.edlocation, "Pump house");
		details.findViewById(R.id.btnNextSampleInfo).performClick();
		answer(R.id.Button02);
		confirm = scan(Jobs.next(details, AndroidScanner.class), "CN0002");
		// The location typed on the details screen is carried on to the final screen.
		assertEquals("Pump house", text(confirm, R.id.ed_location));
		assertEquals("(2 Samples added)", text(save(confirm), R.id.count));

		assertEquals("-0.37,35.93", db.getClientSamplesInfo(onFarm).get(0).get("GPS"));
		assertEquals("", db.getClientSamplesInfo(offFarm).get(0).get("GPS"));
		// Analysis_Id_List is stored as text in a list's bracketed form. FIELD_ID is the row id of
		// the field inserted earlier.
		assertSaved(onFarm, Map.of("Analysis_Id_List", "[31, 32]", "FIELD_ID", "" + field, "CROP_ID", "1", "DEPTH_ID", "6",
				"IMAGEDESCRIPTION", "maize at knee height", "COMMENTS", "near the gate", "BARCODE", "CN0001", "AGD_PRICE", "5200",
				"PATH", Jobs.MediaStoreHost.path, "IMAGENAME", new File(Jobs.MediaStoreHost.path).getName()));
		assertSaved(offFarm, Map.of("Analysis_Id_List", "[34]", "SOURCE_ID", "" + source, "CROP_ID", "301", "LOCATION", "Pump house",
				"IMAGEDESCRIPTION", "", "BARCODE", "CN0002", "AGD_PRICE", "2700", "PATH", ""));
	}

	/** Off-farm, a sample of that type and analysis for a farmer of the agent's with a field and beans: its details. */
	private SampleInformation details(String type, String analysis) {
		AddViewSamples samples = sampleMenu();
		// The farm id is read back through the farmer's id, because farmer returns only the
		// farmer's row id.
		String farm = db.getFarm("" + farmer("Peter Otieno")).get(0).get("ID");
		db.InsertNewFields(new HashMap<>(Map.of("FIELD_NAME", "Upper field", "FARM_ID", farm, "ISUPDATED", "0")));
		db.InsertNewCrop(new HashMap<>(Map.of("CROP_CODE", "2", "CROP_NAME", "Beans", "FARM_ID", farm, "ISUPDATED", "0")));
		Farmers_Information info = open(samples, R.id.btnBeginOFFFarmLabel, Farmers_Information.class);
		select(info, R.id.spnfarmer, "Peter Otieno");
		select(info, R.id.spnfarm, "Peter Otieno Farm");
		AnalysisListViewCheckboxesActivity analyses = analyses(info, type);
		choose(analyses, analysis);
		return Jobs.next(analyses, SampleInformation.class);
	}

	@Test
	public void nextAsksForAFieldNeverChosenAndKeepsTheCropAfterTheAddCropDialogCloses() {
		SampleInformation details = details("Soil Analysis", "Standard soil test");
		select(details, R.id.spncrop, "Beans");
		select(details, R.id.spndepth, "Top Soil");
		details.findViewById(R.id.btnNextSampleInfo).performClick();
		// With crop and depth chosen but no field, the message names only the missing field;
		// Button01 closes it without going on.
		assertEquals("Field Not Selected\n", answer(R.id.Button01));
		select(details, R.id.spnfield, "Upper field");
		details.findViewById(R.id.editCrop).performClick();
		Jobs.waitFor(() -> true); // the dialog's crop list lays out
		ShadowDialog.getLatestDialog().findViewById(R.id.btnclose).performClick();
		Jobs.waitFor(() -> true); // the dialog is gone
		details.findViewById(R.id.btnNextSampleInfo).performClick();
		// With everything chosen, the message lists each choice on its own line prefixed by "> ".
		// The crop was chosen before the add-crop dialog opened and closed and must still be
		// Beans.
		assertEquals("> Upper field\n> Beans\n> Top Soil\n", answer(R.id.Button01));
	}

	@Test
	public void addingAWaterSourceKeepsTheLocationTyped() {
		SampleInformation details = details("Water Analysis", "Irrigation water quality");
		type(details, R.id.edlocation, "Pump house");
		details.findViewById(R.id.editWater).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		type(add, R.id.txt_Water, "Borehole");
		add.findViewById(R.id.btnAddWaterSource).performClick();
		// Adding a water source reopens the details screen, so the location is read from the new
		// instance.
		assertEquals("Pump house", text(Jobs.next(details, SampleInformation.class), R.id.edlocation));
	}

	@Test
	public void backFromTheDetailsAndOnAgainKeepsTheSampleType() {
		SampleInformation details = details("Soil Analysis", "Standard soil test");
		// Back returns to the analyses screen, which keeps the ticked analysis, so Next and Yes
		// can proceed at once.
		details.onBackPressed();
		AnalysisListViewCheckboxesActivity analyses = Jobs.next(details, AnalysisListViewCheckboxesActivity.class);
		analyses.findViewById(R.id.btnsamplelabellingnext).performClick(); // its analysis is still ticked
		answer(R.id.Button02);
		assertEquals("Soil Analysis", Jobs.next(analyses, SampleInformation.class).getIntent().getStringExtra("Group_Name"));
	}

	/** The labelled sample of the sample holds these values. */
	private void assertSaved(long sample, Map<String, String> expected) {
		HashMap<String, String> saved = db.getClientSampleInfor("" + sample).get(0);
		// Dropping every key not expected makes the comparison ignore other columns. An expected
		// column missing from the row still makes the maps differ.
		saved.keySet().retainAll(expected.keySet());
		assertEquals(expected, saved);
	}

	@Test
	public void anAnalysisHelpShowsItsPriceDetailsAndRecommendation() {
		AddViewSamples samples = sampleMenu();
		farmer("Peter Otieno");
		Farmers_Information info = open(samples, R.id.btnBeginOFFFarmLabel, Farmers_Information.class);
		select(info, R.id.spnfarmer, "Peter Otieno");
		select(info, R.id.spnfarm, "Peter Otieno Farm");
		AnalysisListViewCheckboxesActivity analyses = analyses(info, "Soil Analysis");
		// The row's help view has the view id 31. Analysis_Id_List stores 31 for the standard soil
		// test, so the id follows the analysis.
		row((ListView) analyses.findViewById(R.id.listView1), R.id.checkBox1, "Standard soil test").findViewById(31).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		// The dialog must still be showing when read, since a closed dialog would still be the
		// latest one.
		assertTrue(help.isShowing() && text(help, R.id.price).endsWith(" KShs. 3,000"));
		assertEquals("pH, organic carbon, N, P, K, Ca, Mg, Na, CEC and texture class", text(help, R.id.details));
		assertEquals("Lime and fertiliser plan for the season's crop", text(help, R.id.recommendation));
	}

	/** An analysis of the agent's (101) with its price, as the download stores it. */
	private void analysis(String id, String name, String group, String price) {
		db.InsertAnalysis(new HashMap<>(Map.of("ANALYSIS_ID", id, "ANALYSIS_NAME", name, "GROUP_CODE", group, "PARENT_ID", "101")));
		// The price goes into its own table with the same analysis id and parent, which is how the
		// analyses screen joins name to price.
		db.InsertPrices(new HashMap<>(Map.of("ANALYSIS_ID", id, "AGD_PRICE", price, "PARENT_ID", "101")));
	}

	/** The analyses screen of a new sample of the agent's of that group, as the sample types screen opens it. */
	private AnalysisListViewCheckboxesActivity analysesOf(String group) {
		// No login runs in these tests, so the parent id a login would leave in Constants is set
		// by hand before the screen is built.
		Constants.Parent_Id = 101;
		long sample = db.InsertClientSampleInformation(new HashMap<>(Map.of("PARENT_ID", "101", "FARMER_ID", "1", "FARM_ID", "1",
				"STATUS", "0", "GROUP_CODE", group, "READY", "0")));
		// The extras are the ones the sample-type screen sends: the sample's row id, its group as
		// a long, and ONFarm 0.
		return Robolectric.buildActivity(AnalysisListViewCheckboxesActivity.class, new Intent().putExtra("ClientSampleId", sample)
				.putExtra("Group_Code", Long.parseLong(group)).putExtra("ONFarm", 0)).setup().get();
	}

	@Test
	public void aVatAnalysisAtARoundPriceCostsItsFullVat() {
		analysis("707", "Fertiliser analysis", "9", "100");
		// A price of 100 in group 9 must total 116 on the confirmation.
		assertTrue(choose(analysesOf("9"), "Fertiliser analysis").endsWith("KShs.  116"));
	}

	@Test
	public void aTickedAnalysisDoesNotTickTheRowThatReusesItsView() {
		analysis("31", "Standard soil test", "3", "3000");
		analysis("32", "Soil micronutrients", "3", "2200");
		ListView list = (ListView) analysesOf("3").findViewById(R.id.listView1);
		View ticked = row(list, R.id.checkBox1, "Standard soil test");
		ticked.findViewById(R.id.checkBox1).performClick();
		// Passing the ticked row as convertView is what the list does with a recycled row after
		// scrolling. The second analysis was never ticked, so its box must come back unchecked.
		View reused = list.getAdapter().getView(1, ticked, list); // scrolled
		assertFalse(((CheckBox) reused.findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void nextWhenTheSampleTypeHasNoAnalysesSaysThePricesAreNotSet() {
		// No analysis is inserted for group 3 here, so the screen has nothing priced and Next
		// shows the "Price Not Set" dialog.
		analysesOf("3").findViewById(R.id.btnsamplelabellingnext).performClick();
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.dlgText).startsWith("Price Not Set"));
	}

	@Test
	public void theSampleBoxListsTheSamplesToPayAndToShipByFarmer() {
		AddViewSamples samples = sampleMenu();
		// READY "0" with two labelled samples belongs in To Pay, and READY "1" with one belongs in
		// To Ship.
		sample("Mary Njeri", "0", 2);
		sample("John Kamau", "1", 1);
		SampleDetails box = open(samples, R.id.btnSamplBox, SampleDetails.class);
		assertEquals("1: Mary Njeri|2  Sample(s)|1-6-2015", shown(box, Samples_To_Pay.class));
		// Each tab's list is read only once its tab is current.
		box.getTabHost().setCurrentTab(1);
		assertEquals("1: John Kamau|1  Sample(s)|1-6-2015", shown(box, Samples_To_Ship.class));
	}

	/** What recording a sample (and paying, for a paid one) would have made: a farmer's sample with its labelled samples. */
	private void sample(String farmer, String paid, int labels) {
		long id = farmer(farmer);
		// READY carries the paid flag, and the farm is the one farmer made for that farmer.
		long sample = db.InsertClientSampleInformation(new HashMap<>(Map.of("PARENT_ID", "101", "FARMER_ID", "" + id, "FARM_ID",
				db.getFarm("" + id).get(0).get("ID"), "DATE", "1-6-2015", "STATUS", "0", "GROUP_CODE", "3", "READY", paid)));
		for (int i = 0; i < labels; i++) {
			// The barcode is the farmer's name plus the index, so each labelled sample of a farmer
			// has its own.
			db.InsertSampleDetails(new HashMap<>(Map.of("CLIENTSAMPLEID", "" + sample, "Analysis_Id_List", "[31]",
					"BARCODE", farmer + i)));
		}
	}

	/** The open tab of the Sample Box, built from the Intent the tab holds: its rows, then the first's farmer|count|date. */
	private static String shown(SampleDetails box, Class<? extends Activity> screen) {
		// Jobs.tab builds the tab's activity from the Intent the tab holds. The first row is then
		// made from the adapter, so no layout pass is needed.
		ListView list = (ListView) Jobs.tab(box, screen).findViewById(R.id.listview);
		View row = list.getAdapter().getView(0, null, list);
		// Gives the count, then the title, count and date columns of the first row; for example
		// "1: <farmer>|2  Sample(s)|<date>".
		return list.getCount() + ": " + text(row, R.id.title) + "|" + text(row, R.id.artist) + "|" + text(row, R.id.artist2);
	}

	@Test
	public void nextBeforeAnAgronomistChoosesAFarmerAsksForOne() {
		Agronomist_Home home = Jobs.next(Jobs.login(Jobs.AGRONOMIST, Jobs.AGRONOMIST_PASSWORD), Agronomist_Home.class);
		home.findViewById(R.id.btnSync).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The Sync's progress dialog is captured right after the click, so the wait is on that
		// dialog and not on a later one.
		Jobs.waitFor(() -> !progress.isShowing());
		AddViewSamples samples = open(home, R.id.btnSampling, AddViewSamples.class);
		Farmers_Information info = open(samples, R.id.btnBeginOnFarmLabel, Farmers_Information.class);
		View next = info.findViewById(R.id.btnnextfarmersinfo);
		assertEquals(View.VISIBLE, next.getVisibility());
		next.performClick();
		// Next stays visible with no farmer chosen, and clicking it raises a toast instead of
		// moving on.
		assertEquals("Select a farmer before you proceed", ShadowToast.getTextOfLatestToast());
	}
}
