/*
 * Checks which PluginBundleManager bundles are accepted and what BundleScrubber returns for
 * missing, empty and unreadable input. It also checks that FireReceiver starts no service when its
 * bundle cannot be read. The unreadable bundle is built by hand in Parcel's bundle layout so that
 * reading its value fails.
 */
package com.talvovo.microphone.bundle;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;

import com.talvovo.microphone.recievers.FireReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of PluginBundleManager.isBundleValid and BundleScrubber. */
@RunWith(RobolectricTestRunner.class)
public class PluginBundleRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onlyTheStateKeyAloneWithin0To2IsValid() {
        assertFalse(PluginBundleManager.isBundleValid(null));
        assertFalse(PluginBundleManager.isBundleValid(new Bundle()));
        // States -1 and 3 fall outside the range, so only 0, 1 and 2 pass.
        for (int state = -1; state <= 3; state++) {
            assertEquals(state >= 0 && state <= 2,
                    PluginBundleManager.isBundleValid(PluginBundleManager.generateBundle(app, state)));
        }
        Bundle extraKey = PluginBundleManager.generateBundle(app, 1);
        extraKey.putString("other", "x");
        // Any extra key makes a generated bundle invalid.
        assertFalse(PluginBundleManager.isBundleValid(extraKey));
    }

    @Test
    public void scrubberRejectsUnreadableAndMissingBundles() {
        assertFalse(BundleScrubber.scrub((Bundle) null));
        // A null bundle or null intent gives false. An intent without extras gives true when the
        // flag is false and false when it is true. An intent with an extra gives true.
        assertFalse(BundleScrubber.scrub((Intent) null, false));
        assertTrue(BundleScrubber.scrub(new Intent(), false));
        assertFalse(BundleScrubber.scrub(new Intent(), true));
        assertTrue(BundleScrubber.scrub(new Intent().putExtra("k", 1), true));

        assertFalse(BundleScrubber.scrub(unreadable()));
        // FireReceiver must start no service when the extra bundle cannot be read.
        new FireReceiver().onReceive(app, new Intent().putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", unreadable()));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A parcelled bundle whose one value has a type code no process can read. */
    private static Bundle unreadable() {
        Parcel parcel = Parcel.obtain();
        // The leading length int is rewritten once the map is written.
        parcel.writeInt(0);
        parcel.writeInt(0x4C444E42);
        // The length covers only the map bytes from start to end: entry count, key, type code and
        // value.
        int start = parcel.dataPosition();
        parcel.writeInt(1);
        parcel.writeString(PluginBundleManager.BUNDLE_EXTRA_STATE);
        parcel.writeInt(1000);
        parcel.writeInt(1);
        int end = parcel.dataPosition();
        parcel.setDataPosition(0);
        // Overwrites the first int with end - start, then rewinds so readBundle begins at the
        // length.
        parcel.writeInt(end - start);
        parcel.setDataPosition(0);
        return parcel.readBundle();
    }
}
