package com.talvovo.microphone.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvovo.microphone.My;
import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.PluginBundleManager;
import com.talvovo.microphone.services.MicrophoneService;

/**
 * Receives Locale's com.twofortyfouram.locale.intent.action.FIRE_SETTING and hands the bundle's
 * state (the row of mic_states_fire: 0 off, 1 on, 2 toggle) to MicrophoneService as its command.
 */
public final class FireReceiver extends BroadcastReceiver {

    /**
     * Any nonzero source makes MicrophoneService.processIntent act on the command.
     */
    private static final int SOURCE_LOCALE = 1;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        BundleScrubber.scrub(intent, true);

        final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleScrubber.scrub(bundle);

        if (PluginBundleManager.isBundleValid(bundle)) {
            context.startService(new Intent(context, MicrophoneService.class)
                    .putExtra(My.KEYS.ACTION_SOURCE, SOURCE_LOCALE)
                    .putExtra(My.KEYS.MICROPHONE_ACTION, bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_STATE)));
        }
    }
}
