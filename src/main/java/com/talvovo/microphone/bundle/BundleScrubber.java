package com.talvovo.microphone.bundle;

import android.content.Intent;
import android.os.Bundle;

import com.talvovo.microphone.Logger;

/**
 * This class prevents private data from being sent into the plug-in environment via Intents or Bundles.
 */
public final class BundleScrubber
{
    private static final Logger logger = new Logger(BundleScrubber.class);
    
    /**
     * Scrub an Intent and all bundled extras if required.
     *
     * @param intent the Intent object to scrub
     * @param scrubBundle scrub the Intent's extras Bundle if true.
     * @return true if the Intent probably does not contain private data, false otherwise.
     */
    public static boolean scrub(final Intent intent, final boolean scrubBundle)
    {
        boolean rc = false;

        if (null != intent)
        {
            rc = true;

            if (scrubBundle)
            {
                // With scrubbing on, the result is the Bundle check alone, so an Intent with no
                // extras also yields false.
                rc = scrub(intent.getExtras());
            }
        }
        else
        {
            logger.e("intent is null!");
        }

        return rc;
    }

    /**
     * Scrub a Bundle.
     *
     * @param bundle the Bundle to scrub
     * @return true if the Bundle is not null and could be read, false otherwise.
     */
    public static boolean scrub(final Bundle bundle)
    {
        boolean rc = false;

        if (null == bundle)
        {
            logger.w("bundle is null!");
        }
        else
        {
            try
            {
                // Looking up any key makes the Bundle unparcel its contents; a value whose class
                // this process cannot load throws here, before callers read real keys.
                bundle.containsKey(null);
                rc = true;
            }

            catch (final Exception e)
            {
                logger.w("bundle contains private serializable!");
                // Dropping the unreadable contents keeps later reads of this Bundle from throwing
                // again.
                bundle.clear();
            }
        }

        return rc;
    }
}
