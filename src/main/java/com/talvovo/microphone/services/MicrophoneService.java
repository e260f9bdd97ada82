/*
 * Runs a background audio thread (Speak2MicThread) that plays microphone input to an output
 * stream, and holds its settings in fields that onCreate loads from MySettings and startMicrophone
 * pushes into each new thread. Commands come in through start intents (processIntent) or the
 * binder stub, which forwards every call to the matching service method. The setters change the
 * running thread if there is one and always store the value for the next start. Audio-focus loss,
 * phone calls and headset plug changes stop the thread; mWasOnAir lets focus regain or a call's
 * end restart it. The static mOnAir flag reports whether a thread was started and not yet stopped.
 */
package com.talvovo.microphone.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.talvovo.microphone.Logger;
import com.talvovo.microphone.My;
import com.talvovo.microphone.MySettings;
import com.talvovo.microphone.Speak2MicThread;
import com.talvovo.microphone.activities.PluginEditConditionActivity;
import com.talvovo.microphone.bundle.EqualizerBands;
import com.talvovo.microphone.herlpers.AudioFocusHelper;
import com.talvovo.microphone.herlpers.EqualizerHelper;
import com.talvovo.microphone.herlpers.MusicFocusable;
import com.talvovo.microphone.herlpers.UIHandler;
import com.talvovo.microphone.listners.CallStateListener;
import com.talvovo.microphone.recievers.HeadsetStateReceiver;

import brarinex.livemicrophone.R;

/**
 * Implements MusicFocusable so AudioFocusHelper can report focus changes through
 * onGainedAudioFocus and onLostAudioFocus.
 */
public class MicrophoneService extends Service implements MusicFocusable {
	public static final Logger l = new Logger(MicrophoneService.class);

	/**
	 * Both notify/cancel and startForeground use this resource id, so the foreground notification
	 * and the posted one are the same entry while this field keeps its initial value.
	 */
	public static int NOTIFICATION_ID = R.string.app_name;
	/**
	 * Static and volatile because binder threads read it through onAir(), while startMicrophone
	 * and stopMicrophone write it.
	 */
	private static volatile boolean mOnAir = false;
	/**
	 * Intent that gets fired when Microphone status changes.
	 */
	protected static final Intent INTENT_MICROPHONE_UPDATE = new Intent( My.KEYS.ACTION_MICROPHONE_UPDATE );

	/**
	 * Intent that gets fired to tell Locale to refresh it's condition.
	 */
	protected static final Intent INTENT_REQUEST_REQUERY = new Intent( "com.twofortyfouram.locale.intent.action.REQUEST_QUERY" )
			.putExtra( "com.twofortyfouram.locale.intent.extra.ACTIVITY", 
					PluginEditConditionActivity.class.getName() );
	
	
	/**
	 * Built in onCreate and attached to mCallStateListener only while call-state listening is
	 * registered.
	 */
	CallStateListener.OnCallStateChangeListner callStateListener_onCallStateChange;
	/**
	 * Built in onCreate and attached to the receiver before the receiver is registered.
	 */
	HeadsetStateReceiver.OnHeasetStateChangeListner headsetStateReceiver_onHeasetStateChangeListner;
	
	private AudioManager mAudioManager;
	private CallStateListener mCallStateListener;
	private Notification mNotification;
	private HeadsetStateReceiver mHeadsetStateReceiver;
	private NotificationManager mNotificationManager;
	/**
	 * Non-null only while a thread exists; the setters test it to decide whether to push a change
	 * live.
	 */
	private Speak2MicThread mSpeak2MicThread = null;
	/**
	 * Created in onCreate on that thread's looper, so toasts requested from binder or audio
	 * threads are posted there.
	 */
	private UIHandler mToastHandler;
	
	/**
	 * Set when a call or focus loss stops a running microphone and cleared when it is restarted.
	 * While it is true, unRegisterCallStateListener keeps the call listener in place.
	 */
	private boolean mWasOnAir = false;
	
	/**
	 * Creates the helper with its default setup, reads the saved bands for the stored title and
	 * unit, then releases the helper. The helper object is kept so onSessionChange can attach it
	 * to a real audio session later. onCreate runs this before initVariables, which may then
	 * overlay saved levels on mEqBands.
	 */
	private void initEqualizers( MySettings settings ) {
		mEqualizerHelper = new EqualizerHelper();
		mEqualizerHelper.initDefault();
		
		String unit = settings.getEqualizerUnit();
		mEqBands = mEqualizerHelper.getEqualizerBands( settings.getEqualizerTitle( this ), unit );
		
		mEqualizerHelper.release();
	}


