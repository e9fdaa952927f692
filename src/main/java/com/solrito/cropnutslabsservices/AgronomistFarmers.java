/*
 * Shows the user's agents or clients as a striped table read from the local database, and opens
 * FarmersList for a tapped row. onCreate picks the heading from Constants.Client_Type, fills the
 * table through setDetails and wires a tappable phone number that dials Constants.phoneN0. An edit
 * dialog checks name, email and mobile, writes them through DBAdapter.updateFarmers and restarts
 * this screen. County, constituency and ward spinners cascade: a county pick fills constituencies,
 * a constituency pick fills wards, and each pick stores its id and name in shared fields. Back
 * finishes this screen and opens Agronomist_Home.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity itself is the item listener for the country spinner in the edit dialog; the county,
 * constituency and ward spinners get their own anonymous listeners instead.
 */
public class AgronomistFarmers extends MenuAction implements OnItemSelectedListener {
	TextView firstCol ;
	TableRow row;
	TextView secondCol;
	TextView thirdCol;
	TextView fourth;
	String country = "";
	TableLayout tableLayout;
	Dialog dialogFarmerAdd;
	/**
	 * Built as a field initializer, so it exists before onCreate runs. Every query on it below is
	 * followed at once by close().
	 */
	DBAdapter controller = new DBAdapter(this);
	String country_id;
	/**
	 * Set only when the edit dialog is built; onItemSelected reads lncounties, so that callback
	 * relies on the dialog having been created first.
	 */
	LinearLayout lncounties,lnConstituency,lnWard;
	/**
	 * Replaced with a new list on each SetCounty call, and the CountyAdapter shares that list, so
	 * getCountyIndex can index it in step with the spinner.
	 */
	ArrayList<County> county;
	/**
	 * The id and name fields are written by the spinner listeners: the county pair in SetCounty,
	 * the constituency pair in SetConstituency and the ward pair in SetWards.
	 */
	protected String Client_Id,Mobile_No, ward_id,ward_name,constituency_id,constituency_name,county_id,county_name;
		@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // requestWindowFeature must run before setContentView, otherwise Android rejects the
	    // request; the custom title layout is then installed with setFeatureInt.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.farmers_list);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
    	TextView tv =(TextView) findViewById(R.id.title);
    	TextView title= (TextView)findViewById(R.id.one);
    	Button btnAddFarmer =(Button)findViewById(R.id.btnAddFmer);
    	btnAddFarmer.setVisibility(View.GONE);
    	// Client types 6 and 5 see "My Clients", type 0 sees the agents heading, and every other
    	// type only gets "My Farmers" in the title bar while the table header keeps its layout
    	// text.
    	if(Constants.Client_Type==6 || Constants.Client_Type==5 ){
    		tv.setText("My Clients");
    		title.setText("My Clients");
    	}
    	else if(Constants.Client_Type ==0){
    		tv.setText("Agents");
    		title.setText("List of Agents/AGDS");
    	}
    	else{
    		tv.setText("My Farmers");
    	}
    	tableLayout   = (TableLayout)findViewById(R.id.table);
		// The region code, not a parent id, is the key passed here; setDetails hands it to
		// getAgentClient to find the rows to list.
		setDetails(Constants.Region_Code);
		parent_id=Constants.Parent_Id;
		Mobile_no=Constants.phoneN0;
		// Registers a listener for call-state changes, so it is notified while the dial started
		// from call2 is in progress.
		EndCallListener callListener = new EndCallListener(); 
		TelephonyManager mTM = (TelephonyManager)getSystemService(Service.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		TextView call1 = (TextView)findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		call1.setText(spanString);
		
		TextView call2 = (TextView)findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		// Underlines the whole number, from index 0 to its length, to mark it as tappable.
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only when the app holds the phone-call permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
	            startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Fills the county spinner for the user's province and chains the constituency and ward
	 * spinners below it. c, co and w are the county, constituency and ward ids to preselect; null
	 * leaves a spinner at its first item. If no province id above zero can be found, the spinner
	 * gets no adapter and no listener.
	 */
	public void SetCounty(final Spinner spCounty,final Spinner spConstituency,final Spinner spWard,String c,final String co,final String w,final LinearLayout lnc,final LinearLayout lnco,final LinearLayout lnw) {

		 long val = 0;	
		// Regions 400, 300 and 800 use province 7 without a lookup; any other region takes
		// PROVINCE_ID from the first row getProvince returns.
		if (Constants.Region_Code==400||Constants.Region_Code==300 || Constants.Region_Code==800){
			val=7;
			
		}else{
			
		 ArrayList<HashMap<String, String>> result1 =controller.getProvince(Constants.Region_Code);
        	controller.close();
        	county=new ArrayList<County>();
        	if(result1.size()>0){
    		 val=Long.parseLong(result1.get(0).get("PROVINCE_ID"));
    	}
		}
        	// val stays 0 when getProvince returns no rows, so the whole county setup is skipped.
        	if(val>0){
        		ArrayList<HashMap<String, String>> result =controller.getCounty(val);
        	controller.close();
        	county=new ArrayList<County>();
        	if(result.size()>0)
        	{
        		// Index 0 is an empty placeholder with id "0", so a fresh dialog shows no county
        		// until one is picked.
        		county.add(new County("","0"));
        	for(int a=0;a<result.size();a++)
        	{
            	HashMap<String, String> data = result.get(a);  
            	String name=data.get("COUNTY_NAME");
            	String id=data.get("COUNTY_ID");
            	county.add(new County(name,id));
            	
        	}
        }
        else{
        	
        	// With no counties a single blank item with an empty id is shown, so the adapter never
        	// holds an empty list.
        	county.add(new County(" ",""));  
        } 		 
        	CountyAdapter adapter =new CountyAdapter(county);
        	spCounty.setPrompt("Choose County");
        	spCounty.setAdapter(adapter);	
        	// A null county id keeps the spinner on index 0, the placeholder.
        	if(c!=null)
        	{
        		spCounty.setSelection(getCountyIndex(spCounty,county, c));
        	}
        	
        	
        	spCounty.setOnItemSelectedListener(new OnItemSelectedListener() {
				

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					County g=(County) parent.getItemAtPosition(pos);
					
					county_id = g.val;
					county_name =g.text;
					 // Choosing any item, the placeholder included, shows the constituency row and
					 // rebuilds it for the chosen county id.
					 lnco.setVisibility(View.VISIBLE);
					spConstituency.setVisibility(View.VISIBLE);
					SetConstituency(spConstituency,spWard,county_id,co,w,lnw);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			}

			);
		
	
	}
	}

	
	  /**
	   * Returns the position whose id equals val, the last one if several match, or 0 when none
	   * does. For items with ids 0, 12 and 15 and val "15" it returns 2. sp.getCount() and al have
	   * the same length because the adapter wraps al.
	   */
	  private int getCountyIndex(Spinner sp ,ArrayList<County> al ,String val) {  
		  int index = 0;
	            
              for(int i = 0; i < sp.getCount(); i++) {
            	  County g= al.get(i);  
                  if(g.val.equals(val)){
                      index = i;
                      sp.getSelectedView();
                  }
              }                          
              return index;
		 }
	  /**
	   * Works like getCountyIndex over the constituency list; no match gives 0, the placeholder.
	   */
	  private int getConstituncyIndex(Spinner sp ,ArrayList<Constituency> al ,String val) {  
		  int index = 0;
	            
              for(int i = 0; i < sp.getCount(); i++) {
            	  Constituency g= al.get(i);  
                  if(g.val.equals(val)){
                      index = i;
                      sp.getSelectedView();
                  }
              }                          
              return index;
		 }
	  /**
	   * Works like getCountyIndex over the ward list; no match gives 0, the placeholder.
	   */
	  private int getWardIndex(Spinner sp ,ArrayList<Ward> al ,String val) {  
		  int index = 0;
	            
              for(int i = 0; i < sp.getCount(); i++) {
            	  Ward g= al.get(i);  
                  if(g.val.equals(val)){
                      index = i;
                      sp.getSelectedView();
                  }
              }                          
              return index;
		 }

	
		/**
		 * Loads the constituencies of county id, fills spConstituency, preselects co if given, and
		 * on each pick shows the ward row and fills spWard, passing w along for its preselection.
		 */
		public void SetConstituency(final Spinner spConstituency,final Spinner spWard,String id,String co,String w,final LinearLayout lnw) {
            	ArrayList<HashMap<String, String>> res =controller.getConstituency(id);
            	controller.close();
            	ArrayList<Constituency> constituency=new ArrayList<Constituency>();
            	if(res.size()>0)
            	{
            		// The placeholder uses id "0", both in front of real rows and alone when none
            		// exist, so at least one item is always shown.
            		constituency.add(new Constituency(" ", "0"));
            	for(int a=0;a<res.size();a++)
            	{
                	HashMap<String, String> tmpData = res.get(a);  
                	String name2=tmpData.get("CONSTITUENCY_NAME");
                	String id2=tmpData.get("CONSTITUENCY_ID");
            		constituency.add(new Constituency(name2,id2));
            		
            		
            	}
            }
            else{
            	
            	constituency.add(new Constituency(" ", "0"));
            } 		 
            	// A new adapter is set on every county change, because the adapters ignore
            	// data-set observers and cannot announce changes to an existing list.
            	ConstituencyAdapter adapter =new ConstituencyAdapter(constituency);
            	
            	spConstituency.setAdapter(adapter);
            	if(co!=null)
            	{
            		spConstituency.setSelection(getConstituncyIndex(spConstituency,constituency, co));        		 
            		}
            	spConstituency.setOnItemSelectedListener(new OnItemSelectedListener() {


    				@Override
    				public void onItemSelected(AdapterView<?> parent, View view,
    						int pos, long id) {
    					Constituency f=(Constituency) parent.getItemAtPosition(pos);
    					constituency_id = f.val;
    					constituency_name =f.text;
    					lnw.setVisibility(View.VISIBLE);
    					spWard.setVisibility(View.VISIBLE);
    					
    					// w is the ward id captured when this method ran, so every later
    					// constituency pick still tries to preselect that same ward.
    					SetWards(spWard,constituency_id,w);
    					
    				
    				}
    				@Override
    				public void onNothingSelected(AdapterView<?> parent) {
    					
    				}
    			}

    			);
            	
	}
	/**
	 * Loads the wards of constituency id into spWard, always with a blank placeholder whose id is
	 * "0", and preselects w if it is given.
	 */
	public void SetWards(final Spinner spWard,String id,String w) {
    	ArrayList<HashMap<String, String>> res =controller.getWard(id);
    	controller.close();
    	ArrayList<Ward> ward=new ArrayList<Ward>();
    	if(res.size()>0)
    	{
    		ward.add(new Ward(" ", "0"));
    	for(int a=0;a<res.size();a++)
    	{
        	HashMap<String, String> tmpData = res.get(a);       
        	String name2=tmpData.get("WARD_NAME");
        	String id2=tmpData.get("WARD_ID");
    		ward.add(new Ward(name2,id2));
    		
    		
    	}
    }
    else{
    	
    	ward.add(new Ward(" ", "0"));
    } 		 
    	WardAdapter adapter =new WardAdapter(ward);
    	spWard.setAdapter(adapter);		 
    	if(w!=null)
    	{
    		spWard.setSelection(getWardIndex(spWard,ward, w));
    		
    	}
    	spWard.setOnItemSelectedListener(new OnItemSelectedListener() {
			
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					// Only records the pick; nothing further is cascaded from the ward level.
					Ward f=(Ward) parent.getItemAtPosition(pos);
					ward_id = f.val;
					ward_name =f.text;
					
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			}

			);	 		 
    	}
	/**
	 * Adds one table row per client returned by getAgentClient for the given key. Each row shows a
	 * running number, the trimmed name and a type label, and its colors alternate by index. The
	 * row's id is the Client_ID that the tap handler reads.
	 */
	private void setDetails(long parent_id) {		
		// A local adapter separate from the controller field, opened and closed within this
		// method.
		DBAdapter controller = new DBAdapter(this);
    	ArrayList<HashMap<String, String>> result =controller.getAgentClient(parent_id);
    	controller.close();
    	if(result.size()>0)
     	{
    	for(int a=0;a<result.size();a++)
    	{
        	HashMap<String, String> tmpData = result.get(a);
            // Integer.parseInt throws NumberFormatException if Client_ID or Client_Type is missing
            // or not numeric, which ends this loop.
            int id=   Integer.parseInt(tmpData.get("Client_ID"));
	    	String name = tmpData.get("Name");
	    	int Client_Type= Integer.parseInt(tmpData.get("Client_Type"));
	    	TableRow row = new TableRow(getApplicationContext()); 
	    	row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));  
	    	
	    	TextView firstCol=new TextView(getApplicationContext());
	    	// All three cells share the row's Client_ID as their id, so the id is not unique
	    	// within the row.
	    	firstCol.setId(id);
	    	firstCol.setText((a+1)+".    ");
	    	firstCol.setTypeface(Typeface.SERIF);
	    	// Even indexes (0, 2, …) get white text on gray and odd indexes black on white, giving
	    	// striped rows.
	    	if(a%2==0){
		    	firstCol.setBackgroundColor(Color.GRAY);
		    	firstCol.setTextColor(Color.WHITE);
			}
			else{
				firstCol.setBackgroundColor(Color.WHITE);
				firstCol.setTextColor(Color.BLACK);
			}
	    	 
	    	firstCol.setPadding(0, 8, 0, 8);
	    	firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));
	    	row.addView(firstCol);    	

