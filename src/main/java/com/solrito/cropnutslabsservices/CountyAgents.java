/*
 * Lists the agents of one county and region from the local database as table rows, and tapping a
 * row opens that agent's farmer list. onCreate reads County_Id and Region_Code from the launching
 * Intent, titles the screen by Constants.Client_Type, and calls setDetails. setDetails queries
 * DBAdapter and adds the rows to tableLayout. Each row's view id carries the agent's client id,
 * which the click listeners read back to build Parent_Id for FarmersList. Back navigation finishes
 * this screen and reopens AgronomistCounty with the same Region_Code.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class CountyAgents extends MenuAction {
	long County_Id;	
	Dialog dialogFarmerAdd;	
	protected String constituency_name;
	protected String constituency_id;
	protected String ward_id;
	protected String ward_name;	
	protected String county_id;
	protected String county_name;
	protected String Client_Id;
	protected String Mobile_No;
	/**
	 * Read from the extras and passed both to FarmersList and back to AgronomistCounty; it is 0 if
	 * the extras lack it.
	 */
	long Region_Code;
	LinearLayout lncounties;
	LinearLayout lnConstituency;
	LinearLayout lnWard;
	DBAdapter controller = new DBAdapter(this);
	TextView firstCol;
	TextView secondCol;
    TextView thirdCol;
    TextView fourth;
    String country = "";
    String country_id;
	TableRow row;
	TableLayout tableLayout;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);    
    	setContentView(R.layout.farmers_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        TextView tv = (TextView) findViewById(R.id.title); 
        TextView title = (TextView) findViewById(R.id.one); 
         
        // Client types 5 and 6 see "My Clients" and every other type sees "My FA/AGDS"; the custom
        // title and the list header get the same text.
        if(Constants.Client_Type==6 || Constants.Client_Type==5){ 
            tv.setText("My Clients");
            title.setText("My Clients");
        } else { 
            tv.setText("My FA/AGDS");
            title.setText("My FA/AGDS");
        }
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {    
            County_Id = extras.getLong("County_Id");
            Region_Code = extras.getLong("Region_Code");
       	} 
        
        System.out.print("County_Id: "+County_Id);  
        tableLayout =(TableLayout)findViewById(R.id.table);      
                       
        // Rows are built once here, during onCreate.
        setDetails(County_Id,Region_Code);
        
        Button button1 = (Button) findViewById(R.id.btnAddFmer);
	    button1.setOnClickListener(new View.OnClickListener() {
		   @Override 
		   public void onClick(View v) {                                                            
		   }
		  });
	    
        // detect incoming calls
        EndCallListener callListener = new EndCallListener();
        TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
// contact line with a tappable phone number
        TextView call1=(TextView)findViewById(R.id.phone1);
        call1.setTextColor(Color.WHITE);
        SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
        call1.setText(spanString);
        
        TextView call2=(TextView)findViewById(R.id.phone2);
        call2.setTextColor(Color.WHITE);
        SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
        spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
        call2.setText(spanString2);
        call2.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
        startActivity(intent);
        }
        });
    } 
	    
    // Get  a  list of agent in  selected  county 
	private  void setDetails(long County_Id, long Region_Code) {
		// get  details
		DBAdapter controller = new DBAdapter(this);
		// The adapter is closed right after the query, so everything below works only on the
		// returned list; an empty list adds no rows.
		ArrayList<HashMap<String, String>> result = controller. getAgronomistAgentByRegion(Region_Code,County_Id);
		controller.close();
		System.out.print("getAgronomistAgentByRegion: "+result.size());
		if (result.size() > 0) {
			for (int index = 0; index < result.size(); index++) {
				HashMap<String, String> tmpData = result.get(index);		
				final String client_id = tmpData.get("Client_ID");				
				String client_name = tmpData.get("Name");		
			
			// Each row holds four cells in this order: number, name, type label, info button.
			final TableRow tr = new  TableRow(getApplicationContext());  
			tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			
			// row number
			firstCol = new TextView(getApplicationContext());
			firstCol.setId(index);	
			// Numbering starts at 1, so index 0 shows "1." and index 1 shows "2.".
			firstCol.setText((index+1)+".    ");			
			firstCol.setTypeface(Typeface.SERIF);
			// Even indexes get gray with white text and odd ones white with black text; each cell
			// repeats this test so the whole row matches and rows alternate.
			if (index % 2 == 0) {  
				firstCol.setBackgroundColor(Color.GRAY);
				firstCol.setTextColor(Color.WHITE);
			} else {
				firstCol.setBackgroundColor(Color.WHITE);
				firstCol.setTextColor(Color.BLACK);
			}	   
			firstCol.setPadding(0, 8, 0, 8);
			tr.addView(firstCol);
			
			secondCol = new TextView(getApplicationContext());
			secondCol.setId(index);
			secondCol.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			// The name is lowercased and then its first character uppercased, so "GREEN VALLEY"
			// becomes "Green valley"; a null name throws here.
			secondCol.setText(capitalize(client_name.toLowerCase()));
			secondCol.setGravity(Gravity.LEFT);				
			secondCol.setTypeface(Typeface.SERIF);
			if (index % 2 == 0) {
				secondCol.setBackgroundColor(Color.GRAY);
				secondCol.setTextColor(Color.WHITE);
			} else {
				secondCol.setBackgroundColor(Color.WHITE);
				secondCol.setTextColor(Color.BLACK);
			}
			secondCol.setPadding(0, 8, 0, 8);
			tr.addView(secondCol);
			
			TextView ClientType = new TextView(getApplicationContext());
			ClientType.setId(index);
			ClientType.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,	LayoutParams.FILL_PARENT));

			// The label depends on the global Constants.Client_Type, not on the row's data, so
			// every row shows the same label; for types other than 4, 6 and 2 it stays empty.
			if (Constants.Client_Type == 4) {
				ClientType.setText("FA");
			}
		    if (Constants.Client_Type == 6) { 
				ClientType.setText("Int'l  FA");
			}
			if (Constants.Client_Type == 2) {
				ClientType.setText("AGD");
			}
			ClientType.setGravity(Gravity.LEFT);
			ClientType.setTypeface(Typeface.SERIF);
			if (index % 2 == 0) {
				ClientType.setBackgroundColor(Color.GRAY);
				ClientType.setTextColor(Color.WHITE); 
			} else {
				ClientType.setBackgroundColor(Color.WHITE);
				ClientType.setTextColor(Color.BLACK);
			} 
		  
			ClientType.setPadding(0, 8, 0, 8);
			tr.addView(ClientType);
		
		// info button for the agent
			ImageButton infoButton = new ImageButton(getApplicationContext());			
		    // Integer.parseInt throws NumberFormatException if Client_ID is not a decimal int; the
		    // id lets the click listener recover the client id through view.getId().
		    infoButton.setId(Integer.parseInt(client_id));			
			infoButton.setImageResource(R.drawable.info);
			TableRow.LayoutParams rel_btn = new TableRow.LayoutParams (LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			infoButton.setLayoutParams(rel_btn);
			
			if (index % 2 == 0) {
				infoButton.setBackgroundColor(Color.GRAY);
			} else {
				infoButton.setBackgroundColor(Color.WHITE);
			}														
			infoButton.setClickable(true);
			infoButton.setOnClickListener(new  View .OnClickListener() {
				@Override
				public  void  onClick(View  view) {
					
					// look up the agent's record
					DBAdapter controller= new  DBAdapter(getApplicationContext());
					// The record is looked up by the button's id, which is the client id set
					// above.
					ArrayList<HashMap<String,String>> result = controller.getOneFarmers(view.getId());
					controller.close();				
					if (result.size()>0){
						for (int i=0; i <result.size(); i++){
								HashMap<String, String> tmpData = result. get(i);
						}
					}
				}			
			});										
			tr.addView(infoButton);
			tr.setClickable(true);
			// The row carries the same client id, and its listener turns it into the long
			// Parent_Id extra for FarmersList.
			tr.setId(Integer.parseInt(client_id));
			tr.setOnClickListener(new  View .OnClickListener() {			
			@Override
			    public  void  onClick(View  view) {
	        Intent  in = new  Intent(getApplicationContext(), FarmersList.class);
			in.putExtra("Parent_Id", (long)view.getId());
		    in.putExtra("Region_Code", Region_Code);
			// The id is also stored in the static Constants.Parent_Id, so it is kept beyond this
			// Intent.
			Constants.Parent_Id = view.getId();
			startActivity  (in);
			}
		});
				// Rows are appended to the table in the order the query returned them.
				tableLayout.addView(tr,  new  TableLayout .LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		}
			
		}
	}
	    
   /**
    * Uppercases the first character and keeps the rest, so "abc" becomes "Abc"; an empty string
    * throws StringIndexOutOfBoundsException from charAt(0).
    */
   private String capitalize(String line) {
		return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	}
  
    // Error Messages
  	protected void showError(String string) {
  		// Shows the message in a dialog whose OK button cancels it; setCancelable(true) lets the
  		// back key dismiss it as well.
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
  		{
  			public void onClick(DialogInterface dialog, int which) 
  			{
  				dialog.cancel();
  			} 
  		});
  		builder.setMessage(string);
  		AlertDialog alert = builder.create();
  		alert.setCancelable(true);
        alert.show();  		
  	} 
  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { // handles the back key
            if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so only onBackPressed here acts on back.
            onBackPressed(); 
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    public void onBackPressed() {	
				// finish only closes this screen after the method returns, so startActivity below
				// still runs; the county list reopens with the same Region_Code instead of relying
				// on the back stack.
				finish();
				Intent in = new Intent(getApplicationContext(),AgronomistCounty.class); 
				in.putExtra("Region_Code", Region_Code);
				startActivity(in);
                }   
    }
