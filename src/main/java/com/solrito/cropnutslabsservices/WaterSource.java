/*
 * Lists the water sources of one farm as a striped table and lets the user add, edit and delete
 * them through dialogs, with a tappable phone link for the contact. onCreate reads the farm,
 * client and country ids from the intent extras. It then calls displayDB, which builds one table
 * row per record returned by controller.getWater. The add and edit dialogs share the
 * addwatersource layout, and a successful insert or update goes through showDialog to
 * FarmDetailsList on tab index 2 with the same ids. Delete is offered only for rows whose sample
 * count or code is zero; Back leaves for FarmList.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class WaterSource extends MenuAction {
	/**
	 * Set from the intent extras in onCreate and forwarded in every intent this screen starts;
	 * without extras the ids stay 0 and country_id stays null.
	 */
	String country_id;
	/**
	 * row and the column views below are reassigned for every row in displayDB, so after the loop
	 * they refer to the last row built.
	 */
	TableRow row;
	ImageButton images;
	int Farm_Id=0,Client_Id=0;
	/**
	 * Shared by the add and edit dialogs; each insert or update call is followed by close() on
	 * this same instance.
	 */
	DBAdapter controller = new DBAdapter(this); 
	TextView firstCol, secondCol,thirdCol;
	TableLayout tableLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_source_list);
		tableLayout = (TableLayout) findViewById(R.id.table);	
		Button b1=(Button)findViewById(R.id.btnAddWaterSource);
		Intent i= getIntent();
		Bundle extras = i.getExtras();
		// With no extras, Farm_Id keeps 0, so displayDB queries farm 0 and new sources are saved
		// under farm id 0.
		if(extras !=null)
		{
			Farm_Id   = extras.getInt("FARM_ID");
			Client_Id     = extras.getInt("Client_Id");
			country_id =    extras.getString("country");
		}
		
		
		// parent_id and Mobile_no are not declared in this class; they are assigned from Constants
		// here.
		parent_id= Constants.Parent_Id;
		Mobile_no= Constants.phoneN0;
		// The listener is registered for call-state changes on every onCreate and is never
		// unregistered in this class.
		EndCallListener callListener = new EndCallListener();   
		 TelephonyManager mTM = (TelephonyManager)
		  getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		TextView call1=(TextView)findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		call1.setText(spanString);
		
		TextView call2=(TextView)findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		// The empty-string prefix turns the phone value into text; the underline spans from 0 to
		// the full length so the whole number looks like a link.
		SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which
				// Android allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:"+Constants.phoneN0));
				startActivity(intent);
			}
		});
		b1.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				LoadWaterAddDialog();
			}
		});
		
		displayDB();
	}
	/**
	 * Builds the blank form for a new source; saving inserts a record tied to Farm_Id.
	 */
	protected void LoadWaterAddDialog() {
		final Dialog dialogFarmAdd = new Dialog(this);
		dialogFarmAdd.setContentView(R.layout.addwatersource);
		dialogFarmAdd.setTitle("Add New Water Source");
		dialogFarmAdd.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		 Display display = getWindowManager().getDefaultDisplay(); 
		 int screenWidth = display.getWidth();
		 int screenHeight = display.getHeight();
		 // copyFrom keeps the dialog's other window attributes, and only the size is overridden:
		 // full screen width and the screen height less 50 pixels.
		 lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
		 lp.width = screenWidth;
		 lp.height =screenHeight-50;
		 dialogFarmAdd.getWindow().setAttributes (lp);
		final EditText sourcename=(EditText)dialogFarmAdd.findViewById(R.id.txt_Water);
		final TextView ErrorWaterSourcedName=(TextView)dialogFarmAdd.findViewById(R.id.ErrorWaterSourcedName);
		Button button1 = (Button) dialogFarmAdd.findViewById(R.id.btnAddWaterSource);   
		Button button2 = (Button) dialogFarmAdd.findViewById(R.id.btncloseWaterSource);
		
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final ProgressDialog progressDialog = new ProgressDialog(WaterSource.this);
				progressDialog.setMessage ("Loading in...");
				progressDialog.setCancelable (true);
				String SourceName=sourcename.getText().toString();
					// Only a text that is exactly empty counts as missing; then the error label is
					// shown and nothing is saved.
					if(SourceName.equals(""))
					{
						ErrorWaterSourcedName.setVisibility(View.VISIBLE);
					}
					else{
						HashMap<String, String> queryValues = new HashMap<String, String>();
						// A new source has no code, so displayDB later decides about deletion from
						// the number of samples linked to its ID.
						queryValues.put("SOURCE_CODE", null);
						queryValues.put("SOURCE_NAME", ConvertCase.initCap(SourceName));
						queryValues.put("FARM_ID", Farm_Id+"");
						queryValues.put("ISUPDATED", "0");
						// -1 from the insert is treated as failure and shows the same error label
						// used for an empty name.
						long Id=controller.InsertSource2(queryValues);
						controller.close();
						if(Id==-1){
							ErrorWaterSourcedName.setVisibility(View.VISIBLE);
						}
						else{
						showDialog( "Successfully saved",dialogFarmAdd);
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
	 * Opens the farm details screen on the Water tab (2) with the same farm, client and country, then closes
	 * the form. This activity stays open.
	 */
	protected void showDialog(String string, Dialog dialogFarmAdd) {
		Intent in  = new Intent( getApplicationContext(),FarmDetailsList.class);						
		in.putExtra("FARM_ID", Farm_Id);
		in.putExtra("Client_Id", Client_Id);	
		in.putExtra("tabIndex", 2);	
		in.putExtra("country", country_id);	
		startActivity(in);
		dialogFarmAdd.dismiss();
	}
	/**
	 * Builds one row per water source of Farm_Id: a row number, the name, an info button and
	 * either a delete button or an empty cell.
	 */
	private void displayDB() {
		// Source_Code holds either the parsed stored code or the sample count for the current row
		// and decides whether the delete button appears.
		int Source_Code=0,i;
		DBAdapter controller = new DBAdapter(this); 
		ArrayList<HashMap<String, String>> result =controller.getWater(Farm_Id);
		controller.close();
		if(result.size()>0)
			{	
				for (i = 0; i < result.size(); i++) {
					HashMap<String, String> tmpData=result.get(i);
					// The record ID becomes the view id of both buttons, which is how their
					// listeners find the source again.
					int id=Integer.parseInt(tmpData.get("ID"));
					String name=tmpData.get("SOURCE_NAME");
					String SourceCode=tmpData.get("SOURCE_CODE");
					// An empty or null code falls back to counting samples for this source id: 3
					// samples gives 3, none gives 0; a non-numeric code makes parseInt throw
					// NumberFormatException.
					if(SourceCode==null || SourceCode.equalsIgnoreCase("")){
						DBAdapter controller2 = new DBAdapter(this); 
						ArrayList<HashMap<String, String>> result2 =controller2.getClientSampleBySourceId(id);
						controller2.close();
						 if(result2.size()>0)
						 {
							 Source_Code=result2.size();
						 }else
						{
							Source_Code=0;	
						}
					}else{
						Source_Code=Integer.parseInt(SourceCode);	 
					}
	// Create a new row to be added.
					row = new TableRow(this);
					// Every row gets the same view id 100.
					row.setId(100);
					row.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
	// Row number column
					firstCol = new TextView(this);
					// Numbering starts at 1 although the index starts at 0, so the first record
					// shows as "1.".
					firstCol.setText((i+1) + ".    ");
					firstCol.setTypeface(android.graphics.Typeface.SERIF);
					firstCol.setTextColor(Color.BLACK);
						// Even indexes (displayed rows 1, 3, 5) are gray with white text and odd
						// ones white with black; each cell repeats this test so the whole row
						// shares the stripe.
						if ((i % 2 == 0))
							{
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
	
					secondCol = new TextView(getApplicationContext());
					// This column's id is the loop index, unlike the buttons, whose id is the
					// database ID.
					secondCol.setId(i);
					secondCol.setText(name);
					secondCol.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					secondCol.setGravity(Gravity.LEFT);
					secondCol.setTypeface(android.graphics.Typeface.SERIF);
					if ((i % 2 == 0))
					{
					secondCol.setBackgroundColor(Color.GRAY);
					secondCol.setTextColor(Color.WHITE);
					}
					else{
						secondCol.setBackgroundColor(Color.WHITE);	
						secondCol.setTextColor(Color.BLACK);
					}
					secondCol.setPadding(0, 8, 0, 8);
					secondCol.setTextSize(Constants.getTextSize(getApplicationContext()));
					row.addView(secondCol);
					ImageButton b=new ImageButton(getApplicationContext());
					b.setId(id);
					b.setImageResource(R.drawable.iconnfo);
					b.setPadding(5, 5, 5, 5);
					LayoutParams rel_btn = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
					b.setLayoutParams(rel_btn);
					if ((i % 2 == 0))
						b.setBackgroundColor(Color.GRAY);
					else
						b.setBackgroundColor(Color.WHITE);
					b.setClickable(true);
					b.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View vv) {
							DBAdapter controller = new DBAdapter(getApplicationContext()); 
							// The id is passed as text, and one edit dialog opens per returned
							// record, so two matches would stack two dialogs.
							ArrayList<HashMap<String, String>> result =controller.getOneWater(""+vv.getId());
							controller.close();
							if(result.size()>0)
							{
								for (int i = 0; i < result.size(); i++) {
									HashMap<String, String> tmpData=result.get(i);
									String name=tmpData.get("SOURCE_NAME");
									String code=tmpData.get("SOURCE_CODE");
									String farm_id=tmpData.get("FARM_ID");
									LoadAddDialog(vv.getId(),name,code,farm_id);
								}
							}							
						}		
					});
					row.addView(b);
					// Only sources without samples get a delete button
					if(Source_Code <=0)
					{	
					ImageButton del=new ImageButton(getApplicationContext());
					del.setId(id);
					del.setImageResource(R.drawable.delete_icon);
					del.setPadding(5, 5, 5, 5);
					LayoutParams rel_btn2 = new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
					del.setLayoutParams(rel_btn2);
					if ((i % 2 == 0))
						del.setBackgroundColor(Color.GRAY);
					else
						del.setBackgroundColor(Color.WHITE);
					del.setClickable(true);
					del.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View vv) {
							DBAdapter controller = new DBAdapter(getApplicationContext()); 
							ArrayList<HashMap<String, String>> result=controller.getOneWater(""+vv.getId());
							controller.close();
							if(result.size()>0)
							{
								String name=result.get(0).get("SOURCE_NAME");
								LoadWaterDeleteDialog(vv.getId(),name);
							}									
						}	
					});
					row.addView(del);
					}else{
						// An empty cell with the same stripe takes the delete button's place, so
						// every row keeps four cells and the columns stay aligned.
						TextView dummy= new TextView(getApplicationContext());
						dummy.setTypeface(android.graphics.Typeface.SERIF);
						if ((i % 2 == 0))
						{
							dummy.setBackgroundColor(Color.GRAY);
							dummy.setTextColor(Color.WHITE);
						}
						else{
							dummy.setBackgroundColor(Color.WHITE);	
							dummy.setTextColor(Color.BLACK);
						}
						dummy.setPadding(0, 8, 0, 8);
						dummy.setTextSize(Constants.getTextSize(getApplicationContext()));
						row.addView(dummy);
					}
					tableLayout.addView(row, new TableLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
				}
			}	
	}
	/**
	 * Confirmation dialog: Button02 deletes the source with this id and Button01 just closes the
	 * dialog.
	 */
	protected void LoadWaterDeleteDialog(final int id, String name) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);
		TextView text =(TextView)dialog.findViewById(R.id.TextView01);
		text.setText("Correct Information?");
		TextView text2 =(TextView)dialog.findViewById(R.id.TextView02);
		text2.setText("Delete "+name+"  from the List ");
		Button button = (Button) dialog.findViewById(R.id.Button02);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i= getIntent();
				Bundle extras = i.getExtras();
				// The delete runs only when this activity's intent carried extras; otherwise the
				// dialog closes and nothing is removed.
				if(extras !=null)
				{	
					DBAdapter controller = new DBAdapter(getApplicationContext()); 
					Boolean b=controller.delete_Watersource(""+id);
					controller.close();
						// On failure the dialog stays open and a long toast asks the user to try
						// again.
						if(b!=true)
						{
							showToast("Failed to Delete Try again");
						}
						else{
							// Unlike showDialog, this path finishes the activity before reopening
							// FarmDetailsList on tab 2, so the deleted list is not left behind.
							finish();
							Intent in  = new Intent( getApplicationContext(),FarmDetailsList.class);						
							in.putExtra("FARM_ID", Farm_Id);
							in.putExtra("Client_Id", Client_Id);
							in.putExtra("tabIndex", 2);	
							in.putExtra("country", country_id);	
							startActivity(in);
							dialog.dismiss();
						}
				}
				else{
					dialog.dismiss();
					return;
					}	
			}
		});
		Button button2 = (Button) dialog.findViewById(R.id.Button01);  
		button2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {			
				dialog.dismiss();
			}
		});
		dialog.show();	
	}
	protected void showToast(String string) {
		Toast toast=Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG);
		toast.show();
		}
	/**
	 * Reuses the add layout prefilled with the current name; the original code and farm id are
	 * sent back unchanged, so an edit never moves a source to another farm or alters its code.
	 */
	protected void LoadAddDialog(final int id, String name, final String code, final String farmId) {
		final Dialog dialogFarmAdd = new Dialog(this);
		dialogFarmAdd.setContentView(R.layout.addwatersource);
		dialogFarmAdd.setTitle("Water Source Information");
		dialogFarmAdd.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		 Display display = getWindowManager().getDefaultDisplay(); 
		 int screenWidth = display.getWidth();
		 int screenHeight = display.getHeight();
		 lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
		 lp.width = screenWidth;
		 lp.height =screenHeight-50;
		 dialogFarmAdd.getWindow().setAttributes (lp);
		final EditText sourcename=(EditText)dialogFarmAdd.findViewById(R.id.txt_Water);
		sourcename.setText(name);
		final TextView nameError=(TextView)dialogFarmAdd.findViewById(R.id.ErrorWaterSourcedName);
		// Starts hidden so the error label only shows after an empty save.
		nameError.setVisibility(View.GONE);
		Button button1 = (Button) dialogFarmAdd.findViewById(R.id.btnAddWaterSource);   
		Button button2 = (Button) dialogFarmAdd.findViewById(R.id.btncloseWaterSource);
		
		button1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			final ProgressDialog progressDialog = new ProgressDialog(WaterSource.this);
				progressDialog.setMessage("Please Wait...");
				progressDialog.setCancelable(true);
				String SourceName=sourcename.getText().toString();
				if(SourceName.equals(""))
				{
					nameError.setVisibility(View.VISIBLE);
				}
				else{
					HashMap<String, String> queryValues = new HashMap<String, String>();
					// The ID key identifies which record updateSource changes; ISUPDATED is reset
					// to "0" on every edit, as on insert.
					queryValues.put("ID", ""+id);
					queryValues.put("SOURCE_CODE", code);
					queryValues.put("SOURCE_NAME", ConvertCase.initCap(SourceName));
					queryValues.put("FARM_ID", farmId+"");
					queryValues.put("ISUPDATED", "0");
					long Id=controller.updateSource(queryValues);
					controller.close();
					// A failed update shows an alert with an OK button that only closes the alert,
					// and the edit form stays open for another try.
					if(Id==-1){
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(WaterSource.this);
						alertDialog.setMessage("Failed to insert");
						alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});
						alertDialog.show();
						}
					else{
						showDialog( "Successfully saved",dialogFarmAdd);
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
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {                     
		// Back is handled on key down and consumed; other keys go on to the superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK )
		{
			onBackPressed();
			return true;
		}	
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		// Back closes this screen and opens FarmList with only the client and country ids; the
		// farm id is not passed on.
		finish();
		Intent in = new Intent(getApplicationContext(),FarmList.class);
		in.putExtra("Client_Id", Client_Id);	
		in.putExtra("country", country_id);	
		startActivity(in);
		}
	
}
