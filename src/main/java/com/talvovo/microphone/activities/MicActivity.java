/*
 * Runs the control screen for a live microphone pass-through whose audio runs in a service reached
 * through MicrophoneServiceManager. onCreate loads saved settings into fields, probes the device
 * for usable sample rates and equalizer bands, then wires the tool buttons. Each tool button opens
 * a QuickAction popup that is built on first use; its listeners change a field, send the value to
 * the service manager, save it in MySettings and refresh the button's icon and caption. onResume
 * registers for service status broadcasts, binds to the service and reapplies settings and skin.
 * onPause saves settings, unbinds, and shuts the microphone down only when the screen is finishing
 * and nothing is on air. A handler countdown hides the volume bar after a few idle seconds.
 */
package com.talvovo.microphone.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.facebook.ads.InterstitialAd;
import com.talvovo.microphone.Logger;
import com.talvovo.microphone.My;
import com.talvovo.microphone.MySettings;
import com.talvovo.microphone.MySkins;
import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;
import com.talvovo.microphone.herlpers.EqualizerHelper;
import com.talvovo.microphone.services.MicrophoneServiceManager;
import com.talvovo.microphone.views.CheckableImageButton;
import com.talvovo.microphone.views.QuickAction;
import com.talvovo.microphone.views.ToolButton;
import com.talvovo.microphone.views.ToolCheckBox;

import brarinex.livemicrophone.R;

import java.util.ArrayList;
import java.util.List;

import net.simonvt.numberpicker.NumberPicker;

public class MicActivity extends AppCompatActivity
{

    /**
     * Holds the left and right channel levels as floats, where 1.0 is full level. The int forms
     * are tenths of a unit, matching the acoustics seek bars: progress 7 becomes 0.7, and 0.7 maps
     * back to 7.
     */
    class Volume
    {
        public Volume()
        {
            // Both channels start at full level.
            left = 1.0f;
            right = 1.0f;
        }

        public float left;
        public float right;

        public int getRightInt()
        {
            // The cast truncates rather than rounds, so a level of 0.75 reads back as 7.
            return (int) (right * 10.0f);
        }

        public int getLeftInt()
        {
            return (int) (left * 10.0f);
        }

        /**
         * Exchanges the two levels so each level follows its channel when the output channels are
         * swapped.
         */
        public void swap()
        {
            float tmp = left;
            left = right;
            right = tmp;
        }

        /**
         * Builds the levels from tenths, for example (5, 10) gives left 0.5 and right 1.0.
         */
        public Volume(int left, int right)
        {
            this.left = (left / 10.0f);
            this.right = (right / 10.0f);
        }

        public void setVolumeLeft(int left)
        {
            this.left = (left / 10.0f);
        }

        public void setVolumeRight(int right)
        {
            this.right = (right / 10.0f);
        }

        /**
         * Puts both channels back to full level; the balance checkbox calls this before switching
         * between stereo and mono.
         */
        public void reset()
        {
            left = 1.0f;
            right = 1.0f;
        }
    }

    /**
     * Number of timer ticks, one per second, that the volume bar stays visible after the last
     * interaction.
     */
    public static final int CONTROLS_TIME_OUT = 5;
    private static final int DIALOG_WARN_DEVICE_MIC_SPEAKER = 1;
    public static final Logger l = new Logger(MicActivity.class);
    /**
     * Caption format for the gain button, so a gain of 32 shows as "32dB".
     */
    public static final String GAIN_FORMAT = "%ddB";
    /**
     * Static default that initVariables replaces with the localized string; the equalizer caption
     * and the saved custom level use it.
     */
    public static String TITLE_CUSTOM = "Custom";

    private Menu mMenu;
    /**
     * On-air state last reported by the service; the broadcast receiver falls back to it when an
     * update carries no status extra.
     */
    private boolean mOnAir;
    private MicrophoneServiceManager mServiceManager;
    private AudioManager mAudioManager;
    private QuickAction mQaGain;
    private QuickAction mQaAcoustics;

    private CheckableImageButton mChkSpeak;
    private CheckableImageButton mChkMic;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private InterstitialAd interstitialAd;
    private SeekBar mSeekVolume;

    private MySettings mMySettings;
    private boolean hackActionBarReset = true;
    /**
     * Sample encoding used both for probing recorder rates and for the temporary equalizer probe
     * track.
     */
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

    private boolean mBufferAuto = true;
    private int mBufferSize = this.mBufferSizeMin;
    private int mBufferSizeMin = 512;
    /**
     * Compared with 1 by isStereo; the balance checkbox writes it and it keys the cached list of
     * supported rates.
     */
    private int mChannelConfig = 0;
    /**
     * Input source, one of the MediaRecorder.AudioSource values chosen in the microphone popup.
     */
    private int mChannelIn = My.Default.CHANNEL_IN_DEFAULT;
    /**
     * Output stream type; it is also the stream whose system volume the volume bar and the
     * hardware volume keys change.
     */
    private int mChannelOut = AudioManager.STREAM_MUSIC;

    private ToolCheckBox mBtnTuner;
    private ToolButton mBtnSpeakers;
    private ToolButton mBtnRate;
    private ToolButton mBtnMics;
    private ToolButton mBtnEqualizer;
    private ToolButton mBtnGain;
    /**
     * When false, hideControls does nothing, so the volume bar stays visible.
     */
    private boolean mControlsAutoHide = true;
    /**
     * True while no countdown is running; showControls posts the timer only when this is set,
     * which keeps a single countdown alive.
     */
    public boolean mControlsHidden = true;
    /**
     * Remaining countdown ticks before the volume bar hides.
     */
    public int mControlsTime = 0;
    /**
     * Stays null when the equalizer probe fails or the platform is older than Gingerbread; the
     * equalizer button and band pushes are then skipped.
     */
    private EqualizerBands mEqBands = null;
    private String[] mEqPresets = null;
    private boolean mFocusAudioCallEnabled = true;
    private boolean mFocusAudioHeadsetEnabled = true;
    private boolean mFocusAudioMediaEnabled = false;
    private boolean mFocusAudioSpeakerphoneEnabled = false;
    private boolean mFragAuto = true;
    /**
     * Cached initial fragment size from the service; 0 means not fetched yet, and start and stop
     * reset it to 0 so the next read asks the service again.
     */
    private int mFragInitalSize = 0;
    /**
     * Gain on the gain popup's 0 to 100 scale; the saved value replaces this default in
     * initVariables.
     */
    private int mGain = 32;
    private Handler mHandler = new Handler();
    private QuickAction mQaEqualizer = null;

    /**
     * Turns the stored tuner value into a fragment size based on the service's initial fragment
     * size; the conversion itself is done by MySettings.
     */
    private int getFragmentSizeFromTunerValue()
    {
        return mMySettings.getFragmentSize(getFragmentInitalSize());
    }

