/*
 * Binds the microphone service with the DeviceAudio.Track and DeviceAudio.Eq shadows installed,
 * and gives AudioRecord a source that always reports full buffers. It clicks speak, waits for the
 * first read, and then drives the equalizer popup. Each step is checked in three places at once:
 * the Equalizer held in DeviceAudio.Eq.last, the equalizer button's title, and the values saved in
 * MySettings. A second activity and a microphone restart show that the saved band level is
 * restored, and the reset button returns everything to off.
 */
package com.talvovo.microphone.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvovo.microphone.DeviceAudio;
import com.talvovo.microphone.Host;
import com.talvovo.microphone.MySettings;
import com.talvovo.microphone.services.MicrophoneService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;

import brarinex.livemicrophone.R;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer popup drives the equalizer on the microphone's audio session, also after a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAudio.Track.class, DeviceAudio.Eq.class})
public class MicActivityEqualizerTest {

    // Kept in a field so the @After method can stop the microphone and its audio thread before the
    // next test runs.
    private ServiceController<MicrophoneService> service;

    @After
    public void stopMicrophone() {
        service.get().stopMicrophone(false);
    }

    @Test
    public void bandsPresetsAndResetReachTheSessionEqualizer() throws Exception {
        service = Host.bindMicrophoneService();
        Context app = RuntimeEnvironment.getApplication();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        final AtomicInteger reads = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                try {
                    // The first read returns at once so the await below passes quickly. Later
                    // reads wait 5 ms each so the audio thread does not spin, and returning size
                    // reports every requested sample as read.
                    Thread.sleep(reads.incrementAndGet() > 1 ? 5 : 0);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        MicActivity mic = Robolectric.buildActivity(MicActivity.class).setup().get();
        mic.findViewById(R.id.button_speak).performClick();
        // Blocks until the audio thread has read at least once, so the microphone is running
        // before its equalizer is inspected.
        Host.await(() -> reads.get() > 0);
        Equalizer eq = DeviceAudio.Eq.last;
        // The equalizer must carry the session id held in DeviceAudio.session.
        assertEquals(DeviceAudio.session, ((DeviceAudio.Eq) Shadow.extract(eq)).session);

        View popup = openEqualizer(mic);
        SeekBar band0 = popup.findViewById(1);
        // One D-pad right step on band 0. The asserts pair progress 17 with level 200 and, after
        // reset, progress 15 with level 0. So progress 15 means level 0, each progress unit is 100
        // of band level, and from 15 this step moves two units. Touching a band also enables the
        // equalizer and changes the title to Custom.
        band0.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(200, eq.getBandLevel((short) 0));
        assertTrue(eq.getEnabled());
        assertEquals("Custom", title(mic));
        MySettings settings = new MySettings(app);
        assertEquals(200, settings.getEqualizerLevel((short) 0));
        // A fresh MicActivity builds its sliders from the saved level, so its band 0 sits at
        // progress 17.
        MicActivity again = Robolectric.buildActivity(MicActivity.class).setup().get();
        assertEquals(17, ((SeekBar) openEqualizer(again).findViewById(1)).getProgress());
        Equalizer first = eq;
        // Starting the microphone again while it runs makes a new Equalizer. The await waits for
        // it, and the saved level 200 must already be applied to it.
        service.get().startMicrophone();
        Host.await(() -> DeviceAudio.Eq.last != first);
        eq = DeviceAudio.Eq.last;
        assertEquals(200, eq.getBandLevel((short) 0));

        // The toggle switches the popup to its preset list. The row tagged 0 is preset 0, which
        // the asserts name Rock both on the button and in the settings.
        popup.findViewById(R.id.eq_toggle_preset).performClick();
        popup.findViewWithTag(0).performClick();
        assertEquals(0, eq.getCurrentPreset());
        assertEquals("Rock", title(mic));
        assertEquals("Rock", settings.getEqualizerTitle(app));

        // Reset goes through the first activity's popup and slider but acts on the restarted
        // Equalizer: level 0, equalizer disabled, slider back to 15, title Off, and 0 saved for
        // band 0.
        popup.findViewById(R.id.eq_btn_reset).performClick();
        assertEquals(0, eq.getBandLevel((short) 0));
        assertFalse(eq.getEnabled());
        assertEquals(15, band0.getProgress());
        assertEquals("Off", title(mic));
        assertEquals(0, settings.getEqualizerLevel((short) 0));
    }

    // Relies on the click showing the popup at once, since the application's latest popup window
    // is taken right after it.
    private static View openEqualizer(Activity mic) {
        mic.findViewById(R.id.button_equalizer).performClick();
        return shadowOf(mic.getApplication()).getLatestPopupWindow().getContentView();
    }

    // Reads the label inside the equalizer tool button, which holds the current equalizer title.
    private static String title(Activity mic) {
        return ((TextView) mic.findViewById(R.id.button_equalizer).findViewById(R.id.tool_btn_content)).getText().toString();
    }
}
