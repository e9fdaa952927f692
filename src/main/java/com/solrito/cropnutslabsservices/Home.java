/*
 * Screen where the user captures a GPS fix for a client sample and then moves on to sample
 * details. It takes sample, analysis, group and region values from the launching intent, shows a
 * tappable contact phone number, and keeps the captured coordinates as the GPS button's own label.
 * The next button refuses to proceed while that label still shows the prompt. Otherwise it writes
 * the coordinates to the sample row through DBAdapter and forwards the same values plus GPS to
 * SampleInformation. Back goes to the analysis checklist screen with the values this screen was
 * given.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Home extends MenuAction {
	static final int DATE_DIALOG_ID = 1;
	EditText pickDate;
	long Analysis_Id;
	private String Analysis_Name;
	Button btngps;
	Button btnFarmerInfonext;
	GPSTracker gps;
	private String Group_Name;
	int position;
	long Group_Code;
	long ClientSampleId;
	TextView error;
	ArrayList<String> Analysis_Id_List;
	int ONFarm;
	long Region_Code;
	/**
	 * Built with this activity as its context when the instance is created; the next button closes
	 * it right after its update.
	 */
	DBAdapter controller = new DBAdapter(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or Android throws; the title layout
		// is then set on the window.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gps);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Sample Location");

		Bundle extras = getIntent().getExtras();
		// Without extras every value keeps its field default (0 or null), and those defaults are
		// what gets forwarded later.
		if (extras != null) {
			Analysis_Id = extras.getLong("Analysis_Id");
			ClientSampleId = extras.getLong("ClientSampleId");
			ONFarm=extras.getInt("ONFarm");
			Group_Name = extras.getString("Group_Name");
			Group_Code = extras.getLong("Group_Code");
			Analysis_Name = extras.getString("Analysis_Name");
			Region_Code = extras.getLong("Region_Code");
			Analysis_Id_List = extras.getStringArrayList("Analysis_Id_List");

		}
		parent_id=Constants.Parent_Id;
		Mobile_no=Constants.phoneN0;

		btngps = (Button) findViewById(R.id.btngps);
		btnFarmerInfonext = (Button) findViewById(R.id.btngpsnext);
		// Registers EndCallListener for call-state changes, which the phone link below can start.
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		TextView call1 = (TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		call1.setText(spanString);
		TextView call2 = (TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString2 = new SpannableString("" + Constants.phoneN0);
		// Underlines the whole number so it reads as a link.
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// ACTION_CALL dials at once instead of opening the dialer, and needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Constants.phoneN0));
				startActivity(intent);
			}
		});

		btngps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// A new tracker is built on every tap, so each press reads the location again.
				gps = new GPSTracker(Home.this);

				// check if GPS enabled
				if (gps.canGetLocation()) {

					double latitude = gps.getLatitude();
					double longitude = gps.getLongitude();

					// The label itself becomes the stored value; for example, latitude 1.5 and
					// longitude 36.8 give "1.5,36.8".
					btngps.setText(latitude + "," + longitude);

				} else {
					// can't get location
					// GPS or Network is not enabled
					// Ask user to enable GPS/network in settings
					gps.showSettingsAlert();
				}

			}
		});
		btnFarmerInfonext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// validation
				if (btngps.getText().equals("Click to take GPS Location")) {
					// Compares against the initial prompt text, so only a tap that produced
					// coordinates unlocks the next step; a failed fix leaves the prompt and keeps
					// blocking.
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							Home.this);

					// Setting Dialog Title
					alertDialog.setTitle("");

					// Setting Dialog Message
					alertDialog
							.setMessage("Please click to take GPS Location first.");

					// Setting "OK" Button
					alertDialog.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									dialog.cancel();

								}
							});

					// Showing Alert Message
					alertDialog.show();
				} else {
					// Both values go in as strings; the sample id is turned into text by
					// concatenating it with an empty string.
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("GPS", btngps.getText().toString());
					queryValues.put("CLIENT_INFO_ID", "" + ClientSampleId);
					long rows = controller.updateSampleGPS(queryValues);
					// The adapter is closed before the result is checked; rows is already held, so
					// closing does not change it.
					controller.close();
					// Only -1 counts as failure; any other count, zero included, moves on to
					// SampleInformation.
					if (rows != -1) {
						Intent i = new Intent(getApplicationContext(),
								SampleInformation.class);
						i.putExtra("ClientSampleId", ClientSampleId);
						i.putStringArrayListExtra("Analysis_Id_List",
								Analysis_Id_List);
						i.putExtra("Group_Name", Group_Name);
						i.putExtra("position", position);
						i.putExtra("Group_Code", Group_Code);
					    i.putExtra("ONFarm", ONFarm);
					    i.putExtra("Region_Code", Region_Code);
					    // GPS is forwarded as the label text, the same string that was just saved.
					    i.putExtra("GPS", btngps.getText().toString());
					    i.putExtra("Analysis_Name", Analysis_Name);
						i.putExtra("Analysis_Id", Analysis_Id);
						startActivity(i);
					} else {
					
						// On failure the user stays on this screen and can tap again.
						showError("GPS Failed to update");

					}
				}
			}

		});

	}
	/**
	 * Shows the message in a cancelable dialog whose OK button only dismisses it.
	 */
	protected void showError(String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
	
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});
	
		builder.setMessage(string);
	
		AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
		
	
	}
	/**
	 * The back key goes through onBackPressed and is consumed; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does not call super, so back never finishes this screen by default; it starts the analysis
	 * checklist instead, handing back the sample, group, analysis and region values but not GPS.
	 */
	public void onBackPressed() {

		Intent in = new Intent(getApplicationContext(),
				AnalysisListViewCheckboxesActivity.class);

		in.putExtra("ClientSampleId", ClientSampleId);
		in.putExtra("Group_Name", Group_Name);
		in.putExtra("Analysis_Id", Analysis_Id);
		in.putExtra("position", position);
		in.putExtra("Group_Code", Group_Code);
		in.putExtra("ClientSampleId", ClientSampleId);
		in.putExtra("ONFarm", ONFarm);
		in.putExtra("Region_Code", Region_Code);
		startActivity(in);

	}

}
