/*
 * Opens MicActivity and pauses it, clicks every checkbox and list preference in SettingsActivity
 * once, picks the second equalizer unit, and resumes MicActivity to see the choices applied. The
 * outcome is read in four places: which tool buttons are visible, the service's four focus flags
 * read by reflection, whether the volume slider stays shown, and the equalizer popup's range and
 * label in the new unit. Adding, removing or reordering preferences changes every expected value
 * here.
 */
package com.talvovo.microphone.activities;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvovo.microphone.DeviceAudio;
import com.talvovo.microphone.Host;
import com.talvovo.microphone.services.MicrophoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import brarinex.livemicrophone.R;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Toolbox, focus, auto-hide and equalizer-unit settings take effect on MicActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAudio.Track.class, DeviceAudio.Eq.class})
public class SettingsActivityTest {

    // The order matches the characters of the visibility string checked below.
    private static final int[] TOOLS = {R.id.button_gain, R.id.button_acostics, R.id.button_equalizer,
            R.id.button_rate, R.id.button_mics, R.id.button_speakers, R.id.button_tuner};

    @Test
    public void everyChoiceTakesEffectOnMicActivity() {
        ServiceController<MicrophoneService> service = Host.bindMicrophoneService();
        ActivityController<MicActivity> controller = Robolectric.buildActivity(MicActivity.class).setup();
        // Paused so that the later resume applies the settings changed in between.
        MicActivity mic = controller.pause().get();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        ListAdapter items = list.getAdapter();
        ListPreference unit = null;
        // Clicking a checkbox preference flips it. unit ends up as the last list preference, whose
        // dialog is therefore the latest one opened.
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) instanceof CheckBoxPreference) list.performItemClick(null, i, i);
            if (items.getItem(i) instanceof ListPreference) {
                unit = (ListPreference) items.getItem(i);
                list.performItemClick(null, i, i);
            }
        }
        assertEquals("Decibel (dB)", String.valueOf(unit.getSummary()));
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Position 1 is the centibel entry, as the summary check below confirms.
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        unit.getDialog().dismiss(); // ListPreference posts this on the dialog view, which Robolectric leaves unrun
        // Lets the work posted by the dismiss finish before the summary is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Centibel (cB)", String.valueOf(unit.getSummary()));

        controller.resume();
        StringBuilder shown = new StringBuilder();
        for (int id : TOOLS) shown.append(mic.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0);
        // Gain, acoustics and equalizer are hidden and the other four shown once every toggle has
        // been flipped.
        assertEquals("0001111", shown.toString());
        // Ten seconds pass on the main looper. The slider is still visible afterwards, so
        // auto-hide is off.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("false false true true", getField(service.get(), "mFocusAudioCallEnabled") + " "
                + getField(service.get(), "mFocusAudioHeadsetEnabled") + " "
                + getField(service.get(), "mFocusAudioMediaEnabled") + " "
                + getField(service.get(), "mFocusAudioSpeakerphoneEnabled"));
        assertEquals(View.VISIBLE, mic.findViewById(R.id.seek_volume).getVisibility());
        mic.findViewById(R.id.button_equalizer).performClick();
        View popup = shadowOf(mic.getApplication()).getLatestPopupWindow().getContentView();
        // In centibels the band slider has a max of 300, and the view with id 60001 shows the zero
        // label 0 cb.
        assertEquals(300, ((SeekBar) popup.findViewById(1)).getMax());
        assertEquals("0 cb", ((TextView) popup.findViewById(60001)).getText().toString());
    }
}
