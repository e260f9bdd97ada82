package com.talvovo.microphone;

import android.app.Application;
import android.content.ComponentName;

import com.talvovo.microphone.services.MicrophoneService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
}
