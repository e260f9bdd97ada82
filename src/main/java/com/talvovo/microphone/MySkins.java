/*
 * Keeps the user's chosen skin resource ids in a private SharedPreferences file named after the
 * package with a ".THEME" suffix: one int per screen element, one global skin id, and one per app
 * widget. The constructor runs onResume(), which opens that file and a single editor. Getters read
 * the file and fall back to a gray drawable, or mic_white for the global skin. Setters only stage
 * values on the editor, and the getters do not see those values until commit() writes them.
 */
package com.talvovo.microphone;

import android.content.Context;
import android.content.SharedPreferences;

import brarinex.livemicrophone.R.drawable;

public class MySkins {

	/**
	 * Every key below starts with this prefix, so all skin entries share one package-named
	 * namespace inside the theme file.
	 */
	private static final String PARAM = My.PACKAGE.NAME + ".SKIN_";

	public static final String ID = PARAM + "ID"; //TODO static?!
	private static final String PARAM_DEFAULT = PARAM + "DEFAULT";
	private static final String PARAM_MIC = PARAM + "MIC";
	private static final String PARAM_FRAG = PARAM + "FRAG";
	private static final String PARAM_CALL = PARAM + "CALL";
	private static final String PARAM_ALARM = PARAM + "ALARM";
	private static final String PARAM_MUSIC = PARAM + "MUSIC";
	private static final String PARAM_CAM = PARAM + "CAM";
	private static final String PARAM_GAIN = PARAM + "GAIN";
	private static final String PARAM_NOTIFY = PARAM + "NOTIFY";
	private static final String PARAM_SYSTEM = PARAM + "SYSTEM";
	private static final String PARAM_ACOUSTICS = PARAM + "ACOUSTICS";
	private static final String PARAM_RATE = PARAM + "RATE";
	private static final String PARAM_VOICE_IN = PARAM + "VOICE_IN";
	private static final String PARAM_VOICE_OUT = PARAM + "VOICE_OUT";

	private static final String PARAM_RING = PARAM + "RING";
	private static final String PARAM_SEEK_HORIZONTAL = PARAM + "SEEK_HORIZONTAL";
	private static final String PARAM_SEEK_VERTICAL = PARAM + "SEEK_VERTICAL";

	public static final String WIDGET_ID = PARAM + "WIDGET_ID";

	private static final String PARAM_EQUALIZER = PARAM + "EQUALIZER";

	/** @return Key to select or store skin id for specific widget. */
	private static final String getSkinKeyForWidget (int wid) {
		// For widget id 7 the key is WIDGET_ID followed by "_7", so each widget gets its own entry
		// apart from the global ID key.
		return String.format("%s_%d", WIDGET_ID, wid);
	}

	/**
	 * Collects the puts from every setter until commit(); onResume() replaces it, and any values
	 * staged on the old editor are dropped with it.
	 */
	SharedPreferences.Editor mEditor;
	SharedPreferences mPrefs;

