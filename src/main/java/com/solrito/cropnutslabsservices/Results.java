/*
 * Opens the PDF report for one batch. onCreate marks the batch's local results with Status "1",
 * then asks the server for the report location using the farm and batch codes. The first character
 * of the reply picks the path. '1' means the rest is downloaded into a Solrito folder on external
 * storage and handed to a PDF viewer app; any other character means the rest is shown through an
 * online document viewer in the WebView. Back returns to ResultList on the tab index this screen
 * was given.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class Results extends Activity
{
	String Farm_Code;
	String Batch_Code;
	/**
	 * Server reply, written by checkResults on its worker thread and read in onPostExecute; it
	 * stays null when the request fails.
	 */
	String pdfUrl;
	int tabIndex;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			this.Batch_Code = extras.getString("Batch_Code");
			this.Farm_Code = extras.getString("Farm_Code");
			this.tabIndex = extras.getInt("tabIndex");
		}
		HashMap<String, String> queryValues = new HashMap<String, String>();
		// Status "1" is what ResultsBySample reads later to hide the "new" badge for this batch.
		queryValues.put("Batch_Code", "" + Batch_Code);
		queryValues.put("Status", "1");
		controller.updateFarmResults(queryValues);
		controller.close();

		checkResults();

	}

	/**
	 * Field initializers run when the object is built, before onCreate, so this adapter is ready
	 * even though it is declared below onCreate.
	 */
	DBAdapter controller = new DBAdapter(this);
	private void checkResults()
	{

		// The host comes from the "lab.host" system property, with a built-in fallback. Farm_Code
		// is wrapped in single quotes in the query, while Batch_Code is not.
		String url = "http://" + System.getProperty("lab.host", "203.0.113.2:8080") + "/androidapi/Farm_PDF.php?Farm_Code='" + Farm_Code
				+ "'&Batch_Code=" + Batch_Code;

		checkResults get_code = new checkResults(getApplicationContext());
		get_code.execute(url);
	}

	
	class checkResults extends AsyncTask<String, Void, String>
	{
	
		private final HttpClient Client = new DefaultHttpClient();
		ProgressDialog pDialog;
		
		long id;
		Context cxt;
		
		public checkResults(Context cxt)
		{
			this.cxt = cxt;

		}
		
		protected void onPreExecute()
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Results.this);
			pDialog.setMessage("Please Wait. \n Loading Pdf Results");
			pDialog.setCancelable(true);
			pDialog.show();

		}
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				HttpGet httpget = new HttpGet(params[0]);
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				pdfUrl = Client.execute(httpget, responseHandler);
			}
			catch (ClientProtocolException e)
			{
				// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the
				// report handling below is skipped on this path.
				cancel(true);
				String title = "The connection was reset";
				String message = ">The connection to the server was reset while the page was loading\n>The Server could be temporarily unavailable or too busy. Try again in a few moments.";
				showMessage(title, message);
			}
			catch (IOException e)
			{
				String title = "The connection was reset";
				String message = ">The connection to the server was reset while the page was loading\n>The Server could be temporarily unavailable or too busy. Try again in a few moments.";
				showMessage(title, message);

			}

			return pdfUrl;
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
			if (pDialog != null)
			{
				if (pDialog.isShowing())
				{
					pDialog.dismiss();
				}
			}
			System.out.println("pdfUrl: " + pdfUrl);
			// A null or empty reply is ignored, which also keeps removeFirstChar from being called
			// on an empty string.
			if ((pdfUrl != null) && !(pdfUrl.equals("")))
			{
				pdfUrl = result;
				// Example: the reply "1abc" is downloaded as a file from "abc", while "0abc" loads
				// "abc" in the viewer. Spaces become %20 only on the download path.
				if (pdfUrl.charAt(0) == '1')
				{
					String trimmedUrl = removeFirstChar(pdfUrl);
					URI uri = null;
					try
					{
						uri = new URI(trimmedUrl.replaceAll(" ", "%20"));
						// The download does network and file I/O, so it runs on its own background
						// task rather than on the UI thread where onPostExecute runs.
						new AsyncTask<String, Void, Void>()
						{
							@Override
							protected Void doInBackground(String... url)
							{
								downloadPdfContent(url[0]);
								return null;
							}
						}.execute(uri.toString());
					}
					catch (URISyntaxException e)
					{
						e.printStackTrace();
					}
					System.out.println(uri);
				}
				else
				{
					WebView webView = (WebView) findViewById(R.id.webView);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadUrl("https://docs.google.com/viewer?url=" + removeFirstChar(pdfUrl));
				}
			}

		}
	}


	public static final int progress_bar_type = 0;
	private ProgressDialog pDialog;
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id) {
		case progress_bar_type:
			pDialog = new ProgressDialog(this);
			pDialog.setMessage("Downloading file. Please wait...");
			pDialog.setIndeterminate(false);
			pDialog.setMax(100);
			pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pDialog.setCancelable(true);
			pDialog.show();
			dialog = pDialog;
		}

		return dialog;
	}

	public void downloadPdfContent(String Url)
	{
		try
		{
			// The name is whatever follows the last '/', and ".pdf" is always appended, so a path
			// ending in "/report" is saved as "report.pdf". showPdf rebuilds the same path from
			// this name.
			String fileName = Url.substring(Url.lastIndexOf('/') + 1);
			String fileExtension = ".pdf";

			URL url = new URL(Url);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setRequestMethod("GET");
			c.setDoInput(true);
			c.connect();
			String PATH = Environment.getExternalStorageDirectory() + "/Solrito/";
			File file = new File(PATH);
			file.mkdirs();
			File outputFile = new File(file, fileName + fileExtension);
			FileOutputStream fos = new FileOutputStream(outputFile);

			InputStream is = c.getInputStream();

			byte[] buffer = new byte[1024];
			int len1 = 0;
			// Copies in 1 KB chunks until read returns -1 at the end of the stream, writing only
			// the len1 bytes actually read.
			while ((len1 = is.read(buffer)) != -1)
			{
				fos.write(buffer, 0, len1);
			}
			fos.close();
			is.close();
			System.out.println("--pdf downloaded--ok--" + Url + "  \n" + PATH);
			// This call runs on the download task's worker thread and inside this try, so a
			// failure to open a viewer is printed rather than thrown.
			showPdf(fileName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public void showPdf(String fileName)
	{

		File file = new File(Environment.getExternalStorageDirectory() + "/Solrito/" + fileName
				+ ".pdf");

		PackageManager packageManager = getPackageManager();
		Intent testIntent = new Intent(Intent.ACTION_VIEW);
		testIntent.setType("application/pdf");
		packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "application/pdf");
		startActivity(intent);

	}

	public String removeFirstChar(String txt)
	{
		// Throws StringIndexOutOfBoundsException on an empty string; the caller's non-empty check
		// prevents that.
		return txt.substring(1);
	}

	public void showMessage(String title, String message)
	{

	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    if((keyCode == KeyEvent.KEYCODE_BACK))
	    {
	    	onBackPressed();
	    	return true;
	    }
	        return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed()
	{

		Intent in;
		in = new Intent(getApplicationContext(), ResultList.class);
		in.putExtra("tabIndex", tabIndex);
		startActivity(in);

	}
}