	    	TextView secondCol=new TextView(getApplicationContext());
	    	secondCol.setId(id);	    	
	    	secondCol.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));  
	    	secondCol.setText(Trim(name));
	    	secondCol.setGravity(Gravity.LEFT);
	    	secondCol.setTypeface(Typeface.SERIF);
	    	if(a%2==0){
	    		secondCol.setBackgroundColor(Color.GRAY);
	    		secondCol.setTextColor(Color.WHITE);
			}
			else{
				secondCol.setBackgroundColor(Color.WHITE);
				secondCol.setTextColor(Color.BLACK);
			}
	    	secondCol.setPadding(0, 8, 0, 8);
	    	row.addView(secondCol);
	    	
	    	TextView ThirdCol=new TextView(getApplicationContext());
	    	ThirdCol.setId(id);
	    	ThirdCol.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	    	
	    	// Type 4 shows Agent, 6 Intl Agents and 2 AGD; any other value is labelled undefined.
	    	if(Client_Type==4){
	    		ThirdCol.setText("Agent");
	    	}
	    	else if(Client_Type==6){
	    		ThirdCol.setText("Intl Agents");
	    	}
	    	else if(Client_Type==2){
	    		ThirdCol.setText("AGD");
	    	}
	    	else{
	    		ThirdCol.setText("undefined");
	    	}
	    	ThirdCol.setGravity(Gravity.LEFT);
	    	ThirdCol.setTypeface(Typeface.SERIF);
	    	if(a%2==0){
	    		ThirdCol.setBackgroundColor(Color.GRAY);
	    		ThirdCol.setTextColor(Color.WHITE);
			}
			else{
				ThirdCol.setBackgroundColor(Color.WHITE);
				ThirdCol.setTextColor(Color.BLACK);
			}
	    	ThirdCol.setPadding(0, 8, 0, 8);
	    	
	    	row.addView(ThirdCol);
	    	
	    
	    	row.setClickable(true);
	    	row.setId(id);
	    	
	    	row.setOnClickListener( new OnClickListener() 
	    	{
	    	    @Override
	    	    public void onClick(View vv) {
	    	    	// vv is the row, so vv.getId() is the tapped Client_ID. It becomes the
	    	    	// session's agent before FarmersList opens.
	    	    	Constants.Parent_Id = vv.getId();
	    	    	Intent in=new Intent(getApplicationContext(),FarmersList.class);
	    			startActivity(in);
	    			
	    	}});
	    	tableLayout.addView(row, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
	    	
	    	}}
    	}
		

	// Cuts the name after its second space; without a space nothing is kept
	private String Trim(String str){
		// Finds at most two spaces; offset ends one past the last space found. "John Kamau Otieno"
		// gives offset 11 and returns "John Kamau " with its trailing space, and "John Kamau"
		// gives offset 5 and returns "John ".
		int targetMatch = 2;
		int offset = 0;
		int k = 0;
		for (int i = 0; i < targetMatch; i++) {
		    int position = str.indexOf(' ', offset);
		    if (position != -1) {
		        k = k + 1;
		        offset = position + 1;
		        if (k == 2) {
		            break;
		        }
		    }
		}
		// A null str fails earlier, at indexOf, with a NullPointerException.
		return str.substring(0, offset);
	    	
	}
	
	
	protected void showToast(String string) {
		Toast toast=Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG);
		toast.show();
		
	}
	
	   

