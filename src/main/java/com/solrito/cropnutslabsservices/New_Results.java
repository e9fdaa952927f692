/*
 * Shows the recent result batches as a striped table, one row per batch, and opens the report
 * screen for a batch when its PDF button is tapped. onCreate binds the shared results_list layout,
 * registers a call-state listener and sets up the tap-to-call contact line. It calls displayDB
 * last, so tableLayout is already bound. displayDB reads the batches from DBAdapter, and the three
 * helpers build each row, its text cells and its button, colouring all of them from the row index
 * so every row reads as one stripe. Back navigation goes to the home screen chosen by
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

public class New_Results extends MenuAction {

	DBAdapter controller = new DBAdapter(this);
	TableRow row;
	TableLayout tableLayout;
	int Farm_Id;
	int Client_Id;
	String country_id, Mobile_No;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_list);
		tableLayout = (TableLayout) findViewById(R.id.table);
		Button button1 = (Button) findViewById(R.id.btnAddFields);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("Recent Results");
		// Hidden with GONE, so the add button in the shared results_list layout takes no space here.
		button1.setVisibility(View.GONE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			Farm_Id = extras.getInt("FARM_ID");
			Client_Id = extras.getInt("Client_Id");
			country_id = extras.getString("country");
		}

		// Copies the parent id and the contact phone number from Constants into parent_id and
		// Mobile_no.
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_CALL_STATE makes the TelephonyManager report call-state changes to
		// EndCallListener, including changes from calls started by tapping call2.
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
		// The underline covers the whole number, from 0 to its length, so it reads as a tappable
		// link.
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);

		call2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials Constants.phoneN0 at once instead of opening the dialer;
				// Android allows this only when the app holds the CALL_PHONE permission.
				Intent intent = new Intent(
						Intent.ACTION_CALL,
						Uri.parse("tel:" + Constants.phoneN0));
				startActivity(intent);

			}
		});

		displayDB();
	}

	/**
	 * Builds one row per batch: a "new" badge, the shortened sample type, the date, the centred
	 * sample count and a PDF button keyed by Batch_Code. An empty result list leaves the table
	 * with no rows.
	 */
	private void displayDB() {
		// A new adapter is opened for this query and closed right after it, so the loop below
		// works only on the returned in-memory list.
		DBAdapter controller = new DBAdapter(this);

		ArrayList<HashMap<String, String>> result2;
		// Client_Type 0 queries by Constants.Region_Code with a last argument of 0, and any other
		// type queries by Constants.Parent_Id with 1. The middle arguments 0 and 1 differ from the
		// 1 and 4 that Old_Results passes.
		if (Constants.Client_Type == 0) {
			result2 = controller.get_FA_Results(Constants.Region_Code + "", 0,
					1, 0);
		} else {
			result2 = controller.get_FA_Results(Constants.Parent_Id + "", 0, 1,
					1);
		}
		controller.close();
		if (result2.size() > 0) {
			for (int a = 0; a < result2.size(); a++) {
				HashMap<String, String> tmpData = result2
						.get(a);

				// Batch_Code must be an integer string. Any other value, or a missing key, makes
				// parseInt throw, which stops the whole table build.
				int Batch_Code = Integer.parseInt(tmpData.get("Batch_Code"));
				String No_Of_Samples = tmpData.get("No_Of_Samples");
				String Sample_Type = tmpData.get("Sample_Type");
				String Status = tmpData.get("Status");
				String Date = tmpData.get("Date");
				// Removes the words Analysis and Test wherever they appear, so "Soil Analysis" is
				// shown as "Soil " with its trailing space kept.
				Sample_Type = Sample_Type.replace("Analysis", "");
				Sample_Type = Sample_Type.replace("Test", "");
				TableRow tr = tableRow(a);

				TextView tvNew = createTextViewHeadColumn("new", 0);
				// A Status of "1" hides the badge with INVISIBLE rather than GONE, so the cell
				// keeps its width and the columns stay aligned across rows. Status must be
				// present, or equals throws a NullPointerException.
				if (Status.equals("1")) {
					tvNew.setVisibility(View.INVISIBLE);
				}
				tr.addView(tvNew);

				TextView tvName = createTextViewHeadColumn(Sample_Type, a);
				tr.addView(tvName);

				TextView tvDate = createTextViewHeadColumn(Date, a);
				tr.addView(tvDate);

				TextView tvCount = createTextViewHeadColumn(No_Of_Samples, a);
				tvCount.setGravity(Gravity.CENTER);
				tr.addView(tvCount);

				// The button's view id is set to Batch_Code, and its click handler reads it back
				// with getId to look the batch up.
				ImageButton b = imageButton("", Batch_Code, a);
				tr.addView(b);

				tableLayout.addView(tr, new TableLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}

		}
	}

	// ----------------------HELPER METHODS -----------------------------

	private TableRow tableRow(int a) {
		TableRow tr = new TableRow(getApplicationContext());
		// Row ids start at 100, so the row for index 3 gets id 103.
		tr.setId(100 + a);
		tr.setLayoutParams(new TableRow.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// Even indexes are gray and odd ones white. The cell and button helpers use the same test,
		// so each row is one solid stripe.
		if ((a % 2) == 0) {
			tr.setBackgroundColor(Color.GRAY);
		} else {
			tr.setBackgroundColor(Color.WHITE);
		}
		return tr;
	}

	/**
	 * Creates a padded text cell whose colours follow the row stripe: white on gray for an even a,
	 * black on white for an odd a. The parity branch always replaces the BLACK and WHITE that are
	 * set first.
	 */
	private TextView createTextViewHeadColumn(String text, final int a) {
		TextView no = new TextView(getApplicationContext());
		no.setText(text);
		no.setGravity(Gravity.LEFT);

		no.setTextSize(Constants.getTextSize(getApplicationContext()));

		no.setBackgroundColor(Color.BLACK);
		no.setTextColor(Color.WHITE);
		no.setPadding(5, 5, 5, 5);

		if ((a % 2) == 0) {
			no.setBackgroundColor(Color.GRAY);
			no.setTextColor(Color.WHITE);
		} else {
			no.setBackgroundColor(Color.WHITE);
			no.setTextColor(Color.BLACK);
		}

		// The check ignores case, so any cell whose text is "new" gets the small white badge on
		// textview_style, overriding the stripe colours and the configured text size.
		if (text.equalsIgnoreCase("new")) {
			no.setTextColor(Color.WHITE);
			no.setTextSize(10);
			no.setBackgroundResource(R.drawable.textview_style);

		}

		return no;
	}

	private ImageButton imageButton(String text, int Batch_Code, int a) {
		ImageButton b = new ImageButton(getApplicationContext());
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
				// The batch is looked up by the button id turned into a string. An empty result
				// makes the tap do nothing, and when several rows come back only the first is
				// used.
				ArrayList<HashMap<String, String>> result = controller
						.get_One_Farm_Results("" + vv.getId());
				controller.close();
				if (result.size() > 0) {

					HashMap<String, String> tmp = result
							.get(0);

					String Batch_Code = tmp.get("Batch_Code");
					String Farm_Code = tmp.get("Farm_Code");

					// Results opens on tab 0 with that row's Batch_Code and Farm_Code.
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
		// The back key is routed to onBackPressed and consumed; other keys go on to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does not call super, so the default finish is skipped and a home screen is started instead:
	 * Agronomist_Home for Client_Type 0, Menu for any other type. FLAG_ACTIVITY_CLEAR_TOP finishes
	 * the activities above an existing instance of that screen, and isupdated "1" is passed to it.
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
