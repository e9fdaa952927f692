/*
 * Downloads a field agent's reference data from fixed PHP endpoints in the background and stores
 * it locally through DBAdapter. doInBackground walks a URL list by the shared index current and
 * copies each response body into a matching JSON string field. onPostExecute parses those strings,
 * inserts rows table by table, deletes local rows the server stopped returning, and marks the
 * agent updated when no stored insert result was -1. It then starts a thread that reconciles farm
 * locations with the server. A caller-supplied ProgressDialog is shown first and dismissed on
 * completion or cancellation.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask whose doInBackground takes no used parameters, publishes integer percentages, and
 * returns a String that is always null; all downloaded data travels through instance fields
 * instead.
 */
public class Async extends AsyncTask<String, Integer, String> {
	/**
	 * One client is reused for every GET in the download loop; updateFarms builds its own separate
	 * client for its POSTs.
	 */
	private final HttpClient Client = new DefaultHttpClient();
	/**
	 * Numeric form of Parent_Id, set at the start of onPostExecute and used as PARENT_ID for
	 * inserted rows and as the key for the reconciliation lookups and deletes.
	 */
	long id;
	/**
	 * Body of the most recent GET; each loop pass overwrites it and the if-chain copies it into
	 * one json field, so a failed request leaves the previous body in place.
	 */
	private String Content;
	private String Region;
	private String Parent_Id;
	/**
	 * Index into the URL array, shared between the background loop and onProgressUpdate on the UI
	 * thread; onPostExecute increments it once more after the loop.
	 */
	int current;
	Context ctx;
	/**
	 * Raw JSON text per endpoint, filled by doInBackground and parsed as JSONArray in
	 * onPostExecute; a field still null at that point makes parsing throw into the final catch.
	 */
	String jsonFarmer;
	String jsonFarm;
	String jsonField;
	String jsonSource;
	String jsonCrop;
	String jsonSample;
	String jsonAnalysis;
	String jsonRelate;
	String jsonPrice;
	String jsonGrowthStages;
	String jsonAllCrops;
	String jsonAnalysisDetails;
	String jsonProvince, jsonCounty, jsonConstituency, jsonWard;

	String jsonResults;
	private Activity activity;
	SharedPreferences sharedPreferences;
	ProgressDialog p;

	/**
	 * Parent_Id is put into the Client_Id query strings and later parsed as a long; Region is put
	 * into the four Region_Code query strings. The same Activity serves as both ctx and activity.
	 */
	public Async(Activity activity, ProgressDialog p, String Parent_Id,
			String Region) {
		this.Region = Region;
		this.Parent_Id = Parent_Id;
		this.current = 0;
		this.ctx = activity;
		this.activity = activity;
		this.p = p;
	}

	@Override
	protected void onPreExecute() {
		p.setMessage("Please Wait. Downloading");
		p.setCancelable(false);
		p.setIndeterminate(false);
		p.setProgress(0);
		p.setMax(100);
		p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		p.show();
	}

