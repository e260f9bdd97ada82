/*
 * Test helpers that stand in for the system's part of binding a service and that wait for
 * asynchronous work. bindMicrophoneService registers a created MicrophoneService's binder with the
 * application, so later bindService calls receive it. within5s polls a condition while running the
 * main looper's queued work; await makes a miss fail the test, and audioThreads counts the running
 * threads named "Speak2Mic".
 */
package com.talvovo.microphone;

import android.app.Application;
import android.content.ComponentName;

import com.talvovo.microphone.services.MicrophoneService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the Android system's part that Robolectric leaves out: it creates MicrophoneService and
 * hands its binder to every bindService call, as the system would.
 */
public final class Host {

    private Host() {
    }

    public static ServiceController<MicrophoneService> bindMicrophoneService() {
        Application app = RuntimeEnvironment.getApplication();
        // Only onCreate has run; the returned controller lets a caller take the service further
        // through its lifecycle.
        ServiceController<MicrophoneService> service = Robolectric.buildService(MicrophoneService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MicrophoneService.class), service.get().onBind(null));
        return service;
    }

    /** What a test waits for; reading it may throw while the state it reads is not there yet. */
    public interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Waits up to 5 s, idling the main looper, until the condition is met.
     *
     * @return whether it is
     */
    public static boolean within5s(Condition condition) throws Exception {
        // The deadline is wall-clock time; each round idles the main looper before checking, so
        // posted callbacks can run before the condition is read. An exception thrown by the
        // condition is not caught and leaves the loop at once.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper();
            if (condition.met()) {
                return true;
            }
        }
        return false;
    }

    /** Waits as within5s does, and fails the test when the condition is not met in time. */
    public static void await(Condition condition) throws Exception {
        assertTrue("timed out", within5s(condition));
    }

    /** Waits as within5s does until as many audio threads run as asked, and tells whether they do. */
    public static boolean audioThreads(int count) throws Exception {
        // Counts every live thread in the JVM that bears the name, so the count is 0 once all
        // audio threads have ended.
        return within5s(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> "Speak2Mic".equals(t.getName())).count() == count);
    }
}
