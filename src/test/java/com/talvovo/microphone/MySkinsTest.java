/*
 * Checks that MySkins keeps set skins in memory until commit and then stores them, so a new
 * MySkins on the same context reads them back. Skins set for the widget ids 7 and 8 are stored
 * apart and leave the app's own skin and other ids at their defaults.
 */
package com.talvovo.microphone;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brarinex.livemicrophone.R;

import static org.junit.Assert.assertEquals;

/** MySkins holds set skins back until commit, and keeps one skin per widget apart from the app's. */
@RunWith(RobolectricTestRunner.class)
public class MySkinsTest {

    @Test
    public void settersWaitForCommitAndWidgetsKeepTheirOwnSkin() {
        Context app = RuntimeEnvironment.getApplication();
        MySkins skins = new MySkins(app);
        skins.setGain(R.drawable.volume_teal);
        skins.setTuner(R.drawable.bg_tuner_teal);
        skins.setSkinId(7, R.drawable.bg_mic_red);
        skins.setSkinId(8, R.drawable.bg_mic_sky);
        // Before commit the getters still return the stored or default values, not the ones just
        // set.
        assertEquals(R.drawable.volume_gray, skins.getGain());
        assertEquals(0, skins.getSkinId(7));
        skins.commit();
        MySkins saved = new MySkins(app);
        assertEquals(R.drawable.volume_teal, saved.getGain());
        // setTuner's value is read back through getFrag.
        assertEquals(R.drawable.bg_tuner_teal, saved.getFrag());
        assertEquals(R.drawable.bg_mic_red, saved.getSkinId(7));
        assertEquals(R.drawable.bg_mic_sky, saved.getSkinId(8));
        assertEquals(0, saved.getSkinId(9));
        // Per-widget skins do not change the app's skin, which stays at its default.
        assertEquals(R.drawable.mic_white, saved.getSkinId());
    }
}
