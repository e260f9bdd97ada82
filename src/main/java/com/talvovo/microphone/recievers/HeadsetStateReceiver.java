package com.talvovo.microphone.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives Intent.ACTION_HEADSET_PLUG and passes its "state" and "microphone" extras (1 = yes) on
 * to the listener, if one is set.
 */
public class HeadsetStateReceiver extends BroadcastReceiver {

	public interface OnHeasetStateChangeListner {
		void OnHeasetStateChange( boolean hasHeadset, boolean hasMic );
	}

	private OnHeasetStateChangeListner mOnHeasetStateChange;

	public void setOnHeasetStateChange( OnHeasetStateChangeListner listener ) {
		mOnHeasetStateChange = listener;
	}

	@Override
	public void onReceive( Context context, Intent intent ) {
		if ( mOnHeasetStateChange != null )
			mOnHeasetStateChange.OnHeasetStateChange(
					intent.getIntExtra( "state", 0 ) == 1,
					intent.getIntExtra( "microphone", 0 ) == 1 );
	}
}
