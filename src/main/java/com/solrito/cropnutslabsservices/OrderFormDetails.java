/*
 * Hosts two tabs, Sample To Pay and Samples To Ship, and runs the Payment and Ship activities
 * inside this TabActivity. onCreate reads Parent_Id, Analysis_Name and the farmer list from the
 * launching intent, then gives the same three values to both tab activities so they work on one
 * order. Tabs are added in order, so Payment is index 0 and Ship is index 1, and
 * setCurrentTab(tabIndex) opens the first.
 */
package com.solrito.cropnutslabsservices;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.ArrayList;

public class OrderFormDetails extends TabActivity {

	private TabHost tabHost;
	private int tabIndex = 0;
	private ArrayList<?> farmers;
	private long Parent_Id;
	private String Analysis_Name;

	/** Called when the activity is first created. */

	@SuppressWarnings({ "deprecation", "unchecked" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws. Here it removes
		// the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_form_details);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, Parent_Id stays 0 and Analysis_Name and farmers stay null, and those
			// defaults are what both tabs receive.
			Parent_Id = extras.getLong("Parent_Id");
			Analysis_Name = extras.getString("Analysis_Name");
			farmers = extras.getStringArrayList("FarmerList");
		}

		tabHost = getTabHost();

		Intent task = new Intent().setClass(this, Payment.class);
		// The unchecked cast holds because farmers was read with getStringArrayList.
		task.putStringArrayListExtra("FarmerList", (ArrayList<String>) farmers);
		task.putExtra("Parent_Id", Parent_Id);
		task.putExtra("Analysis_Name", Analysis_Name);
		View tabView = createTabView(this, "Sample To Pay");
		// The tag "Sample to Pay" differs in case from the label, so any lookup by tag must use
		// the tag text.
		TabSpec setspec = tabHost.newTabSpec("Sample to Pay")
				.setIndicator(tabView).setContent(task);
		tabHost.addTab(setspec);

		tabView = createTabView(this, "Samples To Ship");
		task = new Intent().setClass(this, Ship.class);
		task.putStringArrayListExtra("FarmerList", (ArrayList<String>) farmers);
		task.putExtra("Parent_Id", Parent_Id);
		task.putExtra("Analysis_Name", Analysis_Name);
		setspec = tabHost.newTabSpec("Samples To Ship").setIndicator(tabView)
				.setContent(task);
		tabHost.addTab(setspec);

		tabHost.setCurrentTab(tabIndex);
	}

	private static View createTabView(final Context context, final String text) {
		// Inflating with a null root ignores the layout_ attributes on custom_tab's root. The
		// label goes into tabTitleText.
		View view = LayoutInflater.from(context).inflate(R.layout.custom_tab,
				null, false);
		TextView tv = (TextView) view.findViewById(R.id.tabTitleText);
		tv.setText(text);
		return view;

	}

}
