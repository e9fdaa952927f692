/*
 * Receives phone call-state changes and ignores every one, since the callback body is empty.
 */
package com.solrito.cropnutslabsservices;

import android.telephony.PhoneStateListener;

public class EndCallListener extends PhoneStateListener {
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
	}

}
