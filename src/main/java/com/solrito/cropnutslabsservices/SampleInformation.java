/*
 * Drives a sample-details form: a database row for the sample's group decides which of the field,
 * crop, water, depth, growth, location, comment and sample-name rows are shown, and the spinners
 * are filled from per-farm or catalogue queries. The selection id and name fields are shared
 * state: intent extras seed them, spinner listeners overwrite them, and both the Next check and
 * every outgoing intent read them. Next checks only the visible rows, shows a confirmation, then
 * starts AndroidScanner or TakePhoto with all selections as extras. The three add dialogs insert a
 * field, crop or water source and then restart this screen with the current selections, which
 * onCreate reads back to preselect the spinners.
 */
package com.solrito.cropnutslabsservices;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SampleInformation extends MenuAction
{
	
	/**
	 * Never read or changed here; it is passed unchanged to every screen this one starts,
	 * including the back targets.
	 */
	private ArrayList<String> Analysis_Id_List;
	/**
	 * farmid is set by setSpinner from the sample's FARM_ID and given to each add dialog as the
	 * farm to insert under; it stays 0 when no client sample row is found.
	 */
	private long ClientSampleId,farmid;
	private long Parent_Id;
	private EditText edSampleName,edcomment,edlocation;
	private TextView tvCrop;
	private long Analysis_Id,Region_Code;
	String GPS;
	/**
	 * ONFarm, together with Group_Code, picks the route: 0 (or group 18) goes forward to
	 * AndroidScanner and back to the analysis list; any other value goes forward to TakePhoto, and
	 * back navigation splits further on 1 and on Constants.Client_Type.
	 */
	int ONFarm;
	/**
	 * The visibility of these rows, set in setRelate and setGrowth, is what the Next handler
	 * checks; a GONE row is never validated, so its id may still be null or a placeholder when
	 * passed on.
	 */
	LinearLayout linearfield,linearCrop,linearWater,linearGrowth,linearLocation,linearcomments,linearDepth,linearSampleName;
	private Button editField,editCrop,editWater;
	int position;
	protected String Group_Name = "";
	protected String Analysis_Name;
	long Group_Code;
	String id = "0";
	/**
	 * Shared by the spinner loaders and the add dialogs; every query made through it here is
	 * followed straight away by close().
	 */
	DBAdapter controller = new DBAdapter(this);
	/**
	 * Filled only from the first row of getInsertedSamplesDetails in onCreate, and stay null when
	 * that query returns no rows.
	 */
	String crop_id2 = null,field_id2 = null,source_id2 = null,depth_id2 = null,growth_id2 = null;
	/**
	 * Selection ids: seeded from the intent extras, then overwritten by the spinner listeners.
	 * Choosing a spinner's placeholder entry gives a sentinel id ("0", "" for catalogue crops, "5"
	 * for depth), not null.
	 */
	protected String relates,field_id,crop_id,depth_id,water_id,location,condition,comments,growth_id;
	/**
	 * Display names paired with the ids above; they are set in the same listener calls and form
	 * the summary lines in the confirmation dialog.
	 */
	protected String crop_name,field_name,depth_name,water_name,growth_name;
	Spinner spField, spCrop, spDepth,spGrowth,spWater;
	Button but,btntakephoto;
	protected String resRelate,resField,resCrops,resWater,resGrowth;
	 @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
	        super.onCreate(savedInstanceState);
	        // requestWindowFeature has to precede setContentView and setFeatureInt has to follow
	        // it, or the custom title layout is not applied.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.sample_information);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title);
	        ((TextView) findViewById(R.id.title)).setText("Sample Information");
	                
	        spField = (Spinner) findViewById(R.id.spnfield);
	        spCrop = (Spinner) findViewById(R.id.spncrop);
	        spDepth = (Spinner) findViewById(R.id.spndepth);
	        spGrowth = (Spinner) findViewById(R.id.spngrowthstage);
	        spWater = (Spinner) findViewById(R.id.spnwater);
	        tvCrop = (TextView) findViewById(R.id.tvselectcrop);
	        
	        
	        edlocation = (EditText) findViewById(R.id.edlocation);
	        edcomment = (EditText) findViewById(R.id.edcomments);
	        edSampleName = (EditText) findViewById(R.id.edSampleName);
	        
	        Button btnNext = (Button) findViewById(R.id.btnNextSampleInfo);
	        
	        linearfield = (LinearLayout) findViewById(R.id.linearfield);
	        linearCrop = (LinearLayout) findViewById(R.id.linearCrop);
	        linearWater = (LinearLayout) findViewById(R.id.linearWater);
	        linearGrowth = (LinearLayout) findViewById(R.id.linearGrowth);
	        linearLocation = (LinearLayout) findViewById(R.id.linearLocation);
	        linearcomments = (LinearLayout) findViewById(R.id.linearcomments);
	        linearDepth = (LinearLayout) findViewById(R.id.linearDepth);
	        linearSampleName = (LinearLayout) findViewById(R.id.linearSampleName);
	        
	        editField = (Button) findViewById(R.id.editField);
	        // The add-dialog handlers read farmid when clicked, so they see the value setSpinner
	        // sets later in this method.
	        editField.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					LoadFieldAddDialog(farmid);
				}
			});
	        editCrop = (Button) findViewById(R.id.editCrop);
	        editCrop.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					loadCropsDialog(farmid);
				}
			});
	        editWater = (Button) findViewById(R.id.editWater);
	        editWater.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{
					LoadWaterAddDialog(farmid);
				}
			});
	      
	        
	        // The length filter also runs on the setText call further down, so a comments extra
	        // longer than 25 characters is cut to 25 when shown.
	        int maxLength = 25;    
	        InputFilter[] FilterArray = new InputFilter[1];
	        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
	        edcomment.setFilters(FilterArray);
	
	        // Extras are read before setSpinner because each loader preselects its spinner from
	        // these ids; a missing string key gives null and a missing long or int gives 0.
	        Bundle extras = getIntent().getExtras();
	        if (extras !=null)
	        {
	            Analysis_Id_List = extras.getStringArrayList("Analysis_Id_List");  
	            ClientSampleId = extras.getLong("ClientSampleId");
	            Analysis_Name = extras.getString("Analysis_Name");
	            Group_Name = extras.getString("Group_Name");
	            Parent_Id = extras.getLong("Parent_Id");
	            Analysis_Id = extras.getLong("Analysis_Id");
	            position = extras.getInt("position");
	            ONFarm = extras.getInt("ONFarm");
	            GPS = extras.getString("GPS");
	            Group_Code = extras.getLong("Group_Code");
	            field_id = extras.getString("Field_Id");
	            field_name = extras.getString("Field_Name");
	            crop_id = extras.getString("Crop_Id");
	            crop_name = extras.getString("Crop_Name");
	            water_id = extras.getString("Source_Id");
	            water_name = extras.getString("Source_Name");
	            depth_id = extras.getString("Depth_Id");
	            growth_id = extras.getString("Growth_Id");
	            growth_name = extras.getString("Growth_Name");
	            location = extras.getString("Location");
	            condition = extras.getString("Condition");
	            comments = extras.getString("comments");
	            Region_Code = extras.getLong("Region_Code");
	        }
	        
	        // Builds all spinners and sets row visibility; this must follow the extras so the
	        // preselection ids are already present.
	        setSpinner();
	        if(location!=null)
	        	edlocation.setText(location);
	        if(comments!=null)
	        	edcomment.setText(comments);
	        
			// A local adapter that shadows the field, used for this one query and closed at once.
			DBAdapter controller = new DBAdapter(this);
			ArrayList<HashMap<String, String>> cropsResults =  controller.getInsertedSamplesDetails(Analysis_Id);
			controller.close();
			// Only the first row is read; any later rows are ignored.
			if(cropsResults.size() > 0)
			{
				HashMap<String, String> tmpData = cropsResults.get(0);
				crop_id2 = tmpData.get("CROP_ID");
				field_id2 = tmpData.get("FIELD_ID");
				source_id2 = tmpData.get("SOURCE_ID");
				depth_id2 = tmpData.get("DEPTH_ID");
				growth_id2 = tmpData.get("GROWTH_ID");
				
				
			}
			// parent_id and Mobile_no are fields of MenuAction, given this screen's values;
			// Parent_Id may already have been replaced by setSpinner's database value.
			parent_id = Parent_Id;
			Mobile_no = Constants.phoneN0; 
			// Registers EndCallListener for call-state changes, so it is told when the call
			// started from the phone link below changes state.
			EndCallListener callListener = new EndCallListener();   
	        TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);   
	        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE); 
	        
	        
	        TextView call1 = (TextView)findViewById(R.id.phone1);
	        call1.setTextColor(Color.WHITE);
			SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
			
			call1.setText(spanString);
		
			TextView call2 = (TextView)findViewById(R.id.phone2);
			call2.setTextColor(Color.WHITE);
			// The empty-string concatenation turns the constant into text whatever its type; the
			// underline spans the whole number so it reads as a link.
			SpannableString phoneSpan = new SpannableString(""+Constants.phoneN0);
			phoneSpan.setSpan(new UnderlineSpan(), 0, phoneSpan.length(), 0);
			
			call2.setText(phoneSpan);
			call2.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// ACTION_CALL places the call directly instead of opening the dialer, which
					// needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +Constants.phoneN0));
					 startActivity(intent);	
					
				}
			});
	        
	        btnNext.setOnClickListener(new OnClickListener() 
	    	{
	    		public void onClick(View v) 
	    		{
	    			 // res collects a "> name" line per valid visible row for the confirmation
	    			 // text, and error collects one line per missing choice; correct turns false
	    			 // on the first failure and stays false.
	    			 String res = "",error="";
	   	        boolean correct = true;
	   	        	
	   	        	// Field counts as chosen only with a non-null id other than the "0"
	   	        	// placeholder.
	   	        	if(linearfield.getVisibility() == View.VISIBLE)
			        {
			        	if(field_id!=null && !field_id.equals("0"))
			        		res = res + "> "+field_name+"\n";
			        	else
			        	{
			        		error = error + "Field Not Selected\n";
			                correct =false;
			        	}
			        }
			        if(linearCrop.getVisibility() == View.VISIBLE)
			        {
			        	// Crops accept neither placeholder: "0" comes from the per-farm list and
			        	// "" from the catalogue list built in setCrops.
			        	if(crop_id!=null && !crop_id.equals("0") && !crop_id.equals(""))
			        		res = res + "> "+crop_name+"\n";
			        	else
			        	{
			        		error = error + "Crop Not Selected\n";
			                correct =false;
			        	}
			        }
			        if(linearWater.getVisibility() == View.VISIBLE)
			        {
			        	if(water_id!=null && !water_id.equals("0"))
			        		res = res + "> "+water_name+"\n";
			        	else
			        	{
			        		error = error + "Water Must be selected\n";
			                correct =false;
			        	}
			        }
			        if(linearDepth.getVisibility() == View.VISIBLE)
			        {
			        	// Depth uses its own sentinel: "5" is the blank entry setDepth puts first,
			        	// while "6" and "7" are the real choices.
			        	if(depth_id!=null && !depth_id.equals("5"))
			        		res = res + "> "+depth_name+"\n";
			        	else
			        	{
			        		error = error + "Depth Must be selected\n";
			                correct =false;
			        	}
			        }
			        if(linearSampleName.getVisibility() == View.VISIBLE)
			        {
			        	// A non-empty sample name replaces Analysis_Name, and that is what both
			        	// forward intents then carry.
			        	if(!edSampleName.getText().toString().equals(""))
				  	        {
				        		res = res + "> "+edSampleName.getText().toString()+"\n";
				    			Analysis_Name = edSampleName.getText().toString();
				        	
				  	        }
				        else
				        {
				        	error = error + "Sample Name\n";
			                correct =false;
				        }
			        }
			        if(linearGrowth.getVisibility() == View.VISIBLE)
			        {
				        if(growth_id!=null && !growth_id.equals("0"))
				        	res = res + "> "+growth_name+"\n";
				        else
				        {
				        	error = error + "Growth Stage not selected\n";
			                correct =false;
				        }
			        }
			       
			        	
			        	
			        
			        // For example, with field and crop visible, field_id "0" and crop_id "12",
			        // error is "Field Not Selected\n", correct is false and the error dialog opens
			        // instead of the confirmation.
			        if(!correct)
			        	
			        	ShowError(error);
			        else
			        {
						  // Confirmation dialog: TextView02 lists the collected selections,
						  // Button02 continues and Button01 only closes it.
						  final Dialog dialog = new Dialog(SampleInformation.this); 
						  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						  dialog.setContentView(R.layout.custom_dialog);
						  dialog.setCancelable(true);
						  
						  TextView text = (TextView) dialog.findViewById(R.id.TextView01);
						  text.setText("Correct Information?");
						  
						 TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
						 text2.setText(""+res);
						 
						 Button button = (Button) dialog.findViewById(R.id.Button02); 
						  button.setOnClickListener(new OnClickListener() 
						  {
							  @Override
							  public void onClick(View v) 
							  {
								  // Same split as onBackPressed: ONFarm 0 or group 18 goes to
								  // AndroidScanner, everything else to TakePhoto; this screen is
								  // not finished in either case.
								  if(ONFarm==0||Group_Code==18)
								  {
									  dialog.dismiss(); 
									  Intent i = new Intent(getApplicationContext(),AndroidScanner.class);
									  i.putExtra("Region_Code", Region_Code);
									  // No photo has been taken at this point, so the path and
									  // image name are sent empty.
									  i.putExtra("mCurrentPhotoPath", "");
									  i.putExtra("ImageName", "");
									  i.putExtra("ClientSampleId", ClientSampleId);
									 
							    	  i.putStringArrayListExtra("Analysis_Id_List", Analysis_Id_List);
									  i.putExtra("Field_Id", field_id);
									  i.putExtra("Field_Name", field_name);
									  i.putExtra("Crop_Id", crop_id);
									  i.putExtra("Crop_Name", crop_name);
									  i.putExtra("Source_Id", water_id);
									  i.putExtra("Source_Name", water_name);
									  i.putExtra("Depth_Id", depth_id);
									  i.putExtra("Analysis_Name", Analysis_Name);
									  i.putExtra("Group_Name", Group_Name);
									  i.putExtra("Growth_Id", growth_id);
									  i.putExtra("Group_Code", Group_Code);
									  i.putExtra("Growth_Name", growth_name);
									  i.putExtra("Parent_Id", Parent_Id);
									  // Location and comments are read from the edit boxes at
									  // click time, not from the fields seeded by the extras.
									  i.putExtra("Location", edlocation.getText().toString());
									  i.putExtra("Condition", "");
									  i.putExtra("ImageDescription", "");
									  i.putExtra("ONFarm", ONFarm);
									  i.putExtra("GPS", GPS);
									  i.putExtra("comments", edcomment.getText().toString());
						  			  startActivity(i);
								  }
								  else
								  {
									  dialog.dismiss(); 
									  Intent i = new Intent(getApplicationContext(),TakePhoto.class);
									  i.putExtra("ClientSampleId", ClientSampleId);
									  i.putExtra("Region_Code", Region_Code);
							    	  i.putExtra("Field_Id", field_id);
									  i.putExtra("Field_Name", field_name);
									  i.putExtra("Crop_Id", crop_id);
									  i.putExtra("Crop_Name", crop_name);
									  i.putExtra("Source_Id", water_id);
									  i.putExtra("Source_Name", water_name);
									  i.putExtra("Depth_Id", depth_id);
									  i.putExtra("Analysis_Name", Analysis_Name);
									  i.putExtra("Group_Name", Group_Name);
									  i.putExtra("Group_Code", Group_Code);
									  i.putExtra("Growth_Id", growth_id);
									  i.putExtra("Growth_Name", growth_name);
									  i.putExtra("Parent_Id", Parent_Id);
									  i.putExtra("Location", edlocation.getText().toString());
									  i.putExtra("Condition", "");
									  i.putExtra("ONFarm", ONFarm);
									  i.putExtra("GPS", GPS);
									  i.putExtra("comments", edcomment.getText().toString());
									  i.putStringArrayListExtra("Analysis_Id_List", Analysis_Id_List);
						  			  startActivity(i);
								  }
							  }

						  });
						 // Button01 just closes the dialog, leaving every selection as it was so
						 // the user can edit and press Next again.
						 Button button2 = (Button) dialog.findViewById(R.id.Button01); 
						 button2.setOnClickListener(new OnClickListener() 
						  {

							  @Override
							  public void onClick(View v) 
							  { 
							    dialog.dismiss(); 
							  } 
						  }); 
						  dialog.show();
			        }
    	        }
    	});
	  }
	
	
	
	/**
	 * Builds a fresh TextView for every row and drop-down item, ignoring convertView. Text size
	 * comes from Constants.getTextSize. Observer registration does nothing, so the list must not
	 * change after construction; the code builds a new adapter instead.
	 */
	private class MyFieldAdapter implements SpinnerAdapter
	{
		ArrayList<Field> data;
		public MyFieldAdapter(ArrayList<Field> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Ids are list positions, so they change whenever the list changes; hasStableIds below
			// reports false to match.
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			return android.R.layout.simple_spinner_dropdown_item;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The application context is used and a new view is built for every call, so the looks
			// here do not come from the activity theme.
			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setText(data.get(position).text);
			v.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			v.setTextSize(Constants.getTextSize(getApplicationContext()));
			return v;
		}
		@Override
		public int getViewTypeCount()
		{
			return 1;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isEmpty() 
		{
			return false;
		}
		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent)
		{
			return this.getView(position, convertView, parent);
		}
	}
	
	/**
	 * One spinner entry: text is what the user sees, val is the database ID stored in field_id
	 * when picked.
	 */
	private class Field
	{
		public String text;
		public String val;
	
		public Field(String text, String val) 
		{
			this.text = text;
			this.val = val;
		}
	}
	
	/**
	 * Runs only when the client sample row exists; otherwise no spinner gets an adapter, relates
	 * stays null and the rows keep their layout visibility.
	 */
	void setSpinner()
	{
		ArrayList<HashMap<String, String>> res =  controller.getClientSamplesInfo(ClientSampleId);
		controller.close();
		if(res.size()>0)
		{
			HashMap<String, String> tmpData = res.get(0);
			String Farm_id = tmpData.get("FARM_ID");
			// FARM_ID must be numeric text: Long.parseLong here, and Integer.parseInt below, throw
			// on a null or non-numeric value.
			farmid = Long.parseLong(Farm_id);
			String group_code = tmpData.get("GROUP_CODE");
			
			// The database PARENT_ID replaces the value read from the extras, and that value is
			// what this screen passes on.
			Parent_Id =Long.parseLong(tmpData.get("PARENT_ID"));
			// setRelate must run before setCrops, because it sets relates, which setCrops compares
			// with equals.
			setRelate(group_code);
			setField(Integer.parseInt(Farm_id));
			setCrops(Integer.parseInt(Farm_id),relates);
			
			setWaters(Integer.parseInt(Farm_id));
			// Depth has a fixed list, so it is filled whenever the sample row exists, whatever the
			// group.
			setDepth();
		}
		
	}
	
	@Override
	public void onBackPressed() 
	{
		// finish only marks this screen to close, so the startActivity calls below still go
		// through.
		finish();
		// The back target follows the forward route: the scanner flow returns to the analysis
		// checklist, ONFarm 1 returns to Home, and other ONFarm values pick by client type.
		if(ONFarm==0 || Group_Code==18)
		{
			Intent in = new Intent(getApplicationContext(), AnalysisListViewCheckboxesActivity.class);
			in.putExtra("ClientSampleId", ClientSampleId);
			in.putExtra("Group_Name", Group_Name);
			in.putExtra("Group_Code", Group_Code);
			in.putExtra("ONFarm", ONFarm);
			in.putExtra("Region_Code", Region_Code);
			in.putStringArrayListExtra("Analysis_Id_List", Analysis_Id_List);
			startActivity(in);
		}
		else if(ONFarm==1)
		{
			Intent in = new Intent(getApplicationContext(), Home.class);
	        in.putExtra("ClientSampleId", ClientSampleId);
	        in.putExtra("Group_Name", Group_Name);
	        in.putExtra("Analysis_Name", Analysis_Name);
	        in.putStringArrayListExtra("Analysis_Id_List", Analysis_Id_List);
	        in.putExtra("Analysis_Id", Analysis_Id);
	        in.putExtra("ONFarm", ONFarm);
	        in.putExtra("Group_Code", Group_Code);
	        in.putExtra("Parent_Id", Parent_Id);
	        in.putExtra("Region_Code", Region_Code);
			startActivity(in);
		}
		else
		{
			// Client type 0 goes to Agronomist_Home; any other value goes to Home with the same
			// extras.
			int UserLevel = Constants.Client_Type;
			if(UserLevel==0)
			{
				Intent in = new Intent(getApplicationContext(), Agronomist_Home.class);
		        in.putExtra("ClientSampleId", ClientSampleId);
		        in.putExtra("Group_Name", Group_Name);
		        in.putExtra("Analysis_Name", Analysis_Name);
		        in.putExtra("Group_Code", Group_Code);
		        in.putStringArrayListExtra("Analysis_Id_List", Analysis_Id_List);
		        in.putExtra("Analysis_Id", Analysis_Id);
		        in.putExtra("ONFarm", ONFarm);
		        in.putExtra("Parent_Id", Parent_Id);
		        in.putExtra("Region_Code", Region_Code);
				startActivity(in);
			}
			else
			{
				Intent in = new Intent(getApplicationContext(), Home.class);
		        in.putExtra("ClientSampleId", ClientSampleId);
		        in.putExtra("Group_Name", Group_Name);
		        in.putExtra("Analysis_Name", Analysis_Name);
		        in.putExtra("Group_Code", Group_Code);
		        in.putStringArrayListExtra("Analysis_Id_List", Analysis_Id_List);
		        in.putExtra("Analysis_Id", Analysis_Id);
		        in.putExtra("ONFarm", ONFarm);
		        in.putExtra("Parent_Id", Parent_Id);
		        in.putExtra("Region_Code", Region_Code);
				startActivity(in);
			}
		}
		
	
	}
	/**
	 * Fills the field spinner with the farm's fields; with no rows the spinner keeps no adapter
	 * and field_id keeps its extras value.
	 */
	private void setField(int farmid) 
	{
		ArrayList<HashMap<String, String>> res =  controller.getFields(farmid);
		controller.close();
		if(res.size()>0)
		{
			ArrayList<Field> field = new ArrayList<Field>();
			// Entry 0 is a blank placeholder whose value is "0". Picking it sets field_id to "0",
			// not null, so the Next handler tests for "0" as well.
			field.add(new Field("               ", "0"));
			for(int i=0; i< res.size(); i++)
			{
				HashMap<String, String> tmpData = res.get(i);
				String name = tmpData.get("FIELD_NAME");
				String id = tmpData.get("ID");
				
				field.add(new Field(name, id));
			}
			
			
			MyFieldAdapter adapter = new MyFieldAdapter(field);
			spField.setAdapter(adapter);
			// Preselects the field passed in the extras; an id that is not in the list falls back
			// to the placeholder at index 0.
			if(field_id!=null)
				spField.setSelection(getIndex(spField, field,field_id));
			spField.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Moves focus to the spinner after each pick, before the choice is stored.
					spField.requestFocusFromTouch();
					Field g = (Field) parent.getItemAtPosition(pos);
					field_id = g.val;
					field_name = g.text;
	
				}

				public void onNothingSelected(AdapterView<?> parent) {

					return;
				}
			});

		}
	}
	
	/**
	 * Returns the position of the last entry whose val equals myString, or 0 (the placeholder)
	 * when none does; e.g. vals ["0","3","9"] with "9" give 2 and with "7" give 0.
	 * spinner.getCount matches parent.size because the adapter wraps that same list.
	 */
	private int getIndex(Spinner spinner, ArrayList<Field> parent, String myString) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
		
			Field g = parent.get(i);
			if (g.val.equals(myString)) {
				index = i;
				spinner.getSelectedView();
			}

		}
		return index;
	}
	
	/**
	 * Same contract as MyFieldAdapter, drawing each row in a sans-serif-light face.
	 */
	private class MyCropsAdapter implements SpinnerAdapter
	{
		ArrayList<Crops> data;
		public MyCropsAdapter(ArrayList<Crops> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			return android.R.layout.simple_spinner_dropdown_item;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			v.setTextSize(Constants.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);
			return v;
		}
		@Override
		public int getViewTypeCount()
		{
			return 1;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isEmpty() 
		{
			return false;
		}
		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent)
		{
			return this.getView(position, convertView, parent);
		}
	}
	
	/**
	 * One crop entry: text is the crop name, val the CROP_CODE stored in crop_id when picked.
	 */
	private class Crops
	{
		public String text;
		public String val;
	
		public Crops(String text, String val) 
		{
			this.text = text;
			this.val = val;
		}
	}
	/**
	 * Two sources: relate "1" lists the farm's own crops and reloads growth stages on every pick;
	 * any other relate lists the catalogue for that relate, with no growth reload. relate must be
	 * non-null.
	 */
	private void setCrops(int farmid,String relate) 
	{
		if(relate.equals("1"))
		{
			ArrayList<HashMap<String, String>> res =  controller.getCrops(farmid);
			controller.close();
			if(res.size()>0)
			{
				ArrayList<Crops> crops = new ArrayList<Crops>();
				// Per-farm placeholder with id "0"; the Next check rejects it.
				crops.add(new Crops("               ", "0"));
				for(int i=0; i< res.size(); i++)
				{
					HashMap<String, String> tmpData = res.get(i);
					String name = tmpData.get("CROP_NAME");
					String id = tmpData.get("CROP_CODE");
					
					crops.add(new Crops(name, id));
				}
			
			
				MyCropsAdapter adapter = new MyCropsAdapter(crops);
				spCrop.setAdapter(adapter);
				if(crop_id!=null)
					spCrop.setSelection(getIndexCrops(spCrop, crops,crop_id));
				spCrop.setOnItemSelectedListener(new OnItemSelectedListener() {
	
					public void onItemSelected(AdapterView<?> parent, View view,int pos, long id)
					{
						Crops g = (Crops) parent.getItemAtPosition(pos);
						crop_id = g.val;
						// Picking a crop rebuilds the growth spinner for that crop, including on
						// the spinner's first automatic selection, which may in turn hide the
						// growth row.
						setGrowth(crop_id);
						crop_name=g.text;
						
					}
	
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}
		}
		else
		{
			// For relate "3" this list is shown under the "Water Use" label and for relate "4"
			// under "Feed Type", as setRelate labels it.
			ArrayList<HashMap<String, String>> res =  controller.getAllCrops(relate);
			controller.close();
			if(res.size()>0)
			{
				ArrayList<Crops> crops = new ArrayList<Crops>();
				// The catalogue placeholder's id is the empty string rather than "0", which is why
				// the Next check tests both.
				crops.add(new Crops("  ", ""));
				for(int i=0; i< res.size(); i++)
				{
					HashMap<String, String> tmpData = res.get(i);
					String name = tmpData.get("CROP_NAME");
					String id = tmpData.get("CROP_CODE");
					
					crops.add(new Crops(name, id));
				}
			
			
				MyCropsAdapter adapter = new MyCropsAdapter(crops);
				spCrop.setAdapter(adapter);
				if(crop_id!=null)
					spCrop.setSelection(getIndexCrops(spCrop, crops,crop_id));
				spCrop.setOnItemSelectedListener(new OnItemSelectedListener() {
	
					public void onItemSelected(AdapterView<?> parent, View view,int pos, long id)
					{
						Crops g = (Crops) parent.getItemAtPosition(pos);
						crop_id = g.val;
						crop_name=g.text;
						
					}
	
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
			}
		}

	}
	
	/**
	 * Same lookup as getIndex for crop codes: the last match wins, and a missing code falls back
	 * to index 0.
	 */
	private int getIndexCrops(Spinner spinner, ArrayList<Crops> parent, String myString) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
		
			Crops g = parent.get(i);
			if (g.val.equals(myString)) {
				index = i;
				spinner.getSelectedView();
			}

		}
		return index;
	}
	/**
	 * Reads the group's settings row and sets labels and row visibility from it. The steps run in
	 * order and later ones override earlier ones, so relate "4" wins over everything above it.
	 * With no row, nothing changes and relates stays null.
	 */
	private void setRelate(String groupcode) 
	{
		ArrayList<HashMap<String, String>> res =  controller.getRelate(groupcode);
		controller.close();
		if(res.size()>0)
		{
			HashMap<String, String> tmpData = res.get(0);
			String groupCode = tmpData.get("GROUP_CODE");
			relates = tmpData.get("RELATE");
			String index_growth = tmpData.get("INDEX_GROWTH");
			String location = tmpData.get("LOCATION");
			String manure = tmpData.get("MANURE");
			Log.v("", "Group_Code: "+groupCode+" index_growth: "+index_growth+" relates: "+relates);
			// Defaults before the rules: sample name hidden, crop add button hidden.
			linearSampleName.setVisibility(View.GONE);
			editCrop.setVisibility(View.INVISIBLE);
			// Group 8 drops depth and allows adding crops, though a later relate "2", "3" or "4"
			// hides the add button again.
			if(groupCode.equals("8"))
			{
				linearDepth.setVisibility(View.GONE);
				editCrop.setVisibility(View.VISIBLE);
			}
			
			
			if(location.equals("1"))
				linearLocation.setVisibility(View.VISIBLE);
			else
				linearLocation.setVisibility(View.GONE);
			
			// Relate "3": the crop spinner is reused for water use, with water source shown and
			// the field and depth hidden.
			if(relates.equals("3"))
			{
				linearfield.setVisibility(View.GONE);
				linearDepth.setVisibility(View.GONE);
				linearWater.setVisibility(View.VISIBLE);
				linearCrop.setVisibility(View.VISIBLE);
				tvCrop.setVisibility(View.VISIBLE);
				spCrop.setVisibility(View.VISIBLE);
				editCrop.setVisibility(View.INVISIBLE);
				linearcomments.setVisibility(View.VISIBLE);
				tvCrop.setText("Water Use");
				spCrop.setPrompt("Choose Water Use");
				
				
			}
			else
			{
				linearWater.setVisibility(View.GONE);
				linearfield.setVisibility(View.VISIBLE);
				if(relates.equals("1"))
				{
					tvCrop.setText("Crop");
					spCrop.setPrompt("Choose Crop");
					editCrop.setVisibility(View.VISIBLE);
					// For example, group "18" with relate "1" hides field, water, crop and depth;
					// with INDEX_GROWTH and LOCATION not "1", and sample name hidden by default,
					// Next checks no row at all and, since Group_Code 18 is also tested there,
					// goes to AndroidScanner.
					if(groupCode.equals("18"))
					{
						linearfield.setVisibility(View.GONE);
						linearWater.setVisibility(View.GONE);
						linearCrop.setVisibility(View.GONE);
						linearDepth.setVisibility(View.GONE);
					}
				}
				else if(relates.equals("2"))
				{
					editCrop.setVisibility(View.INVISIBLE);
					// Both MANURE outcomes give the same result: field shown, depth hidden, and
					// the crop row labelled Manure.
					if(manure.equals("1"))
					{
						linearfield.setVisibility(View.VISIBLE);
						linearDepth.setVisibility(View.GONE);
						tvCrop.setText("Manure");
						spCrop.setPrompt("Choose Manure");
					}
					else
					{
						linearDepth.setVisibility(View.GONE);
						linearfield.setVisibility(View.VISIBLE);
						tvCrop.setText("Manure");
						spCrop.setPrompt("Choose Manure");
					}
				}
			}
			// INDEX_GROWTH "1" shows the growth row; setGrowth may still hide it later if the
			// chosen crop has no stages.
			if(index_growth.equals("1"))
				linearGrowth.setVisibility(View.VISIBLE);
			else
				linearGrowth.setVisibility(View.GONE);
			
			// Relate "4" turns the screen into a sample-name form: only crop (as Feed Type),
			// sample name and comments remain, overriding the location and growth settings made
			// above.
			if(relates.equals("4"))
			{
				spCrop.setFocusable(true);
				spCrop.setFocusableInTouchMode(true);
				tvCrop.setText("Feed Type");
				editCrop.setVisibility(View.INVISIBLE);
				linearfield.setVisibility(View.GONE);
				linearCrop.setVisibility(View.VISIBLE);
				linearSampleName.setVisibility(View.VISIBLE);
				linearDepth.setVisibility(View.GONE);
				linearWater.setVisibility(View.GONE);
				linearGrowth.setVisibility(View.GONE);
				linearLocation.setVisibility(View.GONE);
				linearcomments.setVisibility(View.VISIBLE);
				
			}
			
		}
		
	}
	/**
	 * One water source entry: text is SOURCE_NAME, val the ID stored in water_id when picked.
	 */
	private class Water
	{
		public String text;
		public String val;
	
		public Water(String text, String val) 
		{
			this.text = text;
			this.val = val;
		}
	}
	/**
	 * Same contract as MyFieldAdapter, with a sans-serif-light face.
	 */
	private class MyWaterAdapter implements SpinnerAdapter
	{
		ArrayList<Water> data;
		public MyWaterAdapter(ArrayList<Water> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			return android.R.layout.simple_spinner_dropdown_item;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			v.setTextSize(Constants.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);
			return v;
		}
		@Override
		public int getViewTypeCount()
		{
			return 1;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isEmpty() 
		{
			return false;
		}
		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent)
		{
			return this.getView(position, convertView, parent);
		}
	}
	
	/**
	 * Fills the water source spinner for the farm with a "0" placeholder first; with no rows the
	 * spinner keeps no adapter and water_id keeps its extras value.
	 */
	private void setWaters(int farmId) 
	{
		ArrayList<HashMap<String, String>> res =  controller.getWater(farmId);
		controller.close();
		if(res.size()>0)
		{
			ArrayList<Water> water = new ArrayList<Water>();
			water.add(new Water("               ", "0"));
			for(int i=0; i< res.size(); i++)
			{
				HashMap<String, String> tmpData = res.get(i);
				String name = tmpData.get("SOURCE_NAME");
				String id = tmpData.get("ID");
				
				water.add(new Water(name, id));
			}
			
			
			MyWaterAdapter adapter = new MyWaterAdapter(water);
			spWater.setAdapter(adapter);
			if(water_id!=null)
				spWater.setSelection(getIndexWater(spWater, water,water_id));
			spWater.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {

					Water g = (Water) parent.getItemAtPosition(pos);
					water_id = g.val;
					water_name = g.text;
				}

				public void onNothingSelected(AdapterView<?> parent) {

					return;
				}
			});
		}
		
		
	}
	
	/**
	 * Same lookup as getIndex for water source ids, falling back to the placeholder at 0.
	 */
	private int getIndexWater(Spinner spinner, ArrayList<Water> parent, String myString) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) 
		{
			Water g = parent.get(i);
			if (g.val.equals(myString)) 
			{
				index = i;
				spinner.getSelectedView();
			}

		}
		return index;
	}
	
	/**
	 * One growth stage entry: text is GROWTH_NAME, val the GROWTH_CODE stored in growth_id when
	 * picked.
	 */
	private class Growth
	{
		public String text;
		public String val;
	
		public Growth(String text, String val) 
		{
			this.text = text;
			this.val = val;
		}
	}
	/**
	 * Same contract as MyFieldAdapter, with a sans-serif-light face.
	 */
	private class MyGrowthAdapter implements SpinnerAdapter
	{
		ArrayList<Growth> data;
		public MyGrowthAdapter(ArrayList<Growth> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			return android.R.layout.simple_spinner_dropdown_item;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			v.setTextSize(Constants.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);
			return v;
		}
		@Override
		public int getViewTypeCount()
		{
			return 1;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isEmpty() 
		{
			return false;
		}
		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent)
		{
			return this.getView(position, convertView, parent);
		}
	}
	/**
	 * Called from the per-farm crop listener with the picked crop code, which may be the "0"
	 * placeholder; each call replaces the growth adapter and listener.
	 */
	private void setGrowth(String crop_id) 
	{
		ArrayList<HashMap<String, String>> res =  controller.getGrowth(crop_id);
		controller.close();
		if(res.size()>0)
		{
			ArrayList<Growth> growth = new ArrayList<Growth>();
			growth.add(new Growth("               ", "0"));
			for(int i=0; i< res.size(); i++)
			{
				HashMap<String, String> tmpData = res.get(i);
				String name = tmpData.get("GROWTH_NAME");
				String id = tmpData.get("GROWTH_CODE");
				
				growth.add(new Growth(name, id));
			}
		
		
			MyGrowthAdapter adapter = new MyGrowthAdapter(growth);
			spGrowth.setAdapter(adapter);
			// growth_id may hold a stage of the previous crop; if the new list lacks it, the
			// lookup returns the placeholder at 0.
			if(growth_id!=null)
				spGrowth.setSelection(getIndexGrowth(spGrowth, growth,growth_id));
			spGrowth.setOnItemSelectedListener(new OnItemSelectedListener() {

				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {

					Growth g = (Growth) parent.getItemAtPosition(pos);
					growth_id = g.val;
					growth_name = g.text;
				}

				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			// Only group 8 forces the row visible; for other groups it keeps the visibility
			// setRelate gave it.
			if(Group_Code ==8)
				linearGrowth.setVisibility(View.VISIBLE);
		}
		else
		{
			// A crop without stages hides the row, which also takes growth out of the Next check.
			linearGrowth.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Same lookup as getIndex for growth codes; the last match wins and a miss gives 0.
	 */
	private int getIndexGrowth(Spinner spinner, ArrayList<Growth> parent, String myString) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
		
			Growth g = parent.get(i);
			if (g.val.equals(myString)) {
				index = i;
				spinner.getSelectedView();
			}

		}
		return index;
	}
	
	/**
	 * One depth entry: text is the label, val the code stored in depth_id when picked.
	 */
	private class Depth
	{
		public String text;
		public String val;
	
		public Depth(String text, String val) 
		{
			this.text = text;
			this.val = val;
		}
	}
	
	/**
	 * Same contract as MyFieldAdapter, with a sans-serif-light face.
	 */
	private class MyDepthAdapter implements SpinnerAdapter
	{
		ArrayList<Depth> data;
		public MyDepthAdapter(ArrayList<Depth> data) {
			this.data = data;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position) {
			return android.R.layout.simple_spinner_dropdown_item;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
			v.setTextSize(Constants.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);
			return v;
		}
		@Override
		public int getViewTypeCount()
		{
			return 1;
		}
		@Override
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isEmpty() 
		{
			return false;
		}
		@Override
		public void registerDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer)
		{
		}
		@Override
		public View getDropDownView(int position, View convertView,ViewGroup parent)
		{
			return this.getView(position, convertView, parent);
		}
	}
	/**
	 * Fixed list, not a query: the blank entry "5" is the placeholder Next rejects, then "6" Top
	 * Soil and "7" Sub Soil; depth_name is only set from this listener.
	 */
	private void setDepth() 
	{
		ArrayList<Depth> depth = new ArrayList<Depth>();
			
		depth.add(new Depth("   ", "5"));
		depth.add(new Depth("Top Soil", "6"));
		depth.add(new Depth("Sub Soil", "7"));
		MyDepthAdapter adapter = new MyDepthAdapter(depth);
		spDepth.setAdapter(adapter);
		if(depth_id!=null)
			spDepth.setSelection(getIndexDepth(spDepth, depth,depth_id));
		spDepth.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {

				Depth g = (Depth) parent.getItemAtPosition(pos);

				depth_id = g.val;
				depth_name = g.text;
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Same lookup as getIndex for depth codes; an unknown code selects the blank "5" entry.
	 */
	private int getIndexDepth(Spinner spinner, ArrayList<Depth> parent, String myString) {
		int index = 0;
		for (int i = 0; i < spinner.getCount(); i++) {
		
			Depth g = parent.get(i);
			if (g.val.equals(myString)) {
				index = i;
				spinner.getSelectedView();
			}

		}
		return index;
	}
	
	
	/**
	 * Reuses the confirmation layout to list missing choices or an insert failure under the
	 * heading "Provide the following?"; the screen stays open.
	 */
	public void ShowError(String result)
	{
		 final Dialog dialog = new Dialog(SampleInformation.this); 
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		  dialog.setContentView(R.layout.custom_dialog);
		  dialog.setCancelable(true);
		  
		  TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		  text.setText("Provide the following?");
		  
		 TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
		   text2.setText(result);
		 
		 Button button = (Button) dialog.findViewById(R.id.Button02); 
		  button.setOnClickListener(new OnClickListener() 
		  {

			  @Override
			  public void onClick(View v) 
			  { 
			  	dialog.dismiss(); 
			  	finish();
			  } 
		  });
		  
		  // Button02 is hidden, so Button01 is the only way the user closes the dialog, and it
		  // only dismisses.
		  button.setVisibility(View.GONE);
		  
       
         Button button2 = (Button) dialog.findViewById(R.id.Button01); 
         button2.setOnClickListener(new OnClickListener() 
		  {

			  @Override
			  public void onClick(View v) 
			  { 
			    dialog.dismiss(); 
			  } 
		  }); 
		  dialog.show();
		
	}
	
	/**
	 * Lets the user add a field to farm id; on success the screen restarts so setField lists it.
	 * An empty name only shows the error label and inserts nothing.
	 */
	protected void LoadFieldAddDialog(final long id) 
	  {
			
			final Dialog dialogFarmAdd = new Dialog(SampleInformation.this);
			dialogFarmAdd.setContentView(R.layout.addfielddialog);
			dialogFarmAdd.setTitle("Add New Field");
			dialogFarmAdd.setCancelable(true);
	        // Copies the dialog's current window attributes, then sets the full screen width and
	        // the height minus 50 pixels.
	        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
	        lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
	        lp.width = screenWidth;
	        lp.height = screenHeight-50;
	        dialogFarmAdd.getWindow().setAttributes(lp);
			
			final EditText fieldname = (EditText)dialogFarmAdd.findViewById(R.id.txt_field);
			
			final TextView ErrorFieldName = (TextView)dialogFarmAdd.findViewById(R.id.ErrorFieldName);
			
			Button button1 = (Button)dialogFarmAdd.findViewById(R.id.btnAddFarm);
			Button button2 = (Button)dialogFarmAdd.findViewById(R.id.btnclose);
									
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final ProgressDialog progressDialog = new ProgressDialog(SampleInformation.this);
					progressDialog.setMessage("Logging in..."); 
					progressDialog.setCancelable(true);
				
					String fieldName = fieldname.getText().toString();
					if(fieldName.equals(""))
						ErrorFieldName.setVisibility(View.VISIBLE);
					else
					{
						HashMap<String, String> queryValues = new HashMap<String, String>();
						// The field code is left null and ISUPDATED is "0" for the new local row;
						// FARM_ID is stored as decimal text.
						queryValues.put("FIELD_CODE", null);
						queryValues.put("FIELD_NAME", fieldName);
						queryValues.put("FARM_ID", ""+id);
						queryValues.put("ISUPDATED","0");
						
						long Id=controller.InsertNewFields(queryValues);
						controller.close();
						// -1 is the failure result this code checks for; any other value counts as
						// a new row.
						if(Id==-1)
						{
							ShowError("Failed to Insert");
							
						}
						else
						{
							showDialog("Successfully inserted",dialogFarmAdd);
						}
					}
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogFarmAdd.dismiss();
				}
			});
			dialogFarmAdd.show();
			
			
	  }
	/**
	 * Lets the user add a catalogue crop to farm id; the crop to add is whatever the dialog
	 * spinner last selected.
	 */
	protected void loadCropsDialog(final long id) 
	  {
		
		final Dialog dialogFarmAdd = new Dialog(SampleInformation.this);
		dialogFarmAdd.setContentView(R.layout.addcropdialog);
		dialogFarmAdd.setTitle("Add New Crop");
		dialogFarmAdd.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
        lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
        lp.width = screenWidth;
        lp.height = screenHeight-50;
        dialogFarmAdd.getWindow().setAttributes(lp);
		
		final Spinner sp_crop_name = (Spinner)dialogFarmAdd.findViewById(R.id.sp_crop);
		// The dialog spinner writes crop_id and crop_name; once the dialog is gone the main
		// screen's choice is put back (a restart after an add has already taken the new crop).
		final String main_crop_id = crop_id, main_crop_name = crop_name;
		dialogFarmAdd.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				crop_id = main_crop_id;
				crop_name = main_crop_name;
			}
		});
		// Fills the dialog spinner; this overload takes the spinner, not the farm id and relate.
		setCrops(sp_crop_name);
		Button button1 = (Button)dialogFarmAdd.findViewById(R.id.btnAddnewcrop);
		Button button2 = (Button)dialogFarmAdd.findViewById(R.id.btnclose);
								
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final ProgressDialog progressDialog = new ProgressDialog(SampleInformation.this);
				progressDialog.setMessage("Logging in..."); 
				progressDialog.setCancelable(true);
			
					HashMap<String, String> queryValues = new HashMap<String, String>();
					// There is no empty check here: crop_id is whatever the dialog spinner set,
					// and the concatenation turns a null crop_id into the text "null".
					queryValues.put("CROP_CODE", ""+crop_id);
					queryValues.put("CROP_NAME", crop_name);
					queryValues.put("FARM_ID", ""+id);
					queryValues.put("ISUPDATED","0");
					
					long Id=controller.InsertNewCrop(queryValues);
					controller.close();
					if(Id==-1)
					{
						ShowError("Failed to Insert");
						
					}
					else
					{
						showDialog("Successfully inserted",dialogFarmAdd);
					}
				
			}
		});
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialogFarmAdd.dismiss();
			}
		});
		dialogFarmAdd.show();
		
		
  }
	
	 /**
	  * Same flow as LoadFieldAddDialog for a water source: an empty name shows the error label,
	  * otherwise the row is inserted under farm id and the screen restarts.
	  */
	 protected void LoadWaterAddDialog(final long id) 
	  {
			
			final Dialog dialogFarmAdd = new Dialog(SampleInformation.this);
			dialogFarmAdd.setContentView(R.layout.addwatersource);
			dialogFarmAdd.setTitle("Add New Water Source");
			dialogFarmAdd.setCancelable(true);
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Display display = getWindowManager().getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
			lp.width = screenWidth;
			lp.height = screenHeight-50;
			dialogFarmAdd.getWindow().setAttributes(lp);
			
			
			final EditText sourcename = (EditText)dialogFarmAdd.findViewById(R.id.txt_Water);
			
			final TextView ErrorWaterSourcedName = (TextView)dialogFarmAdd.findViewById(R.id.ErrorWaterSourcedName);
			
			Button button1 = (Button)dialogFarmAdd.findViewById(R.id.btnAddWaterSource);
			Button button2 = (Button)dialogFarmAdd.findViewById(R.id.btncloseWaterSource);
			
						
			button1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ProgressDialog progressDialog = new ProgressDialog(SampleInformation.this);
					progressDialog.setMessage("Loading in..."); 
					progressDialog.setCancelable(true);
					
					String SourceName = sourcename.getText().toString();
					if(SourceName.equals(""))
						ErrorWaterSourcedName.setVisibility(View.VISIBLE);
					else
					{
						HashMap<String, String> queryValues = new HashMap<String, String>();
						// As with fields, the source code is left null and ISUPDATED is "0"; the
						// insert goes through InsertSource2.
						queryValues.put("SOURCE_CODE", null);
						queryValues.put("SOURCE_NAME", SourceName);
						queryValues.put("FARM_ID", ""+id);
						queryValues.put("ISUPDATED","0");
						
						long Id=controller.InsertSource2(queryValues);
						controller.close();
						if(Id==-1)
						{
							ShowError("Failed to Insert");
						}
						else
						{
							showDialog("Successfully inserted",dialogFarmAdd);
							
						}
					}
				}
			});
			button2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialogFarmAdd.dismiss();
				}
			});
			dialogFarmAdd.show();
			
			
	  }
