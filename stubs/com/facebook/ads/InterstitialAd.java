// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it never
// contacts a network and has no ad content. Only the members the app calls, under the names it
// calls them.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The interstitial: a load reports it loaded, on the main thread after the caller returns; showing it shows nothing. */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Shows nothing. */
    public void show() {
    }

    public void destroy() {
    }
}
