/*
 * Shows the fields of one farm as a striped table and lets the user add, rename or delete a field,
 * or call a contact number. onCreate reads the farm, client and country from the launching intent,
 * wires the buttons, and calls displayDB, which reads the farm's fields through DBAdapter and
 * builds one row per field. Adding and editing go through two LoadFieldAddDialog overloads. Both
 * write through the shared controller field and then open FarmDetailsList on tab 0 with the same
 * extras, as the delete dialog does after a successful delete. Farm_Id, Client_Id and country_id
 * are the shared state carried into every screen this activity starts.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Field extends MenuAction{
	/**
	 * Filled from the intent extras in onCreate. They stay 0 when the intent carries no extras,
	 * and are forwarded to FarmDetailsList and FarmList.
	 */
	int Client_Id,Farm_Id;
	/**
	 * Activity-wide adapter used by both dialog save handlers, while displayDB and the row buttons
	 * each open their own adapter.
	 */
	DBAdapter controller = new DBAdapter(this);
	/**
	 * firstCol and secondCol are reassigned for every row in displayDB, so afterwards they refer
	 * only to the last row's views.
	 */
	TextView firstCol,secondCol,thirdCol;
	TableLayout tableLayout;
	TableRow row;
	/**
	 * country_id holds the "country" extra and is passed on unchanged to every activity started
	 * from here.
	 */
	String Mobile_No,country_id;
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.field_list);
		tableLayout = (TableLayout)findViewById(R.id.table);
		Button button1=(Button) findViewById(R.id.btnAddFields);
		// Extras are read once here. When they are null, Farm_Id stays 0 and displayDB queries
		// fields for farm 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Farm_Id = extras.getInt("FARM_ID");
			Client_Id = extras.getInt("Client_Id");
			country_id = extras.getString("country");
		}
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0; 
		//call detail
		EndCallListener callListener = new EndCallListener();
	    TelephonyManager mTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	  	
		/*
		 *call phone no to agromist
		 */
		TextView call1=(TextView)findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		call1.setText(spanString);
		TextView call2=(TextView)findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		// Concatenating with "" turns the phone value into a String, and the underline spanning
		// its full length marks the number as tappable.
		SpannableString spanString1 = new SpannableString(""+Constants.phoneN0);
		spanString1.setSpan(new UnderlineSpan(), 0, spanString1.length(), 0);
		call2.setText(spanString1);
		call2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// ACTION_CALL places the call directly rather than opening the dialer, which on
				// Android requires the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Constants.phoneN0));
				startActivity(intent);
			}
			});
		button1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				LoadFieldAddDialog();
			}
			
		});
		// The table is filled once per onCreate. Later adds, edits and deletes open another
		// activity instead of refreshing this table in place.
		displayDB();
	}
	/**
	 * Opens a near-full-screen dialog for a new field. Saving inserts a row with a null
	 * FIELD_CODE, ISUPDATED "0" and the current Farm_Id.
	 */
	protected void LoadFieldAddDialog() {
		
		final Dialog dialogFarmAdd = new Dialog(Field.this);
		dialogFarmAdd.setContentView(R.layout.addfielddialog);
		dialogFarmAdd.setTitle("Add New Field");
		dialogFarmAdd.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Display display = getWindowManager().getDefaultDisplay(); 
		// The dialog takes the full screen width and the height minus 50 pixels. For example, a
		// 480x800 display gives a 480x750 dialog.
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
		lp.width = screenWidth;
		lp.height = screenHeight-50;
		dialogFarmAdd.getWindow().setAttributes(lp);
		
		final EditText fieldname=(EditText) dialogFarmAdd.findViewById(R.id.txt_field);
		
		final TextView ErrorFieldName=(TextView) dialogFarmAdd.findViewById(R.id.ErrorFieldName);
		
		Button button1=(Button) dialogFarmAdd.findViewById(R.id.btnAddFarm);
		Button button2=(Button) dialogFarmAdd.findViewById(R.id.btnclose);
		
		
		button1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				final ProgressDialog progressDialog=new ProgressDialog(Field.this);
				progressDialog.setMessage("Logging in...");
				progressDialog.setCancelable(true);
				
				String fieldName=fieldname.getText().toString();
				
				
				// An empty name only shows the error label and nothing is saved. A name made only
				// of spaces is not empty here, so it is accepted.
				if(fieldName.equals("")){
					ErrorFieldName.setVisibility(View.VISIBLE);
				}
				else{
					HashMap<String, String> queryValues = new HashMap<String, String>();
					queryValues.put("FIELD_CODE",null);
					queryValues.put("FIELD_NAME",ConvertCase.initCap(fieldName));
					queryValues.put("FARM_ID",""+Farm_Id);
					queryValues.put("ISUPDATED","0");
					
					 // A result of -1 from InsertNewFields is treated as failure, and any other
					 // value as a successful insert.
					 long Id=controller.InsertNewFields(queryValues);
					// The shared adapter is closed after each save, and the same instance is used
					// again on the next save.
					controller.close();
					if(Id==-1){
						showError("Failed to Insert");
					}
					else{
							showDialog("Successfully saved",dialogFarmAdd);	
					}
					
				}
				
			}
			
		});
		button2.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				dialogFarmAdd.dismiss();
			}
			
		});
		
		
		
		dialogFarmAdd.show();
	}
	/**
	 * Shows a cancellable alert with the given message and a single OK button that only closes it.
	 */
	protected void showError(String string) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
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
	 * Does not display the message argument. It starts FarmDetailsList on tab 0 with the farm,
	 * client and country extras, then dismisses the given dialog.
	 */
	private void showDialog(String string, final Dialog dialogFieldAdd) {
		Intent in = new Intent(getApplicationContext(),FarmDetailsList.class);
		in.putExtra("FARM_ID", Farm_Id);
		in.putExtra("Client_Id", Client_Id);
		in.putExtra("tabIndex", 0);
		in.putExtra("country", country_id);
		startActivity(in);
		dialogFieldAdd.dismiss();
	}
