/*
 * Presents the microphone settings screen from an XML preference resource and, on each creation,
 * loads a full-screen interstitial ad that is shown as soon as it arrives. onCreate must load the
 * preferences before initViews runs, because initViews finds preferences by key and then removes
 * or configures them depending on the platform version. The ad is held in a field so the listener
 * can show it and onDestroy can release it.
 */
package com.talvovo.microphone.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import brarinex.livemicrophone.R;

public class SettingsActivity extends PreferenceActivity {

    private InterstitialAd interstitialAd;
    /**
     * Starts the screen with no extras, and nothing here reads the intent.
     */
    public static void show(final Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    /**
     * Initializes View references and variables.
     */
    private void initViews() {
        final Resources res = getResources();
        // Below API level 8, the audio-focus media checkbox, the equalizer category and the
        // toolbox equalizer checkbox are removed from their parents. These lookups rely on the
        // string-resource keys matching entries in the preference XML.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // hide the preference when Android < 2.2
            final PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference(res.getString(R.string.key_prefFocusAudio));
            preferenceCategory.removePreference((CheckBoxPreference) findPreference(res.getString(R.string.key_prefFocusAudioMedia)));

            // hide the preference when Android < 2.2
            getPreferenceScreen().removePreference((PreferenceCategory) findPreference(res.getString(R.string.key_prefEqualizer)));

            final PreferenceCategory prefToolboxCategory = (PreferenceCategory) findPreference(res.getString(R.string.key_prefToolBox));
            prefToolboxCategory.removePreference((CheckBoxPreference) findPreference(res.getString(R.string.key_prefToolBoxEqualizer)));
        } else {
            // when user select the equalizer unit, set the summary to show it
            // to user
            final ListPreference equalizerUnitListPreference = (ListPreference) findPreference(res.getString(R.string.key_prefEqualizerUnit));
            // Shows the label of the current choice at once, because the listener below only fires
            // on later changes.
            equalizerUnitListPreference.setSummary(equalizerUnitListPreference.getEntry());
            equalizerUnitListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    ((ListPreference) preference).setSummary(((ListPreference) preference).getEntries()[((ListPreference) preference).findIndexOfValue(newValue.toString())]);
                    // Maps the new value to its label: findIndexOfValue gives the value's
                    // position, so for the second value it returns 1 and the summary becomes the
                    // second entry. Returning true lets the preference store the new value.
                    return true;
                }
            });
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, which looks up preferences in this hierarchy.
        super.addPreferencesFromResource(R.xml.settings_mic);
        // Only starts loading; the ad appears later from onAdLoaded, so the rest of setup goes on
        // meanwhile.
        showFbFullAd();
        initViews();

    }

    private void showFbFullAd() {
        interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Displays the ad over the settings screen as soon as loading ends.
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();

                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each onCreate, a recreation's too, builds its own ad; this screen's ad ends with it.
        interstitialAd.destroy();
        super.onDestroy();
    }
}
