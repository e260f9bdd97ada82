/*
 * Drives Speak2MicThread under Robolectric's audio shadows and watches its worker through the
 * threads named "Speak2Mic" that Host.audioThreads counts. A replaced AudioRecord source records
 * each read size and slows reads down, so tests can see the running thread pick up a new sample
 * rate. FailingTrack makes the output track come up uninitialized, for the failure path.
 */
package com.talvovo.microphone;

import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Speak2MicThread: the gain scales and clips samples; a stop ends the thread, also right after
 * start and before a restart; a new sample rate keeps it reading; a track that fails to start
 * releases the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class Speak2MicThreadTest {

    /** A device whose audio output cannot be had. */
    @Implements(AudioTrack.class)
    public static class FailingTrack extends ShadowAudioTrack {
        @Implementation
        protected int getState() {
            // Reporting an uninitialized state at every call makes the thread treat the track as
            // failed.
            return AudioTrack.STATE_UNINITIALIZED;
        }
    }

    @Test
    public void gainScalesAndClips() {
        short[] samples = {500, 1023, 1024, -1024, -1025, -32768, 7};
        new Speak2MicThread(null).adjustMicGain(samples, 6, 32);
        // Only the first 6 samples change, each multiplied by 32, so the 7 at index 6 stays.
        // Results clip to 32767 above and to -32767 below, so 1024 gives 32767 and -1025 gives
        // -32767, while -1024 × 32 = -32768 passes through.
        assertArrayEquals(new short[]{16000, 32736, 32767, -32768, -32767, -32767, 7}, samples);
    }

    @Test
    public void stopRightAfterStartEndsTheAudioThread() throws Exception {
        Speak2MicThread audio = new Speak2MicThread(null);
        audio.start();
        audio.stop();
        // Waits for up to 5 s until no audio thread is left.
        assertTrue(Host.audioThreads(0));
    }

    @Test
    public void restartKeepsOneThreadAndAHigherSampleRateKeepsReading() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                asked.set(size);
                // Each read takes about 2 ms, so the thread loops slowly and a test can catch it
                // between reads.
                LockSupport.parkNanos(2_000_000);
                return size;
            }
        });
        Speak2MicThread audio = new Speak2MicThread(null);
        audio.setSampleRate(8000);
        audio.start();
        // At 8000 Hz each read asks for 2000 samples, a quarter of the rate; at 48000 Hz it asks
        // for 12000.
        Host.await(() -> asked.get() == 2000);
        audio.stop();
        audio.start();
        // A stop followed at once by a start leaves exactly one audio thread running.
        assertTrue(Host.audioThreads(1));

        audio.setSampleRate(48000);
        // The rate changes while the thread runs, and the larger reads show it kept reading with
        // the new size.
        Host.await(() -> asked.get() == 12000);
        audio.stop();
        assertTrue(Host.audioThreads(0));
    }

    @Test
    @Config(shadows = FailingTrack.class)
    public void aTrackThatFailsReleasesTheMicrophoneAndEnds() throws Exception {
        Speak2MicThread audio = new Speak2MicThread(null);
        audio.start();
        assertTrue(Host.audioThreads(0));
        assertFalse(audio.isLive());
        // Read by reflection, since the field is private: the recorder is released and its
        // reference cleared.
        assertNull(ReflectionHelpers.getField(audio, "mARec"));
    }
}
