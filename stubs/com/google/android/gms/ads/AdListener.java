// Stand-in for the AdMob SDK (com.google.android.gms.ads, outside code): called members only; loads no ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
