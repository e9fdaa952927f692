/*
 * Runs the sample sync off the UI thread behind a progress dialog and reports the result to
 * LoginActivity. doInBackground calls Sync.ExecuteFunction for steps 0 to 4 with the first
 * parameter and the shared DBAdapter. It then calls temporarilyShip and updateSampleReady while
 * success holds, and returns "OK". onPostExecute passes that result to activity.Shipped and then
 * dismisses the dialog.
 */
package com.solrito.cropnutslabsservices;

import android.app.ProgressDialog;
import android.os.AsyncTask;

public class PostSampleCollected extends AsyncTask<String, Void, String> {

	ProgressDialog progressDialog;
	DBAdapter controller;
	LoginActivity activity;
	int current = 0;
	boolean success = true;
	int id;

	public PostSampleCollected(LoginActivity activity,
			DBAdapter controller, ProgressDialog progressDialog) {
		this.controller = controller;
		this.activity = activity;
		this.progressDialog = progressDialog;

	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
		progressDialog.setMessage("Please Wait...");
		
	}

	@Override
	protected String doInBackground(String... params) {
		// current is a field starting at 0, so the loop runs steps 0 to 4 in order, each with a
		// new Sync. params must hold at least one value.
		while ((current < 5)) {
			Sync sync = new Sync();
			sync.ExecuteFunction(current, params[0], controller);
			current += 1;
		}

		if (current >= 5 && success) {
			Sync sync = new Sync();
			sync.temporarilyShip(params[0], controller, "", 0);
		}

		if (success) {
			Sync sync = new Sync();
			sync.updateSampleReady();
		}

		return "OK";
	}

	protected void onPostExecute(String res) {
		super.onPostExecute(res);
		activity.Shipped(res);
		progressDialog.dismiss();
	}

}
