/*
 * Wraps one android Equalizer bound to an audio session. init(int), init(AudioTrack) and
 * initDefault each call release first, so only one Equalizer and at most one owned AudioTrack
 * exist at a time. The getters return null while no Equalizer exists. The setters apply band
 * levels and enable the effect only while at least one band level is non-zero. release disables
 * and frees the Equalizer and stops and frees any track made by initDefault.
 */
package com.talvovo.microphone.herlpers;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Build;

import com.talvovo.microphone.Logger;
import com.talvovo.microphone.My;
import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;

/**
 * Helper to handle Equalizer function.
 **/
public class EqualizerHelper
{
	public final static Logger l = new Logger(EqualizerHelper.class);
	
	private Equalizer mEqualizer;

    private boolean mEnabled;
    private AudioTrack mATrack;

	/** Instantiates a new EqualizerHelper. */
	public EqualizerHelper()
	{
		mEnabled = false;
	}
	
	/**
	 * Returns true as soon as any band level is non-zero, and false when all levels are zero or
	 * the list is empty.
	 */
	private boolean allBellsNotZero(EqualizerBands eqs)
	{
		for (final EqualizerBand eb : eqs.bands)
		{
			if (eb.level != 0)
			{
				return true;
			}
		}
		return false;
	}

	public static final int getAudioSessionId(AudioTrack aot)
	{
		return aot.getAudioSessionId();
	}
	
	private void initEqualizer(int audioSessionId)
	{
		// Session ids of 1 or less are skipped, so mEqualizer stays null and isInilitized reports
		// false.
		if (audioSessionId > 1)
		{
			l.v(String.format("initEqualizer(%d)", audioSessionId));
			try
			{
				mEqualizer = new Equalizer(0, audioSessionId); // priority = 0
				mEqualizer.setControlStatusListener(mEqualizer_OnControlStatusChange);
				mEqualizer.setEnableStatusListener(mEqualizer_OnEnableStatusChangeListener);
			}
			catch (Exception e)
			{
				// A failure in the constructor or while attaching the listeners frees whatever was
				// created, leaving the helper uninitialized.
				release();
			}
		}
	}
	
	/**
	 * Return EqualizerBands based on Default Preset.
     **/
	public EqualizerBands getEqualizerBands(final String preset, final String unit)
	{
		EqualizerBands eqs = null;
		
		if (null != mEqualizer)
		{
			l.v(String.format("getEqualizerBands(%s)", unit));
			
			// The band level range, in millibels, is stored as the min and max of the returned
			// EqualizerBands.
			final short[] range = mEqualizer.getBandLevelRange();
			eqs = new EqualizerBands(preset, unit, range[0], range[1]);
			
			final short numOfBands = mEqualizer.getNumberOfBands();
			// Adds one entry per band index; for example, 5 bands give indices 0 through 4, each
			// with its center frequency and current level.
			for (short band = 0; band < numOfBands; band++)
			{
				final int freq = mEqualizer.getCenterFreq(band);
				final short level = mEqualizer.getBandLevel(band);
				eqs.add(new EqualizerBand(band, level, freq));
				l.v(String.format("band(%d), frequency(%d), level(%d)", band, freq, level));
			}
		}
		
		return eqs;
	}
	
	/**
	 * Get Equalizer Presets.
	 * @return Equalizer Presets
	 */
	public String[] getEqualizerPresets()
	{
		String[] names = null;
		
		if (mEqualizer != null)
		{
			// numOfPresets
			final short np = mEqualizer.getNumberOfPresets();
			
			// The array length equals the preset count, and each slot holds the name at that
			// index.
			names = new String[np];
			
			for (short p = 0; p < np; p++)
			{
				names[p] = mEqualizer.getPresetName(p);
			}
		}
		
		return names;
	}
	
	/**
	 * Get Audio Session routed to [Equalizer].
	 * 
	 * @param sessionId
	 *          Audio Session Id
	 */
	public void init(final int sessionId)
	{
		l.v(String.format("init(%d)", sessionId));
		// Releasing first frees any earlier Equalizer and owned AudioTrack before binding to the
		// new session.
		release();
		initEqualizer(sessionId);
	}
	
	/**
	 * Get Audio Session routed to [Equalizer].
	 * 
	 * @param at
	 *          AudioTrack whose session is used
	 */
	public void init(final AudioTrack at)
	{
        l.v("init(AudioTrack)");
        // Below GINGERBREAD nothing happens, so any earlier Equalizer is left in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
		{
			release();
			initEqualizer(getAudioSessionId(at));
		}
	}

