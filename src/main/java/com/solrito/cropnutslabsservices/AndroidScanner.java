/*
 * Shows a barcode scan screen within a sample submission flow. The scan is started through the
 * ZXing IntentIntegrator, and the returned contents appear in tvscanValue. The Next button sends
 * that text to FinalStage, together with the sample details from the launching Intent. The Intent
 * extras read in onCreate are kept in the extras field, and both the Next button and the back
 * handling copy from them. Back navigation returns to SampleInformation or TakePhoto, chosen from
 * the ONFarm and Group_Code values read at creation.
 */
package com.solrito.cropnutslabsservices;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class AndroidScanner extends MenuAction {
	
	/**
	 * Bundle key under which onSaveInstanceState stores the scan text and onRestoreInstanceState
	 * reads it back, so both methods must use this same key.
	 */
	private static final String SCAN_KEY = "scan";
	String Field_Code;
	String Crop_Code;
	String Source_Code;
	String Depth_Code;
	String Growth_Code;
	String Analysis_Name;
	long Group_Code;
	String Analysis_Id;
	String Condition;
	String Location;
	String ScanValue;
	String ImageName;
	String ImageDescription;
	int ONFarm;
	/**
	 * Extras of the launching Intent, kept so that later clicks can copy them forward; this is
	 * null when the activity was started without extras.
	 */
	Bundle extras;
	/**
	 * Hidden until a scan result arrives; whatever text it holds is what the Next button sends as
	 * Barcode.
	 */
	TextView tvscanValue;
	TextView tvResult;

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, and setFeatureInt after it, or the
        // custom title layout is not applied.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.barcode_scanner);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv = (TextView) findViewById(R.id.title);
        tv.setText("Barcode Scan");  
        
        tvscanValue = (TextView) findViewById(R.id.tvscanValue);
        tvResult = (TextView) findViewById(R.id.tvResult);
        
        
        // Both views stay hidden until onActivityResult receives a result, so nothing about a scan
        // is shown before one returns.
        tvscanValue.setVisibility(View.GONE);
        tvResult.setVisibility(View.GONE);
        
        extras = getIntent().getExtras();
        if (extras != null) {
        	parent_id = extras.getLong("Parent_Id");
        	Mobile_no = Constants.phoneN0; 
        	// ONFarm and Group_Code read as 0 when absent from the extras; onBackPressed tests
        	// these two values to choose the previous screen.
        	ONFarm =  extras.getInt("ONFarm");			
        	Group_Code =  extras.getLong("Group_Code");
        }
        
        Button btnscannernext = (Button) findViewById(R.id.btnscannernext);
        btnscannernext.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	 // Reads whatever the scan view shows, which is empty if no scan has happened and
	        	 // "Cancelled" after a cancelled scan with request code 0.
	        	 String value =  tvscanValue.getText().toString();
				 // With no extras the click does nothing, since every value forwarded besides the
				 // barcode comes from them.
				 if (extras != null) { 
		    		Intent i = new Intent(getApplicationContext(),FinalStage.class); 
		    		i.putExtra("Barcode", value);
		    		// Each detail is copied unchanged from the incoming extras; a key missing
		    		// there is forwarded as null for strings and lists and as 0 for numbers.
		    		i.putExtra("mCurrentPhotoPath",   extras.getString("mCurrentPhotoPath"));
		    		i.putExtra("ImageName",   extras.getString("ImageName"));
		    		i.putStringArrayListExtra("Analysis_Id_List", extras.getStringArrayList("Analysis_Id_List"));
		    		i.putExtra("Field_Id",   extras.getString("Field_Id"));
		    		i.putExtra("Crop_Id",   extras.getString("Crop_Id"));    
		    		i.putExtra("Source_Id",   extras.getString("Source_Id"));
		    		i.putExtra("Depth_Id",   extras.getString("Depth_Id"));
		    		i.putExtra("Growth_Id",   extras.getString("Growth_Id"));  
		    		i.putExtra("Location",  extras.getString("Location"));
		    		i.putExtra("Condition",   extras.getString("Condition"));  
		    		i.putExtra("Parent_Id",  extras.getLong("Parent_Id"));    
		    		i.putExtra("Group_Code",   extras.getLong("Group_Code"));
		    		i.putExtra("Group_Name",   extras.getString("Group_Name"));
		    		i.putExtra("comments",   extras.getString("comments"));
		    		i.putExtra("Analysis_Name",   extras.getString("Analysis_Name"));
		    		i.putExtra("ImageDescription",   extras.getString("ImageDescription"));
		    		i.putExtra("ClientSampleId",   extras.getLong("ClientSampleId"));
		    		i.putExtra("GPS",   extras.getString("GPS"));
		    		i.putExtra("ONFarm",   extras.getInt("ONFarm"));
		    		i.putExtra("Region_Code",  extras.getLong("Region_Code") );			    		 
		    		// FinalStage opens on top of this screen, which stays in the back stack.
		    		startActivity(i);		 
				}
				}
	      });
			
		// detect incoming calls
		        EndCallListener callListener = new EndCallListener();
		        // EndCallListener is registered with the telephony service for call-state changes
		        // when this screen is created.
		        TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		// contact line with a tappable phone number
		        TextView call1=(TextView)findViewById(R.id.phone1);
		        call1.setTextColor(Color.WHITE);
		        SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		        call1.setText(spanString);
		        
		        TextView call2=(TextView)findViewById(R.id.phone2);
		        call2.setTextColor(Color.WHITE);
		        // Adding to an empty string turns the phone constant into text; the underline span
		        // covers every character, so the number reads as a link.
		        SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		        spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		        call2.setText(spanString2);
		        call2.setOnClickListener(new View.OnClickListener() {
		        	@Override
		        	public void onClick(View v) {
		        		// ACTION_CALL places the call at once instead of opening the dialer, which
		        		// requires the CALL_PHONE permission.
		        		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
		        		startActivity(intent);
		        	}
		        });
    }

	  // Starts a barcode scan.
    public void onStartTestClicked(View v) {
        // Launches the scanner; its answer comes back through onActivityResult.
        new IntentIntegrator(this).initiateScan();
    }

    // Handle    actions  after  scan.
    @Override
    protected  void  onActivityResult(int  requestCode,  int  resultCode,  Intent  data){
        // A request code of 0 is handled here, and the IntentIntegrator request code is handled
        // again in the switch below; each branch shows the views and writes the scanned contents.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                //      Handle  successful scan
            	tvscanValue.setVisibility(View.VISIBLE);
                tvResult.setVisibility(View.VISIBLE);
                      
                // parseActivityResult turns the returned Intent into an IntentResult whose
                // getContents is the decoded barcode text.
                IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                String upc = scanResult.getContents(); // product upc number
                tvscanValue.setText(upc);
            } else if (resultCode == RESULT_CANCELED) {
                //handle cancel
                tvscanValue.setText("Cancelled");
                // The red background set on a cancel stays after a later successful scan, since no
                // branch resets it.
                tvscanValue.setBackgroundColor(Color.RED);
            }
        }
        switch(requestCode)    {
            // scan request code used by IntentIntegrator
            case IntentIntegrator.REQUEST_CODE:
                // Any result other than a cancel is parsed; a null IntentResult leaves the views
                // unchanged.
                if (resultCode != RESULT_CANCELED) {
                    IntentResult  scanResult  =  IntentIntegrator.parseActivityResult(requestCode,  resultCode,  data);
                    if  (scanResult  !=  null)    {
                        String  upc  =  scanResult.getContents();
                        // product upc number
                        tvscanValue.setVisibility(View.VISIBLE);
                	    tvResult.setVisibility(View.VISIBLE);
                        tvscanValue.setText(upc);
                    }
                }
        }
    }
 
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       // After any configuration change delivered to this activity, the orientation is locked to
       // portrait.
       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 }
    
    /**
     * These lifecycle overrides only pass through to the superclass.
     */
    @Override
	protected void onStart() {
		super.onStart();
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

	/**
	 * What is saved is the ScanValue field rather than the text in tvscanValue;
	 * onRestoreInstanceState writes that saved value into tvscanValue.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/**
		 * Save UI state changes to the savedInstanceState. This bundle will be
		 * passed to onCreate if the process is killed and restarted.
		 */
		outState.putString(SCAN_KEY, ScanValue);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Calling super first makes the setText below the last write to tvscanValue.
		super.onRestoreInstanceState(savedInstanceState);
		/**
		 * Restore UI state from the savedInstanceState. This bundle has also
		 * been passed to onCreate.
		 */
		String scanValue = savedInstanceState.getString(SCAN_KEY);
		// A missing key gives null here, and a TextView shows null as empty text.
		tvscanValue.setText(scanValue);

	}
      
    /**
     * Reports whether a package with the given name is installed; getPackageInfo throws
     * NameNotFoundException for an unknown name, which maps to false, and flags 0 ask for no extra
     * details.
     */
    public static boolean checkpackage(Context ctx, String PACKAGE_NAME) {
            boolean app_installed = false;
            try {
                    PackageInfo info = ctx.getPackageManager().getPackageInfo(
                                    PACKAGE_NAME, 0);
                    if (info != null) {
                            app_installed = true;
                    }
            } catch (PackageManager.NameNotFoundException e) {
                    app_installed = false;
            }
            return app_installed;
    }
    	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
             // The back key is routed to onBackPressed here and consumed; other keys go on to
             // the default handling.
             if (keyCode == KeyEvent.KEYCODE_BACK) {
             onBackPressed();
             return true;
	     }
	     return super.onKeyDown(keyCode, event);
    }
	
    /**
     * Example: ONFarm 0 with any Group_Code goes to SampleInformation, ONFarm 1 with Group_Code 18
     * does too, and ONFarm 1 with Group_Code 5 goes to TakePhoto. Neither finish nor
     * super.onBackPressed is called, so this screen stays in the back stack under the new one.
     */
    public void onBackPressed() {	
    	if(ONFarm==0 || Group_Code==18) {
    		// SampleInformation also receives the display names Field_Name, Crop_Name, Source_Name
    		// and Growth_Name, plus Parent_Id, none of which the TakePhoto branch sends.
    		Intent i = new Intent(getApplicationContext(),SampleInformation.class);
    		i.putExtra("ClientSampleId", extras.getLong("ClientSampleId"));
    		i.putExtra("Region_Code", extras.getLong("Region_Code"));					
    		i.putStringArrayListExtra("Analysis_Id_List",  extras.getStringArrayList("Analysis_Id_List")); 	
    		i.putExtra("Analysis_Name",  extras.getString("Analysis_Name"));
    		i.putExtra("Field_Id",  extras.getString("Field_Id"));
    		i.putExtra("Field_Name",  extras.getString("Field_Name"));		
    		i.putExtra("Crop_Id",   extras.getString("Crop_Id"));
    		i.putExtra("Group_Code",  extras.getLong("Group_Code"));  
    		i.putExtra("Crop_Name",   extras.getString("Crop_Name"));
    		i.putExtra("Source_Id",   extras.getString("Source_Id"));
    		i.putExtra("Source_Name",   extras.getString("Source_Name"));
    		i.putExtra("Depth_Id",   extras.getString("Depth_Id"));
    		i.putExtra("Analysis_Name",  extras.getString("Analysis_Name"));
    		i.putExtra("Group_Name",   extras.getString("Group_Name"));
    		i.putExtra("Growth_Id",   extras.getString("Growth_Id"));
    		i.putExtra("Growth_Name",   extras.getString("Growth_Name"));
    		i.putExtra("Parent_Id",  extras.getLong("Parent_Id"));	
    		i.putExtra("Location",  extras.getString("Location"));
    		i.putExtra("Condition",   extras.getString("Condition"));				
    		i.putExtra("comments",   extras.getString("comments"));
    		i.putExtra("GPS",   extras.getString("GPS"));
    		i.putExtra("ONFarm",   extras.getInt("ONFarm"));	

    		startActivity(i); 	
    	} else {											
    		// TakePhoto gets only ids and codes, with no names and no Parent_Id.
    		Intent i = new Intent(getApplicationContext(),TakePhoto.class); 	
    		i.putExtra("Region_Code",  extras.getLong("Region_Code") );
    		i.putExtra("ClientSampleId", extras.getLong("ClientSampleId"));
    		i.putStringArrayListExtra("Analysis_Id_List",  extras.getStringArrayList("Analysis_Id_List")); 
    		i.putExtra("Field_Id",   extras.getString("Field_Id"));
    		i.putExtra("Crop_Id",   extras.getString("Crop_Id"));    
    		i.putExtra("Source_Id",   extras.getString("Source_Id"));
    		i.putExtra("Depth_Id",   extras.getString("Depth_Id"));
    		i.putExtra("Growth_Id",   extras.getString("Growth_Id"));  
    		i.putExtra("Location",  extras.getString("Location"));
    		i.putExtra("Condition",   extras.getString("Condition"));  
    		i.putExtra("Group_Code",   extras.getLong("Group_Code"));
    		i.putExtra("Group_Name",   extras.getString("Group_Name"));
    		i.putExtra("GPS",   extras.getString("GPS"));
    		i.putExtra("ONFarm",   extras.getInt("ONFarm"));	 			
    		i.putExtra("Analysis_Name",   extras.getString("Analysis_Name"));
    		i.putExtra("comments",   extras.getString("comments"));

    		startActivity(i);

    	}  	
    }
}
