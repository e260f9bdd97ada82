package com.talvovo.microphone.bundle;

import android.content.Context;
import android.os.Bundle;

import com.talvovo.microphone.Logger;
import com.talvovo.microphone.My;

/**
 * This class is the one stop shopping point for anything Bundle related to the plug-in bundle.
 */
public final class PluginBundleManager
{
    private static final Logger logger = new Logger(BundleScrubber.class);
    
    /**
     * Key used to save the {@code action} state in the bundle.
     */
    public static final String BUNDLE_EXTRA_STATE = My.KEYS.PLUGIN_SOURCE + ".extra.STATE";
    
    /**
     * The number of keys the bundle is expected to contain.
     */
    private static final int BUNDLE_EXTRAS_KEY_COUNT = 1;
    
    /**
     * Throwing stops even reflective instantiation; every member is static.
     */
    private PluginBundleManager()
    {
        throw new UnsupportedOperationException("This class is non-instantiable");
    }
    
    /**
     * @param context the application context.
     * @param actionId must be between 0 and 2.
     * @return a plug-in bundle.
     */
    public static Bundle generateBundle(Context context, final int actionId)
    {
        final Bundle bundle = new Bundle();
        // The value is stored unchecked; isBundleValid rejects anything outside 0 to 2.
        bundle.putInt(BUNDLE_EXTRA_STATE, actionId);
        return bundle;
    }
    
    /**
     * Helper method to check if a bundle is valid.
     *
     * @return true if the bundle is valid, false if the bundle is invalid.
     */
    public static boolean isBundleValid(final Bundle bundle)
    {
        // Checks run in order and stop at the first failure, so only that rule is logged.
        boolean result = false;
        
        if (null == bundle)
        {
            logger.w("bundle is null");
        }
        else if (!bundle.containsKey(BUNDLE_EXTRA_STATE))
        {
            logger.w("bundle deoes not contain BUNDLE_EXTRA_STATE");
        }
        else if (BUNDLE_EXTRAS_KEY_COUNT != bundle.keySet().size())
        {
            logger.w("bundle key count mismatch");
        }
        else
        {
            int pluginToggle = bundle.getInt(BUNDLE_EXTRA_STATE);
            // Valid action ids are 0, 1 and 2 inclusive.
            if (pluginToggle < 0 || pluginToggle > 2)
            {
                logger.w("bundle actionId out of range...");
            }
            else
            {
                result = true;
            }
        }
        
        return result;
    }
}
