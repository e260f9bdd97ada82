package com.talvovo.microphone;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** MySettings.getFragmentSize and the stored lists of supported sample rates. */
@RunWith(RobolectricTestRunner.class)
public class MySettingsTest {
    private final MySettings s = new MySettings(RuntimeEnvironment.getApplication());

    @Test
    public void fragmentSizeShrinksByTunerPercentTruncated() {
        assertEquals(1000, s.getFragmentSize(1000));
        s.setTunerValue(25);
        assertEquals(750, s.getFragmentSize(1000));
        s.setTunerValue(-50);
        assertEquals(1500, s.getFragmentSize(1000));
        s.setTunerValue(99);
        assertEquals(10, s.getFragmentSize(1000));
        s.setTunerValue(10);
        assertEquals(905, s.getFragmentSize(1005));
    }

    @Test
    public void supportedRatesPerConfigAtMostTenBadTokensSkipped() {
        assertNull(s.getSupportedRates(0));
        s.setSupportedRates(Arrays.asList(8000, 44100), 1);
        s.setSupportedRates(new ArrayList<Integer>(), 1);
        assertEquals(Arrays.asList(8000, 44100), s.getSupportedRates(1));
        assertNull(s.getSupportedRates(0));
        List<Integer> twelve = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        s.setSupportedRates(twelve, 0);
        assertEquals(twelve.subList(0, 10), s.getSupportedRates(0));
        String key = My.KEYS.PARAM_SUPPORTED_RATES_MONO;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(key, "8000,x,,16000,").commit();
        assertEquals(Arrays.asList(8000, 16000), s.getSupportedRates(0));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt(key + "Count", 0).commit();
        assertNull(s.getSupportedRates(0));
    }
}
