/*
 * Shows the client name for one batch. The batch code comes from the launching intent, and a
 * background task fetches every result for the current client. The entry whose Batch_Code matches
 * is then written into TextView01. Two buttons open Screen3 and Screen4, each passing the batch
 * code as "id".
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class ResultOne extends Activity
{
	
	public TextView dispname;
	
	public Button button1;
	public Button button2;
	/**
	 * Starts as an empty JSON array, so if the request fails before assigning a value,
	 * onPostExecute parses "[]", loops zero times and leaves the name view untouched.
	 */
	String res = "[]";
	int batch_code;
	Dialog dialogFarmAdd, dialogFarmerAdd;
	DBAdapter controller = new DBAdapter(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result1);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// getInt returns 0 when the key is missing, so in that case a batch code of 0 is the
			// one matched.
			batch_code = extras.getInt("batch_code");
		}
		
		setDetails("" + batch_code);
		
		button1 = (Button) findViewById(R.id.Button01);
		button1.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{

				Intent in = new Intent(getBaseContext(), Screen3.class);
				in.putExtra("id", batch_code);
				startActivity(in);
			}
		});
		button2 = (Button) findViewById(R.id.Button02);
		button2.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{

				Intent in = new Intent(getBaseContext(), Screen4.class);
				in.putExtra("id", batch_code);
				startActivity(in);
			}
		});

	}
	
	/**
	 * Both setDetails and grabURL ignore their argument and read the batch_code field instead.
	 */
	private void setDetails(String code)
	{
		grabURL(batch_code);
	}
	
	private void grabURL(int code)
	{
		new GetResultsAsync().execute("" + batch_code);
	}
	
	private class GetResultsAsync extends AsyncTask<String, Void, Void>
	{
		
		private ProgressDialog Dialog = new ProgressDialog(ResultOne.this);
	
		@Override
		protected void onPreExecute()
		{
			
			Dialog.setMessage("Please Wait..");
			Dialog.show();
		}
		
		@Override
		protected Void doInBackground(String... callParams)
		{
			try
			{
				postData(callParams[0]);
			}
			catch (Exception error)
			{
				
			}
			return null;
		}
		
		private void postData(String batch_code)
		{
			HttpClient httpclient = new DefaultHttpClient();
	
			// The request carries only the client id, not the batch code, so the reply covers
			// every batch of that client and the filtering happens in onPostExecute.
			String url = "http://labportal.example:8080/androidapi/GetResults.php?Client_Id=" + Constants.Parent_Id;
			HttpPost httppost = new HttpPost(url);

			try
			{
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// Written on the worker thread and read in onPostExecute on the UI thread;
				// AsyncTask runs onPostExecute only after doInBackground has returned.
				res = httpclient.execute(httppost, responseHandler);
			
			
			}
			catch (ClientProtocolException e)
			{
				
			}
			catch (IOException e)
			{
				
			}
		
		}
		
		protected void onPostExecute(Void unused)
		{
			Dialog.dismiss();
			try
			{
				JSONArray results = new JSONArray(res);
				// Every matching entry overwrites the same view, so when several share the batch
				// code the last one wins. A missing field makes getInt or getString throw
				// JSONException, which ends the loop.
				for (int i = 0; i < results.length(); ++i)
				{
					if (results.getJSONObject(i).getInt("Batch_Code") != batch_code)
						continue;
					String client_name = results.getJSONObject(i).getString("client_name").toString();
					dispname = (TextView) findViewById(R.id.TextView01);
					dispname.setText(client_name);
					dispname.setTextSize(12);

				}
			}
			catch (JSONException e)
			{
				
				e.printStackTrace();
				
			}
		}
		
	}
	
}
