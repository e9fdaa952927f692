/*
 * Lists the stored analysis results for one farm as a table, one row per result showing sample
 * type, date, sample count and a PDF button, and opens the Results screen for the batch whose
 * button is tapped. onCreate reads the farm and client ids from the intent and sets up the
 * agronomist contact line. It then calls displayDB, which resolves the numeric farm id to its farm
 * code and loads that code's results. Each button carries its batch code as its view id, and the
 * click handler uses that id to look the batch up again. Back returns to FarmList for the same
 * client and country.
 */
package com.solrito.cropnutslabsservices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Farm_Results extends MenuAction {
	TableLayout tableLayout;
	TextView firstCol;
	TextView secondCol;
	TextView thirdCol;
	TableRow row;
	int Farm_Id,Client_Id;
	DBAdapter controller = new DBAdapter(this);
	String Mobile_No,country_id;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.field_list);
		tableLayout = (TableLayout) findViewById(R.id.table);
		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText("Farm Results");
		Button btnAdd = (Button) findViewById(R.id.btnAddFields);
		// The add button from field_list is hidden, but as INVISIBLE rather than GONE it still
		// takes up its space.
		btnAdd.setVisibility(View.INVISIBLE);
		Bundle extras = getIntent().getExtras();

		// Without extras the ids stay 0 and country stays null, and the farm lookup in displayDB
		// then searches for "0".
		if (extras != null) {
			Farm_Id = extras.getInt("FARM_ID");
			Client_Id = extras.getInt("Client_Id");
			country_id=extras.getString("country");
		}
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;

		// The listener registered here ignores every call-state change.
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		TextView call1=(TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		
		call1.setText(spanString);
		
		TextView call2=(TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(),
				0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// ACTION_CALL dials at once rather than opening the dialer, and needs the
				// call-phone permission granted to the app.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:"+Constants.phoneN0));
				startActivity(intent);
			}
		});
		
		displayDB();
	}
	
	/**
	 * Runs two lookups: getOneFarm turns Farm_Id into its FARM_CODE, using only the first match,
	 * and get_Farm_Results then lists the results for that code. If either lookup returns nothing,
	 * the table gets no rows. Each adapter is closed right after its query, before its maps are
	 * read.
	 */
	private void displayDB() {
		DBAdapter controller = new DBAdapter(this);
		ArrayList<HashMap<String, String>> farms = controller
				.getOneFarm("" + Farm_Id);
		controller.close();
		if (farms.size() > 0) {
			HashMap<String, String> tmpData2 = farms.get(0);
			String Farm_Code = tmpData2.get("FARM_CODE");
			DBAdapter controller1 = new DBAdapter(this);
			ArrayList<HashMap<String, String>> resultList = controller1
					.get_Farm_Results(Farm_Code);
			controller1.close();
			if (resultList.size() > 0) {
				for (int a = 0; a < resultList.size(); a++) {
					HashMap<String, String> tmpData = resultList.get(a);
					String rowFarmCode = tmpData.get("Farm_Code");
					// Batch_Code must be a numeric string; it becomes the view id of both the date
					// cell and the PDF button, so batch "1042" gives id 1042.
					int Batch_Code= Integer.parseInt(tmpData.get("Batch_Code"));
					String No_Of_Samples = tmpData.get("No_Of_Samples");
					String Date = tmpData.get("Date");
					String Sample_Type = tmpData.get("Sample_Type");
					TableRow row = new TableRow(getApplicationContext());

					row.setLayoutParams(new LayoutParams(

							LayoutParams.FILL_PARENT,

							LayoutParams.FILL_PARENT));
					// Cells are added in the order sample type, date, sample count, then the PDF
					// button, and that is the column order shown; the variable names do not follow
					// it.
					TextView thirdCol = new TextView(getApplicationContext());

					thirdCol.setText(Sample_Type);

					thirdCol.setTypeface(Typeface.SERIF);
					thirdCol.setPadding(3, 8, 0, 8);

					// Rows alternate by index: even rows (0, 2, ...) are grey with white text and
					// odd rows are white with black text; the same test colours every cell and the
					// button.
					if (a % 2 == 0) {

						thirdCol.setBackgroundColor(Color.GRAY);

						thirdCol.setTextColor(Color.WHITE);

					} else {

						thirdCol.setBackgroundColor(Color.WHITE);

						thirdCol.setTextColor(Color.BLACK);

					}

					// set the text size

					thirdCol.setTextSize(Constants.getTextSize(getApplicationContext()));

					// finally add it to the table row

					row.addView(thirdCol);
					TextView firstCol = new TextView(getApplicationContext());
					firstCol.setId(Batch_Code);


					firstCol.setText(Date);

					firstCol.setTypeface(Typeface.SERIF);
					firstCol.setPadding(0, 8, 0, 8);

					if (a % 2 == 0) {

						firstCol.setBackgroundColor(Color.GRAY);

						firstCol.setTextColor(Color.WHITE);

					} else {

						firstCol.setBackgroundColor(Color.WHITE);

						firstCol.setTextColor(Color.BLACK);

					}

				

					firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));


					row.addView(firstCol);
					TextView secondCol = new TextView(getApplicationContext());
					// This cell's id is the row index a, unlike the date cell and the button,
					// which use the batch code.
					secondCol.setId(a);
					secondCol.setText(No_Of_Samples);
					secondCol.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
					secondCol.setGravity(Gravity.LEFT);
					secondCol.setTypeface(Typeface.SERIF);

					if (a % 2 == 0) {
						secondCol.setBackgroundColor(Color.GRAY);
						secondCol.setTextColor(Color.WHITE);
					} else {
						secondCol.setBackgroundColor(Color.WHITE);
						secondCol.setTextColor(Color.BLACK);
					}

					secondCol.setPadding(0, 8, 0, 8);
				
					secondCol.setTextSize(Constants.getTextSize(getApplicationContext()));
					row.addView(secondCol);
					
				
					// Creating an ImageButton dynamically
					ImageButton pdfButton = new ImageButton(getApplicationContext());
					pdfButton.setImageResource(R.drawable.ic_pdf);
					pdfButton.setPadding(17, 17, 17, 17);
					pdfButton.setId(Batch_Code);
					TableRow.LayoutParams rel_btn = new TableRow.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					pdfButton.setLayoutParams(rel_btn);
					if (a % 2 == 0) {
						pdfButton.setBackgroundColor(Color.GRAY);
					} else {
						pdfButton.setBackgroundColor(Color.WHITE);
					}

					pdfButton.setClickable(true);

					// The listener reads the batch code back from the tapped button's id, so each
					// row's button finds its own batch without capturing loop variables.
					pdfButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View vv) {
							DBAdapter controller = new DBAdapter(
									getApplicationContext());
							ArrayList<HashMap<String, String>> result = controller
									.get_One_Farm_Results("" + vv.getId());
							controller.close();
							if (result.size() > 0) {
								HashMap<String, String> tmp = result.get(0);
								String batch_code = tmp.get("Batch_Code");
								String farm_code = tmp.get("Farm_Code");
								Intent in = new Intent(getApplicationContext(),
										Results.class);

								// Batch_Code and Farm_Code are passed as the strings stored with
								// the result, not as the int view id.
								in.putExtra("Batch_Code", batch_code);

								in.putExtra("Farm_Code", farm_code);

								startActivity(in);
							}
						}
					});
					row.addView(pdfButton);
					tableLayout.addView(row, new TableLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));
				}

			}

		}
	}
	/**
	 * Back runs onBackPressed, which finishes this screen, and is consumed. Other keys are passed
	 * on to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Finishes first, then opens FarmList for the same client and country; the farm id is not
	 * passed back.
	 */
	public void onBackPressed() {
		finish();
		Intent in = new Intent(getApplicationContext(), FarmList.class);
		in.putExtra("Client_Id", Client_Id);
		in.putExtra("country", country_id);
		startActivity(in);
	}
}
