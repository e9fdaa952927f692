/*
 * Hosts four tabs for fields, crops, water sources and results, each running its own activity
 * (Field, Crop, WaterSource, Farm_Results) launched with the same FARM_ID, Client_Id and country
 * extras taken from this screen's intent. onCreate first picks a tab title text size from the
 * screen-size class and stores it in the static textsize. createTabView reads that value, so the
 * size must be set before any tab view is built. The tab named by the tabIndex extra is selected
 * last. The options menu either returns home or restarts at Splash.
 */
package com.solrito.cropnutslabsservices;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

public class FarmDetailsList extends TabActivity{
	 TabHost tabHost;

	 int Client_Id,Farm_Id;
	 String Mobile_No,country_id;
	  /**
	   * Static, so it is shared by every instance; the last onCreate to run decides the size that
	   * createTabView uses.
	   */
	  static int textsize ;  
	 
	 int tabIndex;

	 /*  Called when the activity is first created. */
	 public void onCreate(Bundle savedInstanceState) {

	  super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.farm_details_list_tab);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv = (TextView)findViewById(R.id.title);
		// Keeps only the size bits of screenLayout: large and xlarge get 25, normal gets 17, small
		// gets 14, and any other value, such as undefined, gets 13.
		int sizeMask = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (sizeMask == Configuration.SCREENLAYOUT_SIZE_XLARGE || sizeMask == Configuration.SCREENLAYOUT_SIZE_LARGE)
		  {
		   textsize = 25;
		} else  if (sizeMask == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
		   textsize = 17;
		   
		  }  else  if (sizeMask == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			   textsize = 14;
			   
			  }else{
				   textsize = 13;
				   
				  }
		tv.setText("Farm Details");
		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			// The ids are read as ints; a missing key or no extras at all leaves them 0 and
			// country null, and the child tabs receive those values.
			Farm_Id = extras.getInt("FARM_ID");
			Client_Id = extras.getInt("Client_Id");
			tabIndex = extras.getInt("tabIndex");
			country_id=extras.getString("country");
		}
	  tabHost = getTabHost();
	   
	  // Tab for Fields
	  TabSpec fieldspec = tabHost.newTabSpec("Fields");
	  View tabview = createTabView(this, "Fields");
	  fieldspec.setIndicator(tabview);
	  Intent intent1 = new Intent().setClass(this, Field.class);
	  intent1.putExtra("FARM_ID", Farm_Id);

	  intent1.putExtra("Client_Id", Client_Id);
	  intent1.putExtra("country", country_id);
	  fieldspec.setContent(intent1);
	  tabHost.addTab(fieldspec);

	  // Tab for Crops
	  TabSpec crops_spec = tabHost.newTabSpec("Crops");
	  tabview = createTabView(this, "Crops");
	  crops_spec.setIndicator(tabview);
	  Intent intent = new Intent().setClass(this, Crop.class);
	  intent.putExtra("FARM_ID", Farm_Id);
	  intent.putExtra("Client_Id", Client_Id);
	  intent.putExtra("country", country_id);
	  crops_spec.setContent(intent);
	  tabHost.addTab(crops_spec);
	  
	  //Water
	  TabSpec water_spec = tabHost.newTabSpec("Water Sources");
	  // The tag "Water Sources" identifies this tab while its indicator shows only "Water"; the
	  // results indicator below carries a trailing space.
	  tabview = createTabView(this, "Water");
	  water_spec.setIndicator(tabview);
	  Intent intentwaterSource = new Intent().setClass(this, WaterSource.class);
	  intentwaterSource.putExtra("FARM_ID", Farm_Id);
	  intentwaterSource.putExtra("Client_Id", Client_Id);
	  intentwaterSource.putExtra("country", country_id);
	  water_spec.setContent(intentwaterSource);
	  tabHost.addTab(water_spec);

		  
	  //Result
	  TabSpec result_spec = tabHost.newTabSpec("Results");
	  tabview = createTabView(this, "Results ");
	  result_spec.setIndicator(tabview);
	  Intent intentResult = new Intent().setClass(this, Farm_Results.class);
	  intentResult.putExtra("FARM_ID", Farm_Id);
	  intentResult.putExtra("Client_Id", Client_Id);
	  intentResult.putExtra("country", country_id);
	  result_spec.setContent(intentResult);
	  tabHost.addTab(result_spec);	
	 
	
		
	  // Tabs are indexed in the order they were added, so 0 is Fields and 3 is Results; with no
	  // tabIndex extra the index stays 0.
	  tabHost.setCurrentTab(tabIndex);

	  
	 }
	 
	 @Override
		public boolean onCreateOptionsMenu(android.view.Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_main, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
		    boolean result;
		    switch (item.getItemId()) {
		        case R.id.menu_home:
		         
		        
		                     // obj is a plain Object, so nameofclass is always java.lang.Object
		                     // and never equals "Menu"; the else branch is the one that runs.
		                     Object obj = new Object();
		                    Class<?> myObject = obj.getClass();
		                    String nameofclass = myObject.getName();
		                     
		if(nameofclass.equals("Menu"))
		{
		
		}else{
		// Client_Type 0 goes to Agronomist_Home with isupdated "1" and newResults 1, and any other
		// value goes to Menu with isupdated "1". FLAG_ACTIVITY_CLEAR_TOP closes the activities
		// above the target if it is already in the task.
		if(Constants.Client_Type==0){
		//Agronomist
		Intent objIntent = new Intent(
		getApplicationContext(),
		Agronomist_Home.class);
		objIntent.putExtra("isupdated", "1");
		objIntent.putExtra("newResults", 1);
		objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(objIntent);
		}else{
		Intent in = new Intent(
		getApplicationContext(),
		Menu.class);
		in.putExtra("isupdated","1");
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		}           
		               

		}

		         result=true;
		         break;

		        case R.id.menu_Exit:
		         
		// This screen finishes before Splash is started with CLEAR_TOP, so Exit restarts the app
		// from its splash screen rather than closing it.
		finish();
		Intent in = new Intent(
		getApplicationContext(),
		Splash.class);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(in);
		        result=true;
		        break;
		        // Menu items not handled above fall through to the TabActivity default handling.
		        default:
		             result = super.onOptionsItemSelected(item);
		    }

		    return result;
		}

	 
	 /**
	  * Inflates custom_tab without attaching it, for use as a tab indicator, and sizes its title
	  * with the static textsize; it depends on onCreate having set textsize first.
	  */
	 private static View createTabView(final Context context, final String text) {
	  View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null,false);
	TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
	tv.setTextSize(textsize);
	tv.setText(text);
	   
	  return view;
	 }
	 
	 /**
	  * Walks the tab widget's children by index and gives every tab header the same solid red
	  * background.
	  */
	 public static void setTabColor(TabHost tabhost) {
		    for(int i=0;i<tabhost.getTabWidget().getChildCount();i++)
		    {
		    	
		        tabhost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor("#FF0000"));
		    }
		}
	 
	 }