/**
 * Builds and shows the edit dialog filled with the given client values; id is the key written on
 * save. The country argument is copied into a final local that the save handler captures, so the
 * country stored is the one passed in and not the later spinner pick.
 */
private void LoadFarmersAddDialog(final int id, String name, String email,String country,
		String mobile,String Sales_Region_Id,String county,String Paybill) {
	final String country_id=country;
	dialogFarmerAdd = new Dialog(AgronomistFarmers.this);
	dialogFarmerAdd.setContentView(R.layout.addfarmerdialog);
	TextView spnfarm =(TextView) dialogFarmerAdd.findViewById(R.id.spnfarm);
	if(Constants.Client_Type==6 || Constants.Client_Type==5 ){
		dialogFarmerAdd.setTitle("Edit/View Clients");
		spnfarm.setText("Client's Name");
	}
	else{
		dialogFarmerAdd.setTitle("Edit/View Farmer");
	}
	dialogFarmerAdd.setCancelable(true);
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	 Display display = getWindowManager().getDefaultDisplay();
	    int screenWidth = display.getWidth();
	    int screenHeight = display.getHeight();

	// Copies the dialog's current window attributes first so only width and height change: full
	// screen width and screen height minus 100 pixels.
	lp.copyFrom(dialogFarmerAdd.getWindow().getAttributes());
	lp.width  = screenWidth;
	lp.height = screenHeight-100;
	dialogFarmerAdd.getWindow().setAttributes(lp);	    
	
	final EditText edname=(EditText) dialogFarmerAdd.findViewById(R.id.txt_farmer_name);
	final EditText edemail=(EditText) dialogFarmerAdd.findViewById(R.id.edEmail);	  
	final EditText edmobile=(EditText) dialogFarmerAdd.findViewById(R.id.edMobile);	    	   
	lncounties =(LinearLayout) dialogFarmerAdd.findViewById(R.id.lncounties);
	lnConstituency =(LinearLayout) dialogFarmerAdd.findViewById(R.id.lnConstituency);
	lnWard =(LinearLayout) dialogFarmerAdd.findViewById(R.id.lnWard);		    
	// The mobile field accepts at most 10 characters; longer input is cut by the filter as it is
	// typed.
	final   int maxLength = 10;
	InputFilter[] filterArray = new InputFilter[1];
	filterArray[0] = new InputFilter.LengthFilter(maxLength);
	edmobile.setFilters(filterArray);	    	    
	final EditText edphysicaladdress=(EditText) dialogFarmerAdd.findViewById(R.id.edPhysicalAddress);				
	
	Spinner spCountry = (Spinner) dialogFarmerAdd.findViewById(R.id.spCountry);	   
	List<String> countries= new ArrayList<String>();
	countries.add(" ");
	countries.add("Kenya");
	countries.add("Ethiopia");
	countries.add("Sudan");
	countries.add("Uganda");
	countries.add("Rwanda");
	countries.add("Tanzania");
	countries.add("Burundi");
	// Creating adapter for spinner
	ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countries);
	// Drop down layout style
	dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
	// attaching data adapter to spinner
	spCountry.setAdapter(dataAdapter);
	spCountry.setOnItemSelectedListener(this);    
	final TextView nameError =(TextView)dialogFarmerAdd.findViewById(R.id.ErrorFarmer);
	final TextView addressError=(TextView)dialogFarmerAdd.findViewById(R.id.ErrorPhysicalAddress);
	final TextView MobileNoError=(TextView)dialogFarmerAdd.findViewById(R.id.ErrorMobile);
	final TextView EmailError=(TextView)dialogFarmerAdd.findViewById(R.id.ErrorEmail);
	final Spinner spCounty=(Spinner)dialogFarmerAdd.findViewById(R.id.spCounty);
	final Spinner spConstituency=(Spinner)dialogFarmerAdd.findViewById(R.id.spConstituency);
	final Spinner spWard=(Spinner)dialogFarmerAdd.findViewById(R.id.spWard);    	   
	nameError.setVisibility(View.GONE);
	addressError.setVisibility(View.GONE);
	MobileNoError.setVisibility(View.GONE);
	EmailError.setVisibility(View.GONE);
	// The three location rows start hidden; the country listener also only ever hides lncounties.
	lncounties.setVisibility(View.GONE);
	lnWard.setVisibility(View.GONE);
    	lnConstituency.setVisibility(View.GONE);
	edname.setText(name);
	edemail.setText(email);
	edmobile.setText(mobile);
	// The physical address box is filled from the Paybill argument.
	edphysicaladdress.setText(Paybill);
	Button button1 =(Button)dialogFarmerAdd.findViewById(R.id.btnAddFarmer);
	Button button2 =(Button)dialogFarmerAdd.findViewById(R.id.btnAddfarmerclose);

	button1.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View v) {		    
		    final ProgressDialog progressDialog = new ProgressDialog(AgronomistFarmers.this);
	    	progressDialog.setMessage("Please Wait...");
	    	progressDialog.setCancelable(true);	    	
	    	String name = edname.getText().toString();
	    	String email = edemail.getText().toString();
	    	
	    	String mobile = edmobile.getText().toString();
	    	// Clears earlier errors first so that only the failures from this click stay visible.
	    	nameError.setVisibility(View.GONE);
			addressError.setVisibility(View.GONE);
			MobileNoError.setVisibility(View.GONE);
			EmailError.setVisibility(View.GONE);
	    	// All three checks always run, so every failing field shows its error at once; focus
	    	// ends on the last failing one, with mobile winning over email and email over name.
	    	boolean flag=true;
	    	if (name.equals("")) {
				nameError.setVisibility(View.VISIBLE);
				edname.requestFocus();
				flag=false;
				
	    	}
	    	if(!ConvertCase.validateEmail(email))
	    	{
	    		EmailError.setVisibility(View.VISIBLE);
				edemail.requestFocus();
				flag=false;
	    	}
				if (mobile.equals("")) {
					MobileNoError.setVisibility(View.VISIBLE);
					edmobile.requestFocus();
					flag=false;
				}

				if (flag == true) {
					// ID and CLIENT_ID both carry the same id. ADDRESS is written empty and the
					// four location keys as "0", whatever the spinners show, and ISUPDATED is
					// written as "0".
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("ID", "" + id);
					queryValues.put("CLIENT_ID", "" + id);
					queryValues.put("CLIENT_EMAIL", email);
					queryValues.put("ClIENT_NAME", ConvertCase.initCap(name));
					queryValues.put("CLIENT_COUNTRY", country_id);
					queryValues.put("MOBILE_NO", mobile);
					queryValues.put("ADDRESS", "");
					queryValues.put("PARENT_ID", "" + Constants.Parent_Id);
					queryValues.put("ISUPDATED", "0");					
					queryValues.put("PROVINCE", "0");
					queryValues.put("COUNTY", "0");
					queryValues.put("CONSTITUENCY", "0");
					queryValues.put("WARD", "0");
					long Id = controller.updateFarmers(queryValues);
					controller.close();
					// updateFarmers returning -1 is treated as failure: an alert is shown and the
					// dialog stays open with its input.
					if (Id == -1) {
						showError("Failed to Insert");
										    				
	    				}
	    			else{
	    				// On success the list screen is started again, so the table is rebuilt
	    				// from the database, and then the dialog is closed.
	    				Intent objIntent = new Intent(getApplicationContext(), AgronomistFarmers.class);
	    				startActivity(objIntent);        			
	    				dialogFarmerAdd.dismiss();
	    			}   	

	    		}
	        }
	    });
	button2.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
	  
	    	dialogFarmerAdd.dismiss();
	    	}
	    });
	    
	   
	
	dialogFarmerAdd.show();

}
		