	public MySkins (Context context) {
		onResume(context);
	}
	/**
	 * The returned flag comes from Editor.commit(); on SDKs above FROYO, apply() is called first.
	 */
	public boolean commit () {
		if (My.VERSIONS.SDK_INT > My.VERSIONS.FROYO) {
			mEditor.apply();
		}
		return mEditor.commit(); //TODO apply or commit?!!
	}
	public int getAcoustics () {
		return mPrefs.getInt(PARAM_ACOUSTICS, drawable.bg_acoustics_gray);
	}
	public int getAlarm () {
		return mPrefs.getInt(PARAM_ALARM, drawable.time_gray);
	}
	public int getCall () {
		return mPrefs.getInt(PARAM_CALL, drawable.phone_wire_gray);
	}
	public int getCam () {
		return mPrefs.getInt(PARAM_CAM, drawable.video_gray);
	}
	public int getDefault () {
		return mPrefs.getInt(PARAM_DEFAULT, drawable.phone_gray);
	}
	public int getEqualizer () {
		return mPrefs.getInt(PARAM_EQUALIZER, drawable.equalizer_gray);
	}
	public int getFrag () {
		return mPrefs.getInt(PARAM_FRAG, drawable.bg_tuner_gray);
	}
	public int getGain () {
		return mPrefs.getInt(PARAM_GAIN, drawable.volume_gray);
	}
	public int getMic () {
		return mPrefs.getInt(PARAM_MIC, drawable.mic_wire_stand_gray);
	}
	public int getMusic () {
		return mPrefs.getInt(PARAM_MUSIC, drawable.audio_gray);
	}
	public int getNotifi () {
		return mPrefs.getInt(PARAM_NOTIFY, drawable.mobile_msg_gray);
	}
	public int getRate () {
		return mPrefs.getInt(PARAM_RATE, drawable.wave_gray);
	}
	public int getRing () {
		return mPrefs.getInt(PARAM_RING, drawable.mobile_speaker_gray);
	}
	public int getSeekHorizontall () {
		return mPrefs.getInt(PARAM_SEEK_HORIZONTAL, drawable.progress_bar_horizontal_background_gray);
	}
	public int getSeekVertical () {
		return mPrefs.getInt(PARAM_SEEK_VERTICAL, drawable.progress_bar_vertical_background_gray);
	}
	/**
	 * Global skin; returns the mic_white drawable when no value has been committed under ID.
	 */
	public int getSkinId () {
		return mPrefs.getInt(ID, drawable.mic_white);
	}
	/** @return Skin resource id for provided AppWidget id. */
	public int getSkinId (int wid) {
		// Returns 0, not a drawable, when nothing is stored for this widget's key.
		return mPrefs.getInt(getSkinKeyForWidget(wid), 0);
	}
	public int getSystem () {
		return mPrefs.getInt(PARAM_SYSTEM, drawable.phone_gray);
	}
	public int getVoiceIn () {
		return mPrefs.getInt(PARAM_VOICE_IN, drawable.mic_wire_gray);
	}
	public int getVoiceOut () {
		return mPrefs.getInt(PARAM_VOICE_OUT, drawable.phone_speaker_gray);
	}
	public void onResume (Context context) {
		// Must run before any getter or setter, since both fields stay null until it does. Calling
		// it again starts a fresh editor, and puts made on the previous one that were not
		// committed never reach the file.
		mPrefs = context.getSharedPreferences(My.PACKAGE.NAME + ".THEME", Context.MODE_PRIVATE);
		mEditor = mPrefs.edit();
	}
	/***********************************************************************************************
	 * setters
	 */
	public void setAcoustics (int value) {
		// Like every setter here, this only stages the value; getters keep returning the old value
		// until commit().
		mEditor.putInt(PARAM_ACOUSTICS, value);
	}
	public void setAlarm (int value) {
		mEditor.putInt(PARAM_ALARM, value);
	}
	public void setCall (int value) {
		mEditor.putInt(PARAM_CALL, value);
	}
	public void setCam (int value) {
		mEditor.putInt(PARAM_CAM, value);
	}
	public void setDefault (int value) {
		mEditor.putInt(PARAM_DEFAULT, value);
	}
	public void setEqualizer (int value) {
		mEditor.putInt(PARAM_EQUALIZER, value);
	}
	public void setGain (int value) {
		mEditor.putInt(PARAM_GAIN, value);
	}
	public void setMic (int value) {
		mEditor.putInt(PARAM_MIC, value);
	}
	public void setMusic (int value) {
		mEditor.putInt(PARAM_MUSIC, value);
	}
	public void setNotifi (int value) {
		mEditor.putInt(PARAM_NOTIFY, value);
	}
	public void setRate (int value) {
		mEditor.putInt(PARAM_RATE, value);
	}
	public void setRing (int value) {
		mEditor.putInt(PARAM_RING, value);
	}
	public void setSeekHorizontal (int value) {
		mEditor.putInt(PARAM_SEEK_HORIZONTAL, value);
	}
	public void setSeekVertical (int value) {
		mEditor.putInt(PARAM_SEEK_VERTICAL, value);
	}
	public void setSkinId (int id) {
		mEditor.putInt(ID, id);
	}
	/** Set custom skin for provided AppWidget id. */
	public void setSkinId (int wid, int id) {
		mEditor.putInt(MySkins.getSkinKeyForWidget(wid), id);
	}
	public void setSystem (int value) {
		mEditor.putInt(PARAM_SYSTEM, value);
	}
	/**
	 * Writes under the FRAG key, so getFrag() is the getter that reads this value back.
	 */
	public void setTuner (int value) {
		mEditor.putInt(PARAM_FRAG, value);
	}
	public void setVoiceIn (int value) {
		mEditor.putInt(PARAM_VOICE_IN, value);
	}
	public void setVoiceOut (int value) {
		mEditor.putInt(PARAM_VOICE_OUT, value);
	}
}
