/*
 * Lists the samples awaiting payment as checkable rows and passes the chosen farmer ids on to
 * Payment. onCreate sets up the contact banner and the add button, then calls displayListView.
 * displayListView reads rows from DBAdapter, turns each row into a Detail and hands the list to
 * MyCustomAdapter. Checkbox clicks write straight into those shared Detail objects. The add button
 * later walks the adapter's list, collects the selected ids and names, and passes them to
 * showAlertView. Back navigation closes this screen and reopens AddViewSamples with this tab's
 * index.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Samples_To_Pay extends MenuAction {

	long Login_Id;
	long Client_Id;
	
	Button button1,btnAdd;
	
	String Batch_Code;
	String SampleBatch_Code;
	String Sample_Code;
	
	String AnalysisDt_Id;
	String Analysis_Name;
	String AgentBatch_Id;
	ListView listView;
    
	ArrayList<String> Analysis_Id_List;

	/**
	 * Set to true whenever any row checkbox is clicked, and reset to false in onCreate and on
	 * every resume.
	 */
	boolean checked=false;
	
	TextView txtEmpty;
	/**
	 * Assigned only when displayListView finds rows, so it stays null for an empty result.
	 */
	MyCustomAdapter dataAdapter = null;
	String Mobile_No="";
	
	
	/**
	 * Built with this activity as context during field initialisation; displayListView queries it
	 * once and then closes it.
	 */
	DBAdapter controller = new DBAdapter(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.samples_to_pay);
		
		checked=false;
		
		btnAdd = (Button) findViewById(R.id.btnAdd);
		listView = (ListView) findViewById(R.id.listview);
		txtEmpty=(TextView)findViewById(R.id.txtEmpty);
		
		txtEmpty.setVisibility(View.GONE);
		/*
		 * Bundle parameters
		 */
		Bundle extras = getIntent().getExtras();
		
		if (extras != null)
		{
			Analysis_Name=extras.getString("Analysis_Name");
		} // if
		
		// Copies the shared parent id and contact number from Constants into inherited fields
		// before the list is built.
		parent_id=Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;
		
		
		
		
		//Listen for call state changes
        EndCallListener callListener = new EndCallListener();
        // Registers callListener for call-state changes, which the tel link below can set off.
        TelephonyManager mTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE); 
		
        
        //show agromist name and underlined phone number
        TextView call1 = (TextView)findViewById(R.id.phone1);  
 		call1.setTextColor(Color.WHITE);
  	    // The first line is plain text, while the number below gets an underline so it reads as a
  	    // tappable link.
  	    SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
  	    call1.setText(spanString);
        
  	    TextView call2 = (TextView)findViewById(R.id.phone2);  
 		call2.setTextColor(Color.WHITE);
  	    spanString = new SpannableString((Constants.phoneN0+""));
  	    // The span runs from 0 to the full length, so every character of the number is underlined.
  	    spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
  	    call2.setText(spanString);
  	    
  	    call2.setOnClickListener(new OnClickListener() {
 			
 			public void onClick(View arg0) {
 				// ACTION_CALL places the call at once instead of opening the dialer, and Android
 				// requires the call-phone permission for it.
 				Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
 				startActivity(callIntent);
 			}
 		}); 

        btnAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                			
                			// Gathers one " > name" line per selected row; an empty buffer later
                			// tells showAlertView that nothing was ticked.
                			StringBuffer responseText = new StringBuffer();
                			
            				// A null adapter means displayListView found no rows.
            				if(dataAdapter!=null)
            				{
            					//show from array list
            						ArrayList<Detail> countryList = dataAdapter.countryList;
            						List<String> list = new ArrayList<String>();
            				        
            						
            						// Walks the adapter's copy of the rows, whose Detail objects
            						// are the ones the checkboxes updated. For example, ticking
            						// rows named A and B gives list [idA, idB] and the text " > A"
            						// and " > B", each followed by a newline.
            						for(int i=0;i<countryList.size();i++)
            						{
            							Detail country = countryList.get(i);
            							if(country.isSelected())
            							{
            								//add farmer id to list
            								list.add(country.getFarmerID());
            								responseText.append(" > " +country.getName()+ "\n");
            							
            							}
            						}
            						
            							// Called even with nothing selected; showAlertView then
            							// shows the caution dialog instead of the confirmation.
            							showAlertView(responseText.toString(),list);
                					
                					
            					
            				}
            				else{
            					Toast.makeText(Samples_To_Pay.this, "No samples added. Add sample.",Toast.LENGTH_LONG).show();
            				}
                            
                }

                      
        });
		
        
        //Display samples from the local database
        displayListView(Constants.Parent_Id);
        
        
	}//OnCreate

	public void onPause()
	{
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
		checked=false;
	}

	
	  /**
	   * Closes this screen first, then reopens AddViewSamples with tabIndex 0, the position the
	   * pay tab holds in SampleDetails.
	   */
	  public void onBackPressed() {
		    finish();
		    Intent objIntent = new Intent(getApplicationContext(), AddViewSamples.class);
			objIntent.putExtra("tabIndex", 0);		
			startActivity(objIntent);
	}
	  
	  
	  	/*
		 * (non-Javadoc)
		 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			// Sends Back to onBackPressed and returns true to consume the key, so the framework's
			// default Back handling does not also run.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				onBackPressed();
				return true;
			} // if
			
			return super.onKeyDown(keyCode, event);
		} // onKeyDown
	
	
	/**
	 * Shows a confirmation that lists the selected names, or a caution when message is empty.
	 * Message is empty exactly when no row was selected, because each selected row appends a
	 * non-empty line. Both dialogs use custom_dialog, in which Button02 goes on to Payment and
	 * Button01 only dismisses.
	 */
	private void showAlertView(String message,final List<String> list)
	{
		if(message.length()>0){
			final Dialog dialog = new Dialog(Samples_To_Pay.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			dialog.setCancelable(true);
		
			TextView text = (TextView) dialog.findViewById(R.id.TextView01);
			text.setText("View Order For?");
			TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
			text2.setText(message);
			
			Button button1_ok = (Button) dialog.findViewById(R.id.Button02);
			button1_ok.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					// Dismisses the dialog before finishing the activity, then opens Payment with
					// the selected ids and the analysis name taken from this screen's extras.
					dialog.dismiss();
					finish();
					// The cast to ArrayList below holds because the add button builds list as an
					// ArrayList.
					Intent intent = new Intent(getApplicationContext(), Payment.class);
					
					//sent the view selected ID's to Activity
					intent.putStringArrayListExtra("FarmerList", (ArrayList<String>) list);
					intent.putExtra("Analysis_Name", Analysis_Name);
					startActivity(intent);
	
				}
			});
			Button button2_ok = (Button) dialog.findViewById(R.id.Button01);
			button2_ok.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
	
				}
			});
			dialog.show();
			
		}
		else{
			// Caution path, reached when no row is selected.
			final Dialog dialog = new Dialog(Samples_To_Pay.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.custom_dialog);
			dialog.setCancelable(true);
		
			TextView text = (TextView) dialog.findViewById(R.id.TextView01);
			text.setText("Caution");
			
			TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
			text2.setText("Select At Least One");
			
			Button button1_ok = (Button) dialog.findViewById(R.id.Button02);
			button1_ok.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					
					
					finish();
					Intent intent = new Intent(getApplicationContext(), Payment.class);
					
					//sent the view selected ID's to Activity
					intent.putStringArrayListExtra("FarmerList", (ArrayList<String>) list);
					intent.putExtra("Analysis_Name", Analysis_Name);
					startActivity(intent);
					
	
				}
			});
			// With Button02 hidden, OK (Button01) and cancelling are the only ways to close the
			// caution dialog.
			button1_ok.setVisibility(View.GONE);
			
			Button button2_ok = (Button) dialog.findViewById(R.id.Button01);
			button2_ok.setText("OK");
			button2_ok.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
	
				}
			});
			dialog.show();
			
		}
	}
	
	

	//This is for Samples to pay tab activity
	private void displayListView(long folio)
	{
		ArrayList<HashMap<String, String>> result=null;  
		// A Client_Type of 0 queries by Region_Code with arguments 0, 0; any other type queries by
		// Parent_Id with 0, 1.
		if(Constants.Client_Type==0)
		{
			result = controller.getClientSampleInfo2(Constants.Region_Code, 0, 0);
		}else
		{
			result = controller.getClientSampleInfo2(Constants.Parent_Id, 0, 1);
		}
		
		
		
		// The result is already an in-memory list of maps, so the connection can close before the
		// rows are converted.
		controller.close();
		
		// With no rows, the add button and list are hidden, the empty message is shown, and
		// dataAdapter remains null.
		if(result.size()>0){
			
			//Here add all the objects to arraylist
				
				
				ArrayList<Detail> countryList = new ArrayList<Detail>();
				Detail country = new Detail();
				 
				for (int i = 0; i < result.size(); i++) { 
	
					HashMap<String, String> tmpData = result.get(i);
					
					String farmerid=tmpData.get("FARMER_ID");
					String farmername=tmpData.get("FARMER_NAME");
					// The label is the row's No value plus a suffix, so No "3" becomes "3
					// Sample(s)" with two spaces.
					String count=tmpData.get("No")+"  Sample(s)";
					String gps=tmpData.get("GPS");
					String date=tmpData.get("DATE");
					// The sample id is not read from the row and is left as an empty string.
					String sampleid="";
				
					
						// Every row starts unselected, so the user must tick at least one row
						// before confirming.
						country = new Detail(farmerid,farmername,count,date,gps,sampleid,false);
						countryList.add(country);
						
				}
				 
	
				//create an ArrayAdapter from the sample list
				dataAdapter = new MyCustomAdapter(this,R.layout.view_samples_list, countryList);
			
	
				// Assign adapter to ListView
				listView.setAdapter(dataAdapter);
	 
		}else
		{
			btnAdd.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			txtEmpty.setVisibility(View.VISIBLE);
		}
	
	}
	
	
	/**
	 * One list row: farmer id and name, sample-count label, date and GPS text, plus the selected
	 * flag that its checkbox toggles. GPS is stored, but getView does not display it.
	 */
	public class Detail {
		 
		boolean selected = false;
		String farmerid=null;
		String farmername=null;
		String count=null;
		String date=null;
		String gps=null;
		String sampleid=null;
		
		public Detail() {} 
		
		public Detail(String farmerid,String farmername,String count,String date,String gps,String sampleid, boolean selected) {
			super();
			this.selected = selected;
			this.farmerid = farmerid;
			this.farmername = farmername;
			this.count = count;
			this.date = date;
			this.gps = gps;
			this.sampleid = sampleid;
		}
		
		public String getFarmerID() {
			return farmerid;
		}
		public void setFarmerID(String code) {
			this.farmerid = code;
		}
		public String getName() {
			return farmername;
		}
		public void setName(String name) {
			this.farmername = name;
		}
	
		public String getDate() {
			return date;
		}
		
		public void setDate(String name) {
			this.date = name;
		}
		
		public String getGps() {
			return gps;
		}
		
		public void setGps(String name) {
			this.gps = name;
		}
		
		public String getCount() {
			return count;
		}
		public void setCount(String name) {
			this.count = name;
		}
		
		public boolean isSelected() {
			return selected;
		}
		public void setSelected(boolean selected) {
			this.selected = selected;
		}
		
	}
	 
	
	/**
	 * Binds Detail rows to view_samples_list rows through a ViewHolder, so recycled views skip
	 * repeated findViewById lookups.
	 */
	private class MyCustomAdapter extends ArrayAdapter<Detail> 
	{
		/**
		 * Holds the same Detail objects as the superclass list, since addAll copies references;
		 * the add button reads selection from this list.
		 */
		private ArrayList<Detail> countryList;
	 
		public MyCustomAdapter(Context context, int textViewResourceId,
			ArrayList<Detail> countryList) {
			super(context, textViewResourceId, countryList);
			this.countryList = new ArrayList<Detail>();
			this.countryList.addAll(countryList);
		}
	 
		private class ViewHolder {
			TextView farmername,count,date;
			CheckBox id;
		}
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	 
			ViewHolder holder = null;
	 
			// A fresh row is inflated and its checkbox listener attached only once; recycled rows
			// get both back through the view tag.
			if (convertView == null) {
				
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.view_samples_list, null);
	 
				holder = new ViewHolder();
				holder.farmername = (TextView) convertView.findViewById(R.id.title);
				holder.count = (TextView) convertView.findViewById(R.id.artist);
				holder.date = (TextView) convertView.findViewById(R.id.artist2);
				
				holder.id = (CheckBox) convertView.findViewById(R.id.checkBox1);
				convertView.setTag(holder);
	 
				holder.id.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		                CheckBox cb = (CheckBox) v;
		                // The checkbox tag is re-pointed on every bind, so a recycled row updates
		                // the Detail it currently shows.
		                Detail country = (Detail) cb.getTag();
		                
		                country.setSelected(cb.isChecked());
		                checked=true;
		            }
		         });
		        } 
				else {
					holder = (ViewHolder) convertView.getTag();
		        }
	 
				Detail country = countryList.get(position);
				holder.count.setText(country.getCount());
				holder.farmername.setText(country.getName());
				holder.date.setText(country.getDate());
				// setChecked does not fire the OnClickListener, so restoring state here leaves
				// selection unchanged; the tag is set next so the following click reaches this
				// row's Detail.
				holder.id.setChecked(country.isSelected());
				holder.id.setTag(country);
	 
				return convertView;
	}
	}
	 
  	} //ALL CLOSE
