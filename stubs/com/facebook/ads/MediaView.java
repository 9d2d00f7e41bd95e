// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it never
// contacts a network and has no ad content. Only the members the app calls, under the names it
// calls them.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The native ad's media: an empty layout that layouts inflate. */
public class MediaView extends LinearLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
