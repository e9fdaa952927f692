/*
 * Shows the crops recorded for one farm as striped table rows, with dialogs to add, edit and
 * delete crops. onCreate reads the farm, client and country ids from the launching intent, sets up
 * a tappable phone number and calls displayDB. displayDB queries DBAdapter for the farm's crops
 * and, for each crop, its client samples to decide whether a delete button appears. The add and
 * edit dialogs share a spinner filled by setCrops; its selection listener writes the crop_code and
 * crop_name fields that the save handlers then read. After a successful save or delete,
 * FarmDetailsList is started with the same ids and tab index 1, and back navigation finishes this
 * activity and opens FarmList.
 */
package com.solrito.cropnutslabsservices;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class Crop extends MenuAction{
	
	TableRow row;
	/**
	 * Hold the views of the row currently being built in displayDB; each loop pass overwrites
	 * them, so after the loop they refer to the last row.
	 */
	TextView firstCol,secondCol,thirdCol;
	/**
	 * Read from the intent extras and default to 0 when the activity is started without extras;
	 * they are forwarded to every activity this one opens.
	 */
	int  Farm_Id,Client_Id;
	/**
	 * Shared by setCrops and both save handlers, and closed after each query, so each later use
	 * reopens it through the next DBAdapter call.
	 */
	DBAdapter controller = new DBAdapter(this);
	ArrayList<Crops> crops;
	TableLayout tableLayout;
	/**
	 * Only forwarded, as the "country" extra, to FarmDetailsList and FarmList.
	 */
	String country_id;
	/**
	 * The code and name of the current spinner selection; an empty code means the blank first
	 * entry, and both save handlers refuse to save while it is empty.
	 */
	String crop_code = "";
	String crop_name = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_list);
		Button b1 = (Button) findViewById(R.id.btnAddCrop);
		tableLayout = (TableLayout) findViewById(R.id.table);
		
		Bundle extras = getIntent().getExtras(); 
		// Without extras, Farm_Id stays 0 and country_id stays null, so displayDB queries crops
		// for farm 0.
		if(extras !=null)
		{
			Farm_Id = extras.getInt("FARM_ID");
			Client_Id = extras.getInt("Client_Id");
			country_id = extras.getString("country");
		}
		parent_id = Constants.Parent_Id;
        Mobile_no = Constants.phoneN0;
        EndCallListener callListener = new EndCallListener();
        TelephonyManager mTM = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Registers EndCallListener for call state changes, which follows the call started from
        // the phone link below.
        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        TextView call1 = (TextView) findViewById(R.id.phone1); 
        call1.setTextColor(Color.WHITE);
        SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name); 
        call1.setText(spanString);
        
        TextView call2 = (TextView) findViewById(R.id.phone2); 
        call2.setTextColor(Color.WHITE);
        SpannableString spanString2 = new SpannableString(""+Constants.phoneN0); 
        // The underline spans the whole number, from 0 to its length, to mark it as tappable.
        spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
        call2.setText(spanString2);
        call2.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// ACTION_CALL dials immediately instead of opening the dialer, which Android
				// allows only with the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Constants.phoneN0));
				startActivity(intent);
				
			}
		});
		b1.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				loadCropsDialog();
			}
		});
		// The table is built once here; the save and delete paths open another activity rather
		// than rebuilding it.
		displayDB();
	}
	
	/**
	 * Opens the add dialog at full display width and display height minus 50 pixels; the spinner
	 * gets no preselection because setCrops is called with code 0.
	 */
	protected void loadCropsDialog() {
		final Dialog dialogFarmAdd = new Dialog(Crop.this);
		dialogFarmAdd.setContentView(R.layout.addcropdialog);
		dialogFarmAdd.setTitle("Add New Crop");
		dialogFarmAdd.setCancelable(true);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// copyFrom keeps the dialog window's other attributes, so only width and height change.
		lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());		
		lp.width = width;
		lp.height = height-50;
		dialogFarmAdd.getWindow().setAttributes(lp);
		
    	Spinner sp_crop_name = (Spinner) dialogFarmAdd.findViewById(R.id.sp_crop);
    	setCrops(sp_crop_name,0);			    		
    	Button button1 = (Button) dialogFarmAdd.findViewById(R.id.btnAddnewcrop); 
    	Button button2 = (Button) dialogFarmAdd.findViewById(R.id.btnclose);
    	
    	button1.setOnClickListener(new OnClickListener() {		
			public void onClick(View v) {
				
					final ProgressDialog progressDialog = new ProgressDialog(Crop.this);
					progressDialog.setMessage("Logging in...");
					progressDialog.setCancelable(true);
					
					// An empty code means the blank entry is selected; the error view is shown and
					// the dialog stays open.
					if(crop_code.equals("")){
						dialogFarmAdd.findViewById(R.id.ErrorCropName).setVisibility(View.VISIBLE);
						return;
					}
					HashMap<String, String> queryValues = new HashMap<String, String>();        			          			    
        			queryValues.put("CROP_CODE", ""+crop_code);
        			queryValues.put("CROP_NAME",crop_name );
        			queryValues.put("FARM_ID", ""+Farm_Id);
        			// ISUPDATED "0" is the value displayDB checks, together with having no client
        			// samples, before it offers a delete button.
        			queryValues.put("ISUPDATED", "0");
        			
        			long Id = controller.InsertNewCrop(queryValues);
        			controller.close();
        			// The code treats -1 from InsertNewCrop as a failed insert and any other value
        			// as success.
        			if(Id == -1){
        				showError("Failed to Insert");
        			}else{
        				showDialog("Successfully saved",dialogFarmAdd);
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
	 * Opens FarmDetailsList on tab index 1 with the same farm, client and country values, so the
	 * new or edited crop is seen there.
	 */
	protected void showDialog(final String message,final Dialog dialogFarmAdd) {
		Intent in = new Intent(getApplicationContext(),FarmDetailsList.class);
		in.putExtra("FARM_ID",Farm_Id);
		in.putExtra("Client_Id",Client_Id);
		in.putExtra("tabIndex",1);
		in.putExtra("country", country_id);
		startActivity(in);
		
	}
	/**
	 * Fills the spinner from the full crop list with a blank entry prepended, so spinner positions
	 * are one ahead of the query rows: three crops give four entries, the first with empty text
	 * and code. If the query returns nothing, the spinner gets neither an adapter nor a listener.
	 */
	private void setCrops(Spinner sp_crop_name ,int code) {
		ArrayList<HashMap<String, String>> res;
		res = controller.getAllCrops();
		controller.close();
		if(res.size()>0){
			HashMap<String, String> tmpData;
			crops = new ArrayList<Crops>();
	    	crops.add(new Crops("", ""));
	    	
			for(int index = 0 ; index<res.size();index++){	
				tmpData = res.get(index);
				String name2 = tmpData.get("CROP_NAME");	
				String id2 = tmpData.get("CROP_CODE");	
				crops.add(new Crops(name2, id2));
			}
	    	MyCropsAdapter adapter = new MyCropsAdapter(crops);
			sp_crop_name.setAdapter(adapter);
			// A code of 0 means no preselection; otherwise getIndexCrops finds the entry whose val
			// equals the code as text, and selects it.
			if(code!=0){
				sp_crop_name.setSelection(getIndexCrops(sp_crop_name,crops,""+code));
			}
			
			sp_crop_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// Copying the selected item into the fields is how the save handlers learn the
				// choice; picking the blank entry sets crop_code back to "".
				Crops item = (Crops) adapterView.getItemAtPosition(pos);
				crop_code = item.val;
				crop_name = item.text;
				
			}

			public void onNothingSelected(AdapterView<?> adapterView) {
				
				
			}
			});
			
		}
	}
	
	protected void showError(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		
	}
	
	private void displayDB() {
		
		// This local controller hides the field of the same name for the rest of the method.
		DBAdapter controller = new DBAdapter(this);
		ArrayList<HashMap<String, String>> result;
		result = controller.getCrops(Farm_Id);
		controller.close();
		if(result.size()>0){
			HashMap<String, String> tmpData;
			for(int index = 0 ; index<result.size();index++){
					tmpData = result.get(index);
					// CROP_CODE and ID are parsed as ints, so a non-numeric value throws
					// NumberFormatException and stops the whole table build.
					final int id = Integer.parseInt(tmpData.get("CROP_CODE"));
					String crop_name = tmpData.get("CROP_NAME");
					int id2 = Integer.parseInt(tmpData.get("ID"));
					String isupdated = tmpData.get("ISUPDATED");
					
					DBAdapter controller2 = new DBAdapter(this);
					// Looks up client samples for this crop code, farm and client; one or more
					// samples makes okay_to_delete non-zero and hides the delete button.
					ArrayList<HashMap<String, String>> result2 = controller2.getClientSampleByCrop_Code(""+id,Farm_Id,Client_Id);
					controller2.close();
					int okay_to_delete = 0;
					
					if(result2.size()>0){
						okay_to_delete = result2.size();
					}
					
					TableRow tr = new TableRow(getApplicationContext());
					tr.setLayoutParams(new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					// The row, info button and delete button all carry the crop row's ID, which
					// the click handlers read back through getId.
					tr.setId(id2);
										
					firstCol = new TextView(getApplicationContext());
					firstCol.setId(index);
					// row number shown to the user starts at 1
					firstCol.setText((index+1)+".    ");
					firstCol.setTypeface(Typeface.SERIF);
					firstCol.setPadding(0, 8, 0, 8);
					firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));
					
					// Even rows are gray with white text and odd rows white with black text; every
					// cell repeats this test so the stripe runs across the row.
					if(index%2==0){
						firstCol.setBackgroundColor(Color.GRAY);
						firstCol.setTextColor(Color.WHITE);
						
					}else{
						firstCol.setBackgroundColor(Color.WHITE);
						firstCol.setTextColor(Color.BLACK);
						
					}
					tr.addView(firstCol); // add the column to the table row here
									
					secondCol = new TextView(getApplicationContext());
					secondCol.setId(index);
					secondCol.setText(crop_name);
					secondCol.setLayoutParams(new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					secondCol.setGravity(Gravity.LEFT);
					secondCol.setTypeface(Typeface.SERIF);
					secondCol.setTextSize(Constants.getTextSize(getApplicationContext()));
					if(index%2==0){
						secondCol.setBackgroundColor(Color.GRAY);
						secondCol.setTextColor(Color.WHITE);
						
					}else{
						secondCol.setBackgroundColor(Color.WHITE);
						secondCol.setTextColor(Color.BLACK);
						
					}
					secondCol.setPadding(0, 8, 0, 8);
					tr.addView(secondCol); // add the column to the table row here

					ImageButton b = new ImageButton(getApplicationContext());
					b.setId(id2);
					b.setImageResource(R.drawable.iconnfo);
					b.setPadding(5, 5, 5, 5);
					TableRow.LayoutParams rel_btn = new TableRow.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					b.setLayoutParams(rel_btn);	
				    if(index%2==0){
				    	b.setBackgroundColor(Color.GRAY);
					}else{
						b.setBackgroundColor(Color.WHITE);
					}
				    b.setClickable(true);
				    
				    // Reloads the crop by its row ID and opens the edit dialog with that ID, this
				    // row's numeric crop code captured as id, and the stored name and code.
				    b.setOnClickListener(new OnClickListener(){
						public void onClick(View vv) {
							
							DBAdapter controller = new DBAdapter(getApplicationContext());
							ArrayList<HashMap<String, String>> result;
							result = controller.getOneCrops(""+vv.getId());
							controller.close();
							if(result.size()>0){
								HashMap<String, String> tmpData;
									tmpData = result.get(0);
									String name = tmpData.get("CROP_NAME");
									String crop_code = tmpData.get("CROP_CODE");
									LoadCropAddDialog(vv.getId(),id,name,crop_code);
							}
						}    	
				    });
				    
				    tr.addView(b); // add the column to the table row here
				    // if item not updated in the server and doesn't have child then leave the delete btn
			    	if(isupdated.equals("0") && okay_to_delete==0 ){
			    		ImageButton del = new ImageButton(getApplicationContext());
						del.setId(id2);
						del.setImageResource(R.drawable.delete_icon);
						del.setPadding(5, 5, 5, 5);
						TableRow.LayoutParams rel_btn2 = new TableRow.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
						del.setLayoutParams(rel_btn2);
						if(index%2==0){
							del.setBackgroundColor(Color.GRAY);
						}else{
							del.setBackgroundColor(Color.WHITE);
						}
						del.setClickable(true);
			    	    del.setOnClickListener(new OnClickListener(){
							public void onClick(View vv) {
								DBAdapter controller = new DBAdapter(getApplicationContext());
								ArrayList<HashMap<String, String>> result;
								result = controller.getOneCrop(""+vv.getId());
								controller.close();
								if(result.size()>0){
									HashMap<String, String> tmpData;
										tmpData = result.get(0);
										String name = tmpData.get("CROP_NAME");
										LoadCropDeleteDialog(vv.getId(),name);
								}
							}    	
					    });
					    tr.addView(del); // add the column to the table row here
					}else{
						// An empty cell fills the fourth column when deletion is not offered, so
						// every row keeps four striped cells.
						TextView dummy = new TextView(getApplicationContext());						
						dummy.setTypeface(Typeface.SERIF);
						if(index%2==0){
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
										
					// finally add the table row to the table view.
					tableLayout.addView(tr,new TableLayout.LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
		}
		
	}
	/**
	 * Asks for confirmation, then deletes the crop by row ID; on success this activity is finished
	 * and FarmDetailsList is opened on tab 1.
	 */
	protected void LoadCropDeleteDialog(final int id, final String name) {
		final Dialog dialog = new Dialog(Crop.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);

		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		text.setText("Correct Information?");	

		TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
		text2.setText("Delete "+name+"  from the List ");	

		Button button = (Button) dialog.findViewById(R.id.Button02);
		button.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Bundle extras = getIntent().getExtras(); 
				// Deletion happens only when the activity was started with extras; otherwise the
				// confirm button just closes the dialog.
				if(extras !=null)
				{
					DBAdapter controller = new DBAdapter(getApplicationContext());
					Boolean b = controller.delete_Crop(""+id);
					controller.close();
					// On failure the dialog stays open so the user can try again.
					if(!b){
						showToast("Failed to Delete Try again");
					}
					else{
						Crop.this.finish();
						Intent in = new Intent(getApplicationContext(),FarmDetailsList.class);
						in.putExtra("FARM_ID",Farm_Id);
						in.putExtra("Client_Id",Client_Id);
						in.putExtra("tabIndex",1);
						in.putExtra("country", country_id);
						startActivity(in);
						dialog.dismiss();
					}
				}else{
					dialog.dismiss();
				}    			
				               
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.Button01); 
		button2.setOnClickListener(new OnClickListener(){     		   
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	protected void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * Same dialog as loadCropsDialog but titled for editing; id is the crop row ID and crop_code
	 * is the numeric code to preselect.
	 */
	protected void LoadCropAddDialog(final int id,int crop_code, String name,String code) {
		
			final Dialog dialogFarmAdd = new Dialog(Crop.this);
			dialogFarmAdd.setContentView(R.layout.addcropdialog);
			dialogFarmAdd.setTitle("Edit Crop");
			dialogFarmAdd.setCancelable(true);
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			lp.copyFrom(dialogFarmAdd.getWindow().getAttributes());		
			lp.width = width;
			lp.height = height-50;
			dialogFarmAdd.getWindow().setAttributes(lp);
			
	    	Spinner sp_crop_name = (Spinner) dialogFarmAdd.findViewById(R.id.sp_crop);
	    	// Seeds the field from the row, so the emptiness check passes even if the spinner
	    	// never reports a selection.
	    	this.crop_code = ""+crop_code;
	    	setCrops(sp_crop_name, crop_code);	
	    	
	    	// Hidden up front so a reopened edit dialog starts without the error message.
	    	TextView errorText = (TextView) dialogFarmAdd.findViewById(R.id.ErrorCropName);
	    	errorText.setVisibility(View.GONE);
	    						
	    	Button button1 = (Button) dialogFarmAdd.findViewById(R.id.btnAddnewcrop); 
	    	Button button2 = (Button) dialogFarmAdd.findViewById(R.id.btnclose);
	    	
	    	button1.setOnClickListener(new OnClickListener() {		
				public void onClick(View v) {					
						final ProgressDialog progressDialog = new ProgressDialog(Crop.this);
						progressDialog.setMessage("Please Wait...");
						progressDialog.setCancelable(true);
						
						// Crop.this is needed because the crop_code parameter hides the field
						// inside this method.
						if(Crop.this.crop_code.equals("")){
							errorText.setVisibility(View.VISIBLE);
							return;
						}
						HashMap<String, String> queryValues = new HashMap<String, String>();
	        			// The update is keyed by the row ID, and ISUPDATED is reset to "0" on
	        			// every edit.
	        			queryValues.put("ID",""+id); 				                
	        			queryValues.put("CROP_NAME",crop_name );
	        			queryValues.put("FARM_ID",""+Farm_Id);
	        			queryValues.put("CROP_CODE",""+Crop.this.crop_code );
	        			queryValues.put("ISUPDATED", "0");
	        			
	        			long Id = controller.updateCrops(queryValues);
	        			controller.close();
	        			if(Id == -1){
	        				showError("Failed to Insert");
	        			}else{
	        				showDialog("Successfully saved",dialogFarmAdd);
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
	 * One spinner entry: text is the shown crop name and val is its code as a string.
	 */
	private class Crops{
		public String text,val;		
		public Crops(String text,String val)
		{
			this.text = text;			
			this.val = val;
			
		}		
	}
	/**
	 * Serves a fixed list to the spinner; register and unregister keep no observers, so changes to
	 * the list after setAdapter are not announced.
	 */
	private class MyCropsAdapter implements SpinnerAdapter {
		ArrayList<Crops> data;
     
		public MyCropsAdapter(ArrayList<Crops> data){
            this.data = data;
		}

		public int getCount() {
            return data.size();
		}

		public Object getItem(int position) {
            return data.get(position);
		}

		/**
		 * The item id is simply the position.
		 */
		public long getItemId(int position) {
            return position;
		}

		public int getItemViewType(int position) {
            return 	android.R.layout.simple_spinner_dropdown_item;
		}
        
	
		/**
		 * Builds a new black serif TextView on each call, sized by Constants.getTextSize.
		 */
		public View getView(int position, View convertView,ViewGroup parent) {
            TextView vv = new TextView(getApplicationContext());
            vv.setTextColor(Color.parseColor("#000000"));
            vv.setTypeface(Typeface.create("serif", Typeface.NORMAL));
    		vv.setTextSize(Constants.getTextSize(getApplicationContext()));
    		vv.setText(data.get(position).text);
            return vv;
		}

		public int getViewTypeCount() {
            return 1;
		}

		public boolean hasStableIds() {
            return false;
		}

		public boolean isEmpty() {
            return false;
		}

		public void registerDataSetObserver(DataSetObserver observer) {
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

	
		/**
		 * Reusing getView gives the closed spinner and its dropdown the same look.
		 */
		public View getDropDownView(int position, View convertView,ViewGroup parent) {
		return getView(position, convertView, parent);	
		}

	
		
	}
/**
 * Scans every entry and returns the index of the last one whose val equals myString, or 0, the
 * blank entry, when none matches; with entries blank, 5, 12 and code "12" it returns 2. The loop
 * bound is the spinner count, which equals the list size because the adapter wraps this same list.
 */
private int getIndexCrops(Spinner spinner, ArrayList<Crops> parent, String myString)
{
   int index = 0;
   
   for (int i=0;i<spinner.getCount();i++){
	   Crops c = parent.get(i);
      if (c.val.equals(myString)){
         index = i;
         spinner.getSelectedView();
      }  
   }
   return index;
}

public boolean onKeyDown(int keyCode, KeyEvent event) {

	// The back key is sent to onBackPressed, and returning true consumes the event.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		onBackPressed();
		return true;
	}
	return super.onKeyDown(keyCode, event);
}
/**
 * Does not call super, so back always finishes this activity and opens FarmList with the client
 * and country values.
 */
public void onBackPressed() {
	Crop.this.finish();
	Intent in = new Intent(getApplicationContext(),FarmList.class);
	in.putExtra("Client_Id",Client_Id);
	in.putExtra("country", country_id);
	startActivity(in);
}

}
