// Stand-in for the AdMob SDK (com.google.android.gms.ads, outside code): called members only; loads no ad.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    enum State { NOT_READY, READY }

    State getInitializationState();

    int getLatency();

    String getDescription();
}