    /** initialize from audio generator. */
    public void initDefault()
    {
        l.v("initDefault()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
        {
            release();
            try
            {
                // A minimum size that is not positive skips creating the track. Otherwise the
                // buffer is twice the minimum reported for stereo 16-bit PCM at My.RATE.HZ_44100.
                int minSize = android.media.AudioTrack.getMinBufferSize(My.RATE.HZ_44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                if (minSize > 0)
                {
                    mATrack = new android.media.AudioTrack(
                            AudioManager.STREAM_MUSIC,
                            My.RATE.HZ_44100,
                            AudioFormat.CHANNEL_OUT_STEREO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minSize * 2,
                            android.media.AudioTrack.MODE_STREAM);

                    // The playing track is kept in mATrack until release, so the session the
                    // Equalizer attaches to stays owned by this helper.
                    mATrack.play();

                    initEqualizer(getAudioSessionId(mATrack));
                }
            }
            catch (Exception e)
            {
                // Frees whatever part was created before the failure.
                release();
                l.printStackTrace(e);
            }
        }
    }
	
	public boolean isInilitized()
	{
		return null != mEqualizer;
	}
	
	/** Releases this Equalizer. */
	public void release()
	{
		l.v("release()");
		
		if (mEqualizer != null)
		{
			l.v("release()...Equalizer");
			// Disables the effect and detaches both listeners before releasing it. Setting the
			// field to null makes every getter and setter treat the helper as uninitialized.
			mEqualizer.setEnabled(false);
			mEqualizer.setEnableStatusListener(null);
			mEqualizer.setControlStatusListener(null);
			mEqualizer.release();
			mEqualizer = null;
		}
		if (mATrack != null)
		{
            l.v("release()...AudioTrack");
            // A failing stop is ignored so that the track is still released and cleared.
            try {
                mATrack.stop();
            } catch (Exception ignore) {}
			mATrack.release();
			mATrack = null;
		}
	}
	
	/**
	 * method to change Equalizer settings
	 */
	public void setEqualizerBandLevel(final short band, final short level)
	{
		// Copying the field means the null check and the later calls all use the same Equalizer
		// reference.
		final Equalizer eq = mEqualizer;
		try
		{
			if (null != eq)
			{
				l.v(String.format("setEqualizerBandLevel(band(%d), level(%d))", band, level));
				eq.setBandLevel(band, level);
				
				// Setting a band to zero re-reads every level to decide the state: levels 0, 0,
				// 300 keep the effect enabled, while all zeros disable it. Any non-zero level
				// enables it directly.
				if (0 == level)
				{
					// The null preset and unit only label the snapshot; only the levels are
					// examined.
					mEnabled = allBellsNotZero(getEqualizerBands(null, null));
				}
				else
				{
					mEnabled = true;
				}
				
				eq.setEnabled(mEnabled);
			}
		}
		catch (final Exception e)
		{
			l.printStackTrace(e);
		}
	}
	
	/**
	 * method to change Equalizer settings
	 */
	public void setEqualizerBands(final EqualizerBands eqs)
	{
		if (null != mEqualizer)
		{
			if (null != eqs)
			{
				try
				{
					boolean allBellsNotZero = false;
					for (final EqualizerBand eb : eqs.bands)
					{
						l.v(String.format("setEqualizerBandLevel(band(%d), level(%d))", eb.band, eb.level));
						mEqualizer.setBandLevel(eb.band, eb.level);
						// The OR keeps the flag true once any band is non-zero, so one band at 300
						// among zeros still enables the effect.
						allBellsNotZero |= (eb.level != 0);
					}
					
					if (!allBellsNotZero)
					{
						mEqualizer.setEnabled(false);
						mEnabled = false;
					}
					else
					{
						mEqualizer.setEnabled(true);
						mEnabled = true;
					}
				}
				catch (final Exception e)
				{
					l.printStackTrace(e);
				}
			}
		}
	}

	/**
	 * Sets equalizer preset.
	 * 
	 * @return an array of equalizer bands
	 */
	public EqualizerBands setEqualizerPreset(final String unit, final short preset)
	{
		EqualizerBands eqs = null;
		
		if (mEqualizer != null)
		{
			final String name = mEqualizer.getPresetName(preset);
			l.v(String.format("Preset(%d), Name(%s)", preset, name));
			
			try
			{
				// If applying the preset fails, the error is logged and the current levels are
				// still read back and returned.
				mEqualizer.usePreset(preset);
			}
			catch (final Exception e)
			{
				l.printStackTrace(e);
			}
			
			// The bands are read after the preset is applied, so they carry the preset's levels
			// under its name.
			eqs = getEqualizerBands(name, unit);
			
			final boolean allBellsNotZero = allBellsNotZero(eqs);
			mEqualizer.setEnabled(allBellsNotZero);
			mEnabled = allBellsNotZero;
		}
		
		return eqs;
	}
	
	/**
	 * Both listeners only log the status changes they receive.
	 */
	AudioEffect.OnControlStatusChangeListener mEqualizer_OnControlStatusChange = new AudioEffect.OnControlStatusChangeListener()
	{
		
		@Override
		public void onControlStatusChange(AudioEffect effect, boolean controlGranted)
		{
			l.v(String.format("onControlStatusChange(controlGranted:%b)", controlGranted));
		}
	};
	AudioEffect.OnEnableStatusChangeListener mEqualizer_OnEnableStatusChangeListener = new AudioEffect.OnEnableStatusChangeListener()
	{
		
		@Override
		public void onEnableStatusChange(AudioEffect effect, boolean enabled)
		{
			l.v(String.format("onEnableStatusChange(enabled:%b)", enabled));
		}
	};
}
