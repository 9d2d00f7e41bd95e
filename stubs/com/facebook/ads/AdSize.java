// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it never
// contacts a network and has no ad content. Only the members the app calls, under the names it
// calls them.
package com.facebook.ads;

public class AdSize {
    /** The banner size FirstActivity uses. */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
