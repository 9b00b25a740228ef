/*
 * Supplies a Bundle of extras for each banner request and is told of load failures.
 */
package us.evveno.android.ads;

import android.os.Bundle;

/**
 * Add-on to a network's banners: gives extras for each request and hears of failures.
 */
public interface AdExtension {
    Bundle getExtras();

    void onAdFailedToLoad();
}
