/*
 * Lists the locally stored results for one sample type as a table and lets the user open each
 * batch's PDF report. onCreate reads the sample type and tab index from the intent. It fills the
 * title and a contact line with the agronomist's name and a tappable phone number, registers a
 * call-state listener, and then has displayDB build one table row per result. Each row's PDF
 * button carries the batch code as its view id. A click looks that batch up in the database and
 * starts Results with its batch and farm codes. Back always returns to ResultList's second tab.
 */
package com.solrito.cropnutslabsservices;

import android.annotation.SuppressLint;
import android.app.Service;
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ResultsBySample extends MenuAction
{
	

	DBAdapter controller = new DBAdapter(this);
	TableRow row;
	TextView firstCol, secondCol, thirdCol;
	TableLayout tableLayout;
	String country_id, Mobile_No, Sample_Type;
	int tabIndex;
	
	@SuppressLint("DefaultLocale")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.field_list);
		
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tableLayout = (TableLayout) findViewById(R.id.table);
		Button addField = (Button) findViewById(R.id.btnAddFields);
		
		// The layout's add-fields button is hidden on this screen.
		addField.setVisibility(View.GONE);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			
			this.tabIndex = extras.getInt("tabIndex");
			this.Sample_Type = extras.getString("Sample_Type");
		}
		
		// With no extras, Sample_Type stays null and the title reads "Results of null".
		tvTitle.setText("Results of " + Sample_Type);
		
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;
		
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		TextView call1 = (TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString ss = new SpannableString("Contact " + Constants.Agromist_Name);
		call1.setText(ss);
		
		TextView call2 = (TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("" + Constants.phoneN0);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		call2.setText(spanString);
		
		call2.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// ACTION_CALL dials at once rather than opening the dialer, and it requires the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ Constants.phoneN0));
				startActivity(intent);
			}
		});
		
		displayDB();
		
	}
	
	private void displayDB()
	{
		ArrayList<HashMap<String, String>> resultList;
		DBAdapter controller1 = new DBAdapter(this);
		if (Constants.Client_Type == 0)
		{
			// The last argument is 0 for Client_Type 0 and 1 for every other client type; the
			// other arguments are the same on both paths.
			resultList = controller.get_FA_Results(Sample_Type+"", 1, 5, 0);
		}
		else
		{
			resultList = controller.get_FA_Results(Sample_Type+"", 1, 5, 1);
		}
		
		controller1.close();
		
		
		if (resultList.size() > 0)
		{
			
			for (int i = 0; i < resultList.size(); i++)
			{
				HashMap<String, String> tmpData = resultList.get(i);
				// Integer.parseInt throws NumberFormatException when a stored Batch_Code is not a
				// whole number, and that exception ends onCreate.
				final int Batch_Code = Integer.parseInt(tmpData.get("Batch_Code"));
				String Sample_Type = tmpData.get("Sample_Type");
				String No_Of_Samples = tmpData.get("No_Of_Samples");
				String Status = tmpData.get("Status");
				String Date = tmpData.get("Date");

				// Strips these words so only the sample kind shows; for example, "Soil Analysis"
				// becomes "Soil " with its trailing space kept.
				Sample_Type = Sample_Type.replace("Analysis", "");
				Sample_Type = Sample_Type.replace("Test", "");
				TableRow row = new TableRow(getApplicationContext());
				
				row.setPadding(0, 5, 0, 5);
		
				// Even rows (i = 0, 2, …) are gray with white text and odd rows are white with
				// black text. Every cell repeats the same test, so the whole row matches.
				if ((i % 2) == 0)
				{
					row.setBackgroundColor(Color.GRAY);
				}
				else
				{
					row.setBackgroundColor(Color.WHITE);
				}
				
				row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				
				// Cells are added in this order: "new" badge, sample type, date, number of
				// samples, PDF button. The local names firstCol, secondCol and thirdCol hide the
				// fields of the same names and do not follow that order.
				TextView tv = new TextView(getApplicationContext());
				tv.setText("new");
				tv.setTextSize(Constants.getTextSize(getApplicationContext()));
				tv.setTextColor(Color.WHITE);
				tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				tv.setGravity(Gravity.CENTER);
				tv.setTypeface(Typeface.SANS_SERIF);
				tv.setPadding(5, 5, 5, 5);
				// Results sets Status "1" when a report is opened. INVISIBLE hides the badge for a
				// viewed batch but keeps its space in the row, so columns stay aligned.
				if (Status.equals("1"))
				{
					tv.setVisibility(View.INVISIBLE);
				}
				tv.setBackgroundResource(R.drawable.textview_style);
				tv.setTextSize(Constants.getTextSize(getApplicationContext()));
				row.addView(tv);
				TextView thirdCol = new TextView(getApplicationContext());
				thirdCol.setText(Sample_Type);
				thirdCol.setTypeface(Typeface.SERIF);
				thirdCol.setPadding(0, 5, 0, 0);
				if ((i % 2) == 0)
				{
					thirdCol.setBackgroundColor(Color.GRAY);
					thirdCol.setTextColor(Color.WHITE);
				}
				else
				{
					thirdCol.setBackgroundColor(Color.WHITE);
					thirdCol.setTextColor(Color.BLACK);
				}
				thirdCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				row.addView(thirdCol);
				
				TextView firstCol = new TextView(getApplicationContext());
				// The date cell and the PDF button both take the batch code as their id; the
				// button's id is the one its click handler reads back.
				firstCol.setId(Batch_Code);
				firstCol.setText(Date);
				firstCol.setTypeface(Typeface.SERIF);
				firstCol.setPadding(0, 5, 0, 5);
				if ((i % 2) == 0)
				{
					firstCol.setBackgroundColor(Color.GRAY);
					firstCol.setTextColor(Color.WHITE);
				}
				else
				{
					firstCol.setBackgroundColor(Color.WHITE);
					firstCol.setTextColor(Color.BLACK);
				}
				firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				row.addView(firstCol);
				
				TextView secondCol = new TextView(getApplicationContext());
				secondCol.setId(i);
				secondCol.setText(No_Of_Samples);
				secondCol.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				secondCol.setGravity(Gravity.LEFT);
				secondCol.setTypeface(Typeface.SERIF);
				if ((i % 2) == 0)
				{
					secondCol.setBackgroundColor(Color.GRAY);
					secondCol.setTextColor(Color.WHITE);
				}
				else
				{
					secondCol.setBackgroundColor(Color.WHITE);
					secondCol.setTextColor(Color.BLACK);
				}
				secondCol.setPadding(0, 5, 0, 5);
				secondCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				row.addView(secondCol);
				
				ImageButton pdfButton = new ImageButton(getApplicationContext());
				pdfButton.setImageResource(R.drawable.ic_pdf);
				pdfButton.setPadding(2, 2, 2, 2);
				pdfButton.setId(Batch_Code);
				TableRow.LayoutParams rel_btn = new TableRow.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				pdfButton.setLayoutParams(rel_btn);
				if ((i % 2) == 0)
				{
					pdfButton.setBackgroundColor(Color.GRAY);
				}
				else
				{
					pdfButton.setBackgroundColor(Color.WHITE);
				}
				
				pdfButton.setClickable(true);
				pdfButton.setOnClickListener(new OnClickListener()
				{
					public void onClick(View clicked)
					{
						DBAdapter controller = new DBAdapter(getApplicationContext());
						// Looks the batch up again by the clicked view's id, so the button's id
						// must stay the batch code. If the lookup finds nothing, the click does
						// nothing.
						ArrayList<HashMap<String, String>> result = controller.get_One_Farm_Results(""
								+ clicked.getId());
						controller.close();
						if (result.size() > 0)
						{
							
							HashMap<String, String> tmp = result.get(0);
							String Batch_Code = tmp.get("Batch_Code");
							String Farm_Code = tmp.get("Farm_Code");
							
							// No tabIndex extra is put, so Results reads 0 and its back action
							// opens ResultList on the "Most Recent" tab.
							Intent in = new Intent(getApplicationContext(), Results.class);
							in.putExtra("Batch_Code", Batch_Code);
							in.putExtra("Farm_Code", Farm_Code);
							in.putExtra("Region_Code", Constants.Region_Code);
							startActivity(in);
							
						}
						
					}
				});
				row.addView(pdfButton);
				tableLayout.addView(row, new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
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
		in = new Intent(getApplicationContext(), ResultList.class);
		// Index 1 is the "By Sample Type" tab, the second one ResultList adds. onBackPressed does
		// not call super, so this screen stays in the stack.
		in.putExtra("tabIndex", 1);
		startActivity(in);
		
	}
}
