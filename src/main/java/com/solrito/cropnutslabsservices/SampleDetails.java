package com.solrito.cropnutslabsservices;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

public class SampleDetails extends TabActivity
{
	private TabHost tabHost; 
	
	private int tabIndex = 0;

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after the content is set
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.order_form_details);
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// A missing key reads as 0, so the first tab opens by default.
			tabIndex = extras.getInt("tabIndex");
		} // if
		
		// Get the TabHost
		tabHost = getTabHost();
		
		// Add the first tab
		Intent orderintent = new Intent().setClass(this, Samples_To_Pay.class);
		View orderindicator = createTabView(this, "Sample To Pay");
		TabSpec spec = tabHost.newTabSpec("Sample to Pay").setIndicator(orderindicator).setContent(orderintent);
		tabHost.addTab(spec);

		// Add the second tab
		orderindicator = createTabView(this, "Samples To Ship");
		orderintent = new Intent().setClass(this, Samples_To_Ship.class);
		spec = tabHost.newTabSpec("Samples To Ship").setIndicator(orderindicator).setContent(orderintent);
		tabHost.addTab(spec);

		// Runs only after both tabs are added, so valid values are 0 (Sample To Pay) and 1
		// (Samples To Ship), in the order added above.
		tabHost.setCurrentTab(tabIndex);
	} // onCreate
	
	
	/**
	 * Creates a tab indicator view with the given text, sized for the screen.
	 */
	private static View createTabView(final Context context, final String text)
	{
		// Null root: the indicator is inflated detached, and the TabHost attaches it.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null, false);
		
		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);

		// +++ Use the "sans-serif-light" font to display "normal" text. +++//
		tv.setTypeface(android.graphics.Typeface.create("sans-serif-light", Typeface.NORMAL));
		
		// +++ Changing the font size according to device screen Large,Normal,Small. +++
		tv.setTextSize(Constants.getTextSize(context));
		
		tv.setText(text);
		
		return view;
	} // createTabView
}
