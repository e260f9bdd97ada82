/*
 * Builds an AudioFocusHelper with a MusicFocusable that logs its calls, feeds it each kind of
 * focus change, and checks which calls arrive. It then requests focus through the shadowed
 * AudioManager, checking the listener and stream recorded, and that a failed request returns
 * false.
 */
package com.talvovo.microphone.herlpers;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** AudioFocusHelper: focus changes mapped to MusicFocusable, requests answered from AudioManager. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {

    @Test
    public void focusChangesReachFocusable() {
        final StringBuilder heard = new StringBuilder();
        Context context = RuntimeEnvironment.getApplication();
        AudioFocusHelper helper = new AudioFocusHelper(context, new MusicFocusable() {
            public void onGainedAudioFocus() { heard.append("gain "); }
            public void onLostAudioFocus(boolean canDuck) { heard.append("lost:").append(canDuck).append(' '); }
        });
        // GAIN calls onGainedAudioFocus, LOSS and LOSS_TRANSIENT report a loss without ducking,
        // CAN_DUCK reports one with ducking, and GAIN_TRANSIENT leaves nothing in the log.
        for (int change : new int[]{AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_LOSS,
                AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT}) {
            helper.onAudioFocusChange(change);
        }
        assertEquals("gain lost:false lost:false lost:true ", heard.toString());
        // A focus change must not throw when the focusable is null.
        new AudioFocusHelper(context, null).onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        assertTrue(helper.requestFocus());
        // The helper registers itself as the focus listener for STREAM_MUSIC.
        assertSame(helper, shadowOf(audio).getLastAudioFocusRequest().listener);
        assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);
        // The next request fails, and requestFocus must then report false.
        shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertFalse(helper.requestFocus());
    }
}