	@Override
	protected String doInBackground(String... params) {

		// Call up the web services
		String[] url = {
				"http://soiltests.example:8080/androidapi/GetFarmer.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetFarm.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetFields.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetCrops.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetSampleType.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetWaterSource.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetRelate.php",
				"http://soiltests.example:8080/androidapi/GetAnalysis_Price.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetAnalysis.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetGrowthStages.php",
				"http://soiltests.example:8080/androidapi/GetAllCrops.php",
				"http://soiltests.example:8080/androidapi/GetAnalysisDatails.php?Client_Id="
						+ Parent_Id,
				"http://soiltests.example:8080/androidapi/GetProvinces.php?Region_Code="
						+ Region,
				"http://soiltests.example:8080/androidapi/GetCounties.php?Region_Code="
						+ Region,
				"http://soiltests.example:8080/androidapi/GetConstituencies.php?Region_Code="
						+ Region,
				"http://soiltests.example:8080/androidapi/GetWards.php?Region_Code="
						+ Region };
		// Sixteen URLs, so the loop runs for current values 0 through 15.
		int count = url.length;
		while (current < count) {
			try {
				// BasicResponseHandler returns the body as a String for a 2xx status and throws
				// for other statuses, which sends control to the ClientProtocolException branch.
				HttpGet httpget = new HttpGet(url[current]);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				Content = Client.execute(httpget, responseHandler);
				// Percentage is (index + 1) / 18 of 100, truncated: index 0 gives 5, index 8 gives
				// 50, index 15 gives 88, so the bar stays below 100 during the download.
				publishProgress((int) (((current + 1) / 18.0) * 100.0));

			} catch (ClientProtocolException e) {
				// cancel(true) marks the task cancelled, which makes AsyncTask call onCancelled
				// instead of onPostExecute once doInBackground returns; the loop itself keeps
				// running because its condition only checks current.
				cancel(true);
				String title = "The connection was reset";
				String message = ">The connection to the server was reset while the page was loading"
						+ "\n"
						+ ">The Server could be temporarily unavailable or too busy. Try again in a few moments.";
				showMessage(title, message, activity);

			} catch (IOException e) {
				cancel(true);
				String title = "The connection was reset";
				String message = ">The connection to the server was reset while the page was loading"
						+ "\n"
						+ ">The Server could be temporarily unavailable or too busy. Try again in a few moments.";
				showMessage(title, message, activity);
			}

			// Get the Downloaded content per web services.
			if (current == 0) {
				jsonFarmer = Content;
			}
			if (current == 1) {
				jsonFarm = Content;
			}
			if (current == 2) {
				jsonField = Content;
			}
			if (current == 3) {
				jsonCrop = Content;
			}
			if (current == 4) {
				jsonSample = Content;
			}
			if (current == 5) {
				jsonSource = Content;
			}
			if (current == 6) {
				jsonRelate = Content;
			}
			if (current == 7) {
				jsonPrice = Content;
			}
			if (current == 8) {
				jsonAnalysis = Content;
			}
			if (current == 9) {
				jsonGrowthStages = Content;
			}
			if (current == 10) {
				jsonAllCrops = Content;
			}
			if (current == 11) {
				jsonAnalysisDetails = Content;
			}
			if (current == 12) {
				jsonProvince = Content;
			}
			if (current == 13) {
				jsonCounty = Content;
			}
			if (current == 14) {
				jsonConstituency = Content;
			}
			if (current == 15) {
				jsonWard = Content;
			}
			// Advancing here, outside the try, means a failed request still moves on to the next
			// URL.
			current++;
		}
		return null;
	}

	private void showMessage(String title, String message, Activity activity2) {

	}

