/*
 * Plays the Locale/Tasker host against the app's plug-in. Edit activities are opened with an old
 * bundle and their result read back. FIRE_SETTING broadcasts are delivered, and the service start
 * they cause is run by hand. QUERY_CONDITION ordered broadcasts are answered through their result
 * code. Each test binds a MicrophoneService with a wired headset reported, and afterwards stops it
 * and waits for its audio threads to end.
 */
package com.talvovo.microphone.recievers;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import com.talvovo.microphone.Host;
import com.talvovo.microphone.activities.PluginEditConditionActivity;
import com.talvovo.microphone.activities.PluginEditSettingActivity;
import com.talvovo.microphone.bundle.PluginBundleManager;
import com.talvovo.microphone.services.MicrophoneService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Locale/Tasker action and condition plug-ins. */
@RunWith(RobolectricTestRunner.class)
public class LocalePluginTest {
    /**
     * Prefix of the Locale action and extra names; every one used below is built from it.
     */
    private static final String LOCALE = "com.twofortyfouram.locale.intent.";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MicrophoneService> service;

    @Before
    public void bindService() {
        // The headset is reported plugged in before anything starts; the service test shows
        // starting is refused without it.
        service = Host.bindMicrophoneService();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
    }

    @After
    public void stopMicrophone() throws Exception {
        // Stopping and then waiting for zero audio threads keeps a running thread from reaching
        // the next test.
        service.get().stopMicrophone(false);
        Host.audioThreads(0);
    }

    /** Edits the plug-in as Locale does: opens it with the old bundle, checks a row, leaves. */
    private Intent edit(Class<? extends Activity> activity, int oldState, int row) {
        Activity edit = Robolectric.buildActivity(activity, new Intent().putExtra(LOCALE + "extra.BUNDLE",
                PluginBundleManager.generateBundle(app, oldState))).setup().get();
        ListView list = edit.findViewById(android.R.id.list);
        // The list must open with the row equal to the old bundle's state checked.
        assertEquals(oldState, list.getCheckedItemPosition());
        list.performItemClick(null, row, row);
        edit.finish();
        ShadowActivity shadow = shadowOf(edit);
        // The result is read after finish(), as the host would receive it.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void firedSettingTurnsTheMicrophoneOffOnOrToggles() throws Exception {
        // Opened at state 0 with row 2 picked, which yields the toggle bundle and its blurb.
        Intent result = edit(PluginEditSettingActivity.class, 0, 2);
        assertEquals("Toggle microphone", result.getStringExtra(LOCALE + "extra.BLURB"));
        Bundle toggle = result.getBundleExtra(LOCALE + "extra.BUNDLE");
        // Toggle from off goes on, state 0 goes off, state 1 goes on, and toggle again goes off;
        // onAir holds the state expected after each.
        Bundle[] fired = {toggle, PluginBundleManager.generateBundle(app, 0), PluginBundleManager.generateBundle(app, 1), toggle};
        boolean[] onAir = {true, false, true, false};
        for (int i = 0; i < fired.length; i++) {
            app.sendBroadcast(new Intent(LOCALE + "action.FIRE_SETTING").putExtra(LOCALE + "extra.BUNDLE", fired[i]));
            // Idling the main looper delivers the broadcast, so the service start it makes is
            // queued before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The receiver's service start is run as a command with start id i.
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, i);
            assertEquals(onAir[i], MicrophoneService.onAir());
            // Whenever the state is off, the audio threads must also have reached zero.
            assertTrue(onAir[i] || Host.audioThreads(0));
        }
    }

    @Test
    public void queryAnswersFromTheOnAirStateAndTheServiceAsksForRequeries() throws Exception {
        // The condition editor opened at state 0 with row 1 picked yields the on-air bundle.
        Intent result = edit(PluginEditConditionActivity.class, 0, 1);
        assertEquals("Microphone on air", result.getStringExtra(LOCALE + "extra.BLURB"));
        Bundle onAir = result.getBundleExtra(LOCALE + "extra.BUNDLE");
        // The results are 17 while off and 16 while on air. A state-0 bundle still gets 17 while
        // on air, and an empty bundle gets 18.
        assertEquals(17, query(onAir));
        service.get().startMicrophone();
        assertEquals(16, query(onAir));
        assertEquals(17, query(PluginBundleManager.generateBundle(app, 0)));
        assertEquals(18, query(new Bundle()));
        service.get().stopMicrophone(false);
        assertTrue(Host.audioThreads(0));
        assertEquals(17, query(onAir));
        // The test starts and stops the microphone once each and expects exactly two REQUEST_QUERY
        // broadcasts, each naming the condition editor.
        int requeries = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ((LOCALE + "action.REQUEST_QUERY").equals(sent.getAction())) {
                assertEquals(PluginEditConditionActivity.class.getName(), sent.getStringExtra(LOCALE + "extra.ACTIVITY"));
                requeries++;
            }
        }
        assertEquals(2, requeries);
    }

    /**
     * Sends the query as an ordered broadcast whose final receiver records the result code left by
     * the plug-in. It starts from code 0, and idling delivers both. Exactly one answer must
     * arrive.
     */
    private int query(Bundle bundle) {
        final List<Integer> answer = new ArrayList<>();
        app.sendOrderedBroadcast(new Intent(LOCALE + "action.QUERY_CONDITION").putExtra(LOCALE + "extra.BUNDLE", bundle),
                null, new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        answer.add(getResultCode());
                    }
                }, null, 0, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, answer.size());
        return answer.get(0);
    }
}
