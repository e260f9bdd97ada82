/*
 * Builds SettingsActivity and SkinActivity under Robolectric, lets their ad failure arrive first,
 * and then checks that both screens still work: a preference change is accepted and summarised,
 * and a skin pick finishes SkinActivity and is saved. The second test reads each activity's
 * private interstitialAd field by reflection and recreates the settings screen. It then destroys
 * both screens and expects every ad object, including the one held by the instance from before
 * recreation, to have a null mListener. Renaming either field breaks the test.
 */
package com.talvovo.microphone.activities;

import android.os.Looper;
import android.preference.ListPreference;
import android.widget.GridView;

import com.talvovo.microphone.MySkins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import brarinex.livemicrophone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The Settings and Skin screens work on when their interstitial ads fail to load. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    @Test
    public void screensWorkOnAfterTheAdErrorArrives() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SkinActivity skins = Robolectric.buildActivity(SkinActivity.class).setup().get();
        // Runs everything queued on the main looper, so callbacks posted during setup, including
        // any ad callback, have arrived before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isFinishing() || skins.isFinishing());

        ListPreference unit = (ListPreference) settings.findPreference(settings.getString(R.string.key_prefEqualizerUnit));
        // The listener is called directly instead of through the list dialog. Returning true means
        // the change is accepted, and the summary then shows the entry label for the value cb.
        assertTrue(unit.getOnPreferenceChangeListener().onPreferenceChange(unit, "cb"));
        assertEquals("Centibel (cB)", unit.getSummary().toString());
        ((GridView) skins.findViewById(android.R.id.list)).performItemClick(null, 4, 0);
        // The click on grid position 4 must land on the denim skin, so reordering the skin list
        // breaks the check below. Picking a skin finishes the activity.
        assertTrue(skins.isFinishing());
        assertEquals(R.drawable.bg_mic_denim, new MySkins(skins).getSkinId());
    }

    @Test
    public void closedAndRecreatedScreensReleaseTheirAds() {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ActivityController<SkinActivity> skins = Robolectric.buildActivity(SkinActivity.class).setup();
        Object beforeRotation = getField(settings.get(), "interstitialAd");
        // recreate replaces the activity instance, so settings.get() now returns a new object with
        // its own ad, while beforeRotation stays tied to the destroyed one.
        settings.recreate();
        Object afterRotation = getField(settings.get(), "interstitialAd");
        Object skinAd = getField(skins.get(), "interstitialAd");
        settings.pause().stop().destroy();
        skins.pause().stop().destroy();
        // Reads mListener by reflection on each ad object. All three, including the ad of the
        // instance discarded by recreate, must have dropped their listener once destroy has run.
        for (Object ad : new Object[] {beforeRotation, afterRotation, skinAd}) assertNull(getField(ad, "mListener"));
    }
}
