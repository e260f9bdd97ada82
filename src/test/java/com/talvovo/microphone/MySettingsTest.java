/*
 * Exercises MySettings against the app's default shared preferences: the fragment size that the
 * tuner value shrinks, the stored lists of supported sample rates for each configuration, and the
 * equalizer levels with their band markers. Some steps write preferences directly to see how the
 * getters treat odd or partial data.
 */
package com.talvovo.microphone;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.content.Context;
import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** MySettings.getFragmentSize, the stored lists of supported sample rates and the equalizer levels. */
@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {
    private final MySettings s = new MySettings(RuntimeEnvironment.getApplication());

    @Test
    public void fragmentSizeShrinksByTunerPercentTruncated() {
        // With no tuner value stored, the size comes back unchanged.
        assertEquals(1000, s.getFragmentSize(1000));
        s.setTunerValue(25);
        assertEquals(750, s.getFragmentSize(1000));
        s.setTunerValue(-50);
        assertEquals(1500, s.getFragmentSize(1000));
        s.setTunerValue(99);
        assertEquals(10, s.getFragmentSize(1000));
        s.setTunerValue(10);
        // The cut is computed and truncated on its own, then subtracted: 1005 * 10 / 100 truncates
        // to 100, so 905, where 90 percent of 1005 would round to 904 or 905.
        assertEquals(905, s.getFragmentSize(1005));
    }

    @Test
    public void supportedRatesPerConfigAtMostTenBadTokensSkipped() {
        assertNull(s.getSupportedRates(0));
        s.setSupportedRates(Arrays.asList(8000, 44100), 1);
        // An empty list leaves the stored rates of that configuration as they were.
        s.setSupportedRates(new ArrayList<Integer>(), 1);
        assertEquals(Arrays.asList(8000, 44100), s.getSupportedRates(1));
        assertNull(s.getSupportedRates(0));
        List<Integer> twelve = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        s.setSupportedRates(twelve, 0);
        // Only the first 10 of the 12 rates are kept.
        assertEquals(twelve.subList(0, 10), s.getSupportedRates(0));
        String key = My.KEYS.PARAM_SUPPORTED_RATES_MONO;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, "8000,x,,16000,").commit();
        assertEquals(Arrays.asList(8000, 16000), s.getSupportedRates(0));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(key + "Count", 0).commit();
        assertNull(s.getSupportedRates(0));
    }

    @Test
    public void equalizerLevelsCountOnlyUnderTheirBandMarker() {
        Context app = RuntimeEnvironment.getApplication();
        MySettings settings = new MySettings(app);
        // Integer.MIN_VALUE is what the getter returns when no level is stored for the band.
        assertEquals(Integer.MIN_VALUE, settings.getEqualizerLevel((short) 0));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(My.KEYS.PARAM_EQUALIZER_LEVEL + 1, 700)
                .putInt(My.KEYS.PARAM_EQUALIZER_BAND + 2, 3).putInt(My.KEYS.PARAM_EQUALIZER_LEVEL + 2, 500).commit();
        assertEquals(Integer.MIN_VALUE, settings.getEqualizerLevel((short) 1));
        assertEquals(Integer.MIN_VALUE, settings.getEqualizerLevel((short) 2));
        settings.setEqualizerLevel("Custom", 0, 0);
        assertEquals(0, settings.getEqualizerLevel((short) 0));

        EqualizerBands saved = new EqualizerBands("Rock", "cb", -1500, 1500);
        saved.add(new EqualizerBand((short) 0, (short) -300, 60000));
        saved.add(new EqualizerBand((short) 1, (short) 400, 230000));
        settings.setEqualizerLevels(saved);
        // Set after the levels were saved, so the unit read back is "mb" and not the saved bands'
        // "cb".
        settings.setEqualizerUnit("mb");
        EqualizerBands device = new EqualizerBands(null, "db", -1500, 1500);
        device.add(new EqualizerBand((short) 0, (short) 0, 60000));
        device.add(new EqualizerBand((short) 1, (short) 0, 230000));
        // Index 3 sits at list position 2 and has no saved level, so it keeps 77, while bands 0
        // and 1 take the saved -300 and 400.
        device.add(new EqualizerBand((short) 3, (short) 77, 3600000));
        // A new MySettings reads the stored preferences, with nothing carried over in the first
        // one's memory.
        new MySettings(app).getEqualizerLevels(app, device);
        assertEquals("Rock mb", device.title + " " + device.unit);
        assertEquals(-300, device.bands.get(0).level);
        assertEquals(400, device.bands.get(1).level);
        assertEquals(77, device.bands.get(2).level);
    }
}
