/*
 * Keeps the app's connection to MicrophoneService. The constructor starts the service through the
 * application context, bind asks for a binding, and serviceConnection stores the
 * IMicrophoneService proxy and sets bound before it runs the optional onServiceBound callback.
 * Each remote wrapper checks bound under the shared mutex, so before the connection arrives, after
 * it is lost, or after unBind, the wrapper does nothing or returns a default. RemoteExceptions are
 * logged and swallowed, never rethrown. Calls take effect only between the connection and unBind,
 * while killMicrophone stops the started service separately.
 */
package com.talvovo.microphone.services;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvovo.microphone.Logger;
import com.talvovo.microphone.bundle.EqualizerBands;

public class MicrophoneServiceManager
{
    public static final Logger l = new Logger(MicrophoneServiceManager.class);

    /**
     * True only between onServiceConnected and either onServiceDisconnected or unBind; every
     * remote wrapper tests it before touching iMicrophoneService.
     */
    private boolean bound = false;
    // Set from bindService until unbindService: the system keeps the binding, connected or not.
    private boolean binding = false;
    private final Intent intent;
    /**
     * Binder proxy set on each connection and cleared only by unBind, so after a disconnect it may
     * still hold the old proxy while bound is false.
     */
    private IMicrophoneService iMicrophoneService;
    /**
     * Guards bound, binding and iMicrophoneService; each remote call is made while holding it, so
     * unBind cannot null the proxy in the middle of a call.
     */
    private final Object mutex = new Object();
    /**
     * May be null; when set, it runs on each connection, including a reconnection after the
     * service restarts.
     */
    private final Runnable onServiceBound;

    public MicrophoneServiceManager( Context context, Runnable onServiceBound )
    {
        // The application context is used so that neither the started service nor the binding is
        // tied to a short-lived component such as an Activity.
        Context appContext = context.getApplicationContext();

        intent = new Intent(appContext, MicrophoneService.class);
        // Because the service is also started, not only bound, it keeps running after unBind until
        // killMicrophone stops it.
        appContext.startService(intent);

        this.onServiceBound = onServiceBound;
    }

