package com.talvovo.microphone.herlpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Handler to handle UI.
 */
public final class UIHandler extends Handler
{
    /**
     * Display Toast Message.
     */
    public static final int DISPLAY_UI_TOAST_STRING = 0;
    
    /**
     * Show Toast.
     */
    public static final int DISPLAY_UI_TOAST_RESOURCE = 1;
    
    private Toast mToast;
    
    /**
     * Constructs an {@link UIHandler}.
     * 
     * @param context
     *            an application context.
     * @param looper
     *            the {@link Looper} to use for UI-event.
     */
    public UIHandler(Context context, Looper looper)
    {
        super(looper);
        // One Toast is reused, so each message replaces the text shown instead of stacking toasts.
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message msg)
    {
        switch (msg.what)
        {
            case DISPLAY_UI_TOAST_STRING:
                // msg.obj must be a String and msg.arg2 a Toast duration.
                mToast.setText((String) msg.obj);
                mToast.setDuration(msg.arg2);
                mToast.show();
                break;
            case DISPLAY_UI_TOAST_RESOURCE:
                // msg.arg1 is a string resource id; msg.arg2 is the duration.
                mToast.setText(msg.arg1);
                mToast.setDuration(msg.arg2);
                mToast.show();
                break;
            default:
        }
    }
}
