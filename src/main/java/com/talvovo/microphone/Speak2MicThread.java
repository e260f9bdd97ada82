package com.talvovo.microphone;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Process;

import com.talvovo.microphone.herlpers.EqualizerHelper;

import brarinex.livemicrophone.R;

/**
 * Reads the microphone and plays it back through an AudioTrack on its own thread. Gain, fragment
 * size and volumes are volatile, so changes from other threads reach the loop on its next pass.
 */
public class Speak2MicThread implements Runnable {

	public static interface Speak2MicStatusListner {

		public void onComplete ();
		public void onError (int code, int resMsgId);
		public void onError (int code, String msg);
		public void onSessionChange (int sid);
		public void onStart ();
	}
	public static final int ERROR_AUDIO_FATAL = 9;
	public static final int ERROR_AUDIO_RECORD = 1;
	public static final int ERROR_AUDIO_TRACK = 2;
	public static final int ERROR_NONE = 0;
	private final Logger logger = new Logger(Speak2MicThread.class);
	private volatile boolean mAlive = false;
	private AudioRecord mARec;
	private AudioTrack mATrack;
	private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private boolean mBufferAuto = true;
	private int mBufferSize = 512;
	private int mChannelIn = My.Default.CHANNEL_IN_DEFAULT;
	private int mChannelInConfig = android.media.AudioFormat.CHANNEL_IN_MONO;
	private int mChannelOut = AudioManager.STREAM_MUSIC;
	private int mChannelOutConfig = android.media.AudioFormat.CHANNEL_OUT_MONO;
	int mErrorCode = ERROR_NONE;
	private boolean mFragAuto = true;
	private int mFragInitalSize = 256;
	private volatile int mFragSize = mFragInitalSize;
	/**
	 * Multiplier applied to each sample. A value of 0 or less skips scaling.
	 */
	private volatile int mGain = 32;
	private volatile boolean mISStereo = false;

	private volatile boolean mNoWait = false;
	private int mSampleRate = My.RATE.HZ_44100;
	private Speak2MicStatusListner mSpeak2MicStatusListner = null;
	private volatile float mVolumeLeft = 1.0f, mVolumeRight = 1.0f;
	private Thread mThread;
	Thread.UncaughtExceptionHandler mUncaughtExceptionHandler;
	public Speak2MicThread (Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
		mUncaughtExceptionHandler = uncaughtExceptionHandler;
	}
	/**
	 * Returns false and sets ERROR_AUDIO_TRACK when the track fails to initialize. Otherwise it
	 * starts playback and reports the new session id.
	 */
	private boolean audioPlayInit () {
		boolean bOk = true;
		mATrack = new AudioTrack(
			mChannelOut,
			mSampleRate,
			mChannelOutConfig,
			mAudioFormat,
			mBufferSize,
			AudioTrack.MODE_STREAM); //TODO check if AudioTrack.MODE_STATIC is better?!
		if (mATrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			mErrorCode = ERROR_AUDIO_TRACK;
			bOk = false;
		}
		else {
			mATrack.setPlaybackRate(mSampleRate);
			// Stopping and flushing before play() makes the new track start with no queued data.
			mATrack.stop();
			mATrack.flush();
			mATrack.play();
			onSessionChange();
		}
		return bOk;
	}
	private void audioPlaySafeStop () {
		try {
			if (mATrack != null) {
				try {
					mATrack.stop();
				} catch (Exception e) {
					/*silent*/
				}
				mATrack.flush();
				mATrack.release();
				//DO NOT SET mATrack = null; it will discard disturb the play+++
			}
		} catch (Exception e) {
			/*silent*/
		}
	}
	private boolean audioRecordInit () {
		try {
			mARec = new AudioRecord(
				mChannelIn,
				mSampleRate,
				mChannelInConfig,
				mAudioFormat,
				mBufferSize);
			// Recording starts only on an initialized recorder. An exception returns false without
			// setting mErrorCode.
			boolean bOk = mARec.getState() == AudioRecord.STATE_INITIALIZED;
			if (bOk) {
				mARec.startRecording();
			}
			else {
				mErrorCode = ERROR_AUDIO_RECORD;
			}
			return bOk;
		} catch (Exception e) {
			logger.printStackTrace(e);
			return false;
		}
	}
	private void audioRecordSafeStop () {
		try {
			if (mARec != null) {
				try {
					mARec.stop();
				} catch (Exception e) {
					/*silent*/
				}
				mARec.release();
				mARec = null;
			}
		} catch (Exception e) {
			/*silent*/
		}
	}
	private void bufferInit () {
		int minBuffer;
		if (mBufferAuto) {
			minBuffer = AudioRecord.getMinBufferSize(
				mSampleRate,
				mChannelInConfig,
				mAudioFormat);
			// For example, a minimum of 3584 gives mBufferSize 7168 and, in auto mode, mFragSize
			// 1792.
			mBufferSize = minBuffer * 2; //TODO it's excess buffer! must change it auto or by user
		}
		else {
			minBuffer = mBufferSize;
		}
		// A fragment size of 0 forces the automatic size, so a read never asks for zero samples.
		if (mFragAuto || mFragSize == 0) {
			mFragSize = minBuffer / 2; /*TODO - MAX BETWEEN mBufferSize/2 && minBuffer*/
		}
		mFragInitalSize = mFragSize;
	}
	/**
	 * Releases the old recorder and track before creating new ones. mNoWait stays false until both
	 * succeed, which keeps the inner read loop from running on half-built objects.
	 */
	private boolean init () {
		boolean bOk = true;
		mNoWait = false;
		audioRecordSafeStop();
		audioPlaySafeStop();
		bufferInit();
		if (audioRecordInit() && audioPlayInit()) {
			mNoWait = true;
		}
		else {
			bOk = false;
		}
		return bOk;
	}
	private void onComplete () {
		if (mSpeak2MicStatusListner != null) {
			mSpeak2MicStatusListner.onComplete();
		}
	}
	private void onError (int code, int resMsgId) {
		if (mSpeak2MicStatusListner != null) {
			mSpeak2MicStatusListner.onError(code, resMsgId);
		}
	}

