package com.talvovo.microphone.listners;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Tells its listener to stop recording when a call rings or is taken, and to start again when the
 * phone returns to idle. Without a listener it does nothing.
 */
public class CallStateListener extends PhoneStateListener {

	public interface OnCallStateChangeListner {
		void startRecording();
		void stopRecording();
	}

	private OnCallStateChangeListner mOnCallStateChange;

	public void setOnCallStateChange( OnCallStateChangeListner listener ) {
		mOnCallStateChange = listener;
	}

	@Override
	public void onCallStateChanged( int state, String incomingNumber ) {
		if ( mOnCallStateChange == null )
			return;

		switch ( state ) {
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				mOnCallStateChange.stopRecording();
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				mOnCallStateChange.startRecording();
				break;
		}
	}
}
