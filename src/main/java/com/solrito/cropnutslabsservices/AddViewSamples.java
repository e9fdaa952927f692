/*
 * Shows the sample menu screen. Its buttons open the farmer-information screen in on-farm or
 * off-farm mode, or open the sample details screen. It shows a contact line with a tappable phone
 * number that places a call, and a count of samples read from the local database. Pressing back
 * goes to one of two home screens, chosen by Constants.Client_Type. Each time the screen starts,
 * it opens the location settings if the device supports location but the GPS provider is switched
 * off.
 */
package com.solrito.cropnutslabsservices;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddViewSamples extends MenuAction {
	String GPS;
	Context context;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView and setFeatureInt after it,
		// so these three calls must keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.add_view_samples_bridge);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("Sample Menu");
		
		parent_id=Constants.Parent_Id;
		Mobile_no=Constants.phoneN0;
		
		Button btnOnFarm = (Button)findViewById(R.id.btnBeginOnFarmLabel);
		Button btnOffFarm = (Button)findViewById(R.id.btnBeginOFFFarmLabel);
		TextView count = (TextView)findViewById(R.id.count);
		Button btnSampleBox =(Button)findViewById(R.id.btnSamplBox);
		btnOnFarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{				
				Intent in = new Intent(getApplicationContext(), Farmers_Information.class);
				// Both farm buttons open the same screen, and this flag is the only difference: 1
				// here and 0 for the off-farm button.
				in.putExtra("ONFarm",1);
				startActivity(in);
			}
		});
		
		btnOffFarm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				Intent in = new Intent(getApplicationContext(), Farmers_Information.class);
				in.putExtra("ONFarm",0);
				startActivity(in);
			}
		});
		
		
		btnSampleBox.setOnClickListener(new View.OnClickListener() 
		{  
			 public void onClick(View v) 
			 {
				 Intent objIntent = new Intent(getApplicationContext(),SampleDetails.class);  
				 objIntent.putExtra("tabIndex", 0);
				 startActivity(objIntent);
			 }
		});	
		// Registers for call-state changes for the whole time this activity runs.
		EndCallListener callListener= new EndCallListener();  
		TelephonyManager mTM = ( TelephonyManager ) getSystemService( Context.TELEPHONY_SERVICE );  
		mTM.listen( callListener, PhoneStateListener.LISTEN_CALL_STATE );
		
		String number1="Contact "+Constants.Agromist_Name;
		TextView call1 = (TextView)findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString(number1);
			call1.setText(spanString);
			String number2=""+Constants.phoneN0;
			TextView call2 = (TextView)findViewById(R.id.phone2);
			call2.setTextColor(Color.WHITE);
			SpannableString spanString2 = new SpannableString(number2);
			// Underlines the whole number, from index 0 to its length, so it reads as tappable;
			// the contact-name line above is left plain.
			spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
			call2.setText(spanString2);
			
			call2.setOnClickListener(new View.OnClickListener() {  
			 public void onClick(View v) 
			 { 				  				
				  	// ACTION_CALL places the call at once instead of opening the dialer, which
				  	// needs the CALL_PHONE permission.
				  	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
				  	startActivity(intent);	
			}
		});
		
		
		DBAdapter controller=new DBAdapter(this);
		ArrayList<HashMap<String, String>> result;
		
		// Client_Type 0 counts samples by region code with mode flag 0; any other type counts by
		// parent id with flag 1.
		if(Constants.Client_Type==0){
		 result=controller.getClientSampleCount(Constants.Region_Code,0);
		}else{
			 result=controller.getClientSampleCount(Constants.Parent_Id,1);
		}
	
		// Closing here is fine because the result has already been copied into an ArrayList.
		controller.close();
		 // Only the COUNT of the first row is shown; with no rows the label keeps its layout text.
		 if(result.size()>0){
			 	HashMap<String, String> tmpData= result.get(0);
			 	String no=tmpData.get("COUNT");
			 	count.setText("("+no+" Samples added)");
			 	
			 }
		
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	// Sends the back key through onBackPressed and returns true so the default handling does not
	// also run.
	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	onBackPressed();
	return true;
	}
	return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		
		// Neither branch calls super or finish, so this screen stays on the back stack under the
		// home screen it opens.
		if(Constants.Client_Type==0){
		Intent objIntent = new Intent(getApplicationContext(), Agronomist_Home.class);  
		objIntent.putExtra("isupdated", "1");
		objIntent.putExtra("newResults",1);
		startActivity(objIntent);
		}
		else
		{
			Intent in = new Intent(getApplicationContext(), Menu.class);
			in.putExtra("isupdated", "1");
			startActivity(in);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		context =getApplicationContext();
		boolean hasGPS = context.getPackageManager()
		.hasSystemFeature(PackageManager.FEATURE_LOCATION);
		
		if (hasGPS) {
		final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE );
		// Settings are opened only when the device has location hardware and the GPS provider is
		// off.
		if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) )
		{
			enableLocationSettings();
			GPSTracker gps = new GPSTracker(AddViewSamples.this);
            // check if a location can be obtained
            if(gps.canGetLocation()){
                 
                gps.getLatitude();
                gps.getLongitude();
            }
			
		}
		}
	}
	
	/**
	 * Sends the user to the system screen where location sources are turned on.
	 */
	private void enableLocationSettings() 
	{
		Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(settingsIntent);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
    }

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
