/*
 * Checks that MyApplication reads the debuggable flag of its ApplicationInfo on each onCreate and
 * that Logger.d writes only while that flag is set. The flag is turned on and off between onCreate
 * calls, and the log for the test's tag is counted at the end.
 */
package com.talvovo.microphone;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;

/** MyApplication starts the app and sets the debuggable flag that Loggers read. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startUpSetsLoggerDebugFlag() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertFalse(MyApplication.isDebuggable());
        // Written while the flag is off, so it must not appear in the log.
        new Logger(MyApplicationTest.class).d("release");
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        assertTrue(MyApplication.isDebuggable());
        new Logger(MyApplicationTest.class).d("debug");
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        app.onCreate();
        // Built after the flag is cleared but never logs, so the single entry must be the "debug"
        // one.
        new Logger(MyApplicationTest.class);
        assertEquals(1, ShadowLog.getLogsForTag("MyApplicationTest").size());
        assertEquals("debug", ShadowLog.getLogsForTag("MyApplicationTest").get(0).msg);
    }
}
