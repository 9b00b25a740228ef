/*
 * load prepares the ad with a context; show displays it over the given activity.
 */
package us.evveno.android.ads;

import android.app.Activity;
import android.content.Context;

/**
 * A full-screen ad: loaded ahead, shown between screens.
 */
public interface AdInterstitial {
    void load(Context context);

    void show(Activity activity);
}
