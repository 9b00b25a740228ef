// Stand-in for the AdMob SDK (com.google.android.gms.ads, outside code): called members only; loads no ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /**
     * Ignored, though the SDK applies it to later requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }

    /** Starts no SDK: the listener is never called. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
