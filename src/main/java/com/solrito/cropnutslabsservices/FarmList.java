/*
 * Shows one client's farms as a striped table and lets the user add, edit or delete a farm through
 * dialogs backed by DBAdapter. onCreate reads the client id and country from the intent, sets up
 * the contact phone link and calls displayDB. displayDB builds one row per farm: an info button
 * opens the edit dialog, and a delete button appears only for farms with no code or samples. The
 * add and edit dialogs share one layout and the cascading County, Constituency and Ward spinners,
 * whose listeners write the chosen ids into shared fields that the save handlers then read. After
 * a successful save or delete the screen reloads by starting the activity again, and Back goes to
 * FarmersList.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class FarmList extends MenuAction {
    /**
     * The add or edit dialog now open. Both LoadFarmAddDialog overloads replace it with a new
     * Dialog, and their close and save handlers dismiss whichever one this field holds.
     */
    Dialog dialogFarmAdd;
    /**
     * These containers hold the location pickers and are found again each time a farm dialog
     * opens. Only lncounties' visibility is checked by the save handlers to decide whether the
     * three location ids must be chosen.
     */
    LinearLayout lnConstituency;
    LinearLayout lnWard;
    LinearLayout lncounties;
    /**
     * The client whose farms are listed, from the "Client_Id" extra. It stays 0 when the intent
     * has no extras, and it is passed on to every FarmList and FarmDetailsList this screen starts.
     */
    int Client_Id;
    String Mobile_No;
    /**
     * The current county, constituency and ward choices. The spinner listeners set them; they are
     * forced to "0" when the pickers are hidden. The value "0" means nothing chosen, because each
     * list's placeholder entry carries it.
     */
    String county_id ;
    String county_name ;
    String constituency_id ;
    String constituency_name ;
    String ward_id ;
    String ward_name ;
    /**
     * Raw value of the "country" extra. Each dialog trims it, or sets it to "" when it is null or
     * empty, before comparing it to pick whether the location pickers show.
     */
    String country_id;
    String country;

    /**
     * County choices rebuilt by SetCounty. When any counties are found, index 0 is a placeholder
     * with value "0".
     */
    ArrayList<County> county = null;
    ArrayList<Constituency> constituencies = null;
    ArrayList<Ward> ward = null;
    /**
     * The row cell fields are reassigned for every row in displayDB, so afterwards they refer only
     * to the last row's views.
     */
    TextView firstCol;
    TableRow row;
    TableLayout tableLayout;
    /**
     * Shared database adapter used by the spinner loaders and both save handlers. Each query on it
     * is followed by close().
     */
    DBAdapter controller = new DBAdapter(this);
    TextView thirdCol;
    TextView secondCol;

    String res=null;
   	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, and its layout set with
		// setFeatureInt after it. Calling them in another order fails on Android.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        
        setContentView(R.layout.farm_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        
        ((TextView) findViewById(R.id.title)).setText("List of Farms");
        tableLayout = (TableLayout) findViewById(R.id.table);
        Button button1 = (Button) findViewById(R.id.btnAddFarm);
        
        // Without extras, Client_Id stays 0 and country_id stays null. The dialogs turn null into
        // "", which hides the location pickers.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	Client_Id = extras.getInt("Client_Id");
        	country_id = extras.getString("country");
        	
        }
        button1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				LoadFarmAddDialog();
			}
		});
        // The county list is created empty here so it is non-null before any dialog calls
        // SetCounty.
        county = new ArrayList<FarmList.County>();
        parent_id = Constants.Parent_Id ;
        Mobile_no =Constants.phoneN0 ;
        
        // Subscribes an EndCallListener to call-state changes through TelephonyManager while this
        // screen is open.
        EndCallListener callListener = new EndCallListener();
        TelephonyManager mTM = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        
        TextView call1=(TextView) findViewById(R.id.phone1);
        call1.setTextColor(Color.WHITE);
        
        SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
        call1.setText(spanString);
        
        TextView call2=(TextView) findViewById(R.id.phone2);
        call2.setTextColor(Color.WHITE);
        SpannableString spanString2 = new SpannableString(Constants.phoneN0+"");
        // The whole number is underlined, from 0 to its length, so it reads as a link. The click
        // handler below dials it.
        spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
        call2.setText(spanString2);
        call2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // ACTION_CALL places the call at once instead of opening the dialer. On Android
				 // this needs the CALL_PHONE permission.
				 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
	                startActivity(intent); 
			}
		});
        
       displayDB();
        
		}
	
	/**
	 * Fills tableLayout from the database: first a heading with the client's name, then one row
	 * per farm of Client_Id. Each row has a number cell, a short name, an info button and either a
	 * delete button or a blank cell. It only adds rows, so a fresh list relies on the activity
	 * being started again.
	 */
	private void displayDB(){
		
		DBAdapter controller1 = new DBAdapter(this);
        // The heading uses only the first farmer row returned for this client. If there are none,
        // textView1 keeps its layout text.
        ArrayList<HashMap<String,String>> result1 = controller1.getFarmers(Client_Id+"");
        controller1.close();
        if(result1.size()>0){
        	HashMap<String, String> tmpData = result1.get(0);
        	TextView textView1= (TextView)findViewById(R.id.textView1);
            textView1.setText(tmpData.get("ClIENT_NAME")+" Farm(s)");
        }
        
		DBAdapter controller = new DBAdapter(this);
		// Farms of this client. When none are found, the table gets no rows.
		ArrayList<HashMap<String, String>> result = controller.getFarm(Client_Id+"");
		controller.close();
		if (result.size() > 0) {
			for (int a = 0; a < result.size(); a++) {
				HashMap<String, String> tmpData = result.get(a);
				// The database ID must be numeric. It becomes the id of the info button, the
				// delete button and the row, and each click handler reads it back with getId().
				int id = Integer.parseInt(tmpData.get("ID"));
				String farm_name  = tmpData.get("FARM_NAME");
				
				String farm_code = tmpData.get("FARM_CODE");
				
				// Show at most the first two words of the farm name
				String[] words = farm_name.split(" ");
				// For "north ridge estate", the loop passes "north" and "ridge" through initCap
				// and stops at the third word, giving two words each followed by a space. A
				// one-word name gives that word plus one trailing space.
				String concat = "";
				int ii = 0;
				for (String ff : words) {
					if(ii>=2){
						break;
						}
					concat += ConvertCase.initCap(ff.trim())+" ";
					ii += 1;
				}
				// Farm decides whether delete is offered. A non-empty code is parsed as a number,
				// and parseInt throws if it is not numeric. Otherwise Farm is the farm's sample
				// count. For an empty code and three samples, Farm is 3 and the row gets no delete
				// button.
				int Farm =0;
				if(farm_code!=null&& !farm_code .equalsIgnoreCase("")){
					Farm = Integer.parseInt(farm_code);
					
				}else{
					DBAdapter controller2 = new DBAdapter(this);
					ArrayList<HashMap<String, String>> result2 = controller2.getClientSampleByFarmId(id);
					controller2.close();
					if(result2.size()>0){
						 
						Farm = result2.size();
					}
				}
				
				
				
				// The id a + 100 is temporary; it is replaced by the farm id before the click
				// listener is set.
				TableRow tr = new TableRow(getApplicationContext());
				tr.setId(a + 100);
				tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				// Row number column
				firstCol = new TextView(getApplicationContext());
				firstCol.setId(a);
				// Rows are numbered from 1, so index 0 shows "1. ".
				firstCol.setText((a+1)+". ");
				
				
				firstCol.setTypeface(Typeface.SERIF);
				// Even indexes (rows shown as 1, 3, 5, and so on) get grey with white text, and
				// odd ones white with black. The same rule is repeated for every cell so the whole
				// row is striped.
				if(a%2==0){
					
			    	firstCol.setBackgroundColor(Color.GRAY);
			    	firstCol.setTextColor(Color.WHITE);
			    }else{
			    	firstCol.setBackgroundColor(Color.WHITE);
			    	firstCol.setTextColor(Color.BLACK);
			    }
				firstCol.setPadding(0, 8, 0, 8);
				firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				tr.addView(firstCol);

				secondCol = new TextView(getApplicationContext());
				secondCol.setId(a);
				// FILL_PARENT lets the name cell take the width left over by the number and button
				// cells.
				secondCol.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				secondCol.setText(concat);
				secondCol.setGravity(Gravity.LEFT);
				secondCol.setTypeface(Typeface.SERIF);
				if(a%2==0){
					
					secondCol.setBackgroundColor(Color.GRAY);
					secondCol.setTextColor(Color.WHITE);
			    }else{
			    	secondCol.setBackgroundColor(Color.WHITE);
			    	secondCol.setTextColor(Color.BLACK);
			    }
				secondCol.setPadding(0, 8, 0, 8);
				secondCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				tr.addView(secondCol);
				
				
				ImageButton b = new ImageButton(getApplicationContext());
	            // The button's id is the farm ID, which the listener below uses to load that farm.
	            b.setId(id);
	            b.setImageResource(R.drawable.iconnfo);
	            b.setPadding(5, 5, 5, 5);
	            LayoutParams rel_btn = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	            b.setLayoutParams(rel_btn);
	            if(a%2==0){
					
					b.setBackgroundColor(Color.GRAY);
			    }else{
			    	b.setBackgroundColor(Color.WHITE);
			    }
	            b.setClickable(true);
	            
	            b.setOnClickListener(new OnClickListener(){

	                @Override
	                public void onClick(View vv) {
	                    DBAdapter controller = new DBAdapter(getApplicationContext());
	                    // Reloads the farm by id. Each returned row opens the edit dialog filled
	                    // with that row's values, including its saved county, constituency and
	                    // ward ids.
	                    ArrayList<HashMap<String, String>> result = controller.getOneFarm(vv.getId() + "");
	                    controller.close();
	                    if (result.size() > 0) {
	                        for (int a = 0; a < result.size(); a++) {
	                            HashMap<String, String> tmpData = result.get(a);
	                            String name = tmpData.get("FARM_NAME");
	                            String code = tmpData.get("FARM_CODE");
	                            String email = tmpData.get("EMAIL");
	                            String address = tmpData.get("ADDRESS");
	                            String mobile  = tmpData.get("MOBILE_NO");
	                            String contact_Person  = tmpData.get("CONTACT_PERSON");
	                            String farmer_id = tmpData.get("FARMER_ID");
	                            String c = tmpData.get("COUNTY");
	                            String co = tmpData.get("CONSTITUENCY");
	                            String w = tmpData.get("WARD");
	                           
	                            FarmList.this.LoadFarmAddDialog(vv.getId(),name, code, email, contact_Person, address, mobile,farmer_id,c,co,w);

	                        }
	                    }
	                    
	                }

	               
	            });
	           

	            /*
	             * CELL 3 
	             * 
	             * Display the Edit
	             * Delete Buttons
	             * 
	             */

	            tr.addView(b);
	            
				// Deleting is offered only when Farm is 0 or less, meaning no positive code and no
				// samples.
				if(Farm<=0){
		            ImageButton del = new ImageButton(getApplicationContext());
		            del.setId(id);
		            del.setImageResource(R.drawable.delete_icon);
		            del.setPadding(5, 5, 5, 5);
		            LayoutParams rel_btn2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		            del.setLayoutParams(rel_btn2);
		            
		            if(a%2==0){
						
						del.setBackgroundColor(Color.GRAY);
				    }else{
				    	del.setBackgroundColor(Color.WHITE);
				    }
		            del.setClickable(true);

		            del.setOnClickListener(new OnClickListener(){

		                @Override
		                public void onClick(View vv) {
		                    DBAdapter controller = new DBAdapter(getApplicationContext());
		                    // The farm's name is fetched only to show it in the confirmation text.
		                    // If no row comes back, no dialog opens.
		                    ArrayList<HashMap<String, String>> result = controller.getOneFarm(vv.getId() + "");
		                    controller.close();
		                    if (result.size() > 0) {
		                        String name  = result.get(0).get("FARM_NAME");
		                        FarmList.this.LoadFarmDeleteDialog(vv.getId(),name);
		                     
		                    }
		                }

		            });
		            tr.addView(del);
				}else{
		            // The empty cell keeps every row at four columns so the table's cells stay
		            // aligned when there is no delete button.
		            TextView dummy = new TextView(getApplicationContext());
		            dummy.setTypeface(Typeface.SERIF);
					if(a%2==0){
						
						dummy.setBackgroundColor(Color.GRAY);
						dummy.setTextColor(Color.WHITE);
				    }else{
				    	dummy.setBackgroundColor(Color.WHITE);
				    	dummy.setTextColor(Color.BLACK);
				    }
		            dummy.setPadding(0, 8, 0, 8);
		            dummy.setTextSize(Constants.getTextSize(getApplicationContext()));
					tr.addView(dummy);
				}
	           

				tr.setClickable(true);
				// The row now carries the farm id. Tapping anywhere outside the buttons opens
				// FarmDetailsList on its first tab for that farm.
				tr.setId(id);
				tr.setOnClickListener(new OnClickListener(){

					public void onClick(View vv) {
						
						Intent in = new Intent(getApplicationContext(), FarmDetailsList.class);
						in.putExtra("FARM_ID", vv.getId());
						in.putExtra("Client_Id", Client_Id);
						in.putExtra("tabIndex", 0);
						in.putExtra("country", country_id);
						startActivity(in);
						
					}
					
				});
				tableLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

			}
		}
	
	}
	/**
	 * Asks for confirmation before deleting farm id, showing name in the prompt. Button02 deletes
	 * and Button01 only closes the dialog.
	 */
	protected void LoadFarmDeleteDialog(final int id,String name) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setCancelable(true);

        TextView text1 = (TextView) dialog.findViewById(R.id.TextView01);
        text1.setText("Correct Information?");

        TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
        text2.setText("Delete " + name + "  from the List ");

        Button button = (Button) dialog.findViewById(R.id.Button02);
        button.setOnClickListener(new OnClickListener() {

           
            public void onClick(View v) {
                // Deletion runs only when this screen's intent had extras; without them the
                // confirm button just closes the dialog.
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    DBAdapter controller = new DBAdapter(getApplicationContext());
                    // When delete_Farms returns false, a toast is shown and the dialog stays open
                    // so the user can try again.
                    Boolean b = controller.delete_Farms(id+"");
                    controller.close();

                    if (!b) {
                        showToast("Failed to Delete Try again");
                        	
                    } else {
                        // On success a new FarmList is started with the same client and country so
                        // the list is rebuilt. This instance is not finished and stays beneath it.
                        Intent in = new Intent(getApplicationContext(), FarmList.class);
                        in.putExtra("Client_Id", Client_Id);
                        in.putExtra("country", country_id);
                        startActivity(in);
                        dialog.dismiss();
                    }
                    
                } else {
                    dialog.dismiss();
                }
            }

        });
        
        Button button2 = (Button) dialog.findViewById(R.id.Button01);
        button2.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});

        dialog.show();
    }
	
	/*
     * Display a dialog to allow user to enter the details
     * of a new farm
     */
	private void LoadFarmAddDialog() {
		 	
		 // A new dialog is built on every call, so fields start empty and the shared location ids
		 // are reset by the spinners or the country branch below.
		 dialogFarmAdd = new Dialog(this);
		 dialogFarmAdd.setContentView(R.layout.addfarmdialog);
		 dialogFarmAdd.setTitle("Add New Farm" );
		 dialogFarmAdd.setCancelable(true);
		 
		 WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			final Display display = getWindowManager().getDefaultDisplay();
			
			// The dialog is sized to the full screen width and the screen height minus 100 pixels.
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			
			lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
			 lp.width =screenWidth;
			 lp.height = screenHeight-100;
			 
			 dialogFarmAdd.getWindow().setAttributes(lp);
		 
		 final EditText farmName = (EditText)dialogFarmAdd.findViewById(R.id.ed_farmname);
		
		 
		 final EditText mobileNo= (EditText)dialogFarmAdd.findViewById(R.id.ed_mobileno);
		 // LengthFilter stops the mobile number field from accepting more than 10 characters.
		 int maxLength = 10;
		 InputFilter[] filterArray = new InputFilter[1];
		 filterArray[0] = new InputFilter.LengthFilter(maxLength);
		 mobileNo.setFilters(filterArray);
		 
		 final EditText email= (EditText)dialogFarmAdd.findViewById(R.id.ed_email);
		 final EditText contactPerson= (EditText)dialogFarmAdd.findViewById(R.id.ed_contactperson);
		Button button1=(Button)dialogFarmAdd.findViewById(R.id.btnAddFarm2);
		Button button2=(Button)dialogFarmAdd.findViewById(R.id.btnclose2);
		final TextView nameError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorFarmName);
		final TextView addressError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorfarmAddress);
		final TextView MobileNoError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorfarmMobile);
		final TextView ContactPersonError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorContactPerson);
		final TextView EmailError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorEmail);
		final TextView CountyError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorCounty);
		final TextView ConstituencyError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorConstituency);
		final TextView WardError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorWard);
		
		final Spinner spCounty = (Spinner)dialogFarmAdd.findViewById(R.id.spCounty);
	    Spinner spConstituency = (Spinner)dialogFarmAdd.findViewById(R.id.spConstituency);
	    Spinner spWard = (Spinner)dialogFarmAdd.findViewById(R.id.spWard);
	    
	    lncounties = (LinearLayout)dialogFarmAdd.findViewById(R.id.lncounties);
		lnConstituency = (LinearLayout)dialogFarmAdd.findViewById(R.id.lnConstituency);
		lnWard = (LinearLayout)dialogFarmAdd.findViewById(R.id.lnWard);
		// With null c, co and w, no saved choice is restored, so each spinner starts at its first
		// entry.
		SetCounty(spCounty,spConstituency,spWard,null,null,null);
		// After this step country_id is never null, so the equals calls below and in the save
		// handler cannot throw.
		if(country_id!=null && !country_id.equals("")){
			country_id = country_id.trim();
		}else{
			country_id = "";
		}
	    
		// Only "24" or "Kenya" shows the location pickers. Any other value hides them and presets
		// the three ids.
		if(country_id.equals("24") || country_id.equals("Kenya")){
	    	
	    	lncounties.setVisibility(LinearLayout.VISIBLE);
	    	lnWard.setVisibility(LinearLayout.VISIBLE);
	    	lnConstituency.setVisibility(LinearLayout.VISIBLE);
	    }else{
	    	// Presetting "0" gives a hidden picker a defined value, and a new farm outside those
	    	// countries is saved with "0" for county, constituency and ward.
	    	county_id = "0";
	    	constituency_id = "0";
	    	ward_id = "0";
	    	
	    	//Hide counties
	    	lncounties.setVisibility(LinearLayout.GONE);
	    	lnWard.setVisibility(LinearLayout.GONE);
	    	lnConstituency.setVisibility(LinearLayout.GONE);
	    }
		
		
	
		// The county, constituency and ward error labels are not touched here.
		nameError.setVisibility(TextView.GONE);
		addressError.setVisibility(TextView.GONE);
		MobileNoError.setVisibility(TextView.GONE);
		ContactPersonError.setVisibility(TextView.GONE);
		EmailError.setVisibility(TextView.GONE);		
		
		button1.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				ProgressDialog progressDialog;
				progressDialog = new ProgressDialog(FarmList.this);
				progressDialog.setMessage("Logging in...");
				progressDialog.setCancelable(true);
				String farmname = farmName.getText().toString();
				String farmmobileno = mobileNo.getText().toString();
				
				String farmcontactperson = contactPerson.getText().toString();
				String farmemail = email.getText().toString();
				
				// Errors are hidden on every click so that only the checks failing this time are
				// shown.
				nameError.setVisibility(TextView.GONE);
				addressError.setVisibility(TextView.GONE);
				MobileNoError.setVisibility(TextView.GONE);
				ContactPersonError.setVisibility(TextView.GONE);
				EmailError.setVisibility(TextView.GONE);
				// Despite its name, ValidEmail is the overall pass flag for the form. Every check
				// below runs, so all missing fields are marked at once. Most failing checks also
				// call requestFocus (a bad email focuses the mobile box); the last such call wins.
				boolean ValidEmail = true;
				
				// Email is optional. An empty address passes, and only a non-empty one must
				// satisfy ConvertCase.validateEmail.
				if(!farmemail.equals("")){
					
					if(!ConvertCase.validateEmail(farmemail)){
						EmailError.setVisibility(TextView.VISIBLE);
						ValidEmail = false;
						mobileNo.requestFocus();
						Log.v("", "1");
					}
				}
				
				if(farmname.equals("")){
					nameError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					farmName.requestFocus();
					Log.v("", "2");
						}
				if(farmmobileno.equals("")){
					MobileNoError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					mobileNo.requestFocus();
					Log.v("", "3");
					}
				if(farmcontactperson.equals("")){
					
					ContactPersonError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					contactPerson.requestFocus();
					Log.v("", "4");
				}
				
				// The location checks apply only when the pickers are shown. For every other
				// country the IDs were preset to "0" when the dialog opened.
				if(county_id.equals("0") && lncounties.getVisibility()==LinearLayout.VISIBLE){
					CountyError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					spCounty.requestFocus();
					Log.v("", "5");
				}
				if(constituency_id.equals("0") && lncounties.getVisibility()==LinearLayout.VISIBLE){
					ConstituencyError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					Log.v("", "6");
				}
				if(ward_id.equals("0") && lncounties.getVisibility()==LinearLayout.VISIBLE){
					WardError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					Log.v("", "7");
				}
				Log.v("", "country_id Count: "+country_id.length());
				// One alert covers every failed check; the marked fields show which ones.
				if(ValidEmail==false){
					showError("You missed some fields");
				}else {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					// A new farm is saved with no code and ISUPDATED "0". PROVINCE is always "0"
					// from this screen.
					queryValues.put("FARM_CODE", null);
					queryValues.put("FARM_NAME", ConvertCase.initCap(farmname));
					queryValues.put("MOBILE_NO", farmmobileno);
					// ADDRESS is written empty here; the edit dialog saves the address it shows.
					queryValues.put("ADDRESS", "");
					queryValues.put("EMAIL", farmemail);
					queryValues.put("CONTACT_PERSON",ConvertCase.initCap(farmcontactperson));
					// The new farm belongs to the listed client.
					queryValues.put("FARMER_ID", Client_Id+"");
					queryValues.put("ISUPDATED", "0");
					queryValues.put("PROVINCE","0");
					queryValues.put("COUNTY",county_id);
					queryValues.put("CONSTITUENCY",constituency_id);
					queryValues.put("WARD",ward_id);
					
					// The result messages treat -1 as a failed insert and 0 as a farm name that
					// already exists. Any other value counts as success, and the dialog stays open
					// on both failures.
					long Id = controller.InsertNewFarm(queryValues);
					controller.close();
					if (Id == -1) {
						showError("Failed to Insert");
							}else if(Id==0){
								showError("The Farm named ("+ConvertCase.initCap(farmname)+") is already added");
							}else{
								// Starting this activity's own intent rebuilds the list with the
								// new farm. The dialog is dismissed after that.
								FarmList.this.startActivity(getIntent());
								
								dialogFarmAdd.dismiss();
							}
				}
							 
				}

				
		});
		
		button2.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {

				dialogFarmAdd.dismiss();
				
				}
		});
       
		dialogFarmAdd.show();
   
}
	
	/**
	 * Loads county choices into spCounty and links the cascade: each county selection reloads
	 * constituencies, and each constituency selection reloads wards. c, co and w are saved ids to
	 * preselect, or null for a new farm. Nothing is loaded unless Constants.Region_Code is
	 * positive.
	 */
	public void SetCounty(Spinner spCounty, final Spinner spConstituency, final Spinner spWard,String c, final String co, final String w){
		// For region codes other than 400, 300 and 800, the first province row is read and its
		// PROVINCE_ID parsed as a long. parseLong throws if that value is not numeric.
		if(Constants.Region_Code!=400 && Constants.Region_Code!=300 && Constants.Region_Code!=800){
			
			ArrayList<HashMap<String, String>> result1 = controller.getProvince(Constants.Region_Code);
			controller.close();
			county = new ArrayList<County>();
			
			long Province_Id =0;
			if(result1.size()>0){
				HashMap<String, String> data = result1.get(0);
		        Province_Id= Long.parseLong(data.get("PROVINCE_ID"));
			}
		}
		
		// County choices come from the current region only; a code of 0 or less leaves spCounty
		// without an adapter.
		if(Constants.Region_Code>0){
			ArrayList<HashMap<String, String>> result = controller.getCountyByRegion(Constants.Region_Code);
			controller.close();
			county = new ArrayList<County>();
			
			if(result.size()>0){
				// The placeholder "0" comes first, so an untouched spinner fails the "0" check in
				// the save handlers.
				county.add(new County("","0"));
			for(int a=0;a<result.size();a++){
				HashMap<String, String> data = result.get(a);
				String name = data.get("COUNTY_NAME");
				String id = data.get("COUNTY_ID");
				
				county.add(new County(name,id));
				
					}
			}else{
				// With no counties for the region, the list has one blank entry whose value is ""
				// rather than "0".
				county.add(new County(" ",""));
			}

				CountyAdapter adapter = new CountyAdapter(county);				
				spCounty.setPrompt("Choose County");
				spCounty.setAdapter(adapter);
				// Only the edit dialog passes a county id; getCountyIndex turns it into a
				// position, falling back to 0.
				if(c!=null){
					spCounty.setSelection(getCountyIndex(spCounty,county, c));
				}
				// Android calls onItemSelected for the adapter's first selection as well as for
				// user picks, so constituencies load as soon as the dialog lays out. co and w are
				// kept for every later county change too, and are restored only if present in the
				// new lists.
				spCounty.setOnItemSelectedListener(new OnItemSelectedListener() {

					
					public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

						County g = (County)parent.getItemAtPosition(pos);
						county_id = g.val;
						county_name = g.text;
						// Selecting any county, including the placeholder, shows the constituency
						// picker and rebuilds its list.
						lnConstituency.setVisibility(LinearLayout.VISIBLE);
						spConstituency.setVisibility(Spinner.VISIBLE);
						SetConstituency(spConstituency,spWard,county_id,co,w);
					}

					
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		}
	}
	/** get the selected value for a SPINNER in case of modifying a ROW **/
	private int getCountyIndex(Spinner sp, ArrayList<County> al,String val) {
		// Returns the position of the last entry whose val equals val, or 0 when none match, which
		// selects the placeholder. For values "0", "12", "15", asking for "15" gives 2 and asking
		// for "99" gives 0. sp.getCount() equals al.size() because the spinner's adapter was built
		// from al.
		int index = 0;

		for (int i = 0; i < sp.getCount(); i++) {
			County g = al.get(i);

			if (g.val.equals(val)) {
				index = i;
				sp.getSelectedView();

			}

		}

		return index;
	}
	/** get the selected value for a SPINNER in case of modifying a ROW **/
	private int getConstituncyIndex(Spinner sp, ArrayList<Constituency> al,String val) {
		// Same search as getCountyIndex, over constituencies: the last match wins and 0 is the
		// fallback.
		int index = 0;

		for (int i = 0; i < sp.getCount(); i++) {
			Constituency g = al.get(i);

			if (g.val.equals(val)) {
				index = i;
				sp.getSelectedView();

			}

		}

		return index;
	}
	/** get the selected value for a SPINNER in case of modifying a ROW **/
	private int getWardIndex(Spinner sp, ArrayList<Ward> al,String val) {
		// Same search as getCountyIndex, over wards: the last match wins and 0 is the fallback.
		int index = 0;

		for (int i = 0; i < sp.getCount(); i++) {
			Ward g = al.get(i);

			if (g.val.equals(val)) {
				index = i;
				sp.getSelectedView();

			}

		}

		return index;
	}
	/**
	 * Builds the constituency list for county Id, preselects co when given, and on each selection
	 * stores the constituency id and loads its wards with w as the preselection. Id "0" from the
	 * placeholder simply looks up constituencies for "0".
	 */
	public void SetConstituency(final Spinner spConstituency,final Spinner spWard,String Id, String co, final String w){
		ArrayList<HashMap<String, String>> res = controller.getConstituency(Id);
		controller.close();
		
		 ArrayList<Constituency> constituency = new ArrayList<Constituency>();
		
		if(res.size()>0){
			// Both branches start the list with a blank "0" entry, so the spinner always has at
			// least one item and an untouched one fails validation.
			constituency.add(new Constituency(" ","0"));
			
		for(int a=0;a<res.size();a++){
			HashMap<String, String> tmpData = res.get(a);
			String name2 = tmpData.get("CONSTITUENCY_NAME");
			String id2 = tmpData.get("CONSTITUENCY_ID");
				constituency.add(new Constituency(name2,id2));
		
				}
		}else{
			constituency.add(new Constituency(" ","0"));
			
		}
		ConstituencyAdapter adapter = new ConstituencyAdapter(constituency);
		spConstituency.setAdapter(adapter);
		if(co!=null){
			spConstituency.setSelection(getConstituncyIndex(spConstituency,constituency, co));
		}
		// The first selection after setAdapter also fires this listener, so the ward list is
		// rebuilt without user action.
		spConstituency.setOnItemSelectedListener(new OnItemSelectedListener() {

			
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
			
				Constituency f = (Constituency)parent.getItemAtPosition(pos);
				constituency_id = f.val;
				constituency_name = f.text;
				lnWard.setVisibility(LinearLayout.VISIBLE);
				spWard.setVisibility(Spinner.VISIBLE);
				SetWards(spWard,constituency_id,w);
				
			}

			
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}
	/**
	 * Builds the ward list for constituency Id and preselects w when given. Each selection,
	 * including the automatic first one, writes ward_id and ward_name.
	 */
	public void SetWards(final Spinner spWard,String Id, String w){
		ArrayList<HashMap<String, String>> res = controller.getWard(Id);
		controller.close();
		
		 ArrayList<Ward> ward = new ArrayList<Ward>();
		
		if(res.size()>0){
			// As with constituencies, the blank "0" entry comes first in both branches.
			ward.add(new Ward(" ","0"));
			
		for(int a=0;a<res.size();a++){
			HashMap<String, String> tmpData = res.get(a);
			String name2 = tmpData.get("WARD_NAME");
			String id2 = tmpData.get("WARD_ID");
				ward.add(new Ward(name2,id2));
		
				}
		}else{
			ward.add(new Ward(" ","0"));
			
		}
		WardAdapter adapter =new WardAdapter(ward);
		spWard.setAdapter(adapter);
		
		if(w!=null){
			spWard.setSelection(getWardIndex(spWard,ward, w));
		}
		
		spWard.setOnItemSelectedListener(new OnItemSelectedListener() {

			
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

				Ward f = (Ward)parent.getItemAtPosition(pos);
				ward_id = f.val;
				ward_name = f.text;
				
			}

			
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}
	
	/**
	 * One county choice: text is what the spinner shows and val is the id stored in county_id.
	 */
	private class  County {
		public String text;
		public String val;
		
		public County (String text, String val){
			this.text = text;
			this.val = val;
		}
		
	}
	/**
	 * One constituency choice, with the same text and val roles as County.
	 */
	private class  Constituency {
		public String text;
		public String val;
		
		public Constituency (String text, String val){
			this.text = text;
			this.val = val;
		}
		
	}
	/**
	 * One ward choice, with the same text and val roles as County.
	 */
	private class  Ward {
		public String text;
		public String val;
		
		public Ward (String text, String val){
			this.text = text;
			this.val = val;
		}
		
	}
	
	/**
	 * A minimal SpinnerAdapter over a fixed list of counties. Observers are never stored, so the
	 * list cannot be changed after use; each refresh builds a new adapter instead.
	 */
	private class CountyAdapter implements SpinnerAdapter {
		
		ArrayList<County> data;
		public CountyAdapter(ArrayList<County> data){
			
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
			// The position doubles as the item id, so ids are not stable across rebuilt lists.
			return position;
		}

		@Override
		public int getItemViewType(int position) {			
			return android.R.layout.simple_spinner_dropdown_item;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new TextView is made on every call and convertView is not reused. The entry's text
			// is drawn in black serif at the app's text size.
			TextView v = new TextView(getApplicationContext());
			
			
			v.setTextColor(Color.BLACK);
			
			v.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			v.setTextSize(Constants.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);
			return v;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {			
			return false;
		}

		@Override
		public boolean isEmpty() {			
			// Always false, which holds for the lists built here because each has at least one
			// entry.
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
						
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
						
		}

		/**
		 * The open drop-down draws entries exactly like the closed spinner.
		 */
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, parent);
		}
	
	}
	
	/**
	 * Constituency counterpart of CountyAdapter, with the same fixed list, the same unused
	 * observers and the same fresh views.
	 */
	private class ConstituencyAdapter implements SpinnerAdapter {
		
		ArrayList<Constituency> data;
		public ConstituencyAdapter(ArrayList<Constituency> data){
			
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TextView v = new TextView(getApplicationContext());
			
			
			v.setTextColor(Color.BLACK);
			
			v.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			v.setTextSize(Constants.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);
			return v;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {			
			return false;
		}

		@Override
		public boolean isEmpty() {			
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
						
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
						
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, parent);
		}
	
	}
	
	/**
	 * Ward counterpart of CountyAdapter, with the same behaviour.
	 */
	private class WardAdapter implements SpinnerAdapter {
		
		ArrayList<Ward> data;
		public WardAdapter(ArrayList<Ward> data){
			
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
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TextView v = new TextView(getApplicationContext());
			
			
			v.setTextColor(Color.BLACK);
			
			v.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			v.setTextSize(Constants.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);
			return v;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {			
			return false;
		}

		@Override
		public boolean isEmpty() {			
			return false;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
						
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
						
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, parent);
		}
	
	}
	/**
	 * Opens the shared farm dialog filled with an existing farm and saves changes through
	 * updateFarm. id, code and farmer_id are written back unchanged. c, co and w are the saved
	 * location ids used to preselect the spinners.
	 */
	private void LoadFarmAddDialog(final int id, String name, final String code, String email, String contact_Person, String address, String mobile,final String farmer_id, String c,String co, String w) {
		 	
		dialogFarmAdd = new Dialog(this);
		dialogFarmAdd.setContentView(R.layout.addfarmdialog);
		dialogFarmAdd.setTitle("Farm Information");
		dialogFarmAdd.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		final Display display = getWindowManager().getDefaultDisplay();
		
		// The dialog gets the same sizing as the add dialog: full width and the screen height
		// minus 100 pixels.
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
		 lp.width =screenWidth;
		 lp.height = screenHeight-100;
		 
		 dialogFarmAdd.getWindow().setAttributes(lp);
		 
		final EditText edfarmName = (EditText)dialogFarmAdd.findViewById(R.id.ed_farmname);
		 
		 
		 final EditText edmobileNo= (EditText)dialogFarmAdd.findViewById(R.id.ed_mobileno);
		 int maxLength = 10;
		 InputFilter[] filterArray = new InputFilter[1];
		 filterArray[0] = new InputFilter.LengthFilter(maxLength);
		 edmobileNo.setFilters(filterArray);
		 
		 // Only this dialog reads the physical address field, so the address it holds on save is
		 // what gets stored.
		 final EditText edphysicaladdres =(EditText)dialogFarmAdd.findViewById(R.id.ed_physicalAddress);
		 final EditText edemail= (EditText)dialogFarmAdd.findViewById(R.id.ed_email);
		 final EditText edcontactPerson= (EditText)dialogFarmAdd.findViewById(R.id.ed_contactperson);
		 
		 edfarmName.setText(name);
		 edmobileNo.setText(mobile);
		 edphysicaladdres.setText(address);
		 edcontactPerson.setText(contact_Person);
		 edemail.setText(email);
		 
		final TextView nameError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorFarmName);
		final TextView addressError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorfarmAddress);
		final TextView MobileNoError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorfarmMobile);
		final TextView ContactPersonError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorContactPerson);
		final TextView EmailError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorEmail);
		final TextView CountyError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorCounty);
		final TextView ConstituencyError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorConstituency);
		final TextView WardError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorWard);
		nameError.setVisibility(TextView.GONE);
		addressError.setVisibility(TextView.GONE);
		MobileNoError.setVisibility(TextView.GONE);
		ContactPersonError.setVisibility(TextView.GONE);
		EmailError.setVisibility(TextView.GONE);
		final Spinner spCounty = (Spinner)dialogFarmAdd.findViewById(R.id.spCounty);
	    final Spinner spConstituency = (Spinner)dialogFarmAdd.findViewById(R.id.spConstituency);
	    final Spinner spWard = (Spinner)dialogFarmAdd.findViewById(R.id.spWard);
	    
	    lncounties = (LinearLayout)dialogFarmAdd.findViewById(R.id.lncounties);
		lnConstituency = (LinearLayout)dialogFarmAdd.findViewById(R.id.lnConstituency);
		lnWard = (LinearLayout)dialogFarmAdd.findViewById(R.id.lnWard);
		
		// Passing the saved ids lets the cascade restore county, then constituency, then ward, as
		// each list loads.
		SetCounty(spCounty,spConstituency,spWard,c,co,w);
		
		if(country_id!=null && !country_id.equals("")){
			country_id = country_id.trim();
		}else{
			country_id = "";
		}
	    
		// Unlike the add dialog, the value "--N/A--" also shows the location pickers here.
		if(country_id.equals("24") || country_id.equals("--N/A--") || country_id.trim().equals("Kenya")){
	    	
	    	lncounties.setVisibility(LinearLayout.VISIBLE);
	    	lnWard.setVisibility(LinearLayout.VISIBLE);
	    	lnConstituency.setVisibility(LinearLayout.VISIBLE);
	    }else{
	    	
	    	county_id = "0";
	    	constituency_id = "0";
	    	ward_id = "0";
	    	lncounties.setVisibility(LinearLayout.GONE);
	    	lnWard.setVisibility(LinearLayout.GONE);
	    	lnConstituency.setVisibility(LinearLayout.GONE);
	    }
		
		
		Button button1=(Button)dialogFarmAdd.findViewById(R.id.btnAddFarm2);
		Button button2=(Button)dialogFarmAdd.findViewById(R.id.btnclose2);
		
		button1.setOnClickListener(new OnClickListener() {

			
			public void onClick(View v) {
				ProgressDialog progressDialog;
				progressDialog = new ProgressDialog(FarmList.this);
				progressDialog.setMessage("Please Wait...");
				progressDialog.setCancelable(true);
				String farmname = edfarmName.getText().toString();
				String farmmobileno = edmobileNo.getText().toString();
				
				String farmcontactperson = edcontactPerson.getText().toString();
				String farmemail = edemail.getText().toString();
				
				nameError.setVisibility(TextView.GONE);
				addressError.setVisibility(TextView.GONE);
				MobileNoError.setVisibility(TextView.GONE);
				ContactPersonError.setVisibility(TextView.GONE);
				EmailError.setVisibility(TextView.GONE);
				boolean ValidEmail = true;
				
				// Email stays optional. Unlike the add form, an empty mobile number is not checked
				// here.
				if(!farmemail.equals("")){
					
					if(!ConvertCase.validateEmail(farmemail)){
						EmailError.setVisibility(TextView.VISIBLE);
						ValidEmail = false;
						edmobileNo.requestFocus();
					}
				}
				
				if(farmname.equals("")){
					nameError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					edfarmName.requestFocus();
						}
				if(farmcontactperson.equals("")){
					
					ContactPersonError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					edcontactPerson.requestFocus();
				}
				
				
				if(county_id.equals("0") && lncounties.getVisibility()==LinearLayout.VISIBLE){
					CountyError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
					spCounty.requestFocus();
				}
				if(constituency_id.equals("0") && lncounties.getVisibility()==LinearLayout.VISIBLE){
					ConstituencyError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
				}
				if(ward_id.equals("0") && lncounties.getVisibility()==LinearLayout.VISIBLE){
					WardError.setVisibility(TextView.VISIBLE);
					ValidEmail = false;
				}
				
				
				if(ValidEmail==false){
					showError("You missed dome fields");
				}else {
					
					HashMap<String, String> queryValues = new HashMap<String, String>();
					// ID selects the row to update. The code is kept as loaded and ISUPDATED is
					// reset to "0" on every edit.
					queryValues.put("ID",id+"");
					queryValues.put("FARM_CODE", code);
					queryValues.put("FARM_NAME", ConvertCase.initCap(farmname));
					queryValues.put("MOBILE_NO", farmmobileno);
					queryValues.put("ADDRESS", edphysicaladdres.getText().toString());
					queryValues.put("EMAIL", farmemail);
					queryValues.put("CONTACT_PERSON",ConvertCase.initCap(farmcontactperson));
					// The owner is taken from the loaded row, not from Client_Id.
					queryValues.put("FARMER_ID", farmer_id+"");
					queryValues.put("ISUPDATED", "0");
					queryValues.put("PROVINCE","0");
					queryValues.put("COUNTY",county_id);
					queryValues.put("CONSTITUENCY",constituency_id);
					queryValues.put("WARD",ward_id);
					
					// updateFarm's result is read with the same codes as the insert: -1 means
					// failure, 0 means a duplicate name, and anything else means success.
					long Id = controller.updateFarm(queryValues);
					controller.close();
					if (Id == -1) {
						showError("Failed to Insert");
							}else if(Id==0){
								showError("The Farm named ("+ConvertCase.initCap(farmname)+") is already added");
							}else{
							// Here the dialog is dismissed before the list screen is restarted,
							// the reverse of the add dialog's order.
							dialogFarmAdd.dismiss();
							FarmList.this.startActivity(getIntent());
							}
				}
							 
				}
		});
		button2.setOnClickListener(new OnClickListener() {
			
			
			public void onClick(View v) {

				dialogFarmAdd.dismiss();
				
				}
		});
       
		dialogFarmAdd.show();
   
}
	protected void showToast(String string) {

		// Toasts are shown for the long duration, as used for the failed delete.
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
		
	}
	protected void showError(String r) {
		// Shows r in a modal alert whose OK button only cancels it; the calling dialog stays open
		// behind it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setMessage(r);
		AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();

		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		  // The Back key is routed to onBackPressed and reported as handled, so the default key
		  // handling never runs.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		  }

		  return super.onKeyDown(keyCode, event);
		}

		@Override
		public void onBackPressed() {
			// Finishes this screen and opens FarmersList explicitly, so Back always leads there
			// whatever screen started this one.
			FarmList.this.finish();
			Intent objIntent = new Intent(getApplicationContext(),FarmersList.class);
			startActivity(objIntent);
			
			
		}
		

}
