/*
 * Shows the analyses available to one client sample as a checklist and turns the ticked ones into
 * a priced order. onCreate reads the sample from the intent extras, looks up its group code and
 * parent id through DBAdapter, and fills the list via displayListView, where each row's Detail
 * holds the analysis id, name and a selected flag. Ticking a box checks that the analysis has a
 * non-zero price. The next button later walks the adapter's Detail list, prices each selected item
 * with or without 16% VAT, and passes the text and total to showAlertView. Confirming that dialog
 * starts Home or SampleInformation with the chosen analysis ids; back goes to CustomizedListView.
 */
package com.solrito.cropnutslabsservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class AnalysisListViewCheckboxesActivity extends MenuAction {
	/**
	 * One DBAdapter serves every query in this class, and each query call is followed straight
	 * away by close().
	 */
	DBAdapter controller = new DBAdapter(this);
	/**
	 * Analysis ids passed in by the caller; rows whose code appears here are shown ticked. getView
	 * reloads it from extras on every bind.
	 */
	private ArrayList<String> Analysis_Id_List;
	long Parent_Id, Group_Code;
	Button btnanalysistype, btnsamplelabellingback, btnexitSamplelabeling;
	String Group_Name, Mobile_No;
	int position, ONFarm;
	Bundle extras;
	long ClientSampleId, Analysis_Id;
	long Region_Code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.analysis_list_view);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title);
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText("Select Analysis");

		this.checked = false;
		// Bound to the btnsamplelabellingnext view; its click runs the pricing pass below.
		btnanalysistype = (Button) findViewById(R.id.btnsamplelabellingnext);
		extras = getIntent().getExtras();
		// With no extras every field keeps its default (0 or null), so ClientSampleId 0 is what
		// gets looked up below.
		if (extras != null) {
			ClientSampleId = extras.getLong("ClientSampleId");
			Group_Name = extras.getString("Group_Name");
			position = extras.getInt("position");
			Analysis_Id = extras.getLong("Analysis_Id");
			ONFarm = extras.getInt("ONFarm");
			Group_Code = extras.getLong("Group_Code");
			Analysis_Id_List = extras
					.getStringArrayList("Analysis_Id_List");
			Region_Code = extras.getLong("Region_Code");
		}
		// Prices every selected row with one getPrice query each, building one display line per
		// item, a running total and the list of chosen codes.
		btnanalysistype.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer responseText = new StringBuffer();
				StringBuffer selectedAnalysisName = new StringBuffer();
				// displayListView builds dataAdapter only when the analysis query returned rows;
				// without it nothing is selected, which gives the price-not-set message.
				ArrayList<Detail> countryList = dataAdapter != null ? dataAdapter.countryList : new ArrayList<Detail>();
				int total = 0;

				ArrayList<String> list = new ArrayList<String>();
				int price = 0;
				for (int i = 0; i < countryList.size(); i++) {
					Detail country = countryList.get(i);
					if (country.isSelected()) {
						ArrayList<HashMap<String, String>> result = controller
								.getPrice(country.getCode(), Parent_Id);
						controller.close();
						if (result.size() > 0) {
							HashMap<String, String> btData = result.get(0);
							// AGD_PRICE and GROUP_CODE are parsed here with no numeric check, so
							// each must hold a plain integer string or Integer.parseInt throws.
							price = Integer.parseInt(btData.get("AGD_PRICE"));

							int group_code = Integer.parseInt(btData
									.get("GROUP_CODE"));
							// The code is added before the VAT check, so every priced item reaches
							// the next screen's Analysis_Id_List.
							list.add(country.getCode());
							// val restarts at zero for every item. It becomes the tax-inclusive
							// price when the group is 9 with code 288 or 707, or when the group is
							// 24, and the plain price otherwise.
							int val = 0;
							// VAT CHECK
							if ((group_code == 9 && country.getCode().equals(
									"288"))
									|| (group_code == 9 && country.getCode()
											.equals("707"))
									|| (group_code == 24)) {
								// Whole shillings, cut and not rounded: a price of 100 gives 116,
								// 1000 gives 1160, but 999 gives 1158 (1158.84 cut).
								val = val+price*116/100;

								// Produces lines such as "> Name  KShs. 1,000 * 16% VAT =1,160";
								// Locale.US adds the comma grouping.
								responseText
										.append("> "
												+ country.getName()
												+ "  KShs. "
												+ NumberFormat
														.getNumberInstance(
																Locale.US)
														.format(price)
												+ " * 16% VAT ="
												+ NumberFormat
														.getNumberInstance(
																Locale.US)
														.format(val) + "\n");
							} else {
								// Zero-rated: val is just the price, so 1000 stays 1000 and the
								// line ends "* 0% VAT =1,000".
								val = (int)(val+price*1.0);

								responseText
										.append("> "
												+ country.getName()
												+ "  KShs. "
												+ NumberFormat
														.getNumberInstance(
																Locale.US)
														.format(price)
												+ " * 0% VAT ="
												+ NumberFormat
														.getNumberInstance(
																Locale.US)
														.format(val) + "\n");
							}
							// total sums the VAT-inclusive values, e.g. 1160 plus 500 gives 1660
							// for the dialog's total line.
							total += val;
							selectedAnalysisName.append(country.getName()
									+ "\n");
						} else {
							// With an empty name string and a zero total, this pops the
							// price-not-set alert for this item; the loop keeps going and the
							// final call below still runs.
							showAlertView(responseText.toString(), "", list, 0);
						}
					}
				}
				// Runs once after the loop. Any priced item makes the name text non-empty and
				// opens the confirmation; if nothing was priced, the price-not-set alert appears.
				showAlertView(responseText.toString(),
						selectedAnalysisName.toString(), list, total);
			}
		});
		// Load the group code and parent id of the client sample
		ArrayList<HashMap<String, String>> res = controller
				.getClientSamplesInfo(ClientSampleId);
		controller.close();
		// When the sample row exists, its GROUP_CODE replaces the value from the extras, and
		// PARENT_ID supplies the Parent_Id used for the analysis and price queries.
		if (res.size() > 0) {
			HashMap<String, String> tmpData = res.get(0);
			Group_Code = Long.parseLong(tmpData.get("GROUP_CODE"));
			Parent_Id = Long.parseLong(tmpData.get("PARENT_ID"));
		}
		parent_id = Parent_Id;
		Mobile_no = Mobile_No;
		// Must run after the lookup above, since both the group code and Parent_Id feed
		// getAnalysis.
		displayListView(Group_Code);
		// Listen for call state changes
		EndCallListener callListener = new EndCallListener();
		// Registers EndCallListener for call-state changes; the phone number link below starts
		// such calls.
		TelephonyManager mTM = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		TextView tv1 = (TextView) findViewById(R.id.phone1);
		tv1.setTextColor(Color.WHITE);
		SpannableString span = new SpannableString("Contact "
				+ Constants.Agromist_Name);
		tv1.setText(span);
		TextView tv2 = (TextView) findViewById(R.id.phone2);
		tv2.setTextColor(Color.WHITE);
		final SpannableString content = new SpannableString(""
				+ Constants.phoneN0);
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tv2.setText(content);
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly rather than opening the dialer, which
				// requires the CALL_PHONE permission.
				Intent callIntent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + Constants.phoneN0));
				startActivity(callIntent);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the flag on every return to the screen; ticking a box or binding a pre-selected
		// row sets it again.
		this.checked = false;
	}

	/**
	 * Stays null until displayListView finds at least one analysis; the next button checks for
	 * that.
	 */
	private MyCustomAdapter dataAdapter = null;

	/**
	 * Confirmation dialog. str carries the per-item price lines, totals the sum, s the
	 * newline-separated names and list the chosen codes, which OK forwards to the next screen.
	 */
	private void ShowAlert(Activity callingActivity,
			final ArrayList<String> list, int totals, String str, final String s) {
		final Dialog dialog = new Dialog(AnalysisListViewCheckboxesActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_dialog);
		dialog.setCancelable(true);

		TextView title = (TextView) dialog.findViewById(R.id.TextView01);
		title.setText("Correct Information?");

		TextView text2 = (TextView) dialog.findViewById(R.id.TextView02);
		text2.setText(str
				+ "\n"
				+ "> Total amount"
				+ "  \t"
				+ "KShs.  "
				+ NumberFormat.getNumberInstance(
						Locale.US).format(totals));

		Button OKButton = (Button) dialog.findViewById(R.id.Button02);
		OKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On-farm samples outside group 18 go to Home. All others, including any group 18
				// sample, go to SampleInformation, which also gets Parent_Id, Region_Code and an
				// empty GPS string.
				if (ONFarm != 0 && Group_Code != 18) {
					dialog.dismiss();
					Intent in = new Intent(getApplicationContext(), Home.class);
					in.putExtra("ClientSampleId", ClientSampleId);
					in.putExtra("Group_Name", Group_Name);
					in.putExtra("Analysis_Name", s);
					in.putStringArrayListExtra("Analysis_Id_List", list);
					in.putExtra("Analysis_Id", Analysis_Id);
					in.putExtra("ONFarm", ONFarm);
					in.putExtra("Group_Code", Group_Code);
					startActivity(in);
				} else {
					dialog.dismiss();
					Intent i = new Intent(getApplicationContext(),
							SampleInformation.class);
					i.putExtra("ClientSampleId", ClientSampleId);
					i.putStringArrayListExtra("Analysis_Id_List", list);
					i.putExtra("Group_Name", Group_Name);
					i.putExtra("Parent_Id", Parent_Id);
					i.putExtra("ONFarm", ONFarm);
					i.putExtra("GPS", "");
					i.putExtra("Group_Code", Group_Code);
					i.putExtra("Analysis_Name", s);
					i.putExtra("Analysis_Id", Analysis_Id);
					i.putExtra("Region_Code", Region_Code);
					startActivity(i);
				}
			}
		});

		Button CanButton = (Button) dialog.findViewById(R.id.Button01);
		CanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Picks the dialog from the result of the pricing pass: non-empty names open the confirmation,
	 * while empty names with a zero total give the price-not-set caution.
	 */
	private void showAlertView(String str, String s,
			final ArrayList<String> list, int totals) {
		if (s.length() > 0) {
			ShowAlert(this, list, totals, str, s);
		} else {
			if (totals == 0) {
				View messageView;
				TextView tvText;
				// If helpdialog cannot be inflated, the catch falls back to a bare TextView so the
				// message still shows.
				try {
					LayoutInflater li = getLayoutInflater();
					messageView = li.inflate(R.layout.helpdialog,
							(ViewGroup) findViewById(R.id.dlgView));
					tvText = (TextView) messageView.findViewById(R.id.dlgText);
				} catch (InflateException e) {
					/* Inflater problem, try to fall back */
					tvText = new TextView(this);
					messageView = tvText;
				}
				tvText.setText("Price Not Set. Please Set The prices by Pressing the sync button");
				tvText.setTextSize(Constants.getTextSize(getApplicationContext()));

				new AlertDialog.Builder(AnalysisListViewCheckboxesActivity.this)
						.setTitle("Caution").setCancelable(true)
						.setView(messageView)
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
			} else {
				View messageView;
				TextView tvText;
				try {
					LayoutInflater li = getLayoutInflater();
					messageView = li.inflate(R.layout.helpdialog,
							(ViewGroup) findViewById(R.id.dlgView));
					tvText = (TextView) messageView.findViewById(R.id.dlgText);
				} catch (InflateException e) {
					/* Inflater problem, try to fall back */
					tvText = new TextView(this);
					messageView = tvText;
				}
				tvText.setText("You must select At least one");
				tvText.setTextSize(Constants.getTextSize(getApplicationContext()));

				new AlertDialog.Builder(AnalysisListViewCheckboxesActivity.this)
						.setTitle("Caution").setCancelable(true)
						.setView(messageView)
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).show();
			}
		}

	}

	/**
	 * Set whenever a box is clicked or a pre-selected row is bound; onCreate and onResume clear
	 * it.
	 */
	boolean checked = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to onBackPressed, so the default handling never runs
		// for it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does not call super, so the activity is not finished here; when getClientSamplesInfo returns
	 * no row, the back press has no effect.
	 */
	@Override
	public void onBackPressed() {
		// Return to the list for the sample's farmer and farm
		ArrayList<HashMap<String, String>> res = controller
				.getClientSamplesInfo(ClientSampleId);
		controller.close();
		if (res.size() > 0) {
			HashMap<String, String> tmpData = res.get(0);
			String farmer = tmpData.get("FARMER_ID");
			String farmid = tmpData.get("FARM_ID");
			Intent in = new Intent(getApplicationContext(),
					CustomizedListView.class);
			in.putExtra("Parent_Id", Parent_Id);
			in.putExtra("FARMER_ID", farmer);
			in.putExtra("FARM_ID", farmid);
			in.putExtra("ONFarm", ONFarm);
			in.putExtra("Analysis_Id", Analysis_Id);
			in.putExtra("Region_Code", Region_Code);
			startActivity(in);
		}
	}

	/**
	 * Turns each getAnalysis row into an unticked Detail, with ANALYSIS_ID as code and
	 * ANALYSIS_NAME as name. With no rows, no adapter is set and dataAdapter stays null.
	 */
	private void displayListView(long Group_Code) {
		ArrayList<HashMap<String, String>> res = controller.getAnalysis(
				Group_Code, Parent_Id);
		controller.close();
		if (res.size() > 0) {
			ArrayList<Detail> countryList = new ArrayList<Detail>();
			Detail d = new Detail();
			String Analysis_Name = null;
			String Analysis_Id = "";
			for (int a = 0; a < res.size(); a++) {
				HashMap<String, String> tmpData = res.get(a);
				Analysis_Name = tmpData.get("ANALYSIS_NAME");
				Analysis_Id = tmpData.get("ANALYSIS_ID");
				d = new Detail(Analysis_Id, Analysis_Name, false);
				countryList.add(d);
			}
			dataAdapter = new MyCustomAdapter(this, R.layout.analysis_type_info,
					countryList);
			ListView listView = (ListView) findViewById(R.id.listView1);
			listView.setAdapter(dataAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
				}
			});
		}
	}

	/**
	 * Generic OK-only message dialog, used by the checkbox handler for missing or zero prices; it
	 * uses the same inflate fallback.
	 */
	public void showMessage(String title, String message) {
		View messageView;
		TextView tvText;
		try {
			LayoutInflater li = getLayoutInflater();
			messageView = li.inflate(R.layout.helpdialog,
					(ViewGroup) findViewById(R.id.dlgView));
			tvText = (TextView) messageView.findViewById(R.id.dlgText);
		} catch (InflateException e) {
			/* Inflater problem, try to fall back */
			tvText = new TextView(this);
			messageView = tvText;
		}
		tvText.setText("" + message);
		tvText.setTextSize(Constants.getTextSize(getApplicationContext()));

		new AlertDialog.Builder(AnalysisListViewCheckboxesActivity.this)
				.setTitle(title).setCancelable(true).setView(messageView)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * One checklist row: code is the analysis id string, name its label, and selected the tick
	 * state that the next button reads.
	 */
	public class Detail {
		String code = null;
		String name = null;
		boolean selected = false;

		public Detail() {
		}

		public Detail(String code, String name, boolean selected) {
			this.code = code;
			this.name = name;
			this.selected = selected;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	/**
	 * Binds Detail rows to analysis_type_info views and keeps each row's tick state in its Detail
	 * object, so the state survives view recycling.
	 */
	private class MyCustomAdapter extends ArrayAdapter<Detail> {
		private ArrayList<Detail> countryList = new ArrayList<Detail>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Detail> countryList) {
			super(context, textViewResourceId, countryList);
			// Keeps its own list holding the same Detail objects as the superclass. The next
			// button reads this list, and setSelected through either list is seen by both.
			this.countryList.addAll(countryList);
		}

		private class ViewHolder {
			TextView code;
			CheckBox name;
			ImageView imageView1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are recycled. A fresh view gets its ViewHolder and checkbox listener once; a
			// reused one only has its holder fetched from the tag.
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.analysis_type_info,
						null);

				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.code);
				holder.name = (CheckBox) convertView
						.findViewById(R.id.checkBox1);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.help);

				convertView.setTag(holder);

				holder.code.setTypeface(Typeface.create("sans-serif",
						Typeface.NORMAL));
				holder.code.setTextColor(Color.BLACK);

				holder.name.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cb = (CheckBox) v;
						// Whatever row later reuses this view shares the listener, so it takes the
						// Detail from the checkbox tag set on each bind instead of capturing one.
						Detail country = (Detail) cb.getTag();
						country.setSelected(cb.isChecked());
						checked = true;
						if (cb.isChecked()) {
							// The price is looked up against Constants.Parent_Id, not this
							// screen's Parent_Id field.
							ArrayList<HashMap<String, String>> result = controller
									.getPrice(country.getCode(),
											Constants.Parent_Id);
							controller.close();
							if (result.size() > 0) {
								String p = result.get(0).get("AGD_PRICE")
										.toString();
								int val = 0;
								// A blank, non-numeric or zero price all end with val 0. For
								// example, " 0 " trims to "0", and any text Constants.isNumeric
								// rejects leaves val at its start value.
								if (Constants.isNumeric(p.trim())) {
									val = Integer.parseInt(p.trim());
								}
								if (val == 0) {
									showMessage("Confirm", country.getName()
											+ " has no price setting.\n"
											+ " Please Resync or contact the administrator");
									// cb is still ticked here, so this stores false before the box
									// is unticked.
									country.setSelected(!cb.isChecked());
									cb.setChecked(false);
								}
							} else {
								// With no price row at all, the box stays ticked and the row stays
								// selected; the next button then shows the price-not-set alert for
								// it.
								showMessage("Confirm",
										"No prices set.\n"
												+ " Please Resync or contact the administrator");
							}
						}
					}
				});
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any code in the passed list is re-ticked and marked selected on every bind, so
			// unticking such a row lasts only until it is redrawn.
			Analysis_Id_List = extras
					.getStringArrayList("Analysis_Id_List");
			Detail country = countryList.get(position);
			if (Analysis_Id_List != null) {
				if (Analysis_Id_List.contains(country.getCode())) {
					holder.name.setChecked(true);
					country.setSelected(holder.name.isChecked());
					checked = true;
				} else {
					holder.name.setChecked(country.isSelected());
				}
			} else {
				holder.name.setChecked(country.isSelected());
			}
			holder.code.setText(" (" + country.getCode() + ")");
			holder.code.setVisibility(View.INVISIBLE);
			holder.name.setText(country.getName());
			holder.name.setTag(country);
			// The analysis code becomes the help icon's view id, so codes must parse as int; the
			// help handler reads it back with getId.
			holder.imageView1.setId(Integer.parseInt(country.getCode()));
			holder.imageView1.setTag(country.getName());
			holder.imageView1.setTag(country.getCode());
			holder.imageView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up the analysis name for the help dialog title; with no matching row
					// the title is empty.
					int id = v.getId();
					String name = "";
					ArrayList<HashMap<String, String>> result = controller
							.getOneAnalysisDetails(id);
					controller.close();
					if (result.size() > 0) {
						HashMap<String, String> btData = result.get(0);
						name = btData.get("Analysis_Name");
					}
					HelpDialog helpDialog = new HelpDialog(
							AnalysisListViewCheckboxesActivity.this, id, controller);
					helpDialog.setTitle(name);
					helpDialog.show();

					// Layout attributes are changed after show(): the dialog's current attributes
					// are copied, then its width is set to fill the screen.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
					lp.copyFrom(helpDialog.getWindow().getAttributes());

					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
					lp.x = 0;
					lp.y = 0;
					helpDialog.getWindow().setAttributes(lp);
				}
			});
			return convertView;
		}
	}
}
