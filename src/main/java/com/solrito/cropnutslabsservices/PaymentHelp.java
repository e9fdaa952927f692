/*
 * Shows a dialog of step-by-step mobile-money paybill instructions that include the id and order
 * amount given to the constructor; its close button dismisses it.
 */
package com.solrito.cropnutslabsservices;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PaymentHelp extends Dialog {

	/**
	 * id and amount are static, so all PaymentHelp instances share them, and each new instance
	 * overwrites the values shown by any other.
	 */
	private static String id = "";
	private static String amount = "";
	DBAdapter controller = null;

	public PaymentHelp(Context context, String id, String amount,
			DBAdapter controller) {
		super(context);
		PaymentHelp.id = id;
		PaymentHelp.amount = amount;
		this.controller = controller;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.makepayment_help);
		TextView tvrecommendation = (TextView) findViewById(R.id.recommendation);
		TextView tvtitle = (TextView) findViewById(R.id.title);

		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tvtitle.setText(" PAYMENTS CAN BE MADE USING MPESA PAYBILL AS FOLLOWS:");

		// The steps are joined into one string with line breaks. id fills step 2 and amount fills
		// step 3, so an amount of "500" reads "(KSHs): 500".
		String recommendation = "1. Enter CNLS Business No.:  967100.\n"
				+ "2. Enter Your Mpesa Paybill No.: " + id + "\t\n"
				+ "3. Enter Order Amount to pay (KSHs): " + amount
				+ "\n4. Enter Your Mpesa Pin No.\n5. Submit the payment.\n"
				+ " \n6. Return to Solrito App \n7. Enter Mpesa Transaction No. \n8. Ship Sample(s) to our Lab";

		tvrecommendation.setText(recommendation);

	}
}
