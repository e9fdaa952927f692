/*
 * Builds a priced order table for the farmer ids passed in the launching intent, then runs a
 * two-step dialog that hands a confirmed transaction number to a background task. CreateOrderForm
 * and setDetails read local records through DBAdapter and add into the shared amount, disc and vat
 * fields. The footer rows, the commission banner and the help dialog read those sums afterwards.
 * MyTask runs five Sync steps, and only if all of them succeed does it create a batch and call
 * StartShipping for each farmer. StartShipping uses UpdateReady, which posts a status through
 * UpdateBatchStatus and marks a sample paid locally only when the server replies "1". The HTTP
 * helpers return the raw response body as read by inputStreamToString, or null or an empty string
 * when the request throws.
 */
package com.solrito.cropnutslabsservices;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/* Payment.java
 * 
 * Order form for the selected farmers' samples with totals, VAT and commission.
 * After an Mpesa transaction number is confirmed, data is synchronized and the samples are shipped in one batch.
 * */
public class Payment extends MenuAction{
	private Button PayNow;
	private Button PayLater;
	/**
	 * Taken from the first field-agent row in CreateOrderForm and shown beside the agent name. It
	 * stays null when that query returns no rows, and the help dialog receives it as it is.
	 */
	String pay_bill;
	String Analysis_Name;
	String Client_Id = "";
	String Farm_Code = "";
	ArrayList<String> list;
	ArrayList<String> FarmerList ;
	int  totalagd_price  = 0;
	int agd_discount =0;

	TableLayout tableLayout;

	TextView firstCol;
	TableRow row;
	String AgentBatch_Id;
	/**
	 * Running sums in whole units. amount adds the price of every analysis of every sample, disc
	 * adds each sample's DISCOUNT, and vat adds the taxed share. All three start at zero and only
	 * setDetails adds to them, so they are complete once CreateOrderForm returns.
	 */
	int amount = 0, disc = 0, vat =0; 
	/**
	 * MyTask sets this to false when it starts and then to the result of each Sync step.
	 * onPostExecute reads it to choose which tab of SampleDetails to open. Shipping results never
	 * change it.
	 */
	boolean success = true;
	TextView svResponse, secondCol, thirdCol,fourth;
	TextView call1, call2;
	Bundle extras;
	/**
	 * Shared by the form builder, the background task and the shipping helpers. Every query on it
	 * is followed by close() on this same instance, and later calls keep using it.
	 */
	DBAdapter controller = new DBAdapter(this);
	ArrayList<Detail> list2 = new ArrayList<Detail>();