	/**
	 * Must run after mAudioManager is set (the stream volume is read below) and after
	 * initEqualizers (mEqBands is passed in). In onCreate no thread exists yet, so
	 * getFragmentInitalSize() returns 0 as the fragment-size argument.
	 */
	private void initVariables( MySettings settings ) {
		mChannelConfig = settings.getChannelConfig();
		
		mSwapped = settings.getAcosticsSwap();
		mVolumeLeft = settings.getVolumeLeft();
		mVolumeRight = settings.getVolumeRight();

		mSampleRate = settings.getSampleRate();
		mChannelIn = settings.getChannelIn();
		mChannelOut = settings.getChannelOut();
		// mChannelOut was assigned just above, so the current volume of the stored output stream
		// becomes the argument to settings.getVolume.
		mVolume = settings.getVolume( mAudioManager.getStreamVolume( mChannelOut ) );
		mGain = settings.getGain();

		mBufferAuto = settings.getBufferAuto();
		mBufferSize = settings.getBufferSize();
		
		mFragAuto = settings.getFragAuto();
		mFragSize = settings.getFragmentSize( getFragmentInitalSize() );
		
		mFocusAudioCallEnabled = settings.getFocusAudioCall();
		mFocusAudioMediaEnabled = settings.getFocusAudioMedia();
		mFocusAudioHeadsetEnabled = settings.getFocusAudioHeadset();
		mFocusAudioSpeakerphoneEnabled = settings.getFocusAudioSpeaker();
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
			mEqBands = settings.getEqualizerLevels( this, mEqBands );
	}

	
	/**
	 * Locks on the class and reads the volatile flag; binder clients reach it through the stub's
	 * onAir().
	 */
	public static synchronized boolean onAir() {
		return mOnAir;
	}

	
	/**
	 * Acts only on intents that carry a non-zero ACTION_SOURCE. MICROPHONE_ACTION 1 starts, 2
	 * toggles, and any other value, including a missing extra (0), stops and ends the service.
	 * Example: source 3 and action 2 while on air stops the microphone and calls stopSelf.
	 */
	private void processIntent( Intent intent ) {
		int sourceId = intent.getIntExtra( My.KEYS.ACTION_SOURCE, 0 );
		if( sourceId != 0 ) {
			
			int cmd = intent.getIntExtra( My.KEYS.MICROPHONE_ACTION, 0 );
			
			switch ( cmd ) {
				case 1:
					startMicrophone();
					break;
					
				case 2:
					if( MicrophoneService.onAir() ) {
						stopMicrophone( true );
						stopSelf();
					} else {
						startMicrophone();
					}
					break;
					
				default:
					stopMicrophone( true );
					stopSelf();
					break;
			}
		}
	}
	

	
	/**
	 * Does nothing unless call focus is enabled. The callback is attached before listen() so it is
	 * in place before any call state is delivered.
	 */
	private void registerCallStateListener() {
		if( mFocusAudioCallEnabled ) {
			TelephonyManager mgr = ( TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
			mCallStateListener.setOnCallStateChange( callStateListener_onCallStateChange );
			mgr.listen( mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE );
		}
	}

	

	/**
	 * A new receiver is created on each call; onCreate calls this once and onDestroy unregisters
	 * it.
	 */
	private void registerRecievers() {
		mHeadsetStateReceiver = new HeadsetStateReceiver();
		mHeadsetStateReceiver.setOnHeasetStateChange( headsetStateReceiver_onHeasetStateChangeListner );
		super.registerReceiver( mHeadsetStateReceiver, new IntentFilter( Intent.ACTION_HEADSET_PLUG ) );
	}

	

	private void unRegisterCallStateListener() {
		// Kept while a call holds the microphone off (mWasOnAir), so the call's end can restart it.
		if( mFocusAudioCallEnabled && !mWasOnAir ) {
			TelephonyManager mgr = ( TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
			mCallStateListener.setOnCallStateChange( null );
			mgr.listen( mCallStateListener, PhoneStateListener.LISTEN_NONE );
		}
	}

	

	/**
	 * Pairs with registerRecievers and is called only from onDestroy.
	 */
	private void unRegisterRecievers() {
		super.unregisterReceiver( mHeadsetStateReceiver );
	}
	
	
	/**
	 * Blocks the calling thread for one second, then starts. If interrupted, the start is skipped
	 * and only the stack trace is logged.
	 */
	public void delayedStartMicrophone() {
		try {
			Thread.sleep( 1000 );
			startMicrophone();
		} catch (InterruptedException e) {
			l.printStackTrace( e );
		}
	}
	
	
	/**
	 * Returns 0 when no thread exists, as during onCreate.
	 */
	public int getFragmentInitalSize() {
		if ( mSpeak2MicThread != null )
			return mSpeak2MicThread.getFragmentInitalSize();
		return 0;
	}



	/**
	 * Acts only when media focus is enabled and the state is Focused. The state becomes
	 * NoFocusNoDuck only if abandoning succeeds. Before Froyo the helper is null, so the state
	 * stays Focused.
	 */
	void giveUpAudioFocus() {
		if( mFocusAudioMediaEnabled ) {
			if ( mAudioFocus == AudioFocus.Focused && 
					mAudioFocusHelper != null && 
					mAudioFocusHelper.abandonFocus() )
				mAudioFocus = AudioFocus.NoFocusNoDuck;
		}
	}
	

	
	/**
	 * A true mHasHeadset from the receiver wins. Otherwise AudioManager is asked about wired, SCO
	 * and A2DP output, and each value is logged when any is on. Example: the receiver reported
	 * unplugged but A2DP is on, so the result is true. mHasHeadset itself is not changed.
	 */
	public boolean hasHeadset() {
		boolean hasHeadset = mHasHeadset;
		
		if ( hasHeadset == false ) {
			hasHeadset = 
					mAudioManager.isWiredHeadsetOn() || 
					mAudioManager.isBluetoothScoOn() || 
					mAudioManager.isBluetoothA2dpOn();
			
			if ( hasHeadset ) {
				l.d( String.format( "isWiredHeadsetOn(%b)", mAudioManager.isWiredHeadsetOn() ) );
				l.d( String.format( "isBluetoothScoOn(%b)", mAudioManager.isBluetoothScoOn() ) );
				l.d( String.format( "isBluetoothA2dpOn(%b)", mAudioManager.isBluetoothA2dpOn() ) );
			}
		}

		return hasHeadset;
	}


	
// Service Methods	
	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same stub instance.
		return iBinder;
	}

	
	
	/**
	 * Order matters: the two callbacks exist before the receiver and call listener use them,
	 * mAudioManager and the equalizer are ready before initVariables, and the notification is
	 * built before any start can post it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		callStateListener_onCallStateChange = new CallStateListener.OnCallStateChangeListner() {
			@Override
			public void startRecording() {
				// Restarts only if a call stopped a running microphone, not if the user had it
				// off.
				if (mWasOnAir) {
					startMicrophone();
					mWasOnAir = false;
				}
			}

			@Override
			public void stopRecording() {
				if (mOnAir) {
					// Set before stopMicrophone so the removeFocusSettings inside it leaves the
					// call listener registered for the call's end.
					mWasOnAir = true;
					stopMicrophone(true);
				}
			}
		};
		
		headsetStateReceiver_onHeasetStateChangeListner = new HeadsetStateReceiver.OnHeasetStateChangeListner() {
			@Override
			public void OnHeasetStateChange(boolean hasHeadset, boolean hasMic) {
				// Stored for hasHeadset() and setupFocusSettings, which read these fields.
				mHasHeadset = hasHeadset;
				mHasMicrophone = hasMic;
	
				if (mOnAir) {
					// Can it be better to shutdown and reinitalize ??
	
					stopMicrophone(true);
					// Unplugging leaves the microphone stopped; a plug event restarts it after the
					// one-second delay.
					if (hasHeadset)
						delayedStartMicrophone();
				}
			}
		};

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		MySettings settings = new MySettings(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			initEqualizers(settings);
		}
		initVariables(settings);

		mToastHandler = new UIHandler(this, Looper.myLooper());
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		setupNotification();
		registerRecievers();

		mCallStateListener = new CallStateListener();

		// With a helper, focus is requested or abandoned through it; without one, the state stays
		// Focused and the focus methods change nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(),
					this);
		else
			mAudioFocus = AudioFocus.Focused; // no focus feature, so we always
		// "have" audio focus
	}



	@Override
	public void onDestroy() {
		// The stop passes false, so no toast; stopMicrophone also resets audio mode and foreground
		// state.
		super.onDestroy();

		unRegisterRecievers();
		stopMicrophone(false);
	}

	
	
	@Override
	public void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;

		// mWasOnAir is shared with the call path, so focus regain also restarts a microphone that
		// a call stopped.
		if( mWasOnAir ) {
			startMicrophone();
			mWasOnAir = false;
		}
	}

	
	
	@Override
	public void onLostAudioFocus( boolean canDuck ) {
		// A running microphone is stopped whether or not ducking is allowed. mWasOnAir is set
		// first, for the same reason as in the call callback.
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

		if( mOnAir ) { 
			mWasOnAir = true;
			stopMicrophone(true);
		}
	}


	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// Intents flagged as redelivered are skipped. A sticky restart can deliver a null intent,
		// which is also skipped.
		if( ( flags & Service.START_FLAG_REDELIVERY ) == 0 ) {
			if ( intent != null ) {
				processIntent( intent );
			}
		}
		return START_STICKY;
	}

	

	@Override
	public boolean onUnbind( Intent intent ) {
		// Returning true asks the system to call onRebind for later binds. onRebind is not
		// overridden, so that call does nothing.
		return true;
	}



	/**
	 * Every stopMicrophone ends here: focus is released (if media focus is on), the call listener
	 * dropped (unless mWasOnAir), mode set to normal and speakerphone off.
	 */
	void removeFocusSettings() {
		giveUpAudioFocus();
		unRegisterCallStateListener();
		mAudioManager.setMode( AudioManager.MODE_NORMAL );
		mAudioManager.setSpeakerphoneOn( false );
	}
	
	
	
	/**
	 * Returns null when no bands were loaded. A live helper applies the preset directly. Otherwise
	 * the helper is set up with defaults just long enough to read the preset's bands, then
	 * released. Either way the result replaces mEqBands with the same unit.
	 */
	public EqualizerBands seEqualizerPreset( short preset ) {
		EqualizerBands eb;
		
		if( mEqBands == null ) {
			eb = null;
		} else {
			if ( mEqualizerHelper.isInilitized() ) {
				mEqBands = mEqualizerHelper.setEqualizerPreset( mEqBands.unit, preset );
			} else {
				mEqualizerHelper.initDefault();
				mEqBands = mEqualizerHelper.setEqualizerPreset( mEqBands.unit, preset );
				mEqualizerHelper.release();
			}
			
			eb = mEqBands;
		}
		
		return eb;
	}

	
	
	/**
	 * Like the thread setters below, this changes the running thread if present and always stores
	 * the value, which startMicrophone gives to the next thread.
	 */
	public void setBufferAuto( boolean bufferAuto ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setBufferAuto( bufferAuto );

		mBufferAuto = bufferAuto;
	}

	
	
	public void setBufferSize( int bufferSize ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setBufferSize( bufferSize );
			
		mBufferSize = bufferSize;
	}
	
	
	
	public void setChannelConfig( int channelConfig ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setChannelConfig( channelConfig );

		mChannelConfig = channelConfig;
	}
	
	
	
	public void setChannelIn( int channelIn ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setChannelIn( channelIn );

		mChannelIn = channelIn;
	}

	
	
	public void setChannelOut( int channelOut ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setChannelOut( channelOut );

		mChannelOut = channelOut;
	}
	
	
	
	public void setEqualizerBand( short band, short level ) {
		l.v( String.format( "setEqualizerBand(band(%d), level(%d))", band, level ) );
		
		// A live equalizer gets the level directly; it is also kept in mEqBands and applied on the
		// next session change. band must be a valid index into mEqBands.bands.
		if ( mEqualizerHelper.isInilitized() ) {
			l.v( "Calling setEqualizerBand.." );
			mEqualizerHelper.setEqualizerBandLevel( band, level );
		}
		if ( mEqBands != null ) {
			l.v( "Saving mEqBands.bands.." );
			mEqBands.bands.get( band ).level = level; 
		}
	}
	
	

	public void setEqualizerBands( EqualizerBands bands ) {
		l.v( "setEqualizerBands()" );
		
		// A live equalizer gets the bands, and cached bands are replaced for the next session
		// change; with neither the call has no effect.
		if ( mEqualizerHelper.isInilitized() ) {
			l.v( "Calling setEqualizerBand.." );
			mEqualizerHelper.setEqualizerBands( bands );
		}
		if ( mEqBands != null ) {
			l.v( "Saving mEqBands.bands.." );
			mEqBands = bands; 
		}
	}
	
	
	
	public void setFocusAudioCall( boolean focusAudioCall ) {
		if ( ( focusAudioCall != mFocusAudioCallEnabled ) && 
			 ( mSpeak2MicThread != null ) ) {
			
			if( focusAudioCall ) {
				// Enabling sets the flag first so setupFocusSettings sees it. Disabling runs
				// removeFocusSettings while the flag is still true, because
				// unRegisterCallStateListener does nothing once it is false; setupFocusSettings
				// then takes media focus and routing back for the running microphone.
				mFocusAudioCallEnabled = focusAudioCall;
				setupFocusSettings( hasHeadset(), mHasMicrophone );
			} else {
				removeFocusSettings();
				mFocusAudioCallEnabled = focusAudioCall;
				setupFocusSettings( hasHeadset(), mHasMicrophone );
			}
		} else {
			// When the value is unchanged or no thread runs, only the flag is stored, and it takes
			// effect at the next start.
			mFocusAudioCallEnabled = focusAudioCall;
		}
	}
	
	
	
	public void setFocusAudioHeadset( boolean focusAudioHeadset ) {
		// Read only in startMicrophone, so a change does not touch a running microphone.
		mFocusAudioHeadsetEnabled = focusAudioHeadset;
	}


	
	/**
	 * Disabling calls giveUpAudioFocus while the flag is still true, since that method checks it.
	 * setupFocusSettings may then register the call listener instead. Enabling sets the flag first
	 * so tryToGetAudioFocus passes its check.
	 */
	public void setFocusAudioMedia( boolean focusAudio ) {
		if ( ( focusAudio != mFocusAudioMediaEnabled ) && 
			 ( mSpeak2MicThread != null ) ) {

			if ( focusAudio ) {
				mFocusAudioMediaEnabled = focusAudio;
				setupFocusSettings( hasHeadset(), mHasMicrophone );
			} else {
				giveUpAudioFocus();
				mFocusAudioMediaEnabled = focusAudio;
				setupFocusSettings( hasHeadset(), mHasMicrophone );
			}
		} else {
			mFocusAudioMediaEnabled = focusAudio;
		}
	}
	
	
	
	public void setFocusAudioSpeakerphone( boolean focusAudioSpeakerPhone ) {
		// Read in setupFocusSettings, so it applies at the next start or focus change.
		mFocusAudioSpeakerphoneEnabled = focusAudioSpeakerPhone;
	}
	
	

	public void setFragSize( int fragSize ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setFragSize( fragSize );
		
		mFragSize = fragSize;
	}
	

	
	public void setFragrAuto( boolean fragAuto ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setFragAuto( fragAuto );
		
		mFragAuto = fragAuto;
	}
	

	
	public void setGain( int gain ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setGain( gain );

		mGain = gain;
	}

	
	
	public void setSampleRate( int sampleRate ) {
		if ( mSpeak2MicThread != null )
			mSpeak2MicThread.setSampleRate( sampleRate );

		mSampleRate = sampleRate;
	}

	
	
	/**
	 * The thread is updated only when left or right differs from the stored value. Example: stored
	 * 1.0/1.0 and a call of (1.0, 1.0, true) updates only mSwapped, which reaches the thread at
	 * the next start.
	 */
	public void setStereoVolume( float leftVolume, float rightVolume, boolean swap ) {
		if ( mSpeak2MicThread != null ) {
			if ( ( mVolumeLeft != leftVolume ) || 
				 ( mVolumeRight != rightVolume ) )
				mSpeak2MicThread.setStereoVolume( leftVolume, rightVolume, swap );
		}
		mSwapped = swap;
		mVolumeLeft = leftVolume;
		mVolumeRight = rightVolume;
		l.v( String.format( "setStereoVolume(): left(%f) right(%f) swap(%b)", leftVolume, rightVolume, swap ) );
	}

	
	
	public void setStreamVolume( int volume ) {
		// Stored only; startMicrophone applies it to mChannelOut through AudioManager.
		mVolume = volume;
	}
	
	
	
	/**
	 * Media focus takes precedence: it drops the call listener and requests focus. Call focus
	 * alone drops media focus and listens for calls; with neither, neither is set up. Routing
	 * becomes in-call mode with speakerphone only when headset, headset mic and the speakerphone
	 * option are all true, e.g. (true, true, enabled) gives MODE_IN_CALL.
	 */
	void setupFocusSettings( boolean hasHeadset, boolean hasMicroPhone ) {
		if( mFocusAudioMediaEnabled ) {
			unRegisterCallStateListener();
			tryToGetAudioFocus();
		} else if( mFocusAudioCallEnabled ) {
			giveUpAudioFocus();
			registerCallStateListener();
		}
		
		l.v( String.format( "hasHeadSet(%b), hasMic(%b), focusAudioSpeakerphone(%b)", hasHeadset, hasMicroPhone, mFocusAudioSpeakerphoneEnabled ) );
		if( hasHeadset && hasMicroPhone && mFocusAudioSpeakerphoneEnabled ) {
			mAudioManager.setMode( AudioManager.MODE_IN_CALL );
			mAudioManager.setSpeakerphoneOn( true );
		} else {
			mAudioManager.setMode( AudioManager.MODE_NORMAL );
			mAudioManager.setSpeakerphoneOn( false );
		}
	}
	

	
	public void setupNotification() {
		// The notification is built once, on every API level; FLAG_NO_CLEAR keeps it from being
		// swiped away.
		stopNotification();

		if ( mNotification == null ) {
			mNotification = new Notification();
			mNotification.icon = R.mipmap.ic_launcher;
			mNotification.when = System.currentTimeMillis();
			mNotification.flags |= Notification.FLAG_NO_CLEAR;
		}
	}
	
	
	
	public final void showToast( int id, int duration ) {
		// message 1: show toast from a string resource id
		Message m = mToastHandler.obtainMessage( UIHandler.DISPLAY_UI_TOAST_RESOURCE );
		m.arg1 = id;
		m.arg2 = duration;
		
		mToastHandler.sendMessage( m );
	}

	
	
	public final void showToast( String msg, int duration ) {
		// message 0: show toast from a string
		Message m = mToastHandler.obtainMessage( UIHandler.DISPLAY_UI_TOAST_STRING );
		m.obj = msg;
		m.arg2 = duration;
		
		mToastHandler.sendMessage( m );
	}

	

	/**
	 * Returns false and sends a false status broadcast when a headset is required and none is
	 * found. Otherwise it sets focus and routing, sets the stream volume, builds and starts a
	 * thread with every stored setting, marks on air, notifies, broadcasts and goes foreground,
	 * returning true.
	 */
	public boolean startMicrophone() {
		boolean started = false;

		// Stopping first means at most one thread runs. mWasOnAir is not touched here.
		stopMicrophone( false );
		System.gc();
		
		boolean hasHeadSet = hasHeadset();
		
		if ( !hasHeadSet && mFocusAudioHeadsetEnabled) {
			showToast( R.string.msg_no_headset, Toast.LENGTH_SHORT );
			// The intent is a shared static, so its status extra is overwritten before each
			// broadcast.
			INTENT_MICROPHONE_UPDATE.putExtra( My.KEYS.PARAM_UPDATE_STATUS, false );
			sendBroadcast( INTENT_MICROPHONE_UPDATE );
		} else {
			setupFocusSettings( hasHeadSet, mHasMicrophone );

			mAudioManager.setStreamVolume( mChannelOut, mVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE );

			mSpeak2MicThread = new Speak2MicThread( mUncaughtExceptionHandler );
			mSpeak2MicThread.setChannelConfig( mChannelConfig );
			mSpeak2MicThread.setStereoVolume( mVolumeLeft, mVolumeRight, mSwapped );
			mSpeak2MicThread.setSampleRate( mSampleRate );
			mSpeak2MicThread.setChannelIn (mChannelIn );
			mSpeak2MicThread.setChannelOut( mChannelOut );
			mSpeak2MicThread.setGain( mGain );
			
			mSpeak2MicThread.setBufferAuto( mBufferAuto );
			mSpeak2MicThread.setBufferSize( mBufferSize );
			
			mSpeak2MicThread.setFragAuto( mFragAuto );
			mSpeak2MicThread.setFragSize( mFragSize );

			mSpeak2MicThread.setStatusListner( speak2MicThread_status );
			mSpeak2MicThread.start();

			mOnAir = true;

			showToast( R.string.microphone_started, Toast.LENGTH_SHORT );
			startNotification();

			INTENT_MICROPHONE_UPDATE.putExtra( My.KEYS.PARAM_UPDATE_STATUS, true );
			sendBroadcast( INTENT_MICROPHONE_UPDATE );
			sendBroadcast( INTENT_REQUEST_REQUERY );

			// Uses the same id as startNotification, so one notification entry serves both.
			startForeground( R.string.app_name, mNotification );
			
			started = true;
		}

		return started;
	}
	


	public void startNotification() {
		getResources();

		mNotificationManager.notify( NOTIFICATION_ID, mNotification );
	}

	

	/**
	 * With no thread, only the notification, mOnAir, focus settings and foreground state are reset
	 * and no broadcast is sent. The toast still shows when requested.
	 */
	public void stopMicrophone( boolean showMessage ) {
		stopNotification();
		if ( mSpeak2MicThread != null ) {
			// Cleared before stop(), which waits for the thread: the thread's own completion then
			// finds no thread to stop and sends no second status.
			Speak2MicThread thread = mSpeak2MicThread;
			mSpeak2MicThread = null;
			thread.stop();

			INTENT_MICROPHONE_UPDATE.putExtra( My.KEYS.PARAM_UPDATE_STATUS, false );
			sendBroadcast( INTENT_MICROPHONE_UPDATE );
			sendBroadcast( INTENT_REQUEST_REQUERY );
		}

		mOnAir = false;
		
		removeFocusSettings();
		
		if ( showMessage )
			showToast( R.string.microphone_stopped, Toast.LENGTH_SHORT );

		// true also removes the notification posted with startForeground.
		stopForeground( true );
	}
	

	
	public void stopNotification() {
		mNotificationManager.cancel( NOTIFICATION_ID );
	}

	
	
	/**
	 * Requests only when media focus is enabled and not already Focused. The state changes only
	 * when the request is granted.
	 */
	void tryToGetAudioFocus() {
		if( mFocusAudioMediaEnabled && 
			mAudioFocus != AudioFocus.Focused && 
			mAudioFocusHelper != null && 
			mAudioFocusHelper.requestFocus() )
			mAudioFocus = AudioFocus.Focused;
	}

	
// Constants
	enum AudioFocus {
		NoFocusNoDuck, // we don't have audio focus, and can't duck
		NoFocusCanDuck, // we don't have focus, but can play at a low volume
						// ("ducking")
		Focused // we have full audio focus
	}

// Implementation
	private IBinder iBinder = new IMicrophoneService.Stub() {
		@Override
		public int getFragmentInitalSize() {
			return MicrophoneService.this.getFragmentInitalSize();
		}

		@Override
		public boolean onAir() {
			return MicrophoneService.onAir();
		}

		@Override
		public com.talvovo.microphone.bundle.EqualizerBands seEqualizerPreset(
				int preset) {
			// The int is narrowed to short, so out-of-range values wrap, e.g. 65536 becomes 0.
			return MicrophoneService.this.seEqualizerPreset((short) preset);
		}

		@Override
		public void setBufferAuto(boolean bufferAuto) {
			MicrophoneService.this.setBufferAuto(bufferAuto);
		}

		@Override
		public void setBufferSize(int bufferSize) {
			MicrophoneService.this.setBufferSize(bufferSize);
		}

		@Override
		public void setChannelConfig(int channelConfig) {
			MicrophoneService.this.setChannelConfig(channelConfig);
		}

		@Override
		public void setChannelIn(int channelIn) {
			MicrophoneService.this.setChannelIn(channelIn);
		}

		@Override
		public void setChannelOut(int channelOut) {
			MicrophoneService.this.setChannelOut(channelOut);
		}

		@Override
		public void setEqualizerBand(int band, int level) {
			// Both values are narrowed to short like the preset above.
			MicrophoneService.this.setEqualizerBand((short) band, (short) level);
		}

		@Override
		public void setEqualizerBands(final EqualizerBands bands) {
			MicrophoneService.this.setEqualizerBands(bands);
		}

		@Override
		public void setFocusAudioCall(boolean focusAudio) {
			MicrophoneService.this.setFocusAudioCall(focusAudio);
		}

		@Override
		public void setFocusAudioHeadset(boolean focusAudio) {
			MicrophoneService.this.setFocusAudioHeadset(focusAudio);
		}

		@Override
		public void setFocusAudioMedia(boolean focusAudio) {
			MicrophoneService.this.setFocusAudioMedia(focusAudio);
		}

		@Override
		public void setFocusAudioSpeakerphone(boolean focusAudioSpeakerPhone) {
			MicrophoneService.this.setFocusAudioSpeakerphone(focusAudioSpeakerPhone);
		}

		@Override
		public void setFragAuto(boolean fragAuto) {
			MicrophoneService.this.setFragrAuto(fragAuto);
		}

		@Override
		public void setFragmentSize(int fragmentSize) {
			MicrophoneService.this.setFragSize(fragmentSize);
		}
		
		@Override
		public void setGain(int gain) {
			MicrophoneService.this.setGain(gain);
		}
		
		@Override
		public void setSampleRate(int sampleRate) {
			MicrophoneService.this.setSampleRate(sampleRate);
		}

		@Override
		public void setStereoVolume(float leftVolume, float rightVolume,
				boolean swap) {
			MicrophoneService.this.setStereoVolume(leftVolume, rightVolume, swap);
		}

		@Override
		public void setStreamVolume(int volume) {
			MicrophoneService.this.setStreamVolume(volume);
		}

		@Override
		public void startMicrophone() {
			// The boolean result is dropped; clients learn the outcome from the status broadcast.
			MicrophoneService.this.startMicrophone();
		}
		
		@Override
		public void stopMicrophone() {
			// Binder stops always ask for the stopped toast.
			MicrophoneService.this.stopMicrophone( true );
		}
	};

	
	
	/**
	 * Receives the thread's status: completion and errors release the equalizer and stop the
	 * service's audio, and a new session re-targets the equalizer.
	 */
	Speak2MicThread.Speak2MicStatusListner speak2MicThread_status = new Speak2MicThread.Speak2MicStatusListner() {
		@Override
		public void onComplete() {
			l.v( "Speak2Mic_OnComplete()" );
			mEqualizerHelper.release();
			// Completion stops with the normal toast, while the error paths below show their own
			// message and stop silently.
			stopMicrophone( true );
		}



		@Override
		public void onError(int errorCode, int resMsgId) {
			l.e( "Speak2Mic_OnError(): error_msg_res_alreay_in_use" );
			
			// resMsgId is a string resource shown as a long toast; errorCode is not used.
			showToast( resMsgId, Toast.LENGTH_LONG );
			mEqualizerHelper.release();

			stopMicrophone( false );
		}


		@Override
		public void onError(int errorCode, String msg) {
			l.e( String.format( "Speak2Mic_OnError(): %s", msg ) );
			
			showToast( msg, Toast.LENGTH_LONG );
			mEqualizerHelper.release();

			stopMicrophone( false );
		}

		@Override
		public void onSessionChange( int audioSessionId ) {
			l.v( String.format( "Speak2Mic_OnSessionChange(%d)", audioSessionId ) );
			// The helper is attached to the thread's new session id. Cached bands are reapplied
			// only if that setup worked, so level changes made while no session existed are not
			// lost.
			mEqualizerHelper.init( audioSessionId );
			
			if ( mEqualizerHelper.isInilitized() )
				mEqualizerHelper.setEqualizerBands( mEqBands );
		}


		@Override
		public void onStart() {

		}
	};
	
	
	/**
	 * Given to each new Speak2MicThread. An uncaught exception in it resets the service to stopped
	 * without a toast.
	 */
	Thread.UncaughtExceptionHandler mUncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException( Thread t, Throwable e ) {
			stopMicrophone( false );
		}
	};



