/*
 * Moves data between a remote HTTP/JSON service and the local store behind DBAdapter, and adds a
 * few screen-size and dialog helpers. The Save*ToDb methods take a JSON array string, copy chosen
 * fields of each object into a String map keyed by column name, and hand it to one DBAdapter
 * insert method, closing the adapter after every call; several then delete local ids the response
 * no longer lists. The syn* methods run the other way: they read pending local rows, POST each one
 * through a matching post*Data method, and on a numeric reply store the server code with ISUPDATED
 * 1. Static fields hold the signed-in user's details for the whole process.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Constants {
	Context context;
	/**
	 * Static, so one copy is shared by every caller in the process; the constructor overwrites
	 * these fields each time a Constants is built.
	 */
	public static String phoneN0 = "";
	/**
	 * Holds the display name already prefixed with ": ", ready to append after a label.
	 */
	public static String Agromist_Name = "";
	public static int Client_Type = 0;
	public static long Parent_Id = 0;
	public static long Region_Code = 0;
	String json, jsonWard, jsonConstituency, jsonCounty, jsonProvince,
			jsonAnalysis, jsonAnalysisDetails, jsonGrowthStages, jsonField,
			jsonRelate, jsonFarm, jsonSource, jsonFarmer, jsonSample,
			jsonPrice, jsonCrop, jsonAllCrops, jsonResults;
	/**
	 * Only records the user's details into the static fields; showMessage is the one member that
	 * needs an instance. Example: name "Field Team" leaves Agromist_Name as ": Field Team".
	 */
	public Constants(String cleanPhno, String name, int Client_Type,
			long Parent_Id, long Region_Code) {
		phoneN0 = cleanPhno;
		Agromist_Name = ": " + name;
		// Assigning through this writes the static field, so the value is seen through
		// Constants.Client_Type everywhere, not only through this object.
		this.Client_Type = Client_Type;
		this.Parent_Id = Parent_Id;
		this.Region_Code = Region_Code;

	}

	/**
	 * Masks screenLayout with SCREENLAYOUT_SIZE_MASK to keep only the size bucket, then maps it to
	 * a text size: large and xlarge give 25, normal 17, small 14, and an undefined bucket 13.
	 * showMessage passes the result to setTextSize, which reads it in scaled pixels.
	 */
	public static int getTextSize(Context c) {

		int screen_size = c.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screen_size == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| screen_size == Configuration.SCREENLAYOUT_SIZE_LARGE)

			return 25;
		else if (screen_size == Configuration.SCREENLAYOUT_SIZE_NORMAL)

			return 17;

		else if (screen_size == Configuration.SCREENLAYOUT_SIZE_SMALL)

			return 14;

		else
			return 13;

	}

	/**
	 * Same size-bucket lookup as getTextSize, but for an image edge: large and xlarge give 64,
	 * normal 48, and small or undefined share 32.
	 */
	public static int ImageSize(Context c) {

		int screen_size = c.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screen_size == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| screen_size == Configuration.SCREENLAYOUT_SIZE_LARGE)

			return 32 * 2;
		else if (screen_size == Configuration.SCREENLAYOUT_SIZE_NORMAL)

			return 48;

		else
			return 32;

	}

	/**
	 * Parses the response as an array of agent objects and inserts one row per object. Every key
	 * read here must be present, since getString throws JSONException on a missing key; that ends
	 * the loop, keeps the rows already inserted and skips the rest. Returns the id from the last
	 * insert, or 0 when the array is empty or the text does not parse.
	 */
	public static long SaveFaToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			// A response that is not a JSON array throws here, and the method returns 0 with
			// nothing written.
			JSONArray FAs = new JSONArray(resutl);
			// new never yields null, so this test always passes; an unparseable string has already
			// left through the catch below.
			if (FAs != null) {

				for (int i = 0; i < FAs.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();

					queryValues.put("Client_ID", FAs.getJSONObject(i)
							.getString("code").toString());
					queryValues.put("Name", FAs.getJSONObject(i)
							.getString("name").toString());
					queryValues.put("Paybill", FAs.getJSONObject(i)
							.getString("Paybill_No").toString());
					queryValues.put("Mobile_No", FAs.getJSONObject(i)
							.getString("Mobile_No").toString());
					queryValues.put("Surname", FAs.getJSONObject(i)
							.getString("Surname").toString());
					queryValues.put("Client_Type", FAs.getJSONObject(i)
							.getString("Client_Type").toString());

					// The region comes from the caller rather than the JSON, so every agent in one
					// response is filed under the same Sales_Region_Id.
					queryValues.put("Sales_Region_Id", Region + "");
					queryValues.put("PARENT_EMAIL", FAs.getJSONObject(i)
							.getString("email").toString());
					queryValues.put("County_Id", FAs.getJSONObject(i)
							.getString("County_Id").toString());
					// Id is overwritten on each pass, so only the last row's insert result reaches
					// the caller.
					Id = controller.insertAgronomistFieldAgent(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Same pattern for farmers, but each object is read once into jsonObject. The map keys must
	 * match what DBAdapter reads back, including the mixed-case ClIENT_NAME that synFarmers also
	 * reads.
	 */
	public static long SaveFarmerToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		JSONObject jsonObject;
		try {
			JSONArray Farmers = new JSONArray(resutl);
			if (Farmers != null) {

				for (int i = 0; i < Farmers.length(); i++) {
					jsonObject = Farmers.getJSONObject(i);
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("CLIENT_ID", jsonObject.getString(
							"CLient_Id").toString());
					queryValues.put("CLIENT_EMAIL", jsonObject
							.getString("Email").toString());
					queryValues.put("ClIENT_NAME", jsonObject.getString(
							"Client_Name").toString());
					queryValues.put("MOBILE_NO", jsonObject
							.getString("Phone1").toString());
					queryValues.put("ADDRESS", jsonObject.getString(
							"PhysicalAddress").toString());
					queryValues.put("CLIENT_COUNTRY", jsonObject
							.getString("Country").toString());
					queryValues.put("PROVINCE", jsonObject
							.getString("Province").toString());
					queryValues.put("COUNTY", jsonObject
							.getString("County_Id").toString());
					queryValues.put("CONSTITUENCY", jsonObject.getString(
							"Constituency_Id").toString());
					queryValues.put("WARD", jsonObject.getString("Ward_Id")
							.toString());
					// Rows received from the server are stored with ISUPDATED 1, the same flag
					// synFarmers writes after a successful upload.
					queryValues.put("ISUPDATED", 1 + "");
					queryValues.put("PARENT_ID", jsonObject
							.getString("Parent_Id").toString());

					// The Region argument plays no part; the parent comes from each object's
					// Parent_Id.
					Id = controller.InsertFarmer(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts farms, then runs checkUpdates over the same response to reconcile county,
	 * constituency and ward between the local rows and the server.
	 */
	public static long SaveFarmToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray Farms = new JSONArray(resutl);
			if (Farms != null) {

				for (int i = 0; i < Farms.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("FARM_CODE", Farms.getJSONObject(i)
							.getString("Farm_Code").toString());
					queryValues.put("FARM_NAME", Farms.getJSONObject(i)
							.getString("Farm_Name").toString());
					queryValues.put("CLIENT_ID", Farms.getJSONObject(i)
							.getString("Client_Id").toString());
					queryValues.put("ISUPDATED", 1 + "");
					queryValues.put("CONTACT_PERSON", Farms.getJSONObject(i)
							.getString("Contact_person").toString());
					queryValues.put("EMAIL", Farms.getJSONObject(i).getString(
							"Email").toString());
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
					queryValues.put("WARD", Farms.getJSONObject(i).getString(
							"Ward_Id").toString());

					Id = controller.InsertFarm(queryValues);

					controller.close();

				}
				// Runs only after every farm has been inserted, so getFarmByCode can find the rows
				// just written; a JSONException inside the loop skips it.
				checkUpdates(controller, resutl);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts fields linked to farms by Farm_Code and marked ISUPDATED 1; the Region argument
	 * plays no part.
	 */
	public static long SaveFieldToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray Fields = new JSONArray(resutl);
			if (Fields != null) {

				for (int i = 0; i < Fields.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("FIELD_CODE", Fields.getJSONObject(i)
							.getString("Field_Code").toString());
					queryValues.put("FIELD_NAME", Fields.getJSONObject(i)
							.getString("Field_Name").toString());
					queryValues.put("FARM_CODE", Fields.getJSONObject(i)
							.getString("Farm_Code").toString());
					queryValues.put("ISUPDATED", 1 + "");

					Id = controller.InsertFields(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Crop entries arrive with the keys Code and Name and are stored as CROP_CODE and CROP_NAME
	 * under their farm.
	 */
	public static long SaveCropToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray Crops = new JSONArray(resutl);
			if (Crops != null) {

				for (int i = 0; i < Crops.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("CROP_CODE", Crops.getJSONObject(i)
							.getString("Code").toString());
					queryValues.put("CROP_NAME", Crops.getJSONObject(i)
							.getString("Name").toString());
					queryValues.put("FARM_CODE", Crops.getJSONObject(i)
							.getString("Farm_Code").toString());
					queryValues.put("ISUPDATED", 1 + "");

					Id = controller.InsertCrop(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Mirrors the server's sample types for one region: it snapshots the local GROUP_CODEs,
	 * inserts every group in the response, then deletes the snapshot codes the response lacks.
	 * Example: local A, B, C and response B, C, D ends with D added and A deleted, while B and C
	 * are passed to the insert again.
	 */
	public static long SaveSampleToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {

			ArrayList<String> deleteId = new ArrayList<String>();
			ArrayList<String> IdFromJson = new ArrayList<String>();
			ArrayList<String> IdsFromDb = new ArrayList<String>();

			JSONArray Samples = new JSONArray(resutl);
			if (Samples != null) {

				// The snapshot is taken before the inserts, so codes added in this run never enter
				// the delete list.
				IdsFromDb = controller.getSamplesParent(Region);
				controller.close();

				for (int i = 0; i < Samples.length(); i++) {
					String id = Samples.getJSONObject(i)
							.getString("Group_Code").toString();
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("GROUP_CODE", id);
					queryValues.put("GROUP_NAME", Samples.getJSONObject(i)
							.getString("Group_Name").toString());
					queryValues.put("RELATE", Samples.getJSONObject(i)
							.getString("Relate").toString());
					queryValues.put("PARENT_ID", Samples.getJSONObject(i)
							.getString("Parent_Id").toString());
					queryValues.put("REGION_CODE", Region + "");

					Id = controller.InsertSampleType(queryValues);
					// Every code seen in the response counts as kept, whether or not its insert
					// succeeded.
					IdFromJson.add(id);

					controller.close();

				}
			}
			// Remove local entries that the server no longer returns
			deleteId = IdsFromDb;
			// deleteId is the same list object as IdsFromDb, so removeAll edits the snapshot
			// itself. A valid but empty array leaves every local code for the region in the list,
			// and all of them are deleted.
			deleteId.removeAll(IdFromJson);
			Iterator<String> iter = deleteId.iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				// The region is passed with each code, matching the snapshot that was taken for
				// that region.
				controller.delete_SampleType(name, Region + "");
				controller.close();
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}
	/**
	 * Inserts water sources under their Farm_Code with ISUPDATED 1; the Region argument plays no
	 * part.
	 */
	public static long SaveSourceToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray WaterSource = new JSONArray(resutl);
			if (WaterSource != null) {

				for (int i = 0; i < WaterSource.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("SOURCE_CODE", WaterSource.getJSONObject(i)
							.getString("Source_Code").toString());
					queryValues.put("SOURCE_NAME", WaterSource.getJSONObject(i)
							.getString("Source_Name").toString());
					queryValues.put("FARM_CODE", WaterSource.getJSONObject(i)
							.getString("Farm_Code").toString());
					queryValues.put("ISUPDATED", 1 + "");

					Id = controller.InsertSource(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts relation rows; the JSON keys here are lower case (relates, index_analysis,
	 * index_growth, manure, location), unlike the upper-case column keys.
	 */
	public static long SaveRelateToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray Relate = new JSONArray(resutl);
			if (Relate != null) {

				for (int i = 0; i < Relate.length(); i++) {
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

					Id = controller.InsertRelate(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Mirrors analysis prices: inserts each priced entry, then deletes the local ids under parent
	 * 1 that were not inserted in this run. The Region argument plays no part; the parent is fixed
	 * at 1 in both the read and the delete.
	 */
	public static long SavePriceToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray Price = new JSONArray(resutl);
			ArrayList<String> deleteId = new ArrayList<String>();
			ArrayList<String> IdFromJson = new ArrayList<String>();

			ArrayList<String> IdsFromDb = new ArrayList<String>();

			if (Price != null) {

				for (int i = 0; i < Price.length(); i++) {
					String id = Price.getJSONObject(i)
							.getString("Analysis_id");

					HashMap<String, String> queryValues = new HashMap<String, String>();

					queryValues.put("ANALYSIS_ID", id);
					queryValues.put("ANALYSIS_NAME", Price.getJSONObject(i)
							.getString("Analysis_name").toString());
					queryValues.put("SAMPLE_NAME", Price.getJSONObject(i)
							.getString("Group_Name").toString());
					queryValues.put("ANALYSIS_PRICE", Price.getJSONObject(i)
							.getString("Analysis_price").toString());

					// Discount is a percentage of the AGD price
					double discount = (Double.parseDouble(Price
							.getJSONObject(i).getString("AGD_Discount")
							.toString()) * Double.parseDouble(Price
							.getJSONObject(i).getString("AGD_price")
							.toString())) / 100;
					// Stores the amount, not the rate: AGD_Discount 10 with AGD_price 2500 gives
					// 10 * 2500 / 100 = 250.0, saved as "250.0". A value Double.parseDouble cannot
					// read throws NumberFormatException, which the JSONException handler does not
					// catch, so it reaches the caller.
					queryValues.put("AGD_DISCOUNT", discount + "");
					queryValues.put("AGD_PRICE", Price.getJSONObject(i)
							.getString("AGD_price").toString());
					queryValues.put("PARENT_ID", Price.getJSONObject(i)
							.getString("Parent_Id").toString());

					// Entries whose Analysis_price fails ConvertCase.isNumeric are neither
					// inserted nor marked kept, so a matching local row is deleted below.
					if (ConvertCase.isNumeric(Price.getJSONObject(i)
							.getString("Analysis_price").toString())) {
						Id = controller.InsertPrices(queryValues);
						// Only an insert id of 1 or more marks the id as kept; a failed insert
						// leaves it out of IdFromJson.
						if (Id >= 1) {
							IdFromJson.add(id);
						}

						controller.close();
					}
				}
			}

			// Here the snapshot is taken after the inserts, so rows just written appear in it but
			// survive because their ids are in IdFromJson. This also runs when the array parsed
			// but was empty, and then every listed id is deleted.
			IdsFromDb = controller.getAnalysisPricesParent(1);
			deleteId = IdsFromDb;
			deleteId.removeAll(IdFromJson);
			Iterator<String> iter = deleteId.iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				controller.delete_AnalysisPrices(name, 1 + "");
				controller.close();
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Mirrors analyses for parent 1 and tags each row with the Client_Type passed in. The whole
	 * response is logged first. Ids from the response count as kept only when their insert returns
	 * 1 or more.
	 */
	public static long SaveAnalysisToDb(String resutl, DBAdapter controller,
			long Region, long Client_Type) {
		Log.v("SaveAnalysisToDb", resutl);
		long Id = 0;
		try {
			ArrayList<String> deleteId = new ArrayList<String>();
			ArrayList<String> IdFromJson = new ArrayList<String>();

			ArrayList<String> IdsFromDb = new ArrayList<String>();

			JSONArray Analysis = new JSONArray(resutl);
			if (Analysis != null) {

				// The snapshot is taken before the inserts, as in SaveSampleToDb, so ids added in
				// this run are never deletion candidates.
				IdsFromDb = controller.getAnalysisParent(1);
				controller.close();

				for (int i = 0; i < Analysis.length(); i++) {
					String id = Analysis.getJSONObject(i)
							.getString("Analysis_Id").toString();

					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("ANALYSIS_ID", id);
					queryValues.put("ANALYSIS_NAME", Analysis.getJSONObject(i)
							.getString("Analysis_Name").toString());
					queryValues.put("GROUP_CODE", Analysis.getJSONObject(i)
							.getString("Group_code").toString());
					queryValues.put("PARENT_ID", Analysis.getJSONObject(i)
							.getString("Parent_Id").toString());
					queryValues.put("CLIENT_TYPE", Client_Type + "");

					Id = controller.InsertAnalysis(queryValues);
					Log.v("C4", Id + "");

					if (Id >= 1) {

						IdFromJson.add(id);
					}
					controller.close();
				}
			}
			deleteId = IdsFromDb;
			deleteId.removeAll(IdFromJson);
			Iterator<String> iter = deleteId.iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				// The delete result is used only for logging; a false return still closes the
				// adapter and moves on.
				boolean del = controller.delete_Analysis(name, 1 + "");
				if (del) {
					Log.v("name deleted: ", "id: " + name);
				}
				controller.close();
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Same mirror pattern for analysis details, with no parent or region filter:
	 * getAnalysisDetailsParent takes no argument and deletion is by id alone.
	 */
	public static long SaveAnalysisDetailsToDb(String resutl,
			DBAdapter controller, long Region) {
		ArrayList<String> deleteId = new ArrayList<String>();
		ArrayList<String> IdFromJson = new ArrayList<String>();

		ArrayList<String> IdsFromDb = new ArrayList<String>();
		long Id = 0;
		try {
			JSONArray AnalysisDetails = new JSONArray(resutl);
			if (AnalysisDetails != null) {
				IdsFromDb = controller.getAnalysisDetailsParent();
				controller.close();

				for (int i = 0; i < AnalysisDetails.length(); i++) {
					String id = AnalysisDetails.getJSONObject(i)
							.getString("Analysis_id").toString();

					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("Analysis_id", id);
					queryValues.put("Analysis_Name", AnalysisDetails
							.getJSONObject(i).getString("Analysis_Name")
							.toString());
					queryValues.put("Analysis_Details", AnalysisDetails
							.getJSONObject(i).getString("Analysis_Details")
							.toString());
					queryValues.put("Analysis_Recommendations",
							AnalysisDetails.getJSONObject(i)
									.getString("Analysis_Recommendations")
									.toString());
					queryValues.put("AGD_Price", AnalysisDetails.getJSONObject(
							i).getString("AGD_Price").toString());
					Id = controller.InsertAnalysisDetails(queryValues);
					if (Id >= 1) {
						IdFromJson.add(id);
					}

					controller.close();

				}
			}
			deleteId = IdsFromDb;
			deleteId.removeAll(IdFromJson);
			Iterator<String> iter = deleteId.iterator();
			while (iter.hasNext()) {
				String name = iter.next();
				// close() is called only when the delete reports success.
				boolean deleteAnDatails = controller.delete_AnalysisDetails(name);
				if (deleteAnDatails) {
					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts growth stages keyed by Growth_Code under their crop; the Region argument plays no
	 * part.
	 */
	public static long SaveGrowthStagesToDb(String resutl,
			DBAdapter controller, long Region) {
		long Id = 0;
		try {
			JSONArray growthstages = new JSONArray(resutl);
			if (growthstages != null) {

				for (int i = 0; i < growthstages.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("GROWTH_CODE", growthstages
							.getJSONObject(i).getString("Growth_Code")
							.toString());
					queryValues.put("GROWTH_NAME", growthstages
							.getJSONObject(i).getString("Growth_Name")
							.toString());
					queryValues.put("CROP_CODE", growthstages.getJSONObject(i)
							.getString("Crop_Code").toString());

					Id = controller.InsertGrowthStage(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts provinces, taking REGION_CODE from each object rather than from the Region argument.
	 */
	public static long SaveProvinceToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			ArrayList<String> deleteId = new ArrayList<String>();
			ArrayList<String> IdFromJson = new ArrayList<String>();

			ArrayList<String> IdsFromDb = new ArrayList<String>();
			JSONArray Province = new JSONArray(resutl);
			if (Province != null) {

				deleteId = IdsFromDb;
				deleteId.removeAll(IdFromJson);
				Iterator<String> iter = deleteId.iterator();
				while (iter.hasNext()) {
					String name = iter.next();
					controller.delete_AnalysisDetails(name);
					controller.close();
				}

				for (int i = 0; i < Province.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("PROVINCE_ID", Province.getJSONObject(i)
							.getString("Province_Id").toString());
					queryValues.put("PROVINCE_NAME", Province
							.getJSONObject(i).getString("Province_Name")
							.toString());
					queryValues.put("REGION_CODE", Province.getJSONObject(i)
							.getString("Region_Code").toString());

					Id = controller.InsertProvince(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts counties; each object's SalesRegion value becomes the Sales_Region_Id column, and
	 * the Region argument plays no part.
	 */
	public static long SaveCountyToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray County = new JSONArray(resutl);
			if (County != null) {

				for (int i = 0; i < County.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("COUNTY_ID", County.getJSONObject(i)
							.getString("County_Id").toString());
					queryValues.put("COUNTY_NAME", County.getJSONObject(i)
							.getString("County_Name").toString());
					queryValues.put("PROVINCE_ID", County.getJSONObject(i)
							.getString("Province_Id").toString());
					queryValues.put("Sales_Region_Id", County.getJSONObject(i)
							.getString("SalesRegion").toString());

					Id = controller.InsertCounty(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts constituencies linked to their county by County_Id.
	 */
	public static long SaveConstituencyToDb(String resutl,
			DBAdapter controller, long Region) {
		long Id = 0;
		try {
			JSONArray Constituency = new JSONArray(resutl);
			if (Constituency != null) {

				for (int i = 0; i < Constituency.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("CONSTITUENCY_ID", Constituency
							.getJSONObject(i).getString("Constituency_Id")
							.toString());
					queryValues.put("CONSTITUENCY_NAME", Constituency
							.getJSONObject(i).getString("Constituency_Name")
							.toString());
					queryValues.put("COUNTY_ID", Constituency.getJSONObject(i)
							.getString("County_Id").toString());

					Id = controller.InsertConstituency(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts wards linked to their constituency by Constituency_Id.
	 */
	public static long SaveWardToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray Ward = new JSONArray(resutl);
			if (Ward != null) {

				for (int i = 0; i < Ward.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("WARD_ID", Ward.getJSONObject(i)
							.getString("Ward_Id").toString());
					queryValues.put("WARD_NAME", Ward.getJSONObject(i)
							.getString("Ward_Name").toString());
					queryValues.put("CONSTITUENCY_ID", Ward.getJSONObject(i)
							.getString("Constituency_Id").toString());

					Id = controller.InsertWard(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Inserts the full crop list with its Owner_Type; unlike SaveCropToDb there is no farm link
	 * and no ISUPDATED flag.
	 */
	public static long SaveAllCropsToDb(String resutl, DBAdapter controller,
			long Region) {
		long Id = 0;
		try {
			JSONArray AllCrops = new JSONArray(resutl);
			if (AllCrops != null) {

				for (int i = 0; i < AllCrops.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("CROP_CODE", AllCrops.getJSONObject(i)
							.getString("Crop_Code").toString());
					queryValues.put("CROP_NAME", AllCrops.getJSONObject(i)
							.getString("Crop_Name").toString());
					queryValues.put("OWNER_TYPE", AllCrops.getJSONObject(i)
							.getString("Owner_Type").toString());

					Id = controller.InsertAllCrop(queryValues);

					controller.close();

				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return Id;
	}

	/**
	 * Returns the first entry that contains searchTxt as a case-sensitive substring, or null when
	 * none does. Example: with "12 - Maize" then "7 - Beans", searching "Beans" returns "7 -
	 * Beans", while searching "a" returns "12 - Maize" because it comes first.
	 */
	public static String search(String searchTxt, ArrayList<String> list) {

		for (String string : list) {
			if (string.contains(searchTxt)) {
				return string;
			}
		}
		return null;
	}

	/**
	 * Shows a modal message in the helpdialog layout, with the text sized by getTextSize. It needs
	 * an Activity because both the layout inflater and the dialog builder come from it.
	 */
	public void showMessage(String title, String message, Activity c) {
		View dlg;
		TextView tvText;
		try {
			LayoutInflater inflater = c.getLayoutInflater();
			dlg = inflater.inflate(R.layout.helpdialog,
					(ViewGroup) c.findViewById(R.id.dlgView));

			tvText = (TextView) dlg.findViewById(R.id.dlgText);

		} catch (InflateException e) {
			tvText = new TextView(c);
			dlg = tvText;
		}
		// Concatenating with "" turns a null message into the text "null" instead of throwing.
		tvText.setText("" + message);
		tvText.setTextSize(getTextSize(c.getApplicationContext()));

		// The dialog can be dismissed with back, and its only button, YES, just cancels it.
		new AlertDialog.Builder(c).setTitle(title).setCancelable(true)
				.setView(dlg)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				}).show();
	}

	/**
	 * Sends a farm's county, constituency and ward to the server as a form POST. The call blocks
	 * until the reply arrives, so on Android it has to run off the main thread. Returns the reply
	 * body, or null when the request throws; checkUpdates, its only caller in this class, ignores
	 * the result.
	 */
	private static String updateFarms(String Farm_Code, String County,
			String Constituency, String Ward) {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		String response = null;

		try {

			HttpPost httppost = new HttpPost(
					"http://portal.example:8080/androidapi/UpdateSaveFarm.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					5);

			nameValuePairs.add(new BasicNameValuePair("Farm_Code", Farm_Code));
			nameValuePairs.add(new BasicNameValuePair("County", County));
			nameValuePairs.add(new BasicNameValuePair("Constituency",
					Constituency));

			nameValuePairs.add(new BasicNameValuePair("Ward", Ward));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse r = httpclient.execute(httppost);

			response = inputStreamToString(r.getEntity().getContent())
					.toString();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;
	}

	/**
	 * Reads the whole stream line by line and joins the lines with no separator, so a reply of
	 * "245" followed by a newline becomes "245", ready for isNumeric. An IOException part-way
	 * through returns what was read so far.
	 */
	private static StringBuilder inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();

		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return total;
	}

	/**
	 * Uploads the farmers that StartSyncFarmers returns for one parent. Each reply must be a
	 * positive whole number; it becomes the row's CLIENT_ID, with ISUPDATED 1, matched by the
	 * local ID. ok starts true and is only ever cleared, so one failed farmer makes the result
	 * false while the rest are still sent; no pending rows gives true.
	 */
	public static boolean synFarmers(long parent_Id2, DBAdapter controller) {
		boolean ok = true;

		ArrayList<HashMap<String, String>> result = controller
				.StartSyncFarmers(parent_Id2);
		controller.close();
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {

				HashMap<String, String> tmpData = result.get(i);
				// Each row's ID must parse as an int, or NumberFormatException stops the whole
				// sync.
				int id = Integer.parseInt(tmpData.get("ID"));
				String client_id = tmpData.get("CLIENT_ID");
				String name = tmpData.get("ClIENT_NAME");
				String email = tmpData.get("CLIENT_EMAIL");
				String client_country = tmpData.get("CLIENT_COUNTRY");
				String mobile_no = tmpData.get("MOBILE_NO");
				String address = tmpData.get("ADDRESS");

				String Client_Id = postFarmerData(client_id, name, email,
						client_country, mobile_no, address, parent_Id2 + "");

				// postFarmerData starts from "Failed" and otherwise returns the body, so Client_Id
				// is never null here.
				Log.v("Client_Id", Client_Id);

				// Example: a reply of 245 stores CLIENT_ID 245; a reply of Failed, 0 or an error
				// page leaves the row pending and the result false.
				if (!Client_Id.equals("Failed") && isNumeric(Client_Id)
						&& Integer.parseInt(Client_Id) > 0) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("CLIENT_ID", Client_Id);
					queryValues.put("ISUPDATED", "1");
					queryValues.put("ID", "" + id);
					long Id = controller.updateFarmerId(queryValues);

					controller.close();
					// An update result of -1 also counts as a failure.
					if (Id == -1) {
						ok = false;
					}

				} else {
					ok = false;
				}
			}
		}
		return ok;

	}

	/**
	 * Posts one farmer as a form and returns the server's raw reply, or "Failed" when the request
	 * throws. name, mobile_no, address, email and parent_id are trimmed, so each must be non-null.
	 */
	public static String postFarmerData(String client_id, String name,
			String email, String client_country, String mobile_no,
			String address, String parent_id) {

		DefaultHttpClient httpclient = new DefaultHttpClient();

		String response = "Failed";

		try {

			HttpPost httppost = new HttpPost(
					"http://portal.example:8080/androidapi/SaveFarmer.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					5);

			// New farmers are sent with id 0
			if (client_id == null || client_id.equals("")) {

				client_id = "0";
			}

			nameValuePairs.add(new BasicNameValuePair("Client_Id", client_id));

			nameValuePairs.add(new BasicNameValuePair("Client_Name", name
					.trim()));
			nameValuePairs
					.add(new BasicNameValuePair("Phone1", mobile_no.trim()));

			nameValuePairs.add(new BasicNameValuePair("PhysicalAddress",
					address.trim()));

			nameValuePairs.add(new BasicNameValuePair("Email", email.trim()));
			nameValuePairs.add(new BasicNameValuePair("parent_id", parent_id
					.trim()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse r = httpclient.execute(httppost);

			response = inputStreamToString(r.getEntity().getContent())
					.toString();

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return response;
	}

	/**
	 * Uploads the pending farms from StartSyncFarms. A farm is sent only when its FARMER_ID finds
	 * a row through getUpdatedFarmer, whose CLIENT_ID becomes the owner sent to the server, so
	 * farmers need their server ids first; running synFarmers before this supplies them. Farms
	 * with no such farmer are skipped without touching ok.
	 */
	static boolean synFarm(long Parent_Id, DBAdapter controller) {
		boolean ok = true;

		ArrayList<HashMap<String, String>> farms = controller
				.StartSyncFarms();
		controller.close();
		if (farms.size() > 0) {
			for (int i = 0; i < farms.size(); i++) {

				HashMap<String, String> tmpData = farms.get(i);
				int id = Integer.parseInt(tmpData.get("ID"));
				String farm_code = tmpData.get("FARM_CODE");
				String farm_name = tmpData.get("FARM_NAME");
				String email = tmpData.get("EMAIL");
				String mobile = tmpData.get("MOBILE_NO");
				String contact_person = tmpData.get("CONTACT_PERSON");
				String address = tmpData.get("ADDRESS");
				String farmer_id = tmpData.get("FARMER_ID");
				String county = tmpData.get("COUNTY");
				String constituency = tmpData.get("CONSTITUENCY");
				String ward = tmpData.get("WARD");

				ArrayList<HashMap<String, String>> clientid = controller
						.getUpdatedFarmer(farmer_id);
				controller.close();
				if (clientid.size() > 0) {
					HashMap<String, String> dataid = clientid.get(0);
					// CLIENT_ID must parse as an int here; a missing or non-numeric value throws
					// NumberFormatException.
					int client = Integer.parseInt(dataid.get("CLIENT_ID"));

					String Farm_Code = postFarmData(farm_code, farm_name,
							email, contact_person, mobile, address, client,
							county, constituency, ward);

					Log.v("Farm_Code", Farm_Code);

					// The reply must be numeric and parse as a positive int; it is the server's
					// farm code and is stored as FARM_CODE with ISUPDATED 1.
					if (!Farm_Code.equals("Failed") && isNumeric(Farm_Code)
							&& Integer.parseInt(Farm_Code) > 0) {
						HashMap<String, String> queryValues = new HashMap<String, String>();
						queryValues.put("FARM_CODE", Farm_Code);
						queryValues.put("ISUPDATED", "1");
						queryValues.put("ID", "" + id);
						long val = 0;
						if (Integer.parseInt(Farm_Code) > 0) {
							val = controller.updateFarmId(queryValues);
							controller.close();
							if (val == -1) {
								ok = false;
							} else {
								// ok is set back to true on each success, so the value returned
								// reflects the last farm that was posted.
								ok = true;
							}
						}

					} else {
						ok = false;
					}
				}

			}
		}
		return ok;

	}

	/**
	 * Posts all of a farm's details plus the owner's server client id as a form, and returns the
	 * raw reply, or "Failed" when the request throws.
	 */
	public static String postFarmData(String farm_code, String farm_name,
			String email, String contact_person, String mobile,
			String address, int client, String County, String Constituency,
			String Ward) {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		String response = "Failed";

		try {

			HttpPost httppost = new HttpPost(
					"http://portal.example:8080/androidapi/SaveFarm.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					5);

			nameValuePairs.add(new BasicNameValuePair("farm_code", farm_code));
			nameValuePairs.add(new BasicNameValuePair("farm_name", farm_name));
			nameValuePairs.add(new BasicNameValuePair("Phone1", mobile));
			nameValuePairs.add(new BasicNameValuePair("PhysicalAddress",
					address));
			nameValuePairs.add(new BasicNameValuePair("Email", email));
			nameValuePairs.add(new BasicNameValuePair("contact_person",
					contact_person));
			nameValuePairs.add(new BasicNameValuePair("Client_Id", client + ""));

			nameValuePairs.add(new BasicNameValuePair("County", County));
			nameValuePairs.add(new BasicNameValuePair("Constituency",
					Constituency));

			nameValuePairs.add(new BasicNameValuePair("Ward", Ward));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse r = httpclient.execute(httppost);

			response = inputStreamToString(r.getEntity().getContent())
					.toString();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;
	}

	/**
	 * Uploads the pending fields for one parent. A positive numeric reply is stored as FIELD_CODE
	 * with ISUPDATED 1. ok is reassigned for each row, so the result is that of the last row: a
	 * failure followed by a success returns true. An empty list returns true.
	 */
	static boolean synField(long Parent_Id, DBAdapter controller) {
		boolean ok = false;

		ArrayList<HashMap<String, String>> fields = controller
				.getSyncField(Parent_Id);
		controller.close();
		if (fields.size() > 0) {
			for (int n = 0; n < fields.size(); n++) {

				HashMap<String, String> fielddata = fields.get(n);
				int fieldid = Integer.parseInt(fielddata.get("ID"));
				String field_code = fielddata.get("FIELD_CODE");
				String field_name = fielddata.get("FIELD_NAME");
				String Farm_Code = fielddata.get("FARM_CODE");

				// Rows without a farm code, or with an empty name, are not posted and set ok to
				// false.
				if (Farm_Code != null && !Farm_Code.equals("")
						&& !field_name.equals("")) {

					String Field_Code = postFieldData(field_code, field_name,
							Farm_Code);

					Log.v("Field_Code", Field_Code);

					if (isNumeric(Field_Code) && Integer.parseInt(Field_Code) > 0) {
						HashMap<String, String> queryValues = new HashMap<String, String>();
						queryValues.put("FIELD_CODE", Field_Code);
						queryValues.put("ISUPDATED", "1");
						queryValues.put("ID", "" + fieldid);
						long val = controller.updateFieldId(queryValues);
						controller.close();
						if (val != -1) {
							ok = true;
						} else {
							ok = false;
						}

					} else {
						ok = false;
					}
				} else {
					ok = false;
				}

			}
		} else {
			ok = true;
		}

		return ok;

	}

	/**
	 * Posts a field's code, name and farm code; returns the raw reply, or "Failed" when the
	 * request throws.
	 */
	public static String postFieldData(String field_code, String field_name,
			String Farm_Code) {

		DefaultHttpClient httpclient = new DefaultHttpClient();

		String response = "Failed";

		try {

			HttpPost httppost = new HttpPost(
					"http://portal.example:8080/androidapi/SaveField.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					5);

			nameValuePairs.add(new BasicNameValuePair("field_code", field_code));
			nameValuePairs.add(new BasicNameValuePair("field_name", field_name));
			nameValuePairs
					.add(new BasicNameValuePair("Farm_Code", "" + Farm_Code));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse r = httpclient.execute(httppost);

			response = inputStreamToString(r.getEntity().getContent())
					.toString();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;
	}

	/**
	 * Uploads the pending water sources for one parent, reading the keys Id and Farm_Code in the
	 * casing getSyncWater returns. As in synField, an empty list gives true and each handled row
	 * overwrites ok.
	 */
	static boolean synWaterSource(long Parent_Id, DBAdapter controller) {
		boolean ok = false;

		ArrayList<HashMap<String, String>> watersource = controller
				.getSyncWater(Parent_Id);
		controller.close();
		if (watersource.size() > 0) {
			for (int n = 0; n < watersource.size(); n++) {

				HashMap<String, String> fielddata = watersource.get(n);
				int sourceid = Integer.parseInt(fielddata.get("Id"));
				String source_name = fielddata.get("SOURCE_NAME");
				String Farm_Code = fielddata.get("Farm_Code");

				// Only rows whose Farm_Code is numeric are posted; the others are skipped and
				// leave ok unchanged.
				if (Farm_Code.equalsIgnoreCase(Farm_Code)
						&& isNumeric(Farm_Code)) {

					String Source_Code = postSourceData(source_name, Farm_Code);

					Log.v("Source_Code", Source_Code);

					// Any numeric reply is accepted and stored as SOURCE_CODE, including 0 or a
					// decimal, since no positive-int check is made here.
					if (!Source_Code.equals("Failed") && isNumeric(Source_Code)) {
						HashMap<String, String> queryValues = new HashMap<String, String>();
						queryValues.put("SOURCE_CODE", Source_Code);
						queryValues.put("ISUPDATED", "1");
						queryValues.put("ID", sourceid + "");
						long val = controller.updateSourceId(queryValues);
						controller.close();
						if (val != -1) {
							ok = true;
						} else {
							ok = false;
						}

					} else {
						ok = false;
					}
				}

			}
		} else {
			ok = true;
		}

		return ok;

	}

	/**
	 * Posts a source name with its farm code; no source code is sent, and the reply is returned
	 * raw, or "Failed" when the request throws.
	 */
	public static String postSourceData(String source_name, String farm_Code) {

		DefaultHttpClient httpclient = new DefaultHttpClient();

		String response = "Failed";

		try {

			HttpPost httppost = new HttpPost(
					"http://portal.example:8080/androidapi/SaveSource.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					5);

			nameValuePairs
					.add(new BasicNameValuePair("source_name", source_name));
			nameValuePairs
					.add(new BasicNameValuePair("Farm_Code", "" + farm_Code));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse r = httpclient.execute(httppost);

			response = inputStreamToString(r.getEntity().getContent())
					.toString();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;
	}

	/**
	 * Uploads the pending crops for one parent. Each crop's FARM_ID is resolved through getOneFarm
	 * to that farm's FARM_CODE, which is what the server receives. A numeric reply only sets
	 * ISUPDATED 1; nothing from the reply is stored. Crops whose farm is not found are skipped
	 * without changing ok.
	 */
	static boolean synCrops(long Parent_Id, DBAdapter controller) {
		boolean ok = false;

		ArrayList<HashMap<String, String>> farms = controller
				.UpdatedCrops(Parent_Id);
		controller.close();
		if (farms.size() > 0) {
			for (int i = 0; i < farms.size(); i++) {

				HashMap<String, String> tmpData = farms.get(i);
				String crop_code = tmpData.get("CROP_CODE");
				String farm_id = tmpData.get("FARM_ID");
				String crop_id = tmpData.get("ID");

				ArrayList<HashMap<String, String>> Farmid = controller
						.getOneFarm(farm_id);
				controller.close();
				if (Farmid.size() > 0) {
					HashMap<String, String> dataid = Farmid.get(0);
					String Farm_Code = dataid.get("FARM_CODE");

					String val = postCropData(crop_code, Farm_Code);

					Log.v("crop", val);

					if (isNumeric(val)) {
						HashMap<String, String> queryValues = new HashMap<String, String>();
						queryValues.put("ISUPDATED", "1");
						queryValues.put("ID", crop_id + "");
						long id = controller.updateSyncCrops(queryValues);
						controller.close();
						if (id != -1) {
							ok = true;
						} else {
							ok = false;
						}

					} else {
						ok = false;
					}

				}

			}
		} else {
			ok = true;
		}

		return ok;

	}

	/**
	 * Posts a crop code and a farm code; returns the raw reply, or "Failed" when the request
	 * throws.
	 */
	static String postCropData(String crop_code, String farm_Code2) {
		DefaultHttpClient httpclient = new DefaultHttpClient();

		String response = "Failed";

		try {

			HttpPost httppost = new HttpPost(
					"http://portal.example:8080/androidapi/SaveCrops.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					5);

			nameValuePairs.add(new BasicNameValuePair("Crop_Code", crop_code));
			nameValuePairs.add(new BasicNameValuePair("Farm_Code", farm_Code2));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse r = httpclient.execute(httppost);

			response = inputStreamToString(r.getEntity().getContent())
					.toString();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {

		}
		return response;
	}

	/**
	 * Treats a string as numeric when Double.parseDouble accepts it, so "12", "12.5", "1e3" and "
	 * 7 " pass, as do NaN and Infinity; null gives false without parsing.
	 */
	public static boolean isNumeric(String str) {
		boolean resp = false;

		if (str != null) {
			try {

				double d = Double.parseDouble(str);
				resp = true;

			} catch (NumberFormatException nfe) {

				resp = false;
			}
		}

		return resp;
	}

	/**
	 * Reconciles the location of each farm in a farm response with the local row for the same
	 * code. Depending on which side has county, constituency and ward filled in, it either POSTs
	 * the local ids through updateFarms or writes the server's ids into the local row through
	 * updateFarmLocation. Farms with no local row are left alone.
	 */
	public static void checkUpdates(DBAdapter controller, String resutl) {
		try {
			// Parses the response a second time; SaveFarmToDb calls this only after its own
			// inserts.
			JSONArray Farms = new JSONArray(resutl);
			if (Farms != null) {

				for (int i = 0; i < Farms.length(); i++) {

					String code = Farms.getJSONObject(i).getString("Farm_Code")
							.toString();
					String county = Farms.getJSONObject(i)
							.getString("County_Id").toString();
					String constituecny = Farms.getJSONObject(i)
							.getString("Constituency_Id").toString();
					String ward = Farms.getJSONObject(i).getString("Ward_Id")
							.toString();

					// Only the first row returned for a code is compared.
					ArrayList<HashMap<String, String>> farms = controller
							.getFarmByCode(code);
					controller.close();
					if (farms.size() > 0) {
						HashMap<String, String> tmpData = farms.get(0);
						String countyid = tmpData.get("COUNTY");
						String constituencid = tmpData.get("CONSTITUENCY");
						String wardid = tmpData.get("WARD");

						// Push local location to the server when the server copy is missing or differs,
						// otherwise take the server's location locally
						if (county == null && countyid != null
								|| county.equals("") && !countyid.equals("")
								|| constituecny == null
								&& constituencid != null
								|| constituecny.equals("")
								&& !constituencid.equals("") || ward == null
								&& wardid != null
								|| ward.equals("") && !wardid.equals("")) {
							// Sends the local county, constituency and ward, so the server takes
							// the values kept on the device.
							updateFarms(code, countyid, constituencid, wardid);
						} else if ((county == null && county.equals("")
								|| countyid != null && !countyid.equals("") || county
								.equals(countyid))
								&& (constituecny == null
										&& constituecny.equals("")
										|| constituencid != null
										&& !constituencid.equals("") || constituecny
										.equals(constituencid))
								&& (ward == null && ward.equals("")
										|| wardid != null && !wardid.equals("") || ward
										.equals(wardid))) {
							// Within this branch, the local values are pushed only when some pair
							// is present on both sides and differs, for example server county 4
							// against local county 9.
							if (county != null && countyid != null
									&& !county.equals(countyid)
									|| constituecny != null
									&& constituencid != null
									&& !constituecny.equals(constituencid)
									|| ward != null && wardid != null
									&& !ward.equals(wardid)) {
								updateFarms(code, countyid, constituencid,
										wardid);

							}
						} else {
							// The server's values overwrite the local location, matched by
							// FARM_CODE.
							HashMap<String, String> queryValues2 = new HashMap<String, String>();
							queryValues2.put("FARM_CODE", code);
							queryValues2.put("COUNTY", county);
							queryValues2.put("CONSTITUENCY", constituecny);
							queryValues2.put("WARD", ward);

							long Id = controller.updateFarmLocation(queryValues2);
							controller.close();
						}

					}

				}

			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}
}
