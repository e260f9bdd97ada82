/*
 * Runs MicrophoneService as the app and the system would. It is driven through MicActivity's
 * buttons, through call-state, headset-plug and audio-focus changes, through its manager's bind
 * and unbind, and through start intents. Two shadows are installed: one routes short-array
 * AudioTrack writes to Robolectric's byte path so data listeners see them, and one defers
 * TelephonyManager.listen to the main looper. Each test feeds the recorder a fixed sample pattern.
 * Afterwards the microphone is stopped, and zero audio threads must be reached before the main
 * looper is idled.
 */
package com.talvovo.microphone.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.talvovo.microphone.Host;
import com.talvovo.microphone.My;
import com.talvovo.microphone.activities.MicActivity;
import com.talvovo.microphone.views.CheckableImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import brarinex.livemicrophone.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The microphone service started, interrupted and commanded as the app and system do. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MicrophoneServiceTest.ShortWritingAudioTrack.class, MicrophoneServiceTest.PostingTelephonyManager.class})
public class MicrophoneServiceTest {

    /** Robolectric's AudioTrack shadow hears byte writes only; the thread writes shorts. */
    @Implements(AudioTrack.class)
    public static class ShortWritingAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Packs the shorts little-endian, two bytes each, and turns the byte count returned
            // back into shorts. For example, size 4 makes 8 bytes and a return of 8 gives 4.
            ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(data, offset, size);
            return native_write_byte(bytes.array(), 0, size * 2, format, blocking) / 2;
        }
    }

    /** As on a device, listen() hands the current call state to the listener later, not within the call. */
    @Implements(TelephonyManager.class)
    public static class PostingTelephonyManager extends ShadowTelephonyManager {
        @Implementation
        @Override
        protected void listen(PhoneStateListener listener, int flags) {
            // Registration itself waits for the main looper to run this post, so no call state
            // reaches the listener inside listen().
            new Handler(Looper.getMainLooper()).post(() -> super.listen(listener, flags));
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private MicrophoneService service;

    @Before
    public void feedMicrophone() {
        // Each read pauses 2 ms, then fills size samples alternating 100 and -7 from offset and
        // reports all of them read.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                LockSupport.parkNanos(2_000_000);
                for (int i = 0; i < size; i++) buffer[offset + i] = (short) (i % 2 == 0 ? 100 : -7);
                return size;
            }
        });
    }

    @After
    public void stopMicrophone() throws Exception {
        // The service stays null in a test that never started it, such as the unbind test.
        if (service != null) service.stopMicrophone(false);
        awaitAudioThreads(0);
    }

    // Host.audioThreads(count) must report the count reached; idling afterwards runs whatever was
    // posted to the main looper.
    private static void awaitAudioThreads(int count) throws Exception {
        assertTrue(Host.audioThreads(count));
        ShadowLooper.idleMainLooper();
    }

    private MicrophoneService startService() {
        // Without the headset flag, starting fails with the "Plug in a headset first" toast.
        audio.setWiredHeadsetOn(true);
        service = Host.bindMicrophoneService().get();
        return service;
    }

    @Test
    public void speakButtonPlaysMicrophoneTimesGainAndMicImageStopsIt() throws Exception {
        AtomicReference<byte[]> written = new AtomicReference<>();
        // compareAndSet keeps the first written buffer only, so the sample check reads the start
        // of playback.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.compareAndSet(null, data));
        startService();
        MicActivity activity = Robolectric.buildActivity(MicActivity.class).setup().get();
        // Work posted while the activity was set up runs before the buttons are read.
        ShadowLooper.idleMainLooper();
        CheckableImageButton speak = activity.findViewById(R.id.button_speak);
        CheckableImageButton mic = activity.findViewById(R.id.mic_on_off);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        speak.performClick();
        awaitAudioThreads(1);
        assertTrue(MicrophoneService.onAir());
        assertEquals("Microphone started", ShadowToast.getTextOfLatestToast());
        assertTrue(speak.isChecked() && mic.isChecked());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // One notification shows while on air, and none after stopping.
        assertEquals(1, shadowOf(nm).size());
        Host.await(() -> written.get() != null);
        ByteBuffer samples = ByteBuffer.wrap(written.get()).order(ByteOrder.LITTLE_ENDIAN);
        // The fed 100 and -7 come out as 3200 and -224, so each sample was multiplied by 32.
        assertEquals(3200, samples.getShort());
        assertEquals(-224, samples.getShort());

        mic.performClick();
        awaitAudioThreads(0);
        assertFalse(MicrophoneService.onAir());
        assertEquals("Microphone stopped", ShadowToast.getTextOfLatestToast());
        assertFalse(speak.isChecked() || mic.isChecked());
        assertEquals(0, shadowOf(nm).size());

        // With the headset reported unplugged, the speak click leaves zero threads and both
        // buttons unchecked.
        audio.setWiredHeadsetOn(false);
        speak.performClick();
        awaitAudioThreads(0);
        assertFalse(MicrophoneService.onAir());
        assertEquals("Plug in a headset first", ShadowToast.getTextOfLatestToast());
        assertFalse(speak.isChecked() || mic.isChecked());
    }

    @Test
    public void callHeadsetAndFocusInterruptions() throws Exception {
        startService().startMicrophone();
        awaitAudioThreads(1);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing stops the audio, and returning to idle restarts it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        awaitAudioThreads(0);
        assertFalse(MicrophoneService.onAir());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        awaitAudioThreads(1);
        assertTrue(MicrophoneService.onAir());

        // A plug event with state 0 stops the audio.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        awaitAudioThreads(0);
        assertFalse(MicrophoneService.onAir());
        service.startMicrophone();
        awaitAudioThreads(1);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // After a plug event with state 1, awaiting one audio thread must take at least a second,
        // so the audio comes back only after that delay.
        long before = System.currentTimeMillis();
        awaitAudioThreads(1);
        assertTrue(System.currentTimeMillis() - before >= 1000);
        assertTrue(MicrophoneService.onAir());

        // Media focus on and call focus off leave the service Focused with a recorded request,
        // whose listener is then driven by hand.
        service.setFocusAudioMedia(true);
        service.setFocusAudioCall(false);
        assertEquals(MicrophoneService.AudioFocus.Focused, service.mAudioFocus);
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;
        // Losing focus stops the audio, and regaining it restarts it.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        awaitAudioThreads(0);
        assertFalse(MicrophoneService.onAir());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        awaitAudioThreads(1);
        assertTrue(MicrophoneService.onAir());
    }

    @Test
    public void unBindBeforeTheConnectionArrivesReleasesTheBinding() {
        // Bind and unbind both happen before the main looper runs, so the connection has not
        // arrived. After idling, no connection may remain and the manager must not report bound.
        MicrophoneServiceManager manager = new MicrophoneServiceManager(app, null);
        manager.bind(app);
        manager.unBind(app);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertFalse(manager.isBound());
    }

    @Test
    public void startCommands() throws Exception {
        startService();
        // Each row holds the action source, the microphone action and the expected audio thread
        // count. Action 1 turns on and action 2 flips the current state, so {1, 2, 0} turns off
        // what {1, 1, 1} started. Source 0 with action 1 leaves it off, as does action 0.
        int[][] commands = {{1, 1, 1}, {1, 2, 0}, {1, 2, 1}, {1, 3, 0}, {0, 1, 0}, {1, 0, 0}};
        for (int[] c : commands) {
            Intent intent = new Intent(app, MicrophoneService.class)
                    .putExtra(My.KEYS.ACTION_SOURCE, c[0]).putExtra(My.KEYS.MICROPHONE_ACTION, c[1]);
            // Every command answers START_STICKY.
            assertEquals(android.app.Service.START_STICKY, service.onStartCommand(intent, 0, 1));
            awaitAudioThreads(c[2]);
            assertEquals(c[2] == 1, MicrophoneService.onAir());
        }
        // After these commands the service has stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        // A redelivered on command from source 1 must still end with zero audio threads.
        service.onStartCommand(new Intent().putExtra(My.KEYS.ACTION_SOURCE, 1).putExtra(My.KEYS.MICROPHONE_ACTION, 1),
                android.app.Service.START_FLAG_REDELIVERY, 2);
        awaitAudioThreads(0);
    }
}
