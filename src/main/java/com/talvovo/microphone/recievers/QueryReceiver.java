package com.talvovo.microphone.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.PluginBundleManager;
import com.talvovo.microphone.services.MicrophoneService;

/**
 * Receives Locale's ordered com.twofortyfouram.locale.intent.action.QUERY_CONDITION and answers
 * whether the bundle's state (the row of mic_states_query: 0 off air, 1 on air) matches the
 * microphone's.
 */
public final class QueryReceiver extends BroadcastReceiver {

    // Result codes Locale reads.
    private static final int RESULT_CONDITION_SATISFIED = 16;
    private static final int RESULT_CONDITION_UNSATISFIED = 17;
    private static final int RESULT_CONDITION_UNKNOWN = 18;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        BundleScrubber.scrub(intent, true);

        final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(bundle);

        if (PluginBundleManager.isBundleValid(bundle)) {
            final boolean wantsOnAir = 1 == bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_STATE);

            setResultCode(wantsOnAir == MicrophoneService.onAir()
                    ? RESULT_CONDITION_SATISFIED : RESULT_CONDITION_UNSATISFIED);
        } else {
            setResultCode(RESULT_CONDITION_UNKNOWN);
        }
    }
}