/**
 * Listener for the country spinner in the edit dialog. It stores the picked name in country, and
 * only when that name is Kenya it also sets the country_id field; either way lncounties is hidden.
 */
@Override
public void onItemSelected(AdapterView<?> main, View view, int position,
		long Id) {
	// On selecting a spinner item
	  String item = main.getItemAtPosition(position).toString();  
	  country = item;    
	  if(item.equals("Kenya"))
	  {
	 	 country_id =item;  
	 	lncounties.setVisibility(View.GONE);
	  }
	  else
	  {
		  lncounties.setVisibility(View.GONE);
	  }
	  
}
@Override
public void onNothingSelected(AdapterView<?> arg0) {

}


/**
 * Shows string in an alert whose OK button just cancels it; the alert can also be dismissed by
 * tapping Back.
 */
protected void showError(String string) {
	AlertDialog.Builder builder = new AlertDialog.Builder(AgronomistFarmers.this);
	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	});		
	builder.setMessage(string);
	AlertDialog alert = builder.create();
	alert.setCancelable(true);
	alert.show();
	
}

/**
 * Back is sent to onBackPressed and consumed here; other keys go on to super.onKeyDown.
 */
@SuppressWarnings("deprecation")
public boolean onKeyDown(int keyCode, KeyEvent event) {    
    if (keyCode == KeyEvent.KEYCODE_BACK) {
    	onBackPressed();
    	return true;
    }
    return super.onKeyDown(keyCode, event);
}

