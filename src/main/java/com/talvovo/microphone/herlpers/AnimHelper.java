/*
 * Calls Activity.overridePendingTransition through reflection only when My.VERSIONS.SDK_INT is at
 * least ECLAIR, and silently ignores any lookup or invocation failure.
 */
package com.talvovo.microphone.herlpers;

import android.app.Activity;

import com.talvovo.microphone.My;

public class AnimHelper
{
	public static void overridePendingTransition(Activity act, int enter, int exit)
	{
		if (My.VERSIONS.SDK_INT >= My.VERSIONS.ECLAIR)
		{
			try
			{
				Activity.class.getMethod("overridePendingTransition", int.class, int.class).invoke(act, enter, exit);
			}
			catch (Exception e)
			{
				; // nothing here...
			}
		}
	}
}
