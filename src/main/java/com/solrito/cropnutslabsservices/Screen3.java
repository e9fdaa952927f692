/*
 * Shows the screen3 layout and nothing else; it holds no state or handlers.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.os.Bundle;

public class Screen3 extends Activity 
{

	
	 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen3);
		
		
		

		
	}

}
