/*
 * Turns on the optional rate, input, output and tuner tools, fakes a wired headset and an
 * AudioRecord source, and starts the microphone through MicActivity before every test. Each test
 * opens one tool popup via pop and changes a control. It then uses Host.await until the audio
 * thread shows the change, seen through the source's volatile fields or by reflection into the
 * service's mSpeak2MicThread. Finally it checks MySettings and the tool button's label or icon.
 * tearDown stops the microphone and joins the audio thread so no thread outlives its test.
 */
package com.talvovo.microphone.activities;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvovo.microphone.Host;
import com.talvovo.microphone.MySettings;
import com.talvovo.microphone.MySkins;
import com.talvovo.microphone.services.MicrophoneService;

import net.simonvt.numberpicker.NumberPicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

import brarinex.livemicrophone.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each tool popup of MicActivity reaches the audio thread, the settings and its button. */
@RunWith(RobolectricTestRunner.class)
public class MicToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private ServiceController<MicrophoneService> service;
    private MicActivity act;
    private View popup;
    /**
     * This and the next two fields are written on the audio thread inside readInShortArray and
     * read on the test thread in await conditions, hence volatile. rec is the record whose source
     * did the latest read, so a record replaced after a rate, channel or input change shows up
     * here.
     */
    private volatile AudioRecord rec;
    /**
     * Sample count requested by the latest read, which the tuner test treats as the fragment size.
     */
    private volatile int readSize;
    private volatile short written;

    @Before
    public void setUp() throws Exception {
        MySettings s = new MySettings(app);
        s.setToolBoxRate(true);
        s.setToolBoxChannelIn(true);
        s.setToolBoxChannelOut(true);
        s.setToolBoxTuner(true);
        // Enabling the four tools before the activity is built gives the tests their buttons.
        am.setWiredHeadsetOn(true);
        // Each read fills 100s; what the thread left in its buffer is what it wrote to the track.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] b, int off, int n, boolean blocking) {
                written = b[off];
                Arrays.fill(b, off, off + n, (short) 100);
                // The provider makes a source for each AudioRecord created, and each source stores
                // its own record here on every read.
                rec = r;
                readSize = n;
                try {
                    // A short sleep keeps the audio thread from spinning. If interrupted, the
                    // source reports zero samples read.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return 0;
                }
                return n;
            }
        });
        service = Host.bindMicrophoneService();
        act = Robolectric.buildActivity(MicActivity.class).setup().get();
        act.findViewById(R.id.button_speak).performClick();
        // Waits for the first read so every test begins with the audio thread running.
        Host.await(() -> readSize > 0);
    }

    @After
    public void tearDown() throws Exception {
        // The thread object is fetched before stopMicrophone. join then waits up to 5 s so the
        // audio thread cannot overlap the next test.
        Object speak = thread();
        Thread audio = speak == null ? null : (Thread) field(speak, "mThread");
        service.get().stopMicrophone(false);
        if (audio != null) {
            audio.join(5000);
        }
    }

    @Test
    public void gainSeekSetsLiveGainSavedAndShown() throws Exception {
        ((SeekBar) pop(R.id.button_gain, R.id.mic_gain)).setProgress(50);
        // The source fills buffers with 100 and written samples what came back, so 5000 means the
        // thread now multiplies by 50 at gain setting 50.
        Host.await(() -> written == 5000);
        assertEquals(50, new MySettings(app).getGain());
        assertEquals("50dB", content(R.id.button_gain));
    }

    @Test
    public void acousticsStereoBalanceSwapReachThreadAndSaved() throws Exception {
        ViewGroup controls = (ViewGroup) pop(R.id.button_acostics, R.id.acostics_control_layout);
        SeekBar left = (SeekBar) popup.findViewById(R.id.acostics_balance_left_seek);
        // The first child of the controls toggles stereo, which replaces the record. The await
        // waits until the record has two channels.
        controls.getChildAt(0).performClick();
        Host.await(() -> rec.getChannelCount() == 2);
        // Each press lowers the left balance by one key step: four presses here, then a swap, then
        // two more.
        press(left, 4);
        popup.findViewById(R.id.acostics_control_swap).performClick();
        press(left, 2);
        // With swap on, the thread's left and right volumes hold the saved right and left values:
        // saved 0.8 and 0.6, thread 0.6 and 0.8.
        Host.await(() -> 0.6f == (float) field(thread(), "mVolumeLeft") && 0.8f == (float) field(thread(), "mVolumeRight"));
        MySettings s = new MySettings(app);
        assertEquals(1, s.getChannelConfig());
        assertTrue(s.getAcosticsSwap());
        assertEquals(0.8f, s.getVolumeLeft(), 0f);
        assertEquals(0.6f, s.getVolumeRight(), 0f);
        assertEquals(app.getString(R.string.acostics_on), text(R.id.button_acostics, R.id.tool_chk_content));
        // Turning stereo off returns to one channel and channel config 0, and resets both saved
        // volumes to 1.
        controls.getChildAt(0).performClick();
        Host.await(() -> rec.getChannelCount() == 1);
        s = new MySettings(app);
        assertEquals(0, s.getChannelConfig());
        assertEquals(1f, s.getVolumeLeft(), 0f);
        assertEquals(1f, s.getVolumeRight(), 0f);
    }

    @Test
    public void ratePopupListsProbedRatesAndSetsRate() throws Exception {
        // Rate rows use the rate in Hz as their view id. The popup holds one row per rate returned
        // by getSupportedRates(0).
        TextView row = (TextView) pop(R.id.button_rate, 16000);
        assertEquals(new MySettings(app).getSupportedRates(0).size(), ((ViewGroup) row.getParent()).getChildCount());
        assertEquals("16000Hz", row.getText().toString());
        row.performClick();
        // A new record at 16000 Hz is created and the rate is saved. The button shows the short
        // label 16KHz.
        Host.await(() -> rec.getSampleRate() == 16000);
        assertEquals(16000, new MySettings(app).getSampleRate());
        assertEquals("16KHz", content(R.id.button_rate));
    }

    @Test
    public void inputSourcePopupSetsAudioRecordSource() throws Exception {
        // Picking the microphone row must close the popup and recreate the record with source MIC.
        pop(R.id.button_mics, R.id.line_in_mic).performClick();
        Host.await(() -> rec.getAudioSource() == MediaRecorder.AudioSource.MIC);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals(MediaRecorder.AudioSource.MIC, new MySettings(app).getChannelIn());
        assertEquals(app.getString(R.string.line_in_mic), content(R.id.button_mics));
        // The button icon must be the current skin's mic drawable.
        assertEquals(new MySkins(app).getMic(), icon(R.id.button_mics));
    }

    @Test
    public void outputStreamPopupSetsTrackStreamAndVolumeSlider() throws Exception {
        SeekBar volume = (SeekBar) act.findViewById(R.id.seek_volume);
        // The music slider is set to 12 and the alarm stream to 3, so the switch can be seen
        // taking the alarm stream's values.
        volume.setProgress(12);
        am.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
        pop(R.id.button_speakers, R.id.line_out_alarm).performClick();
        // Waits until the track in mSpeak2MicThread reports alarm as its volume control stream.
        Host.await(() -> AudioManager.STREAM_ALARM == ((AudioTrack) field(thread(), "mATrack")).getAudioAttributes().getVolumeControlStream());
        assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_ALARM), volume.getMax());
        // The slider now follows the alarm stream, with its max and with a progress of 3, which is
        // also the saved volume.
        assertEquals(3, volume.getProgress());
        assertEquals(3, am.getStreamVolume(AudioManager.STREAM_ALARM));
        MySettings s = new MySettings(app);
        assertEquals(AudioManager.STREAM_ALARM, s.getChannelOut());
        assertEquals(3, s.getVolume(-1));
        assertEquals(app.getString(R.string.line_out_alarm), content(R.id.button_speakers));
        assertEquals(new MySkins(app).getAlarm(), icon(R.id.button_speakers));
    }

    @Test
    public void tunerAutoOffAndPickerSetFragmentSize() throws Exception {
        // Fragment size before the tuner changes.
        int initial = readSize;
        CheckBox auto = (CheckBox) pop(R.id.button_tuner, R.id.mic_frag_auto);
        NumberPicker picker = (NumberPicker) popup.findViewById(R.id.mic_frag);
        // Unticking auto shows the picker. Idling the main looper then runs what the click posted
        // before the picker is scrolled.
        auto.performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        ShadowLooper.idleMainLooper();
        // Scrolls the picker by ten thirds of its height. The asserts expect this to select 10 and
        // to shrink the read size by a tenth with integer division, for example from 1000 to 900.
        picker.scrollBy(0, -10 * picker.getHeight() / 3);
        Host.await(() -> readSize == initial - initial / 10);
        MySettings s = new MySettings(app);
        assertEquals(10, s.getTunerValue());
        assertFalse(s.getFragAuto());
        assertEquals(app.getString(R.string.tuner_off), text(R.id.button_tuner, R.id.tool_chk_content));
    }

    /**
     * Also stores the popup content in the popup field, so later popup.findViewById calls in a
     * test use the popup opened last.
     */
    private View pop(int button, int id) {
        act.findViewById(button).performClick();
        popup = shadowOf(app).getLatestPopupWindow().getContentView();
        return popup.findViewById(id);
    }

    /**
     * Each key-down lowers the SeekBar by one key increment.
     */
    private void press(SeekBar seek, int times) {
        for (int i = 0; i < times; i++) {
            seek.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
    }

    private String text(int button, int id) {
        return ((TextView) act.findViewById(button).findViewById(id)).getText().toString();
    }

    private String content(int button) {
        return text(button, R.id.tool_btn_content);
    }

    /**
     * Returns the resource id the icon drawable was created from, for comparison with MySkins
     * values.
     */
    private int icon(int button) {
        return shadowOf(((ImageView) act.findViewById(button).findViewById(R.id.tool_btn_icon)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads the service's mSpeak2MicThread by reflection. tearDown handles a null result.
     */
    private Object thread() throws Exception {
        return field(service.get(), "mSpeak2MicThread");
    }

    /**
     * getDeclaredField looks only at the object's own class, so inherited fields cannot be read
     * this way.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
