/*
 * Shows one analysis's price, details and recommendations, looked up by id through the DBAdapter
 * passed in, and closes on its button.
 */
package com.solrito.cropnutslabsservices;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class HelpDialog extends Dialog {
	private int id = 0;
	DBAdapter controller =null;

	/**
	 * The id and controller are only stored here; onCreate uses them for the query.
	 */
	public HelpDialog(Context context, int id,DBAdapter controller) {
		super(context);
		this.id = id;
		this.controller = controller;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.help_content);
		TextView tvprice = (TextView) findViewById(R.id.price);
		TextView tvdetails = (TextView) findViewById(R.id.details);
		TextView tvrecommendation = (TextView) findViewById(R.id.recommendation);
		Button close  = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// The adapter is closed as soon as the single query returns.
		ArrayList<HashMap<String, String>> res = controller.getOneAnalysisDetails(id);
		controller.close();
		
		if (res.size() > 0) {
			HashMap<String, String> tmpData = res.get(0);
			String details = tmpData.get("Analysis_Details");
			String recommendation = tmpData.get("Analysis_Recommendations");
			String prices = tmpData.get("AGD_Price");
			
			// AGD_Price must be an integer string; it is formatted with US digit grouping and
			// appended to the existing label, so "12500" adds " KShs. 12,500".
			tvprice.append(" KShs. "+ NumberFormat.getNumberInstance(Locale.US).format(Integer.parseInt(prices)));
			tvdetails.setText(details);
			tvrecommendation.setText(recommendation);
		}
		
	}

	

}
