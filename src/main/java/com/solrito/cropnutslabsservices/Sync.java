/*
 * Pushes records created on the device to a remote HTTP service and writes the codes the server
 * returns back into the local database through DBAdapter. ExecuteFunction runs one sync step per
 * call; each step reads pending rows, posts them as URL-encoded form fields, and when the reply is
 * numeric stores it with ISUPDATED set to 1. Later steps read codes stored by earlier ones: farm
 * sync needs the farmer's CLIENT_ID, and crops and samples need FARM_CODE, FIELD_CODE and
 * SOURCE_CODE, so farmers go before farms and farms before the rest. Sample submission creates a
 * batch on the server and then posts each sample under it, carrying Client_Id, Farm_Code and
 * Parent_Id between calls in instance fields. The controller is closed after every query.
 */
package com.solrito.cropnutslabsservices;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.iharder.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Sync {
	/**
	 * Result of the most recent sync step; it is shared across steps, so a step that touches no
	 * row returns whatever an earlier step left here.
	 */
	boolean success;
	DBAdapter controller;
	/**
	 * Client_Id is overwritten by CreateSampleBatch and then read when samples are posted.
	 * AgentBatch_Id is passed on by temporarilyShip and Analysis_Name is posted with every sample;
	 * neither is assigned within this class.
	 */
	String AgentBatch_Id, Analysis_Name, Client_Id = "";
	ArrayList<String> list;
	/**
	 * Set by CreateSampleBatch from the farm lookup; it keeps its last value across calls.
	 */
	String Farm_Code = "";
	/**
	 * Set by the eight-argument SubmitSamples and read by the three-argument overload and by
	 * SampleDetails_add; it stays 0 until that overload has run.
	 */
	long Parent_Id;
	int totalagd_price = 0, agd_discount = 0;

	// Runs the sync step selected by current (0 farmers, 1 farms, 2 fields, 3 water sources, 4 crops).
	public boolean ExecuteFunction(int current, String Parent_Id,
			DBAdapter controller) {
		// Each branch replaces success. A value outside 0 to 4 runs nothing and returns the
		// success left by the previous call, which is false on a new instance. Only the farmers
		// step uses Parent_Id.
		if (current == 0) {
			success = synFarmers(Parent_Id, controller);
		}
		if (current == 1) {
			success = synFarm(controller);
		}
		if (current == 2) {
			success = synField(controller);
		}
		if (current == 3) {
			success = synWaterSource(controller);
		}
		if (current == 4) {
			success = synCrops(controller);
		}
		return success;
	}

	public void updateSampleReady() {

	}

	/**
	 * Posts each pending water source under its farm code and stores the returned SOURCE_CODE. The
	 * result reflects only the last row that reached the server, not all rows, and an empty
	 * pending list returns true.
	 */
	private boolean synWaterSource(DBAdapter controller) {
		ArrayList<HashMap<String, String>> watersource = controller
				.getSyncWater();
		// Every query here is followed by close(), so the controller is not held open across the
		// network calls.
		controller.close();
		if (watersource.size() > 0) {
			for (int n = 0; n < watersource.size(); n++) {
				HashMap<String, String> fielddata = watersource
						.get(n);
				// A missing or non-numeric Id throws NumberFormatException, which ends the whole
				// step.
				int sourceid = Integer.parseInt(fielddata.get("Id"));
				String source_name = fielddata.get("SOURCE_NAME");
				String Farm_Code = fielddata.get("Farm_Code");
				String Source_Code;
				if (Farm_Code.equalsIgnoreCase(Farm_Code)) {
					// Rows whose Farm_Code is not numeric are skipped. They stay pending and leave
					// success unchanged.
					if (isNumeric(Farm_Code)) {
						Source_Code = postSourceData(source_name, Farm_Code);
						// postSourceData returns "Failed" only when the request throws; any other
						// reply body is stored as SOURCE_CODE as it stands.
						if (!Source_Code.equals("Failed")) {
							HashMap<String, String> queryValues = new HashMap<String, String>();
							queryValues.put("SOURCE_CODE", Source_Code);
							queryValues.put("ISUPDATED", "1");
							queryValues.put("ID", sourceid + "");
							// updateSourceId returning -1 is treated as a failed local write. Each
							// row is written on its own, so an earlier row's update stays in
							// place.
							long val = controller.updateSourceId(queryValues);
							controller.close();
							if (val != -1) {
						success=true;
							} else {
								success=false;
							}

						} else {
							success=false;
						}
					}
				}
			}
		} else {
			success= true;
		}
		return success;
	}

	/**
	 * Posts each pending field with its FARM_CODE and stores the returned FIELD_CODE. As with
	 * water sources, the result is that of the last row, and an empty list gives true.
	 */
	private boolean synField(DBAdapter controller) {
		ArrayList<HashMap<String, String>> fields = controller.getSyncField();
		controller.close();
		if (fields.size() > 0) {
			for (int n = 0; n < fields.size(); n++) {
				HashMap<String, String> fielddata = fields
						.get(n);
				int fieldid = Integer.parseInt(fielddata.get("ID"));
				String field_name = fielddata.get("FIELD_NAME");
				String Farm_Code = fielddata.get("FARM_CODE");
				// A blank farm code or field name counts as a failure for this row, and the
				// request is not sent.
				if (!Farm_Code.equals("") && !field_name.equals("")) {
					// postFieldData returns null when the request throws, and isNumeric(null) is
					// false, so that case lands in the failure branch.
					String Field_Code = postFieldData(field_name, Farm_Code);
					if (isNumeric(Field_Code)) {
						// A reply of "0" or a negative number is numeric but is rejected here, so
						// only positive codes are stored.
						if (Integer.parseInt(Field_Code) > 0) {
							HashMap<String, String> queryValues = new HashMap<String, String>();
							queryValues.put("FIELD_CODE", Field_Code);
							queryValues.put("ISUPDATED", "1");
							queryValues.put("ID", fieldid + "");
							long val = controller.updateFieldId(queryValues);
							controller.close();
							if (val != -1) {
								success=true;
							} else {
								success=false;
							}

						} else {
							success=false;
						}
					} else {
						success=false;
					}
				} else {
					success=false;
				}
			}
		} else {
			success=true;
		}
		return success;
	}

	/**
	 * Posts each pending farm under its farmer's server CLIENT_ID and stores the returned
	 * FARM_CODE. Unlike the water and field steps, ok starts true and is only ever cleared. For
	 * example, with three farms where only the second is rejected, the step still returns false.
	 * Farms whose farmer has no row from getUpdatedFarmer are skipped and do not affect ok.
	 */
	private boolean synFarm(DBAdapter controller) {
		boolean ok = true;
		ArrayList<HashMap<String, String>> farms = controller.StartSyncFarms();
		controller.close();
		if (farms.size() > 0) {
			for (int a = 0; a < farms.size(); a++) {
				HashMap<String, String> tmpData = farms
						.get(a);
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
					HashMap<String, String> dataid = clientid
							.get(0);
					// Only the first matching farmer row is used, and its CLIENT_ID must parse as
					// an int.
					int client = Integer.parseInt(dataid.get("CLIENT_ID"));
					String Farm_Code = postFarmData(farm_code, farm_name,
							email, contact_person, mobile, address, client,county,constituency,ward);
					if (!Farm_Code.equals("Failed")) {
						if (isNumeric(Farm_Code)) {
							if (Integer.parseInt(Farm_Code) > 0) {
								HashMap<String, String> queryValues = new HashMap<String, String>();
								queryValues.put("FARM_CODE", Farm_Code);
								queryValues.put("ISUPDATED", "1");
								queryValues.put("ID", id + "");
								long val = controller.updateFarmId(queryValues);
								controller.close();
								// An empty branch: a successful write leaves ok unchanged.
								if (val != -1) {
								} else {
									ok = false;
								}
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
			}
		}
		return ok;
	}

	/**
	 * For each pending crop, looks up its farm's FARM_CODE, posts the crop, and on a numeric reply
	 * marks the row ISUPDATED. The reply value itself is not stored. Crops whose farm is not found
	 * are skipped, and the result is that of the last crop posted.
	 */
	private boolean synCrops(DBAdapter controller) {
		ArrayList<HashMap<String, String>> farms = controller.UpdatedCrops();
		controller.close();
		if (farms.size() > 0) {
			for (int a = 0; a < farms.size(); a++) {
				HashMap<String, String> tmpData = farms
						.get(a);
				String crop_code = tmpData.get("CROP_CODE");
				String farm_id = tmpData.get("FARM_ID");
				ArrayList<HashMap<String, String>> Farmid = controller
						.getOneFarm(farm_id);
				controller.close();
				if (Farmid.size() > 0) {
					// The farm code comes from the first row returned for FARM_ID.
					String Farm_Code = Farmid.get(0).get("FARM_CODE");
					String val = postCropData(crop_code, Farm_Code);
					if (isNumeric(val)) {
						HashMap<String, String> queryValues = new HashMap<String, String>();
						queryValues.put("ISUPDATED", "1");
						queryValues.put("ID", tmpData.get("ID"));
						long id = controller.updateSyncCrops(queryValues);
						controller.close();
						if (id != -1) {
							success=true;
						} else {
							success=false;
						}
					} else {
						success=false;
					}
				}
			}
		} else {
			success=true;
		}
		return success;
	}

	/**
	 * Returns null rather than "Failed" when the request throws. synCrops relies on isNumeric
	 * rejecting null.
	 */
	private String postCropData(String crop_code, String farm_Code) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = null;
		try {
			HttpPost httppost = new HttpPost("http://agrisync.example:8080/androidapi/SaveCrops.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("Crop_Code", crop_code));
			nameValuePairs.add(new BasicNameValuePair("Farm_Code", farm_Code));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			result = inputStreamToString(response.getEntity().getContent())
					.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Parent_Id must parse as a long, or NumberFormatException is thrown before any row is read.
	 * Each pending farmer is posted, and the returned CLIENT_ID is stored. Any rejected row clears
	 * ok, as in synFarm.
	 */
	private boolean synFarmers(String parent_Id, DBAdapter controller) {
		boolean ok = true;
		ArrayList<HashMap<String, String>> result = controller
				.StartSyncFarmers(Long.parseLong(parent_Id));
		controller.close();
		if (result.size() > 0) {
			for (int a = 0; a < result.size(); a++) {
				HashMap<String, String> tmpData = result
						.get(a);
				int id = Integer.parseInt(tmpData.get("ID"));
				String name = tmpData.get("ClIENT_NAME");
				String email = tmpData.get("CLIENT_EMAIL");
				String client_country = tmpData.get("CLIENT_COUNTRY");
				String mobile_no = tmpData.get("MOBILE_NO");
				String address = tmpData.get("ADDRESS");
				// The row's own PARENT_ID is posted, not the parent_Id argument that selected the
				// rows.
				String parent_id = tmpData.get("PARENT_ID");
				String county = tmpData.get("COUNTY");
				String constituency = tmpData.get("CONSTITUENCY");
				String ward = tmpData.get("WARD");
				String Client_Id = postFarmerData(name, email, client_country,
						mobile_no, address, parent_id,county,constituency,ward);
				if (!Client_Id.equals("Failed")) {
					if (isNumeric(Client_Id)) {
						if (Integer.parseInt(Client_Id) > 0) {
							HashMap<String, String> queryValues = new HashMap<String, String>();
							queryValues.put("CLIENT_ID", Client_Id);
							queryValues.put("ISUPDATED", "1");
							queryValues.put("ID", id + "");
							// The CLIENT_ID stored here is what synFarm and CreateSampleBatch
							// later read.
							long Id = controller.updateFarmerId(queryValues);
							controller.close();
							if (Id != -1) {
								
							} else {
								ok = false;
							}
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
		}
		return ok;
	}

	/**
	 * Posts eight form fields; client_country is accepted but not included. result starts as
	 * "Failed", so any thrown exception returns that value, and callers compare against it.
	 */
	public String postFarmerData(String name, String email,
			String client_country, String mobile_no, String address,
			String parent_id, String county,String constituency,String ward) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = "Failed";
		try {
			HttpPost httppost = new HttpPost(
					"http://agrisync.example:8080/androidapi/SaveFarmer.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("Client_Name", name));
			nameValuePairs.add(new BasicNameValuePair("Phone1", mobile_no));
			nameValuePairs
					.add(new BasicNameValuePair("PhysicalAddress", address));
			nameValuePairs.add(new BasicNameValuePair("Email", email));
			nameValuePairs.add(new BasicNameValuePair("parent_id", parent_id));
			nameValuePairs.add(new BasicNameValuePair("County", county));
			nameValuePairs.add(new BasicNameValuePair("Constituency", constituency));
			nameValuePairs.add(new BasicNameValuePair("Ward", ward));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			result = inputStreamToString(response.getEntity().getContent())
					.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Relies on Double.parseDouble, which trims surrounding whitespace and accepts decimals and
	 * exponents. So " 42 " and "1e3" return true, while "abc", "" and null return false.
	 */
	public static boolean isNumeric(String str) {
		boolean resp = false;
		if (str != null) {
			try {
				double d = Double.parseDouble(str);
				resp = true;
			} catch (NumberFormatException nfe) {
			}
		}
		return resp;
	}

	/**
	 * Like postFarmerData, this returns "Failed" if the request throws. String concatenation turns
	 * a null farm_Code into the text "null".
	 */
	public String postSourceData(String source_name, String farm_Code) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = "Failed";
		try {
			HttpPost httppost = new HttpPost(
					"http://agrisync.example:8080/androidapi/SaveSource.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("source_name", source_name));
			nameValuePairs.add(new BasicNameValuePair("Farm_Code", "" + farm_Code));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			result = inputStreamToString(response.getEntity().getContent())
					.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Unlike postSourceData, this returns null rather than "Failed" when the request throws.
	 */
	public String postFieldData(String field_name, String Farm_Code) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = null;
		try {
			HttpPost httppost = new HttpPost(
					"http://agrisync.example:8080/androidapi/SaveField.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("field_name", field_name));
			nameValuePairs.add(new BasicNameValuePair("Farm_Code", "" + Farm_Code));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			result = inputStreamToString(response.getEntity().getContent())
					.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Joins the reply lines and drops their line terminators, so "12\n" becomes "12" and a
	 * two-line "a\nb" becomes "ab". If reading fails partway, the text read so far is returned.
	 * The reader is not closed here.
	 */
	private StringBuilder inputStreamToString(InputStream is) {
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return answer;
	}

	/**
	 * The int client is sent as its decimal text. result starts as "Failed", which synFarm checks
	 * before anything else.
	 */
	public String postFarmData(String farm_code, String farm_name,
			String email, String contact_person, String mobile,
			String address, int client, String county, String constituency,String ward) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = "Failed";
		try {
			HttpPost httppost = new HttpPost(
					"http://agrisync.example:8080/androidapi/SaveFarm.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("farm_code", farm_code));
			nameValuePairs.add(new BasicNameValuePair("farm_name", farm_name));
			nameValuePairs.add(new BasicNameValuePair("Phone1", mobile));
			nameValuePairs.add(new BasicNameValuePair("PhysicalAddress", address));
			nameValuePairs.add(new BasicNameValuePair("Email", email));
			nameValuePairs.add(new BasicNameValuePair("contact_person",
					contact_person));
			nameValuePairs.add(new BasicNameValuePair("Client_Id", "" + client));
			nameValuePairs.add(new BasicNameValuePair("County", county));
			nameValuePairs.add(new BasicNameValuePair("Constituency", constituency));
			nameValuePairs.add(new BasicNameValuePair("Ward", ward));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			result = inputStreamToString(response.getEntity().getContent())
					.toString();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return result;
	}

	/**
	 * Sets the Parent_Id field first, because SampleDetails_add posts it. Returns -1 when no batch
	 * could be created. Otherwise it posts every sample row and returns the batch code as an int:
	 * for example, a reply " 57 " trims to "57" and gives 57. A non-numeric reply gives -1, and a
	 * failed request, where CreateSampleBatch leaves "0", gives 0.
	 */
	protected int SubmitSamples(String client_sample_id, String parent_id,
			String farmer_id, String farm_id, String group_code, String gps,
			String date, String AgentBatch_Id, DBAdapter controller) {
		Parent_Id = Long.parseLong(parent_id);
		String Batch_Code = CreateSampleBatch("" + Parent_Id, farmer_id,
				farm_id, gps, group_code, date, controller);
		if (Batch_Code == null) {
			return -1;
		} else {
			ArrayList<HashMap<String, String>> SampleDetails = controller
					.getClientSampleInfor(client_sample_id);
			controller.close();
			if (SampleDetails.size() > 0) {
				for (int n = 0; n < SampleDetails.size(); n++) {
					HashMap<String, String> data = SampleDetails
							.get(n);
					String Analysis_Id_List = data.get("Analysis_Id_List"), field_id = data
							.get("FIELD_ID"), crop_id = data.get("CROP_ID"), source_id = data
							.get("SOURCE_ID"), depth_id = data.get("DEPTH_ID"), growth_id = data
							.get("GROWTH_ID"), location = data.get("LOCATION"), condition = data
							.get("CONDITION"), imagedesc = data
							.get("IMAGEDESCRIPTION"), imagename = data
							.get("IMAGENAME");
					String barcode = data.get("BARCODE"), path = data
							.get("PATH"), comments = data.get("COMMENTS");
					// Client_Id is the field CreateSampleBatch has just set, so the batch must be
					// created before the samples are posted. Each sample's reply is only logged.
					String sample_id = SampleDetails_add(Analysis_Id_List,
							field_id, crop_id, source_id, depth_id, growth_id,
							location, condition, imagedesc, imagename, path,
							barcode, group_code, Client_Id, Batch_Code,
							AgentBatch_Id, comments, gps, controller);
					Log.v("SubmitSamples",
							"******" + n + ": " + sample_id + ", "
									+ Batch_Code + ", " + Analysis_Id_List);
				}
			}
			return isNumeric(Batch_Code.trim()) ? Integer.parseInt(Batch_Code.trim()) : -1;
		}
	}

	/**
	 * Sends every sample group for one farmer, each under a new batch, and then marks that batch
	 * with UpdateSampleBatch. Parent_Id is the field from an earlier eight-argument call, or 0.
	 * The method returns the status of the last UpdateSampleBatch call: 1 if that request went
	 * out, and 0 when it did not or when there were no rows.
	 */
	protected int SubmitSamples(String farmer_id, String AgentBatch_Id,
			DBAdapter controller) {
		ArrayList<HashMap<String, String>> unshipped = controller
				.getAllSamples(farmer_id);
		controller.close();
		int val = 0;
		if (unshipped.size() > 0) {
			for (int t = 0; t < unshipped.size(); t++) {
				HashMap<String, String> tmpData = unshipped
						.get(t);
				String farmerid = tmpData.get("FARMER_ID"), farm_id = tmpData
						.get("FARM_ID"), group_code = tmpData.get("GROUP_CODE"), date = tmpData
						.get("DATE"), gps = tmpData.get("GPS"), client_info_id = tmpData
						.get("CLIENT_INFO_ID");
				// A null Batch_Code is still passed to SampleDetails_add, and UpdateSampleBatch
				// returns 0 for it.
				String Batch_Code = CreateSampleBatch("" + Parent_Id, farmerid,
						farm_id, gps, group_code, date, controller);
				ArrayList<HashMap<String, String>> SampleDetails = controller
						.getClientSampleInfor(client_info_id);
				controller.close();
				if (SampleDetails.size() > 0) {
					for (int n = 0; n < SampleDetails.size(); n++) {
						HashMap<String, String> data = SampleDetails
								.get(n);
						String Analysis_Id_List = data.get("Analysis_Id_List"), field_id = data
								.get("FIELD_ID"), crop_id = data
								.get("CROP_ID"), source_id = data
								.get("SOURCE_ID"), depth_id = data
								.get("DEPTH_ID"), growth_id = data
								.get("GROWTH_ID"), location = data
								.get("LOCATION"), condition = data
								.get("CONDITION"), imagedesc = data
								.get("IMAGEDESCRIPTION"), imagename = data
								.get("IMAGENAME");
						String barcode = data.get("BARCODE"), path = data
								.get("PATH"), comments = data.get("COMMENTS");
						String sample_id = SampleDetails_add(Analysis_Id_List,
								field_id, crop_id, source_id, depth_id,
								growth_id, location, condition, imagedesc,
								imagename, path, barcode, group_code, Client_Id,
								Batch_Code, AgentBatch_Id, comments, gps,
								controller);
						Log.v("sample_id", sample_id);
					}
				}
				val = UpdateSampleBatch(Batch_Code, Parent_Id);
			}
			return val;
		} else {
			return val;
		}
	}

	/**
	 * A negative agent_id skips the request and returns an empty string. A thrown exception also
	 * returns an empty string. Otherwise the trimmed reply is returned.
	 */
	protected String CloseAllBatch(long agent_id) {
		HttpClient httpclient = new DefaultHttpClient();
		String val = "";
		if (agent_id >= 0) {
			try {
				HttpPost httppost = new HttpPost(
						"http://agrisync.example:8080/androidapi/CloseOpenBatches.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("Parent_Id", ""
						+ agent_id));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				val = inputStreamToString(response.getEntity().getContent())
						.toString().trim();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
		return val;
	}

	/**
	 * Returns 1 as soon as the request runs without throwing, whatever the HTTP status or body,
	 * because the reply is never read. A null or empty batch code returns 0 without a request.
	 */
	private int UpdateSampleBatch(String batch_Code, long Parent_Id) {
		int i = 0;
		HttpClient httpclient = new DefaultHttpClient();
		if (batch_Code != null && !batch_Code.equals("")) {
			try {
				HttpPost httppost = new HttpPost(
						"http://agrisync.example:8080/androidapi/UpdateSampleBatch.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("Batch_Code", ""
						+ batch_Code));
				nameValuePairs.add(new BasicNameValuePair("Parent_Id", ""
						+ Parent_Id));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpclient.execute(httppost);
				i = 1;
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
		return i;
	}

	/**
	 * Looks up the server FIELD_CODE and SOURCE_CODE for the local ids, where the last matching
	 * row wins and "" is used when there is none. It then posts one sample with its photo. An
	 * empty analysis list returns "[]" without sending anything.
	 */
	private String SampleDetails_add(String analysis_Id_List, String field_id,
			String crop_id, String source_id, String depth_code,
			String growth_code, String location, String condition,
			String imagedesc, String imagename, String path, String barcode,
			String group_code, String Client_Id, String Batch_Code,
			String AgentBatch_Id, String comments, String gps,
			DBAdapter controller) {
		String field_code = "", source_code = "";
		ArrayList<HashMap<String, String>> fieldsResults = controller
				.getOneFields(field_id);
		controller.close();
		if (fieldsResults.size() > 0) {
			for (int n = 0; n < fieldsResults.size(); n++) {
				HashMap<String, String> field = new HashMap<String, String>();
				field = fieldsResults.get(n);
				field_code = field.get("FIELD_CODE");
			}
		}

		ArrayList<HashMap<String, String>> watertype = controller
				.getOneWater(source_id);
		controller.close();
		if (watertype.size() > 0) {
			for (int n = 0; n < watertype.size(); n++) {
				HashMap<String, String> water = new HashMap<String, String>();
				water = watertype.get(n);
				source_code = water.get("SOURCE_CODE");
			}
		}

		HttpClient httpclient = new DefaultHttpClient();

		String s = "[]";
		if (!analysis_Id_List.toString().equalsIgnoreCase("")) {
			String image_str = "";
			try {
				// The sample photo is sent as a Base64-encoded JPEG
				if (path != null && !path.equals("")) {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					Bitmap bmp = BitmapFactory.decodeFile(path);
					if (bmp != null) {
						bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);
						byte[] byte_arr = stream.toByteArray();
						image_str = Base64.encodeBytes(byte_arr);
					}
				} else {
					image_str = "";
				}
				HttpPost httppost = new HttpPost(
						"http://agrisync.example:8080/androidapi/SampleDetailsAdd.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("analysis_Id_List",
						analysis_Id_List));
				nameValuePairs.add(new BasicNameValuePair("field_code",
						field_code));
				nameValuePairs.add(new BasicNameValuePair("client_id", Client_Id));
				nameValuePairs.add(new BasicNameValuePair("crop_code", crop_id));
				nameValuePairs.add(new BasicNameValuePair("source_code",
						source_code));
				nameValuePairs.add(new BasicNameValuePair("depth_code",
						depth_code));
				nameValuePairs.add(new BasicNameValuePair("growth_code",
						growth_code));
				nameValuePairs.add(new BasicNameValuePair("location", location));
				nameValuePairs
						.add(new BasicNameValuePair("condition", condition));
				nameValuePairs.add(new BasicNameValuePair("comments", comments));
				nameValuePairs
						.add(new BasicNameValuePair("imagedesc", imagedesc));
				nameValuePairs
						.add(new BasicNameValuePair("imagename", imagename));
				nameValuePairs
						.add(new BasicNameValuePair("imageData", image_str));
				nameValuePairs.add(new BasicNameValuePair("gps", gps));
				nameValuePairs.add(new BasicNameValuePair("barcode", barcode));
				nameValuePairs.add(new BasicNameValuePair("Analysis_Name",
						Analysis_Name));
				nameValuePairs.add(new BasicNameValuePair("group_code",
						group_code));
				nameValuePairs.add(new BasicNameValuePair("Batch_Code", ""
						+ Batch_Code));
				nameValuePairs.add(new BasicNameValuePair("AgentBatch_Id", ""
						+ AgentBatch_Id));
				// Parent_Id is the instance field, set by the eight-argument SubmitSamples.
				nameValuePairs.add(new BasicNameValuePair("Parent_Id", ""
						+ Parent_Id));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse result = httpclient.execute(httppost);
				// If the request throws, the stack trace is printed and the initial "[]" is
				// returned.
				s = inputStreamToString(result.getEntity().getContent())
						.toString();

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * Asks the server to open an agent batch with an empty TrNo. The method returns "0" when
	 * parent_Id is negative or the request throws. The reply is returned untrimmed.
	 */
	protected String CreateNewBatch(long parent_Id) {
		HttpClient httpclient = new DefaultHttpClient();
		String SampleBatch_Code = "0";
		if (parent_Id >= 0) {
			try {
				HttpPost httppost = new HttpPost(
						"http://agrisync.example:8080/androidapi/Create_Agent_Batches.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("Parent_Id", ""
						+ parent_Id));
				nameValuePairs.add(new BasicNameValuePair("TrNo", ""));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				SampleBatch_Code = inputStreamToString(
						response.getEntity().getContent()).toString();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
		return SampleBatch_Code;
	}

	/**
	 * Resolves the farmer's CLIENT_ID and the farm's FARM_CODE into instance fields, then creates
	 * a batch on the server. When a lookup returns no rows, the field keeps its value from the
	 * previous call. The parent_id and gps parameters are not posted.
	 */
	public String CreateSampleBatch(String parent_id, String farmer_id,
			String farm_id, String gps, String group_code, String date,
			DBAdapter controller) {
		ArrayList<HashMap<String, String>> farmerResults = controller
				.getFarmers(farmer_id);
		controller.close();
		if (farmerResults.size() > 0) {
			for (int j = 0; j < farmerResults.size(); j++) {
				HashMap<String, String> farmer = farmerResults.get(j);
				Client_Id = farmer.get("CLIENT_ID");
			}
		}

		ArrayList<HashMap<String, String>> farmsResults = controller
				.getOneFarm(farm_id);
		controller.close();
		if (farmsResults.size() > 0) {
			for (int k = 0; k < farmsResults.size(); k++) {
				HashMap<String, String> farm = farmsResults.get(k);
				Farm_Code = farm.get("FARM_CODE");
			}
		}

		HttpClient httpclient = new DefaultHttpClient();
		String SampleBatch_Code = "0";
		// A null or empty client, farm or group code returns null, which SubmitSamples maps to -1.
		// Once past this check, a failed request returns "0".
		if (Client_Id == null || Farm_Code == null || group_code == null) {
			return null;
		} else if (Client_Id.toString().equalsIgnoreCase("")
				|| Farm_Code.toString().equalsIgnoreCase("")
				|| group_code.toString().equalsIgnoreCase("")) {
			return null;
		} else {
			try {
				HttpPost httppost = new HttpPost(
						"http://agrisync.example:8080/androidapi/Batches_Add.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("client_id", Client_Id));
				nameValuePairs.add(new BasicNameValuePair("farm_code", Farm_Code));
				nameValuePairs.add(new BasicNameValuePair("group_code",
						group_code));
				nameValuePairs.add(new BasicNameValuePair("date", date));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				SampleBatch_Code = inputStreamToString(
						response.getEntity().getContent()).toString();
				Log.v("http://agrisync.example:8080/androidapi/Batches_Add.php", SampleBatch_Code);
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
		return SampleBatch_Code;
	}

	/**
	 * Same request as CloseAllBatch, with an extra status field. It returns the trimmed reply, or
	 * "" when agent_id is negative or the request throws.
	 */
	protected String CloseAllBatch2(long agent_id, String status) {
		HttpClient httpclient = new DefaultHttpClient();
		String batch_Id = "";
		if (agent_id >= 0) {
			try {
				HttpPost httppost = new HttpPost(
						"http://agrisync.example:8080/androidapi/CloseOpenBatches.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);
				nameValuePairs.add(new BasicNameValuePair("Parent_Id", ""
						+ agent_id));
				nameValuePairs.add(new BasicNameValuePair("status", status));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				batch_Id = inputStreamToString(
						response.getEntity().getContent()).toString().trim();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
		return batch_Id;
	}

	/**
	 * There is no guard on batch_id, so a null becomes the text "null" in the form. Returns the
	 * trimmed reply, or "" if the request throws.
	 */
	protected String UpdateAllBatch2(String batch_id, String status) {
		HttpClient httpclient = new DefaultHttpClient();
		String val = "";
		try {
			HttpPost httppost = new HttpPost(
					"http://agrisync.example:8080/androidapi/UpdateBatches.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("Batch_Id", "" + batch_id));
			nameValuePairs.add(new BasicNameValuePair("Status", status));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			val = inputStreamToString(response.getEntity().getContent())
					.toString().trim();
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		return val;
	}

	/**
	 * For every sample group from getClientNotUpdatedSampleInfo, submits the samples using the
	 * row's own parent id. When the returned batch code is positive, it records that code against
	 * the row's CLIENT_INFO_ID. A group that gets -1 or 0 is left unchanged. The client_info_id
	 * and k parameters are not used, and the method always returns "".
	 */
	protected String temporarilyShip(String Parent_Id, DBAdapter controller, String client_info_id, int k) {
		ArrayList<HashMap<String, String>> result = controller
				.getClientNotUpdatedSampleInfo(Long.parseLong(Parent_Id));
		controller.close();
		if (result.size() > 0) {
			for (int a = 0; a < result.size(); a++) {
				HashMap<String, String> tmpData = result
						.get(a);
				String farmerid = tmpData.get("FARMER_ID");
				String parent_id = tmpData.get("PARENT_ID");
				String farm_id = tmpData.get("FARM_ID");
				String group_code = tmpData.get("GROUP_CODE");
				String gps = tmpData.get("GPS");
				String date = tmpData.get("DATE");
				String client_sample_id =  tmpData.get("CLIENT_INFO_ID");
				// AgentBatch_Id is the instance field, not a value from the row.
				int okay = SubmitSamples(client_sample_id, parent_id, farmerid,
						farm_id, group_code, gps, date, AgentBatch_Id,
						controller);
				if (okay > 0) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					// For example, a returned batch code of 57 is stored as the text "57".
					queryValues.put("Batch_Code", "" + okay);
					queryValues.put("CLIENT_INFO_ID", "" + client_sample_id);
					controller.updateBatch_Code(queryValues);
					controller.close();
				}
			}
		}
		return "";
	}

}
