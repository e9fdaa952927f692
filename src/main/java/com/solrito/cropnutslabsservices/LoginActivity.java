/*
 * Signs a user in by checking the entered email and password against the local database first.
 * Only when no local row matches and a network is available does it post them to the server
 * through LoginTask, which hands the reply back to login. login stores the returned account row
 * locally and reruns checkLoginInfor, so the second pass can take the local path. On a local match
 * the account fields fill Constants. When online, the checkPrices and checkResults tasks then sync
 * analysis prices and farm results into the database, and checkResults starts the home screen held
 * in nextScreen, passing the count of new results it inserted.
 */
package com.solrito.cropnutslabsservices;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LoginActivity extends Activity {

	private Button bLogin;
	private EditText etEmailAddress;
	private EditText etPassword;
	private TextView link_to_verify;
	private TextView link_for_password;
	/**
	 * Filled by LoadPreferences from the USER and PASS preference keys; an empty string means no
	 * pair is remembered.
	 */
	private String username = "";
	private String password = "";
	private CheckBox remember;
	
	ProgressDialog progressDialog;
	 
	public static final int LOGOUT_RESULT_CODE = 2;
	protected static final int RECOVER_REQUEST_CODE = 1;
	protected static final int REGISTER_REQUEST_CODE = 2;
	public TextView call1,call2;
	/**
	 * One database helper shared by checkLoginInfor and both sync tasks; the code closes it after
	 * each call and reuses the same instance for the next one.
	 */
	DBAdapter controller = new DBAdapter(LoginActivity.this);
	/**
	 * Counts the rows that checkResults inserted; the shown code only ever increases it, and it
	 * reaches the next screen as the newResults extra.
	 */
	int newResults = 0;
	/**
	 * Set in checkLoginInfor right after the results task is launched. This works because that
	 * task's onPostExecute runs on the main thread only after checkLoginInfor has returned.
	 */
	Intent nextScreen;
	
	String Surname;
	String Mobile_No;
	/**
	 * Account id, set from the local row in checkLoginInfor or from insertFieldAgent in login; it
	 * is 0 until one of them runs.
	 */
	long Parent_Id;
	String Parent_Name,Parent_Email;
	
	long Region_Code;
	String Login_Id;
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		
		
		// Allows network and disk work on the main thread for every build newer than Gingerbread.
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
		 StrictMode.ThreadPolicy policy = new
		StrictMode.ThreadPolicy.Builder().permitAll().build();
		 StrictMode.setThreadPolicy(policy); 
		}
		
		bLogin = (Button)findViewById(R.id.btnLogin);
		etEmailAddress = (EditText)findViewById(R.id.edEmail);
		etPassword = (EditText)findViewById(R.id.txt_password);
		// Must run before the checkbox is set below, because the choice depends on the loaded
		// username and password.
		LoadPreferences();
		remember = (CheckBox)findViewById(R.id.remember);
		// Both values must be non-empty to count as remembered; if either one is empty, the form
		// is cleared and the box unchecked.
		if (username!=null && !username.equals("") && password!=null && !password.equals(""))
		{
				remember.setChecked(true);
				etEmailAddress.setText(username);
				etPassword.setText(password);
		}
		else
		{
			remember.setChecked(false);
			etEmailAddress.setText("");
			etPassword.setText("");	
		}
		createDirIfNotExists();
		// Copies the database file into the app's files directory as cnls.db. A missing file or an
		// I/O failure is swallowed, so the rest of onCreate still runs.
		try { 
			File sd = getFilesDir();
			String currentDBPath = "//data/data//com.solrito.cropnutslabsservices//databases//cnls.db";
			// Open your local db as the input stream 
			InputStream myInput = new FileInputStream(currentDBPath);
			// Open the copy in the app's private files folder as the output stream			
			OutputStream myOutput = new FileOutputStream(sd.getPath() + "/cnls.db");			
			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];
			int length;
			// Copies in chunks of up to 1024 bytes until read returns -1 at end of file.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			} 			
			// Close the streams	
			myOutput.flush();	
			myOutput.close();		
			myInput.close();		
			} catch (FileNotFoundException e) {
			} catch (IOException e) { }
		link_to_verify = (TextView) findViewById(R.id.link_to_verify);
			link_to_verify.setAutoLinkMask(Linkify.ALL);
			link_to_verify.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent in =new Intent(getApplicationContext(), VerifyEmail.class);
					// Passes whatever id the last login in this activity set, or 0 if none has
					// run.
					in.putExtra("Parent_Id", Parent_Id);
					startActivity(in);
				}
			});
			
	    link_for_password = (TextView) findViewById(R.id.link_for_password);
		link_for_password.setAutoLinkMask(Linkify.ALL);
		link_for_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent in =new Intent(getApplicationContext(), VerifyPass.class);
				in.putExtra("Parent_Id", Parent_Id);
				startActivity(in);
			}
		});
		bLogin.setOnClickListener(loginOnClickListener);
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		TextView call1 = (TextView)findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		///////*******Office Contact Phone******/////////////
		SpannableString spanString = new SpannableString("Office Contact");
		call1.setText(spanString);
		
		TextView call2 = (TextView)findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		////*****Phone Number Contact****////
		SpannableString spanString2 = new SpannableString("+254700000000");
		// Underlines the whole number, from index 0 to its length, to mark it as tappable.
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+254700000000"));
				startActivity(intent);
				
			}
		});
	}
	
	/**
	 * Returns true when the Robin/Images folder on external storage already exists or mkdirs
	 * creates it, and false only when creation fails; onCreate ignores the result.
	 */
	public static boolean createDirIfNotExists() {
        boolean ret = true;
 
        File file = new File(Environment.getExternalStorageDirectory().toString()+"/Robin/Images");
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }
	
	/**
	 * The key and value parameters carry the username and password and are stored under the fixed
	 * USER and PASS keys. commit writes synchronously, so a LoadPreferences call right after it
	 * sees the new values.
	 */
	private void SavePreferences(String key, String value){
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putString("USER", key);
		editor.putString("PASS", value);
		editor.commit();
	}
	
	private void LoadPreferences(){
		SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
		username = sharedPreferences.getString("USER", "");
		password = sharedPreferences.getString("PASS", "");
	}
	
	public void showLoginError(String result){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	    
	    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            //removing dialog
	        	dialog.cancel();
	        }
	    });
	    builder.setMessage("Wrong username/password");
	    AlertDialog alert = builder.create();
    	alert.setCancelable(true);
	    alert.show();
    }
	
	protected View.OnClickListener  loginOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			
			// Both fields must be non-empty; otherwise only a toast is shown and no login is
			// tried.
			if(!etEmailAddress.getText().toString().equals("") && !etPassword.getText().toString().equals(""))
			{
				if(remember.isChecked())
				{
					SavePreferences(etEmailAddress.getText().toString(),etPassword.getText().toString());
					LoadPreferences();
				}
				else
				{
					// Saving empty strings when the box is unchecked clears any remembered pair,
					// so the next onCreate shows an empty form.
					SavePreferences("","");
					LoadPreferences();					
				}
		    // The dialog is built but not shown here; LoginTask shows it on the server path only.
		    progressDialog = new ProgressDialog(LoginActivity.this);
		    progressDialog.setMessage("Logging in...");
		    progressDialog.setCancelable(true);
		    checkLoginInfor(etEmailAddress.getText().toString(),etPassword.getText().toString(),progressDialog);
		    
			}
			else
			{
				showToast("Username and password is required");
			}
		}
	};
	
	/**
	 * Looks the pair up in the local database. A match leads to a home screen, and no match falls
	 * back to the server when a network is available.
	 */
	protected void checkLoginInfor(String user, String password,ProgressDialog progressDialog) {
		
	  ArrayList<HashMap<String, String>> loginDetails = controller.Login(user,password);
	  controller.close();
	  if (loginDetails.size() > 0) {
			  HashMap<String, String> tmpData = loginDetails.get(0);
			   // Numeric columns are parsed here, so a stored value that is not a number throws
			   // NumberFormatException out of the click handler.
			   Parent_Id = Long.parseLong(tmpData.get("PARENT_ID"));
			  Parent_Name = tmpData.get("PARENT_NAME");
			  Parent_Email = tmpData.get("PARENT_EMAIL");
			  Mobile_No = tmpData.get("MOBILE_NO");
			  Surname = tmpData.get("SURNAME");
			  Region_Code = Long.parseLong(tmpData.get("REGION_CODE"));
			  String isupdated = tmpData.get("UPDATED");
			  int Client_Type = Integer.parseInt(tmpData.get("CLIENT_TYPE"));
			  // The new object is discarded; the branch below reads the static
			  // Constants.Client_Type.
			  new Constants(Mobile_No,Surname,Client_Type,Parent_Id,Region_Code);
			    // Online, the home screen is not started here: the sync tasks run and checkResults
			    // starts nextScreen when it finishes. Offline, the screen starts at once with
			    // newResults unchanged.
			    if(Utils.isNetworkAvailable(this)){
			    	updatePrices(Parent_Id,progressDialog);
			    	// Client type 0 fetches results by sales region and opens Agronomist_Home; any
			    	// other type fetches by client id and opens Menu.
			    	if(Constants.Client_Type == 0){
			    		checkResults(Region_Code,progressDialog,0);
			    		Intent in = new Intent(getApplicationContext(), Agronomist_Home.class);
						in.putExtra("isupdated", isupdated);
						in.putExtra("newResults", newResults);
						nextScreen = in;
			    	}else{
			    		checkResults(Parent_Id,progressDialog,1);
				    	updatePrices(Parent_Id,progressDialog);
						Intent in = new Intent(getApplicationContext(), Menu.class);
						in.putExtra("isupdated", isupdated);
						in.putExtra("newResults", newResults);
						nextScreen = in;
			    	}
					
			    }else{
			    	if(Constants.Client_Type == 0){
			    		Intent in = new Intent(getApplicationContext(), Agronomist_Home.class);
						in.putExtra("isupdated", isupdated);
						in.putExtra("newResults", newResults);
						startActivity(in);	
			    	}else{
			    		Intent in = new Intent(getApplicationContext(), Menu.class);
						in.putExtra("isupdated", isupdated);
						in.putExtra("newResults", newResults);
						startActivity(in);
			    	}
			    }
		   }else{
			   // With no local row, a first login needs the server, and login creates the local
			   // row from its reply.
			   if(Utils.isNetworkAvailable(this)){
				LoginTask loginTask = new LoginTask(LoginActivity.this,progressDialog);
				loginTask.execute(etEmailAddress.getText().toString(), etPassword.getText().toString());   
			   }
			   else{
			    	showToast("Your First Login Need Internet to set up Your Account. \nNo Network Connection!!!");
			   }
		   }
	} 
	
	/**
	 * The request URL uses the Parent_Id field. checkPrices runs the request off the main thread
	 * and reconciles the stored prices.
	 */
	private void updatePrices(long parent_Id2, ProgressDialog progressDialog) {
		String url = "http://service.example:8080/androidapi/GetAnalysis_Price.php?Client_Id="+Parent_Id;
		new checkPrices().execute(url);
		
	}

	/**
	 * sourceType 0 queries by sales region and any other value by client id; the id is appended to
	 * the query string as it is.
	 */
	private void checkResults(long id,ProgressDialog progressDialog,int sourceType) {
		String url;
		if(sourceType == 0)
			url = "http://service.example:8080/androidapi/GetResults.php?Sales_Region_Id="+id;
		else
			url = "http://service.example:8080/androidapi/GetResults.php?Client_Id="+id;
		new checkResults().execute(url);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to onBackPressed and consumed, so the default handling never runs
		// for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		  onBackPressed();
		  return true;
		}
		return super.onKeyDown(keyCode, event);
		}

		@Override
		public void onBackPressed() {
		// Returns to Splash; with CLEAR_TOP, if Splash is already in the task, the activities
		// above it are closed instead of a new copy being stacked on top.
		Intent in = new Intent(getApplicationContext(), Splash.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
	}

	/**
	 * Handles the server reply passed on by LoginTask. Only valid JSON is parsed, and only the
	 * first element of the array is used.
	 */
	public void login(String res){
		
		Json j = new Json();
		
    	if(j.isJSONValid(res)){
    		try{
    	JSONArray jArray = new JSONArray(res);
				JSONObject jsonObject = jArray.getJSONObject(0);
				DBAdapter controller = new DBAdapter(LoginActivity.this);
				HashMap<String, String> queryValues = new HashMap<String, String>();
				 
				// Maps server field names to the local column names that checkLoginInfor reads
				// back; for example, code becomes PARENT_ID.
				queryValues.put("PARENT_ID", jsonObject.getString("code"));
				queryValues.put("PARENT_NAME", jsonObject.getString("name"));
				queryValues.put("PARENT_EMAIL", jsonObject.getString("email"));
				queryValues.put("PARENT_PASSWORD", jsonObject.getString("Password"));
				queryValues.put("PAYBILL", jsonObject.getString("Paybill_No"));
				queryValues.put("MOBILE_NO", jsonObject.getString("Mobile_No"));
				queryValues.put("SURNAME", jsonObject.getString("Surname"));
				queryValues.put("REGION_CODE", jsonObject.getString("Region_Code"));
				queryValues.put("CLIENT_TYPE", jsonObject.getString("Client_Type"));
				
				// A return of -1 from insertFieldAgent is reported as a login error; any other
				// value is taken as the account id.
				Parent_Id = controller.insertFieldAgent(queryValues);
				controller.close();
				
				
				if(this.Parent_Id == -1){
					showLoginError("Wrong User Login information");
				}else {
					// finish is requested first, but checkLoginInfor still runs on this instance,
					// now with the stored email and password, so the lookup can match the row just
					// inserted.
					finish();
					checkLoginInfor(jsonObject.getString("email"),jsonObject.getString("Password"),progressDialog);
				}
    		}catch(Exception e){
    			// Any JSON or database error, such as a missing key, lands here and shows this
    			// toast.
    			Toast.makeText(getApplicationContext(),
    					"The connection to the server was reset while the page was loading "
    						, Toast.LENGTH_SHORT).show();
    		}
    	}else{
    		// A reply that is not JSON, such as an error text, gets this message instead.
    		String message =">The connection to the server was reset while the page was loading"+
	    	"\n>The Server could be temporarily unavailable or too busy. " +
	    	"Try again in a few moments.";
    		showToast(message);
    	}
    }
	
	public void showToast(String msg){
		Toast toast= Toast.makeText(this, msg, Toast.LENGTH_LONG);  
		toast.show();  
    }
	
	/**
	 * Opens Menu only when the reply is exactly OK; any other text does nothing, and a null reply
	 * throws.
	 */
	public void Shipped(String res){
		if(res.equals("OK")){
			Intent in = new Intent(getApplicationContext(), Menu.class);
			in.putExtra("Parent_Id", Parent_Id);
			in.putExtra("Region_Code", Region_Code);
			in.putExtra("isupdated", "1");
			startActivity(in);
		}
		
	}
	
		
	  public void showMessage(String title,String message){
            // Connection errors are not shown to the user.
        }
	  
	  /**
	   * Fetches result rows, inserts each one into the database and counts the inserts, then
	   * starts nextScreen. A non-cancellable dialog covers the screen until then.
	   */
	  class checkResults extends AsyncTask<String, Void, String> {
			private final HttpClient Client = new DefaultHttpClient();
			/**
			 * Stays null when the request fails, so parsing in onPostExecute throws and its catch
			 * runs.
			 */
			private String jsonResults =null;
			long id;
			ProgressDialog resultsDialog;

			public checkResults() {
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				resultsDialog = new ProgressDialog(LoginActivity.this);
				resultsDialog.setMessage("Checking new Results");
				resultsDialog.setCancelable(false);
				resultsDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {

					HttpGet httpget = new HttpGet(params[0]);

					// Create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					// BasicResponseHandler returns the body for status codes below 300 and throws
					// HttpResponseException, a ClientProtocolException, for the rest.
					jsonResults = Client.execute(httpget, responseHandler);

				} catch (ClientProtocolException e) {
					String title="The connection was reset";
					String message =">The connection to the server was reset while the page was loading"+
	            	"\n>The Server could be temporarily unavailable or too busy. " +
	            	"Try again in a few moments.";
					showMessage(title,message);
				} catch (IOException e) {
					String title="The connection was reset";
					String message =">The connection to the server was reset while the page was loading"+
	            	"\n>The Server could be temporarily unavailable or too busy. " +
	            	"Try again in a few moments.";
					showMessage(title,message);
				}

				return jsonResults;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONArray res = new JSONArray(result);
					for(int i=0;i<res.length();i++){ 
						JSONObject jsonObject = res.getJSONObject(i);
						HashMap<String, String> queryValues = new HashMap<String, String>();
						queryValues.put("Farm_Code",jsonObject.getString("Farm_Code").toString());
						queryValues.put("Batch_Code",jsonObject.getString("Batch_Code").toString());
						queryValues.put("No_Of_Samples",jsonObject.getString("No_of_Samples").toString());
						queryValues.put("Date",jsonObject.getString("Emailed_Date").toString());
						queryValues.put("Sample_Type",jsonObject.getString("Group_Name").toString());
						queryValues.put("Parent_Id",jsonObject.getString("Parent_id").toString());
						queryValues.put("Sale_Region_Id",""+Region_Code);
						// An id of -1 or 0 counts as not inserted; for example, three rows
						// returning 5, -1 and 6 add 2 to newResults.
						long id = controller.Insert_Farm_Results(queryValues);
						controller.close();
						if(id == -1||id == 0){
							
						}else{
							newResults++;
						}
						
					}
					
				} catch (Exception e) {
					String title="The connection was reset";
					String message =">The connection to the server was reset while the page was loading"+
	            	"\n>The Server could be temporarily unavailable or too busy. " +
	            	"Try again in a few moments.";
					showMessage(title,message);
					e.printStackTrace();
				}
				// Runs even after an error, so the home screen always opens once this task ends.
				// newResults is set again because the extra added in checkLoginInfor was read
				// before this sync ran.
				startActivity(nextScreen.putExtra("newResults", newResults));
				if(resultsDialog.isShowing()){
					resultsDialog.dismiss();
				}

			}
		}
	  
	  
	  /**
	   * Fetches the price list for the current parent and saves each priced row. It then deletes
	   * stored prices for that parent that the reply did not save again.
	   */
	  class checkPrices extends AsyncTask<String, Void, String> {
			private final HttpClient Client = new DefaultHttpClient();

			private String jsonResults = null;
			long id;
			ProgressDialog pricesDialog;

			public checkPrices() {

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pricesDialog = new ProgressDialog(LoginActivity.this);
				pricesDialog.setMessage("Please Wait. \n Checking New Prices");
				pricesDialog.setCancelable(false);
				pricesDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				try {

					HttpGet httpget = new HttpGet(params[0]);

					// Create a response handler
					ResponseHandler<String> responseHandler = new BasicResponseHandler();
					jsonResults = Client.execute(httpget, responseHandler);

				} catch (ClientProtocolException e) {
					String title="The connection was reset";
					String message =">The connection to the server was reset while the page was loading"+
	            	"\n>The Server could be temporarily unavailable or too busy. " +
	            	"Try again in a few moments.";
					showMessage(title,message);
					
				} catch (IOException e) {
					String title="The connection was reset";
					String message =">The connection to the server was reset while the page was loading"+
	            	"\n>The Server could be temporarily unavailable or too busy. " +
	            	"Try again in a few moments.";
					showMessage(title,message);
				}

				return jsonResults;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				try {
					ArrayList<String> IdsFromDb = new ArrayList();
					ArrayList<String> IdFromJson = new ArrayList();
					IdsFromDb = controller.getAnalysisPricesParent(Parent_Id);
					controller.close();
       
					// Parses the jsonResults field, which holds the same body that was passed in
					// as result.
					JSONArray Price = new JSONArray(jsonResults);
	        	
					for(int i=0;i<Price.length();i++){ 
						String id = Price.getJSONObject(i).getString("Analysis_id").toString();
						HashMap<String, String> queryValues = new HashMap<String, String>();
						
						queryValues.put("ANALYSIS_ID",id);
						queryValues.put("ANALYSIS_NAME",Price.getJSONObject(i).getString("Analysis_name").toString());
						queryValues.put("SAMPLE_NAME",Price.getJSONObject(i).getString("Group_Name").toString());
						queryValues.put("ANALYSIS_PRICE",Price.getJSONObject(i).getString("Analysis_price").toString());
						// AGD_DISCOUNT is stored as an amount, the percentage times AGD_price
						// divided by 100; for example, 10 and 2000 give 200.0.
						queryValues.put("AGD_DISCOUNT",(Double.parseDouble(Price.getJSONObject(i).getString("AGD_Discount").toString())*Double.parseDouble(Price.getJSONObject(i).getString("AGD_price").toString())/100)+"");
						queryValues.put("AGD_PRICE",Price.getJSONObject(i).getString("AGD_price").toString());
						queryValues.put("PARENT_ID",Price.getJSONObject(i).getString("Parent_Id").toString());
						
						// Rows whose Analysis_price is not numeric are skipped. Skipped or unsaved
						// ids never reach IdFromJson, so the loop below deletes their stored
						// copies.
						if (ConvertCase.isNumeric(Price.getJSONObject(i).getString("Analysis_price").toString())) {
							long response = controller.InsertPrices(queryValues);
							if(response > 0){
								IdFromJson.add(id);
							}
							
							
							controller.close();
			
						}

					}
				//now removing IDs from databse that are not received from online
					IdsFromDb.removeAll(IdFromJson);
					// Deletes each id that was stored before but not saved from this reply; for
					// example, stored 1, 2 and 3 with 1 and 3 saved leaves 2 to delete.
					for(String s : IdsFromDb){
						controller.delete_AnalysisPrices(s,Parent_Id+"");
						controller.close();
						
	            	}
					
				} catch (Exception e) {
					String title="The connection was reset";
					String message =">The connection to the server was reset while the page was loading"+
	            	"\n>The Server could be temporarily unavailable or too busy. " +
	            	"Try again in a few moments.";
					showMessage(title,message);
				}
				
				// Dismissed after the try, so the dialog also closes when an error occurs.
				pricesDialog.dismiss();
			}
		}
	  
}