	/**
	 * Runs on the UI thread. The branch reads the shared current rather than the published value,
	 * so the message switch depends on how far the background loop has advanced by the time this
	 * update is delivered.
	 */
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		p.setProgress(values[0]);
		if (current < 15) {
			p.setProgress(values[0]);
		} else {
			p.setProgress(values[0]);
			p.setMessage("Saving downloaded information into the device");
		}
	}

	@Override
	protected void onCancelled() {
		if (p != null && p.isShowing()) {
			p.dismiss();
		}
	}

	/**
	 * Runs on the UI thread after the download loop finishes, so all parsing and database work
	 * below happens there.
	 */
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (p != null && p.isShowing()) {
			p.dismiss();

		}
		// Parent_Id must be a decimal long; this parse sits before the try, so a
		// NumberFormatException here is not caught by the handler below.
		id = Long.parseLong(Parent_Id);
		
		
		// First of all, Insert the downloaded information into our database
		DBAdapter controller = new DBAdapter(ctx);
		try {
			// Each variable keeps the result of the last insert of its table for the final -1
			// check; a table whose array is empty leaves its variable at 0. Inside this block the
			// local long p hides the ProgressDialog field p.
			long f = 0;
			long f1 = 0;
			long c = 0;
			long fi = 0;
			long w = 0;
			long p = 0;
			long a = 0;
			long r = 0;
			long s = 0;
			long g = 0;
			long ac = 0;
			long ad = 0;
			long P2 = 0;
			long C2 = 0;
			long C3 = 0;
			long C4 = 0;

			// All sixteen bodies are parsed before any insert, so a body that is null or not a
			// JSON array throws before anything is written.
			JSONArray Farmers = new JSONArray(jsonFarmer);
			JSONArray Farms = new JSONArray(jsonFarm);
			JSONArray Crops = new JSONArray(jsonCrop);
			JSONArray Fields = new JSONArray(jsonField);
			JSONArray WaterSource = new JSONArray(jsonSource);

			JSONArray Price = new JSONArray(jsonPrice);
			JSONArray Analysis = new JSONArray(jsonAnalysis);
			JSONArray Relate = new JSONArray(jsonRelate);
			JSONArray Samples = new JSONArray(jsonSample);

			JSONArray growthstages = new JSONArray(jsonGrowthStages);
			JSONArray AllCrops = new JSONArray(jsonAllCrops);

			JSONArray AnalysisDetails = new JSONArray(jsonAnalysisDetails);

			JSONArray Province = new JSONArray(jsonProvince);
			JSONArray County = new JSONArray(jsonCounty);
			JSONArray Constituency = new JSONArray(jsonConstituency);
			JSONArray Ward = new JSONArray(jsonWard);

			// FARMERS
			for (int i = 0; i < Farmers.length(); i++) {
				JSONObject c2 = Farmers.getJSONObject(i);
				// Storing each json item in variable

				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("CLIENT_ID", c2.getString("CLient_Id")
						.toString());
				queryValues.put("CLIENT_EMAIL", c2.getString("Email")
						.toString());
				queryValues.put("ClIENT_NAME", c2.getString("Client_Name")
						.toString());
				queryValues.put("MOBILE_NO", c2.getString("Phone1").toString());
				queryValues.put("ADDRESS", c2.getString("PhysicalAddress")
						.toString());
				queryValues.put("CLIENT_COUNTRY", c2.getString("Country")
						.toString());

				queryValues.put("PROVINCE", c2.getString("Province").toString());
				queryValues.put("COUNTY", c2.getString("County_Id").toString());
				queryValues.put("CONSTITUENCY", c2
						.getString("Constituency_Id").toString());
				queryValues.put("WARD", c2.getString("Ward_Id").toString());
				queryValues.put("ISUPDATED", "1");
				queryValues.put("PARENT_ID", id + "");

				// close() follows every adapter call throughout this method, keeping each call
				// paired with a close.
				f = controller.InsertFarmer(queryValues);
				controller.close();
			}

			// FARMS
			for (int i = 0; i < Farms.length(); i++) {

				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("FARM_CODE", Farms.getJSONObject(i)
						.getString("Farm_Code").toString());
				queryValues.put("FARM_NAME", Farms.getJSONObject(i)
						.getString("Farm_Name").toString());
				queryValues.put("CLIENT_ID", Farms.getJSONObject(i)
						.getString("Client_Id").toString());
				queryValues.put("ISUPDATED", "1");
				queryValues.put("CONTACT_PERSON",
						Farms.getJSONObject(i).getString("Contact_person")
								.toString());
				queryValues.put("EMAIL", Farms.getJSONObject(i)
						.getString("Email").toString());
				queryValues.put("MOBILE_NO", Farms.getJSONObject(i)
						.getString("Phone1").toString());
				queryValues.put("ADDRESS", Farms.getJSONObject(i)
						.getString("PhysicalAddress").toString());

				queryValues.put("PROVINCE", Farms.getJSONObject(i)
						.getString("Province").toString());
				queryValues.put("COUNTY", Farms.getJSONObject(i)
						.getString("County_Id").toString());
				queryValues.put("CONSTITUENCY", Farms.getJSONObject(i)
						.getString("Constituency_Id").toString());
				queryValues.put("WARD", Farms.getJSONObject(i)
						.getString("Ward_Id").toString());
				f1 = controller.InsertFarm(queryValues);
				controller.close();
			}
			// Save FIELDS
			for (int i = 0; i < Fields.length(); i++) {
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("FIELD_CODE", Fields.getJSONObject(i)
						.getString("Field_Code").toString());
				queryValues.put("FIELD_NAME", Fields.getJSONObject(i)
						.getString("Field_Name").toString());
				queryValues.put("FARM_CODE", Fields.getJSONObject(i)
						.getString("Farm_Code").toString());
				queryValues.put("ISUPDATED", "1");

				fi = controller.InsertFields(queryValues);
				controller.close();
			}
			// Save CROPS
			for (int i = 0; i < Crops.length(); i++) {
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("CROP_CODE", Crops.getJSONObject(i)
						.getString("Code").toString());
				queryValues.put("CROP_NAME", Crops.getJSONObject(i)
						.getString("Name").toString());
				queryValues.put("FARM_CODE", Crops.getJSONObject(i)
						.getString("Farm_Code").toString());
				queryValues.put("ISUPDATED", "1");
				c = controller.InsertCrop(queryValues);

				controller.close();
			}

			// Save WATER SOURCES
			for (int i = 0; i < WaterSource.length(); i++) {
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("SOURCE_CODE", WaterSource.getJSONObject(i)
						.getString("Source_Code").toString());
				queryValues.put("SOURCE_NAME", WaterSource.getJSONObject(i)
						.getString("Source_Name").toString());
				queryValues.put("FARM_CODE", WaterSource.getJSONObject(i)
						.getString("Farm_Code").toString());
				queryValues.put("ISUPDATED", "1");

				w = controller.InsertSource(queryValues);
				controller.close();
			}
			// IdsFromDb holds the codes stored locally for this parent, and IdFromJson collects
			// codes the server returned and whose insert gave at least 1; whatever remains in
			// IdsFromDb after removeAll is deleted. Example: local A, B, C and inserted A, C
			// leaves B to delete.
			ArrayList<String> IdFromJson = new ArrayList<String>();
			ArrayList<String> IdsFromDb = new ArrayList<String>();

			// SAMPLES
			IdsFromDb = controller.getSamplesParent(id);
			controller.close();

			for (int i = 0; i < Samples.length(); i++) {
				// This local String id hides the long field id inside the loop, which is why
				// PARENT_ID uses this.id; after the loop, id again means the long field.
				String id = Samples.getJSONObject(i).getString("Group_Code")
						.toString();
				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("GROUP_CODE", id);
				queryValues
						.put("GROUP_NAME",
								Samples.getJSONObject(i).getString("Group_Name")
										.toString());
				queryValues.put("RELATE",
						Samples.getJSONObject(i).getString("Relate").toString());
				queryValues.put("PARENT_ID", this.id + "");
				s = controller.InsertSampleType(queryValues);

				// Only a result of 1 or more counts as kept; a row whose insert returns 0 or -1 is
				// not recorded, so its local copy is deleted in the next step.
				if (s >= 1) {
					IdFromJson.add(id);
				}
				controller.close();
			}
			// Remove Not available data using IDs
			IdsFromDb.removeAll(IdFromJson);
			for (String Id : IdsFromDb) {
				controller.delete_SampleType(Id, id + "");
				controller.close();
			}
			// ANALYSIS PRICES
			IdsFromDb = controller.getAnalysisPricesParent(id);
			IdFromJson.clear();
			for (int i = 0; i < Price.length(); i++) {

				String id = Price.getJSONObject(i).getString("Analysis_id")
						.toString();
				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("ANALYSIS_ID", id);
				queryValues.put("ANALYSIS_NAME", Price.getJSONObject(i)
						.getString("Analysis_name").toString());
				queryValues.put("SAMPLE_NAME", Price.getJSONObject(i)
						.getString("Group_Name").toString());
				queryValues.put("ANALYSIS_PRICE", Price.getJSONObject(i)
						.getString("Analysis_price").toString());

				// Stores the discount as an amount rather than a percentage: AGD_Discount 10 and
				// AGD_price 2500 give 10 * 2500 / 100 = 250.0, saved as the string "250.0". A
				// non-numeric value makes parseDouble throw into the final catch, stopping all
				// later tables.
				queryValues.put("AGD_DISCOUNT",
						Double.parseDouble(Price.getJSONObject(i)
								.getString("AGD_Discount").toString())
								* Double.parseDouble(Price.getJSONObject(i)
										.getString("AGD_price").toString())
								/ 100 + "");
				queryValues.put("AGD_PRICE", Price.getJSONObject(i)
						.getString("AGD_price").toString());

				queryValues.put("PARENT_ID", this.id + "");

				// Rows whose Analysis_price is not numeric according to ConvertCase.isNumeric are
				// not inserted and their id is not recorded, so a local copy of such a row is
				// removed.
				if (ConvertCase.isNumeric(Price.getJSONObject(i).getString(
						"Analysis_price"))) {

					p = controller.InsertPrices(queryValues);

					if (p >= 1) {
						IdFromJson.add(id);
					}
					controller.close();
				}
			}
			// Remove Not available data using IDs
			IdsFromDb.removeAll(IdFromJson);
			for (String Id : IdsFromDb) {
				controller.delete_AnalysisPrices(Id, id + "");
				controller.close();
			}
			// ANALYSIS
			IdsFromDb = controller.getAnalysisParent(id);
			controller.close();
			IdFromJson.clear();

			for (int i = 0; i < Analysis.length(); i++) {
				String id = Analysis.getJSONObject(i).getString("Analysis_Id")
						.toString();
				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("ANALYSIS_ID", id);
				queryValues.put("ANALYSIS_NAME", Analysis.getJSONObject(i)
						.getString("Analysis_Name").toString());
				queryValues.put("GROUP_CODE", Analysis.getJSONObject(i)
						.getString("Group_code").toString());
				// Unlike the other reconciled tables, PARENT_ID here comes from each row's
				// Client_Id in the JSON rather than from this.id.
				queryValues.put("PARENT_ID", Analysis.getJSONObject(i)
						.getString("Client_Id").toString());

				a = controller.InsertAnalysis(queryValues);

				if (a >= 1) {
					IdFromJson.add(id);
				}
				controller.close();
			}
			// Remove Not available data using IDs
			IdsFromDb.removeAll(IdFromJson);
			for (String Id : IdsFromDb) {
				controller.delete_Analysis(Id, id + "");
				controller.close();
			}

			// RELATE
			for (int i = 0; i < Relate.length(); i++) {
				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("GROUP_CODE", Relate.getJSONObject(i)
						.getString("Group_Code").toString());
				queryValues.put("RELATE", Relate.getJSONObject(i)
						.getString("relates").toString());
				queryValues.put("INDEX_ANALYSIS", Relate.getJSONObject(i)
						.getString("index_analysis").toString());
				queryValues.put("INDEX_GROWTH", Relate.getJSONObject(i)
						.getString("index_growth").toString());
				queryValues.put("MANURE", Relate.getJSONObject(i)
						.getString("manure").toString());
				queryValues.put("LOCATION", Relate.getJSONObject(i)
						.getString("location").toString());

				r = controller.InsertRelate(queryValues);
				controller.close();

			}

			// GROWTH STAGES
			for (int i = 0; i < growthstages.length(); i++) {
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("GROWTH_CODE", growthstages.getJSONObject(i)
						.getString("Growth_Code").toString());
				queryValues.put("GROWTH_NAME", growthstages.getJSONObject(i)
						.getString("Growth_Name").toString());
				queryValues.put("CROP_CODE", growthstages.getJSONObject(i)
						.getString("Crop_Code").toString());

				g = controller.InsertGrowthStage(queryValues);
				controller.close();

			}

			// Insert ALL CROPS
			for (int i = 0; i < AllCrops.length(); i++) {
				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("CROP_CODE", AllCrops.getJSONObject(i)
						.getString("Crop_Code").toString());

				queryValues.put("CROP_NAME", AllCrops.getJSONObject(i)
						.getString("Crop_Name").toString());

				queryValues.put("OWNER_TYPE", AllCrops.getJSONObject(i)
						.getString("Owner_Type").toString());

				ac = controller.InsertAllCrop(queryValues);
				controller.close();

			}

			// ANALYSIS DETAILS
			IdsFromDb = controller.getAnalysisDetailsParent();
			controller.close();
			IdFromJson.clear();
			for (int i = 0; i < AnalysisDetails.length(); i++) {
				String id = AnalysisDetails.getJSONObject(i)
						.getString("Analysis_id").toString();
				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("Analysis_id", id);
				queryValues.put("Analysis_Name", AnalysisDetails
						.getJSONObject(i).getString("Analysis_Name").toString());
				queryValues.put("Analysis_Details", AnalysisDetails
						.getJSONObject(i).getString("Analysis_Details")
						.toString());
				queryValues
						.put("Analysis_Recommendations",
								AnalysisDetails.getJSONObject(i)
										.getString("Analysis_Recommendations")
										.toString());
				queryValues.put("AGD_Price", AnalysisDetails.getJSONObject(i)
						.getString("AGD_Price").toString());

				ad = controller.InsertAnalysisDetails(queryValues);
				if (ad >= 1) {
					IdFromJson.add(id);
				}
				controller.close();

			}
			// Remove Not available data using IDs
			IdsFromDb.removeAll(IdFromJson);
			for (String Id : IdsFromDb) {
				controller.delete_AnalysisDetails(Id);
				controller.close();
			}

			// PROVINCE
			for (int i = 0; i < Province.length(); i++) {

				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("PROVINCE_ID", Province.getJSONObject(i)
						.getString("Province_Id").toString());
				queryValues.put("PROVINCE_NAME", Province.getJSONObject(i)
						.getString("Province_Name").toString());
				queryValues.put("REGION_CODE", Province.getJSONObject(i)
						.getString("Region_Code").toString());

				P2 = controller.InsertProvince(queryValues);
				controller.close();
			}

			// COUNTY
			for (int i = 0; i < County.length(); i++) {

				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("COUNTY_ID", County.getJSONObject(i)
						.getString("County_Id").toString());
				queryValues.put("COUNTY_NAME", County.getJSONObject(i)
						.getString("County_Name").toString());
				queryValues.put("PROVINCE_ID", County.getJSONObject(i)
						.getString("Province_Id").toString());

				C2 = controller.InsertCounty(queryValues);
				controller.close();
			}

			// CONSTITUENCY
			for (int i = 0; i < Constituency.length(); i++) {

				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("CONSTITUENCY_ID", Constituency.getJSONObject(i)
						.getString("Constituency_Id").toString());
				queryValues.put("CONSTITUENCY_NAME", Constituency
						.getJSONObject(i).getString("Constituency_Name")
						.toString());
				queryValues.put("COUNTY_ID", Constituency.getJSONObject(i)
						.getString("County_Id").toString());

				C3 = controller.InsertConstituency(queryValues);
				controller.close();
			}

			// WARD
			for (int i = 0; i < Ward.length(); i++) {

				// Storing each json item in variable
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("WARD_ID", Ward.getJSONObject(i)
						.getString("Ward_Id").toString());
				queryValues.put("WARD_NAME", Ward.getJSONObject(i)
						.getString("Ward_Name").toString());
				queryValues.put("CONSTITUENCY_ID", Ward.getJSONObject(i)
						.getString("Constituency_Id").toString());

				C4 = controller.InsertWard(queryValues);
				controller.close();
			}

			// Only the last insert result of each table is checked, so a table whose final insert
			// returned -1 blocks the flag even if earlier inserts succeeded, and an earlier
			// failure followed by a success passes.
			if (f != -1 && f1 != -1 && c != -1 && fi != -1 && w != -1 && p != -1
					&& a != -1 && r != -1 && s != -1 && g != -1 && ac != -1
					&& ad != -1 && P2 != -1 && C2 != -1 && C3 != -1 && C4 != -1) {
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("UPDATED", "1");
				queryValues.put("PARENT_ID", id + "");

				controller.updateFieldAgentUpdated(queryValues);
				controller.close();
			}
			// current is 16 after the loop and becomes 17 here, so the published value is (18 /
			// 32) * 100 truncated to 56, and onProgressUpdate, seeing current of 15 or more, also
			// sets the saving message.
			current++;

			publishProgress((int) (((current + 1) / 32.0) * 100.0));

			// Check the location updates for the farms that already exist
			// in the SQLite
			new Thread(new Runnable() {
				public void run() {
					checkUpdates(jsonFarmer, jsonFarm, jsonField, controller);
				}
			}).start();
		} catch (Exception e) {
			// Any parse, number or database failure stops the remaining tables; rows already
			// inserted stay and the updated flag is not set.
			e.printStackTrace();
			String title = "The connection was reset";
			String message = ">The connection to the server was reset while the page was loading"
					+ "\n"
					+ ">The Server could be temporarily unavailable or too busy. Try again in a few moments.";
			showMessage(title, message, activity);

		}

	}

	/**
	 * For each farm in the server body that also exists locally, compares County, Constituency and
	 * Ward with the local FARM row. Depending on which side holds values, it posts local values to
	 * the server through updateFarms or writes the server values into the local row. Farms without
	 * a local row are skipped.
	 */
	public void checkUpdates(String jsonFarmer, String jsonFarm,
			String jsonField, DBAdapter c) {
		try {
			String code, province, county, constituecny, ward;
			String countyid, constituencid, wardid;

			JSONArray Farms = new JSONArray(jsonFarm);

			for (int i = 0; i < Farms.length(); i++) {
				HashMap<String, String> queryValues = new HashMap<String, String>();

				code = Farms.getJSONObject(i).getString("Farm_Code").toString();
				province = Farms.getJSONObject(i).getString("Province")
						.toString();
				county = Farms.getJSONObject(i).getString("County_Id")
						.toString();
				constituecny = Farms.getJSONObject(i)
						.getString("Constituency_Id").toString();
				ward = Farms.getJSONObject(i).getString("Ward_Id").toString();

				// Only the first matching local row is used for the comparison.
				ArrayList<HashMap<String, String>> farms = c
						.getFarmByCode(code);
				c.close();
				if (farms.size() > 0) {
					HashMap<String, String> tmpData = farms.get(0);
					countyid = tmpData.get("COUNTY");
					constituencid = tmpData.get("CONSTITUENCY");
					wardid = tmpData.get("WARD");

					// Local location set while the server has none: push it
					if (((county == null && countyid != null) || (county
							.equals("") && countyid != null && !countyid.equals("")))
							|| ((constituecny == null && constituencid != null) || (constituecny
									.equals("") && constituencid != null && !constituencid.equals("")))
							|| ((ward == null && wardid != null) || (ward
									.equals("") && wardid != null && !wardid.equals("")))) {
						updateFarms(code, countyid, constituencid, wardid);

					} else if (((county == null && county.equals("")) || (countyid != null && !countyid
							.equals("")) || county.equals(countyid))
							&& ((constituecny == null && constituecny
									.equals("")) || (constituencid != null && !constituencid
									.equals("")) || constituecny
									.equals(constituencid))
							&& ((ward == null && ward.equals(""))
									|| (wardid != null && !wardid.equals("")) || ward
										.equals(wardid))) {

						if ((county != null && countyid != null && !county
								.equals(countyid))
								|| (constituecny != null
										&& constituencid != null && !constituecny
											.equals(constituencid))
								|| (ward != null && wardid != null && !ward
										.equals(wardid))) {
							updateFarms(code, countyid, constituencid, wardid);
						}

					} else {
						queryValues.put("FARM_CODE", code);
						queryValues.put("COUNTY", county);
						queryValues.put("CONSTITUENCY", constituecny);
						queryValues.put("WARD", ward);
						long l = c.updateFarmLocation(queryValues);
						c.close();
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts the four values as a URL-encoded form and returns the response body as one string, or
	 * null when the request throws; the callers in checkUpdates ignore the return value.
	 */
	private String updateFarms(String code, String county,
			String constituecny, String ward) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost;
		String result = null;

		try {
			httppost = new HttpPost(
					"http://soiltests.example:8080/androidapi/UpdateSaveFarm.php");

			// Add your data
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("Farm_Code", code));
			nameValuePairs.add(new BasicNameValuePair("County", county));
			nameValuePairs.add(new BasicNameValuePair("Constituency",
					constituecny));
			nameValuePairs.add(new BasicNameValuePair("Ward", ward));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			result = inputStreamToString(response.getEntity().getContent())
					.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return result;

	}

	/**
	 * Joins the lines without separators, so a body of "a", newline, "b" becomes "ab"; if reading
	 * fails midway, what was read so far is returned.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Return full string
		return total;
	}

}