/**
 * Restarts this screen with the current selections so the spinners reload and include the newly
 * inserted row. Location and comments are the text being edited. This instance is not finished.
 */
private void showDialog(final String message,final Dialog dialogFarmAdd)
 {
		// Extras use the keys onCreate reads back, so each spinner reselects the current choice
		// after the restart.
		Intent i = new Intent(getApplicationContext(),SampleInformation.class);
    	i.putExtra("ClientSampleId", ClientSampleId);
    	i.putStringArrayListExtra("Analysis_Id_List", Analysis_Id_List);
 		i.putExtra("Group_Name", Group_Name);
 		i.putExtra("Parent_Id", Parent_Id);
 		i.putExtra("ONFarm", ONFarm);
 		i.putExtra("GPS", GPS);
 		i.putExtra("Region_Code", Region_Code);
 		i.putExtra("Group_Code", Group_Code);
 		i.putExtra("Analysis_Name", Analysis_Name);
		 i.putExtra("Analysis_Id", Analysis_Id);
		 i.putExtra("Field_Id", field_id);
		  i.putExtra("Field_Name", field_name);
		  i.putExtra("Crop_Id", crop_id);
		  i.putExtra("Crop_Name", crop_name);
		  i.putExtra("Source_Id", water_id);
		  i.putExtra("Source_Name", water_name);
		  i.putExtra("Depth_Id", depth_id);
		  i.putExtra("Growth_Id", growth_id);
		  i.putExtra("Growth_Name", growth_name);
		  i.putExtra("Location", edlocation.getText().toString());
		  i.putExtra("comments", edcomment.getText().toString());
     	// The restart intent is built and started before dismiss, so in the crop dialog it still
     	// carries the dialog's crop before the dismiss listener puts the old one back.
     	startActivity(i);
     	dialogFarmAdd.dismiss();
 }
 /**
  * Fills the add-crop dialog's spinner from the catalogue for the current relates value, the same
  * query the main crop spinner uses when relates is not "1".
  */
 private void setCrops(final Spinner sp_crop_name)
	{
		// The dialog list has no placeholder, so the spinner reports its first crop as selected as
		// soon as it lays out. That overwrites crop_id and crop_name until the dialog is dismissed.
		ArrayList<HashMap<String, String>> res = controller.getAllCrops(relates);
		controller.close();
		// With no rows the dialog spinner stays empty and Add inserts whatever crop_id and
		// crop_name the main screen already holds.
		if(res.size() > 0)
		{
			ArrayList<Crops> crops = new ArrayList<Crops>();
			for(int i = 0 ; i < res.size() ; i ++)
			{
				HashMap<String, String> tmpData = res.get(i);
				String name = tmpData.get("CROP_NAME");
				String id = tmpData.get("CROP_CODE");
				crops.add(new Crops(name , id));
			}
			MyCropsAdapter adapter = new MyCropsAdapter(crops);
			sp_crop_name.setAdapter(adapter);
			sp_crop_name.setOnItemSelectedListener(new OnItemSelectedListener() 
			{
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
				{
					Crops g = (Crops) parent.getItemAtPosition(pos);
					crop_id = g.val;
					crop_name = g.text;
				}
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		}
	}	
	
}