	/**
	 * These and the settings fields below (not mAudioFocus, the helpers, mEqBands or the headset
	 * flags) are overwritten from MySettings by initVariables in onCreate, so these initial values
	 * matter only before that.
	 */
	private float mVolumeLeft = 1.0F;
	private float mVolumeRight = 1.0F;
	
	/**
	 * On Froyo and later this starts as no focus; before Froyo onCreate sets Focused.
	 */
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	AudioFocusHelper mAudioFocusHelper = null;


	private int mVolume;

	private int mChannelIn = My.Default.CHANNEL_IN_DEFAULT;
	private int mChannelConfig = My.Default.CHANNEL_IN_DEFAULT;
	private int mChannelOut = AudioManager.STREAM_MUSIC;
	
	EqualizerBands mEqBands = null;
	EqualizerHelper mEqualizerHelper = null;

	/**
	 * The four focus flags steer setupFocusSettings, giveUpAudioFocus, tryToGetAudioFocus and the
	 * call-listener methods; the binder setters change them at runtime.
	 */
	boolean mFocusAudioCallEnabled = true;
	boolean mFocusAudioHeadsetEnabled = true;
	boolean mFocusAudioMediaEnabled = false;
	boolean mFocusAudioSpeakerphoneEnabled = false;
	/**
	 * Written only by the headset receiver callback and false until it reports.
	 */
	boolean mHasHeadset = false;
	boolean mHasMicrophone = false;


	private boolean mSwapped = false;
	private int mSampleRate = My.RATE.HZ_44100;

	private int mBufferSize = 512;
	private int mFragSize = 512;
	private int mGain = 32;
	
	private boolean mBufferAuto = true;
	private boolean mFragAuto = true;
}