/**
 * Builds one TableRow per field: a row number, the name, an info button, and either a delete
 * button or an empty filler cell.
 */
private void displayDB() {
	final DBAdapter controller = new DBAdapter(this);
	
	ArrayList<HashMap<String, String>> result = controller
			.getFields(Farm_Id);
	controller.close();
	if (result.size() > 0) {
		for (int i = 0; i < result.size(); i++) {

			

			HashMap<String, String> tmpData = result.get(i);
			
			// ID must parse as an int. It becomes the buttons' view ids, which the click handlers
			// read back to look up the field.
			final int id = Integer.parseInt(tmpData.get("ID"));
			String name=tmpData.get("FIELD_NAME");
			
			int Field_Code;
			// Field_Code decides whether delete is offered. A stored FIELD_CODE is parsed as a
			// number. When it is null or empty, the count of samples for this field id is used
			// instead, so 3 samples give 3 and no delete button.
			String fieldCode=tmpData.get("FIELD_CODE");
			
			/*
			 * check if the there is any sample in the particular field
			 * if any sample is there we have to avoid the delete option
			 */
			if((fieldCode==null) || (fieldCode.equalsIgnoreCase(""))){
				
    			DBAdapter controller2 = new DBAdapter(this);
    			
    			ArrayList<HashMap<String, String>> result2 = controller2.getClientSampleByFieldId(id);
    			controller2.close();
    			if (result2.size() > 0) {
    				Field_Code=result2.size();
    			}
    			else{
    				Field_Code=0;
    			}
			}
			else{
				// A non-numeric FIELD_CODE makes parseInt throw NumberFormatException here.
				Field_Code=Integer.parseInt(fieldCode);
			}
			
			TableRow tr = new TableRow(getApplicationContext());
			tr.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.FILL_PARENT,
					TableRow.LayoutParams.FILL_PARENT));
			
			
			firstCol = new TextView(getApplicationContext());
			// The first two cells of a row share the list index as their id. Only the buttons
			// carry the database id.
			firstCol.setId(i);
			firstCol.setText((i + 1) + ".    ");
			firstCol.setTypeface(Typeface.SERIF);
			firstCol.setPadding(0, 8, 0, 8);
			firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));
			
			// Even indexes get gray with white text and odd ones white with black, so the stripes
			// start gray on the first row.
			if (i % 2 == 0){
				firstCol.setBackgroundColor(Color.GRAY);
				firstCol.setTextColor(Color.WHITE);
			}
				else{
				firstCol.setBackgroundColor(Color.WHITE);
				firstCol.setTextColor(Color.BLACK);
				}
			tr.addView(firstCol);
			
			
			secondCol = new TextView(getApplicationContext());
			secondCol.setId(i);
			secondCol.setText(name);
			secondCol.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,TableRow.LayoutParams.FILL_PARENT));
			secondCol.setGravity(Gravity.LEFT);
			secondCol.setTypeface(Typeface.SERIF);
			
			
			if (i % 2 == 0){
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
			
			ImageButton infoButton = new ImageButton(getApplicationContext());
			infoButton.setId(id);
			infoButton.setImageResource(R.drawable.iconnfo);
			infoButton.setPadding(5, 5, 5, 5);

			TableRow.LayoutParams rel_btn = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			infoButton.setLayoutParams(rel_btn);
			
			if (i % 2 == 0){
				infoButton.setBackgroundColor(Color.GRAY);
			}
				else{
				
				infoButton.setBackgroundColor(Color.WHITE);
				}
			
			
			infoButton.setClickable(true);

			infoButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					// Reloads the field by the id stored on the clicked view and opens the edit
					// dialog with its values. Nothing happens if no row is found.
					DBAdapter controller = new DBAdapter(
							getApplicationContext());
					ArrayList<HashMap<String, String>> result = controller
							.getOneFields(view.getId()+"");
					controller.close();
					if (result.size() > 0) {
						HashMap<String, String> tmpData = result.get(0);
						String name=tmpData.get("FIELD_NAME");
						String code=tmpData.get("FIELD_CODE");
						String farm_id=tmpData.get("FARM_ID");
						LoadFieldAddDialog(view.getId(),name,code,farm_id);	
						}
					}
				});
			tr.addView(infoButton);
    		
    		
    		// Delete is offered only when the value is zero or negative, meaning no stored code
    		// and no samples, or a stored code that is not positive.
    		if(Field_Code<=0){
    			
    		ImageButton del = new ImageButton(getApplicationContext());
			del.setId(id);
			del.setImageResource(R.drawable.delete_icon);
			del.setPadding(5, 5, 5, 5);

			TableRow.LayoutParams rel_btn2 = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
			del.setLayoutParams(rel_btn2);
			
			if (i % 2 == 0){
				del.setBackgroundColor(Color.GRAY);
			}
				else{
				
				del.setBackgroundColor(Color.WHITE);
				}
            
            del.setClickable(true);

    			del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					
					DBAdapter controller = new DBAdapter(
							getApplicationContext());
					ArrayList<HashMap<String, String>> result = controller
							.getOneFields(view.getId()+"");
					controller.close();
					if (result.size() > 0) {
						HashMap<String, String> tmpData = result.get(0);
						String name=tmpData.get("FIELD_NAME");
						String code=tmpData.get("FIELD_CODE");
						String farmId=tmpData.get("FARM_ID");
						LoadFieldDeleteDialog(view.getId(),name,code);	
					}
				}
			});
    			tr.addView(del);
    			}
    		else{
				// The filler keeps the cell count and stripe colour the same as in rows that show
				// a delete button.
				TextView dummy = new TextView(getApplicationContext());
				dummy.setTypeface(Typeface.SERIF);
				if (i % 2 == 0){
					dummy.setBackgroundColor(Color.GRAY);
					dummy.setTextColor(Color.WHITE);
				}
					else{
					dummy.setBackgroundColor(Color.WHITE);
					dummy.setTextColor(Color.BLACK);
					}
				
				dummy.setPadding(0, 8, 0, 8);
				dummy.setTextSize(Constants.getTextSize(getApplicationContext()));
				tr.addView(dummy);
			}
    		

			tableLayout.addView(tr, new TableLayout.LayoutParams(
					TableLayout.LayoutParams.FILL_PARENT,
					TableLayout.LayoutParams.FILL_PARENT));
		}
	} 
}
/**
 * Confirmation dialog for one field: Button02 deletes it by id, and Button01 only dismisses.
 */
