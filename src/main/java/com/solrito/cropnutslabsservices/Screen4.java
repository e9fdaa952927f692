/*
 * Displays the screen4 layout when created; it wires no views and keeps no state.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.os.Bundle;

public class Screen4 extends Activity 
{

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen4);
		
		
		

		
	}

}
