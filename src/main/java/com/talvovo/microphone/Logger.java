/*
 * Thin wrapper over Android's Log that tags each message with the calling class's simple name.
 * Every method does nothing unless debug output is enabled, so release builds stay silent.
 */
package com.talvovo.microphone;

import android.util.Log;

public class Logger {

	/**
	 * Shared by all instances, and each constructor overwrites it from the application's
	 * debuggable flag. The most recently created Logger therefore decides for every instance, and
	 * a Logger built before the application sets that flag turns logging off.
	 */
	private static boolean mDebug = false;

	private final String mTag;

	public Logger(Class<?> cls) {

		mTag = cls.getSimpleName();
		mDebug = MyApplication.isDebuggable();
	}

	public void d(String message) {

		if (mDebug) {

			Log.d(mTag, message);
		}
	}

	public void d(String message, Throwable throwable) {

		if (mDebug) {

			Log.d(mTag, message, throwable);
		}
	}

	public void e(String message) {

		if (mDebug) {

			Log.e(mTag, message);
		}
	}

	public void e(String message, Throwable throwable) {

		if (mDebug) {

			Log.e(mTag, message, throwable);
		}
	}

	public void i(String message) {

		if (mDebug) {

			Log.i(mTag, message);
		}
	}

	public void i(String message, Throwable throwable) {

		if (mDebug) {

			Log.i(mTag, message, throwable);
		}
	}

	public void printStackTrace(Throwable throwable) {

		if (mDebug) {

			throwable.printStackTrace();
		}
	}

	public void v(String message) {

		if (mDebug) {

			Log.v(mTag, message);
		}
	}

	public void v(String message, Throwable throwable) {

		if (mDebug) {

			Log.v(mTag, message, throwable);
		}
	}

	public void w(String message) {

		if (mDebug) {

			Log.w(mTag, message);
		}
	}

	public void w(String message, Throwable throwable) {

		if (mDebug) {

			Log.w(mTag, message, throwable);
		}
	}


}
