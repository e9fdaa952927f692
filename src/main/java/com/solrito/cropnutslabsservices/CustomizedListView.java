/*
 * Shows the sample types stored under Constants.Parent_Id as a list. When the user confirms one in
 * a yes/no dialog, it inserts a client sample record for the farmer and farm passed in the intent
 * and opens AnalysisListViewCheckboxesActivity with the new record's id. onCreate reads the extras
 * and today's date, then fills arrayOfList through SampleList, which builds and attaches the
 * adapter and click handler in setAdapterToListview. The date string built in onCreate is used
 * both by the insert and by the back navigation to Farmers_Information. A tappable contact number
 * places a phone call, and onStart sends the user to location settings whenever GPS is off.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CustomizedListView extends MenuAction {
	SampleTypeAdapter objAdapter; // Custom Adapter
	ListView listView;
	/**
	 * Rows shown by the adapter; only SampleList fills it, with one Item per sample-type row from
	 * the database.
	 */
	List<Item> arrayOfList;
	private String farmer_id, farm_id,date;
	DBAdapter controller = new DBAdapter(this);
	private int mYear, mMonth, mDay;
	long Analysis_Id;
	long ClientSampleId;
	String Mobile_No;
/**
 * position is the row to scroll to on entry, where 0 means stay at the top; ONFarm is only passed
 * through to the next screens.
 */
