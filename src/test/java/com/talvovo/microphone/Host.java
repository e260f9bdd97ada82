package com.talvovo.microphone;

import android.app.Application;
import android.content.ComponentName;

import com.talvovo.microphone.services.MicrophoneService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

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
        ServiceController<MicrophoneService> service = Robolectric.buildService(MicrophoneService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MicrophoneService.class), service.get().onBind(null));
        return service;
    }

    /**
     * Waits up to 5 s, idling the main looper, until as many audio threads run as asked.
     *
     * @return whether they do
     */
    public static boolean audioThreads(int count) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (Thread.getAllStackTraces().keySet().stream().filter(t -> "Speak2Mic".equals(t.getName())).count() == count) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
