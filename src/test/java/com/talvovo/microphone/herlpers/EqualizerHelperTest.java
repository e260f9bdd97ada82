/*
 * Drives EqualizerHelper through init, single-band edits, a whole-bundle update, a preset and
 * release. It reads the Equalizer through the DeviceAudio.Eq shadow's last instance. The checks
 * show the effect enabled exactly while some band level is nonzero.
 */
package com.talvovo.microphone.herlpers;

import android.media.audiofx.Equalizer;

import com.talvovo.microphone.DeviceAudio;
import com.talvovo.microphone.bundle.EqualizerBands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** EqualizerHelper enables the equalizer while any band is off zero, and disables it when all are zero. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceAudio.Track.class, DeviceAudio.Eq.class})
public class EqualizerHelperTest {

    @Test
    public void enabledUnlessEveryBandIsZero() {
        EqualizerHelper helper = new EqualizerHelper();
        // After init(1) the helper still reports not initialized; the Equalizer checked below is
        // the one DeviceAudio.Eq holds after initDefault().
        helper.init(1);
        assertFalse(helper.isInilitized());
        helper.initDefault();
        Equalizer eq = DeviceAudio.Eq.last;
        helper.setEqualizerBandLevel((short) 1, (short) 300);
        assertTrue(eq.getEnabled());
        // Band 2 at zero does not turn the effect off while band 1 is still at 300.
        helper.setEqualizerBandLevel((short) 2, (short) 0);
        assertTrue(eq.getEnabled());
        // This zeroes band 1, the last nonzero band, so every band is at zero and the effect turns
        // off.
        helper.setEqualizerBandLevel((short) 1, (short) 0);
        assertFalse(eq.getEnabled());

        EqualizerBands bands = helper.getEqualizerBands(null, "db");
        bands.bands.get(4).level = -200;
        // A whole bundle with band 4 at -200 sets that level and turns the effect on; the same
        // bundle back at 0 turns it off.
        helper.setEqualizerBands(bands);
        assertEquals(-200, eq.getBandLevel((short) 4));
        assertTrue(eq.getEnabled());
        bands.bands.get(4).level = 0;
        helper.setEqualizerBands(bands);
        assertFalse(eq.getEnabled());

        helper.setEqualizerBandLevel((short) 0, (short) 500);
        // Preset 0 under "db" is titled Rock, becomes the current preset and leaves the effect
        // enabled.
        assertEquals("Rock", helper.setEqualizerPreset("db", (short) 0).title);
        assertEquals(0, eq.getCurrentPreset());
        assertTrue(eq.getEnabled());
        helper.release();
        assertFalse(helper.isInilitized());
    }
}
