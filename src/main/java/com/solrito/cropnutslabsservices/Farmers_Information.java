/*
 * Lets the user pick a farmer, or client, and one of that person's farms, then confirms the pair
 * and opens CustomizedListView with the incoming GPS and DATE extras and the chosen ids. Lists
 * come from DBAdapter queries and cascade through item-selected listeners: in Client_Type 0
 * sessions an FA choice fills the farmer spinner, a farmer choice fills the farm spinner, and
 * county, constituency and ward spinners cascade the same way inside the add dialogs. The current
 * selection lives in fields such as clientid, farmcode and faid, where "0" marks a placeholder
 * entry. Adding a farmer or farm inserts a row and restarts this screen with the new id in its
 * extras.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Farmers_Information extends MenuAction implements AdapterView.OnItemSelectedListener{

	/**
	 * Selected farmer id. "0" means nothing is chosen, and the Next button rejects it. It is set
	 * from the FARMER_ID extra or the farmer spinner's selection, and it is written as FARMER_ID
	 * on new farms.
	 */
	private String clientid="0";
	/**
	 * Selected farm id. It stays "0" until a real farm is picked. The placeholder and "No Farms
	 * Added" entries both carry "0", so Next refuses both.
	 */
	private String farmcode="0";
	/**
	 * Location ids chosen in the add dialogs' cascading spinners. "0" is the placeholder value in
	 * each populated list, and farm validation rejects it while the location rows are visible.
	 */
	protected String county_id="0";
	protected String constituency_id="0";
	protected String ward_id="0";
	protected String county_name;
	protected String constituency_name;
	protected String Client_Id;
	protected String ward_name;
	protected String Mobile_No;
	private String clientname;
	/**
	 * clientname and farmname feed the confirm dialog's text. faid is the picked FA's id, which
	 * Next parses into Constants.Parent_Id.
	 */
	private String farmname,faid,faname;
	Spinner spFarmer, spFarm, spnfa;
	Button btnnextfarmersinfo,farmEdit,farmerEdit,faEdit,farmer;
	/**
	 * Backing lists for the spinners. When rows exist, each list starts with a placeholder entry
	 * whose val is "0". county is rebuilt by SetCounty and also reset when a farmer is selected.
	 */
	ArrayList<Farmer> county,FarmerAdapter,FarmAdapter,FaAdapter;
	/**
	 * One DBAdapter serves every query and insert in this screen, and each call on it is followed
	 * by close().
	 */
	DBAdapter controller=new DBAdapter(this);
	Dialog dialogFarmAdd ,dialogFarmerAdd;
	LinearLayout lncounties ,lnConstituency ,lnWard;
	TextView spFa;
	/**
	 * country holds the add-farmer dialog's country choice. country_id is set from the selected
	 * farmer's CLIENT_COUNTRY, or to "Kenya" by the country spinner, and it decides whether the
	 * add-farm dialog shows its location rows.
	 */
	String res,gps,country,country_id;
	/**
	 * Read from the ONFarm extra, which Bundle.getInt reads as 0 when it is absent, and passed
	 * unchanged to every activity this screen starts.
	 */
	int ONFarm;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView, and the
		// title layout can only be applied after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.farmer_information);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		TextView tv = (TextView) findViewById(R.id.title);
		TextView t = (TextView) findViewById(R.id.spFarmer);
		// Client_Type 5 and 6 relabel the screen for clients. The TextView with id spFarmer is the
		// row's label; the farmer spinner itself is spnfarmer.
		if (Constants.Client_Type != 6 && Constants.Client_Type != 5) {
			tv.setText("Farmer's Information");
		}
		else{
			tv.setText("Clients Information");
			t.setText("Client");
		}
		btnnextfarmersinfo=(Button)findViewById(R.id.btnnextfarmersinfo);
		// farmer and farmerEdit both resolve to the editFarmer button, whose click opens the
		// add-farmer dialog.
		farmer=(Button)findViewById(R.id.editFarmer);
		farmer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadFarmersAddDialog();
			}
		});
		farmEdit=(Button)findViewById(R.id.editFarm);
		farmerEdit=(Button)findViewById(R.id.editFarmer);
		faEdit=(Button)findViewById(R.id.editFa);
		// clientid is read at click time, and that value returns as FARMER_ID when the screen
		// reopens after a farm insert.
		farmEdit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoadFarmAddDialog(clientid);
			}
		});
		// Extras arrive when this screen is reopened after an insert or started by another screen.
		// getString with a default keeps "0" for any missing id.
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			clientid=extras.getString("FARMER_ID", clientid);
			farmcode=extras.getString("FARM_ID", farmcode);
			ONFarm=extras.getInt("ONFarm");
			
		}
		spFarmer=(Spinner) findViewById(R.id.spnfarmer);
		spnfa=(Spinner)findViewById(R.id.spnfa);
		spFa=(TextView)findViewById(R.id.spFa);
		// A type 0 session starts at the FA spinner, and the FA's selection then loads farmers.
		// Every other type goes straight to the farmer list and hides the FA row.
		if(Constants.Client_Type==0)
		{
			setFaSpinner(Constants.Region_Code);
		}
		else{
			setFarmersSpinner();
		}
		
		btnnextfarmersinfo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both ids must be past their placeholders before the confirm dialog appears.
				// Otherwise a toast names the missing choice, checking the farmer first.
				if(clientid.equals("0")){
					Toast.makeText(Farmers_Information.this,"Select a farmer before you proceed",Toast.LENGTH_LONG).show();
				}
				else if(farmcode.equals("0")){
					Toast.makeText(Farmers_Information.this,"Select farm name before you proceed",Toast.LENGTH_LONG).show();
				}
				else{
				 final Dialog dialog = new Dialog(Farmers_Information.this);
				 	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.custom_dialog);
					dialog.setCancelable(true);
					// set the custom dialog components 
					TextView text = (TextView) dialog.findViewById(R.id.TextView01);
					text.setText("Correct Information?");
					
					TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
					// Labels follow the same Client_Type 5/6 rule as the screen title.
					if (Constants.Client_Type != 6 && Constants.Client_Type != 5) {
						text2.setText("> Farmer: "+clientname+"\n> Farm:    "+farmname);
					}
					else{
						text2.setText("> Client: "+clientname+"\n> Farm:    "+farmname);
					}
					
					Button button = (Button) dialog.findViewById(R.id.Button02);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (Constants.Client_Type==0) {
								// Type 0 makes the chosen FA the session's agent. faid comes
								// from spnfa's selection and must parse as a long here.
								Constants.Parent_Id = Long.parseLong(faid);
							}

							// The chosen ids travel on only when this screen has extras. Without
							// them the dialog just closes and nothing starts.
							Bundle extras = getIntent().getExtras();
							if (extras !=null){
								dialog.dismiss();
								String gps=extras.getString("GPS");
								String date = extras.getString("DATE");
								Intent in = new Intent(getApplicationContext(), CustomizedListView.class);
								in.putExtra("GPS", gps);
								in.putExtra("DATE", date);
								in.putExtra("FARMER_ID",clientid);
								in.putExtra("FARM_ID", farmcode);
								in.putExtra("ONFarm",ONFarm);
								startActivity(in);
							}
							else{
								dialog.dismiss();
							}
							
						}
					});
					Button button2 = (Button) dialog.findViewById(R.id.Button01);
					button2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				dialog.show();
			  }
				
		  }
     });
		// The session parent id and phone number are copied into fields inherited from MenuAction.
		this.parent_id= Constants.Parent_Id;
		this.Mobile_no = Constants.phoneN0;

		// EndCallListener is registered for call-state changes before the contact number is
		// offered as a call link.
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager)
		this.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);

		TextView call1=(TextView)findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);

		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		call1.setText(spanString);

		TextView call2=(TextView)findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		// The whole number is underlined to show it can be tapped. A tap starts ACTION_CALL, which
		// Android allows only with the CALL_PHONE permission.
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
				startActivity(intent);
			}
		});
	}
	/**
	 * Back goes through onBackPressed and is consumed; other keys reach the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed(){
		// Back always opens AddViewSamples with ONFarm. It calls neither finish nor the base
		// onBackPressed, so this activity stays on the back stack.
		Intent in = new Intent(getApplicationContext(), AddViewSamples.class);
		in.putExtra("ONFarm",ONFarm);
		startActivity(in);

	}
	/**
	 * FaURL reads Constants.Region_Code itself to list the region's FAs.
	 */
	private void setFaSpinner(long UserID){
		   FaURL();
	}
	private void setFarmersSpinner(){
		// Non-FA sessions hide the FA label, spinner and edit button, then list farmers with
		// parentId 0, which FarmerURL maps to Constants.Parent_Id.
		spFa.setVisibility(View.GONE);
		spnfa.setVisibility(View.GONE);
		faEdit.setVisibility(View.GONE);
		FarmerURL(0);
	}
	private void LoadFarmersAddDialog() {

		// A new dialog is built on every open, so its fields and error labels start empty each
		// time.
		dialogFarmerAdd= new Dialog(Farmers_Information.this);
		dialogFarmerAdd.setContentView(R.layout.addfarmerdialog);
		TextView spnfarm=(TextView) dialogFarmerAdd.findViewById(R.id.spnfarm);
		if (Constants.Client_Type != 6 && Constants.Client_Type != 5) {
			dialogFarmerAdd.setTitle("Edit/View Farmer");
		}
		else{
			dialogFarmerAdd.setTitle("Add New Clients");
			spnfarm.setText("Client's Name");
		}
		dialogFarmerAdd.setCancelable(true);

		//Size the dialog to the screen
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The dialog takes the full display width and the display height less 100 pixels. The
		// current attributes are copied first, so only these two sizes change.
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		lp.copyFrom(dialogFarmerAdd.getWindow().getAttributes());
		lp.width = screenWidth;
		lp.height = screenHeight - 100;
		dialogFarmerAdd.getWindow().setAttributes(lp);
		final EditText edname = (EditText) dialogFarmerAdd.findViewById(R.id.txt_farmer_name);
		final EditText edemail = (EditText) dialogFarmerAdd.findViewById(R.id.edEmail);
		final EditText edmobile = (EditText) dialogFarmerAdd.findViewById(R.id.edMobile);

		lncounties = (LinearLayout)dialogFarmerAdd.findViewById(R.id.lncounties);
		lnConstituency = (LinearLayout)dialogFarmerAdd.findViewById(R.id.lnConstituency);
		lnWard  = (LinearLayout)dialogFarmerAdd.findViewById(R.id.lnWard);
		// A LengthFilter caps the mobile input at 10 characters and truncates longer pasted text.
		int maxLength = 10;
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		edmobile.setFilters(filterArray);

		Spinner spCounty = (Spinner) dialogFarmerAdd.findViewById(R.id.spCounty);
		Spinner spConstituency = (Spinner) dialogFarmerAdd.findViewById(R.id.spConstituency);
		Spinner spWard = (Spinner) dialogFarmerAdd.findViewById(R.id.spWard);
		Spinner spCountry = (Spinner) dialogFarmerAdd.findViewById(R.id.spCountry);
		// SetCounty fills only the county list here. Constituencies and wards load from its
		// selection listener, which the spinner fires for its initial position once laid out.
		SetCounty(spCounty, spConstituency, spWard, null, null, null, lncounties, lnConstituency, lnWard);

		final TextView nameError = (TextView) dialogFarmerAdd.findViewById(R.id.ErrorFarmer);
		final TextView addressError = (TextView) dialogFarmerAdd.findViewById(R.id.ErrorPhysicalAddress);
		final TextView MobileNoError = (TextView) dialogFarmerAdd.findViewById(R.id.ErrorMobile);
		final TextView EmailError = (TextView) dialogFarmerAdd.findViewById(R.id.ErrorEmail);
		// The leading blank entry is position 0, so the spinner's initial selection sets country
		// to a single space until a real country is picked.
		List<String> countries = new ArrayList<>();
		countries.add(" ");
		countries.add("Kenya");
		countries.add("Ethiopia");
		countries.add("Sudan");
		countries.add("Uganda");
		countries.add("Rwanda");
		countries.add("Tanzania");
		countries.add("Burundi");


		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, countries);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spCountry.setAdapter(dataAdapter);
		// The activity itself is the listener, so country choices land in onItemSelected below.
		spCountry.setOnItemSelectedListener(this);

		// The location rows are hidden for every country in this dialog, and the insert below
		// stores "0" for county, constituency and ward.
		lncounties.setVisibility(View.GONE);
		lnWard.setVisibility(View.GONE);
		lnConstituency.setVisibility(View.GONE);


		// Errors start hidden and are reset at each submit, so only the current attempt's failures
		// show.
		nameError.setVisibility(View.GONE);
		addressError.setVisibility(View.GONE);
		MobileNoError.setVisibility(View.GONE);
		EmailError.setVisibility(View.GONE);

		final Button button1 = (Button) dialogFarmerAdd.findViewById(R.id.btnAddFarmer);
		Button button2 = (Button) dialogFarmerAdd.findViewById(R.id.btnAddfarmerclose);
		//add a click listener to the button
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialog progressDialog = new ProgressDialog(Farmers_Information.this);
				progressDialog.setMessage("Logging in...");
				progressDialog.setCancelable(true);
				String name = edname.getText().toString();
				String email = edemail.getText().toString();
				String mobile = edmobile.getText().toString();

				//reset errors
				nameError.setVisibility(View.GONE);
				addressError.setVisibility(View.GONE);
				MobileNoError.setVisibility(View.GONE);
				EmailError.setVisibility(View.GONE);

				//validate form
				boolean ValidEmail = true;
				// Name and mobile are required. Email must pass ConvertCase.validateEmail only
				// when it is not empty. Every check runs, so all failing fields show their errors
				// together.
				if (name.equals("")){
					nameError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}
				if(!(email.equals("")) && !ConvertCase.validateEmail(email)){
					EmailError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}

				if(mobile.equals("")){
					MobileNoError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}

				if(ValidEmail){
					HashMap<String, String> queryValues = new HashMap<>();
					// CLIENT_ID is left null for the insert, and InsertFarmer returns the new
					// row's id.
					queryValues.put("CLIENT_ID", null);
					queryValues.put("CLIENT_EMAIL", email);
					queryValues.put("ClIENT_NAME", ConvertCase.initCap(name));
					// country is the choice in this dialog's country spinner.
					queryValues.put("CLIENT_COUNTRY", country);
					queryValues.put("MOBILE_NO", mobile);
					queryValues.put("ADDRESS","");
					// PARENT_ID ties the new farmer to Constants.Parent_Id, the same value
					// FarmerURL lists by in non-FA sessions.
					queryValues.put("PARENT_ID",""+Constants.Parent_Id);
					queryValues.put("ISUPDATED", "0");
					queryValues.put("PROVINCE", "0");
					queryValues.put("COUNTY", "0");
					queryValues.put("CONSTITUENCY", "0");
					queryValues.put("WARD", "0");
					long Id = controller.InsertFarmer(queryValues);
					controller.close();

					// On -1 the error dialog appears and the add-farmer dialog stays open with its
					// input.
					if (Id==-1){
						showError("Failed to Insert");
					}
					else{
						// On success this screen is reopened with the new FARMER_ID so the farmer
						// spinner preselects it. No FARM_ID is passed, so farmcode starts as "0"
						// there.
						clientid = ""+Id;
						Intent in = new Intent(getApplicationContext(), Farmers_Information.class);
						in.putExtra("ONFarm", ONFarm);
						in.putExtra("FARMER_ID",clientid);
						startActivity(in);
						dialogFarmerAdd.dismiss();

					}
				}
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogFarmerAdd.dismiss();
			}
		});
		dialogFarmerAdd.show();
	}
	protected void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows the message with a single OK button. OK cancels it, and so does back because the alert
	 * is cancelable.
	 */
	protected void showError(String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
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
	 * Builds the county list for Constants.Region_Code and wires the cascade below it. Each county
	 * pick records county_id and county_name, shows the constituency row and loads that county's
	 * constituencies through SetConstituency.
	 */
	public void SetCounty(final Spinner spCounty, final Spinner spConstituency, final Spinner spWard,
						  String countyValue, final String constituencyValue, final String wardValue, final LinearLayout lnCounty,
						  final LinearLayout lnConstituencyLayout, final LinearLayout lnWardLayout){

		// A Region_Code of 0 or less cannot scope counties, so only an error is shown and the
		// county spinner stays without an adapter.
		if (Constants.Region_Code>0) {

			final ArrayList<HashMap<String, String>> result = controller.getCountyByRegion(Constants.Region_Code);
			controller.close();
			county = new ArrayList<>();
			// With results, a blank placeholder with id "0" comes first. With none, the only entry
			// has an empty id.
			if(result.size()>0) {
				county.add(new Farmer("","0"));
				for (int a = 0; a < result.size(); a++) {
					HashMap<String, String> data = result.get(a);
					String name = data.get("COUNTY_NAME");
					String id = data.get("COUNTY_ID");
					county.add(new Farmer(name, id));

				}
			}
			else{
				county.add(new Farmer(" ", ""));
			}

			MyAdapter adapter = new MyAdapter(county);
			spCounty.setPrompt("Choose County");
			spCounty.setAdapter(adapter);
			spCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					// The spinner also fires this for its initial position, so opening a dialog
					// loads constituencies for the placeholder id "0".
					Farmer g = (Farmer) parent.getItemAtPosition(pos);
					county_id = g.val;
					county_name = g.text;

					lnConstituencyLayout.setVisibility(View.VISIBLE);
					spConstituency.setVisibility(View.VISIBLE);
					SetConstituency(spConstituency,spWard, county_id,constituencyValue, wardValue, lnWardLayout);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}

			});

		}
		else {
			showError("Region Not set as required");
		}

	}
	/**
	 * Country choice in the add-farmer dialog: every pick sets country, only "Kenya" sets
	 * country_id, and the county row stays hidden for every country.
	 */
	@Override
	public void onItemSelected(AdapterView<?> main, View view, int position, long Id) {
		String Item =main.getItemAtPosition(position).toString();
		country=Item;
		if (Item.equals("Kenya")){
			country_id=Item;
			lncounties.setVisibility(View.GONE);
		}
		else{

			lncounties.setVisibility(View.GONE);
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}
	/**
	 * Same pattern as SetCounty one level down. It queries the constituencies of countyId, puts a
	 * "0" placeholder first, and each pick records constituency_id and loads that constituency's
	 * wards. With no rows the only entry is the "0" placeholder, so the ward lookup then runs for
	 * "0".
	 */
	public void SetConstituency(final Spinner spConstituency, final Spinner spWard,  String countyId,
								String constituencyValue,  final String wardValue, final LinearLayout lnWardLayout){

		final ArrayList<HashMap<String, String>> res = controller.getConstituency(countyId);
		controller.close();
		ArrayList<Farmer> constituency = new ArrayList<>();
		if(res.size()>0) {
			constituency.add(new Farmer(" ", "0"));
			for (int a = 0; a < res.size(); a++) {

				HashMap<String,String> tmpData = res.get(a);
				String constituencyName = tmpData.get("CONSTITUENCY_NAME");
				String constituencyId = tmpData.get("CONSTITUENCY_ID");
				constituency.add(new Farmer(constituencyName, constituencyId));

			}
		}
		else{
			constituency.add(new Farmer(" ", "0"));
		}

		MyAdapter adapter = new MyAdapter(constituency);
		spConstituency.setAdapter(adapter);
		spConstituency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				Farmer f = (Farmer) parent.getItemAtPosition(pos);
				constituency_id = f.val;
				constituency_name = f.text;

				lnWardLayout.setVisibility(View.VISIBLE);
				spWard.setVisibility(View.VISIBLE);
				SetWards(spWard, constituency_id, wardValue);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	/**
	 * Last level of the cascade. It lists the wards of constituency id, and each pick records
	 * ward_id and ward_name without loading anything further.
	 */
	public void SetWards(final Spinner spWard, String id, final String wardValue)
	{
		final ArrayList<HashMap<String,String>> res = controller.getWard(id);
		controller.close();
		ArrayList<Farmer> ward = new ArrayList<>();
		if(res.size()>0) {
			ward.add(new Farmer(" ","0"));
			for (int a = 0; a < res.size(); a++) {

				HashMap<String,String> tmpData = res.get(a);
				String wardName = tmpData.get("WARD_NAME");
				String wardId = tmpData.get("WARD_ID");
				ward.add(new Farmer(wardName,wardId));

			}
		}
		else{
			ward.add(new Farmer(" ","0"));
		}

		MyAdapter adapter = new MyAdapter(ward);
		spWard.setAdapter(adapter);
		spWard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

				Farmer f = (Farmer) parent.getItemAtPosition(pos);
				ward_id = f.val;
				ward_name = f.text;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

	}
	private void LoadFarmAddDialog(final String client) {

		// county_id is reset before the dialog opens, so a county chosen in an earlier dialog
		// cannot pass the county check. constituency_id and ward_id are cleared only in the
		// hidden-rows branch below.
		county_id = "0";
		dialogFarmAdd= new Dialog(Farmers_Information.this);
		dialogFarmAdd.setContentView(R.layout.addfarmdialog);
		dialogFarmAdd.setTitle("Add New Farm");
		dialogFarmAdd.setCancelable(true);

		//Size the dialog to the screen
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
		lp.width = screenWidth;
		lp.height = screenHeight - 100;
		dialogFarmAdd.getWindow().setAttributes(lp);
		final EditText farmName = (EditText) dialogFarmAdd.findViewById(R.id.ed_farmname);
		final EditText mobileNo = (EditText) dialogFarmAdd.findViewById(R.id.ed_mobileno);
		int maxLength = 10;
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		mobileNo.setFilters(filterArray);
		final EditText email = (EditText) dialogFarmAdd.findViewById(R.id.ed_email);
		final EditText contactPerson = (EditText) dialogFarmAdd.findViewById(R.id.ed_contactperson);


		final TextView nameError = (TextView) dialogFarmAdd.findViewById(R.id.ErrorFarmName);
		final TextView addressError = (TextView) dialogFarmAdd.findViewById(R.id.ErrorfarmAddress);

		final TextView MobileNoError = (TextView) dialogFarmAdd.findViewById(R.id.ErrorfarmMobile);
		final TextView ContactPersonError = (TextView) dialogFarmAdd.findViewById(R.id.ErrorContactPerson);
		final TextView EmailError = (TextView) dialogFarmAdd.findViewById(R.id.ErrorEmail);
		final TextView CountyError = (TextView) dialogFarmAdd.findViewById(R.id.ErrorCounty);
		final TextView ConstituencyError= (TextView) dialogFarmAdd.findViewById(R.id.ErrorConstituency);
		final TextView WardError = (TextView) dialogFarmAdd.findViewById(R.id.ErrorWard);

		final Spinner spCounty = (Spinner) dialogFarmAdd.findViewById(R.id.spCounty);
		final Spinner spConstituency = (Spinner) dialogFarmAdd.findViewById(R.id.spConstituency);
		final Spinner spWard = (Spinner) dialogFarmAdd.findViewById(R.id.spWard);
		lncounties = (LinearLayout)dialogFarmAdd.findViewById(R.id.lncounties);
		lnConstituency = (LinearLayout)dialogFarmAdd.findViewById(R.id.lnConstituency);
		lnWard  = (LinearLayout)dialogFarmAdd.findViewById(R.id.lnWard);


		SetCounty(spCounty, spConstituency, spWard, null, null, null, lncounties, lnConstituency, lnWard);

		// country_id holds the CLIENT_COUNTRY of the farmer picked on the main screen, null when
		// that farmer has none. Only these three values show the county, constituency and ward
		// rows; any other value zeroes the three ids.
		if(country_id != null && (country_id.equals("24") || country_id.equals("--N/A--") || country_id.trim().equals("Kenya"))) {

			lncounties.setVisibility(View.VISIBLE);
			lnWard.setVisibility(View.VISIBLE);
			lnConstituency.setVisibility(View.VISIBLE);
		}
		else{
			county_id = "0";
			constituency_id = "0";
			ward_id = "0";

			lncounties.setVisibility(View.GONE);
			lnWard.setVisibility(View.GONE);
			lnConstituency.setVisibility(View.GONE);

		}

		nameError.setVisibility(View.GONE);
		addressError.setVisibility(View.GONE);
		MobileNoError.setVisibility(View.GONE);
		ContactPersonError.setVisibility(View.GONE);
		EmailError.setVisibility(View.GONE);
		final Button button1 = (Button) dialogFarmAdd.findViewById(R.id.btnAddFarm2);
		Button button2 = (Button) dialogFarmAdd.findViewById(R.id.btnclose2);
		//add a click listener to the button
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialog progressDialog = new ProgressDialog(Farmers_Information.this);
				progressDialog.setMessage("Logging in...");
				progressDialog.setCancelable(true);
				String farmname = farmName.getText().toString();
				String farmmobileno = mobileNo.getText().toString();
				String farmcontactperson = contactPerson.getText().toString();
				String farmemail = email.getText().toString();
				//reset errors
				nameError.setVisibility(View.GONE);
				addressError.setVisibility(View.GONE);
				MobileNoError.setVisibility(View.GONE);
				ContactPersonError.setVisibility(View.GONE);
				EmailError.setVisibility(View.GONE);
				//validate form
				boolean ValidEmail = true;
				// Farm name, mobile and contact person are required. Email is validated only when
				// given. Every check runs, so all errors show at once.
				if (!farmemail.equals("") && !ConvertCase.validateEmail(farmemail)) {
					EmailError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}
				if (farmmobileno.equals("")) {
					MobileNoError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}
				if (farmname.equals("")) {
					nameError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}
				if (farmmobileno.equals("")) {
					MobileNoError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}
				if (farmcontactperson.equals("")) {
					ContactPersonError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}
				// Where the location rows are shown, each id must be other than "0", the id of
				// every list's placeholder entry.
				if (county_id.equals("0") && lncounties.getVisibility() == View.VISIBLE){
					CountyError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}
				// All three location checks test the county row's visibility, which is shown or
				// hidden together with the other two rows.
				if (constituency_id.equals("0") && lncounties.getVisibility() == View.VISIBLE){
					ConstituencyError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}
				if (ward_id.equals("0") && lncounties.getVisibility() == View.VISIBLE){
					WardError.setVisibility(View.VISIBLE);
					ValidEmail = false;
				}



				if(ValidEmail) {
					HashMap<String, String> queryValues = new HashMap<String, String>();

					// FARM_CODE is left null, and InsertNewFarm returns the new row id or -1.
					queryValues.put("FARM_CODE", null);
					queryValues.put("FARM_NAME", ConvertCase.initCap(farmname));
					queryValues.put("MOBILE_NO", farmmobileno);
					queryValues.put("ADDRESS", "");
					queryValues.put("EMAIL", farmemail);
					queryValues.put("CONTACT_PERSON", ConvertCase.initCap(farmcontactperson));
					// The farm belongs to the farmer selected on the main screen. The location ids
					// are the cascade's picks, or "0" when the rows were hidden.
					queryValues.put("FARMER_ID", "" + clientid);
					queryValues.put("ISUPDATED", "0");
					queryValues.put("PROVINCE", "0");
					queryValues.put("COUNTY", county_id);
					queryValues.put("CONSTITUENCY", constituency_id);
					queryValues.put("WARD", ward_id);
					long Id = controller.InsertNewFarm(queryValues);
					controller.close();

					if (Id == -1) {
						showError("Failed to Insert");
					} else {
						// After a successful insert this screen opens again with FARMER_ID and the
						// new FARM_ID. For example, an inserted id of 42 gives FARM_ID "42", and
						// FarmURL's getIndex then selects the farm whose val is "42".
						farmcode = "" + Id;
						startActivity(getIntent());
						Intent in = new Intent(getApplicationContext(), Farmers_Information.class);
						in.putExtra("FARMER_ID", client);
						in.putExtra("FARM_ID", farmcode);
						in.putExtra("ONFarm", ONFarm);
						startActivity(in);
					}
					// Any valid submit closes the dialog, whether the insert succeeded or failed.
					// Invalid input keeps it open with its errors shown.
					dialogFarmAdd.dismiss();
				}

			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialogFarmAdd.dismiss();
			}
		});
		dialogFarmAdd.show();
	}
	/**
	 * Lists the region's FAs from getFA into FaAdapter. Picking an FA whose id is neither "0" nor
	 * empty loads that FA's farmers and shows the farmer row. The placeholder hides the farmer and
	 * farm rows and the edit buttons.
	 */
	public void FaURL() {

		final ArrayList<HashMap<String, String>> result = controller.getFA(Constants.Region_Code+"");
		controller.close();
		FaAdapter = new ArrayList<>();
		Log.v("No of FAs",""+result.size());
		// With no FAs, the list holds a single entry with an empty id, and both the Next button
		// and the farm edit button are hidden.
		if (result.size()>0) {
			FaAdapter.add(new Farmer("", "0"));
			for(int a=0;a<result.size();a++){
				HashMap<String, String> data = result.get(a);
				String farmer_name=data.get("PARENT_NAME");
				String farmer_id=data.get("PARENT_ID");
				FaAdapter.add(new Farmer(farmer_name,farmer_id));
			}
		} else {
			FaAdapter.add(new Farmer("No Farmers Added", ""));
			btnnextfarmersinfo.setVisibility(View.GONE);
			farmEdit.setVisibility(View.INVISIBLE);
		}


		MyAdapter adapter = new MyAdapter(FaAdapter);
		spnfa.setPrompt("Choose Farmer");
		spnfa.setSelection(getIndex(spnfa, FaAdapter, clientid));
		spnfa.setAdapter(adapter);
		// getIndex returns 0, the first entry, when no val matches.
		if(clientid!=null){
			spnfa.setSelection(getIndex(spnfa, FaAdapter, clientid));
		}
		spnfa.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{

				Farmer g = (Farmer) parent.getItemAtPosition(pos);
				faid = g.val;
				faname = g.text;

				LinearLayout l =(LinearLayout)findViewById(R.id.layoutfarmer);
				TextView tvgfarm=(TextView)findViewById(R.id.spFarmer);

				LinearLayout l2 =(LinearLayout)findViewById(R.id.layoutfarm);
				TextView tvgfarm2=(TextView)findViewById(R.id.textfarmname);
				Log.v("Selected FA", g.val +", "+g.text);

				// For example, val "0", or the empty id of the no-FA entry, hides the rows. Val
				// "17" parses to 17 and lists the farmers whose parent is 17.
				if (!g.val.equals("0") && g.val != null && !g.val.equals("")){

					spnfa.setSelection(getIndex(spnfa, FaAdapter, faid));
					FarmerURL(Long.parseLong(g.val));
					l.setVisibility(View.VISIBLE);
					tvgfarm.setVisibility(View.VISIBLE);
					farmEdit.setVisibility(View.VISIBLE);
				}else{

					l.setVisibility(View.INVISIBLE);
					tvgfarm.setVisibility(View.INVISIBLE);
					farmEdit.setVisibility(View.INVISIBLE);
					l2.setVisibility(View.INVISIBLE);
					tvgfarm2.setVisibility(View.INVISIBLE);
					farmerEdit.setVisibility(View.INVISIBLE);

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	/**
	 * parentId 0 means no FA is given, and non-FA sessions then list the farmers of
	 * Constants.Parent_Id. Otherwise the given id is used. Type 0 sessions reach this only from
	 * the FA listener, with an id other than "0" or "".
	 */
	public void FarmerURL(long parentId) {
		spFarmer=(Spinner) findViewById(R.id.spnfarmer);

		ArrayList<HashMap<String, String>> result;
		if (parentId==0 && Constants.Client_Type!=0) {
			result = controller.getFAFarmers(""+Constants.Parent_Id);
		}
		else{
			result = controller.getFAFarmers(""+parentId);
		}


		controller.close();
		FarmerAdapter = new ArrayList<>();
		// When there are rows, a blank "0" placeholder comes first. With none, the single "No
		// Farmers Added" entry has an empty id, and Next and the farm edit button are hidden.
		if (result.size()>0){
			FarmerAdapter.add(new Farmer("","0"));
			for(int a=0;a<result.size();a++){
				HashMap<String, String> data = result.get(a);
				String farmer_name=data.get("ClIENT_NAME");
				String farmer_id=data.get("ID");
				FarmerAdapter.add(new Farmer(farmer_name, farmer_id));
			}
		}
		else{
			FarmerAdapter.add(new Farmer("No Farmers Added","")); 
			btnnextfarmersinfo.setVisibility(View.GONE);
			farmEdit.setVisibility(View.INVISIBLE);
		}

		MyAdapter adapter = new MyAdapter(FarmerAdapter);
		spFarmer.setPrompt("Choose Farmer");
		spFarmer.setSelection(getIndex(spFarmer, FarmerAdapter,clientid));
		spFarmer.setAdapter(adapter);
		if(clientid!=null){
			spFarmer.setSelection(getIndex(spFarmer, FarmerAdapter, clientid));
		}
		spFarmer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{

				Farmer g = (Farmer) parent.getItemAtPosition(pos);
				// clientid follows every selection, the placeholder included. Picking the blank
				// entry sets it back to "0", and Next then refuses to proceed.
				clientid = g.val;
				clientname = g.text;

				LinearLayout l =(LinearLayout)findViewById(R.id.layoutfarm);
				TextView tvgfarm=(TextView)findViewById(R.id.textfarmname);

				if (!clientid.equals("0") && clientid != null && !clientid.equals("")) {
					System.out.println("clientid: "+clientid);
					spFarmer.setSelection(getIndex(spFarmer, FarmerAdapter, clientid));

					// The farmer's CLIENT_COUNTRY goes into country_id for the add-farm dialog.
					// clientid must parse as a long here.
					ArrayList<HashMap<String, String>> farmerRows= controller.getOneFarmers(Long.parseLong(clientid));
					controller.close();
					county = new ArrayList<>();
					if(farmerRows.size()>0) {
						HashMap<String, String> data = farmerRows.get(0);
						country_id = data.get("CLIENT_COUNTRY");
					}


					FarmURL(clientid);

					l.setVisibility(View.VISIBLE);
					tvgfarm.setVisibility(View.VISIBLE);
					farmEdit.setVisibility(View.VISIBLE);
				}
				else
				{
					l.setVisibility(View.INVISIBLE);
					tvgfarm.setVisibility(View.INVISIBLE);
					farmEdit.setVisibility(View.INVISIBLE);

				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

	}

	/**
	 * Minimal SpinnerAdapter over a Farmer list: ids are positions, there is one view type, and
	 * the same view serves the collapsed and drop-down rows. Observers are not kept, so each list
	 * change here is made by setting a new adapter rather than by changing data in place.
	 */
	private class MyAdapter implements SpinnerAdapter
	{
		ArrayList<Farmer> data;
		public MyAdapter(ArrayList<Farmer> data)
		{
			this.data = data; 
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getItemViewType(int position)
		{
			return android.R.layout.simple_spinner_dropdown_item ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// convertView is ignored, so each row builds a new TextView sized by
			// Constants.getTextSize.
			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
			float spinnerSize = Constants.getTextSize(getApplicationContext());
			v.setTextSize(spinnerSize);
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
		public boolean isEmpty() {
			// Every list built in this class holds at least one entry, either a placeholder or an
			// empty-result message, and isEmpty always returns false.
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return getView(position, convertView, parent);
		}

	}

	/**
	 * Scans each position up to the spinner's adapter count and keeps the last index whose val
	 * equals farmerId. It returns 0 when nothing matches. For example, with entries ("", "0"),
	 * ("A", "5") and ("B", "9") and an id of "9", it returns 2.
	 */
	private int getIndex(Spinner spinner, ArrayList<Farmer> farmers, String farmerId)
	{

		int index = 0;

		for(int i=0; i<spinner.getCount(); i++){
			Farmer gs = farmers.get(i);

			if (gs.val.equals(farmerId)){
				index = i;
				spinner.getSelectedView();
			}
		}
		return index;
	}
	/**
	 * Loads the farms of farmer cid after refreshing country_id from that farmer's row. cid must
	 * parse as a long. Next is visible only when the farmer has at least one farm.
	 */
	public void FarmURL(String cid){

		spFarm=(Spinner) findViewById(R.id.spnfarm);
		ArrayList<HashMap<String, String >> res1 = controller.getOneFarmers(Long.parseLong(cid));
		controller.close();

		if(res1.size()>0){
			country_id = res1.get(0).get("CLIENT_COUNTRY");
		}

		final ArrayList<HashMap<String, String >> res = controller.getFarm(cid);
		controller.close();
		FarmAdapter = new ArrayList<>();
		if (res.size()>0){
			// The placeholder's text is spaces and its val is "0". With no farms, the single entry
			// also has val "0", so farmcode stays "0" and Next is hidden.
			FarmAdapter.add(new Farmer("           ","0"));
			for(int a=0;a<res.size();a++){
				HashMap<String, String> tmpData = res.get(a);
				String farmName=tmpData.get("FARM_NAME");
				String farmId=tmpData.get("ID");
				FarmAdapter.add(new Farmer(farmName, farmId));
			}
			btnnextfarmersinfo.setVisibility(View.VISIBLE);
		}
		else 
		{
			FarmAdapter.add(new Farmer("No Farms Added","0"));	
			btnnextfarmersinfo.setVisibility(View.GONE);
		}


		MyAdapter adapter = new MyAdapter(FarmAdapter);
		spFarm.setAdapter(adapter);
		// farmcode is "0" when this screen was opened without FARM_ID, as after adding a farmer;
		// then the entry at position 0 is selected.
		if(farmcode!=null){
			spFarm.setSelection(getIndex(spFarm, FarmAdapter, farmcode));

		}
		spFarm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				Farmer f = (Farmer) parent.getItemAtPosition(pos);
				// farmcode and farmname track the selection, the placeholder included, and they
				// are the values Next checks and shows.
				farmcode = f.val;
				farmname = f.text;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

	}
	/**
	 * These lifecycle overrides only call the base class. The lists are built only in onCreate and
	 * in the selection listeners.
	 */
	@Override
	protected void onRestart(){

		super.onRestart();
	}
	@Override
	protected void onResume(){
		super.onResume();
	}
	@Override
	protected void onPause() {

		super.onPause();
	}
	/**
	 * Spinner entry pairing display text with an id string in val. "0" marks placeholders. An
	 * empty val marks the empty-result entry in the FA and farmer lists, and the county list uses
	 * an empty val when a region has no counties.
	 */
	private class Farmer
	{
		public String text;
		public String val;

		public Farmer(String text, String val)
		{     	
			this.text = text;
			this.val = val;
		}
	}
}
