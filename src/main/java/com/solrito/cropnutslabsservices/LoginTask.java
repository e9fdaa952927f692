/*
 * Posts a username and password to the server in the background while the caller's progress dialog
 * is shown, then routes the reply on the main thread. An empty JSON array or one of two known
 * failure texts goes to showLoginError, and anything else goes to LoginActivity.login.
 */
package com.solrito.cropnutslabsservices;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LoginTask extends AsyncTask<String, Void, String> {
    SharedPreferences sharedPreferences;
    private LoginActivity activity;
    private ProgressDialog progressDialog;
     
    public LoginTask(LoginActivity activity, ProgressDialog progressDialog) {
         
        this.activity = activity;
        this.progressDialog = progressDialog;
 
    }
 
    @Override
    protected void onPreExecute() {
         // runs on main thread
        progressDialog.show();
        progressDialog.setMessage("Logging in...");        
    }
    
    @Override
    protected String doInBackground(String... params) {
    	// Stays empty if postData throws, and in that case onPostExecute passes the empty string
    	// on to login.
    	String res = "";
		try {
			res = postData(params[0], params[1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return res;
    }
 
    @Override
    protected void onPostExecute(String res) {  // will run on main thread
         super.onPostExecute(res);
         String response = new String(res);
         String emptyResult = new String("[]");
         String httpErrorText = new String("Failed Due To Http Error");
         String loginErrorText = new String("Encountered an Error During Login");
 
         if(progressDialog.isShowing()&&progressDialog!=null)
             progressDialog.dismiss();
 
         // A reply of [] after trimming is treated as a failed login.
         if(response.trim().equals(emptyResult)) {
                this.activity.showLoginError("Login Failed");
         }else {
             // Only exact matches count; for example, postData's default text, which is kept when
             // the ClientProtocolException branch runs, matches the first one.
             if(response.trim().equals(httpErrorText) ||
                 response.trim().equals(loginErrorText)) {
                 this.activity.showLoginError(response);
             }else {
                 if(response.trim().length()<0){
                     this.activity.showLoginError("Login Failed");
                 }else{
                    this.activity.login(res);
                 }
             }
         }
    }
    
    public String postData(String user, String pass) {
        // Create a new HttpClient and Post Header
        HttpClient httpclient = new DefaultHttpClient();
       
        String url = "http://service.example:8080/androidapi/index3.php";
        
	        HttpPost httppost = new HttpPost(url);
	        // Starts as the HTTP-error text, which remains when a ClientProtocolException is
	        // caught, so onPostExecute reports it through showLoginError.
	        String result = "Failed Due To Http Error";
	        try {
	            ///add some data to params in order to send it
	            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	            nameValuePairs.add(new BasicNameValuePair("username", user));
	            nameValuePairs.add(new BasicNameValuePair("password", pass));
	            // Sends the credentials as a form-encoded body with username and password fields.
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
	            // Create a response handler
	            ResponseHandler<String> responseHandler = new BasicResponseHandler();
	            result = httpclient.execute(httppost, responseHandler);
	        } catch (ClientProtocolException e) {
	        } catch (IOException e) {
	            result = "encountered an Error During Login in"+e.toString();
	        }
	        return result;
        }
       
    }
