/*
 * Shows the pdf layout, reads the int extra batch_code, which stays 0 when the intent carries no
 * extras, and passes it to setDetails.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

public class Pdfnet extends Activity {

	Dialog dialogFarmerAdd;
	DBAdapter controller = new DBAdapter(this);
	Dialog dialogFarmAdd;
	int batch_code;
	String res;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdf);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			batch_code = extras.getInt("batch_code");
		}

		setDetails(batch_code);
	}

	private void setDetails(int batch_code) {
	}
}
