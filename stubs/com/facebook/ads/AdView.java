// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it never
// contacts a network and has no ad content. Only the members the app calls, under the names it
// calls them.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** A banner: an empty layout. */
public class AdView extends LinearLayout {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** Nothing to fetch. */
    public void loadAd() {
    }

    /** Nothing to release. */
    public void destroy() {
    }
}
