/*
 * Shows a confirmation summary of a soil or other sample whose details arrive as intent extras,
 * and saves it when the user confirms. onCreate reads the extras into fields and then calls
 * createSummary. createSummary resolves the stored ids to display names through DBAdapter lookups,
 * and setRelate decides which detail rows are visible from the sample group's settings. On
 * confirmation, saving() inserts one sample-details row with prices summed over every selected
 * analysis, and the screen then hands off to CustomizedListView or AddViewSamples. Back returns to
 * AndroidScanner, forwarding the original extras.
 */
package com.solrito.cropnutslabsservices;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class FinalStage extends MenuAction  {

	/**
	 * Analysis ids chosen earlier; saving() looks up a price for each and stores the list in its
	 * toString form.
	 */
	private ArrayList<String> Analysis_Id_List;	
	long SampleInfo;
	DBAdapter controller;
	String date;
	long ClientSampleId;
	String Analysis_Name,Group_Name,GPS;
	long Parent_Id;
    long Region_Code;
	int ONFarm;
	EditText edClientName,edFarm_name, edFieldName, edCropName, edWater, edDepth, edAnalysis, edSampleType, edGrowth, edLocation;
	TextView textClientame, textFarmName, textFieldName, textCrop, textWater, textDepth, textAnalysis, textSample, textGrowth, textLocation;
	LinearLayout field, crop, growth, source,loc,depth;
	String field_id, crop_id, source_id, depth_id, growth_id,
	       location, condition,comments, ImageDescription,barcode;
	/**
	 * Analysis_Id holds the row id returned by InsertSampleDetails, which LoadDialog forwards to
	 * the next screen.
	 */
	long Analysis_Id, Client_Id2, Login_Id;
	/**
	 * parent_id is filled from the client-sample row in createSummary and later parsed with
	 * Long.parseLong, so it must hold a numeric string before either dialog button is pressed.
	 */
	String parent_id,farmer_id,farm_id,group_id;
	String Group_Code;
	String path,image_name;
	String Mobile_No = "";
	Dialog dialogConfirm;
	/**
	 * The original extras are kept so onBackPressed can forward them unchanged to the scanner
	 * screen.
	 */
	Bundle extras;

	String gps ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and setFeatureInt can only
		// apply the title layout after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.collected_data);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("Confirm Information");
		edClientName = (EditText)findViewById(R.id.ed_clientname);
		edFarm_name = (EditText) findViewById(R.id.ed_farmname);
		edFieldName = (EditText) findViewById(R.id.ed_fieldname);
		edCropName = (EditText) findViewById(R.id.ed_crops);
		edWater = (EditText) findViewById(R.id.ed_water);
		edDepth = (EditText) findViewById(R.id.ed_depth);
		edSampleType = (EditText) findViewById(R.id.ed_Sample); 
		edAnalysis = (EditText) findViewById(R.id.edAnalysisName);
		edGrowth = (EditText) findViewById(R.id.ed_growth);
		edLocation = (EditText) findViewById(R.id.ed_location);
		textClientame = (TextView)findViewById(R.id.textclientid);
		textFarmName = (TextView) findViewById(R.id.textfarmcode);
		textFieldName = (TextView) findViewById(R.id.textfieldname);
		textCrop = (TextView) findViewById(R.id.textCrops);
		textDepth = (TextView) findViewById(R.id.textdepth);
		textSample =  (TextView) findViewById(R.id.textsample);
		textAnalysis = (TextView) findViewById(R.id.textanalysis);
		textLocation = (TextView) findViewById(R.id.textlocation);
        textGrowth = (TextView) findViewById(R.id.textgrowth);
        textWater = (TextView) findViewById(R.id.textWater);
        // Client types 5 and 6 relabel the first row as "Client: ".
        if (Constants.Client_Type == 6 || Constants.Client_Type == 5) {
			textClientame.setText("Client: ");
		}
		field = (LinearLayout) findViewById(R.id.lnFieldName);
		crop = (LinearLayout) findViewById(R.id.lnCropName);
		depth = (LinearLayout) findViewById(R.id.lnDepthName);
		growth = (LinearLayout) findViewById(R.id.lnGrowthName);
		source = (LinearLayout) findViewById(R.id.lnWaterName);
		loc = (LinearLayout) findViewById(R.id.lnLocationName);
		controller = new DBAdapter(this);
		extras = getIntent().getExtras();
		// Without extras, every id field stays null and the long and int fields stay 0.
		if (extras != null) {
			Analysis_Id_List = extras.getStringArrayList("Analysis_Id_List");
			field_id = extras.getString("Field_Id");
			crop_id = extras.getString("Crop_Id");
			source_id = extras.getString("Source_Id");
			depth_id = extras.getString("Depth_Id");
			growth_id = extras.getString("Growth_Id");

			location = extras.getString("Location");
			condition = extras.getString("Condition");
			ImageDescription = extras.getString("ImageDescription");
			comments = extras.getString("comments");
            image_name = extras.getString("ImageName");
            barcode = extras.getString("Barcode");
            path = extras.getString("mCurrentPhotoPath");
			 ClientSampleId = extras.getLong("ClientSampleId");
			 Analysis_Name =  extras.getString("Analysis_Name");
			 Group_Name = extras.getString("Group_Name");
			 Parent_Id = extras.getLong("Parent_Id");
			  GPS =  extras.getString("GPS");
			  ONFarm = extras.getInt("ONFarm");
			  Region_Code = extras.getLong("Region_Code");
		}
		
		// Parent_Id is copied to the parent class's parent_id field.
		super.parent_id = Parent_Id;
		Mobile_no = Constants.phoneN0;
		// Listens for call state changes
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		TextView call1 = (TextView)findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		call1.setText(spanString);
		
		TextView call2 = (TextView)findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		// The underline covers the whole number, from index 0 to its length, so it reads as a
		// link.
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			// ACTION_CALL places the call directly instead of opening the dialler, which on
			// Android requires the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Constants.phoneN0));
			startActivity(intent);
			}
		});
		
		// createSummary runs last because it writes into the views and reads the extras fields set
		// above.
		createSummary();
	}
	/**
	 * Fills the summary in dependency order: the client-sample row first supplies farmer_id,
	 * Group_Code, parent_id and farm_id, which the later farmer, farm and relate lookups need.
	 */
	private void createSummary() {
		edAnalysis.setText(Analysis_Name);
		edSampleType.setText(Group_Name);
		edLocation.setText(location);
		// Only depth ids "6" (Top Soil) and "7" (Sub Soil) are named; any other id leaves the
		// depth field blank.
		if (depth_id != null) {
			if (depth_id.equals("6")) {
				edDepth.setText("Top Soil");
			} else if (depth_id.equals("7")) {
				edDepth.setText("Sub Soil");
			}
		}
		// Each lookup opens its own DBAdapter and closes it straight after the query.
		DBAdapter samplesDb = new DBAdapter(this);
		ArrayList<HashMap<String, String>> res = samplesDb.getClientSamplesInfo(ClientSampleId);
		samplesDb.close();
		// If no client-sample row exists, farmer_id, farm_id and parent_id stay null, and
		// setRelate receives a null group code.
		if (res.size() > 0) {
			HashMap<String, String> tmpData = res.get(0);
			farmer_id = tmpData.get("FARMER_ID");
            Group_Code= tmpData.get("GROUP_CODE");
			parent_id = tmpData.get("PARENT_ID");
			farm_id = tmpData.get("FARM_ID");
		}
		setRelate(Group_Code);
		//get farmer for farmers farm
		DBAdapter farmersDb = new DBAdapter(this);
		ArrayList<HashMap<String, String>> farmerResults = farmersDb
				.getFarmers(farmer_id);
		farmersDb.close();
		if (farmerResults.size() > 0) {
			// Every row overwrites the same field, so when several rows come back the last one's
			// name is shown.
			for (int i = 0; i < farmerResults.size(); i++) {
				HashMap<String, String> tmpData = farmerResults.get(i);
				edClientName.setText(tmpData.get("ClIENT_NAME").toString());
			}
		}

        DBAdapter farmsDb = new DBAdapter(this);
		ArrayList<HashMap<String, String>> farmsResults = farmsDb
				.getOneFarm(farm_id);
		farmsDb.close();
		if (farmsResults.size() > 0) {
			for (int i = 0; i < farmsResults.size(); i++) {
				HashMap<String, String> tmpData = farmsResults.get(i);
				edFarm_name.setText(tmpData.get("FARM_NAME"));
			}
		}

		DBAdapter fieldsDb = new DBAdapter(this);
		ArrayList<HashMap<String, String>> fieldsResults = fieldsDb.getOneFields(field_id);
		fieldsDb.close();
		if (fieldsResults.size() > 0) {
			for (int i = 0; i < fieldsResults.size(); i++) {
				HashMap<String, String> tmpData = fieldsResults.get(i);
				edFieldName.setText(tmpData.get("FIELD_NAME"));
			}
		}
				
			
		DBAdapter growthDb = new DBAdapter(this);
		ArrayList<HashMap<String, String>> grw = growthDb.getOneGrowth(growth_id);
		growthDb.close();
		if (grw.size() > 0) {
			for (int i = 0; i < grw.size(); i++) {
				HashMap<String, String> tmpData = grw.get(i);
				String name = tmpData.get("GROWTH_NAME");
				edGrowth.setText(name);
			}	
		}

		// The correct button opens a two-choice dialog; both choices save the sample and finish
		// this screen, but they go to different screens.
		Button btnCorrect = (Button) findViewById(R.id.btncorrect);
		btnCorrect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final Dialog dialog = new Dialog(FinalStage.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.custom_dialog);
				dialog.setCancelable(true);
				TextView title = (TextView) dialog.findViewById(R.id.TextView01);
				title.setText("Choose What To Do?");
				TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
				// ONFarm equal to 1 selects "Take" wording; any other value selects "Label".
				if (ONFarm == 1) {
					text2.setText("Take another sample from this farm?");
				}else{
					text2.setText("Label another sample from this farm?");
				}
				
				Button button = (Button) dialog.findViewById(R.id.Button02);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Button02 saves first so that Analysis_Id is set before LoadDialog passes
						// it on; finish only takes effect after this handler returns, so the new
						// activity still starts.
						dialog.dismiss();
						saving();
						finish();
						LoadDialog();
					}
				});
				Button button2 = (Button) dialog.findViewById(R.id.Button01);
				button2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Button01 saves and returns to the sample list for the same parent,
						// clearing activities above it.
						saving();
						dialog.dismiss();
						finish();

						Intent i = new Intent(getApplicationContext(),
								AddViewSamples.class);
						 // A null or non-numeric parent_id makes Long.parseLong throw
						 // NumberFormatException here.
						 i.putExtra("Parent_Id", Long.parseLong(parent_id));
						 i.putExtra("Region_Code", Region_Code);
						 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						 startActivity(i);
					}
				});

				dialog.show();
			}
		});
	}
	

	// saving samples to local db
	public void saving() {
		if (Analysis_Id == -1) {
			Toast.makeText(getApplicationContext(), "Insert Failed.",
					Toast.LENGTH_LONG).show();
		}

		// Each price is parsed as a double and rounded to the nearest whole number before adding;
		// for example, 1500.4 and 999.6 add up as 1500 + 1000 = 2500.
		int price = 0;
		int discount = 0;
		int agd_price = 0;
		// Analysis_Id_List must be non-null here; an empty list saves zero totals.
		for (String analysis_id : Analysis_Id_List) {
			//a. get price and discount
			ArrayList<HashMap<String, String>> res = controller.getPrice(analysis_id,Parent_Id);
			controller.close();
			// An id with no price row adds nothing, and only the first returned row is used.
			if (res.size() > 0) {
				HashMap<String, String> data = res.get(0);
				String analysis_Price = data.get("ANALYSIS_PRICE");
				String  AGD_Discount = data.get("AGD_DISCOUNT");
				String  AGD_Price = data.get("AGD_PRICE");

				price += (int) (Math.round(Double.parseDouble(analysis_Price)));
				discount += (int) (Math.round(Double.parseDouble(AGD_Discount)));
				agd_price += (int) (Math.round(Double.parseDouble(AGD_Price)));
			}
		}

		//b. save 
		HashMap<String, String> queryValues = new HashMap<String, String>();
		// The list is stored as its toString text, for example "[12, 15]".
		queryValues.put("Analysis_Id_List", Analysis_Id_List.toString());
		queryValues.put("CROP_ID", crop_id);
		queryValues.put("FIELD_ID", field_id);
		queryValues.put("SOURCE_ID", source_id);
		queryValues.put("DEPTH_ID", depth_id);
		queryValues.put("GROWTH_ID", growth_id);
		queryValues.put("LOCATION", location);
		queryValues.put("CONDITION", condition);
		queryValues.put("IMAGEDESCRIPTION", ImageDescription);
		queryValues.put("COMMENTS", comments);
		queryValues.put("IMAGENAME", image_name);
		queryValues.put("PATH", path);
		queryValues.put("ANALYSIS_PRICE", price + "");
		queryValues.put("AGD_DISCOUNT", discount + "");
		queryValues.put("AGD_PRICE", agd_price + "");
		queryValues.put("BARCODE", barcode);
		queryValues.put("CLIENTSAMPLEID", ClientSampleId + "");
		// The returned row id replaces Analysis_Id for LoadDialog to use.
		Analysis_Id = controller.InsertSampleDetails(queryValues);
		controller.close();
	}

	/**
	 * Opens CustomizedListView with the saved ids and clears activities above it. parent_id must
	 * parse as a long.
	 */
	private void LoadDialog() {
		Intent intent = new Intent(getApplicationContext(),CustomizedListView.class);		
		intent.putExtra("Analysis_Id", Analysis_Id);
		intent.putExtra("ClientSampleId", ClientSampleId);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		 intent.putExtra("Parent_Id", Long.parseLong(parent_id));
		 intent.putExtra("FARMER_ID", farmer_id);
		intent.putExtra("FARM_ID", farm_id);
		intent.putExtra("ONFarm", ONFarm);
		 startActivity(intent);
	}

	/**
	 * Reads the group's RELATE, INDEX_GROWTH, LOCATION and MANURE flags, hides all six rows, and
	 * then reveals rows by rules applied in order: relate branch, growth index, feed case, and
	 * finally a missing growth id. Later rules override earlier ones. Each of these columns must
	 * be non-null, since equals is called on them.
	 */
	private void setRelate(String code) {
		ArrayList<HashMap<String, String>> res = controller.getRelate(code);
		controller.close();
		if (res.size() > 0) {
			HashMap<String, String> tmpData = res.get(0);
			String Group_Code = tmpData.get("GROUP_CODE");
			String relates = tmpData.get("RELATE");
			String index_growth = tmpData.get("INDEX_GROWTH");
			String location = tmpData.get("LOCATION");
			String manure = tmpData.get("MANURE");
			
			field.setVisibility(View.GONE);
			crop.setVisibility(View.GONE);
			depth.setVisibility(View.GONE);
			growth.setVisibility(View.GONE);
			source.setVisibility(View.GONE);
			loc.setVisibility(View.GONE);
			// The crop and water names are filled before visibility is decided, so a hidden row
			// still holds its text.
			setCrops(crop_id,relates);
			setSource(source_id);
			// Group code "3" is the only group that shows the depth row.
			if (Group_Code.equals("3")) {
				depth.setVisibility(View.VISIBLE);
			}
			if (location.equals("1")) {
				loc.setVisibility(View.VISIBLE);
			}else{
				loc.setVisibility(View.GONE);
			}
			
			
			 // RELATE "3" shows the water source and relabels the crop row as water use.
			 if(relates.equals("3")){
				 field.setVisibility(View.GONE);
				 source.setVisibility(View.VISIBLE);
				 crop.setVisibility(View.VISIBLE);	
				 growth.setVisibility(View.GONE);
			     textCrop.setText("Water Use: ");
			 }else{
				 source.setVisibility(View.GONE); 
				field.setVisibility(View.VISIBLE);
				 crop.setVisibility(View.VISIBLE);
			     
			
			   // RELATE "1" shows crop and growth, except group "18", which hides all four of
			   // those rows.
			   if (relates.equals("1")) {
				  
						textCrop.setText("Crop: ");
						growth.setVisibility(View.VISIBLE);
						crop.setVisibility(View.VISIBLE);
						if (Group_Code.equals("18")) {
							field.setVisibility(View.GONE);
							source.setVisibility(View.GONE);
							crop.setVisibility(View.GONE);
							growth.setVisibility(View.GONE);		
						}
			     }else if(relates.equals("2")){
			    	// Both manure branches set the same visibility and label.
			    	if (manure.equals("1")) {
			    		field.setVisibility(View.VISIBLE);
						crop.setVisibility(View.VISIBLE);
						growth.setVisibility(View.GONE);
						textCrop.setText("Manure: ");
					} else {
						growth.setVisibility(View.GONE);
						field.setVisibility(View.VISIBLE);
						crop.setVisibility(View.VISIBLE);
						textCrop.setText("Manure: ");
					}	
				}	    
			 }
			 // This overrides every growth visibility set above; for example, RELATE "1" with
			 // INDEX_GROWTH "0" ends with growth hidden.
			 if (index_growth.equals("1")) {
					growth.setVisibility(View.VISIBLE);
				}else{
					growth.setVisibility(View.GONE);
				}
			 // RELATE "4" relabels the rows for feed samples and leaves only the crop row (feed
			 // type) visible among these.
			 if (relates.equals("4")) {
			    	textCrop.setText("Feed Type");
			    	textAnalysis.setText("Sample Name");
		    		textSample.setText("Sample Type");
					field.setVisibility(View.GONE);
					crop.setVisibility(View.VISIBLE);
					depth.setVisibility(View.GONE);
					source.setVisibility(View.GONE);
					growth.setVisibility(View.GONE);
			     }	    
			
			// Without a growth id the growth row is always hidden, whatever the earlier rules
			// chose.
			if (growth_id == null || growth_id.equals("")) {			
			  growth.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * RELATE "1" looks the crop up by code alone; any other relate value passes the relate value
	 * as well. In both cases the last returned row's name is shown.
	 */
	private void setCrops(String cropcode,String relate) {
		if(relate.equals("1")){			
		ArrayList<HashMap<String, String>> res = controller.getAddedCrops(cropcode);
		controller.close();
		if (res.size() > 0) {
			for (int i = 0; i < res.size(); i++) {
				HashMap<String, String> tmpData = res.get(i);
				String name = tmpData.get("CROP_NAME");
				edCropName.setText(name);
			}
		}}else{
		   ArrayList<HashMap<String, String>> res = controller.getAllAddedCrops(relate,cropcode);
	       controller.close();
	       if (res.size() > 0) {
		      for (int i = 0; i < res.size(); i++) {
			     HashMap<String, String> tmpData = res.get(i);
			     String name = tmpData.get("CROP_NAME");
			    edCropName.setText(name);
		   }}}
	}
		
	/**
	 * Shows the first matching water source's name; with no match the field stays empty.
	 */
	private void setSource(String source_id) {
		ArrayList<HashMap<String, String>> res = controller.getOneWater(source_id);
		controller.close();
		if (res.size() > 0) {		
			HashMap<String, String> tmpData = res.get(0);
			String name = tmpData.get("SOURCE_NAME");
			edWater.setText(name);
		}

	}

	/**
	 * These lifecycle overrides only call the superclass.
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


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to onBackPressed and consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {

		// Finishes this screen and reopens AndroidScanner with the original extras. The photo
		// path, image name and image description come from the fields instead. extras must be
		// non-null here.
		finish();

		Intent i = new Intent(getApplicationContext(), AndroidScanner.class);

		i.putExtra("ClientSampleId", extras.getLong("ClientSampleId"));
        i.putExtra("Region_Code", extras.getLong("Region_Code"));
		i.putStringArrayListExtra("Analysis_Id_List", extras.getStringArrayList("Analysis_Id_List"));
		i.putExtra("Analysis_Name", extras.getString("Analysis_Name"));

		i.putExtra("Field_Id", extras.getString("Field_Id"));
		i.putExtra("Field_Name", extras.getString("Field_Name"));

		i.putExtra("Crop_Id", extras.getString("Crop_Id"));
		i.putExtra("Crop_Name", extras.getString("Crop_Name"));

		i.putExtra("Source_Id", extras.getString("Source_Id"));
		i.putExtra("Source_Name", extras.getString("Source_Name"));

		i.putExtra("Depth_Id", extras.getString("Depth_Id"));
		i.putExtra("Analysis_Name", extras.getString("Analysis_Name"));
		i.putExtra("Group_Name", extras.getString("Group_Name"));
		i.putExtra("Growth_Id", extras.getString("Growth_Id"));
		i.putExtra("Group_Code", extras.getLong("Group_Code"));
		i.putExtra("Growth_Name", extras.getString("Growth_Name"));
		i.putExtra("Parent_Id", extras.getLong("Parent_Id"));
		i.putExtra("Location", extras.getString("Location"));
		i.putExtra("Condition", extras.getString("Condition"));
		i.putExtra("comments", extras.getString("comments"));
		i.putExtra("comments", extras.getString("comments"));
		i.putExtra("GPS",extras.getString("GPS"));
		i.putExtra("ONFarm",extras.getInt("ONFarm"));
        i.putExtra("Region_Code", extras.getLong("Region_Code"));
		i.putExtra("mCurrentPhotoPath", path);
		i.putExtra("ImageName", image_name);
		i.putExtra("ImageDescription", ImageDescription);

		startActivity(i);
	}

}