private void LoadFieldDeleteDialog(final int id, String name, String code) {
	final Dialog dialog = new Dialog(Field.this);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.setContentView(R.layout.custom_dialog);
	dialog.setCancelable(true);
	TextView text = (TextView) dialog.findViewById(R.id.TextView01);
	text.setText("Correct Information?");

	TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
	text2.setText("Delete "+name+"  from the List ");

	Button Button02 = (Button) dialog.findViewById(R.id.Button02);
	
	Button02.setOnClickListener(new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			// The delete runs only if this activity was started with extras. Otherwise the dialog
			// just closes.
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				
				//delete the row from the database and reload the list activity
				DBAdapter controller = new DBAdapter(getApplicationContext());
				Boolean deleted=controller.delete_Field(id+ "");
				controller.close();
				if (!deleted) {
					showToast("Failed to Delete Try again");
					
				}  else {
					// On success this activity finishes and FarmDetailsList opens on tab 0. On
					// failure a toast is shown and the dialog stays open.
					finish();
					Intent in = new Intent(getApplicationContext(),FarmDetailsList.class);
					in.putExtra("FARM_ID", Farm_Id);
					in.putExtra("Client_Id", Client_Id);
					in.putExtra("tabIndex", 0);
					in.putExtra("country", country_id);
					startActivity(in);
					dialog.dismiss();
					}
				} else {
					dialog.dismiss();
				}
			
		}

	});
	Button  Button01= (Button) dialog.findViewById(R.id.Button01);
	Button01.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			dialog.dismiss();
		}
		
	});
	dialog.show();
	
}
protected void showToast(String string) {
	Toast.makeText(getApplicationContext(), string,Toast.LENGTH_LONG).show();
	
}
/**
 * Edit variant using the same layout, prefilled with the field's name. Saving calls updateFields
 * with the same id, code and farm id, so only the name changes.
 */
