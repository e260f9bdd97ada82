package com.talvovo.microphone.herlpers;

// A simple interface that allows interested parties to know about AUDIOFOCUS_* events
public interface MusicFocusable
{
	/** this method is called upon regain of Audio Focus of type AUDIOFOCUS_GAIN. */
	void onGainedAudioFocus();
	
	/** this method is called upon Audio Focus loss of type AUDIOFOCUS_LOSS_* */
	void onLostAudioFocus(boolean canDuck);
}
