package com.talvovo.microphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/** Speak2MicThread: the gain scales and clips samples; a stop right after start ends the thread. */
@RunWith(RobolectricTestRunner.class)
public class Speak2MicThreadTest {

    @Test
    public void gainScalesAndClips() {
        short[] samples = {500, 1023, 1024, -1024, -1025, -32768, 7};
        new Speak2MicThread(null).adjustMicGain(samples, 6, 32);
        assertArrayEquals(new short[]{16000, 32736, 32767, -32768, -32767, -32767, 7}, samples);
    }

    @Test
    public void stopRightAfterStartEndsTheAudioThread() throws Exception {
        Speak2MicThread audio = new Speak2MicThread(null);
        audio.start();
        audio.stop();
        assertTrue(Host.audioThreads(0));
    }
}
