/*
 * Shows the agronomist's home menu. It counts pending results from the local database, wires the
 * buttons to other screens and offers a link that calls the agronomist's phone number. A sync
 * starts either automatically on create or from the sync button. Sync runs MyTask, which fetches
 * seventeen server lists one after another on a background thread and passes each response to
 * SaveInDb. In SaveInDb the position of the URL selects the Constants save routine for that table.
 * checkUpdates compares server farm locations with the stored ones, then either uploads the local
 * location through updateFarms or writes the server's location into the database.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class Agronomist_Home extends MenuAction {
	/**
	 * A single database adapter serves the result count, SaveInDb and checkUpdates, and each query
	 * or update on it is followed by close().
	 */
	DBAdapter controller=new DBAdapter(this);
	String jsonFarmer,jsonFarm,jsonCounty,jsonField,jsonCrop,json,jsonSource,jsonAnalysis,jsonFas,jsonSample,jsonPrice,jsonAnalysisDetails,jsonProvince,jsonRelate,jsonConstituency,jsonWard,jsonResults,jsonGrowthStages,jsonAllCrops;
	/**
	 * Result count passed by the launching intent; stays 0 when the extra is absent.
	 */
	int newResults=0;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.agronomist_home);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
		TextView tv=(TextView) findViewById(R.id.title);
		tv.setText("Agronomist Menu");
		Bundle extras=getIntent().getExtras();
		// The "0" default makes a launch with no extras start the automatic download. If extras
		// exist but lack "isupdated", getString yields null and the automatic download is skipped.
		String isupdated="0";
		if (extras!=null) {
			isupdated=extras.getString("isupdated");
			newResults=extras.getInt("newResults");
		}
		if(isupdated!=null && isupdated.equals("0")){
			// Client type 0 never downloads on create, though the sync button still starts a
			// download for it.
			if(Constants.Client_Type!=0){
				//download all from the server
				startDownload(Constants.Region_Code, Constants.Client_Type,Constants.Parent_Id);
			}
		}
		System.out.println(Constants.Region_Code+",  "+Constants.Client_Type+",  "+Constants.Parent_Id);
		TextView txtCount=(TextView) findViewById(R.id.txtCount);
		txtCount.setTextSize(11);
		ArrayList<HashMap<String, String>> result2;
		// Client type 0 queries results by region code and every other type by parent id; the last
		// argument tells get_FA_Results which of the two keys it was given.
		if(Constants.Client_Type==0){
			result2=controller.get_FA_Results(Constants.Region_Code+"" ,0,3,0);	
		}
		else{
			result2=controller.get_FA_Results(Constants.Parent_Id+"" ,0,3,1);
		}
		controller.close(); 
		int i=result2.size();
		// With no results the badge is hidden rather than showing 0.
		if(i<1){
			txtCount.setVisibility(View.GONE);
		}else{
			txtCount.setText(i+"");	
		}
		ImageButton btnClients = (ImageButton) findViewById(R.id.btnClients);
		ImageButton btnAgents = (ImageButton) findViewById(R.id.btnAgents);
		ImageButton btnSync = (ImageButton) findViewById(R.id.btnSync);
		ImageButton btnResults = (ImageButton) findViewById(R.id.btnResults);
		ImageButton btnSampling = (ImageButton) findViewById(R.id.btnSampling);
		btnAgents.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent objIntent = new Intent(getApplicationContext(), AgronomistFarmers.class);
				startActivity(objIntent);
			}
		});
		btnClients.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("Click");
			}
		});
		btnSampling.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent objIntent = new Intent(getApplicationContext(), AddViewSamples.class);
				startActivity(objIntent);
			}
		});
		btnResults.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent objIntent = new Intent(getApplicationContext(), ResultList.class);
				// Opens the result list on its first tab.
				objIntent.putExtra("tabIndex",0);
				startActivity(objIntent);
			}
		});
		btnSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startDownload(Constants.Region_Code, Constants.Client_Type,Constants.Parent_Id);
			}
		});
		// Copies the session's parent id, phone number, agronomist name and client type from
		// Constants into the fields this screen keeps.
		parent_id=Constants.Parent_Id;
		Mobile_no=Constants.phoneN0;
		Agromist_Name=Constants.Agromist_Name;
		Client_Type=Constants.Client_Type;
		//call agronist
		EndCallListener callListener = new EndCallListener();
		final TelephonyManager telephony=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		//Register listener for LISTEN_CALL_STATE
		telephony.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		TextView call1 = (TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);    
		call1.setText(spanString);
		TextView call2 = (TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		// Underlines the whole number, from 0 to its length, so it reads as a link.
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call at once instead of opening the dialer, which
				// requires the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+Constants.phoneN0));
				startActivity(intent);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Routes the back key through onBackPressed so both paths return to the login screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) 
		{
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		// Finishes this menu and starts LoginActivity with CLEAR_TOP, so an existing login screen
		// is brought forward and the activities above it are cleared.
		finish();
		Intent in = new Intent(this,LoginActivity.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}
	private void startDownload(long Region,long client_type,long parent)
	{
		// The position of each URL is the table index SaveInDb switches on: 0 field agents, 1
		// farmers, 2 farms, up to 16 wards. Inserting or reordering an entry shifts every later
		// table onto the wrong save routine.
		String [] url = 
			{"http://portal.example:8080/androidapi/GetFA.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetFarmer.php?Sales_Region_Id="+Region,			
				"http://portal.example:8080/androidapi/GetFarm.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetFields.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetCrops.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetSampleType.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetWaterSource.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetRelate.php",
				"http://portal.example:8080/androidapi/GetAnalysis_Price.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetAnalysis.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetGrowthStages.php",
				"http://portal.example:8080/androidapi/GetAllCrops.php",
				"http://portal.example:8080/androidapi/GetAnalysisDatails.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetProvinces.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetCounties.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetConstituencies.php?Sales_Region_Id="+Region,
				"http://portal.example:8080/androidapi/GetWards.php?Sales_Region_Id="+Region};

				// Without a connection only a toast is shown and no request is made.
				if (Utils.isNetworkAvailable(this)) {
					// A new task is created for every sync because an AsyncTask instance can
					// execute only once; the parent id becomes its id.
					new MyTask(parent,this).execute(url);
				}else{
					showToast("No Network Connection!!!");
				}
	}
	//---Serach for String in ArrayList-------------------------------------------------------------------------------------------------------
	private boolean searchArrayList(ArrayList<String> anCount,String analysis)
	{
		// Linear scan for an exact, case-sensitive match that stops at the first hit; an empty
		// list gives false.
		Boolean val=false;
		for(int i=0;i<anCount.size();i++)
		{
			if(anCount.get(i).equals(analysis))
			{
				val=true;
				break;
			}
		}
		return val;
	}
	public long SaveInDb(String content,int current)
	{
		// Stays 0 when current is outside 0 to 16, so nothing is saved for an unknown index.
		long val_update=0;

		if(current==0)
		{
			val_update=Constants.SaveFaToDb(content,controller,Constants.Region_Code);
		}
		else if(current==1) 
		{
			val_update=Constants.SaveFarmerToDb(content,controller,Constants.Region_Code);
		}
		else if(current==2) 
		{
			val_update=Constants.SaveFarmToDb(content,controller,Constants.Region_Code);
		}
		else if(current==3) 
		{
			val_update=Constants.SaveFieldToDb(content,controller,Constants.Region_Code);
		}
		else if(current==4) 
		{
			val_update=Constants.SaveCropToDb(content,controller,Constants.Region_Code);
		}
		else if(current==5) 
		{
			val_update=Constants.SaveSampleToDb(content,controller,Constants.Region_Code);
		}
		else if(current==6) 
		{
			val_update=Constants.SaveSourceToDb(content,controller,Constants.Region_Code);
		}
		else if(current==7) 
		{
			val_update=Constants.SaveRelateToDb(content,controller,Constants.Region_Code);
		}
		else if(current==8) 
		{
			val_update=Constants.SavePriceToDb(content,controller,Constants.Region_Code);
		}
		else if(current==9) 
		{
			// The analysis table is the only one whose save routine also receives the client type.
			val_update=Constants.SaveAnalysisToDb(content,controller,Constants.Region_Code ,Constants.Client_Type);
		}
		else if(current==10) 
		{
			val_update=Constants.SaveGrowthStagesToDb(content,controller,Constants.Region_Code);
		}
		else if(current==11) 
		{
			val_update=Constants.SaveAllCropsToDb(content,controller,Constants.Region_Code);
		}
		else if (current==12) 
		{
			val_update=Constants.SaveAnalysisDetailsToDb(content,controller,Constants.Region_Code);
		}
		else if (current==13) 
		{
			val_update=Constants.SaveProvinceToDb(content,controller,Constants.Region_Code);
		}
		else if (current==14) 
		{
			val_update=Constants.SaveCountyToDb(content,controller,Constants.Region_Code);
		}
		else if (current==15) 
		{
			val_update=Constants.SaveConstituencyToDb(content,controller,Constants.Region_Code);
		}
		else if (current==16) 
		{
			val_update=Constants.SaveWardToDb(content,controller,Constants.Region_Code);
		}		
		return val_update;
	}
	/**
	 * Returns the first entry that contains value as a substring, not only an exact match, so
	 * "Mai" matches "Maize". Returns null when nothing matches or the list is empty.
	 */
	public static String search(String value, ArrayList<String> prodNames) {
		String name = null;
		Iterator<String> iterator = prodNames.iterator();
		while (iterator.hasNext()) {
			name = iterator.next();
			if (name.contains(value)) {
				return name;
			}
		}
		return null;
	}
	public void showMessage(String title,String message)
	{
		View dlg;
		TextView tvText;
		// Inflates the help layout. If inflation fails, a bare TextView becomes the dialog body so
		// the message is still shown.
		try
		{
			LayoutInflater li = getLayoutInflater();
			dlg = li.inflate(R.layout.helpdialog,
					(ViewGroup) findViewById(R.id.dlgView));
			tvText = (TextView) dlg.findViewById(R.id.dlgText);
		}
		catch (InflateException e)
		{
			/* Inflate exception */
			tvText = new TextView(this);
			dlg = tvText;
		}
		tvText.setText(""+message);
		tvText.setTextSize(Constants.getTextSize(getApplicationContext()));
		new AlertDialog.Builder(this).setTitle(title)
		.setCancelable(true).setView(dlg)
		.setPositiveButton("YES", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();				
			}
		}).show();
	}
	/**
	 * Walks the server's farm JSON and looks up each farm locally by Farm_Code; farms not stored
	 * on the device are skipped. If the server's county, constituency or ward is null or empty
	 * while the local one has a value, the local location is uploaded. Under the second condition,
	 * a field where both sides are non-null but differ also causes an upload. Otherwise the
	 * server's location overwrites the local row. A JSONException, including one from the county
	 * array, ends the whole loop and is only logged.
	 */
	@SuppressWarnings("deprecation")
	public void checkUpdates(String jsonFarmer2, String jsonFarm2, String jsonField2,String jsonCounty) {
		try {
			JSONArray Farms = new JSONArray(jsonFarm2);
			JSONArray County= new JSONArray(jsonCounty);
			long updated;
			for(int i=0; i<Farms.length();i++)
			{
				String code=Farms.getJSONObject(i).getString("Farm_Code").toString();
				String county=Farms.getJSONObject(i).getString("County_Id").toString();
				String constituecny=Farms.getJSONObject(i).getString("Constituency_Id").toString();
				String ward=Farms.getJSONObject(i).getString("Ward_Id").toString();
				// Closing after each lookup releases the database before the next farm or update
				// uses it.
				ArrayList<HashMap<String, String>> farms=controller.getFarmByCode(code); 
				controller.close();
				if(farms.size()>0){
					HashMap<String, String> tmpData = farms.get(0);
					String countyid=tmpData.get("COUNTY");
					String constituencid=tmpData.get("CONSTITUENCY");
					String wardid=tmpData.get("WARD");
					if((county==null && countyid!=null) ||(county.equals("") && countyid!=null && !countyid.equals("")) || (constituecny==null && constituencid!=null) ||(constituecny.equals("") && constituencid!=null && !constituencid.equals(""))||
							(ward==null && wardid!=null) ||(ward.equals("") && wardid!=null && !wardid.equals(""))){
						updateFarms(code,countyid,constituencid,wardid);
					}else if(((county==null && county.equals("")) || (countyid !=null && !countyid.equals("")) || county.equals(countyid)) &&
							((constituecny==null && constituecny.equals("")) || (constituencid !=null && !constituencid.equals("")) || constituecny.equals(constituencid)) && 
							((ward==null && ward.equals("")) || (wardid !=null && !wardid.equals("")) || ward.equals(wardid))){
						if((county!=null && countyid!= null && !county.equals(countyid))|| 
								(constituecny!=null && constituencid!=null && !constituecny.equals(constituencid))||
								(ward!=null && wardid!=null && !ward.equals(wardid))){
							updateFarms(code,countyid,constituencid,wardid);
						}
					}else{
						// Puts the server's county, constituency and ward under the local column
						// keys and writes them into the stored farm row.
						HashMap<String, String> queryValues2 = new HashMap<String, String>();
						queryValues2.put("FARM_CODE",code ); 
						queryValues2.put("COUNTY",county ); 
						queryValues2.put("CONSTITUENCY",constituecny); 
						queryValues2.put("WARD",ward); 
						updated=controller.updateFarmLocation(queryValues2);
						controller.close();
					}
				}
			}}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// Upload Farm Location
	private String updateFarms(String code,String county,String constituecny,String ward)  {
		HttpClient httpclient = new DefaultHttpClient();
		String str=null;
		try {

			HttpPost httppost = new HttpPost("http://portal.example:8080/androidapi/UpdateSaveFarm.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("Farm_Code",code));
			nameValuePairs.add(new BasicNameValuePair("County",county));
			nameValuePairs.add(new BasicNameValuePair("Constituency",constituecny));
			nameValuePairs.add(new BasicNameValuePair("Ward",ward));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			str= inputStreamToString(response.getEntity().getContent()).toString();

		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}

		return str;
	}
	// inputStream To String
	private StringBuilder inputStreamToString(InputStream is) {
		StringBuilder total = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		String line;
		try {
			while ((line = rd.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return total;
	}
	public void showToast(String msg)
	{
		// A long toast, so warnings such as the missing network stay on screen for a while.
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Downloads the URLs given to execute() one at a time. Its counter current is both the index
	 * into that array and the table index for SaveInDb, and onProgressUpdate also reads it to pick
	 * the dialog message.
	 */
	class MyTask extends AsyncTask<String, Integer, String> {

		//params holds the urls passed to execute()
		private final HttpClient Client = new DefaultHttpClient();
		private String Content;
		ProgressDialog p;
		/**
		 * Parent id handed over by startDownload.
		 */
		long id;
		Context ctx;
		int current;
		public MyTask(long id,Context ctx){
			this.id = id;
			// Starts at the first URL; because the task runs only once, the counter is never
			// reset.
			current=0;
			this.ctx=ctx;
		}
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			p=new ProgressDialog(Agronomist_Home.this);
			p.setMessage("Please Wait. Downloading");
			p.setCancelable(false);
			p.setIndeterminate(false);
			p.setProgress(0);
			p.setMax(100);
			// A horizontal bar with maximum 100 takes the percentage computed in doInBackground
			// directly.
			p.setProgressStyle(p.STYLE_HORIZONTAL);
			p.show();
		}
		@Override
		protected String doInBackground(String... params)
		{
			int rows=params.length;
			// Each URL is tried exactly once, in order. A failure shows a dialog and the loop
			// moves on, so a sync can end with some tables saved and others not.
			while(current<rows)
			{
				try {
					HttpGet httpget = new HttpGet(params[current]);
					// Execute HTTP Get Request

					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					Log.v("url",current+": "+params[current]);
					// BasicResponseHandler returns the body as a string and throws
					// ClientProtocolException for status codes of 300 and above, which lands in
					// the first catch.
					Content = Client.execute(httpget,responseHandler);

					// Progress is reported before saving. For example, current 0 gives (1 / 18.0)
					// * 100 = 5.55, which the cast truncates to 5.
					publishProgress((int) (((current+1) / 18.0) * 100));
					// The save runs on this background thread, so the database writes stay off the
					// UI thread.
					SaveInDb(Content, current);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					final String title="The connection was reset";
					final String message=">The connection to the server was reset while the page was loading\n>The Server could be temporarily unavailable or too busy. Try again in a few moments.";
					// dialogs must be shown on the UI thread
					runOnUiThread(new Runnable() {
						public void run() {
							showMessage(title, message);
						}
					});
				} catch (IOException e) {
					// An I/O failure such as a timeout or reset shows the same dialog as a bad
					// HTTP status.
					e.printStackTrace();
					final String title="The connection was reset";
					final String message=">The connection to the server was reset while the page was loading\n>The Server could be temporarily unavailable or too busy. Try again in a few moments.";
					runOnUiThread(new Runnable() {
						public void run() {
							showMessage(title, message);
						}
					});
				}
				// The counter advances even after a failure, so a failed URL is not retried.
				current++;
			}
			return null;
		}

		//this is called from background thread but runs in UI
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			p.setProgress(values[0]);//update progrss
			// Once current reaches 16, the index of the last URL, the message switches to say the
			// data is being saved.
			if (current<16) {
				p.setProgress(values[0]);
			}else{
				p.setProgress(values[0]);
				p.setMessage("Saving downloaded information into the device");
			}
		}
		//called when doInBackground finishes
		//this runs on ui thread
		@Override
		protected void onPostExecute(String result) 
		{ 	super.onPostExecute(result);
		// Dismisses only a dialog that exists and is still showing.
		if(p!=null && p.isShowing()){
			p.dismiss();
		}
		}
	}
}
