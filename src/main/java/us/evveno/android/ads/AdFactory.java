/*
 * One method builds the fallback banner view for the context it is given.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;

/**
 * Makes the fallback banner view; built by name from the config, so implementations need a public
 * no-argument constructor.
 */
public interface AdFactory {
    View makeAdView(Context context);
}