    /**
     * Matches the fully qualified class name against each running service entry, so it needs no
     * binding; Integer.MAX_VALUE lifts the limit on the number of entries returned.
     */
    public static boolean isRunning( Context context )
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (MicrophoneService.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when the call failed because a connection already exists, and false once a bind
     * request was sent; false does not mean the connection has arrived, which is signalled later
     * through onServiceBound.
     */
    public boolean bind( Context context )
    {
        boolean hasFailed = false;
        synchronized (mutex)
        {
            if (bound)
            {
                hasFailed = true;
                l.w("Service already bound!");
            }
            else
            {
                // BIND_AUTO_CREATE creates the service if it is not running, and the result
                // arrives later, asynchronously, on serviceConnection.
                context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                binding = true;
            }
        }

        return hasFailed;
    }

    /**
     * Returns 0 when not bound or when the remote call fails, so a failure cannot be told apart
     * from a real size of 0.
     */
    public int getFragmentInitalSize()
    {
        int frag = 0;
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    frag = iMicrophoneService.getFragmentInitalSize();
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to getFragmentInitalSize", e);
                }
            }
        }

        return frag;
    }

    /**
     * One shared instance, because unbindService must receive the same connection object that
     * bindService registered.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected( ComponentName componentName, IBinder iBinder )
        {
            synchronized (mutex)
            {
                iMicrophoneService = IMicrophoneService.Stub.asInterface(iBinder);
                bound = true;
                if (onServiceBound != null)
                {
                    // Runs while mutex is held. Java monitors are reentrant, so the callback may
                    // call this manager's wrappers on the same thread, but every other thread's
                    // calls wait until it returns.
                    onServiceBound.run();
                }
            }
        }

        @Override
        public void onServiceDisconnected( ComponentName componentName )
        {
            synchronized (mutex)
            {
                // Only bound is cleared. binding stays set, so unBind still releases the binding,
                // and with BIND_AUTO_CREATE the system may reconnect and call onServiceConnected
                // again.
                bound = false;
            }
        }
    };

    public boolean isBound()
    {
        synchronized (mutex)
        {
            return bound;
        }
    }

    /**
     * Only ends the started state: while a BIND_AUTO_CREATE binding is held, the service stays
     * alive until unBind. bound and binding are left unchanged.
     */
    public void killMicrophone(Context context)
    {
        context.stopService(intent);
    }

    /**
     * Returns false both when not bound and when the remote call fails.
     */
    public boolean onAir()
    {
        boolean onAir = false;
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    onAir = iMicrophoneService.onAir();
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to get onAir status", e);
                }
            }
        }
        return onAir;
    }

    /**
     * Returns null when not bound or when the remote call fails, so callers must check for null
     * before using the bands.
     */
    public EqualizerBands seEqualizerPreset(int preset)
    {
        EqualizerBands bundle = null;
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    bundle = iMicrophoneService.seEqualizerPreset(preset);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setPreset", e);
                }
            }
        }
        return bundle;
    }

    /**
     * Like every setter below, this silently does nothing when not bound, so settings made before
     * the connection arrives are lost, not queued.
     */
    public void setBufferAuto( boolean state )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setBufferAuto(state);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setBufferAuto", e);
                }
            }
        }
    }

    public void setBufferSize( int size )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setBufferSize(size);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setBufferSize", e);
                }
            }
        }
    }

    public void setChannelConfig( int channelConfig )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setChannelConfig(channelConfig);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setChannelConfig", e);
                }
            }
        }
    }

    public void setChannelIn( int channelIn )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setChannelIn(channelIn);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setChannelIn", e);
                }
            }
        }
    }

    public void setChannelOut( int channelOut )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setChannelOut(channelOut);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setChannelOut", e);
                }
            }
        }
    }

    public void setEqualizerBand( int band, int level )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setEqualizerBand(band, level);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setEqualizerBand", e);
                }
            }
        }
    }

    public void setEqualizerBands( EqualizerBands bundle )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setEqualizerBands(bundle);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setEqualizerBands", e);
                }
            }
        }
    }

    public void setFocusAudioCall( boolean state )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setFocusAudioCall(state);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setFocusCallAudio", e);
                }
            }
        }
    }

    public void setFocusAudioHeadset( boolean state )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setFocusAudioHeadset(state);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setFocusAudioHeadset", e);
                }
            }
        }
    }

    public void setFocusAudioMedia( boolean state )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setFocusAudioMedia(state);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setFocusMediaAudio", e);
                }
            }
        }
    }

    public void setFocusAudioSpeakerphone( boolean state )
    {

        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setFocusAudioSpeakerphone(state);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setFocusAudioSpeakerphone", e);
                }
            }
        }
    }

    public void setFragAuto( boolean state )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setFragAuto(state);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setFragAuto", e);
                }
            }
        }
    }

    public void setFragmentSize( int size )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setFragmentSize(size);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setFragmentSize", e);
                }
            }
        }
    }

    public void setGain( int gain )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setGain(gain);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setGain", e);
                }
            }
        }
    }

    public void setSampleRate( int sampleRate )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setSampleRate(sampleRate);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setBufferSize", e);
                }
            }
        }
    }

    public void setStereoVolume( float left, float right, boolean swap )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setStereoVolume(left, right, swap);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setStereoVolume", e);
                }
            }
        }
    }

    public void setStreamVolume( int volume )
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.setStreamVolume(volume);
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to setStreamVolume", e);
                }
            }
        }
    }

    /**
     * Calling this right after bind, before onServiceBound has run, has no effect.
     */
    public void startMicrophone()
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.startMicrophone();
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to startMicrophone", e);
                }
            }
        }
    }

    public void stopMicrophone()
    {
        synchronized (mutex)
        {
            if (bound)
            {
                try
                {
                    iMicrophoneService.stopMicrophone();
                }
                catch (RemoteException e)
                {
                    l.e("Remote: Unable to stopMicrophone", e);
                }
            }
        }
    }

    /**
     * Warns instead of throwing when no binding was requested.
     */
    public void unBind( Context context )
    {
        synchronized (mutex)
        {
            // Every binding is released, also one whose connection has not arrived yet or was lost
            // (a connected one is always a requested one).
            if (binding)
            {
                {
                    try
                    {
                        // unbindService throws IllegalArgumentException for a connection it does
                        // not know. The three fields are assigned only after the call succeeds, so
                        // a failure leaves them unchanged.
                        context.getApplicationContext().unbindService(serviceConnection);
                        iMicrophoneService = null;
                        bound = false;
                        binding = false;
                    }
                    catch (Exception e)
                    {
                        l.w("Un-Bind failed!");
                    }
                }
            }
            else
            {
                l.w("Service not bound!");
            }
        }
    }
}
