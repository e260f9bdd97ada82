/*
 * Wraps the app's default SharedPreferences as typed getters and setters for audio settings such
 * as sample rate, buffer and fragment size, gain, channels, balance, equalizer levels, toolbox
 * visibility and one-time prompts. Simple getters read one key each with a fallback default.
 * Setters stage values in one shared editor and then save them, synchronously on old platforms and
 * asynchronously otherwise. onResume must run before any other call, which the constructor
 * ensures. Equalizer bands and supported sample-rate lists are spread over several keys, with
 * helpers that encode and decode them.
 */
package com.talvovo.microphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;

import brarinex.livemicrophone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MySettings {

	/**
	 * Both are set together by onResume. Every setter writes through the single editor, so its
	 * staged changes build up until the next save.
	 */
	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;

	/**
	 * Calls onResume so that the preferences and editor exist before any getter or setter is used.
	 */
	public MySettings(Context cxt) {
		
		onResume(cxt);
	}
	
	/**
	 * Returns null when no count was stored under key + "Count", so callers can tell "never saved"
	 * apart from a stored list. Otherwise it splits the stored comma string and reads up to ten
	 * tokens. A missing or non-numeric token throws and is skipped, so the list holds only the
	 * values that parsed. For example, "8000,44100," yields [8000, 44100].
	 */
	private List<Integer> getIntList(String key) {
		
		List<Integer> value = null;
		
		int count = mPrefs.getInt (key + "Count", 0);
		
		if (count > 0) {
			
			StringTokenizer tokens = new StringTokenizer(mPrefs.getString (key, ""), ",");
			
			value = new ArrayList<Integer>();

			for (int index = 0; index < 10; index ++) {
				
				try {
					
					value.add(Integer.parseInt(tokens.nextToken()));
				}
				catch (Exception ex) {}
			}
		}
		
		return value;
	}
	
	/**
	 * Stores the size under key + "Count" and the values joined with a trailing comma, e.g. [8000,
	 * 44100] becomes count 2 and "8000,44100,". A null or empty list writes nothing and leaves any
	 * earlier values in place.
	 */
	private void putIntList(String key, List<Integer> value) {
		
		if ((value != null) && (value.size() > 0)) {

			int count = value.size();
			
			mEditor.putInt (key + "Count", count);

			StringBuilder stringValue = new StringBuilder();
			
			for (Integer i : value) {
				
				stringValue.append(i).append(",");
			}
			
			mEditor.putString (key, stringValue.toString());
			
			// On platform versions up to Froyo, where Editor.apply() is unavailable, commit()
			// writes synchronously. Later versions use the asynchronous apply(). The setters below
			// all follow the same pattern.
			if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
				
				mEditor.commit();
			else
				mEditor.apply();
		}
	}
	
	public boolean commit() {
		
		if (My.VERSIONS.SDK_INT > My.VERSIONS.FROYO)
			mEditor.apply();
		
		return mEditor.commit();
	}

	public boolean getAcosticsSwap() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_ACOSTICS_SWAP, false);
	}
	
	public boolean getAutoHideControls() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_AUTO_HIDE_CONTROLS, true);
	}

	public boolean getBufferAuto() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_BUFFER_AUTO, true);
	}

	public int getBufferSize() {
		
		return mPrefs.getInt(My.KEYS.PARAM_BUFFER_SIZE, 512);
	}

	public int getChannelConfig () {
		
		return mPrefs.getInt(My.KEYS.PARAM_CHANNEL_CONFIG, 0);
	}
	
	public int getChannelIn () {
		
		return mPrefs.getInt(My.KEYS.PARAM_CHANNEL_IN, My.Default.CHANNEL_IN_DEFAULT);
	}

	public int getChannelOut () {
		
		return mPrefs.getInt(My.KEYS.PARAM_CHANNEL_OUT, AudioManager.STREAM_MUSIC);
	}
	

	public boolean getCreditsShow() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_SAW_CREDITS, true);
	}

	/**
	 * Each saved band has a marker key holding its own index, plus a level key. The level is
	 * returned only when the marker matches the band, for example marker 2 for band 2. A band
	 * never saved reads the default -1 and yields Integer.MIN_VALUE, which callers treat as "no
	 * stored level".
	 */
	public int getEqualizerLevel(short band) {

		int index = mPrefs.getInt(My.KEYS.PARAM_EQUALIZER_BAND + band, -1);

		if (index == band)
			return mPrefs.getInt(My.KEYS.PARAM_EQUALIZER_LEVEL + band, 0);

		return Integer.MIN_VALUE;
	}

	/**
	 * Fills the given bands in place with the stored title, unit and levels. A band whose stored
	 * level is missing keeps its current level. Null input is returned unchanged.
	 */
	public EqualizerBands getEqualizerLevels(Context cxt, EqualizerBands bands) {
		
		if (bands != null) {
			
			bands.title = getEqualizerTitle(cxt);
			bands.unit = getEqualizerUnit();
			
			for (EqualizerBand band : bands.bands) {
				
				int value = getEqualizerLevel(band.band);
				
				if (value > Integer.MIN_VALUE)
					band.level = (short) value;
			}
		}
		
		return bands;
	}

	/**
	 * An empty or missing stored title falls back to the equalizer_custom string resource.
	 */
	public String getEqualizerTitle(Context cxt) {
		
		String title = mPrefs.getString(My.KEYS.PARAM_EQUALIZER_TITLE, "");

		if (title.length() == 0)
			return cxt.getString(R.string.equalizer_custom);
		
		return title;
	}

	public String getEqualizerUnit() {
		
		return mPrefs.getString(My.KEYS.PARAM_EQUALIZER_UNIT, "db");
	}

	public boolean getFragAuto() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_FRAG_AUTO, true);
	}

	public boolean getFocusAudioCall() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_FOCUS_AUDIO_CALL, true);
	}

	public boolean getFocusAudioHeadset() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_FOCUS_AUDIO_HEADSET, true);
	}
	
	public boolean getFocusAudioMedia() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_FOCUS_AUDIO_MEDIA, false);
	}

	public boolean getFocusAudioSpeaker() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_FOCUS_AUDIO_SPEAKER, false);
	}
	

	/**
	 * Negates the tuner value and treats it as a percent change. With tuner 25 and fragSize 1000,
	 * prc is -25 and the result is 1000 + (int)(-0.25 * 1000) = 750. With tuner -50 the result is
	 * 1500. A tuner value of 0 returns the input unchanged.
	 */
	public int getFragmentSize(int fragSize) {

		int prc = getTunerValue() * -1;

		if (prc != 0) {

			// Scale the fragment size by the negated tuner value, taken as a percentage
			fragSize = fragSize + (int) ((prc / 100f) * fragSize);
		}

		return fragSize;
	}

	public int getGain() {
		
		return mPrefs.getInt(My.KEYS.PARAM_GAIN, 32);
	}

	public boolean getRateItShow() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_SAW_RATE_IT, true);
	}
	
	public boolean getResourcesShow() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_SAW_RESOURCES, true);
	}

	public int getSampleRate() {
		
		return mPrefs.getInt(My.KEYS.PARAM_SAMPLE_RATE, My.RATE.HZ_44100);
	}

	/**
	 * A channel config of 1 selects the stereo list, and any other value selects the mono list.
	 * The result is null if nothing was stored for that config.
	 */
	public List<Integer> getSupportedRates(int channelConfig) {
		
		if (channelConfig == 1)
			return getIntList(My.KEYS.PARAM_SUPPORTED_RATES_STEREO);
		else
			return getIntList(My.KEYS.PARAM_SUPPORTED_RATES_MONO);
	}
	
	public boolean getToolBoxAcostics() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_ACOSTICS, true);
	}
	
	public boolean getToolBoxChannelIn() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_CHANNEL_IN, false);
	}


	public boolean getToolBoxChannelOut() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_CHANNEL_OUT, false);
	}
	
	public boolean getToolBoxEqualizer() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_EQUALIZER, true);
	}
	
	public boolean getToolBoxGain() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_GAIN, true);
	}

	public boolean getToolBoxRate() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_RATE, false);
	}
	
	public boolean getToolBoxTuner() {
		
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_TUNER, false);
	}

	public int getTunerValue() {
		
		return mPrefs.getInt(My.KEYS.PARAM_TUNER_VALUE, 0);
	}
	
	/**
	 * The caller supplies the fallback, since no fixed default volume is kept here.
	 */
	public int getVolume(int defaultVolume) {

		return mPrefs.getInt(My.KEYS.PARAM_VOLUME, defaultVolume);
	}

	public float getVolumeLeft() {
		
		return mPrefs.getFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_LEFT, 1.0f);
	}

	public float getVolumeRight() {
		
		return mPrefs.getFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_RIGHT, 1.0f);
	}

	/**
	 * Re-reads the default preferences and opens a fresh editor. Anything staged in the previous
	 * editor but not yet saved is left behind.
	 */
	public void onResume(Context cxt) {

		mPrefs = PreferenceManager.getDefaultSharedPreferences(cxt);
		mEditor = mPrefs.edit();
	}

	public void setAcosticsSwap(boolean accosticsSwap) {
		
		mEditor.putBoolean(My.KEYS.PARAM_ACOSTICS_SWAP, accosticsSwap);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}
	
	public void setAutoHideControls(boolean autoHideControls) {
		
		mEditor.putBoolean(My.KEYS.PARAM_AUTO_HIDE_CONTROLS, autoHideControls);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setBufferAuto(boolean bufferAuto) {

		mEditor.putBoolean(My.KEYS.PARAM_BUFFER_AUTO, bufferAuto);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setBufferSize(int bufferSize) {

		mEditor.putInt(My.KEYS.PARAM_BUFFER_SIZE, bufferSize);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setChannelConfig(int channelConfig) {

		mEditor.putInt(My.KEYS.PARAM_CHANNEL_CONFIG, channelConfig);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setChannelIn(int channelIn) {

		mEditor.putInt(My.KEYS.PARAM_CHANNEL_IN, channelIn);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setChannelOut(int channelOut) {

		mEditor.putInt(My.KEYS.PARAM_CHANNEL_OUT, channelOut);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}
	
	public void setCreditsHide() {
		
		mEditor.putBoolean(My.KEYS.PARAM_SAW_CREDITS, false);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	/**
	 * Writes the title together with the band's marker and level keys, so a later
	 * getEqualizerLevel for this index finds a matching marker.
	 */
	public void setEqualizerLevel(String title, int index, int value) {
		
		mEditor.putString(My.KEYS.PARAM_EQUALIZER_TITLE, title);
		mEditor.putInt(My.KEYS.PARAM_EQUALIZER_BAND + index, index);
		mEditor.putInt(My.KEYS.PARAM_EQUALIZER_LEVEL + index, value);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	/**
	 * Writes the same title on every pass, then each band's marker and level. It always saves with
	 * a synchronous commit, whatever the platform version. Null bands write nothing.
	 */
	public void setEqualizerLevels(EqualizerBands bands) {
		
		if (bands != null) {
			
			for (EqualizerBand band : bands.bands) {

				mEditor.putString(My.KEYS.PARAM_EQUALIZER_TITLE, bands.title);
				mEditor.putInt(My.KEYS.PARAM_EQUALIZER_BAND + band.band, band.band);
				mEditor.putInt(My.KEYS.PARAM_EQUALIZER_LEVEL + band.band, band.level);
			}
			
			mEditor.commit();
		}
	}

	public void setEqualizerUnit(String unit) {
		
		mEditor.putString(My.KEYS.PARAM_EQUALIZER_UNIT, unit);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setFocusAudioCall(boolean focusAudioCall) {
		
		mEditor.putBoolean(My.KEYS.PARAM_FOCUS_AUDIO_CALL, focusAudioCall);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setFocusAudioHeadset(boolean focusAudioHeadset) {
		
		mEditor.putBoolean(My.KEYS.PARAM_FOCUS_AUDIO_HEADSET, focusAudioHeadset);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}


	public void setFocusAudioMedia(boolean focusAudioMedia) {
		
		mEditor.putBoolean(My.KEYS.PARAM_FOCUS_AUDIO_MEDIA, focusAudioMedia);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setFocusAudioSpeaker(boolean focusAudioSpeaker) {
		
		mEditor.putBoolean(My.KEYS.PARAM_FOCUS_AUDIO_SPEAKER, focusAudioSpeaker);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}


	public void setFragAuto(boolean fragAuto) {

		mEditor.putBoolean(My.KEYS.PARAM_FRAG_AUTO, fragAuto);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setGain(int gain) {
		
		mEditor.putInt(My.KEYS.PARAM_GAIN, gain);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setRateItHide() {
		
		mEditor.putBoolean(My.KEYS.PARAM_SAW_RATE_IT, false);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setResourcestHide() {
		
		mEditor.putBoolean(My.KEYS.PARAM_SAW_RESOURCES, false);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setSampleRate(int sampleRate) {

		mEditor.putInt(My.KEYS.PARAM_SAMPLE_RATE, sampleRate);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}
	
	/**
	 * putIntList already saves, so this second save only flushes anything else staged in the
	 * editor. A null or empty list leaves the stored rates unchanged.
	 */
	public void setSupportedRates(List<Integer> rates, int channelConfig) {

		if (channelConfig == 1)
			putIntList(My.KEYS.PARAM_SUPPORTED_RATES_STEREO, rates);
		else
			putIntList(My.KEYS.PARAM_SUPPORTED_RATES_MONO, rates);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setToolBoxChannelIn(boolean channelIn) {
		
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_CHANNEL_IN, channelIn);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setToolBoxChannelOut(boolean channelOut) {
		
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_CHANNEL_OUT, channelOut);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}
	
	public void setToolBoxAcostics(boolean acostics) {
		
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_ACOSTICS, acostics);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	
	public void setToolBoxEqualizer(boolean equalizer) {
		
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_EQUALIZER, equalizer);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}
	
	public void setToolBoxGain(boolean gain) {
		
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_GAIN, gain);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}
	
	public void setToolBoxRate(boolean rate) {
		
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_RATE, rate);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setToolBoxTuner(boolean tuner) {
		
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_TUNER, tuner);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}
	
	public void setTunerValue(int value) {

		mEditor.putInt(My.KEYS.PARAM_TUNER_VALUE, value);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}
	
	public void setVolume(int volume) {

		mEditor.putInt(My.KEYS.PARAM_VOLUME, volume);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	/**
	 * Pairs with getVolumeLeft, which falls back to 1.0 when nothing has been stored.
	 */
	public void setVolumeLeft(float value) {
		
		mEditor.putFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_LEFT, value);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

	public void setVolumeRight(float value) {
		
		mEditor.putFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_RIGHT, value);
		
		if (My.VERSIONS.SDK_INT <= My.VERSIONS.FROYO)
			mEditor.commit();
		else
			mEditor.apply();
	}

}
