/*
 * An activity screen that shows how to ship soil samples and lets the user either ship the
 * selected farmers' samples now or leave for later. Ship Now asks for confirmation and, when a
 * network is present, starts checkPrices and PostTask back to back. checkPrices writes fresh
 * prices into the local database. PostTask runs five sync steps, creates one new batch, then
 * submits or re-stamps every sample of each farmer in the "FarmerList" extra and finally posts the
 * batch id. The shared state is the intent extras, the DBAdapter in controller, and AgentBatch_Id,
 * which PostTask sets before StartShipping reads it.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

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

public class Ship extends MenuAction {
	String Analysis_Name;
	int z;
	ArrayList<String> list;
	TableLayout tableLayout;
	String Client_Id = "", Farm_Code = "";
	int totalagd_price = 0;
	int agd_discount = 0;
	int amount = 0, disc = 0;
	int vat = 0;
	/**
	 * Intent extras, read again by CreateOrderForm and later by PostTask for the "FarmerList" of
	 * farmer ids to ship.
	 */
	Bundle extras;
	/**
	 * Batch id from Sync.CreateNewBatch in PostTask; StartShipping and UpdateReady send it with
	 * every sample, so it must be set before shipping starts.
	 */
	String AgentBatch_Id;
	TableRow row;
	private Button PayLater, PayNow;
	TextView svResponse, call1, call2, firstCol, secondCol, thirdCol, fourth;
	boolean Success = false;
	String pay_bill;
	/**
	 * Local database access shared by checkPrices, StartShipping, UpdateReady and
	 * PostUpdateStatus; every query or update through it is followed by close().
	 */
	public DBAdapter controller = new DBAdapter(this);
	ArrayList<Detail> list2 = new ArrayList<Detail>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.ship_form);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		TextView title = (TextView) findViewById(R.id.title);

		title.setText("Order Form");
		extras = getIntent().getExtras();

		if (extras != null) {
			Analysis_Name = extras.getString("Analysis_Name");
		}

		PayNow = (Button) findViewById(R.id.btnmpesa);
		PayLater = (Button) findViewById(R.id.btnSubmitmpesa);

		// Copies the session's parent id and phone number into inherited fields.
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;

		// Listening to end call
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		TextView call1 = (TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);

		SpannableString spanString = new SpannableString("Contact "
				+ Constants.Agromist_Name);
		call1.setText(spanString);

		TextView call2 = (TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);

		SpannableString spanString2 = new SpannableString("" + Constants.phoneN0);
		// Underlines the whole number so it reads as a tappable link.
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// requires the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Constants.phoneN0));
				startActivity(intent);
			}

		});

		// Fills the instruction table before the buttons are wired; it depends on the intent
		// extras being present.
		CreateOrderForm();

		PayNow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Dialog dialog = new Dialog(Ship.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				dialog.setCancelable(true);
				TextView text = (TextView) dialog.findViewById(R.id.TextView01);
				text.setText("Correct Information?");
				TextView text1 = (TextView) dialog.findViewById(R.id.TextView02);
				text1.setText("Ship Sample Now?");

				Button dialogButton = (Button) dialog
						.findViewById(R.id.Button02);
				dialogButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// All server work is skipped without a network; the user only gets a
						// toast, and the dialog closes in both cases.
						if (Utils.isNetworkAvailable(Ship.this)) {
							updatePrices(Constants.Parent_Id);

							DBAdapter c = new DBAdapter(
									getApplicationContext());

							// The task gets its own DBAdapter on the application context; the
							// parent id string becomes params[0], which doInBackground passes to
							// StartShipping.
							new PostTask(c)
									.execute(""+Constants.Parent_Id);
						} else {
							showToast("No Network Connection!!!");
						}
						dialog.dismiss();
					}
				});
				Button dialog_No_Button = (Button) dialog
						.findViewById(R.id.Button01);
				dialog_No_Button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		PayLater.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Client type 0 returns to AgronomistFarmers, any other type to Menu; both get
				// isupdated set to "1".
				if (Constants.Client_Type == 0) {
					Intent objIntent = new Intent(getApplicationContext(),
							AgronomistFarmers.class);
					objIntent.putExtra("isupdated", "1");
					startActivity(objIntent);
				} 
				else {

					Intent in = new Intent(getApplicationContext(), Menu.class);

					in.putExtra("isupdated", "1");
					startActivity(in);

				}

			}
		});
	}

	/**
	 * Builds the price query for the current parent id and hands it to checkPrices; returns
	 * immediately, since the results are stored by the task's onPostExecute.
	 */
	private void updatePrices(long parentId) {
		String url = "http://labportal.example:8080/androidapi/GetAnalysis_Price.php?Client_Id="
				+ Constants.Parent_Id;
		new checkPrices().execute(url);

	}

	/**
	 * Fetches the price list over HTTP off the UI thread, then parses the JSON array on the UI
	 * thread and writes each price row into the local database.
	 */
	class checkPrices extends AsyncTask<String, Void, String> {
		ProgressDialog pDialog;
		private final HttpClient Client = new DefaultHttpClient();
		private String jsonResults = null;
		long id;

		public checkPrices(

		) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Ship.this);
			pDialog.setMessage("Please Wait. \n Checking New Prices");
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				HttpGet httpget = new HttpGet(params[0]);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();

				// BasicResponseHandler returns the body as a string and throws an
				// HttpResponseException, a ClientProtocolException, for status codes of 300 and
				// above, so server errors land in the first catch.
				jsonResults = Client.execute(httpget, responseHandler);

			} catch (ClientProtocolException e) {

				final String title = "The connection was reset";
				final String message = ">The connection to the server was reset while the page was loading\n"
						+ ">The Server could be temporarily unavailable or too busy. Try again in a few moments.";
				// Dialogs must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessage(title, message);
					}
				});

			} catch (IOException e) {
				final String title = "The connection was reset";
				final String message = ">The connection to the server was reset while the page was loading\n"
						+ ">The Server could be temporarily unavailable or too busy. Try again in a few moments.";
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessage(title, message);
					}
				});
			}

			// Stays null after either failure; the parse in onPostExecute then throws and its
			// catch shows the reset message a second time.
			return jsonResults;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.dismiss();
			}

			try {

				// Parses the field jsonResults, which holds the same value as result.
				JSONArray Price = new JSONArray(jsonResults);

				for (int i = 0; i < Price.length(); i++) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("ANALYSIS_ID", Price.getJSONObject(i)
							.getString("Analysis_id").toString());
					queryValues.put("ANALYSIS_NAME", Price.getJSONObject(i)
							.getString("Analysis_name").toString());
					queryValues.put("SAMPLE_NAME", Price.getJSONObject(i)
							.getString("Group_Name").toString());
					queryValues.put("ANALYSIS_PRICE", Price.getJSONObject(i)
							.getString("Analysis_price").toString());
					// Stores the discount as an amount rather than a percentage: AGD_Discount
					// times AGD_price divided by 100, as a double string. For example, "10" and
					// "2500" give 10 × 2500 / 100 = "250.0". A non-numeric value throws and ends
					// the loop, leaving earlier rows already saved.
					queryValues
							.put("AGD_DISCOUNT",
									""
											+ Double.parseDouble(
													Price.getJSONObject(i)
															.getString(
																	"AGD_Discount")
															.toString())
											* Double.parseDouble(Price
													.getJSONObject(i)
													.getString("AGD_price")
													.toString()) / 100.0);
					queryValues.put("AGD_PRICE", Price.getJSONObject(i)
							.getString("AGD_price").toString());
					queryValues.put("PARENT_ID", ""
							+ Constants.Parent_Id);
					// Only rows whose Analysis_price passes ConvertCase.isNumeric are written; the
					// others are skipped without notice.
					if (ConvertCase.isNumeric(Price.getJSONObject(i)
							.getString("Analysis_price").toString())) {

						long l = controller.updatePrice(queryValues);
						controller.close();
					}

				}
			} catch (Exception e) {

				String title = "The connection was reset";
				String message = ">The connection to the server was reset while the page was loading\n"
						+ ">The Server could be temporarily unavailable or too busy. Try again in a few moments.";
				showMessage(title, message);
			}

			pDialog.dismiss();
		}
	}

	/**
	 * Builds three grey numbered instruction rows (carrier, office numbers, address) and a thin
	 * black separator row. Nothing is added when the activity was started without extras.
	 */
	private void CreateOrderForm() {

		tableLayout = (TableLayout) findViewById(R.id.table);

		TextView view = (TextView) findViewById(R.id.pay_description);

		TextView agdname = (TextView) findViewById(R.id.textView1);

		extras = getIntent().getExtras();
		if (extras != null) {
			Analysis_Name = extras.getString("Analysis_Name");
			// Agronomists (client type 0) are looked up by region code with flag 0, everyone else
			// by parent id with flag 1.
			ArrayList<HashMap<String, String>> loginDetails = controller
					.getFieldAgent("" + (Constants.Client_Type == 0 ? Constants.Region_Code : Constants.Parent_Id), Constants.Client_Type == 0 ? 0 : 1);
			controller.close();

			// With no matching record, the header keeps its layout text and pay_bill stays null.
			if (loginDetails.size() > 0) {
				HashMap<String, String> tmpData = loginDetails
						.get(0);
				String name = tmpData
						.get("PARENT_NAME");
				pay_bill = tmpData.get("PAYBILL");
				agdname.setText(name + "         "
						+ "Paybill: " + pay_bill + "\n"
						+ "\t\t\tHow to Ship Sample");
				agdname.setTextColor(Color.BLACK);

			}

			// Only this first row is kept in the field row; the other rows are local.
			row = new TableRow(getApplicationContext());
			row.setBackgroundColor(Color.GRAY);
			row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

			TextView tvno = new TextView(getApplicationContext());
			tvno.setText("1");
		
			tvno.setTextColor(Color.BLACK);
			tvno.setGravity(Gravity.RIGHT);
			tvno.setPadding(5, 5, 5, 5);
			tvno.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			row.addView(tvno);

			TextView tvClient_Name = new TextView(getApplicationContext());
			tvClient_Name
					.setText("Ship Sample using G4S or any other carrier to Example Lab In Nairobi");

			tvClient_Name.setTextColor(Color.BLACK);
			tvClient_Name.setLayoutParams(new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			tvClient_Name.setGravity(Gravity.LEFT);
			tvClient_Name.setPadding(5, 5, 5, 5);
			tvClient_Name.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			row.addView(tvClient_Name);

			tableLayout.addView(row, new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			TableRow row2 = new TableRow(getApplicationContext());
			row2.setBackgroundColor(Color.GRAY);
			row2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

			TextView tvSample_Name = new TextView(getApplicationContext());
			tvSample_Name.setText("2");
			tvSample_Name.setTextColor(Color.BLACK);
			tvSample_Name.setGravity(Gravity.RIGHT);
			tvSample_Name.setPadding(5, 5, 5, 5);
			tvSample_Name.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			row2.addView(tvSample_Name);

			TextView tvNo = new TextView(getApplicationContext());
			tvNo.setText("Office Numbers : +254 (700) 000 001, + 254 (700) 000 002");
			tvNo.setTextColor(Color.BLACK);
			tvNo.setGravity(Gravity.LEFT);
			tvNo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tvNo.setPadding(5, 5, 5, 5);
			tvNo.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			row2.addView(tvNo);

			tableLayout.addView(row2, new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			TableRow row3 = new TableRow(getApplicationContext());
			row3.setBackgroundColor(Color.GRAY);
			row3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));

			TextView tv31 = new TextView(getApplicationContext());
			tv31.setText("3");
			tv31.setTextColor(Color.BLACK);
			tv31.setGravity(Gravity.RIGHT);
			tv31.setPadding(5, 5, 5, 5);
			tv31.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			row3.addView(tv31);

			TextView tv32 = new TextView(getApplicationContext());
			tv32.setText("Physical address:  Example House, 1 Example Road, Example Town.");

			tv32.setTextColor(Color.BLACK);
			tv32.setGravity(Gravity.LEFT);
			tv32.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT));
			tv32.setPadding(5, 5, 5, 5);
			tv32.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			row3.addView(tv32);

			tableLayout.addView(row3, new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// Four cells with the cell_shape background, each 3 pixels high, form a separator line
			// under the instructions.
			TableRow footerRowOne = new TableRow(getApplicationContext());
			footerRowOne.setBackgroundColor(Color.BLACK);

			TextView tvRowOneCol1 = new TextView(getApplicationContext());

			tvRowOneCol1.setBackgroundResource(R.drawable.cell_shape);
			tvRowOneCol1.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, 3));
			tvRowOneCol1.setPadding(0, 3, 0, 0);
			footerRowOne.addView(tvRowOneCol1);

			TextView tvRowOneCol2 = new TextView(getApplicationContext());
			tvRowOneCol2.setBackgroundResource(R.drawable.cell_shape);
			tvRowOneCol2.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, 3));
			tvRowOneCol2.setGravity(Gravity.LEFT);
			tvRowOneCol2.setPadding(0, 3, 0, 0);
			tvRowOneCol2.setTextColor(Color.BLACK);
			footerRowOne.addView(tvRowOneCol2);

			TextView tvRowOneCol3 = new TextView(getApplicationContext());
			tvRowOneCol3.setBackgroundResource(R.drawable.cell_shape);
			tvRowOneCol3.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, 3));
			tvRowOneCol3.setGravity(Gravity.LEFT);
			tvRowOneCol3.setPadding(0, 3, 0, 0);
			tvRowOneCol3.setTextColor(Color.BLACK);
			footerRowOne.addView(tvRowOneCol3);

			TextView tvRowOneCol4 = new TextView(getApplicationContext());
			tvRowOneCol4.setBackgroundResource(R.drawable.cell_shape);
			tvRowOneCol4.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, 3));

			tvRowOneCol4.setTextColor(Color.BLACK);
			tvRowOneCol4.setGravity(Gravity.LEFT);
			tvRowOneCol4.setPadding(0, 3, 0, 0);
			footerRowOne.addView(tvRowOneCol4);

			tableLayout.addView(footerRowOne, new TableLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		}

	}

	/**
	 * Ships the selected samples off the UI thread behind a horizontal progress dialog from 0 to
	 * 100, then opens Thanks if the last shipment succeeded.
	 */
	class PostTask extends AsyncTask<String, Integer, Long> {
		LoginActivity activity;
		int id;
		ProgressDialog pDialog;
		int current = 0;
		String batch = "";
		String client_info_id = "";
		boolean success = true;
		DBAdapter controller;

		public PostTask(DBAdapter controller) {

			super();
			this.controller = controller;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pDialog = new ProgressDialog(Ship.this);
			pDialog.setMessage("Please Wait. Sending");
			// Not cancelable, so the dialog cannot be dismissed while uploads are still running.
			pDialog.setCancelable(false);
			pDialog.setIndeterminate(false);
			pDialog.setProgress(0);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.show();

		}

		@Override
		protected Long doInBackground(String... params) {
			int i = 0;
			StringBuilder val = new StringBuilder();
			// Joins the farmer ids with commas, for example "12", "15" becomes "12,15,", and the
			// trailing comma is then cut off.
			for (String string : extras
					.getStringArrayList("FarmerList")) {

				val.append(string);

				val.append(",");

			}
			String str = "";
			// An empty list leaves str as "", which is passed to the count query as it is.
			if (val.length() > 0)
				str = val.substring(0, val.length() - 1);
			ArrayList<HashMap<String, String>> countRes = controller
					.getCountSamplesSelected(str, Constants.Parent_Id, 1);
			controller.close();
			// n, the number of selected sample rows, is used only as part of the progress
			// denominator.
			int n = countRes.size();
			// Runs the five sync steps in order. Progress is (i+1)/(5+n)×100; with n = 3, step 0
			// reports 12 and step 4 reports 62.
			for (i = 0; i < 5; i++) {

				ExecuteFunction(i, Constants.Parent_Id, controller);
				publishProgress((int) (((i + 1) / (5.0 + n)) * 100));
				// id tells onProgressUpdate which phase message to show; 1 means the sync phase.
				id = 1;
			}
			Sync sync = new Sync();
			int k = 0;
			// One batch is created for the whole run, and every farmer's samples are shipped under
			// it.
			AgentBatch_Id = sync.CreateNewBatch(Constants
					.Parent_Id);

			long ok = -1;
			for (String Farmer_Id : extras
					.getStringArrayList("FarmerList")) {
				// ok keeps only the last farmer's result, and that value decides the batch update
				// and the return value. i is 5 after the loop, so with n = 3 the first farmer
				// reports 6/8×100 = 75.
				ok = StartShipping(params[0], Farmer_Id);
				k++;
				publishProgress((int) (((i + k) / (5.0 + n)) * 100));
				id = 2;
			}

			// The batch is posted only when the last shipment gave a result of 0 or more; an empty
			// farmer list leaves ok at -1.
			if (ok > -1) {

				// Update batch
				UpdateBatchIdData(AgentBatch_Id);

			}

			return ok;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			pDialog.setProgress(values[0]);

			if (id == 2)
				pDialog.setMessage("Shipping Samples");
			if (id == 1)
				pDialog.setMessage("Updating information");
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			// Opens Thanks on tab 1 only on success; on -1 the dialog closes and the form stays
			// open.
			if (result > -1) {
				Intent objIntent = new Intent(getApplicationContext(),
						Thanks.class);
				objIntent.putExtra("tabIndex", 1);
				startActivity(objIntent);

			}
			pDialog.dismiss();

		}

	}

	/**
	 * Posts the parent id and status to the close-batches endpoint and returns the trimmed reply.
	 * Returns "" for a negative id or on any network error, since both exceptions are swallowed.
	 */
	protected String CloseAllBatch2(long agent_id, String status) {
		HttpClient httpclient = new DefaultHttpClient();
		String batch_Id = "";
		if (agent_id >= 0) {
			try {
				HttpPost httppost = new HttpPost(
						"http://labportal.example:8080/androidapi/CloseOpenBatches.php");

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						5);

				nameValuePairs.add(new BasicNameValuePair("Parent_Id", ""
						+ agent_id));
				nameValuePairs.add(new BasicNameValuePair("status", status));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = httpclient.execute(httppost);
				batch_Id = inputStreamToString(response.getEntity()
						.getContent()).toString().trim();
			} catch (ClientProtocolException e) {
			} catch (IOException e) {
			}
		}
		return batch_Id;
	}

	/**
	 * Passes the parent id straight to the database check and returns its answer.
	 */
	public boolean updatedData(String parentId) {
		boolean value = false;

		value = controller.CheckNeedUpdate(parentId);

		return value;
	}

	/**
	 * Ships each sample the database lists for this farmer. A sample with a Batch_Code other than
	 * empty or "0" only gets its status posted; others are submitted through Sync first and posted
	 * with the code Sync returns. Returns the result of the most recent UpdateReady call, or -1 if
	 * none ran.
	 */
	public long StartShipping(String params, String farmer_id) {
		long ok = -1;

		ArrayList<HashMap<String, String>> loginDetails = controller
				.getClientSampleToShip(farmer_id, Constants.Parent_Id, 1);
		controller.close();
		if (loginDetails.size() > 0) {
			for (int a = 0; a < loginDetails.size(); ++a) {
				HashMap<String, String> tmpData = loginDetails.get(a);
				String trno = tmpData.get("TRNO");
				String client_info_id = tmpData.get("CLIENT_INFO_ID");
				String parent_id = tmpData.get("PARENT_ID");
				String group_code = tmpData.get("GROUP_CODE");
				String batchId = tmpData.get("BATCH_ID");

				String Batch_Code = tmpData.get("Batch_Code");
				String date = tmpData.get("DATE");
				String farm_id = tmpData.get("FARM_ID");
				String gps = tmpData.get("GPS");
				Log.v("Batch_Code", "" + Batch_Code);

				if (Batch_Code != null && !Batch_Code.equalsIgnoreCase("")
						&& !Batch_Code.equalsIgnoreCase("0")) {

					// parseInt throws NumberFormatException if the trimmed code contains anything
					// but an optional sign and digits.
					ok = UpdateReady(Integer.parseInt(Batch_Code.trim()),
							client_info_id, AgentBatch_Id, trno, group_code,
							date, "1.5");

					Log.v("UpdateReady okay", " OK: "+ ok);

				}

				else {

					Sync sync = new Sync();
					int okay = sync.SubmitSamples(client_info_id, parent_id,
							farmer_id, farm_id, group_code, gps, date,
							AgentBatch_Id, controller);

					// A code of 0 or less from SubmitSamples means no status post, and ok keeps
					// its earlier value.
					if (okay > 0) {

						ok = UpdateReady(okay, client_info_id, AgentBatch_Id,
								trno, group_code, date, "1.5");
						
						Log.v("SubmitSamples okay", okay + " OK: "+ ok);
						
					}

				}
			}
			
			return ok;

		} else {
			return ok;
		}
		

	}

	/**
	 * Posts the batch status, then marks the local sample as shipped only when the server's
	 * trimmed reply is exactly "1". For example, a reply of " 1 " updates the row, while null, "0"
	 * or any other text returns -1.
	 */
	private long UpdateReady(int Batch_code, String client_info_id,
			String AgentBatch_Id2, String trNo, String Group_Code, String date,
			String Status) {
		String val = UpdateBatchStatus(Batch_code, Group_Code, date, Status,
				AgentBatch_Id2);

		long l = -1;

		if (val != null && !val.trim().equalsIgnoreCase("0")) {

			if (val.trim().equalsIgnoreCase("1")) {
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("CLIENT_INFO_ID", client_info_id);
				queryValues.put("BATCHID", AgentBatch_Id2);
				queryValues.put("STATUS", "1");

				 // Returns whatever updateSampleStatus reports for the row update; this sets the
				 // sample's STATUS to "1" and stores the batch id.
				 l = controller.updateSampleStatus(queryValues);
				controller.close();

			}
		}
		return l;

	}

	/**
	 * Posts five form fields to the batch-status endpoint and returns the raw, untrimmed reply, or
	 * null on a network error.
	 */
	private String UpdateBatchStatus(int batch_code, String group_Code,
			String date, String Status, String agentBatchId) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = null;

		try {
			HttpPost httppost = new HttpPost(
					"http://labportal.example:8080/androidapi/UpdateBatchStatus.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

			nameValuePairs.add(new BasicNameValuePair("Batch_Code", ""
					+ batch_code));
			nameValuePairs.add(new BasicNameValuePair("Group_Code", group_Code));
			nameValuePairs.add(new BasicNameValuePair("Receipt_Date", date));
			nameValuePairs.add(new BasicNameValuePair("Status", Status));
			nameValuePairs.add(new BasicNameValuePair("Batch_Id", agentBatchId));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			result = inputStreamToString(response.getEntity().getContent())
					.toString();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
			System.out.println("IOException: " + e.toString());
		}
		return result;
	}

	/**
	 * Posts the batch id to the batches endpoint and returns the reply, or null on failure;
	 * PostTask and PostUpdateStatus both call it.
	 */
	private String UpdateBatchIdData(String AgentBatch_Id) {
		HttpClient httpclient = new DefaultHttpClient();
		String result = null;

		try {
			HttpPost httppost = new HttpPost(
					"http://labportal.example:8080/androidapi/UpdateBatches.php");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("AgentBatch_Id",
					AgentBatch_Id));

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
	 * Reads the whole body line by line; readLine drops line breaks, so "1\n" comes back as "1"
	 * and multi-line replies are run together. On a read error, the text read so far is returned.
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

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * True only when every character is a Character.isDigit digit, which includes non-ASCII
	 * digits. "12.5" and "-3" are false, "" is true because the loop never runs, and null throws.
	 */
	public static boolean isNumeric(String checkIt) {

		boolean isNumeric = false;

		// Only plain digits count as numeric
		for (char c : checkIt.toCharArray()) {
			if (!Character.isDigit(c)) {
				return isNumeric;
			}
		}

		isNumeric = true;
		return isNumeric;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Closes this screen and opens SampleDetails on tab 1 instead of returning to the previous
		// activity.
		finish();
		Intent objIntent = new Intent(getApplicationContext(),
				SampleDetails.class);
		objIntent.putExtra("tabIndex", 1);
		startActivity(objIntent);
	}

	/**
	 * Holds three display strings for one order line: a name, a description sentence and an amount
	 * text.
	 */
	public class Detail {
		String name = null;
		String amount = null;
		String desc = null;
		boolean selected = false;

		public Detail() {

		}

		/**
		 * The name is set from farm. The description sentence joins farm, date, analysis and count
		 * exactly as given, for example count "2" ends it with "2(s)".
		 */
		public Detail(String farmer, String farm, String analysis,
				String count, String date, String discount, String total) {

			desc = "The Sample was conducted on " + farm + " on the date of "
					+ date + " for " + analysis + "for " + count + "(s)";
			name = farm;
			// Text only: discount "5" and total "95" give "Discount: 5 payable: 95".
			amount = "Discount: " + discount + " payable: " + total;

		}

		public String getFarmerName() {
			return name;
		}

		public void setFarmerName(String farmer) {
			name = farmer;
		}

		/**
		 * Returns the amount text, not a number.
		 */
		public String total() {
			return amount;
		}

		public void settotal(String total) {
			amount = total;
		}

		public String getAnalysis() {
			return desc;
		}

		/**
		 * Rebuilds only the description; the name and amount stay unchanged.
		 */
		public void setanalysis(String farmer, String farm, String analysis,
				String count, String date, String unitprice, String total) {

			desc = "The Sample was conducted on " + farm + " on the date of "
					+ date + " for " + analysis + "for " + count + "(s)";
		}
	}

	/**
	 * Posts a batch id in the background; on a usable reply it marks one sample as shipped locally
	 * and opens Thanks.
	 */
	class PostUpdateStatus extends AsyncTask<String, Void, String> {
		int current = 0;
		int id;
		String client_info_id = "";

		public PostUpdateStatus(int id, String client_info_id) {
			super();
			this.id = id;
			this.client_info_id = client_info_id;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String val = "";

			val = UpdateBatchIdData(params[0]);

			return val;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Any non-null reply other than "error", in any letter case, counts as success.
			if (result != null && !result.equalsIgnoreCase("error")) {
				Success = true;
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("CLIENT_INFO_ID", client_info_id);
				// Unlike UpdateReady, no batch id is stored here, only the status.
				queryValues.put("STATUS", "1");

				long l = controller.updateSampleStatus(queryValues);
				controller.close();

				Intent in = new Intent(getApplicationContext(), Thanks.class);

				startActivity(in);

			} else {
				Success = false;
			}

		}

	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows a dialog with the given title and message. If inflating helpdialog fails, a bare
	 * TextView becomes the whole dialog body.
	 */
	public void showMessage(String title, String message) {
		View dlg;
		TextView tvText;
		try {
			LayoutInflater inflater = getLayoutInflater();
			dlg = inflater.inflate(R.layout.helpdialog,
					(ViewGroup) findViewById(R.id.dlgView));
			tvText = (TextView) dlg.findViewById(R.id.dlgText);
		} catch (InflateException e) {
			tvText = new TextView(this);
			dlg = tvText;
		}

		tvText.setText("" + message);

		tvText.setTextSize(Constants.getTextSize(getApplicationContext()));

		new AlertDialog.Builder(this).setTitle(title).setCancelable(true)
				.setView(dlg)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					// YES only closes the dialog; it triggers no other action.
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * Maps step numbers 0 to 4 to the farmer, farm, field, water source and crop sync calls. Any
	 * other number does nothing and returns false. PostTask ignores the result, so a failed step
	 * does not stop shipping.
	 */
	public boolean ExecuteFunction(int current, long Parent_Id,
			DBAdapter controller) {
		boolean success = false;
		if (current == 0) {
			success = Constants.synFarmers(Parent_Id, controller);
		}
		if (current == 1) {
			success = Constants.synFarm(Parent_Id, controller);
		}
		if (current == 2) {
			success = Constants.synField(Parent_Id, controller);
		}
		if (current == 3) {
			success = Constants.synWaterSource(Parent_Id, controller);
		}
		if (current == 4) {
			success = Constants.synCrops(Parent_Id, controller);
		}
		return success;
	}

	/**
	 * Lists Detail entries using the order_form_row layout.
	 */
	class MyCustomAdapter extends ArrayAdapter<Detail> {

		private ArrayList<Detail> order = new ArrayList<Detail>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Detail> countryList) {
			super(context, textViewResourceId, countryList);
			// The adapter keeps its own list of the same Detail objects, so items added to or
			// removed from countryList later do not show.
			this.order.addAll(countryList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.order_form_row, null);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Looks up the row in the adapter's own list by position.
			Detail country = order.get(position);
			holder.name.setText(country.getFarmerName());
			holder.description.setText(country.getAnalysis());
			holder.amounts.setText(country.total());
			return convertView;

		}

		/**
		 * Holds the name, description and amount views of one row.
		 */
		private class ViewHolder {
			TextView description;
			TextView amounts;
			TextView name;
		}

	}

}
