// Stand-in for the AdMob SDK (com.google.android.gms.ads, outside code): called members only; loads no ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /**
     * Unlike the SDK, drops cause and responseInfo.
     */
    public LoadAdError(int code, String message, String domain, AdError cause, ResponseInfo responseInfo) {
        super(code, message, domain);
    }
}
