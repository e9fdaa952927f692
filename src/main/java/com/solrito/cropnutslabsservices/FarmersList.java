/*
 * Shows the user's farmers or clients as a table read from the local database, and lets the user
 * add, edit or delete entries through dialogs. onCreate titles the screen, builds the table
 * through setDetails and wires the contact phone link. Each row's buttons open the edit or delete
 * dialog, and tapping a row opens FarmList for that entry. The add and edit dialogs check their
 * fields, write through DBAdapter, and on success start a fresh FarmersList rather than redrawing
 * this one. SetCounty, SetConstituency and SetWards chain three spinners: each selection loads the
 * next level and stores the chosen id and name in shared fields.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also acts as the item-selected listener for the add dialog's country spinner, through
 * onItemSelected near the end.
 */
public class FarmersList extends MenuAction implements
		OnItemSelectedListener {
	/**
	 * Shared database helper for the location lookups and the add and edit saves; each use in this
	 * class closes it right after the call. setDetails and the click handlers open their own
	 * DBAdapter instances instead.
	 */
	DBAdapter controller = new DBAdapter(this);
	TableLayout tableLayout;
	TableRow row;
	TextView firstCol, secondCol, thirdCol, fourth;
	protected String Client_Id;
	protected String Mobile_No;
	/**
	 * Country name last picked in the add dialog; written by onItemSelected and stored as
	 * CLIENT_COUNTRY when a new farmer is saved.
	 */
	String country = "";
	/**
	 * The add or edit dialog opened most recently; both dialog builders overwrite it, and their
	 * Save and Close handlers dismiss whatever it holds at click time.
	 */
	Dialog dialogFarmerAdd;
	/**
	 * Rows holding the county, constituency and ward spinners; rebound to the views of each new
	 * dialog and hidden when it opens.
	 */
	LinearLayout lncounties;
	LinearLayout lnConstituency, lnWard;
	ArrayList<County> county;
	/**
	 * Id and display name of the current pick in each location spinner, written only by the
	 * listeners set up in SetCounty, SetConstituency and SetWards.
	 */
	protected String ward_id, ward_name;
	protected String constituency_id, constituency_name;
	protected String county_id, county_name;
	/**
	 * Country chosen in whichever dialog is open; the add dialog compares it with a single space
	 * and the edit dialog with "--N/A--" before saving.
	 */
	String country_id;

	/**
	 * Builds the whole screen once; after an add, edit or delete, a new FarmersList is started to
	 * show the changed data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom-title feature must be requested before setContentView, and the title layout
		// is installed only after the content view, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.farmers_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		TextView tv = (TextView) findViewById(R.id.title);
		TextView title = (TextView) findViewById(R.id.one);
		// Client types 5 and 6 get the "My Clients" wording on both title views; any other type
		// changes only the window title.
		if (Constants.Client_Type == 6 || Constants.Client_Type == 5) {
			tv.setText("My Clients");
			title.setText("My Clients");
		} else
			tv.setText("My Farmers");

	    tableLayout = (TableLayout) findViewById(R.id.table);
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;
		// The second argument is Constants.Region_Code, which setDetails passes on to getFAFarmers
		// as its client_type parameter.
		setDetails(Constants.Parent_Id, Constants.Region_Code);

		final Button button1 = (Button) findViewById(R.id.btnAddFmer);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoadFarmersAddDialog();
			}
		});

		// Registers EndCallListener with the telephony service for call-state changes.
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		TextView call1 = (TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		// Only the number line below is underlined and carries a click handler; this name line is
		// plain text.
		SpannableString spanString = new SpannableString("Contact "
				+ Constants.Agromist_Name);
		call1.setText(spanString);

		TextView call2 = (TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		// Concatenating with "" turns the phone constant into a string whatever its declared type.
		SpannableString spanString2 = new SpannableString("" + Constants.phoneN0);
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		call2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which on
				// Android needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + Constants.phoneN0));
				startActivity(intent);
			}
		});
	}

	/**
	 * Fills spCounty with the counties of one province and sets up the cascade: choosing a county
	 * reveals the constituency row and calls SetConstituency, whose listener in turn calls
	 * SetWards. c, co and w are ids to preselect at each level, or null for none; lnc is not read
	 * here.
	 */
	public void SetCounty(final Spinner spCounty, final Spinner spConstituency,
			final Spinner spWard, String c, String co, String w,
			LinearLayout lnc, LinearLayout lnco, LinearLayout lnw) {
		ArrayList<HashMap<String, String>> result;
		ArrayList<HashMap<String, String>> result1;
		// Province id to list counties for; it stays 0, and no spinner is filled, when the
		// province lookup returns no rows.
		long val = 0;
		// Region codes 400, 300 and 800 skip the lookup and use province 7 directly; other codes
		// take PROVINCE_ID from the first row getProvince returns.
		if (Constants.Region_Code == 400 || Constants.Region_Code == 300
				|| Constants.Region_Code == 800)
			val = 7;
		else {
			result1 = controller.getProvince(Constants.Region_Code);
			controller.close();
			county = new ArrayList<County>();
			if (result1.size() > 0)
				val = Long.parseLong(result1.get(0).get("PROVINCE_ID"));
		}

		if (val > 0) {
			result = controller.getCounty(val);
			controller.close();
			county = new ArrayList<County>();
			// With rows, a blank entry with id "0" goes first so no county is chosen by default;
			// with none, the only entry is a single space with an empty id. Example: two counties
			// give three entries, with the blank at index 0.
			if (result.size() > 0) {
				county.add(new County("", "0"));
				for (int i = 0; i < result.size(); i++) {
					HashMap<String, String> data = result.get(i);
					String name = data.get("COUNTY_NAME");
					String id = data.get("COUNTY_ID");
					county.add(new County(name, id));
				}
			} else
				county.add(new County(" ", ""));

			CountyAdapter adapter = new CountyAdapter(county);
			spCounty.setPrompt("Choose County");
			spCounty.setAdapter(adapter);
			// Preselects the saved county by id; an id that isn't in the list falls back to index
			// 0, the blank entry.
			if (c != null)
				spCounty.setSelection(getCountyIndex(spCounty, county, c));

			// A Spinner reports its initial selection once laid out, so this listener also runs
			// for the preselected or blank entry and loads its constituencies without a tap.
			spCounty.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					County g = (County) parent.getItemAtPosition(pos);
					county_id = g.val;
					county_name = g.text;
					// co and w are passed down unchanged, so the saved constituency and ward are
					// preselected again each time the county level reloads.
					lnco.setVisibility(View.VISIBLE);
					spConstituency.setVisibility(View.VISIBLE);
					SetConstituency(spConstituency, spWard, county_id, co, w,
							lnw);

				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});

		}
	}

	/**
	 * Returns the index of the last entry whose val equals val, or 0 when none matches; the loop
	 * runs to the spinner's count, which equals al.size() when the adapter was built from al.
	 * Example: vals "0", "12", "15" with val "15" give 2; val "99" gives 0.
	 */
	private int getCountyIndex(Spinner sp, ArrayList<County> al, String val) {
		int index = 0;
		for (int i = 0; i < sp.getCount(); i++) {
			County g = al.get(i);
			if (g.val.equals(val)) {
				index = i;
				sp.getSelectedView();
			}
		}
		return index;
	}

	/**
	 * Same search as getCountyIndex over constituency entries: the last match wins and no match
	 * gives 0.
	 */
	private int getConstituncyIndex(Spinner sp, ArrayList<Constituency> al,
			String val) {
		int index = 0;
		for (int i = 0; i < sp.getCount(); i++) {
			Constituency g = al.get(i);
			if (g.val.equals(val)) {
				index = i;
				sp.getSelectedView();
			}
		}
		return index;
	}

	/**
	 * Same search over ward entries: the last match wins and no match gives 0, the blank entry.
	 */
	private int getWardIndex(Spinner sp, ArrayList<Ward> al, String val) {
		int index = 0;
		for (int i = 0; i < sp.getCount(); i++) {
			Ward g = al.get(i);
			if (g.val.equals(val)) {
				index = i;
				sp.getSelectedView();
			}
		}
		return index;
	}

	/**
	 * Loads the constituencies of county id into spConstituency, preselects co when given, and on
	 * each selection stores the pick and calls SetWards with w.
	 */
	public void SetConstituency(final Spinner spConstituency,
			final Spinner spWard, String id, String co, String w,
			LinearLayout lnw) {
		ArrayList<HashMap<String, String>> res = controller
				.getConstituency(id);
		controller.close();
		ArrayList<Constituency> constituency = new ArrayList<Constituency>();
		// Unlike the county list, a blank entry with id "0" comes first in both cases, so an empty
		// result leaves only that blank entry.
		if (res.size() > 0) {
			constituency.add(new Constituency(" ", "0"));
			for (int i = 0; i < res.size(); i++) {
				HashMap<String, String> tmpData = res.get(i);
				String name2 = tmpData.get("CONSTITUENCY_NAME");
				String id2 = tmpData.get("CONSTITUENCY_ID");
				constituency.add(new Constituency(name2, id2));
			}
		} else
			constituency.add(new Constituency(" ", "0"));
		ConstituencyAdapter adapter = new ConstituencyAdapter(constituency);

		spConstituency.setAdapter(adapter);
		if (co != null) {
			spConstituency.setSelection(getConstituncyIndex(spConstituency,
					constituency, co));
		}

		spConstituency.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Constituency f = (Constituency) parent
						.getItemAtPosition(pos);
				constituency_id = f.val;
				constituency_name = f.text;
				// The ward row is revealed before it is filled, so it shows even when it will hold
				// only the blank entry.
				lnw.setVisibility(View.VISIBLE);
				spWard.setVisibility(View.VISIBLE);

				SetWards(spWard, constituency_id, w);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Last level of the cascade: fills spWard with the wards of constituency id, preselects w, and
	 * on selection only records ward_id and ward_name.
	 */
	public void SetWards(final Spinner spWard, String id, String w) {
		ArrayList<HashMap<String, String>> res = controller.getWard(id);
		controller.close();
		ArrayList<Ward> ward = new ArrayList<Ward>();
		if (res.size() > 0) {
			// As with constituencies, a blank "0" entry leads the list whether or not any wards
			// were found.
			ward.add(new Ward(" ", "0"));
			for (int i = 0; i < res.size(); i++) {
				HashMap<String, String> tmpData = res.get(i);
				String name2 = tmpData.get("WARD_NAME");
				String id2 = tmpData.get("WARD_ID");
				ward.add(new Ward(name2, id2));
			}
		} else
			ward.add(new Ward(" ", "0"));
		WardAdapter adapter = new WardAdapter(ward);
		spWard.setAdapter(adapter);
		if (w != null) {
			spWard.setSelection(getWardIndex(spWard, ward, w));
		}

		spWard.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				Ward f = (Ward) parent.getItemAtPosition(pos);
				ward_id = f.val;
				ward_name = f.text;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Appends one table row per record from getFAFarmers: an index cell, a shortened name, an info
	 * button that opens the edit dialog, then either a delete button or a blank cell, striped gray
	 * and white by row. Database IDs are stored as view ids so the click handlers can reload each
	 * record by id.
	 */
	private void setDetails(long parent, long client_type){
		// This local DBAdapter shadows the field, so the shared controller is left untouched here.
		DBAdapter controller = new DBAdapter(this);
		ArrayList<HashMap<String, String>> result = controller
				.getFAFarmers(parent,client_type);
		controller.close();
		if (result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				HashMap<String, String> tmpData = result.get(i);
				// ID must parse as a decimal integer; otherwise Integer.parseInt throws
				// NumberFormatException and no further rows are added.
				int id = Integer.parseInt(tmpData.get("ID"));
				int CLIENT_ID;
				String c = (tmpData.get("CLIENT_ID"));
				// A blank or missing CLIENT_ID is replaced by the number of sample rows for this
				// ID, so CLIENT_ID > 0 later means either a stored client id or at least one
				// sample.
				if (c != null && !c.equalsIgnoreCase("")) {
					CLIENT_ID = Integer.parseInt(c);
				} else {
					// A separate adapter is opened just for the sample lookup and closed before
					// the row is built.
					DBAdapter controller2 = new DBAdapter(this);
					ArrayList<HashMap<String, String>> result2 = controller2
							.getClientSampleById(id);
					controller2.close();
					if (result2.size() > 0)
						CLIENT_ID = result2.size();
					else
						CLIENT_ID = 0;
				}
				// Keeps at most the first two space-separated words, each passed through
				// ConvertCase.initCap and followed by one space. Example: "mary akinyi otieno"
				// keeps "mary" and "akinyi"; a double space produces an empty word that still
				// counts toward the two.
				String name = (tmpData.get("ClIENT_NAME"));
				String[] words = name.split(" ");
				int n = 0;
				String concat = "";
				for (String word : words) {
					if (n >= 2)
						break;
					concat += ConvertCase.initCap(word.trim()) + " ";
					n++;
				}
				// This local shadows the country field; the row's click listener captures it, so
				// each row sends its own CLIENT_COUNTRY to FarmList.
				String country = tmpData.get("CLIENT_COUNTRY");
				TableRow row = new TableRow(getApplicationContext());

				// A temporary id; it is replaced by the database ID before the row's click
				// listener is set.
				row.setId(i + 100);
				row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT));

				firstCol = new TextView(getApplicationContext());
				// Both text cells get the row index as id; only the buttons and the row itself
				// carry the database ID.
				firstCol.setId(i);
				firstCol.setText((i + 1) + ". ");
				firstCol.setPadding(0, 8, 0, 8);
				firstCol.setTypeface(Typeface.SERIF);
				// Even indices are gray with white text and odd ones white with black; every cell
				// repeats the same parity test so the stripe spans the whole row.
				if ((i % 2) == 0) {
					firstCol.setBackgroundColor(Color.GRAY);
					firstCol.setTextColor(Color.WHITE);
				} else {
					firstCol.setBackgroundColor(Color.WHITE);
					firstCol.setTextColor(Color.BLACK);
				}
				firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				row.addView(firstCol);

				secondCol = new TextView(getApplicationContext());
				secondCol.setId(i);
				secondCol.setLayoutParams(new LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				secondCol.setText(concat);
				secondCol.setGravity(Gravity.LEFT);
				secondCol.setPadding(0, 8, 0, 8);
				secondCol.setTypeface(Typeface.SERIF);

				if ((i % 2) == 0) {
					secondCol.setBackgroundColor(Color.GRAY);
					secondCol.setTextColor(Color.WHITE);

				} else {
					secondCol.setBackgroundColor(Color.WHITE);
					secondCol.setTextColor(Color.BLACK);
				}
				secondCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				row.addView(secondCol);

				final ImageButton b = new ImageButton(getApplicationContext());
				// The info button's id is the database ID, which its handler reads back through
				// vv.getId().
				b.setId(id);
				b.setImageResource(R.drawable.iconnfo);
				b.setPadding(2, 5, 2, 5);
				TableRow.LayoutParams rel_btn = new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				b.setLayoutParams(rel_btn);

				if ((i % 2) == 0) {
					b.setBackgroundColor(Color.GRAY);

				} else {
					b.setBackgroundColor(Color.WHITE);
				}
				b.setClickable(true);

				b.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vv) {
						DBAdapter controller = new DBAdapter(
								getApplicationContext());
						ArrayList<HashMap<String, String>> result = controller
								.getOneFarmers(vv.getId());
						controller.close();
						if (result.size() > 0) {
							// One edit dialog is opened for each record returned for this ID.
							for (int i = 0; i < result.size(); i++) {
								HashMap<String, String> tmpData = result.get(i);
								String name = (tmpData.get("ClIENT_NAME"));
								String client = (tmpData.get("CLIENT_ID"));
								String email = (tmpData.get("CLIENT_EMAIL"));
								String country_id = (tmpData
										.get("CLIENT_COUNTRY"));
								String address = (tmpData.get("ADDRESS"));
								String mobile = (tmpData.get("MOBILE_NO"));
								String province = tmpData.get("PROVINCE");
								String county = tmpData.get("COUNTY");
								String constituency = tmpData.get("CONSTITUENCY");
								String ward = tmpData.get("WARD");
								LoadFarmersAddDialog(vv.getId(), name, client,
										email, country_id, address, mobile,
										province, county, constituency, ward);
							}
						}
					}
				});
				row.addView(b);
				// Records with a client id or samples get a blank padded cell instead of a delete
				// button, so they can't be deleted here and the row keeps its column count.
				if (CLIENT_ID > 0) {
					TextView dummy = new TextView(getApplicationContext());
					dummy.setLayoutParams(new LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
					dummy.setPadding(0, 8, 0, 8);
					if ((i % 2) == 0) {
						dummy.setBackgroundColor(Color.GRAY);
						dummy.setTextColor(Color.WHITE);
					} else {
						dummy.setBackgroundColor(Color.WHITE);
						dummy.setTextColor(Color.BLACK);
					}
					dummy.setTextSize(Constants.getTextSize(getApplicationContext()));
					row.addView(dummy);
				} else {
					final ImageButton del = new ImageButton(
							getApplicationContext());
					del.setId(id);
					TableRow.LayoutParams rel_btn2 = new TableRow.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);
					del.setLayoutParams(rel_btn2);
					del.setImageResource(R.drawable.delete_icon);
					if ((i % 2) == 0)
						del.setBackgroundColor(Color.GRAY);
					else
						del.setBackgroundColor(Color.WHITE);
					del.setPadding(2, 5, 2, 5);
					del.setClickable(true);
					del.setOnClickListener(new View.OnClickListener() {
						public void onClick(View vv) {
							DBAdapter controller = new DBAdapter(
									getApplicationContext());
							ArrayList<HashMap<String, String>> result = controller
									.getOneFarmers(vv.getId());
							controller.close();
							if (result.size() > 0) {
								// Only the first matching record supplies the name shown in the
								// confirmation.
								HashMap<String, String> tmpData = result.get(0);
								String name = (tmpData.get("ClIENT_NAME"));
								String client = (tmpData.get("CLIENT_ID"));
								LoadFarmersDeleteDialog(vv.getId(), name, client);
							}
						}
					});
					row.addView(del);
				}

				row.setClickable(true);
				// Replaces the temporary i + 100 id with the database ID, which the click handler
				// sends to FarmList as Client_Id.
				row.setId(id);
				row.setOnClickListener(new View.OnClickListener() {
					public void onClick(View vv) {
						Intent in = new Intent(getApplicationContext(),
								FarmList.class);
						in.putExtra("Client_Id", vv.getId());
						in.putExtra("country", country);
						startActivity(in);
					}
				});
				// Rows are only ever appended; the table is never cleared here, so a refresh goes
				// through a new FarmersList instance.
				tableLayout.addView(row, new TableLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}

		}
	}
	

	/**
	 * Opens an empty farmer form. The country spinner uses this activity as its listener, so
	 * country and country_id follow the pick, and Save checks the form, inserts the record and
	 * restarts this screen on success. The province, county, constituency and ward columns are
	 * always saved as "0", since the location rows stay hidden.
	 */
	private void LoadFarmersAddDialog() {
		dialogFarmerAdd = new Dialog(FarmersList.this);
		dialogFarmerAdd.setContentView(R.layout.addfarmerdialog);

		TextView spnfarm = (TextView) dialogFarmerAdd.findViewById(R.id.spnfarm);
		if (Constants.Client_Type == 6 || Constants.Client_Type == 5) {

			dialogFarmerAdd.setTitle("Edit/View Clients");
			spnfarm.setText("Client's Name");
		} else
			dialogFarmerAdd.setTitle("Edit/View Farmer");
		dialogFarmerAdd.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		lp.copyFrom(dialogFarmerAdd.getWindow().getAttributes());

		// The dialog is as wide as the display and 100 pixels shorter than it; copyFrom keeps the
		// window's other attributes.
		lp.width = screenWidth;
		lp.height = screenHeight - 100;
		dialogFarmerAdd.getWindow().setAttributes(lp);

		final EditText edname = (EditText) dialogFarmerAdd
				.findViewById(R.id.txt_farmer_name);
		final EditText edemail = (EditText) dialogFarmerAdd
				.findViewById(R.id.edEmail);
		
		final EditText edmobile = (EditText) dialogFarmerAdd
				.findViewById(R.id.edMobile);
		lncounties = (LinearLayout)dialogFarmerAdd
				.findViewById(R.id.lncounties);
		lnConstituency = (LinearLayout)dialogFarmerAdd
				.findViewById(R.id.lnConstituency);
		lnWard = (LinearLayout)dialogFarmerAdd
				.findViewById(R.id.lnWard);
		// The mobile field is cut to at most 10 characters as typed; the length filter does not
		// check that they are digits.
		int maxLength = 10;
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		edmobile.setFilters(filterArray);
		
		final Spinner spCountry = (Spinner)dialogFarmerAdd.
				findViewById(R.id.spCountry);
		lncounties.setVisibility(View.GONE);
		lnWard.setVisibility(View.GONE);
		lnConstituency.setVisibility(View.GONE);
		final TextView nameError = (TextView) dialogFarmerAdd
				.findViewById(R.id.ErrorFarmer);
		final TextView addressError = (TextView) dialogFarmerAdd
				.findViewById(R.id.ErrorPhysicalAddress);
		final TextView MobileNoError = (TextView) dialogFarmerAdd
				.findViewById(R.id.ErrorMobile);
		final TextView EmailError = (TextView) dialogFarmerAdd
				.findViewById(R.id.ErrorEmail);
		
		// The blank first entry stands for no country; Save rejects a country_id that is a single
		// space.
		List<String> countries = new ArrayList<String>();
		countries.add(" ");
		countries.add("Kenya");
		countries.add("Ethiopia");
		countries.add("Sudan");
		countries.add("Uganda");
		countries.add("Rwanda");
		countries.add("Tanzania");
		countries.add("Burundi");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, countries);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spCountry.setAdapter(dataAdapter);
		// The activity's onItemSelected receives the initial blank selection once the spinner is
		// laid out, so country_id starts as a space and Save refuses until a country is picked.
		spCountry.setOnItemSelectedListener(this);
		nameError.setVisibility(View.GONE);
		addressError.setVisibility(View.GONE);
		MobileNoError.setVisibility(View.GONE);
		EmailError.setVisibility(View.GONE);

		Button button1 = (Button) dialogFarmerAdd
				.findViewById(R.id.btnAddFarmer);
		Button button2 = (Button) dialogFarmerAdd
				.findViewById(R.id.btnAddfarmerclose);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ProgressDialog progressDialog = new ProgressDialog(FarmersList.this);
				progressDialog.setMessage("Loading in...");
				progressDialog.setCancelable(true);
				
				final String name = edname.getText().toString();
				String email = edemail.getText().toString();
				String mobile = edmobile.getText().toString();
				nameError.setVisibility(View.GONE);
				addressError.setVisibility(View.GONE);
				MobileNoError.setVisibility(View.GONE);
				EmailError.setVisibility(View.GONE);

				// ValidEmail collects every check, not only the email one; all failing fields show
				// their error views together before a single alert.
				boolean ValidEmail = true;
				if (name.equals("")) {
					ValidEmail = false;
					nameError.setVisibility(View.VISIBLE);
				}

				// Email is optional here: only a non-empty address is passed to
				// ConvertCase.validateEmail.
				if (!email.equals("")) {
					if (!ConvertCase.validateEmail(email)) {
						ValidEmail = false;
						EmailError.setVisibility(View.VISIBLE);
					}
				}
				if (mobile.equals("")) {
					ValidEmail = false;
					MobileNoError.setVisibility(View.VISIBLE);
				}
				if (country_id == null || country_id.equals(" "))
					ValidEmail = false;

				// A missing country takes priority in the alert text even when other fields also
				// failed.
				if (!ValidEmail) {
					if (country_id == null || country_id.equals(" "))
						showError("Please, Specify the country");
					else
						showError("Correct The following errors!");
				}
				// ADD THE FARMER

				if (ValidEmail) {
					HashMap<String, String> queryValues = new HashMap<String, String>();

					// CLIENT_ID goes in as null, ADDRESS as an empty string and the four location
					// columns as "0"; CLIENT_COUNTRY takes the country field, which onItemSelected
					// keeps equal to country_id.
					queryValues.put("CLIENT_ID", null);
					queryValues.put("CLIENT_EMAIL", email);
					queryValues.put("ClIENT_NAME", ConvertCase.initCap(name));
					queryValues.put("CLIENT_COUNTRY", country);
					queryValues.put("MOBILE_NO", mobile);
					queryValues.put("ADDRESS", "");
					queryValues.put("PARENT_ID", "" + Constants.Parent_Id);
					queryValues.put("ISUPDATED", "0");
					queryValues.put("PROVINCE", "0");
					queryValues.put("COUNTY", "0");
					queryValues.put("CONSTITUENCY", "0");
					queryValues.put("WARD", "0");
					// InsertNewFarmer's result decides the outcome: -1 shows a failure, 0 a
					// duplicate message, and any other value restarts this screen.
					long Id = controller.InsertNewFarmer(queryValues);
					controller.close();

					if (Id == -1) {
						showError("Failed to Insert");
					} else if (Id == 0) {
						showError("The Farmer (" + ConvertCase.initCap(name)
								+ ") is already added");
					} else {
						// A new FarmersList rebuilds the table from the database with the new
						// record included.
						Intent objIntent = new Intent(FarmersList.this.getApplicationContext(),
								FarmersList.class);
						objIntent.putExtra("Parent_Id", Constants.Parent_Id);
						objIntent
								.putExtra("Region_Code", Constants.Region_Code);
						startActivity(objIntent);
						dialogFarmerAdd.dismiss();
					}
				}
			}
		});

		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogFarmerAdd.dismiss();
			}
		});
		dialogFarmerAdd.show();

	}

	/**
	 * Asks for confirmation before deleting the record with database ID id; client is not read.
	 * Confirm calls delete_Farmer and either starts a fresh FarmersList or shows a toast; Cancel
	 * only dismisses.
	 */
	private void LoadFarmersDeleteDialog(final int id, String name,
			String client) {
		final Dialog dialog = new Dialog(FarmersList.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);

		TextView text = (TextView) dialog.findViewById(R.id.TextView01);
		text.setText("Correct Information?");
		TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
		text2.setText("Delete " + name + "  from the List ");

		Button button = (Button) dialog.findViewById(R.id.Button02);

		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DBAdapter controller = new DBAdapter(getApplicationContext());
				// delete_Farmer takes the ID as a string; a false result keeps the current list on
				// screen.
				Boolean b = controller.delete_Farmer("" + id);
				controller.close();

				if (!b) {
					showToast("Failed to Delete Try again");
					Log.v("", "NOt Deleted");
				} else {
					Log.v("", "Deleted");
					Intent objIntent = new Intent(FarmersList.this.getApplicationContext(),
							FarmersList.class);
					objIntent.putExtra("Parent_Id", Constants.Parent_Id);
					objIntent
							.putExtra("Region_Code", Constants.Region_Code);
					startActivity(objIntent);
				}
			}
		});
		Button button2 = (Button) dialog.findViewById(R.id.Button01);
		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Long toast on the application context, used here for a failed delete.
	 */
	protected void showToast(String string) {
		Toast.makeText(getApplicationContext(), string, Toast.LENGTH_LONG)
				.show();

	}

	/**
	 * Same form as the add dialog, filled from one record; Save checks the fields and calls
	 * updateFarmers with the same ID and CLIENT_ID. Here the country spinner has its own listener
	 * that sets only country_id, and the physical address field is read and saved.
	 */
	private void LoadFarmersAddDialog(int id, String name, String client,
			String email, String clientCountry, String address, String mobile,
			String province,String county, String constituency,
			String ward) {
		dialogFarmerAdd = new Dialog(FarmersList.this);
		dialogFarmerAdd.setContentView(R.layout.addfarmerdialog);

		TextView spnfarm = (TextView) dialogFarmerAdd.findViewById(R.id.spnfarm);
		if (Constants.Client_Type == 6 || Constants.Client_Type == 5) {

			dialogFarmerAdd.setTitle("Edit/View Clients");
			spnfarm.setText("Client's Name");
		} else
			dialogFarmerAdd.setTitle("Edit/View Farmer");
		dialogFarmerAdd.setCancelable(true);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		lp.copyFrom(dialogFarmerAdd.getWindow().getAttributes());

		lp.width = screenWidth;
		lp.height = screenHeight - 100;
		dialogFarmerAdd.getWindow().setAttributes(lp);

		final EditText edname = (EditText) dialogFarmerAdd
				.findViewById(R.id.txt_farmer_name);
		final EditText edemail = (EditText) dialogFarmerAdd
				.findViewById(R.id.edEmail);
		final EditText edmobile = (EditText) dialogFarmerAdd
				.findViewById(R.id.edMobile);
		 lncounties = (LinearLayout)dialogFarmerAdd
					.findViewById(R.id.lncounties);
			lnConstituency = (LinearLayout)dialogFarmerAdd
					.findViewById(R.id.lnConstituency);
			lnWard = (LinearLayout)dialogFarmerAdd
					.findViewById(R.id.lnWard);
		int maxLength = 10;
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		edmobile.setFilters(filterArray);
		final EditText edphysicaladdress = (EditText) dialogFarmerAdd
				.findViewById(R.id.edPhysicalAddress);
		final Spinner spCountry = (Spinner)dialogFarmerAdd.
				findViewById(R.id.spCountry);
		List<String> country = new ArrayList<String>();
		country.add(" ");
		country.add("Kenya");
		country.add("Ethiopia");
		country.add("Sudan");
		country.add("Uganda");
		country.add("Rwanda");
		country.add("Tanzania");
		country.add("Burundi");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, country);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_item);
		spCountry.setAdapter(dataAdapter);
		// country_id starts as the stored country, so Save can pass the country check before the
		// spinner reports any selection.
		this.country_id = clientCountry;
		spCountry.setAdapter(dataAdapter);
		// getPosition compares whole strings, so a stored country with surrounding spaces isn't
		// matched here; the loop below retries with a trimmed value.
		int spinnerPosition = dataAdapter.getPosition(clientCountry);
		spCountry.setSelection(spinnerPosition);
		 spCountry.setOnItemSelectedListener(new
		 OnItemSelectedListener() {
		
		 @Override
		 public void onItemSelected(AdapterView<?> parent, View
		 view, int pos,
		 long id) {
		 // Only country_id follows the pick here; the country field keeps whatever the add dialog
		 // last set.
		 String g = (String) parent.getItemAtPosition(pos);
		 country_id = g;
		
		 }
		
		 @Override
		 public void onNothingSelected(AdapterView<?> parent) {
		 }
		 });

		final TextView nameError = (TextView) dialogFarmerAdd
				.findViewById(R.id.ErrorFarmer);
		final TextView addressError = (TextView) dialogFarmerAdd
				.findViewById(R.id.ErrorPhysicalAddress);
		final TextView MobileNoError = (TextView) dialogFarmerAdd
				.findViewById(R.id.ErrorMobile);
		final TextView EmailError = (TextView) dialogFarmerAdd
				.findViewById(R.id.ErrorEmail);
		nameError.setVisibility(View.GONE);
		addressError.setVisibility(View.GONE);
		MobileNoError.setVisibility(View.GONE);
		EmailError.setVisibility(View.GONE);
		// Selects the first entry equal to the trimmed stored country; a null or unlisted country
		// leaves the earlier selection.
		for (int i = 0; i < dataAdapter.getCount(); i++) {
			if (clientCountry != null)
			if ((clientCountry.trim()).equals(dataAdapter.getItem(i)
					.toString())) {
				spCountry.setSelection(i);
				break;
			}
		}
         lncounties.setVisibility(View.GONE);
		lnWard.setVisibility(View.GONE);
		lnConstituency.setVisibility(View.GONE);
		edname.setText(name);
		edemail.setText(email);
		edmobile.setText(mobile);
		edphysicaladdress.setText(address);

		Button button1 = (Button) dialogFarmerAdd
				.findViewById(R.id.btnAddFarmer);
		Button button2 = (Button) dialogFarmerAdd
				.findViewById(R.id.btnAddfarmerclose);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final ProgressDialog progressDialog = new ProgressDialog(FarmersList.this);
				progressDialog.setMessage("Please Wait...");
				progressDialog.setCancelable(true);
				final String name = edname.getText().toString();
				String email = edemail.getText().toString();
				String mobile = edmobile.getText().toString();
				nameError.setVisibility(View.GONE);
				addressError.setVisibility(View.GONE);
				MobileNoError.setVisibility(View.GONE);
				EmailError.setVisibility(View.GONE);
				boolean Valid = true;
				if (name.equals("")) {
					Valid = false;
					nameError.setVisibility(View.VISIBLE);
					// Each failing check requests focus in turn, so focus ends on the last failing
					// field: mobile over email over name.
					edname.requestFocus();
				}

				// Email is checked even when empty here; whether an empty address passes depends
				// on ConvertCase.validateEmail.
				if (!ConvertCase.validateEmail(email)) {
					Valid = false;
					EmailError.setVisibility(View.VISIBLE);
					edemail.requestFocus();
				}

				if (mobile.equals("")) {
					Valid = false;
					MobileNoError.setVisibility(View.VISIBLE);
					edmobile.requestFocus();
				}
				// This check treats only null or "--N/A--" as no country; the blank first entry,
				// stored as a single space, passes it.
				if (country_id == null || country_id.equals("--N/A--"))
					Valid = false;


				if (!Valid) {
					if (country_id == null || country_id.equals("--N/A--"))
						showError("Please, Specify the country");
					else
						showError("Correct The following errors!");

				} else {
					HashMap<String, String> queryValues = new HashMap<String, String>();
					// The record keeps its ID and CLIENT_ID, while the location columns are reset
					// to "0" on every save.
					queryValues.put("ID", "" + id);
					queryValues.put("CLIENT_ID", client);
					queryValues.put("CLIENT_EMAIL", email);
					queryValues.put("ClIENT_NAME", ConvertCase.initCap(name));
					queryValues.put("CLIENT_COUNTRY", country_id);
					queryValues.put("MOBILE_NO", mobile);
					queryValues.put("ADDRESS", edphysicaladdress.getText().toString());
					queryValues.put("PARENT_ID", "" + Constants.Parent_Id);
					queryValues.put("ISUPDATED", "0");
					queryValues.put("PROVINCE", "0");
					queryValues.put("COUNTY", "0");
					queryValues.put("CONSTITUENCY", "0");
					queryValues.put("WARD", "0");
					// updateFarmers' result: -1 shows a failure, 0 the already-added message, and
					// any other value restarts this screen.
					long Id = controller.updateFarmers(queryValues);
					controller.close();

					if (Id == -1) {
						showError("Failed to Update farmers details");
					} else if (Id == 0) {
						showError("The Farmer (" + ConvertCase.initCap(name)
								+ ") is already added");
					} else {
						Intent objIntent = new Intent(FarmersList.this.getApplicationContext(),
								FarmersList.class);
						objIntent.putExtra("Parent_Id", Constants.Parent_Id);
						objIntent
								.putExtra("Region_Code", Constants.Region_Code);
						startActivity(objIntent);
						dialogFarmerAdd.dismiss();

					}
				}
			}
			
		});

		button2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialogFarmerAdd.dismiss();
			}
		});

		dialogFarmerAdd.show();
	}

	/**
	 * Spinner entry: text is what is shown, val is the county id matched by getCountyIndex and
	 * stored in county_id.
	 */
	private class County {
		public String text;
		public String val;

		public County(String text, String val) {
			this.text = text;
			this.val = val;
		}
	}

	/**
	 * Minimal SpinnerAdapter over a fixed list: observer registration is ignored, so the list must
	 * not change after setAdapter, and a new TextView is built for every position without reusing
	 * convertView. Dropdown rows use the same view as the closed spinner.
	 */
	private class CountyAdapter implements SpinnerAdapter {
		ArrayList<County> data;

		public CountyAdapter(ArrayList<County> counties) {
			this.data = counties;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			v.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);

			return v;
		}

		@Override
		public int getItemViewType(int position) {
			return android.R.layout.simple_spinner_dropdown_item;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		/**
		 * Always false; SetCounty adds at least one entry in every branch, so the list is never
		 * empty.
		 */
		@Override
		public boolean isEmpty() {
			return false;
		}

	}

	/**
	 * Spinner entry for a constituency; val is the id passed on to SetWards.
	 */
	private 	class Constituency {
		public String text;
		public String val;

		public Constituency(String text, String val) {
			this.text = text;
			this.val = val;
		}
	}

	/**
	 * Same fixed-list adapter as CountyAdapter, over constituency entries.
	 */
	private class ConstituencyAdapter implements SpinnerAdapter {
		ArrayList<Constituency> data;

		public ConstituencyAdapter(ArrayList<Constituency> data) {
			this.data = data;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			v.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);

			return v;
		}

		@Override
		public int getItemViewType(int position) {
			return android.R.layout.simple_spinner_dropdown_item;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

	}
	
	/**
	 * Spinner entry for a ward; val becomes ward_id when selected.
	 */
	private class Ward {
		public String text;
		public String val;

		public Ward(String text, String val) {
			this.text = text;
			this.val = val;
		}
	}

	/**
	 * Same fixed-list adapter as CountyAdapter, over ward entries.
	 */
	private 	class WardAdapter implements SpinnerAdapter {
		ArrayList<Ward> data;

		public WardAdapter(ArrayList<Ward> data) {
			this.data = data;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getView(position, convertView, parent);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			TextView v = new TextView(getApplicationContext());
			v.setTextColor(Color.BLACK);
			v.setTypeface(Typeface.create("serif", Typeface.NORMAL));
			v.setTextSize(Constants
					.getTextSize(getApplicationContext()));
			v.setText(data.get(position).text);

			return v;
		}

		@Override
		public int getItemViewType(int position) {
			return android.R.layout.simple_spinner_dropdown_item;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return false;
		}

	}

	/**
	 * Listener for the add dialog's country spinner. country and country_id follow every pick,
	 * including the blank first entry. The location rows stay hidden for every choice.
	 */
	@Override
	public void onItemSelected(AdapterView<?> main, View view, int position, long Id) {
		String item = main.getItemAtPosition(position).toString();
		country = item;
		country_id = item;
		if(item.equals("Kenya")){
			lncounties.setVisibility(View.GONE);
		}
		else
			lncounties.setVisibility(View.GONE);
	}

	/**
	 * Nothing to do: country and country_id keep the last pick.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	
	/**
	 * Shows an alert with the message and an OK button that cancels it; used for every check and
	 * save error in the dialogs.
	 */
	protected void showError(String string) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();

					}
				});
		builder.setMessage(string);
		AlertDialog alert = builder.create();
		alert.setCancelable(true);
		alert.show();

	}

	/**
	 * Back goes through onBackPressed, which finishes this screen and opens the next one, and is
	 * consumed; other keys are passed to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// replaces the default 'Back' button action
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Finishes this screen and, for client type 0, opens AgronomistFarmers, otherwise Menu, both
	 * with isupdated set to "1". finish() does not end the method, so the startActivity call after
	 * it still runs.
	 */
	public void onBackPressed() {
		finish();
		if (Constants.Client_Type == 0) {
			Intent objIntent = new Intent(getApplicationContext(),
					AgronomistFarmers.class);
			objIntent.putExtra("isupdated", "1");
			startActivity(objIntent);
		} else {
			Intent in = new Intent(getApplicationContext(), Menu.class);
			in.putExtra("isupdated", "1");
			startActivity(in);
		}
	}

}
