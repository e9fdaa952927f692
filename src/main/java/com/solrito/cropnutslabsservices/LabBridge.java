/*
 * Shows the lab view with on-route, in-lab and results buttons, and reads an optional Parent_Id
 * string from the launching intent.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class LabBridge extends Activity {
	/**
	 * Parent id handed over by the launching screen; it stays null when the intent has no extras
	 * or no such key.
	 */
	String Parent_Id;
		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.view_lab);

		  Bundle extras = getIntent().getExtras();
		    if (extras != null) {
		      Parent_Id = extras.getString("Parent_Id");
		 
		    }
	        // The buttons are looked up only after setContentView, since findViewById finds them
	        // only once the view_lab layout is inflated.
	        Button btnOnRoute = (Button) findViewById(R.id.btnOnRoute);
	        Button btnInLab = (Button) findViewById(R.id.btnInLab);
	        Button btnResults = (Button) findViewById(R.id.btnResults);

	        //Click On Route Button

	        btnOnRoute.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {

	            }

	        });
	        
	         //Click In Lab Button
	      
	      btnInLab.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {

	            }
	        });


	        //Click Results Button

	      btnResults.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View arg0) {
	               
	            }

	        });

	    }
}
