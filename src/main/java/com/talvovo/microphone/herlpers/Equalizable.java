package com.talvovo.microphone.herlpers;

import com.talvovo.microphone.bundle.EqualizerBands;

/**
 * This interface adds Equalizer to app.
 */
public interface Equalizable
{
	/**
	 * Returns the audio session ID.
	 * 
	 * @return ID for the audio session this equalizer is attached to.
	 */
	int getAudioSessionId();
	
	/**
	 * Return EqualizerBands based on Default Preset.
	 * 
	 * @return Equalizer bands
	 */
	EqualizerBands getEqualizerBands();
	
	/**
	 * Set EqualizerBand.
	 * 
	 * @param band
	 *          Band ID
	 * @param level
	 *          level of band
	 */
	void setEqualizerBand(int band, int level);
}