private void LoadFieldAddDialog(final int fieldId, String fieldName,String fieldCode,String farmId) {
	
	final Dialog dialogFarmAdd = new Dialog(Field.this);
	dialogFarmAdd.setContentView(R.layout.addfielddialog);
	dialogFarmAdd.setTitle("Field Information");
	dialogFarmAdd.setCancelable(true);
	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	Display display = getWindowManager().getDefaultDisplay(); 
	int screenWidth = display.getWidth();
	int screenHeight = display.getHeight();
	lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());
	lp.width = screenWidth;
	lp.height = screenHeight-50;
	dialogFarmAdd.getWindow().setAttributes(lp);
	
	final EditText fieldname=(EditText) dialogFarmAdd.findViewById(R.id.txt_field);
	fieldname.setText(fieldName);
	
	final TextView nameError=(TextView) dialogFarmAdd.findViewById(R.id.ErrorFieldName);
	nameError.setVisibility(View.GONE);
	
	
	Button button1=(Button) dialogFarmAdd.findViewById(R.id.btnAddFarm);
	Button button2=(Button) dialogFarmAdd.findViewById(R.id.btnclose);
	
	//this id need to initialise to use within onclick event
	final String farm_id = farmId;
	//this code need to initialise to use within onclick event
	final String code = fieldCode;
	
	button1.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			final ProgressDialog progressDialog=new ProgressDialog(Field.this);
			progressDialog.setMessage("Please Wait...");
			progressDialog.setCancelable(true);
			
			String fieldName=fieldname.getText().toString();
			
			
			if(fieldName.equals("")){
				nameError.setVisibility(View.VISIBLE);
			}
			else{
				HashMap<String, String> queryValues = new HashMap<String, String>();
				queryValues.put("ID", ""+fieldId);
				queryValues.put("FIELD_CODE",code);
				queryValues.put("FIELD_NAME", ConvertCase.initCap(fieldName));
				queryValues.put("FARM_ID",""+farm_id);
				queryValues.put("ISUPDATED","0");
				
				// A result of -1 from updateFields is treated as failure and shown with the same
				// message as a failed insert.
				long Id=controller.updateFields(queryValues);
				controller.close();
				if(Id==-1){
					showError("Failed to Insert");
				}
				else{
					
					showDialog("Successfully saved",dialogFarmAdd);
				}
				
			}
			
		}
		
	});
	button2.setOnClickListener(new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			
			dialogFarmAdd.dismiss();
		}
		
	});
	
	
	
	dialogFarmAdd.show();
}
/**
 * Back calls onBackPressed and is consumed; other keys go on to the superclass.
 */
public boolean onKeyDown(int keyCode, KeyEvent event) 
{
    //Handle the back button
    if(keyCode == KeyEvent.KEYCODE_BACK)
    {
    	onBackPressed();
    	return true;
    }
    return super.onKeyDown(keyCode, event);
}  
/**
 * Closes this screen and opens FarmList for the same client and country rather than returning to
 * whatever screen came before.
 */
public void onBackPressed() {
	finish();
	Intent in = new Intent(getApplicationContext(),FarmList.class);
	in.putExtra("Client_Id", Client_Id);
	in.putExtra("country", country_id);
	startActivity(in);
}
}
