/*
 * Hosts the results screen as two tabs, each running its own activity, and sends menu and back
 * actions to the client's home screen. onCreate sets a custom title and adds the "Most Recent"
 * tab, backed by New_Results, and the "By Sample Type" tab, backed by Old_Results. It then opens
 * the tab whose index came in the launching intent. Constants.Client_Type picks the home screen: 0
 * selects the agronomist screens and any other value selects Menu.
 */
package com.solrito.cropnutslabsservices;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

public class ResultList extends TabActivity
{

	private TabHost tabHost;
	/**
	 * Index of the tab shown on start, following the order the tabs are added: 0 is "Most Recent"
	 * and 1 is "By Sample Type". It stays 0 when no extras arrive.
	 */
	private int tabIndex =0;
	@SuppressLint("InflateParams")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The custom-title feature must be requested before setContentView, and the title layout
		// can only be set after it, so these calls have to stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.farm_details_list_tab);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
	    TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("Results");
        Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			tabIndex = extras.getInt("tabIndex");
		}
		this.tabHost = getTabHost();
		// Create an Intent to launch an Activity for the tab (to be reused)
		Intent intent = new Intent().setClass(this, New_Results.class);
		
		View tabView = createTabView(this, "Most Recent");
		// Initialize a TabSpec for each tab and add it to the TabHost
		TabSpec spec = tabHost.newTabSpec("Most Recent").setIndicator(tabView).setContent(intent);
		tabHost.addTab(spec);
		tabView = createTabView(this, "By Sample Type");

        intent = new Intent().setClass(this, Old_Results.class);
        spec = tabHost.newTabSpec("By Sample Type").setIndicator(tabView).setContent(intent);
        tabHost.addTab(spec);
        tabHost.setCurrentTab(tabIndex);
       
	}

	public boolean onCreateOptionsMenu(android.view.Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent in;
		boolean result;
		switch (item.getItemId()) {

		case R.id.menu_home: {
			Object obj = new Object();
			// A plain Object's class name is java.lang.Object, never "Menu", so this test always
			// passes and one of the two launches below always runs.
			if (!obj.getClass().getName().equals("Menu")) {

				if (Constants.Client_Type == 0) {
					Intent objIntent = new Intent(getApplicationContext(), AgronomistFarmers.class);
					objIntent.putExtra("isupdated", "1");
					objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(objIntent);

				} else {
					in = new Intent(getApplicationContext(), Menu.class);
					in.putExtra("isupdated", "1");
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}
			}

		}
			return true;
		case R.id.menu_Exit: {

			// finish() only schedules this activity to close, so the Splash launch that follows
			// still runs.
			finish();
			in = new Intent(getApplicationContext(), Splash.class);
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		}
			return true;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	private static View createTabView(final Context context, final String text)
	{
		// Inflates the custom tab layout and puts the label in its tabTitleText view; both tab
		// indicators are built this way.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null, false);
		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
		tv.setText(text);
		return view;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Back is routed to onBackPressed, which does not call super, so this activity is not
	    // finished and a home screen is started on top of it instead.
	    if((keyCode == KeyEvent.KEYCODE_BACK))
	    {
	    	onBackPressed();
	    	return true;
	    }
	        return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed()
	{
	
		Intent in;

		if (Constants.Client_Type == 0)
		{
			Intent objIntent = new Intent(getApplicationContext(), Agronomist_Home.class);
			objIntent.putExtra("isupdated", "1");
			startActivity(objIntent);

		}
		else
		{
			in = new Intent(getApplicationContext(), Menu.class);
			in.putExtra("isupdated", "1");
			startActivity(in);
		}
		
	}
}
