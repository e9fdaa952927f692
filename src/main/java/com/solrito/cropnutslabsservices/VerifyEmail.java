/*
 * Sends an e-mail address to the server and shows the server's reply text, or a fixed failure
 * message, in a TextView. A click starts PostEmail with a path and the address. doInBackground
 * posts them as a form off the main thread, and onPostExecute shows the result on the main thread.
 * backToLogin and PostEmail are static so that VerifyPass can reuse both with its own path.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Has the server check that an e-mail address belongs to an account, and shows its answer.
 */
public class VerifyEmail extends Activity {
	/**
	 * Read from the extras, defaulting to 0, and only passed back to the login screen.
	 */
	long Parent_Id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifymail);
		Parent_Id = getIntent().getLongExtra("Parent_Id", 0);

		final EditText mail = (EditText) findViewById(R.id.mail);
		final TextView tv_Msg = (TextView) findViewById(R.id.tv_Msg);
		Button buttons = (Button) findViewById(R.id.buttons);
		buttons.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PostEmail(tv_Msg).execute("VerifyEmail.php", mail.getText().toString());
			}
		});
		Button buttn = (Button) findViewById(R.id.buttn);
		buttn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToLogin(VerifyEmail.this, Parent_Id);
			}
		});
	}

	/**
	 * CLEAR_TOP brings back an existing LoginActivity and closes every screen above it, handing
	 * the Parent_Id back.
	 */
	static void backToLogin(Activity activity, long Parent_Id) {
		Intent in = new Intent(activity.getApplicationContext(), LoginActivity.class);
		in.putExtra("Parent_Id", Parent_Id);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(in);
	}

	/**
	 * Posts an e-mail address to an androidapi path (params: path, email) and shows the reply.
	 */
	static class PostEmail extends AsyncTask<String, Void, String> {
		/**
		 * The view that onPostExecute writes to.
		 */
		private TextView tvMsg;

		PostEmail(TextView tvMsg) {
			this.tvMsg = tvMsg;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpClient httpclient = new DefaultHttpClient();
			// The first parameter is appended to the androidapi base path; the second is the
			// address.
			HttpPost httppost = new HttpPost("http://service.example:8080/androidapi/" + params[0]);
			// This text is kept when the request throws an IOException. That includes a status of
			// 300 or more, because BasicResponseHandler raises HttpResponseException, a subclass
			// of IOException.
			String result = "Failed Due To Http Error";
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("email", params[1]));
				// The pair is form-URL-encoded; for example, a+b@x is sent as email=a%2Bb%40x.
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				result = httpclient.execute(httppost, new BasicResponseHandler());
			} catch (IOException e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The raw response body is shown as it came.
			tvMsg.setText(result);
		}
	}
}
