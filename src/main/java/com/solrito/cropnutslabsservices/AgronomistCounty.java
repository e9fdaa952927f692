/*
 * Lists the counties of one region as a numbered two-column table with alternating colours. The
 * region comes from the launching intent's Region_Code extra. Tapping a row opens the agents
 * screen for that county and passes along both ids. Like the other screens, it shows a contact
 * line whose number places a call when tapped. Pressing back closes this screen and reopens the
 * farm list for the same region.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class AgronomistCounty extends MenuAction{
	
	TableLayout tableLayout;

	TableRow row; 

	TextView firstCol;

	TextView secondCol;

	TextView thirdCol; 
	/**
	 * Holds 0 when the intent carries no extras, because that is the default for a long field.
	 */
	long Region_Code;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.field_list);
		tableLayout = (TableLayout) findViewById(R.id.table);
		Button button1= (Button) findViewById(R.id.btnAddFields);
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText("My Counties");
		
		Bundle extras = getIntent().getExtras();		
		if (extras != null) { 
			// getLong also returns 0 if the key is absent from the bundle.
			Region_Code=extras.getLong("Region_Code");		
		}
		Mobile_no=Constants.phoneN0;
		
		EndCallListener callListener= new EndCallListener();  
		TelephonyManager mTM = ( TelephonyManager ) getSystemService( Context.TELEPHONY_SERVICE );  
		mTM.listen( callListener, PhoneStateListener.LISTEN_CALL_STATE );
		
		TextView call = (TextView)findViewById(R.id.phone1);
		call.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact " + Constants.Agromist_Name);
		call.setText(spanString);
		String number1=""+Constants.phoneN0;
		TextView call1 = (TextView)findViewById(R.id.phone2);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString_1 = new SpannableString(number1);
		spanString_1.setSpan(new UnderlineSpan(), 0, spanString_1.length(), 0);
		call1.setText(spanString_1);
		
		call1.setOnClickListener(new View.OnClickListener() 
		{  
			 public void onClick(View v) 
			 { 				  				
				  	Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
		            startActivity(intent);	
			}
		});
		
		button1.setOnClickListener(new View.OnClickListener() 
		{  
			 public void onClick(View v) 
			 {
			 }
		});	
		// The table is filled once, when the screen is created.
		displayDB(Constants.Client_Type,Region_Code);

	}
	
	/**
	 * Shows a modal message whose OK button cancels it; tapping outside or pressing back also
	 * dismisses it, because it is cancelable.
	 */
	protected void showError(String text)
	{		
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() 
		{
		     public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		     }
		 });
		     builder.setMessage(text);
		     AlertDialog alert = builder.create();
		     alert.setCancelable(true);
		     alert.show();
		}
	
	DBAdapter controller=new DBAdapter(this);

	
	private void displayDB(int Client_Type,long Region_Code) 
	{
		DBAdapter controller=new DBAdapter(this);
		// Each map is read by the keys COUNTY_ID and COUNTY_NAME; the adapter is closed right away
		// because the list is already filled.
		ArrayList<HashMap<String, String>> result=controller.getCountyByRegion(Region_Code);
		controller.close();
		
		for(int a=0;a<result.size();a++)
		{
			HashMap<String, String> tmpData= result.get(a);
			// A missing or non-numeric id throws NumberFormatException and stops the screen from
			// loading.
			int id=Integer.parseInt(tmpData.get("COUNTY_ID"));
			
			String Name=tmpData.get("COUNTY_NAME");
			
				TableRow tr = new TableRow(getApplicationContext());
				tr.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));					
				firstCol = new TextView(getApplicationContext());
				// Both cells get the row position as their id, while the row itself gets the
				// county id.
				firstCol.setId(a);
				// Numbering starts at 1, so position a=0 shows "1.    ".
				firstCol.setText(String.valueOf(a+1)+".    ");
				firstCol.setTypeface(Typeface.SERIF);
				firstCol.setPadding(0, 8, 0, 8);
				firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				// Even positions are grey with white text and odd positions are white with black
				// text, so the 1st, 3rd and 5th rows are grey.
				if(a%2==0){
				firstCol.setBackgroundColor(Color.GRAY);
				firstCol.setTextColor(Color.WHITE);
				}
				else{
				firstCol.setBackgroundColor(Color.WHITE);	
				firstCol.setTextColor(Color.BLACK);
				}
				tr.addView(firstCol);
				
				secondCol = new TextView(getApplicationContext());
				secondCol.setId(a);
				secondCol.setText(Name);
				secondCol.setLayoutParams(new  LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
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
				secondCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				tr.addView(secondCol);	
				tr.setClickable(true);
				// The row's view id carries the county id to the click handler; for example,
				// county 47 gives setId(47), and getId() returns 47 when the row is tapped.
				tr.setId(id);
				
				tr.setOnClickListener(new OnClickListener() {
				    public void onClick(View vv) {
				    	 
				    	Intent in = new Intent(getApplicationContext(), CountyAgents.class);
						// Sent as a long extra, so the receiving screen must read it with getLong.
						in.putExtra("County_Id",(long)vv.getId());
						// This is the displayDB parameter, which hides the field of the same name;
						// onCreate passes the field, so both have the same value.
						in.putExtra("Region_Code",Region_Code);
						startActivity(in);
				    }
				});	
				
			// Rows are only ever added, so calling displayDB a second time would list every county
			// twice.
			tableLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
				
			
		}
	
	/**
	 * Shows a long-duration toast tied to the application context.
	 */
	protected void showToast(String text)
	{
		Toast.makeText(getApplicationContext(), text
	        , Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	onBackPressed();
	return true;
	}
	return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		// Calling finish before starting FarmList removes this screen from the back stack, and the
		// region code is sent back so the list shows the same region.
		finish();
		Intent in = new Intent(getApplicationContext(), FarmList.class);
		in.putExtra("Region_Code",Region_Code);
		startActivity(in);
	}
}