	/**
	 * Order matters here. The custom title feature is requested before the layout is set, the
	 * order table is built, and only then are the pay buttons wired. By the time any click handler
	 * can run, pay_bill and the three sums already hold their final values.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content, so
		// this call cannot move below the next line.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.order_form_row);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);

		TextView txt = (TextView) findViewById(R.id.title);
		txt.setText("Order Form");

		// When the intent carries no extras, Analysis_Name and FarmerList stay null, and
		// CreateOrderForm later adds no rows.
		extras = getIntent().getExtras();
		if(extras !=null)
		{
			Analysis_Name =extras.getString("Analysis_Name");

			FarmerList =extras.getStringArrayList("FarmerList");
		}
		PayNow = (Button) findViewById(R.id.btnmpesa);   
		PayLater = (Button) findViewById(R.id.btnSubmitmpesa); 

		ImageView btnHelp = (ImageView) findViewById(R.id.help);
		btnHelp.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The balance string is computed on each click from the finished sums. For
				// example, amount 3000, disc 300 and vat 160 pass "2860" to the dialog.
				PaymentHelp pay= new PaymentHelp(Payment.this,pay_bill,(amount-disc+vat)+"", controller);
				pay.setTitle("How to Make Payment");
				pay.show();
				// The dialog's current attributes are copied first so that only the width, height
				// and position change. It is stretched to full width after show().
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
				lp.copyFrom(pay.getWindow().getAttributes());
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				lp.x = 0;
				lp.y = 0;
				pay.getWindow().setAttributes(lp);
			}
		});
		parent_id = Constants.Parent_Id;
		Mobile_no = Constants.phoneN0;
		// A call-state listener is registered with the telephony service so the activity is
		// notified of call state changes. That can include calls started from the contact link
		// below.
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		
		TextView call1 = (TextView) findViewById(R.id.phone1);
		call1.setTextColor(Color.WHITE);
		SpannableString spanString = new SpannableString("Contact "+Constants.Agromist_Name);
		call1.setText(spanString);

		TextView call2 = (TextView) findViewById(R.id.phone2);
		call2.setTextColor(Color.WHITE);
		// Concatenating with an empty string turns the phone value into text whatever its type.
		// The underline span then covers the whole string, from index 0 to its length.
		SpannableString spanString2 = new SpannableString(""+Constants.phoneN0);
		spanString2.setSpan(new UnderlineSpan(), 0, spanString2.length(), 0);
		call2.setText(spanString2);
		
		call2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// ACTION_CALL dials the number directly instead of opening the dialer first.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+Constants.phoneN0));
				startActivity(intent);
			}

		});
		
		CreateOrderForm();
		
		PayNow.setOnClickListener(new OnClickListener()	{
			public void onClick(View arg0) {
					// Any farm record returned by getFarmWithNullLocation blocks payment. The user
					// sees the sync warning instead of the transaction dialog.
					final boolean isUnViewed = checkSyncData();
					if (isUnViewed ) {
						showLoginError();
					}
					else{

						// One dialog with two states. The entry state shows the text field with
						// the Next and Cancel buttons. The confirm state hides them and shows the
						// entered number with Edit and Confirm. The visibility toggles below
						// switch between the two states.
						final Dialog dialog = new Dialog(Payment.this);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.mpesa_alert);
						dialog.setCancelable(true);
						final TextView text = (TextView) dialog.findViewById(R.id.TextView01);
						final TextView confirm = (TextView) dialog.findViewById(R.id.TextView02);
						text.setText("Mpesa Transaction Number");
						final EditText edittext = (EditText) dialog.findViewById(R.id.edText);
						final Button button1 = (Button) dialog.findViewById(R.id.Button01);
						final Button btnNext = (Button) dialog.findViewById(R.id.Button02);
						final Button btnEdit = (Button) dialog.findViewById(R.id.Button03);
						final Button btnConfirm = (Button) dialog.findViewById(R.id.Button04);

						// Switch to the confirmation step once a transaction number is entered
						btnNext.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						// An empty field keeps the dialog in the entry state and only shows a
						// toast. Whitespace-only input still passes this check and is trimmed
						// later, on Confirm.
						String TrNo= null;
						TrNo = edittext.getText().toString();
						if(TrNo!=null&&!TrNo.equals(""))
						{
							btnNext.setVisibility(View.GONE);
							btnEdit.setVisibility(View.VISIBLE);
							confirm.setVisibility(View.VISIBLE);
							btnConfirm.setVisibility(View.VISIBLE);	
							text.setText("Correct Information?");
							confirm.setText(TrNo);
							edittext.setVisibility(View.GONE);
							button1.setVisibility(View.GONE);
						}else
						{
							showToast("Provide Mpesa transaction number");
						}
					}

				});
				button1.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						dialog.dismiss();						
					}

				});
				btnConfirm.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v) 
					{
						// The number shown in the confirm state is trimmed and used as the
						// transaction number. Constants.Parent_Id is passed as text and arrives in
						// doInBackground as parent_id[0].
						MyTask task =new MyTask(1, confirm.getText().toString().trim());
						task.execute(Constants.Parent_Id+"");
						dialog.dismiss();						
					}

				});
				// Go back to editing the transaction number
				btnEdit.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{ 									
						confirm.setVisibility(View.GONE);
						text.setText("Mpesa Transaction Number");
						text.setVisibility(View.VISIBLE);
						edittext.setVisibility(View.VISIBLE);
						btnNext.setVisibility(View.VISIBLE);
						button1.setVisibility(View.VISIBLE);
						btnEdit.setVisibility(View.GONE);
						btnConfirm.setVisibility(View.GONE);
					}

				});
				dialog.show();						
					}
			}
		});
		// Leaves without paying. It marks the target screen with isupdated "1" and does not touch
		// the local sample records.
		PayLater.setOnClickListener(new OnClickListener()	{
			public void onClick(View v) {
				// A Client_Type of 0 returns to Agronomist_Home, and any other value returns to
				// Menu. The same split decides the queries in CreateOrderForm and setDetails.
				if(Constants.Client_Type ==0)
				{
					Intent in = new Intent(getApplicationContext(), Agronomist_Home.class);
					in.putExtra("isupdated", "1");
					startActivity(in);
				}
				else
				{
					Intent in = new Intent(getApplicationContext(), Menu.class);
					in.putExtra("isupdated", "1");
					startActivity(in);
				}
			}
		});
	}
	/**
	 * Uses its own adapter on the application context and closes it before returning. It answers
	 * true when at least one row comes back.
	 */
	private boolean checkSyncData() {
		DBAdapter controller = new DBAdapter(getApplicationContext());
		ArrayList<HashMap<String, String>> updatepayment = controller.getFarmWithNullLocation();
		controller.close();
		return updatepayment.size()>0;
	}
	/**
	 * Shows a cancelable warning. Only its OK button navigates: it clears the activities above the
	 * target, which is AgronomistFarmers for Client_Type 0 and Menu otherwise.
	 */
	public void showLoginError(){
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if(Constants.Client_Type ==0)
				{
					Intent objIntent = new Intent(getApplicationContext(),AgronomistFarmers.class);
					objIntent.putExtra("isupdated", "1");
					objIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(objIntent);
				}else
				{
					Intent in = new Intent(getApplicationContext(), Menu.class);
					in.putExtra("isupdated", "1");
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}
			}
		});
		alert.setMessage("You have unsysncronized data. Please sync the data first before shipping.");
		AlertDialog alrt= alert.create();
		alrt.setCancelable(true);
		alrt.show();		
	}


	/**
	 * Adds a header row, one row per sample of every farmer in FarmerList, and then the footer
	 * rows. Each footer row reads the sums after the loop, so footers added before the loop would
	 * show zeros. Nothing is added when the intent has no extras.
	 */
	private void CreateOrderForm(){
		tableLayout = (TableLayout) findViewById(R.id.table);
		TextView agdname = (TextView)findViewById(R.id.textView1);
		extras = getIntent().getExtras();
		if(extras != null)
		{
			Analysis_Name =extras.getString("Analysis_Name");
			ArrayList<HashMap<String, String>> loginDetails;
			// For Client_Type 0 the agent is looked up by region code with flag 0. Otherwise it is
			// looked up by parent id with flag 1.
			if(Constants.Client_Type ==0)
				loginDetails = controller.getFieldAgent(Constants.Region_Code+"", 0);
			else
				loginDetails = controller.getFieldAgent(Constants.Parent_Id+"", 1);
			controller.close();
			if(loginDetails.size() >0)
			{
				HashMap<String, String> tmpData =loginDetails.get(0);
				String name =tmpData.get("PARENT_NAME");
				pay_bill = tmpData.get("PAYBILL");
				agdname.setText(name+"         Paybill: "+pay_bill);
				agdname.setTextColor(Color.BLACK);
			}

			// Four columns: client, sample, number and price. Every data row and footer row below
			// puts its cells in this same column order.
			row= new TableRow(getApplicationContext());
			row.setBackgroundColor(Color.GRAY);
			row.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			TextView tvClient_Name = new TextView(getApplicationContext());
			tvClient_Name.setText("Client Name");
			tvClient_Name.setTextColor(Color.BLACK);
			tvClient_Name.setPadding(5, 5, 5, 5);
			tvClient_Name.setTextSize(Constants.getTextSize(getApplicationContext()));
			row.addView(tvClient_Name);

			TextView tvSample_Name = new TextView(getApplicationContext());
			tvSample_Name.setText("Sample");
			tvSample_Name.setTextColor(Color.BLACK);
			tvSample_Name.setGravity(Gravity.RIGHT);
			tvSample_Name.setPadding(5, 5, 5, 5);
			tvSample_Name.setTextSize(Constants.getTextSize(getApplicationContext()));
			row.addView(tvSample_Name);

			TextView tvNo = new TextView(getApplicationContext());
			tvNo.setText("No");
			tvNo.setTextColor(Color.BLACK);
			tvNo.setGravity(Gravity.RIGHT);
			tvNo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			tvNo.setPadding(5, 5, 5, 5);
			tvNo.setTextSize(Constants.getTextSize(getApplicationContext()));
			row.addView(tvNo);

			TextView tvPrice = new TextView(getApplicationContext());
			tvPrice.setText("Price(KSHs)");
			tvPrice.setTextColor(Color.BLACK);
			tvPrice.setPadding(5, 5, 5, 5);
			tvPrice.setTextSize(Constants.getTextSize(getApplicationContext()));
			row.addView(tvPrice);
			tableLayout.addView(row,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			// Restarts the row numbering for this build. setDetails increments it across all
			// farmers, not per farmer.
			rowNumber=0;
			for (String Farmer_Id : extras.getStringArrayList("FarmerList")) {
				setDetails(Farmer_Id);
			}
				// A black row whose cells are 3 pixels tall and drawn with cell_shape draws a
				// horizontal rule under the data rows.
				TableRow footerRowOne = new TableRow(getApplicationContext());//Horizontal separator
				footerRowOne.setBackgroundColor(Color.BLACK);
				TextView tvRowOneCol1 = new TextView(getApplicationContext());
				tvRowOneCol1.setBackgroundResource(R.drawable.cell_shape);
				tvRowOneCol1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,3));
				tvRowOneCol1.setPadding(0, 3, 0, 0);
				footerRowOne.addView(tvRowOneCol1);

				TextView tvRowOneCol2 = new TextView(getApplicationContext());
				tvRowOneCol2.setBackgroundResource(R.drawable.cell_shape);
				tvRowOneCol2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,3));
				tvRowOneCol2.setGravity(Gravity.LEFT);
				tvRowOneCol2.setPadding(0, 3, 0, 0);
				tvRowOneCol2.setTextColor(Color.BLACK);
				footerRowOne.addView(tvRowOneCol2);

				TextView tvRowOneCol3 = new TextView(getApplicationContext());
				tvRowOneCol3.setBackgroundResource(R.drawable.cell_shape);
				tvRowOneCol3.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,3));
				tvRowOneCol3.setGravity(Gravity.LEFT);
				tvRowOneCol3.setPadding(0, 3, 0, 0);
				tvRowOneCol3.setTextColor(Color.BLACK);
				footerRowOne.addView(tvRowOneCol3);

				TextView tvRowOneCol4 = new TextView(getApplicationContext());
				tvRowOneCol4.setBackgroundResource(R.drawable.cell_shape);
				tvRowOneCol4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,3));
				tvRowOneCol4.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowOneCol4.setTextColor(Color.BLACK);
				tvRowOneCol4.setGravity(Gravity.LEFT);
				tvRowOneCol4.setPadding(0, 3, 0, 0);
				footerRowOne.addView(tvRowOneCol4);
				tableLayout.addView(footerRowOne, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

				// Each footer row has four cells: empty, label, empty, value. That keeps the label
				// in the sample column and the value in the price column.
				TableRow footerRowTwo = new TableRow(getApplicationContext());
				footerRowTwo.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				TextView tvRowTwoCol1 = new TextView(getApplicationContext());
				footerRowTwo.addView(tvRowTwoCol1);

				TextView tvRowTwoCol3 = new TextView(getApplicationContext());
				tvRowTwoCol3.setText("Total:");
				tvRowTwoCol3.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowTwoCol3.setGravity(Gravity.RIGHT);
				tvRowTwoCol3.setPadding(2, 0, 5, 0);
				tvRowTwoCol3.setTextColor(Color.BLACK);
				tvRowTwoCol3.setBackgroundColor(Color.WHITE);
				footerRowTwo.addView(tvRowTwoCol3);

				TextView tvRowTwoCol2 = new TextView(getApplicationContext());
				footerRowTwo.addView(tvRowTwoCol2);

				TextView tvRowTwoCol4 = new TextView(getApplicationContext());
				// NumberFormat with Locale.US groups thousands with commas, so an amount of 12500
				// shows as "12,500".
				tvRowTwoCol4.setText(""+NumberFormat.getNumberInstance(Locale.US).format(amount));
				tvRowTwoCol4.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowTwoCol4.setTextColor(Color.BLACK);
				tvRowTwoCol4.setGravity(Gravity.RIGHT);
				tvRowTwoCol4.setBackgroundColor(Color.WHITE);
				tvRowTwoCol4.setPadding(2, 0, 5, 0);
				footerRowTwo.addView(tvRowTwoCol4);
				tableLayout.addView(footerRowTwo, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				
				TableRow footerRowTwo_ = new TableRow(getApplicationContext());
				footerRowTwo_.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				TextView tvRowTwoCol1_ = new TextView(getApplicationContext());
				footerRowTwo_.addView(tvRowTwoCol1_);

				TextView tvRowTwoCol3_ = new TextView(getApplicationContext());
				tvRowTwoCol3_.setText("VAT:");
				tvRowTwoCol3_.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowTwoCol3_.setGravity(Gravity.RIGHT);
				tvRowTwoCol3_.setPadding(2, 0, 5, 0);
				tvRowTwoCol3_.setTextColor(Color.BLACK);
				tvRowTwoCol3_.setBackgroundColor(Color.WHITE);
				footerRowTwo_.addView(tvRowTwoCol3_);

				TextView tvRowTwoCol2_ = new TextView(getApplicationContext());
				footerRowTwo_.addView(tvRowTwoCol2_);

				TextView tvRowTwoCol4_ = new TextView(getApplicationContext());
				tvRowTwoCol4_.setText(""+NumberFormat.getNumberInstance(Locale.US).format(vat));
				tvRowTwoCol4_.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowTwoCol4_.setTextColor(Color.BLACK);
				tvRowTwoCol4_.setGravity(Gravity.RIGHT);
				tvRowTwoCol4_.setBackgroundColor(Color.WHITE);
				tvRowTwoCol4_.setPadding(2, 0, 5, 0);
				footerRowTwo_.addView(tvRowTwoCol4_);
				tableLayout.addView(footerRowTwo_, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
				
				TableRow footerRowTwo_2 = new TableRow(getApplicationContext());
				footerRowTwo_2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				TextView tvRowTwoCol1_2 = new TextView(getApplicationContext());
				footerRowTwo_2.addView(tvRowTwoCol1_2);

				TextView tvRowTwoCol3_2 = new TextView(getApplicationContext());
				tvRowTwoCol3_2.setText("Total + VAT:");
				tvRowTwoCol3_2.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowTwoCol3_2.setGravity(Gravity.RIGHT);
				tvRowTwoCol3_2.setPadding(2, 0, 5, 0);
				tvRowTwoCol3_2.setTextColor(Color.BLACK);
				tvRowTwoCol3_2.setBackgroundColor(Color.WHITE);
				footerRowTwo_2.addView(tvRowTwoCol3_2);

				TextView tvRowTwoCol2_2 = new TextView(getApplicationContext());
				footerRowTwo_2.addView(tvRowTwoCol2_2);

				TextView tvRowTwoCol4_2 = new TextView(getApplicationContext());
				// The VAT total is added to the summed prices before the commission is deducted.
				// With amount 3000 and vat 160, this row shows "3,160".
				tvRowTwoCol4_2.setText(""+NumberFormat.getNumberInstance(Locale.US).format((amount+vat)));
				tvRowTwoCol4_2.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowTwoCol4_2.setTextColor(Color.BLACK);
				tvRowTwoCol4_2.setGravity(Gravity.RIGHT);
				tvRowTwoCol4_2.setBackgroundColor(Color.WHITE);
				tvRowTwoCol4_2.setPadding(2, 0, 5, 0);
				footerRowTwo_2.addView(tvRowTwoCol4_2);
				tableLayout.addView(footerRowTwo_2, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

				TableRow footerRowThree = new TableRow(getApplicationContext());
				footerRowThree.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

				TextView tvRowThreeCol1 = new TextView(getApplicationContext());
				footerRowThree.addView(tvRowThreeCol1);

				TextView tvRowThreeCol3 = new TextView(getApplicationContext());
				tvRowThreeCol3.setText("Commission:");
				tvRowThreeCol3.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowThreeCol3.setGravity(Gravity.RIGHT);
				tvRowThreeCol3.setTextColor(Color.BLACK);
				tvRowThreeCol3.setBackgroundColor(Color.WHITE);
				footerRowThree.addView(tvRowThreeCol3);

				TextView tvRowThreeCol4 = new TextView(getApplicationContext());
				tvRowThreeCol4.setPadding(2, 0, 5, 0);
				footerRowThree.addView(tvRowThreeCol4);

				// Added last, so the commission value lands in the price column like the other
				// footer values, although it was created after the empty third cell.
				TextView tvRowThreeCol2 = new TextView(getApplicationContext());
				tvRowThreeCol2.setText(""+NumberFormat.getNumberInstance(Locale.US).format(disc));
				tvRowThreeCol2.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowThreeCol2.setTextColor(Color.BLACK);
				tvRowThreeCol2.setGravity(Gravity.RIGHT);
				tvRowThreeCol2.setBackgroundColor(Color.WHITE);
				tvRowThreeCol2.setPadding(2, 0, 5, 0);
				footerRowThree.addView(tvRowThreeCol2);
				tableLayout.addView(footerRowThree, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

				// A second rule, made from a white full-size cell, two narrow cells from
				// CreateTextView and one cell_shape cell, closes the commission block.
				TableRow footerRowFour = new TableRow(getApplicationContext());
				footerRowFour.setBackgroundColor(Color.BLACK);

				TextView tvRowFourCol1 = new TextView(getApplicationContext());
				tvRowFourCol1.setBackgroundColor(Color.WHITE);
				tvRowFourCol1.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				tvRowFourCol1.setPadding(0, 0, 0, 0);
				footerRowFour.addView(tvRowFourCol1);

				TextView tvRowFourCol2 = CreateTextView();
				footerRowFour.addView(tvRowFourCol2);

				TextView tvRowFourCol3 = CreateTextView();
				footerRowFour.addView(tvRowFourCol3);
				TextView tvRowFourCol4 = new TextView(getApplicationContext());
				tvRowFourCol4.setBackgroundResource(R.drawable.cell_shape);
				tvRowFourCol4.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,3));
				tvRowFourCol4.setTextColor(Color.BLACK);
				tvRowFourCol4.setGravity(Gravity.LEFT);
				tvRowFourCol4.setPadding(0, 3, 0, 0);
				footerRowFour.addView(tvRowFourCol4);
				tableLayout.addView(footerRowFour, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

				TableRow footerRowFive = new TableRow(getApplicationContext());
				footerRowFive.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				TextView tvRowFiveCol1 = new TextView(getApplicationContext());
				footerRowFive.addView(tvRowFiveCol1);

				TextView tvRowFiveCol3 = new TextView(getApplicationContext());
				tvRowFiveCol3.setText("Balance To Pay:");
				tvRowFiveCol3.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowFiveCol3.setGravity(Gravity.RIGHT);
				tvRowFiveCol3.setTextColor(Color.BLACK);
				tvRowFiveCol3.setBackgroundColor(Color.WHITE);
				footerRowFive.addView(tvRowFiveCol3);

				TextView tvRowFiveCol2 = new TextView(getApplicationContext());
				footerRowFive.addView(tvRowFiveCol2);
				TextView tvRowFiveCol4 = new TextView(getApplicationContext());
				// Balance is the sum minus the commission plus the VAT. For example, 3000 − 300 +
				// 160 shows as "2,860", the same figure the help dialog receives.
				tvRowFiveCol4.setText(""+NumberFormat.getNumberInstance(Locale.US).format((amount-disc+vat)));
				tvRowFiveCol4.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvRowFiveCol4.setTextColor(Color.BLACK);
				tvRowFiveCol4.setGravity(Gravity.RIGHT);
				tvRowFiveCol4.setBackgroundColor(Color.WHITE);
				tvRowFiveCol4.setPadding(2, 0, 5, 0);
				footerRowFive.addView(tvRowFiveCol4);
				tableLayout.addView(footerRowFive, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

				TableRow footerRowSix = new TableRow(getApplicationContext());
				footerRowSix.setBackgroundColor(Color.BLACK);

				TextView tvRowSixCol1 = CreateTextView();
				footerRowSix.addView(tvRowSixCol1);
				TextView tvRowSixCol2 = CreateTextView();
				footerRowSix.addView(tvRowSixCol2);
				TextView tvRowSixCol3 = CreateTextView();
				footerRowSix.addView(tvRowSixCol3);

				TextView tvRowSixCol7 = CreateTextView();
				footerRowSix.addView(tvRowSixCol7);
				tableLayout.addView(footerRowSix, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));

				// Sized to the full screen width in pixels. The banner repeats the commission
				// total disc under the table.
				TextView tvCommision = (TextView)findViewById(R.id.tvCommision);
				DisplayMetrics metrics = getResources().getDisplayMetrics();
				int width = metrics.widthPixels;
				tvCommision.setLayoutParams(new LayoutParams(width, LayoutParams.WRAP_CONTENT));
				tvCommision.setTextSize(Constants.getTextSize(getApplicationContext()));
				tvCommision.setText("Your Commission for this Order\n is (KSHs.) "+
						NumberFormat.getNumberInstance(Locale.US).format(disc)+". Well done!");
				tvCommision.setTextSize(Constants.getTextSize(getApplicationContext()));
		}
	}
	
	/**
	 * Builds a cell 3 pixels tall that wraps its width and uses the cell_shape background. The
	 * separator rows use it to draw line segments.
	 */
	private TextView CreateTextView() {
		TextView tvRowSixCol7 = new TextView(getApplicationContext());
		tvRowSixCol7.setBackgroundResource(R.drawable.cell_shape);
		tvRowSixCol7.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,3));
		tvRowSixCol7.setTextColor(Color.BLACK);
		tvRowSixCol7.setGravity(Gravity.LEFT);
		tvRowSixCol7.setPadding(0, 3, 0, 0);
		tvRowSixCol7.setTextSize(Constants.getTextSize(getApplicationContext()));
		return tvRowSixCol7;
	}
	/**
	 * A 1-based counter across every sample row of the current build. CreateOrderForm resets it to
	 * zero before the loop.
	 */
	int rowNumber;
	/**
	 * Loads every sample for one farmer id. For each sample it adds to disc, adds each analysis
	 * price to amount (and the taxed share to vat), and appends one white table row. A farmer with
	 * no samples adds nothing.
	 */
	private void setDetails(String id) {
		ArrayList<HashMap<String, String>> result; 
		DBAdapter controller = new DBAdapter(this);
		// Both branches pass Constants.Parent_Id. The last argument is 0 for Client_Type 0 and 1
		// otherwise.
		if(Constants.Client_Type ==0)
			result = controller.getAllFarmerSamples(id, Constants.Parent_Id,0,0);
		else
			result = controller.getAllFarmerSamples(id, Constants.Parent_Id,0,1);
		controller.close();
		if(result.size() >0)
		{
			for(int a = 0; a <result.size(); a++)
			{
				HashMap<String, String> tmpData =result.get(a);
				String farm =tmpData.get("ClIENT_NAME");
				String no =tmpData.get("NO");
				String sample_type =tmpData.get("GROUP_NAME");
				String s =tmpData.get("GROUP_CODE");
				String discount =tmpData.get("DISCOUNT");
				String agd_price =tmpData.get("AGD_PRICE");
				String client_Sample_Id =tmpData.get("CLIENTSAMPLEID");
				// AGD_PRICE and DISCOUNT must hold integer text, because Integer.parseInt throws
				// on null or non-numeric values and that would stop the build.
				int price = Integer.parseInt(agd_price);
				disc +=Integer.parseInt(discount);
				// Only the first detail row is used. When there are none, the sample still gets
				// its table row and discount but adds nothing to amount or vat.
				ArrayList<HashMap<String, String>> res = controller.getAnalysisDetails(client_Sample_Id);
				controller.close();
				if(res.size() >0)
				{
					HashMap<String, String> tmp =res.get(0);
					String ANALYSIS_ID =tmp.get("ANALYSIS_ID");
					int Group_Code = Integer.parseInt(tmp.get("Group_Code"));
					// Keeps the text between the first '[' and the last ']', removes spaces, and
					// splits on commas. For example, "[12, 34]" gives "12" and "34". The value
					// must contain a closing bracket, or substring throws.
					String analysis[] = ANALYSIS_ID.substring(ANALYSIS_ID.indexOf("[")+1,ANALYSIS_ID.lastIndexOf("]")).replace(" ", "").split(",");
					
					// Each analysis id is priced separately with getPrice, using AGD_PRICE from
					// the first returned row, and that price is added to amount.
					for (String e : analysis) {
						// These analyses carry 16% VAT
						int p = Integer.parseInt(controller.getPrice(e, Constants.Parent_Id).get(0).get("AGD_PRICE"));
						if((Group_Code ==9 && e.trim().equals("288"))||(Group_Code ==9 && e.trim().equals("707"))||Group_Code ==24 )
						{
							amount +=p;
							// The compound assignment converts (vat + p*0.16) back to int, so the
							// fraction is cut from the running total. With p 1000 the share is
							// 160, and with p 1001 vat still grows by 160.
							vat += p*0.16;
						}
						else
							amount += p;
					}
				}
				

				// The price column shows the sample row's own AGD_PRICE, reformatted. amount
				// instead sums the per-analysis prices from getPrice, so the column and the total
				// can differ.
				agd_price = price+"";
				TableRow tr = new TableRow(getApplicationContext());
				tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				tr.setBackgroundColor(Color.WHITE);
				// Numbering runs on across farmers. If farmer A has two samples and farmer B has
				// one, the rows read "1.", "2." and "3.".
				rowNumber=rowNumber+1;
				firstCol = new TextView(getApplicationContext());
				// The view id is the index within this farmer's results, so the ids start again at
				// 0 for each farmer.
				firstCol.setId(a);
				firstCol.setGravity(Gravity.LEFT);
				firstCol.setTextColor(Color.BLACK);
				firstCol.setText(rowNumber+". "+farm);
				firstCol.setPadding(2, 0, 5, 0);
				firstCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				tr.addView(firstCol);

				secondCol = new TextView(getApplicationContext());
				secondCol.setText(sample_type);
				secondCol.setGravity(Gravity.RIGHT);
				secondCol.setTextColor(Color.BLACK);
				secondCol.setPadding(2, 0, 5, 0);
				secondCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				tr.addView(secondCol);

				fourth = new TextView(getApplicationContext());
				fourth.setText(no);
				fourth.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				fourth.setGravity(Gravity.RIGHT);
				fourth.setTextColor(Color.BLACK);
				fourth.setPadding(2, 0, 5, 0);
				fourth.setTextSize(Constants.getTextSize(getApplicationContext()));
				tr.addView(fourth);

				thirdCol = new TextView(getApplicationContext());
				thirdCol.setText(NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(agd_price)));
				thirdCol.setGravity(Gravity.RIGHT);
				thirdCol.setTextColor(Color.BLACK);
				thirdCol.setPadding(2, 0, 5, 0);
				thirdCol.setTextSize(Constants.getTextSize(getApplicationContext()));
				tr.addView(thirdCol);
				tableLayout.addView(tr, new TableLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		
	}
	

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();       

	}


	/**
	 * Closes this form and opens SampleDetails at tab 1 instead of returning to whatever screen
	 * came before.
	 */
	@Override
	public void onBackPressed() { 
		finish();
		Intent objIntent = new Intent(getApplicationContext(),SampleDetails.class);
		objIntent.putExtra("tabIndex", 1);
		startActivity(objIntent);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	/**
	 * Runs the sync and shipping off the UI thread and reports percent progress to a horizontal
	 * dialog. id is 1 at creation and set to 2 once shipping starts. trNo is the confirmed
	 * transaction number.
	 */
	class MyTask extends AsyncTask<String, Integer, String> 
	{
		ProgressDialog p;
		private MyTask t;
		/**
		 * current counts completed Sync steps. onProgressUpdate also reads it to pick its message.
		 */
		int current = 0, id;
		String trNo;
		public MyTask(int id, String trno) 
		{
			this.id = id;
			trNo = trno;
		}
		/**
		 * The dialog cannot be canceled, so the user stays on it until onPostExecute dismisses it.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			//we need to set up our ProgressDialog here
			p = new ProgressDialog(Payment.this);
			p.setMessage("Please Wait. Synchronizing");
			p.setCancelable(false);
			p.setIndeterminate(false);
			p.setProgress(0);
			p.setMax(100);//maximum
			p.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			//display the ProgressDialog
			p.show();
		}



		/**
		 * Always returns "OK". The real outcome is carried by the success field and by the local
		 * records that StartShipping updates.
		 */
		@Override
		protected String doInBackground(String... parent_id) 
		{
			Sync s;
			success = false;
			StringBuilder val ;
			val = new StringBuilder();
			// Joins the farmer ids with commas. For example, ids "5" and "9" give "5,9". An empty
			// list leaves str as "".
			for (String string : extras.getStringArrayList("FarmerList")) {
				val.append(string);
				val.append(",");
			}
			String str="";
			if(val.length()>0)
			{
						str = val.substring(0, val.length() - 1);						
			}
			// n, the number of rows returned for the selected samples, sets the denominator of the
			// shipping progress.
			ArrayList<HashMap<String, String>> countRes = controller.getCountSamplesSelected(str,Constants.Parent_Id,1);
			controller.close();
			int n = countRes.size();
			// Sync steps 0 to 4 run in order, and the first failure stops the loop. current then
			// stays at the failed step, and shipping is skipped.
			while(current <5)
			{
				s = new Sync();
				// Reports the step about to run out of six. Steps 0 to 4 report 16, 33, 50, 66 and
				// 83, because the int cast drops the fraction.
				publishProgress((int) (((current+1) / (double) (6)) * 100));
				success = s.ExecuteFunction(current, parent_id[0], controller);
				if(!success)break;
				current=current+1;
			}
			s = new Sync();
			int  k= 0;
			// Shipping starts only when all five steps succeeded and at least one farmer id was
			// passed. One new batch id is used for every farmer.
			if(success && extras.getStringArrayList("FarmerList").size()>0)
			{
				String AgentBatch_Id =s.CreateNewBatch(Constants.Parent_Id);
				long ok = -1;
				for (String Farmer_Id : extras.getStringArrayList("FarmerList")) {
					ok = StartShipping(parent_id[0], Farmer_Id, trNo,AgentBatch_Id);
					Log.v("StartShipping",k+": "+ok+Farmer_Id);
					k++;
					// current is 5 after a full sync. With n 3, the first farmer reports (5+1)/8 =
					// 75 percent, and the percentage can pass 100 when there are more farmers than
					// counted rows.
					publishProgress((int) (((current+k) / (double) (5+n)) * 100));
					id = 2;
				}
				// ok holds only the last farmer's result. UpdateBatchIdData runs when that value
				// is at least 0, whatever happened for earlier farmers.
				if(ok>-1)
				{
					String Batch_Id = UpdateBatchIdData(AgentBatch_Id);
					Log.v("UpdateBatchIdData", ""+Batch_Id);
				}
			}
			return "OK";
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			//update our dialog here....
			p.setProgress(values[0]);
			// The message follows current rather than the value. Below 5 the sync is still
			// running. After a full sync current is 5, and the dialog shows "Shipping..".
			if(current<5){
				p.setProgress(values[0]);
				p.setMessage("Synchronizing..");
			}
			else{
				p.setProgress(values[0]);
				p.setMessage("Shipping..");
			}
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//hide our dialog here
			if(p!=null && p.isShowing()){
				p.dismiss();
			}

			// Either way the user lands on SampleDetails: at tab 1 when every sync step succeeded,
			// and at tab 0 otherwise.
			if(success){
				
				Intent objIntent = new Intent(getApplicationContext(),SampleDetails.class);
				objIntent.putExtra("tabIndex", 1);
				startActivity(objIntent);
			}
			else
			{
				Intent objIntent = new Intent(getApplicationContext(),SampleDetails.class);
				objIntent.putExtra("tabIndex", 0);
				startActivity(objIntent);
			}
		}

	}

	/**
	 * Holds three display strings for one order line: a name, a discount and payable text, and a
	 * sentence describing the sample.
	 */
	public class Detail {

		boolean selected = false;
		String name = null;
		String amount = null;
		String desc = null;

		public Detail() {
		}

		/**
		 * name is set from farm. desc joins farm, date, analysis and count, with no space before
		 * the second "for". amount joins discount and total.
		 */
		public Detail(String farmer, String farm, String analysis, String count, String date, String discount, String total) {

			desc = "The Sample was conducted on "+farm+" on the date of "+date+" for "+analysis+"for "+count+"(s)";
			name = farm;
			amount = "Discount: "+discount+" payable: "+total;

		}
		public String getFarmerName() {
			return name;
		}

		public void setFarmerName(String farmer) {
			this.name = farmer;
		}
		public String total() {
			return amount;
		}

		public void settotal(String total) {
			this.amount = total;
		}
		public String getAnalysis(){
			return desc;
		}
		/**
		 * Rebuilds only desc, from the same parts as the constructor. The unitprice and total
		 * arguments do not change amount.
		 */
		public void setanalysis(String farmer, String farm, String analysis, String count, String date, String unitprice, String total ){
			this.desc = "The Sample was conducted on "+farm+" on the date of "+date+" for "+analysis+"for "+count+"(s)";

		}

	}
	/**
	 * Binds Detail items to rows by position, showing name, description and the discount and
	 * payable text. It keeps its own copy of the list.
	 */
	class MyCustomAdapter extends ArrayAdapter<Detail> {
		private ArrayList<Detail> order = new ArrayList<Detail>();

		public MyCustomAdapter(Context context, int textViewResourceId,
				ArrayList<Detail> countryList) {
			super(context, textViewResourceId, countryList);
			// The constructor copies the list, so later changes to the caller's list do not reach
			// getView, which reads from order.
			this.order.addAll(countryList);
		}

		private class ViewHolder {
			TextView name;
			TextView amounts;
			TextView description;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;


			// A new row is inflated from order_form_row. A recycled row gets its ViewHolder back
			// from the view's tag.
			if (convertView == null) {

				LayoutInflater vi = (LayoutInflater)getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.order_form_row, null);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Detail country = order.get(position);

			holder.name.setText(country.getFarmerName());
			holder.description.setText(country.getAnalysis());
			holder.amounts.setText(country.total());

			return convertView;

		}

	}

	/**
	 * Posts the parent id and a status to the server and returns the trimmed response body. It
	 * returns "" when agent_id is negative or when the request throws.
	 */
	protected String CloseAllBatch2(long agent_id, String status)
	{
		HttpClient httpclient = new DefaultHttpClient();
		// Create a new HttpPost and post data

		HttpPost httppost;
		String batch_Id = "";
		if(agent_id>=0){
			try {
				httppost = new HttpPost("http://labportal.example:8080/androidapi/CloseOpenBatches.php");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
				nameValuePairs.add(new BasicNameValuePair("Parent_Id", agent_id+""));
				nameValuePairs.add(new BasicNameValuePair("status", status));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpclient.execute(httppost);
				// The body is read as a single string and trimmed, so surrounding whitespace and
				// line breaks do not end up in the returned batch id.
				batch_Id = inputStreamToString(response.getEntity().getContent()).toString().trim();
			} 
			catch (ClientProtocolException e) {

			} 
			catch (IOException e) {

			}
		}
		return batch_Id;

	}

	/**
	 * Ships every sample returned for one farmer. Samples without a batch code are first submitted
	 * through Sync to get one, and samples that have one reuse it. Each sample then goes through
	 * UpdateReady. Returns -1 when the farmer has no samples to ship.
	 */
	public long StartShipping(String parent_id,String farmer_id, String trNo, String AgentBatch_Id2) {
		ArrayList<HashMap<String, String>> SampleBatch = controller.getClientSampleToShip(farmer_id, Constants.Parent_Id, 0);
		controller.close();
		if(SampleBatch.size()>0)
		{
			// Each successful UpdateReady overwrites l, and a failed submission leaves it
			// unchanged. The method therefore returns the last assigned result, or -1 if none was
			// assigned.
			long l = -1;
			for(int a = 0; a <SampleBatch.size(); a++)
			{
				HashMap<String, String> tmpData =SampleBatch.get(a);
				String client_info_id =tmpData.get("CLIENT_INFO_ID");
				String farmerid =tmpData.get("FARMER_ID");
				String farm_id =tmpData.get("FARM_ID");
				String group_code =tmpData.get("GROUP_CODE");
				String gps =tmpData.get("GPS");
				String date =tmpData.get("DATE");
				String Batch_Code =tmpData.get("Batch_Code");
				// Samples without a batch code are submitted first to obtain one
				if((Batch_Code ==null)||(Batch_Code.equalsIgnoreCase(""))||(Batch_Code.equalsIgnoreCase("0")))
				{
					// A positive return from SubmitSamples is used as the batch code. Zero or less
					// skips UpdateReady for this sample.
					Sync s = new Sync();
					int okay = s.SubmitSamples(client_info_id, parent_id, farmerid, farm_id, group_code, gps, date,AgentBatch_Id2, controller);
					if(okay>0)
						l = UpdateReady(okay,client_info_id,AgentBatch_Id2,trNo,group_code ,date,"1.4");
				}else
				{
					// The stored batch code must be integer text after trimming, or parseInt
					// throws.
					l = UpdateReady(Integer.parseInt(Batch_Code.trim()),client_info_id,AgentBatch_Id2,trNo,group_code ,date,"1.4");
				}
			}
			return l;
		}else return -1;
	}

	/**
	 * Posts the new status for one sample's batch. Only when the server replies "1" does it store
	 * the batch code, READY 1, the transaction number and the agent batch id locally. Returns the
	 * local update result, or -1 when the reply is anything else or null.
	 */
	private long UpdateReady(int Batch_code,String client_info_id, String AgentBatch_Id2, String trNo,String Group_Code, String date, String Status) {
		String val = UpdateBatchStatus(Batch_code,Group_Code,date,Status, AgentBatch_Id2);
		// A null reply means the request threw. Surrounding whitespace in the reply is ignored, so
		// "1" padded with spaces still counts as success.
		if(val == null || !val.trim().equals("1"))
			return -1;
		HashMap<String, String> queryValues = new HashMap<String, String>();
		queryValues.put("Batch_Code", Batch_code+"");
		queryValues.put("CLIENT_INFO_ID", client_info_id);
		queryValues.put("READY",1+"");
		queryValues.put("TRNO", trNo);
		queryValues.put("BATCH_ID", AgentBatch_Id2);
		long v = controller.updateSamplePaid(queryValues);
		controller.close();
		return v;
	}

	/**
	 * Sends the batch code, group code, receipt date, status and agent batch id as form fields.
	 * Returns the response body untrimmed.
	 */
	private String UpdateBatchStatus(int batch_code, String group_Code, String date, String Status, String agentBatchId) {
		HttpClient httpclient = new DefaultHttpClient();
		String str = null;

		HttpPost httppost;
		try {
			httppost = new HttpPost("http://labportal.example:8080/androidapi/UpdateBatchStatus.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("Batch_Code", batch_code+""));
			nameValuePairs.add(new BasicNameValuePair("Group_Code", group_Code));
			nameValuePairs.add(new BasicNameValuePair("Receipt_Date", date));
			nameValuePairs.add(new BasicNameValuePair("Status", Status));
			nameValuePairs.add(new BasicNameValuePair("Batch_Id", agentBatchId));

			// Execute HTTP Post Request

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			str  = inputStreamToString(response.getEntity().getContent()).toString();
		} 
		catch (ClientProtocolException e) {

		} 
		catch (IOException e) {

		}
		// Stays null when the request throws, which UpdateReady treats as failure.
		return str;
	}
	/**
	 * Posts the agent batch id with a fixed status and returns the response body. It returns null
	 * when the request throws. doInBackground only logs the result.
	 */
	private String UpdateBatchIdData(String batchid)
	{
		HttpClient httpclient = new DefaultHttpClient();
		String str=null;
		HttpPost httppost;
		try {
			httppost = new HttpPost("http://labportal.example:8080/androidapi/UpdateBatches.php");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
			nameValuePairs.add(new BasicNameValuePair("AgentBatch_Id", batchid));
			nameValuePairs.add(new BasicNameValuePair("Status", "1.4"));
			// Execute HTTP Post Request

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			str  = inputStreamToString(response.getEntity().getContent()).toString();
		} 
		catch (ClientProtocolException e) {

		} 
		catch (IOException e) {

		}
		return str;
	}
	// reads the whole response stream into one string
	private StringBuilder inputStreamToString(InputStream is) {
		// readLine strips the line endings, so a body split over several lines comes back joined
		// into one. A read error keeps whatever was read so far.
		String rLine = "";
		StringBuilder answer = new StringBuilder();
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		try {
			while ((rLine = rd.readLine()) != null) {
				answer.append(rLine);
			}
		}

		catch (IOException e) {
			e.printStackTrace();
		}
		return answer;
	}


}
