/*
 * Ends the shipment flow by starting SampleDetails with FLAG_ACTIVITY_CLEAR_TOP. If a
 * SampleDetails instance already exists, every screen above it is dropped. A missing tabIndex
 * falls back to tab 0.
 */
package com.solrito.cropnutslabsservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Shown after a shipment is submitted; Close returns to the Sample Box on the tab given in
 * tabIndex.
 */
public class Thanks extends MenuAction {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thanks);

		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(getApplicationContext(), SampleDetails.class);
				in.putExtra("tabIndex", getIntent().getIntExtra("tabIndex", 0));
				in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(in);
			}
		});
	}
}
