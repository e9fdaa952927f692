/*
 * Base activity that gives screens a shared options menu with Home and Exit actions, and holds
 * session fields that Menu fills from Constants.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

public class MenuAction extends Activity {
	public   long parent_id=0;
	public  String Mobile_no="";
	public  String Agromist_Name="";
	public  int Client_Type=0;

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		
		case R.id.menu_home:
			// Home does nothing on Menu itself. Elsewhere, client type 0 goes to AgronomistFarmers
			// and other types go to Menu, with isupdated "1" so Menu skips its automatic download.
			if (!(this instanceof Menu)) {
				if (Constants.Client_Type==0){
					Intent objIntent = new Intent(getApplicationContext(),AgronomistFarmers.class);
					objIntent.putExtra("isupdated","1");      
					objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(objIntent); 
				}else{
					Intent in = new Intent(getApplicationContext(), Menu.class);
					in.putExtra("isupdated","1");      
				    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    startActivity(in);
				}
				
			}
			break;
		
		
		// Java matches case labels regardless of where they appear, so this default still catches
		// only items that no case handles.
		default:
			return super.onOptionsItemSelected(item);
		case R.id.menu_Exit:   
			finish();
			Intent in = new Intent(this, Splash.class);
		    in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(in);
		    
		    break;
		}
		return true;

	}


}
