/*
 * A launcher screen whose one action starts LoginActivity when the continue button is tapped. It
 * does not finish itself after starting the login screen.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * The launcher: shows the lab's name and leads to the login screen. It stays under the screens it
 * starts, so that Exit and Back on the login screen (CLEAR_TOP) return to it.
 */
public class Splash extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);

		Button tapcontinue = (Button) findViewById(R.id.tapcontinue);
		tapcontinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
		});
	}
}
