/*
 * Forwards each AppConfig the live config emits to initFromConfig, so remote ad settings are
 * merged whenever that config changes.
 */
package us.evveno.android.ads;

import androidx.lifecycle.Observer;

import us.evveno.android.app.AppConfig;

public final class AppConfigObserver implements Observer<AppConfig> {
    @Override
    public final void onChanged(AppConfig config) {
        AdUtils.Initializer.initFromConfig(config);
    }
}