    /**
     * Preset button: the view's tag holds the preset index, the service applies that preset and
     * returns the resulting bands, and these replace mEqBands, the popup sliders, the button
     * caption and the saved levels. A negative index or a null result leaves everything unchanged.
     */
    View.OnClickListener btnPresets_onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mEqBands != null)
            {
                // The tag must be a decimal number; a tag that is not numeric makes parseInt throw
                // NumberFormatException.
                int index = Integer.parseInt(v.getTag().toString());
                if (index >= 0)
                {
                    EqualizerBands presetBands = mServiceManager.seEqualizerPreset(index);
                    if (presetBands != null)
                    {
                        mEqBands = presetBands;
                        My.QAction.updateEqualizerLevels(MicActivity.this, mQaEqualizer, mEqBands);
                        setEqualzerIcon();
                        mMySettings.setEqualizerLevels(mEqBands);
                    }
                }
            }
        }
    };

    /**
     * Reset button: sets every band level to 0, sends the whole set to the service, updates the
     * popup and saves the flat levels.
     */
    View.OnClickListener btnResets_onClick = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            if (mEqBands != null)
            {
                for (EqualizerBand eq : mEqBands.bands)
                {
                    eq.level = 0;
                }
                mServiceManager.setEqualizerBands(mEqBands);
                My.QAction.updateEqualizerLevels(MicActivity.this, mQaEqualizer, mEqBands);
                // The title is changed after the levels so the button caption shows the "off"
                // string instead of the last preset name.
                mEqBands.title = getString(R.string.off);
                setEqualzerIcon();
                mMySettings.setEqualizerLevels(mEqBands);
            }
        }
    };

    /**
     * Acoustics popup is built once from the current stereo mode, swap flag and levels; later
     * opens rebuild its content only when updateUiThemeAndInteractions has flagged it, which
     * happens on a skin change. The other popup buttons follow the same build-once,
     * rebuild-when-flagged pattern.
     */
    View.OnClickListener buttonAcosticsToggle_OnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if (mQaAcoustics == null)
            {

                mQaAcoustics = My.QAction.initAcostics(
                        MicActivity.this,
                        isStereo(),
                        chkAcosticsBalance_onClick,
                        mSwapped,
                        chkAcosticsSwap_onClick,
                        mStereoVolume.left,
                        mStereoVolume.right,
                        seekAcosticsBar_OnLeftChangeListner,
                        seekAcosticsBar_OnRightChangeListner,
                        mMySkins
                );
            } else if (mQaAcoustics.updateNeeded())
            {
                My.QAction.updateAcostics(
                        MicActivity.this,
                        mQaAcoustics,
                        mStereoVolume.left,
                        mStereoVolume.right,
                        mMySkins
                );
                // Clears the flag so later opens reuse the popup until the next skin change.
                mQaAcoustics.setNeedUpdate(false);
            }
            mQaAcoustics.show(v);

        }

    };

    /**
     * The equalizer popup can only be built when bands exist; with mEqBands null it stays null and
     * the click does nothing.
     */
    View.OnClickListener buttonEqualizer_OnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if (mQaEqualizer == null)
            {
                if (mEqBands != null)
                {
                    mQaEqualizer = My.QAction.initEquallizer(MicActivity.this, mEqBands, seekEqualizer_OnChangeListner, mEqPresets, btnPresets_onClick, btnResets_onClick, mMySkins);
                }
            } else if (mQaEqualizer.updateNeeded())
            {
                if (mEqBands != null)
                {
                    My.QAction.updateEqualizer(MicActivity.this, mQaEqualizer, mEqBands, seekEqualizer_OnChangeListner, mEqPresets, mMySkins);
                    mQaEqualizer.setNeedUpdate(false);
                }

            }
            if (mQaEqualizer != null)
                mQaEqualizer.show(v);
        }
    };

    /**
     * Tuner popup starts from the stored tuner value and the auto flag; onConfigurationChanged
     * also flags it for a rebuild.
     */
    View.OnClickListener buttonFrag_OnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if (mQaFrag == null)
            {

                mQaFrag = My.QAction.initFrag(
                        MicActivity.this,
                        mTunerValue,
                        mFragAuto,
                        chkTuner_onClick,
                        npTuner_onValueChange
                );
            } else if (mQaFrag.updateNeeded())
            {
                // Unlike the other update calls, this one passes no skin, only the popup.
                My.QAction.updateFrag(
                        MicActivity.this,
                        mQaFrag
                );
                mQaFrag.setNeedUpdate(false);
            }
            mQaFrag.show(v);

        }

    };

    /**
     * The popup slider's maximum is 100 and it starts at the current gain.
     */
    View.OnClickListener buttonGain_OnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (mQaGain == null)
            {
                mQaGain = My.QAction.initGain(
                        MicActivity.this,
                        100,
                        mGain,
                        seekGainBar_OnChangeListner,
                        mMySkins
                );
            } else if (mQaGain.updateNeeded())
            {
                My.QAction.updateGain(
                        MicActivity.this,
                        mQaGain,
                        mMySkins
                );
                mQaGain.setNeedUpdate(false);
            }
            mQaGain.show(v);

        }
    };

    /**
     * The item listener is attached only when the popup is first built; later rebuilds reuse the
     * same popup object, so the listener stays attached.
     */
    View.OnClickListener buttonMics_OnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {


            if (mQaMics == null)
            {
                mQaMics = My.QAction.initChannelIn(
                        MicActivity.this,
                        mMySkins
                );
                mQaMics.setOnActionItemClickListener(mQaMics_OnActionItemClick);
            } else if (mQaMics.updateNeeded())
            {
                My.QAction.updateChannelIn(
                        MicActivity.this,
                        mQaMics,
                        mMySkins
                );
                mQaMics.setNeedUpdate(false);
            }
            mQaMics.show(v);

        }
    };
    /**
     * The popup fields stay null until their button is first clicked, which is why
     * onConfigurationChanged and updateUiThemeAndInteractions check them for null.
     */
    private QuickAction mQaFrag;

    /**
     * Rate popup lists only the rates in mSupportedList found at startup; its item action id is
     * the rate in Hz itself.
     */
    View.OnClickListener buttonRate_OnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if (mQaHzs == null)
            {
                mQaHzs = My.QAction.initRate(
                        MicActivity.this,
                        mSupportedList,
                        mMySkins
                );
                mQaHzs.setOnActionItemClickListener(mQaHzs_OnActionItemClick);
            } else if (mQaHzs.updateNeeded())
            {
                My.QAction.updateRate(
                        MicActivity.this,
                        mQaHzs,
                        mMySkins
                );
                mQaHzs.setNeedUpdate(false);
            }
            mQaHzs.show(v);

        }

    };


    /**
     * Speaker popup offers the output stream types; choosing one also moves the volume bar to that
     * stream's volume.
     */
    View.OnClickListener buttonSpeakers_OnClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            if (mQaSpeakers == null)
            {
                mQaSpeakers = My.QAction.initChannelOut(
                        MicActivity.this,
                        mMySkins
                );
                mQaSpeakers.setOnActionItemClickListener(mQaSpeakers_OnActionItemClick);

            } else if (mQaSpeakers.updateNeeded())
            {
                My.QAction.updateChannelOut(
                        MicActivity.this,
                        mQaSpeakers,
                        mMySkins
                );
                mQaSpeakers.setNeedUpdate(false);
            }
            mQaSpeakers.show(v);

        }


    };

    /**
     * Balance checkbox switches between stereo and mono, sends the levels and the channel
     * configuration to the service, and saves both.
     */
    View.OnClickListener chkAcosticsBalance_onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean isStereo = ((CheckBox) v).isChecked();
            // Both levels go back to 1.0 before anything is sent, so any earlier balance setting
            // is lost on each switch.
            mStereoVolume.reset();

            // 1 = stereo, 0 = mono
            if (isStereo)
            {
                mChannelConfig = 1;
            } else
            {
                mChannelConfig = 0;
            }

            mServiceManager.setStereoVolume(mStereoVolume.left, mStereoVolume.right, mSwapped);
            mServiceManager.setChannelConfig(mChannelConfig);
            setAcosticsIcon();
            mMySettings.setChannelConfig(mChannelConfig);
            mMySettings.setVolumeLeft(mStereoVolume.left);
            mMySettings.setVolumeRight(mStereoVolume.right);

        }
    };
    /**
     * Sample rate in Hz; the saved setting replaces this default in initVariables.
     */
    private int mSampleRate = My.RATE.HZ_44100;

    /**
     * Swap checkbox flips the stored levels as well as the flag, so each slider keeps the level
     * that now plays on its side: left 0.3 and right 1.0 become left 1.0 and right 0.3. The popup
     * sliders are moved to match.
     */
    View.OnClickListener chkAcosticsSwap_onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            CheckBox cb = (CheckBox) v;
            mSwapped = cb.isChecked();

            mStereoVolume.swap();
            mServiceManager.setStereoVolume(mStereoVolume.left, mStereoVolume.right, mSwapped);
            mMySettings.setVolumeLeft(mStereoVolume.left);
            mMySettings.setVolumeRight(mStereoVolume.right);

            My.QAction.updateSeekAcostics(
                    MicActivity.this,
                    mQaAcoustics,
                    cb.isChecked(),
                    mStereoVolume.left,
                    mStereoVolume.right
            );
            mMySettings.setAcosticsSwap(mSwapped);
        }
    };

    /**
     * Auto mode uses the service's initial fragment size unchanged; manual mode uses the size
     * worked out from the tuner value.
     */
    View.OnClickListener chkTuner_onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean isAuto = ((CheckBox) v).isChecked();
            if (isAuto)
                mServiceManager.setFragmentSize(getFragmentInitalSize());
            else
                mServiceManager.setFragmentSize(getFragmentSizeFromTunerValue());

            mFragAuto = isAuto;
            setTunerIcon();
            mMySettings.setFragAuto(isAuto);
        }
    };

    private List<Integer> mSupportedList;
    private int mSkinId = R.drawable.mic_white;
    private QuickAction mQaSpeakers;
    private QuickAction mQaMics;
    private QuickAction mQaHzs;
    private ToolCheckBox mBtnAcostics;

    /**
     * Speak toggle: checked starts the microphone, unchecked stops it.
     */
    View.OnClickListener mSpeak_onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            CheckableImageButton cb = (CheckableImageButton) v;
            if (cb.isChecked())
                MicActivity.this.start();
            else
                MicActivity.this.stop();

            // The mic image follows the speak button, showing mic_off while it is checked and
            // mic_on otherwise.
            if (mChkSpeak.isChecked())
                mChkMic.setImageResource(R.drawable.mic_off);
            else
                mChkMic.setImageResource(R.drawable.mic_on);
        }
    };
    /**
     * Created in initVariables, so it is null until onCreate has run.
     */
    private Volume mStereoVolume = null;
    /**
     * Stored offset of the tuner picker: picker value minus 99.
     */
    private int mTunerValue = 0;

    /**
     * The action id of each rate item is the sample rate in Hz, so it is stored and sent as is.
     */
    QuickAction.OnActionItemClickListener mQaHzs_OnActionItemClick = new QuickAction.OnActionItemClickListener()
    {

        @Override
        public void onItemClick(QuickAction source, int pos, int actionId)
        {
            mSampleRate = actionId;
            mServiceManager.setSampleRate(actionId);
            mMySettings.setSampleRate(actionId);
            setSampleRateIcon();

        }
    };

    NumberPicker.OnValueChangeListener npTuner_onValueChange = new NumberPicker.OnValueChangeListener()
    {
        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue)
        {
            // Shifts the picker value so 99 means no offset: picker 99 gives 0, 100 gives 1 and 0
            // gives -99.
            mTunerValue = newValue - 99;
            mMySettings.setTunerValue(mTunerValue);
            mServiceManager.setFragmentSize(getFragmentSizeFromTunerValue());
        }
    };

    /**
     * Keeps both on-air buttons in step with the service: only intents that pass
     * BundleScrubber.scrub and carry ACTION_MICROPHONE_UPDATE are used, and a missing status extra
     * falls back to mOnAir.
     */
    BroadcastReceiver microphoneService_onUpdate = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent data)
        {
            if (BundleScrubber.scrub(data, true))
            {
                if (data.getAction().equals(My.KEYS.ACTION_MICROPHONE_UPDATE))
                {
                    // The buttons are null until initViews has run, so updates that arrive earlier
                    // are dropped.
                    if (mChkSpeak != null)
                    {
                        mChkSpeak.setChecked(data.getBooleanExtra(My.KEYS.PARAM_UPDATE_STATUS, mOnAir));
                        mChkMic.setChecked(data.getBooleanExtra(My.KEYS.PARAM_UPDATE_STATUS, mOnAir));
                    }
                }
            }
        }
    };

    /**
     * Runs once the service is reachable, either as the manager's bound callback or posted 500 ms
     * after onResume. It only ever checks the buttons, never unchecks them, then pushes any
     * changed focus settings.
     */
    private Runnable onServiceBound = new Runnable()
    {
        @Override
        public void run()
        {
            mOnAir = mServiceManager.onAir();
            if (mOnAir && mChkSpeak != null)
            {
                mChkSpeak.setChecked(mOnAir);
                mChkMic.setChecked(mOnAir);
            }
            updateFocusSetting();
        }
    };

    /**
     * Compares each of the four audio-focus flags in settings with its cached field and sends only
     * the ones that changed, so a change made in the settings screen reaches the service on
     * return.
     */
    private void updateFocusSetting()
    {
        boolean focusAudioCallEnabled = mMySettings.getFocusAudioCall();
        if (focusAudioCallEnabled != mFocusAudioCallEnabled)
        {
            mFocusAudioCallEnabled = focusAudioCallEnabled;
            mServiceManager.setFocusAudioCall(focusAudioCallEnabled);
        }

        boolean focusAudioMediaEnabled = mMySettings.getFocusAudioMedia();
        if (focusAudioMediaEnabled != mFocusAudioMediaEnabled)
        {
            mFocusAudioMediaEnabled = focusAudioMediaEnabled;
            mServiceManager.setFocusAudioMedia(focusAudioMediaEnabled);
        }

        boolean focusAudioHeadsetEnabled = mMySettings.getFocusAudioHeadset();
        if (focusAudioHeadsetEnabled != mFocusAudioHeadsetEnabled) {
            mFocusAudioHeadsetEnabled = focusAudioHeadsetEnabled;
            mServiceManager.setFocusAudioHeadset(focusAudioHeadsetEnabled);
        }

        boolean focusAudioSpeakerphoneEnabled = mMySettings.getFocusAudioSpeaker();
        if (focusAudioSpeakerphoneEnabled != mFocusAudioSpeakerphoneEnabled) {
            mFocusAudioSpeakerphoneEnabled = focusAudioSpeakerphoneEnabled;
            mServiceManager.setFocusAudioSpeakerphone(focusAudioSpeakerphoneEnabled);
        }
    }

    /**
     * Maps the chosen menu id to an input source; any id not listed gets
     * My.Default.CHANNEL_IN_DEFAULT.
     */
    QuickAction.OnActionItemClickListener mQaMics_OnActionItemClick = new QuickAction.OnActionItemClickListener()
    {

        @Override
        public void onItemClick(QuickAction source, int pos, int actionId)
        {

            switch (actionId)
            {
                // Although default comes first, Java still tries every case label before falling
                // back to it.
                default:
                    mChannelIn = My.Default.CHANNEL_IN_DEFAULT;
                    break;
                case R.id.line_in_mic:
                    mChannelIn = MediaRecorder.AudioSource.MIC;
                    break;
                case R.id.line_in_call:
                    mChannelIn = MediaRecorder.AudioSource.VOICE_CALL;
                    break;
                case R.id.line_in_camcorder:
                    mChannelIn = MediaRecorder.AudioSource.CAMCORDER;
                    break;
                case R.id.line_in_voice:
                    mChannelIn = MediaRecorder.AudioSource.VOICE_RECOGNITION;
                    break;

            }

            mServiceManager.setChannelIn(mChannelIn);
            mMySettings.setChannelIn(mChannelIn);
            setChannelInIcon();

        }
    };

    /**
     * Maps the chosen menu id to an output stream type; any id not listed gets STREAM_SYSTEM.
     */
    QuickAction.OnActionItemClickListener mQaSpeakers_OnActionItemClick = new QuickAction.OnActionItemClickListener()
    {
        @Override
        public void onItemClick(QuickAction source, int pos, int actionId)
        {

            switch (actionId)
            {
                default:
                    mChannelOut = AudioManager.STREAM_SYSTEM;
                    break;
                case R.id.line_out_voice:
                    mChannelOut = AudioManager.STREAM_VOICE_CALL;
                    break;
                case R.id.line_out_music:
                    mChannelOut = AudioManager.STREAM_MUSIC;
                    break;
                case R.id.line_out_alarm:
                    mChannelOut = AudioManager.STREAM_ALARM;
                    break;
                case R.id.line_out_ring:
                    mChannelOut = AudioManager.STREAM_RING;
                    break;
                case R.id.line_out_notification:
                    mChannelOut = AudioManager.STREAM_NOTIFICATION;
                    break;
            }

            mServiceManager.setChannelOut(mChannelOut);
            // Passing false ignores the saved volume and reads the new stream's actual system
            // volume into the bar.
            updateStreamVolume(mChannelOut, false);
            mMySettings.setChannelOut(mChannelOut);
            setChannelOutIcon();

        }
    };

    /**
     * Left acoustics slider: progress is tenths of full level, and only user drags are applied, so
     * setting the slider's position from code does not send a value back.
     */
    SeekBar.OnSeekBarChangeListener seekAcosticsBar_OnLeftChangeListner = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser)
            {
                mStereoVolume.setVolumeLeft(progress);
                mMySettings.setVolumeLeft(mStereoVolume.left);
                l.d(String.format("OnLeftChange(), left(%f))", mStereoVolume.left));
                mServiceManager.setStereoVolume(mStereoVolume.left, mStereoVolume.right, mSwapped);


            }
        }
    };

    /**
     * Right acoustics slider, handled the same way as the left one.
     */
    SeekBar.OnSeekBarChangeListener seekAcosticsBar_OnRightChangeListner = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {


        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser)
            {
                mStereoVolume.setVolumeRight(progress);
                mMySettings.setVolumeRight(mStereoVolume.right);
                l.d(String.format("OnRightChange(), right(%f))", mStereoVolume.right));
                mServiceManager.setStereoVolume(mStereoVolume.left, mStereoVolume.right, mSwapped);

            }
        }
    };

    /**
     * Equalizer slider: a user drag sends the band level to the service, copies it into mEqBands,
     * switches the caption to the custom title and saves it under that title.
     */
    SeekBar.OnSeekBarChangeListener seekEqualizer_OnChangeListner = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            if (fromUser)
            {

                // Each slider's view id is one more than its band index, so id 1 controls band 0.
                int band = seekBar.getId() - 1;
                mServiceManager.setEqualizerBand(
                        band,
                        progress
                );
                if (mEqBands != null)
                {
                    // Band levels are stored as short, so the progress value is narrowed to fit.
                    mEqBands.bands.get(band).level = (short) progress;
                    mEqBands.title = TITLE_CUSTOM;
                }
                setEqualzerIcon();
                mMySettings.setEqualizerLevel(TITLE_CUSTOM, band, progress);

                l.v(String.format(
                                "band(%d), level(%d))",
                                band,
                                progress
                        )
                );

            }
        }
    };

    /**
     * Gain slider: every progress change, from the user or from code, goes to the service and is
     * saved.
     */
    SeekBar.OnSeekBarChangeListener seekGainBar_OnChangeListner = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {


        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {


            // The service gets the new gain before it is stored and shown on the button.
            mServiceManager.setGain(progress);
            mGain = progress;
            mMySettings.setGain(mGain);
            setGainIcon();

        }
    };

    /**
     * Whether the left and right outputs are swapped; it is sent with every stereo volume update.
     */
    boolean mSwapped;

    /**
     * Volume bar: starting, stopping or moving the slider restarts the countdown, and the progress
     * is written straight into the system volume of the current output stream.
     */
    SeekBar.OnSeekBarChangeListener seekVolume_OnChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            mControlsTime = CONTROLS_TIME_OUT;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {

            mControlsTime = CONTROLS_TIME_OUT;

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {


            mControlsTime = CONTROLS_TIME_OUT;
            mAudioManager.setStreamVolume(
                    mChannelOut,
                    progress,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
            );

            // Saved so that onResume can put the bar back at this level.
            mMySettings.setVolume(progress);

        }
    };

    public static final int ONE_SECOND = 1000;
    /**
     * Countdown on the main handler: each tick lowers mControlsTime by one and posts itself again,
     * until it finds 0 and hides the bar. Starting from 5, ticks leave 4, 3, 2, 1 and 0, and the
     * sixth tick, about six seconds in, hides the bar. With auto-hide off the countdown still ends
     * and the bar stays visible.
     */
    private Runnable timer = new Runnable()
    {
        @Override
        public void run()
        {
            if (mControlsTime <= 0)
                hideControls();
            else
            {
                mControlsTime--;
                mHandler.postDelayed(timer, ONE_SECOND);
            }
        }
    };
    private ImageView skin;
    private RelativeLayout ll_Ad_Progress;

    /**
     * Stereo means a channel configuration of exactly 1; any other value counts as mono.
     */
    public boolean isStereo()
    {
        return mChannelConfig == 1;
    }

    /**
     * Probes each standard rate for the current channel mode by opening an AudioRecord on the
     * default source with twice the minimum buffer. A rate is kept only if the recorder reaches
     * STATE_INITIALIZED. The recorder is released in finally whether or not it worked, and
     * exceptions are logged and that rate skipped, so the list can be empty.
     */
    private List<Integer> getValidSampleRates()
    {
        int channelConfig = isStereo() ?
                AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;

        List<Integer> list = new ArrayList<Integer>();

        int[] standardRates = new int[]{
                My.RATE.HZ_8000,
                My.RATE.HZ_11025,
                My.RATE.HZ_16000,
                My.RATE.HZ_22050,
                My.RATE.HZ_32000,
                My.RATE.HZ_44100,
                My.RATE.HZ_48000
        };

        for (int i = 0; i < standardRates.length; i++)
        {
            int rate = standardRates[i];
            int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, mAudioFormat);
            // getMinBufferSize returns a negative error code for unsupported settings, so this
            // check skips those rates without building a recorder.
            if (bufferSize > 0)
            {
                AudioRecord ar = null;
                try
                {
                    ar = new AudioRecord(My.Default.CHANNEL_IN_DEFAULT, rate, channelConfig,
                            AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
                    // Construction can succeed without the device accepting the settings; the
                    // state check catches that case.
                    if (ar.getState() == AudioRecord.STATE_INITIALIZED)
                    {
                        list.add(rate);
                    }
                } catch (Exception e)
                {
                    l.printStackTrace(e);
                } finally
                {
                    if (ar != null)
                        ar.release();
                    ar = null;
                }
            }

        }
        return list;
    }

    /**
     * Fetches the initial fragment size from the service on first use and caches it; a returned 0
     * is not cached, so the next call asks again.
     */
    public int getFragmentInitalSize()
    {
        if (mFragInitalSize == 0)
            return mFragInitalSize = mServiceManager.getFragmentInitalSize();
        return mFragInitalSize;
    }

    /**
     * Hides the volume bar and zeroes the countdown; it is called from the timer once the count
     * runs out.
     */
    public void hideControls()
    {
        if (mControlsAutoHide)
        {
            mControlsHidden = true;
            mSeekVolume.setVisibility(View.INVISIBLE);
            mControlsTime = 0;
        }
    }

    /**
     * Copies saved settings into the fields. It must run after mMySettings exists and before
     * initViews, because the icon setters read these fields.
     */
    private void initVariables()
    {
        TITLE_CUSTOM = getString(R.string.equalizer_custom);



        mChannelConfig = mMySettings.getChannelConfig();

        mSupportedList = mMySettings.getSupportedRates (mChannelConfig);
        // With no cached list for this channel mode, the hardware is probed once and the result
        // saved, so later launches skip the probe.
        if (mSupportedList == null || mSupportedList.size() == 0)
        {
            mSupportedList = getValidSampleRates();
            mMySettings.setSupportedRates(mSupportedList, mChannelConfig);
        }

        mStereoVolume = new Volume();
        mStereoVolume.left = mMySettings.getVolumeLeft();
        mStereoVolume.right = mMySettings.getVolumeRight();

        mSwapped = mMySettings.getAcosticsSwap();

        mGain = mMySettings.getGain();
        mSampleRate = mMySettings.getSampleRate();

        mChannelIn = mMySettings.getChannelIn();
        mChannelOut = mMySettings.getChannelOut();

        mBufferAuto = mMySettings.getBufferAuto();
        mBufferSize = mMySettings.getBufferSize();
        mFragAuto = mMySettings.getFragAuto();
        mTunerValue = mMySettings.getTunerValue();

        // The equalizer probe opens a track with mSampleRate and mChannelOut, so it must come
        // after those are loaded.
        initEqualizerBands();

        mFocusAudioCallEnabled = mMySettings.getFocusAudioCall();

        mFocusAudioMediaEnabled = mMySettings.getFocusAudioMedia();

        mFocusAudioHeadsetEnabled = mMySettings.getFocusAudioHeadset();

        mFocusAudioSpeakerphoneEnabled = mMySettings.getFocusAudioSpeaker();

        mControlsAutoHide = mMySettings.getAutoHideControls();
    }

    /**
     * An equalizer needs a playing audio session, so this builds a temporary stereo AudioTrack at
     * the saved rate and stream, starts it, attaches EqualizerHelper, reads the presets and bands
     * and lays the saved levels over them. The finally block always releases the helper and the
     * track. Any exception leaves both results null, which hides the equalizer features.
     */
    public void initEqualizerBands()
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {


            EqualizerHelper tmpHelper = null;
            AudioTrack tmpAudioTrack = null;
            try
            {


                //create audioTrack
                int bufferSizeInBytes;

                bufferSizeInBytes = AudioTrack.getMinBufferSize(
                        mSampleRate,
                        AudioFormat.CHANNEL_OUT_STEREO,
                        mAudioFormat
                );

                // The early return still runs the finally block, which has nothing to release yet,
                // and leaves mEqBands and mEqPresets as they were.
                if (bufferSizeInBytes <= 0)
                    return;

                tmpAudioTrack = new AudioTrack(
                        mChannelOut,
                        mSampleRate,
                        AudioFormat.CHANNEL_OUT_STEREO,
                        mAudioFormat,
                        bufferSizeInBytes * 2,
                        AudioTrack.MODE_STREAM
                );
                tmpAudioTrack.play();

                tmpHelper = new EqualizerHelper();
                tmpHelper.init(tmpAudioTrack);

                mEqPresets = tmpHelper.getEqualizerPresets();
                mEqBands = tmpHelper.getEqualizerBands(null, null);

                // The device supplies the band layout, and MySettings overlays the levels saved
                // from earlier sessions.
                if (mEqBands != null)
                    mEqBands = mMySettings.getEqualizerLevels(this, mEqBands);

            } catch (Exception ex)
            {
                mEqBands = null;
                mEqPresets = null;
                l.printStackTrace(ex);
            } finally
            {
                if (tmpHelper != null)
                {
                    tmpHelper.release();
                }

                if (tmpAudioTrack != null)
                {
                    // stop is called only on an initialized track, because stop on an
                    // uninitialized AudioTrack throws IllegalStateException.
                    if (tmpAudioTrack.getState() == AudioTrack.STATE_INITIALIZED)
                        tmpAudioTrack.stop();
                    tmpAudioTrack.release();
                }
            }

        }

    }

    /**
     * Looks up each tool button, attaches its click listener and keeps the reference that the icon
     * setters use; each setter runs right after its field is assigned.
     */
    private void initViews()
    {

        skin = findViewById(R.id.skin);
        skin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SkinActivity.show(MicActivity.this);
            }
        });



        ToolButton btnGain = findViewById(R.id.button_gain);
        btnGain.setTitle("Gain");
        btnGain.setOnClickListener(buttonGain_OnClick);
        mBtnGain = btnGain;
        setGainIcon();

        ToolCheckBox btnAcostics = findViewById(R.id.button_acostics);
        btnAcostics.setTitle("Phonic");
        btnAcostics.setOnClickListener(buttonAcosticsToggle_OnClick);
        mBtnAcostics = btnAcostics;
        setAcosticsIcon();

        // When skipped, mBtnEqualizer stays null; the other callers reach setEqualzerIcon only
        // with a non-null mEqBands or from the equalizer popup, which is built only when bands
        // exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && mEqBands != null)
        {
            ToolButton btnEqualizer = findViewById(R.id.button_equalizer);
            btnEqualizer.setTitle("Equalizer");
            btnEqualizer.setOnClickListener(buttonEqualizer_OnClick);
            btnEqualizer.setContentEllipsize(TextUtils.TruncateAt.END);
            btnEqualizer.setVisibility(View.VISIBLE);
            mBtnEqualizer = btnEqualizer;
            setEqualzerIcon();
        }

        ToolButton btnRate = findViewById(R.id.button_rate);
        btnRate.setOnClickListener(buttonRate_OnClick);
        mBtnRate = btnRate;
        setSampleRateIcon();

        ToolButton btnMics = findViewById(R.id.button_mics);
        btnMics.setOnClickListener(buttonMics_OnClick);
        mBtnMics = btnMics;

        setChannelInIcon();

        ToolButton btnSpeakers = findViewById(R.id.button_speakers);
        btnSpeakers.setOnClickListener(buttonSpeakers_OnClick);
        mBtnSpeakers = btnSpeakers;
        setChannelOutIcon();

        ToolCheckBox btnTuner = findViewById(R.id.button_tuner);
        btnTuner.setOnClickListener(buttonFrag_OnClick);
        mBtnTuner = btnTuner;
        setTunerIcon();

        CheckableImageButton btnOnAir = findViewById(R.id.button_speak);
        btnOnAir.setOnClickListener(mSpeak_onClick);

        // The mic image button forwards to the speak button's click, so both controls share one
        // start and stop path; any exception from that click is discarded.
        CheckableImageButton btnMicOnOff = findViewById(R.id.mic_on_off);
        btnMicOnOff.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                try {
                    mChkSpeak.performClick();
                }catch (Exception ignored){}
            }
        });

        // The receiver, onServiceBound and onResume use these two references.
        mChkMic = btnMicOnOff;
        mChkSpeak = btnOnAir;



        // Shows an on-air state that is already known at this point; otherwise the buttons keep
        // their default.
        if (mOnAir)
        {
            btnOnAir.setChecked(mOnAir);
            btnMicOnOff.setChecked(mOnAir);
        }

        // mSeekVolume must be set here because onResume calls updateStreamVolume and showControls,
        // which both use it.
        SeekBar seekVolme = findViewById(R.id.seek_volume);

        seekVolme.setOnSeekBarChangeListener(seekVolume_OnChangeListener);

        mSeekVolume = seekVolme;

    }

    /**
     * Returns RESULT_OK and finishes, so the onPause that follows sees isFinishing as true.
     */
    @Override
    public void onBackPressed()
    {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Closes every popup that exists; only the tuner popup is also flagged so its next open
     * rebuilds it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);


        if (mQaGain != null)
            mQaGain.dismiss();

        if (mQaAcoustics != null)
            mQaAcoustics.dismiss();

        if (mQaEqualizer != null)
            mQaEqualizer.dismiss();

        if (mQaHzs != null)
            mQaHzs.dismiss();

        if (mQaMics != null)
            mQaMics.dismiss();

        if (mQaSpeakers != null)
            mQaSpeakers.dismiss();

        if (mQaFrag != null)
        {
            mQaFrag.dismiss();
            mQaFrag.setNeedUpdate(true);
        }


    }

    /**
     * Order matters: the service manager and settings must exist before initVariables, and the
     * variables must be loaded before initViews draws the buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mic);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // onServiceBound is given to the manager as the callback for a completed bind.
        mServiceManager = new MicrophoneServiceManager(this, onServiceBound);

        mMySettings = new MySettings(this);
        mMySkins = new MySkins(this);

        initVariables();
        initViews();

    }

    private MySkins mMySkins;

    /**
     * Only DIALOG_WARN_DEVICE_MIC_SPEAKER is built here; every other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dialog = null;
        switch (id)
        {
            case DIALOG_WARN_DEVICE_MIC_SPEAKER:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                        .setMessage("Boom!").create();
            break;
            default:
                return super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The menu is kept so updateMenus can reach it later.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.activity_mic, menu);
        mMenu = menu;
        updateMenus();


        return true;
    }


    /**
     * Opens the settings screen; changes made there take effect through updateFocusSetting and
     * updateUiThemeAndInteractions when onResume runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_settings:
                SettingsActivity.show(this);
            break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Saves settings and skins, stops the countdown, stops listening for service updates and
     * unbinds.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        mMySettings.commit();
        mMySkins.commit();
        mHandler.removeCallbacks(timer);
        // The countdown is gone, so showControls in onResume must post it again.
        mControlsHidden = true;

        unregisterReceiver(microphoneService_onUpdate);

        // The on-air state is read before unbinding so the decision below uses the service's
        // answer.
        boolean onAir = mServiceManager.onAir();
        mServiceManager.unBind(this);

        // The microphone is shut down only when the screen is closing and nothing is on air, so
        // live audio keeps running after the user leaves.
        if (isFinishing() && !onAir) mServiceManager.killMicrophone(this);


    }

    /**
     * Starts listening for service broadcasts, binds, then refreshes the volume bar, the skin and
     * tool buttons, and shows the controls.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

            IntentFilter filter = new IntentFilter(My.KEYS.ACTION_MICROPHONE_UPDATE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            registerReceiver(microphoneService_onUpdate, filter);

            // When bind returns true the buttons are cleared and focus settings pushed; otherwise
            // onServiceBound runs 500 ms later on the speak button's message queue.
            if (mServiceManager.bind(this))
            {
                mChkSpeak.setChecked(false);
                mChkMic.setChecked(false);
                updateFocusSetting();
            } else
            {
                mChkSpeak.postDelayed(onServiceBound, 500L);
            }

            // Passing true prefers the saved volume and falls back to the stream's current volume.
            updateStreamVolume(mChannelOut, true);
            updateMenus();
            updateUiThemeAndInteractions();
            showControls();

    }

    /**
     * Any touch that no child view handles brings the volume bar back and restarts its countdown.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        showControls();
        return super.onTouchEvent(event);
    }

    /**
     * Shows the acoustics button only when the toolbox setting allows it; its checked state and
     * caption follow stereo or mono.
     */
    public void setAcosticsIcon()
    {
        if (mMySettings.getToolBoxAcostics())
        {
            mBtnAcostics.setVisibility(View.VISIBLE);
            boolean isStereo = isStereo();
            mBtnAcostics.setIcon(mMySkins.getAcoustics());
            mBtnAcostics.setChecked(isStereo);
            mBtnAcostics.setContent(isStereo ? R.string.acostics_on : R.string.acostics_off);
        } else mBtnAcostics.setVisibility(View.GONE);


    }

    /**
     * Shows the microphone button only when the toolbox setting allows it, with the icon and label
     * of the current input source; unknown sources show the default ones.
     */
    public void setChannelInIcon()
    {
        if (mMySettings.getToolBoxChannelIn())
        {

            mBtnMics.setVisibility(View.VISIBLE);
            int icon = 0;

            int resId = 0;
            switch (mChannelIn)
            {
                default:
                    resId = R.string.line_in_default;
                    icon = mMySkins.getDefault();
                    break;
                case MediaRecorder.AudioSource.MIC:
                    resId = R.string.line_in_mic;
                    icon = mMySkins.getMic();
                    break;
                case MediaRecorder.AudioSource.VOICE_CALL:
                    resId = R.string.line_in_call;
                    icon = mMySkins.getCall();
                    break;
                case MediaRecorder.AudioSource.CAMCORDER:
                    resId = R.string.line_in_camcorder;
                    icon = mMySkins.getCam();
                    break;
                case MediaRecorder.AudioSource.VOICE_RECOGNITION:
                    resId = R.string.line_in_voice;
                    icon = mMySkins.getVoiceIn();
                    break;
            }

            mBtnMics.setIcon(icon);
            mBtnMics.setContent(resId);
        } else mBtnMics.setVisibility(View.GONE);

    }

    /**
     * Shows the speaker button only when the toolbox setting allows it, with the icon and label of
     * the current output stream.
     */
    public void setChannelOutIcon()
    {
        if (mMySettings.getToolBoxChannelOut())
        {
            mBtnSpeakers.setVisibility(View.VISIBLE);
            int icon;
            int resId;
            switch (mChannelOut)
            {
                case AudioManager.STREAM_SYSTEM:
                    resId = R.string.line_out_system;
                    icon = mMySkins.getSystem();
                    break;

                // Besides STREAM_MUSIC itself, any stream type not listed also shows the music
                // label and icon.
                default:
                    resId = R.string.line_out_music;
                    icon = mMySkins.getMusic();
                    break;
                case AudioManager.STREAM_ALARM:
                    resId = R.string.line_out_alarm;
                    icon = mMySkins.getAlarm();
                    break;
                case AudioManager.STREAM_RING:
                    resId = R.string.line_out_ring;
                    icon = mMySkins.getRing();
                    break;
                case AudioManager.STREAM_NOTIFICATION:
                    resId = R.string.line_out_notification;
                    icon = mMySkins.getNotifi();
                    break;
                case AudioManager.STREAM_VOICE_CALL:
                    resId = R.string.line_out_voice;
                    icon = mMySkins.getVoiceOut();
                    break;
            }

            mBtnSpeakers.setIcon(icon);
            mBtnSpeakers.setContent(resId);
        } else mBtnSpeakers.setVisibility(View.GONE);

    }

    /**
     * The caption is the equalizer title: a preset name, the custom title or the "off" string.
     */
    public void setEqualzerIcon()
    {
        if (mMySettings.getToolBoxEqualizer())
        {

            mBtnEqualizer.setVisibility(View.VISIBLE);
            mBtnEqualizer.setIcon(mMySkins.getEqualizer());

            if (mEqBands != null)
            {

                mBtnEqualizer.setContent(mEqBands.title);
            }
        } else mBtnEqualizer.setVisibility(View.GONE);

    }

    /**
     * Shows the gain button only when the toolbox setting allows it, captioned with GAIN_FORMAT.
     */
    public void setGainIcon()
    {
        if (mMySettings.getToolBoxGain())
        {

            mBtnGain.setVisibility(View.VISIBLE);
            mBtnGain.setIcon(mMySkins.getGain());
            mBtnGain.setContent(String.format(GAIN_FORMAT, mGain));
        } else mBtnGain.setVisibility(View.GONE);

    }

    /**
     * Shows the rate button only when the toolbox setting allows it.
     */
    public void setSampleRateIcon()
    {
        if (mMySettings.getToolBoxRate())
        {
            mBtnRate.setVisibility(View.VISIBLE);
            mBtnRate.setIcon(mMySkins.getRate());
            // Integer division drops the fraction: 44100 shows "44KHz", 22050 shows "22KHz" and
            // 11025 shows "11KHz".
            mBtnRate.setContent(new StringBuilder().append(mSampleRate / 1000).append("KHz").toString());
        } else mBtnRate.setVisibility(View.GONE);

    }

    public void setTunerIcon()
    {
       if (mMySettings.getToolBoxTuner())
       {
           mBtnTuner.setVisibility(View.VISIBLE);
           mBtnTuner.setIcon(mMySkins.getFrag());
           mBtnTuner.setChecked(mFragAuto);
           mBtnTuner.setContent(mFragAuto ? R.string.tuner_on : R.string.tuner_off);
       }else mBtnTuner.setVisibility(View.GONE);

    }

    /**
     * Restarts the countdown every time, but posts the timer only when the bar was hidden, so
     * calls while it is visible just extend the time.
     */
    public void showControls()
    {
        mControlsTime = CONTROLS_TIME_OUT;
        if (mControlsHidden)
        {
            mControlsHidden = false;
            mSeekVolume.setVisibility(View.VISIBLE);
            mHandler.postDelayed(timer, ONE_SECOND);
        }
    }

    /**
     * Sends every stored setting to the service before startMicrophone, so the service starts with
     * exactly what the screen shows.
     */
    private void start()
    {
        // Clearing the cache makes the fragment size below use a fresh initial size from the
        // service.
        mFragInitalSize = 0;

        mServiceManager.setChannelConfig(mChannelConfig);

        mServiceManager.setStereoVolume(mStereoVolume.left, mStereoVolume.right, mSwapped);
        // The stream volume comes from the volume bar's current position.
        mServiceManager.setStreamVolume(mSeekVolume.getProgress());
        mServiceManager.setSampleRate(mSampleRate);
        mServiceManager.setChannelIn(mChannelIn);
        mServiceManager.setChannelOut(mChannelOut);
        mServiceManager.setGain(mGain);

        mServiceManager.setBufferAuto(mBufferAuto);
        mServiceManager.setBufferSize(mBufferSize);
        mServiceManager.setFragAuto(mFragAuto);
        mServiceManager.setFragmentSize(getFragmentSizeFromTunerValue());
        mServiceManager.setFocusAudioCall(mFocusAudioCallEnabled);
        mServiceManager.setFocusAudioMedia(mFocusAudioMediaEnabled);
        mServiceManager.setFocusAudioHeadset(mFocusAudioHeadsetEnabled);
        mServiceManager.setFocusAudioSpeakerphone(mFocusAudioSpeakerphoneEnabled);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && mEqBands != null)
        {

            // Each stored band level is sent with its band index.
            for (EqualizerBand eq : mEqBands.bands)
            {
                mServiceManager.setEqualizerBand(eq.band, eq.level);
            }

        }

        mServiceManager.startMicrophone();
    }

    /**
     * Stops the microphone and clears the cached fragment size so the next start reads it again.
     */
    private void stop()
    {
        mServiceManager.stopMicrophone();
        mFragInitalSize = 0;

    }

    private void updateMenus()
    {
    }

    /**
     * When update is true the saved volume is used if present (-1 means none); a negative value
     * falls back to the stream's current volume, which is then saved. setProgress also runs
     * seekVolume_OnChangeListener when the value changes, so a saved level is written back to the
     * system stream.
     */
    public void updateStreamVolume(int streamType, boolean update)
    {

        int progress = -1;


        AudioManager am = mAudioManager;
        SeekBar seek = mSeekVolume;
        if (update)
            progress = mMySettings.getVolume(-1);
        if (progress < 0)
        {
            progress = am.getStreamVolume(streamType);
            mMySettings.setVolume(progress);
        }
        // The maximum is set first so the new progress is not clamped to the previous stream's
        // maximum.
        seek.setMax(am.getStreamMaxVolume(streamType));
        seek.setProgress(progress);
    }

    /**
     * Reapplies settings that can change in other screens: auto-hide, skin and equalizer unit.
     * Every tool button is redrawn, and each existing popup is flagged for a rebuild when the skin
     * changed. needUpdate is a single flag, so a unit change also flags the rate, input, output
     * and tuner popups that come after it.
     */
    private void updateUiThemeAndInteractions()
    {

        mControlsAutoHide = mMySettings.getAutoHideControls();

        int skinId = mMySkins.getSkinId();
        boolean needUpdate = false;
        if (skinId != mSkinId) {
            needUpdate = true;
        }
        mSkinId = skinId;

        setGainIcon();
        if (mQaGain != null)
            mQaGain.setNeedUpdate(needUpdate);

        setAcosticsIcon();
        if (mQaAcoustics != null)
            mQaAcoustics.setNeedUpdate(needUpdate);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && mEqBands != null)
        {
            String newUnit = mMySettings.getEqualizerUnit();
            // A changed unit is copied into the bands, saved, and forces the popups from here on
            // to rebuild.
            if (!newUnit.equals (mEqBands.unit))
            {
                mEqBands.unit = newUnit;
                mMySettings.setEqualizerUnit(mEqBands.unit);
                needUpdate = true;
            }
            setEqualzerIcon();
            if (mQaEqualizer != null)
                mQaEqualizer.setNeedUpdate(needUpdate);
        }

        setSampleRateIcon();
        if (mQaHzs != null)
            mQaHzs.setNeedUpdate(needUpdate);

        setChannelInIcon();
        if (mQaMics != null)
            mQaMics.setNeedUpdate(needUpdate);

        setChannelOutIcon();
        if (mQaSpeakers != null)
            mQaSpeakers.setNeedUpdate(needUpdate);

        setTunerIcon();
        if (mQaFrag != null)
            mQaFrag.setNeedUpdate(needUpdate);

        // The speak button's image is the skin's drawable id.
        mChkSpeak.setImageResource(skinId);




    }

    /**
     * Volume keys change the activity's own output stream by one step per ACTION_DOWN, keeping the
     * value between 0 and the stream maximum. The bar and saved volume are updated to match, and
     * both down and up events are consumed so the system does not adjust a stream as well.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean returnValue = true;
        int action = event.getAction();
        int keyCode = event.getKeyCode();

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:

                showControls();
                if (action == KeyEvent.ACTION_DOWN)
                {
                    AudioManager am = mAudioManager;
                    int stream = mChannelOut;
                    int current = am.getStreamVolume(stream);
                    // At the maximum, for example 15 of 15, the key only reshows the controls.
                    if (current < am.getStreamMaxVolume(stream))
                    {
                        current++;
                        am.setStreamVolume(
                                stream,
                                current,
                                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
                        );
                        mSeekVolume.setProgress(current);
                        mMySettings.setVolume(current);
                    }
                }
            break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:

                showControls();
                if (action == KeyEvent.ACTION_DOWN)
                {
                    AudioManager am = mAudioManager;
                    int stream = mChannelOut;
                    int current = am.getStreamVolume(stream);
                    if (current > 0)
                    {
                        current--;
                        am.setStreamVolume(
                                stream,
                                current,
                                AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE
                        );
                        mSeekVolume.setProgress(current);
                        mMySettings.setVolume(current);
                    }
                }
            break;

            default:
                // Every other key goes through normal dispatch.
                returnValue = super.dispatchKeyEvent(event);
        }
        return returnValue;
    }

}
