// Stand-in for Facebook Audience Network's InterstitialAd: no ad ever loads, every load ends in onError.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private InterstitialAdListener mListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    /**
     * The error arrives later on the main thread, as a network answer would.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(InterstitialAd.this, new AdError());
                }
            }
        });
    }

    public boolean isAdLoaded() {
        // Always false here, whereas the SDK reports true once an ad has loaded.
        return false;
    }

    public void show() {
    }

    /**
     * Releases the ad; its listener hears nothing more.
     */
    public void destroy() {
        mListener = null;
    }
}
