/*
 * Lists the result sample types as a numbered, striped table and opens the per-sample-type results
 * screen when a row is tapped. onCreate binds the shared results_list layout, registers a
 * call-state listener, sets up the tap-to-call contact line and then calls displayDB. displayDB
 * queries DBAdapter and builds each row through tableRow and createTextViewHeadColumn, which
 * colour it from the row index. Back navigation goes to the home screen chosen by
 * Constants.Client_Type.
 */
package com.solrito.cropnutslabsservices;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Old_Results extends MenuAction {

	DBAdapter controller = new DBAdapter(this);
	TextView firstCol, secondCol, thirdCol;
	TableRow row;
	TableLayout tableLayout;
	String country_id, Mobile_No;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_list);
		tableLayout = (TableLayout) findViewById(R.id.table);
		Button button1 = (Button) findViewById(R.id.btnAddFields);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("By Sample Type");
		// Hidden with GONE, so the add button in the shared results_list layout takes no space here.
		button1.setVisibility(View.GONE);

		// Copies the parent id and the contact phone number from Constants into parent_id and
		// Mobile_no.
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// EndCallListener is told of call-state changes, including changes from calls started by
		// tapping call2.
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		final TextView call1 = (TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact "
				+ Constants.Agromist_Name);
		call1.setText(spanString);

		final TextView call2 = (TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		SpannableString spanString2 = new SpannableString(
				"" + Constants.phoneN0);
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);

		call2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once instead of opening the dialer, which needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + Constants.phoneN0));
				startActivity(intent);

			}
		});

		displayDB();
	}

	/**
	 * Adds one row per returned entry, each holding its 1-based position and its sample type. An
	 * empty list leaves the table empty.
	 */
	private void displayDB() {
		// The adapter is closed right after the query, so the rows are built from the in-memory
		// list only.
		DBAdapter controller = new DBAdapter(this);

		ArrayList<HashMap<String, String>> result2;
		// Client_Type 0 queries by Region_Code with a last argument of 0, and any other type
		// queries by Parent_Id with 1. Both use the middle arguments 1 and 4.
		if (Constants.Client_Type == 0) {
			result2 = controller.get_FA_Results(Constants.Region_Code + "", 1,
					4, 0);
		} else {
			result2 = controller.get_FA_Results(Constants.Parent_Id + "", 1, 4,
					1);
		}
		controller.close();
		if (result2.size() > 0) {
			for (int a = 0; a < result2.size(); a++) {
				HashMap<String, String> tmpData = result2
						.get(a);
				String Sample_Type = tmpData.get("Sample_Type");
				// Sample_Type is passed to tableRow so that the row's click listener can carry it
				// on to ResultsBySample.
				TableRow tr = tableRow(a, Sample_Type);
				// a + 1 is added before the string is joined, so index 0 shows "1  " and not "01
				// ".
				TextView no = createTextViewHeadColumn(a + 1 + "  ", a);

				tr.addView(no);

				TextView tvName = createTextViewHeadColumn(Sample_Type, a);
				tr.addView(tvName);

				tableLayout.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

			}

		}
	}

	// ----------------------HELPER METHODS -----------------------------

	private TableRow tableRow(int a, final String Sample_Type) {
		// Rows get the id 100 + a and the even-gray, odd-white stripe. Sample_Type is final so the
		// listener can capture it, and a tap anywhere on the row opens ResultsBySample with that
		// type and tabIndex 1.
		TableRow tr = new TableRow(getApplicationContext());
		tr.setId(100 + a);
		tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		if ((a % 2) == 0) {
			tr.setBackgroundColor(Color.GRAY);
		} else {
			tr.setBackgroundColor(Color.WHITE);
		}

		tr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vv) {
				Intent intent = new Intent(getApplicationContext(),
						ResultsBySample.class);
				intent.putExtra("Sample_Type", Sample_Type);
				intent.putExtra("tabIndex", 1);
				startActivity(intent);
			}
		});
		return tr;
	}

	private TextView createTextViewHeadColumn(String text, int a) {
		TextView no = new TextView(getApplicationContext());
		no.setText(text);
		no.setGravity(Gravity.LEFT);

		no.setTextSize(Constants.getTextSize(getApplicationContext()));

		no.setBackgroundColor(Color.BLACK);
		no.setTextColor(Color.WHITE);
		// MATCH_PARENT params let each cell fill its part of the row. The parity branch below
		// always replaces the BLACK and WHITE set above.
		no.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		no.setPadding(5, 5, 5, 5);

		if ((a % 2) == 0) {
			no.setBackgroundColor(Color.GRAY);
			no.setTextColor(Color.WHITE);
		} else {
			no.setBackgroundColor(Color.WHITE);
			no.setTextColor(Color.BLACK);
		}

		// Matching ignores case, so a sample type whose text is "new" would also be drawn as the
		// badge.
		if (text.equalsIgnoreCase("new")) {
			no.setTextColor(Color.WHITE);
			no.setTextSize(10);
			no.setBackgroundResource(R.drawable.textview_style);

		}

		return no;
	}

	private ImageButton imageButton(String text, int Batch_Code, int a) {
		ImageButton b = new ImageButton(getApplicationContext());
		// The view id holds Batch_Code, and the click handler reads it back to look the batch up.
		// If a row is found, Results opens on tab 0 with the first row's Batch_Code and Farm_Code.
		b.setId(Batch_Code);

		b.setImageResource(R.drawable.ic_pdf);
		TableRow.LayoutParams rel_btn = new TableRow.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		b.setLayoutParams(rel_btn);
		b.setPadding(8, 8, 8, 8);

		if ((a % 2) == 0) {
			b.setBackgroundColor(Color.GRAY);
		} else {
			b.setBackgroundColor(Color.WHITE);
		}

		b.setClickable(true);
		b.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View vv) {
				DBAdapter controller = new DBAdapter(getApplicationContext());
				ArrayList<HashMap<String, String>> result = controller
						.get_One_Farm_Results("" + vv.getId());
				controller.close();
				if (result.size() > 0) {

					HashMap<String, String> tmp = result
							.get(0);

					String Batch_Code = tmp.get("Batch_Code");
					String Farm_Code = tmp.get("Farm_Code");

					Intent in = new Intent(getApplicationContext(),
							Results.class);
					in.putExtra("Batch_Code", Batch_Code);
					in.putExtra("tabIndex", 0);
					in.putExtra("Farm_Code", Farm_Code);
					startActivity(in);
				}

			}

		});
		return b;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here and handled by onBackPressed; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Skips the default finish and starts Agronomist_Home for Client_Type 0, or Menu for any other
	 * type. It uses FLAG_ACTIVITY_CLEAR_TOP and passes isupdated "1".
	 */
	@Override
	public void onBackPressed() {
		if (Constants.Client_Type == 0) {
			Intent objIntent = new Intent(getApplicationContext(),
					Agronomist_Home.class);
			objIntent.putExtra("isupdated", "1");
			objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(objIntent);
		} else {
			Intent in = new Intent(getApplicationContext(), Menu.class);
			in.putExtra("isupdated", "1");
			in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in);
		}

	}
}
