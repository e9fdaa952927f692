/*
 * Follows the VerifyEmail pattern, reusing its PostEmail task and backToLogin. The button posts
 * the typed address to SendPassword.php and shows the reply. Back returns to LoginActivity with
 * the Parent_Id this screen received.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Has the server send an account's password to its e-mail address, and shows its answer.
 */
public class VerifyPass extends Activity {
	long Parent_Id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifypassword);
		Parent_Id = getIntent().getLongExtra("Parent_Id", 0);

		final EditText mail = (EditText) findViewById(R.id.mail);
		final TextView tv_Msgs = (TextView) findViewById(R.id.tv_Msgs);
		Button btnVerifyPass = (Button) findViewById(R.id.btnVerifyPass);
		btnVerifyPass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts a new task. AsyncTask.execute runs tasks one after another, so
				// replies appear in the order of the taps.
				new VerifyEmail.PostEmail(tv_Msgs).execute("SendPassword.php", mail.getText().toString());
			}
		});
		Button btnbacks = (Button) findViewById(R.id.btnbacks);
		btnbacks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VerifyEmail.backToLogin(VerifyPass.this, Parent_Id);
			}
		});
	}
}
