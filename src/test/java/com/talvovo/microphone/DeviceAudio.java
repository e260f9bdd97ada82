/*
 * Shadows that make Robolectric's AudioTrack and Equalizer behave as the class comment describes,
 * for tests that build them through the app's code. Track hands each new track the next session id
 * from the shared counter session. Eq records the session and the newest equalizer as it is built,
 * and answers the equalizer's parameter queries with fixed values.
 */
package com.talvovo.microphone;

import android.media.AudioTrack;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * What a device gives and Robolectric leaves out: every AudioTrack its own session id (above 1),
 * and an equalizer of 5 bands at 60 Hz…14 kHz, levels -15…15 dB and one preset, "Rock".
 */
public final class DeviceAudio {

    /** The session id of the newest AudioTrack. */
    public static int session = 100;

    private DeviceAudio() {
    }

    @Implements(AudioTrack.class)
    public static class Track extends ShadowAudioTrack {
        /**
         * The pre-increment gives the first track 101 and leaves session holding the newest
         * track's id.
         */
        private final int id = ++session;

        @Implementation
        protected int getAudioSessionId() {
            return id;
        }
    }

    @Implements(Equalizer.class)
    public static class Eq extends ShadowEqualizer {
        /** The newest equalizer. */
        public static Equalizer last;
        /**
         * This instance field hides the outer static session inside Eq and holds the session the
         * equalizer was built for.
         */
        public int session;
        @RealObject
        Equalizer real;

        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            session = audioSession;
            last = real;
            // The real constructor still runs after the fields are recorded, so the Equalizer
            // comes out fully set up with this shadow in place.
            Shadow.invokeConstructor(Equalizer.class, real, from(int.class, priority), from(int.class, audioSession));
        }

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer param) {
            // The parameter is read in native byte order through a duplicate, so the caller's
            // buffer position and order stay as they were.
            ByteBuffer p = param.duplicate().order(ByteOrder.nativeOrder());
            ByteBuffer v = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            switch (p.getInt(0)) {
                // The pair -1500 and 1500 is the -15…15 dB range of the class comment, in
                // hundredths of a dB.
                case 1: v.putShort((short) -1500).putShort((short) 1500); break;
                case 2: v.putShort((short) 0); break;
                // The base of 60000 doubles twice for each step of the band number read at offset
                // 4: band 0 gives 60000 and band 2 gives 960000.
                case 3: v.putInt(60000 << (2 * p.getInt(4))); break;
                case 7: v.putShort((short) 1); break;
                // The 4 bytes of the name fit in the 8-byte buffer.
                case 8: v.put("Rock".getBytes()); break;
                default: return super.getDefaultParameter(param);
            }
            // flip makes the reader start at 0 and stop at the last value written, not at 8.
            v.flip();
            return Optional.of(v);
        }
    }
}
