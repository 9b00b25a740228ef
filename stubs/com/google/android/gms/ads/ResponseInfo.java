// Stand-in for the AdMob SDK (com.google.android.gms.ads, outside code): called members only; loads no ad.
package com.google.android.gms.ads;

public class ResponseInfo {
    public String getMediationAdapterClassName() {
        return null;
    }
}
