/*
 * Turns on the four optional tools, opens MicActivity and pauses it, picks the teal skin in
 * SkinActivity and resumes MicActivity. Each button is then checked by the resource id its current
 * drawable was created from. The speak button, five plain icons and the two checkbox tools must
 * all use teal resources, with the checkbox ones showing their off or on state.
 */
package com.talvovo.microphone.activities;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvovo.microphone.DeviceAudio;
import com.talvovo.microphone.Host;
import com.talvovo.microphone.MySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import brarinex.livemicrophone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A picked skin dresses the speak button and every tool icon in its colour family. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAudio.Track.class, DeviceAudio.Eq.class})
public class SkinActivityTest {

    @Test
    public void pickedSkinDressesTheSpeakButtonAndEveryTool() {
        Host.bindMicrophoneService();
        MySettings settings = new MySettings(RuntimeEnvironment.getApplication());
        // Enabled before MicActivity is built, so the rate, input, output and tuner buttons have
        // icons to check.
        settings.setToolBoxRate(true);
        settings.setToolBoxChannelIn(true);
        settings.setToolBoxChannelOut(true);
        settings.setToolBoxTuner(true);
        ActivityController<MicActivity> controller = Robolectric.buildActivity(MicActivity.class).setup();
        // Paused so that the resume applies the skin picked next.
        MicActivity mic = controller.pause().get();
        SkinActivity skins = Robolectric.buildActivity(SkinActivity.class).setup().get();
        GridView grid = skins.findViewById(android.R.id.list);
        // Grid item ids are drawable ids, so the teal skin is found by id rather than by position.
        for (int i = 0; i < grid.getCount(); i++)
            if (grid.getItemIdAtPosition(i) == R.drawable.bg_mic_teal) grid.performItemClick(null, i, i);
        // Choosing a skin finishes SkinActivity.
        assertTrue(skins.isFinishing());
        controller.resume();

        // The speak button shows the off variant; the microphone is never started in this test.
        assertEquals(R.drawable.bg_mic_teal_off, current(((ImageView) mic.findViewById(R.id.button_speak)).getDrawable()));
        assertEquals(R.drawable.volume_teal, icon(mic, R.id.button_gain));
        assertEquals(R.drawable.equalizer_teal, icon(mic, R.id.button_equalizer));
        assertEquals(R.drawable.wave_teal, icon(mic, R.id.button_rate));
        assertEquals(R.drawable.phone_teal, icon(mic, R.id.button_mics));
        assertEquals(R.drawable.audio_teal, icon(mic, R.id.button_speakers));
        // Acoustics is off and tuner on, and each checkbox's state selects the matching teal
        // drawable.
        assertEquals(R.drawable.bg_acoustics_teal_off, check(mic, R.id.button_acostics));
        assertEquals(R.drawable.bg_tuner_teal_on, check(mic, R.id.button_tuner));
    }

    private static int icon(MicActivity mic, int tool) {
        return current(((ImageView) mic.findViewById(tool).findViewById(R.id.tool_btn_icon)).getDrawable());
    }

    private static int check(MicActivity mic, int tool) {
        return current(((CheckBox) mic.findViewById(tool).findViewById(R.id.tool_chk_icon)).getButtonDrawable());
    }

    // getCurrent returns the drawable the view state has selected in a state list, and its
    // resource id is read from that.
    private static int current(Drawable drawable) {
        return shadowOf(drawable.getCurrent()).getCreatedFromResId();
    }
}