/**
 * finish runs before Agronomist_Home is started, so this screen is removed and a new home screen
 * is opened. isupdated is passed as the String "1" and newResults as the int 0, so the receiver
 * must read them with matching getters.
 */
public void onBackPressed() { 
	finish();
	Intent in=new Intent(getApplicationContext(),Agronomist_Home.class);   
	in.putExtra("isupdated", "1");
	in.putExtra("newResults", 0);
    startActivity(in); 
}

/**
 * One spinner entry: text is the label shown and val is the id stored when it is picked.
 */
private class Constituency {//represents an item in the list
	public String text;
	public String val;
	
	public Constituency(String text,String val) {
		this.text = text;
		this.val= val;
	}
}
/**
 * Minimal SpinnerAdapter over a fixed list. Observer calls are ignored, so the contents are
 * changed by setting a new adapter, as SetConstituency does.
 */
private class ConstituencyAdapter implements SpinnerAdapter{
	ArrayList<Constituency> data;
	
	public ConstituencyAdapter(ArrayList<Constituency> data){
		this.data = data;
	}
	
	//return the total amount of item in list
	@Override
	public int getCount() {
		int res = 0;
		res = data.size();
		return res;
	}
	//return the item at the given position
	@Override
	public Object getItem(int pos) {
		Object res=null;
		res = data.get(pos);
		return res;
	}
	
