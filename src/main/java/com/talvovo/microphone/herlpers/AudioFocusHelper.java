/*
 * Requests and abandons audio focus for the music stream, registering itself as the listener. It
 * forwards each focus change to an optional MusicFocusable.
 */
package com.talvovo.microphone.herlpers;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener
{
	AudioManager mAM;
	MusicFocusable mFocusable;
	
	/** Instantiates a new AudioFocusHelper. */
	public AudioFocusHelper(Context ctx, MusicFocusable focusable)
	{
		mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		mFocusable = focusable;
	}
	
	/** Abandon Audio Focus. */
	public boolean abandonFocus()
	{
		// Returns true only when AudioManager answers AUDIOFOCUS_REQUEST_GRANTED.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.abandonAudioFocus(this);
	}
	
	/** implements {@link AudioManager.OnAudioFocusChangeListener} */
	public void onAudioFocusChange(int focusChange)
	{
		// With no focusable attached, every focus change is ignored.
		if (null != mFocusable)
		{
			switch (focusChange)
			{
				case AudioManager.AUDIOFOCUS_GAIN:
					mFocusable.onGainedAudioFocus();
					break;
				case AudioManager.AUDIOFOCUS_LOSS:
				// Permanent and transient loss both report canDuck false. Only the can-duck loss
				// passes true.
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					mFocusable.onLostAudioFocus(false);
					break;
				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
					mFocusable.onLostAudioFocus(true);
					break;
				default:
			}
		}
	}
	
	/** Requests Audio Focus. */
	public boolean requestFocus()
	{
		// Asks for permanent focus on STREAM_MUSIC; any other answer gives false.
		return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
		        AudioManager.AUDIOFOCUS_GAIN);
	}
}