int position,ONFarm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.main);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("Select Sample Type");

		listView = (ListView) findViewById(R.id.listview);
		arrayOfList = new ArrayList<Item>();

		// Without extras the ids stay null and the numbers stay 0, and those values still flow
		// into the insert and the back intent.
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			farmer_id = extras.getString("FARMER_ID");
			farm_id = extras.getString("FARM_ID");
			Analysis_Id = extras.getLong("Analysis_Id");
			ClientSampleId = extras.getLong("ClientSampleId");
			position = extras.getInt("position");
			ONFarm = extras.getInt("ONFarm");
		}
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, hence the +1; there is no zero padding, so day 5 with
		// MONTH index 2 gives a string starting "5-3-".
		mMonth = c.get(Calendar.MONTH)+1;
		mDay = c.get(Calendar.DAY_OF_MONTH);
		date=mDay+"-"+mMonth+"-"+mYear;
		
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;
		// Must run after listView is found and arrayOfList is created, since it fills the list and
		// attaches the adapter.
		SampleList(Constants.Parent_Id);
		// The listener registered here ignores every call-state change.
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		TextView call1=(TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		
		call1.setText(spanString);
		
		TextView call2=(TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(),
				0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// ACTION_CALL dials at once rather than opening the dialer, and needs the
				// call-phone permission granted to the app.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:"+Constants.phoneN0));
				startActivity(intent);
			}
		});
	}
	/**
	 * Back runs onBackPressed, which finishes this screen, and is consumed. Other keys are passed
	 * on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;

		}

		return super.onKeyDown(keyCode, event);

	}
	/**
	 * Returns to Farmers_Information with the farmer, farm, today's date and ONFarm instead of the
	 * default back behaviour, then finishes this screen so it does not stay on the stack.
	 */
	public void onBackPressed(){
		Intent myIntent = new Intent(this, Farmers_Information.class);
		          
		myIntent.putExtra("DATE", date); 
		myIntent.putExtra("FARMER_ID", farmer_id); 
		myIntent.putExtra("FARM_ID", farm_id); 
		myIntent.putExtra("ONFarm", ONFarm);
		this.startActivity(myIntent);
finish();
		                            }

	/**
	 * Reads sample types for Parent_Id, where each map holds GROUP_NAME and GROUP_CODE, and
	 * appends one Item per row in query order. The adapter is created only when at least one row
	 * comes back, so an empty result leaves the list with no adapter and no click handler. Rows
	 * are appended rather than replaced, so a second call would show duplicates.
	 */
	public void SampleList(long Parent_Id) {

		ArrayList<HashMap<String, String>> cropSamples = controller
				.getSampleType(Parent_Id);
		controller.close();
		if (cropSamples.size() > 0) {
			for (int a = 0; a < cropSamples.size(); a++) {
				HashMap<String, String> tmpData = cropSamples.get(a);
				String Group_Name = tmpData.get("GROUP_NAME");

				String Group_Code = tmpData.get("GROUP_CODE");

				Item objItem = new Item();

				objItem.setAnalysisName(Group_Name);
				objItem.setAnalysisId(Group_Code);

				arrayOfList.add(objItem);
			}
			setAdapterToListview();
		}

	}

	/**
	 * Binds arrayOfList to SampleTypeAdapter with the row layout and restores the scroll position
	 * passed in. Each tap opens a confirmation dialog: Yes inserts the sample and moves on, and No
	 * only dismisses the dialog.
	 */
	public void setAdapterToListview() {
		objAdapter = new SampleTypeAdapter(this, R.layout.row, arrayOfList);

		listView.setAdapter(objAdapter);
		if (position > 0) {
			listView.setSelection(position);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The code and name are read back from the tapped row's text views, so they are
				// whatever the adapter displayed for that Item.
				final String Group_Code = ((TextView) view.findViewById(R.id.tvcity))
						.getText().toString();
				final String Group_Name = ((TextView) view.findViewById(R.id.tvname))
						.getText().toString();

				final Dialog dialog = new Dialog(CustomizedListView.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				dialog.setCancelable(true);
				TextView TextView01 = (TextView) dialog
				.findViewById(R.id.TextView01);
				TextView01.setText("Correct Information?");
				TextView TextView02 = (TextView) dialog
				.findViewById(R.id.TextView02);
				TextView02.setText(" > "+Group_Name);
				Button btnyes = (Button) dialog.findViewById(R.id.Button02);
				btnyes.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						// STATUS and READY start at "0" and GPS is left empty; PARENT_ID comes
						// from Constants, not from the list's data.
						HashMap<String, String> queryValues = new HashMap<String, String>();
						queryValues.put("PARENT_ID", "" + Constants.Parent_Id);
						queryValues.put("FARMER_ID", farmer_id);
						queryValues.put("FARM_ID", farm_id);
						queryValues.put("GPS", "");
						queryValues.put("DATE", date);
						queryValues.put("STATUS", "0");
						queryValues.put("GROUP_CODE", Group_Code);
						queryValues.put("READY", "0");
						Log.v("queryValues", "" + queryValues.toString());

						// This local id from the insert, not the field of the same name read from
						// the extras, is what the next screen receives.
						long ClientSampleId = controller
								.InsertClientSampleInformation(queryValues);
						controller.close();
						
						// On -1 the dialog stays open and nothing else happens, so the user can
						// tap Yes again or press No.
						if(ClientSampleId!=-1){
							dialog.dismiss();
							Intent in = new Intent(
									getApplicationContext(),
									AnalysisListViewCheckboxesActivity.class);
							in.putExtra("ClientSampleId", ClientSampleId);
							in.putExtra("Group_Name", Group_Name);
							in.putExtra("Analysis_Id", Analysis_Id);
							// This is the tapped row index, because the parameter shadows the
							// field, so coming back here can scroll to that row.
							in.putExtra("position", position);
							// Group_Code must parse as a long here; otherwise the tap throws
							// NumberFormatException after the row has already been inserted.
							in.putExtra("Group_Code",
									Long.parseLong(Group_Code));
							in.putExtra("ClientSampleId",
									ClientSampleId);
							in.putExtra("ONFarm", ONFarm);
							startActivity(in);
						}

						
					}
				});
				Button btnno = (Button) dialog.findViewById(R.id.Button01);
				btnno.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

	

	}

	/**
	 * Shows result in a cancelable alert whose OK button just closes it.
	 */
	public void showError(String result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		
		builder.setMessage(result);
		AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again when the user comes back from the settings screen, so settings reopen
		// each time as long as GPS stays off.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
	if (!statusOfGPS) {
		enableLocationSettings();
		
	}
	}

	private void enableLocationSettings() {
		// Opens the system location-source settings; the GPS state is not checked again until the
		// next onStart.
		Intent settingsIntent = new Intent(
				Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}
}