	@Override
	public long getItemId(int pos) {
		// Ids are positions, so they change whenever the list is rebuilt; hasStableIds reports
		// false for this reason.
		long res = 0;
		res = pos;
		return res;
	}
	@Override
	public int getItemViewType(int pos) {
		int res = 0;
		res = android.R.layout.simple_spinner_dropdown_item;
		return res;
	}
	//return view for every single item
	@Override
	public View getView(int pos, View v, ViewGroup paren) {
		// A new serif TextView is built on every call and the recycled view v is not reused.
		View res = null;
		TextView titleView = new TextView(getApplicationContext());
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
		titleView.setTextSize(Constants.getTextSize(getApplicationContext()));
		titleView.setText(data.get(pos).text);
		res = titleView;
		return res;
	}
	@Override
	public int getViewTypeCount() {
		int res = 1;
		return res;
	}
	@Override
	public boolean hasStableIds() {
		boolean res=false;
		return res;
	}
	@Override
	public boolean isEmpty() {
		// Always false; the list is never empty in practice, because SetConstituency always adds
		// at least the placeholder.
		boolean res;
		res = false;
		return res;
	}
	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
	}
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		// The open list uses the same view as the closed spinner.
		return this.getView(position, convertView, parent);
	}
}
/**
 * Ward entry with the same shape as Constituency: a label and the id stored in ward_id.
 */
