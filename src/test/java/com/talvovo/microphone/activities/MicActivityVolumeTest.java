/*
 * Binds the service, opens MicActivity and checks that the volume slider, the hardware volume
 * keys, the music stream and the saved volume stay in step. The slider's auto-hide is then timed
 * by advancing the main looper. With auto-hide turned off in MySettings, a pause and resume brings
 * the slider back and keeps it shown.
 */
package com.talvovo.microphone.activities;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;

import com.talvovo.microphone.Host;
import com.talvovo.microphone.MySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import brarinex.livemicrophone.R;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** The volume slider and keys set the output stream's volume; the slider hides after about 5 s. */
@RunWith(RobolectricTestRunner.class)
public class MicActivityVolumeTest {

    @Test
    public void sliderAndKeysSetTheStreamVolumeAndTheSliderHides() {
        Host.bindMicrophoneService();
        ActivityController<MicActivity> controller = Robolectric.buildActivity(MicActivity.class).setup();
        MicActivity mic = controller.get();
        AudioManager audio = (AudioManager) mic.getSystemService(Context.AUDIO_SERVICE);
        SeekBar slider = mic.findViewById(R.id.seek_volume);
        // The slider spans exactly the music stream's range, so its progress equals the stream's
        // volume index.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), slider.getMax());
        // Moving the slider sets the music stream volume directly.
        slider.setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        mic.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        mic.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Only the down event is sent here, yet the volume drops from 5 to 4, so the step is
        // applied on key down.
        mic.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(4, slider.getProgress());
        // The saved volume follows the key presses as well.
        assertEquals(4, new MySettings(mic).getVolume(-1));

        // The main looper clock advances only when idled. The slider is visible after 4 s and
        // hidden after 7 s in total, so the hide delay falls between the two.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, slider.getVisibility());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, slider.getVisibility());

        new MySettings(mic).setAutoHideControls(false);
        // Pause and resume reload the setting. With auto-hide off the slider is shown again and is
        // still visible 10 s later.
        controller.pause().resume();
        assertEquals(View.VISIBLE, slider.getVisibility());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, slider.getVisibility());
    }
}
