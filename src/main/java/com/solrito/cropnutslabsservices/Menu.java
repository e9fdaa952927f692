/*
 * Main menu screen: it shows a count of results from the local database, sends its buttons to the
 * farmer, sampling and results screens, and syncs data with the server. onCreate starts a sync on
 * its own unless the launching intent carries an isupdated value other than "0", and the Sync
 * button starts one on demand. startDownload builds an ordered list of 17 URLs and hands it to
 * MyTask. MyTask first runs the five ExecuteFunction steps, then fetches each URL in turn and
 * passes the body to SaveInDb, which picks the save routine by the URL's position. The DBAdapter
 * controller is shared by the activity and the task, and a completed run records the parent id as
 * updated.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Menu extends MenuAction {

	/**
	 * Filled from the intent extra newResults; getInt gives 0 when the key is absent.
	 */
	int newResults=0;
	/**
	 * Shared by onCreate, SaveInDb, ExecuteFunction and MyTask; it is closed after the results
	 * query here and again after the completion flag is written in onPostExecute.
	 */
	DBAdapter controller=new DBAdapter(this);
	String json="[]", jsonAnalysisDetails="[]",jsonFarmer="[]", jsonFarm="[]",jsonField="[]", jsonCrop="[]",jsonSource="[]" ;
	String jsonRelate="[]",jsonAnalysis="[]",jsonSample="[]",jsonPrice="[]",jsonGrowthStages="[]",jsonAllCrops="[]";
	String jsonProvince="[]",jsonCounty="[]",jsonConstituency="[]",jsonWard="[]";
	
	String jsonResults="[]",jsonFas="[]";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.main_menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("Main Menu");
		
		Bundle extras = getIntent().getExtras(); 
		// Defaults to "0", so a launch with no extras starts a download. Extras without this key
		// give null, and MenuAction's home action passes "1"; both skip the automatic sync.
		String isupdated="0";
		if (extras != null) {
			isupdated = extras.getString("isupdated"); 
			newResults=extras.getInt("newResults"); 
		}

		Log.v("isupdated: ",isupdated);
		if (isupdated!=null&&isupdated.equals("0")){
			startDownload(Constants.Parent_Id,Constants.Region_Code);
		}
		
		TextView txtCount=(TextView)findViewById(R.id.txtCount);
		txtCount.setTextSize(11);
		
		ArrayList<HashMap<String, String>> results;
		// Client type 0 is queried by region code, and every other type by parent id.
		if (Constants.Client_Type==0){
			results=controller.get_FA_Results(Constants.Region_Code+"", 
					0, 3,0);
		}else{
			results=controller.get_FA_Results(Constants.Parent_Id+"", 
					0, 3,1);
		}
		controller.close();
		int i=results.size();
		// With no rows the badge is hidden instead of showing 0.
		if (i<1){
			txtCount.setVisibility(View.GONE);
		}else{
			txtCount.setText(i+"");
		}
		
		
		
		ImageButton btnfarmer = (ImageButton) findViewById(R.id.btnfarmer);
		ImageButton btnSampling=(ImageButton)findViewById(R.id.btnSampling);
		ImageButton btnSync = (ImageButton) findViewById(R.id.btnSync);
		ImageButton btnResults = (ImageButton) findViewById(R.id.btnResults);
		
		TextView textView1=(TextView)findViewById(R.id.txtName);
		if (Constants.Client_Type==6){
			textView1.setText("My Clients");
		}
		if (Constants.Client_Type==0){
			textView1.setText("My Regions");
		}
		
		// LISTENING TO BUTTON CLICKS
		
		btnfarmer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),FarmersList.class);
				startActivity(i);
			}
			
		});
		btnResults.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),ResultList.class);
				i.putExtra("tabIndex", 0);
				startActivity(i);
			}
			
		});

		btnSampling.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getApplicationContext(),AddViewSamples.class);
				startActivity(i);
			}
			
		});

		btnSync.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startDownload(Constants.Parent_Id,Constants.Region_Code);
			}
		});
		
		// Copies the session values from Constants into the fields inherited from MenuAction.
		parent_id=Constants.Parent_Id;
		Mobile_no=Constants.phoneN0;
		Agromist_Name=Constants.Agromist_Name;
		Client_Type=Constants.Client_Type;
		
	
		 EndCallListener callListener = new EndCallListener(); 
		  TelephonyManager mTM = (TelephonyManager)
		  getSystemService(Context.TELEPHONY_SERVICE);
		  // Registers the listener for call-state changes for as long as the telephony service
		  // keeps it.
		  mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		  TextView call1 = (TextView) findViewById(R.id.phone1);
		  call1.setTextColor(Color.WHITE);
		  SpannableString spanString1 = new SpannableString(  
			        "Contact "+Constants.Agromist_Name );  
		  call1.setText( spanString1 );
		  
		  TextView call2 = (TextView) findViewById(R.id.phone2);
		  call2.setTextColor(Color.WHITE);
		  SpannableString spanString = new SpannableString(  
			        ""+Constants.phoneN0 );  
			    // Underlines the whole number, from index 0 to its length, so it reads as a
			    // tappable link.
			    spanString.setSpan( new UnderlineSpan(), 0, spanString.length(), 0 );  
		  call2.setText( spanString );
		
		  
		  call2.setOnClickListener(new View.OnClickListener() {								
				@Override
				public void onClick(View v) {
					 // ACTION_CALL places the call at once without the dialer asking first, which
					 // Android permits only when the app holds the CALL_PHONE permission.
					 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
			          startActivity(intent);                  
				}

			});
	}// ONCREATE
	
	
	/**
	 * The parameter is this class's own type, not android.view.Menu, so the framework's
	 * options-menu callback is answered by MenuAction.onCreateOptionsMenu, which inflates the same
	 * resource.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, (android.view.Menu) menu);
		return true;
	}
	 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Routes the hardware back key through onBackPressed and consumes it, so the default
	        // handling never runs.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	onBackPressed();
	        	return true;

	        }
	        return super.onKeyDown(keyCode, event);
	    }

	 public void onBackPressed() { 
		 
		 // Ends this screen and returns to login; CLEAR_TOP removes any activities stacked above
		 // an existing LoginActivity.
		 finish();
		 Intent in = new Intent(this, LoginActivity.class);
		    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(in);
		 
	    }
	
	
	/**
	 * A Parent_Id above 0 builds client-scoped URLs, and a Parent_Id of 0 with a positive Region
	 * builds region-scoped ones; any other pair does nothing. In both lists the last five URLs are
	 * region-scoped and three take no parameter.
	 */
	private void startDownload(long Parent_Id,long Region) {
		
		String[] url = {} ;
		
		
		if (Parent_Id>0){
			
			// The position of each URL is what SaveInDb uses to choose a save routine (0 farmers
			// through 16 GetFAByCounty), so adding or reordering an entry needs the matching
			// branch there changed too.
			url = new String[]{
					
					
					// 1. Farmers 
					"http://soilapi.example:8080/androidapi/GetFarmer.php?Client_Id="+Parent_Id,
					"http://soilapi.example:8080/androidapi/GetFarm.php?Client_Id="+Parent_Id,
					"http://soilapi.example:8080/androidapi/GetFields.php?Client_Id="+Parent_Id,				
					"http://soilapi.example:8080/androidapi/GetCrops.php?Client_Id="+Parent_Id,				
					"http://soilapi.example:8080/androidapi/GetSampleType.php?Client_Id="+Parent_Id,
					"http://soilapi.example:8080/androidapi/GetWaterSource.php?Client_Id="+Parent_Id,
					"http://soilapi.example:8080/androidapi/GetRelate.php",
					"http://soilapi.example:8080/androidapi/GetAnalysis_Price.php?Client_Id="+Parent_Id,
					"http://soilapi.example:8080/androidapi/GetAnalysis.php?Client_Id="+Parent_Id,
					"http://soilapi.example:8080/androidapi/GetGrowthStages.php",
					"http://soilapi.example:8080/androidapi/GetAllCrops.php",
					"http://soilapi.example:8080/androidapi/GetAnalysisDatails.php?Client_Id="+Parent_Id,	
					"http://soilapi.example:8080/androidapi/GetProvinces.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetCounties.php?Sales_Region_Id="+Region,	 
					"http://soilapi.example:8080/androidapi/GetConstituencies.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetWards.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetFAByCounty.php?Sales_Region_Id="+Region
			};
			// Without a network only a toast is shown, and no task is created.
			if (Utils.isNetworkAvailable(this)){
				MyTask t=new MyTask(Parent_Id,this);
				t.execute(url);
			}else{
				showToast ("No Network Connection!!!");
			}
		}else if (Parent_Id==0&&Region>0){
			
			// Same 17 endpoints in the same order as the client list, so SaveInDb's index mapping
			// holds for both.
			url = new String[]{
					
					
					// 1. Farmers 
					"http://soilapi.example:8080/androidapi/GetFarmer.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetFarm.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetFields.php?Sales_Region_Id="+Region,				
					"http://soilapi.example:8080/androidapi/GetCrops.php?Sales_Region_Id="+Region,				
					"http://soilapi.example:8080/androidapi/GetSampleType.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetWaterSource.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetRelate.php",
					"http://soilapi.example:8080/androidapi/GetAnalysis_Price.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetAnalysis.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetGrowthStages.php",
					"http://soilapi.example:8080/androidapi/GetAllCrops.php",
					"http://soilapi.example:8080/androidapi/GetAnalysisDatails.php?Sales_Region_Id="+Region,	
					"http://soilapi.example:8080/androidapi/GetProvinces.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetCounties.php?Sales_Region_Id="+Region,	 
					"http://soilapi.example:8080/androidapi/GetConstituencies.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetWards.php?Sales_Region_Id="+Region,
					"http://soilapi.example:8080/androidapi/GetFAByCounty.php?Sales_Region_Id="+Region
			};
			
			if (Utils.isNetworkAvailable(this)){
				MyTask t=new MyTask(Parent_Id,this);
				t.execute(url);
			}else{
				showToast ("No Network Connection!!!");
			}
		}
	}
	
	

	/**
	 * Sends a downloaded body to the Constants save routine for the URL at the same position. For
	 * example, index 8 (GetAnalysis) also passes Client_Type. Every call passes Region_Code, even
	 * in a client-scoped sync, and an index above 16 saves nothing and returns 0.
	 */
	public long SaveInDb(String content,int current){
		long savedId=0;
		if (current==0){
			savedId = Constants.SaveFarmerToDb(content,controller,Constants.Region_Code); 
		}else
			if (current==1){
				savedId = Constants.SaveFarmToDb(content,controller,Constants.Region_Code); 
			}else 
				if (current==2) {
					savedId = Constants.SaveFieldToDb(content,controller,Constants.Region_Code); 
				}else
					if (current==3){
						savedId = Constants.SaveCropToDb(content,controller,Constants.Region_Code);  
					}else
						if (current==4){
							savedId = Constants.SaveSampleToDb(content,controller,Constants.Region_Code);  
						}else
							if (current==5){
								savedId = Constants.SaveSourceToDb(content,controller,Constants.Region_Code);  
							}else
								if (current==6){
									savedId = Constants.SaveRelateToDb(content,controller,Constants.Region_Code);  
								}else
									if (current==7){
										savedId = Constants.SavePriceToDb(content,controller,Constants.Region_Code);  
									}else
										if (current==8){
											savedId = Constants.SaveAnalysisToDb(content,controller,Constants.Region_Code,Constants.Client_Type);  
										 }else
											 if (current==9){
												savedId = Constants.SaveGrowthStagesToDb(content,controller,Constants.Region_Code);  
											 }else
												 if (current==10){
													savedId = Constants.SaveAllCropsToDb(content,controller,Constants.Region_Code);  
												 }else
													 if (current==11){ 
														 savedId = Constants.SaveAnalysisDetailsToDb(content,controller,Constants.Region_Code);  
												  }else if (current==12){
													 savedId = Constants.SaveProvinceToDb(content,controller,Constants.Region_Code);  
												  }else if (current==13){
													  savedId = Constants.SaveCountyToDb(content,controller,Constants.Region_Code);  
												  }else if (current==14){ 
													  savedId = Constants.SaveConstituencyToDb(content,controller,Constants.Region_Code);  
												  }else if (current==15){
													  savedId = Constants.SaveWardToDb(content,controller,Constants.Region_Code);  
												  }else if (current==16){
													  savedId = Constants.SaveFaToDb(content,controller,Constants.Region_Code);
												  }
		return savedId;
	}
	
	/**
	 * Shows a dialog that wraps its text in the helpdialog layout, sized by Constants.getTextSize.
	 */
	public void showMessage(String title,String message){
		
		LayoutInflater inflater;
		 
		View dlg; TextView tvText = null;
		try{
		 inflater = getLayoutInflater();
		 dlg = inflater.inflate(R.layout.helpdialog,(ViewGroup) findViewById(R.id.dlgView));
		 tvText = (TextView) dlg.findViewById(R.id.dlgText);
		}catch (InflateException e){
			tvText = new TextView (this);
			dlg=tvText;
		}
		tvText.setText(""+message);
		tvText.setTextSize(Constants.getTextSize(getApplicationContext()));
		new AlertDialog.Builder(this)
	    .setTitle(title)
	    .setCancelable(true)
	    .setView(dlg)
		.setPositiveButton("YES", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		  dialog.cancel();
		}
		}).show();

	}
	/**
	 * Runs one of five Constants sync routines for the parent id by step index 0 to 4 (farmers,
	 * farms, fields, water sources, crops); any other index returns false.
	 */
	public boolean ExecuteFunction(int current, long Parent_Id,DBAdapter controller){

		boolean success = false;
		if (current == 0) {
			success = Constants.synFarmers(Parent_Id,controller);
		}
		if (current == 1) {
			success = Constants.synFarm(Parent_Id,controller);
		}
		if (current == 2) {
			success = Constants.synField(Parent_Id,controller);
		}
		if (current == 3) {
			success = Constants.synWaterSource(Parent_Id,controller);
		}
		if (current == 4) {
			success = Constants.synCrops(Parent_Id,controller);
		}
		 
		return success;
	}
	
	public void showToast(String msg){
		 Toast toast = Toast.makeText(this, msg,Toast.LENGTH_LONG);			
			toast.show();
		}
	
	/**
	 * Runs the sync off the UI thread behind a horizontal progress dialog; each call to
	 * startDownload creates a new task with its own HTTP client and index.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {
		
		private String Content;
		ProgressDialog progressDialog = null;
		/**
		 * Checks each response body before it is saved.
		 */
		Json jsonChecker=new Json();
		/**
		 * Set only when a body is not valid JSON; network errors report through okay = -1 instead.
		 */
		boolean failed=false; 
		private final HttpClient Client = new DefaultHttpClient();
		/**
		 * Holds the id from the most recent SaveInDb call, or -1 after a network error;
		 * onPostExecute writes the completion flag only when it is 0 or more.
		 */
		long okay=1;
		long id;
		/**
		 * Index into the URL array, used for the fetch, for SaveInDb's dispatch and for the
		 * progress message switch.
		 */
		int current;
		Context ctx;
		
		public MyTask(long id,Context ctx) {
			super();
			this.id = id;
			this.current = 0;
			this.ctx=ctx;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(Menu.this);
			progressDialog.setMessage("Please Wait...");
			// The user cannot dismiss the dialog; onPostExecute or the invalid-JSON path removes
			// it.
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(false);
			progressDialog.setProgress(0);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.show();


		}

		@Override
		protected String doInBackground(String... params) {
			
			int rows= params.length ;
			// The five sync steps always run before any download, and their results do not stop
			// the loop.
			for (int i=0;i<5;i++){
				ExecuteFunction(i,Constants.Parent_Id,controller);
				publishProgress(((i+1)/(rows+5))*100); 
			}
			// URLs are fetched one at a time in array order, so each save finishes before the next
			// request starts.
			while (current<rows){
				try {					
				HttpGet httpget = new HttpGet(params[(current)]); 
				// BasicResponseHandler returns the body as a String and throws
				// HttpResponseException, a ClientProtocolException, for any status of 300 or
				// above, so a server error lands in the first catch.
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
					 Content = Client.execute(httpget, responseHandler);
					 // Worked example: current 8 gives 9 / 21.0 * 100 = 42.86, cast to 42; the
					 // last URL (current 16) gives 80.
					 publishProgress((int)((current+1)/21.0*100));
					 // One invalid body ends the whole run, but rows saved from earlier URLs stay
					 // in the database.
					 if (!jsonChecker.isJSONValid(Content)){
						 failed=true;
						 progressDialog.cancel();
						 return null;
					 } 
					 // Overwritten on each save, so only the last URL's result decides whether the
					 // flag is written.
					 okay= SaveInDb(Content,current); 
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					final String title="The connection was reset";
					final String message=">The connection to the server was reset while the page was loading"+
								    "\n>The Server could be temporarily unavailable or too busy"+
							         ". Try again in a few moments.";
					// dialogs must be shown on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMessage(title,message);
						}
					});
					// After the error dialog is queued, -1 keeps onPostExecute from marking the
					// sync complete.
					okay=-1;
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					final String title="The connection was reset";
					final String message=">The connection to the server was reset while the page was loading"+
								    "\n>The Server could be temporarily unavailable or too busy"+
							         ". Try again in a few moments.";
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showMessage(title,message);
						}
					});
					okay=-1;
					return null;
				} 
				current++;
		}
			return null;

		}
		@Override
		protected void onProgressUpdate(Integer... values) { 
			super.onProgressUpdate(values);
			progressDialog.setProgress(values[0]);
			// The dialog is set to determinate in onPreExecute, so the first branch is taken only
			// if that setting changes.
			if (failed&&progressDialog.isIndeterminate()) {
				progressDialog.cancel();
				progressDialog.dismiss();
			} else if (current<16) {
				progressDialog.setProgress(values[0]);
			} else {
				progressDialog.setProgress(values[0]);
				progressDialog.setMessage("Saving downloaded information into the device");
			}
		}

		@Override
		protected void onPostExecute(String result) { 
			super.onPostExecute(result);
			// Reached only after an invalid JSON body; the dialog was already cancelled in the
			// background.
			if (failed) { 
				String title="The connection was reset";
				String message=">The connection to the server was reset while the page was loading"+
							    "\n>The Server could be temporarily unavailable or too busy"+
						         ". Try again in a few moments.";
				showMessage(title,message);
			} else { 
				id=2; 
				Log.v("onPostExecute",""+okay);
				// Records the completed sync for the current parent id through
				// updateFieldAgentUpdated.
				if (okay>=0) {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					// UPDATED
					queryValues.put("UPDATED","1");
					queryValues.put("PARENT_ID", ""+Constants.Parent_Id);
					controller.updateFieldAgentUpdated(queryValues);
					controller.close();  
				}
				// After a network error failed stays false, so the dialog is also dismissed here
				// even though the flag was not written.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss(); 
				}
			} 

		}

	}
}