private class Ward {//represents an item in the list
	public String text;
	public String val;
	
	public Ward(String text,String val) {
		this.text = text;
		this.val= val;
	}
	
}
/**
 * Same behaviour as ConstituencyAdapter, over the ward list that SetWards builds.
 */
private class WardAdapter implements SpinnerAdapter{
	ArrayList<Ward> data;
	
	public WardAdapter(ArrayList<Ward> data){
		this.data = data;
	}
	
	//return the total amount of item in list
	@Override
	public int getCount() {
		int res = 0;
		res = data.size();
		return res;
	}
	//return the item at the given position
	@Override
	public Object getItem(int pos) {
		Object res=null;
		res = data.get(pos);
		return res;
	}
	
	@Override
	public long getItemId(int pos) {
		long res = 0;
		res = pos;
		return res;
	}
	@Override
	public int getItemViewType(int pos) {
		int res = 0;
		res = android.R.layout.simple_spinner_dropdown_item;
		return res;
	}
	//return view for every single item
	@Override
	public View getView(int pos, View v, ViewGroup paren) {
		View res = null;
		TextView titleView = new TextView(getApplicationContext());
		titleView.setTextColor(Color.BLACK);
		titleView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
		titleView.setTextSize(Constants.getTextSize(getApplicationContext()));
		titleView.setText(data.get(pos).text);
		res = titleView;
		return res;
	}
	@Override
	public int getViewTypeCount() {
		int res = 1;
		return res;
	}
	@Override
	public boolean hasStableIds() {
		boolean res=false;
		return res;
	}
	@Override
	public boolean isEmpty() {
		// Always false; SetWards always adds at least the placeholder, so the list is never empty.
		boolean res;
		res = false;
		return res;
	}
	@Override
	public void registerDataSetObserver(DataSetObserver arg0) {
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver arg0) {
	}
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return this.getView(position, convertView, parent);
	}
}
/**
 * County entry: text is shown, and val is matched by getCountyIndex and stored in county_id.
 */
