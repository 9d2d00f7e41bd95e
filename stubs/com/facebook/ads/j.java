// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it never
// contacts a network and has no ad content. Only the members the app calls, under the names it
// calls them.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** The interstitial: a load reports it loaded, on the main thread after the caller returns; showing it shows nothing. */
public class j implements Ad {
    private m listener;

    public j(Context context, String placementId) {
    }

    /** Load. */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(j.this);
                }
            }
        });
    }

    /** Sets the listener. */
    public void a(m listener) {
        this.listener = listener;
    }

    /** Show. */
    public void c() {
    }

    /** Destroy. */
    public void b() {
    }
}
