package com.talvovo.microphone;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.onesignal.OneSignal;

public class MyApplication extends Application {



	private static boolean mIsDebuggable = false;

	/**
	 * A flag for the application that indicates that it is either
	 * a debuggable .apk or a release .apk
	 */

	public static boolean isDebuggable() {

		return mIsDebuggable;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// Setup notifications

        OneSignal.startInit(this)
                .autoPromptLocation(false)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .filterOtherGCMReceivers(true)
                .init();

		ApplicationInfo applicationInfo = getApplicationInfo();

		int applicationFlags = applicationInfo.flags;

		// Stays false until this line runs after the OneSignal setup, so Loggers built earlier
		// keep logging off.
		mIsDebuggable = (0 != (applicationFlags & ApplicationInfo.FLAG_DEBUGGABLE));
	}
}