private class County {//represents an item in the list
	public String text;
	public String val;
	
	public County(String text,String val) {
		this.text = text;
		this.val= val;
	}
}
	/**
	 * Same behaviour as ConstituencyAdapter, over the county list; SetCounty always gives it at
	 * least one item.
	 */
	private class CountyAdapter implements SpinnerAdapter{
		ArrayList<County> data;
		
		public CountyAdapter(ArrayList<County> data){
			this.data = data;
		}
		
		//return the total amount of item in list
		@Override
		public int getCount() {
			int res = 0;
			res = data.size();
			return res;
		}
		//return the item at the given position
		@Override
		public Object getItem(int pos) {
			Object res=null;
			res = data.get(pos);
			return res;
		}
		
		@Override
		public long getItemId(int pos) {
			long res = 0;
			res = pos;
			return res;
		}
		@Override
		public int getItemViewType(int pos) {
			int res = 0;
			res = android.R.layout.simple_spinner_dropdown_item;
			return res;
		}
		//return view for every single item
		@Override
		public View getView(int pos, View v, ViewGroup paren) {
			View res = null;
			// Built anew on every call, so a long county list creates a TextView for each item it
			// displays.
			TextView titleView = new TextView(getApplicationContext());
			titleView.setTextColor(Color.BLACK);
			titleView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			titleView.setTextSize(Constants.getTextSize(getApplicationContext()));
			titleView.setText(data.get(pos).text);
			res = titleView;
			return res;
		}
		@Override
		public int getViewTypeCount() {
			int res = 1;
			return res;
		}
		@Override
		public boolean hasStableIds() {
			boolean res=false;
			return res;
		}
		@Override
		public boolean isEmpty() {
			boolean res;
			res = false;
			return res;
		}
		@Override
		public void registerDataSetObserver(DataSetObserver arg0) {
		}
		@Override
		public void unregisterDataSetObserver(DataSetObserver arg0) {
		}
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return this.getView(position, convertView, parent);
		}
	}
}
