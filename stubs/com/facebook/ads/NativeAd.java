// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it never
// contacts a network and has no ad content. Only the members the app calls, under the names it
// calls them.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.List;

/** A native ad: a load reports it loaded, on the main thread after the caller returns; its texts are empty. */
public class NativeAd implements Ad {
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Load. */
    public void i() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(NativeAd.this);
            }
        });
    }

    /** Called on load; no views to release. */
    public void v() {
    }

    /** Title. */
    public String m() {
        return "";
    }

    /** Body. */
    public String n() {
        return "";
    }

    /** Call-to-action text. */
    public String o() {
        return "";
    }

    /** Social context. */
    public String p() {
        return "";
    }

    /** Sponsored label. */
    public String q() {
        return "";
    }

    /** Whether the ad has a call to action. */
    public boolean k() {
        return false;
    }

    /** Destroy: nothing to release. */
    public void b() {
    }

    public void registerViewForInteraction(View view, MediaView mediaView, AdIconView adIconView, List<View> clickableViews) {
    }
}
