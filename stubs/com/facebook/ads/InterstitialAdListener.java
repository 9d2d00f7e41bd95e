// Stand-in for the Facebook Audience Network SDK, an ad service that is not rebuilt here: it never
// contacts a network and has no ad content. Only the members the app calls, under the names it
// calls them.
package com.facebook.ads;

/** The interstitial's listener. */
public interface InterstitialAdListener {
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
