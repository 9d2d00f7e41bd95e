// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it never
// contacts a network and has no ad content. Only the members the app calls, under the names it
// calls them.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

/** The native ad's AdChoices mark: an empty layout. */
public class AdChoicesView extends LinearLayout {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