	private void onError (int code, String error) {
		if (mSpeak2MicStatusListner != null) {
			mSpeak2MicStatusListner.onError(code, error);
		}
	}
	private void onSessionChange () {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			if (mSpeak2MicStatusListner != null) {
				mSpeak2MicStatusListner.onSessionChange(EqualizerHelper.getAudioSessionId(mATrack));
			}
		}
	}
	private void onStart () {
		if (mSpeak2MicStatusListner != null) {
			mSpeak2MicStatusListner.onStart(); //TODO post to ui
		}
	}
	/**
	 * Scales each sample and clamps it to the 16-bit range. With gain 32 the limit is 32767/32 =
	 * 1023, so 1024 becomes 32767, 500 becomes 16000, -1024 becomes -32768 and -1025 becomes
	 * -32767. Gain must be nonzero because the code divides by it.
	 */
	void adjustMicGain (short[] buff, int len, int gain) {
		for (int i = 0; i < len; i++) {
			if (buff[i] > (0x7fff) / gain) {
				buff[i] = 0x7fff;
			}
			else if (buff[i] < -(0x8000 / gain)) {
				buff[i] = -(0x7fff );
			}
			else {
				buff[i] = (short) (buff[i] * gain);
			}
		}
	}
	public synchronized int getFragmentInitalSize () {
		return mFragInitalSize;
	}
	public boolean isLive () {
		return mAlive;
	}
	@Override
	public void run () {
		// The handler is installed on the worker thread itself, so exceptions thrown inside run()
		// reach it.
		Thread.currentThread().setUncaughtExceptionHandler(mUncaughtExceptionHandler);
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		if (init()) {//TODO streem switcher(voice to play)
			// A read asks for at most mFragSize samples; the array grows in the loop when a later
			// set-up asks for more than it holds.
			short[] b = new short[mBufferSize];
			if (mARec.getState() == AudioRecord.STATE_INITIALIZED) {
				onStart();
				while (mAlive) {
					while (mNoWait) {
						int lSize;
						// A pass holds this object's lock, so a setter's init() never swaps the devices
						// during a read or write.
						synchronized (this) {
							if (b.length < mFragSize) {
								b = new short[mFragSize];
							}
							try {
								//TODO with mChannelIn = 2 mAudioFormat = 8bit && mSampleRate = 8000 midea backround service reckoning,but unsuccessfull(no replay no process)
								lSize = mARec.read(b, 0, mFragSize); //READ DATA
								//TODO counter audio sound selector ( noise effect) and fill empty case with one of opts:flaten|rand|linear
								int gain = mGain;
								if (gain > 0) {
									adjustMicGain(b, lSize, gain);
								}
								mATrack.write(b, 0, lSize); //WRITE DATA
								// Stereo volume is set again on every pass, so setStereoVolume changes
								// apply without a restart.
								if (mISStereo) {
									mATrack.setStereoVolume(mVolumeLeft, mVolumeRight);
								}
							} catch (Exception e) {
								logger.printStackTrace(e);
								/**********************************************************
								 * try recovery audio IO, or break work
								 */
								if (mARec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
									audioRecordSafeStop();
									if (!audioRecordInit()) {
										onError(mErrorCode, e.getMessage());
										break;
									}
								}
								try {
									if (mATrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
										audioPlaySafeStop();
										if (!audioPlayInit()) {
											onError(mErrorCode, e.getMessage());
											break;
										}
									}
								} catch (Exception ee) {
									logger.printStackTrace(ee);
									onError(ERROR_AUDIO_FATAL, ee.getMessage());
									continue;
								}
								finally {
									// Released only when the work ends (onError stops the thread);
									// a recovered pass goes on with its devices.
									if (!mAlive) {
										audioRecordSafeStop();
										audioPlaySafeStop();
									}
								}
							} //catch
						}
					}
				}
			}
			// Both devices are released however the loop ends.
			audioRecordSafeStop();
			audioPlaySafeStop();
			mNoWait = false;
			mAlive = false;
			// onComplete fires only when no error code was recorded.
			if (mErrorCode == ERROR_NONE) {
				onComplete();
			}
		}
		else {
			// Whatever init() opened is released, and the thread is no longer alive.
			audioRecordSafeStop();
			audioPlaySafeStop();
			mAlive = false;
			// Any init failure is reported with this single message resource.
			onError(mErrorCode, R.string.msg_res_alreay_in_use);
		}
	}
	public void setAudioFormat (int audioFormat) {
		mAudioFormat = audioFormat;
	}
	public synchronized void setBufferAuto (boolean auto) {
		if (mBufferAuto != auto) {
			mBufferAuto = auto;
		}
	}
	public synchronized void setBufferSize (int size) {
		if (mBufferSize != size) {
			mBufferSize = size;
		}
	}
	public void setChannelConfig (int channelConfig) {
		synchronized (this) {
			synchronized (this) {
				// Only 1 selects stereo, for input and output together. Any other value selects
				// mono. While running, init() applies the change right away.
				if (channelConfig == 1) {
					mChannelInConfig = AudioFormat.CHANNEL_IN_STEREO;
					mChannelOutConfig = AudioFormat.CHANNEL_OUT_STEREO;
				}
				else {
					mChannelInConfig = AudioFormat.CHANNEL_IN_MONO;
					mChannelOutConfig = AudioFormat.CHANNEL_OUT_MONO;
				}
				mISStereo = mChannelOutConfig == AudioFormat.CHANNEL_OUT_STEREO;
				if (mAlive) {
					init();
				}
			}
		}
	}
	/**
	 * When running, init() runs on the caller's thread while this object's lock is held.
	 */
	public synchronized void setChannelIn (int channelIn) {
		if (mChannelIn != channelIn) {
			mChannelIn = channelIn;
			if (mAlive) {
				init();
			}
		}
	}
	public synchronized void setChannelOut (int channelOut) {
		if (mChannelOut != channelOut) {
			mChannelOut = channelOut;
			if (mAlive) {
				init();
			}
		}
	}
	public synchronized void setFragAuto (boolean auto) {
		if (mFragAuto != auto) {
			mFragAuto = auto;
		}
	}
	public synchronized void setFragSize (int size) {
		mFragSize = size;
	}
	public synchronized void setGain (int gain) {
		mGain = gain;
	}
	public synchronized void setSampleRate (int rate) {
		if (mSampleRate != rate) {
			mSampleRate = rate;
			if (mAlive) {
				init();
			}
		}
	}
	public void setStatusListner (Speak2MicStatusListner listner) {
		mSpeak2MicStatusListner = listner;
	}
	public synchronized void setStereoVolume (float l, float r, boolean swap) {
		// When swap is true, the left and right volumes are swapped.
		if (swap) {
			mVolumeLeft = r;
			mVolumeRight = l;
		}
		else {
			mVolumeLeft = l;
			mVolumeRight = r;
		}
	}
	public void start () {
		// A second start() does nothing while a thread exists. The flags are set first so run()
		// enters its loop.
		if (mThread == null) {
			mNoWait = true;
			mAlive = true;
			mThread = new Thread(this, "Speak2Mic");
			mThread.start();
		}
	}
	public void stop () {
		// Clearing the flags ends the loops after the current read returns; the thread is waited
		// for (unless it stops itself), so a later start() creates the only thread.
		Thread thread = mThread;
		if (thread != null) {
			mNoWait = false;
			mAlive = false;
			thread.interrupt();
			if (thread != Thread.currentThread()) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					/*silent*/
				}
			}
			mThread = null;
		}
	}
}
