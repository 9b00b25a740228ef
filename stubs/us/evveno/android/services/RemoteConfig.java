// Stand-in for the remote configuration service, which can't be had here.
package us.evveno.android.services;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

import us.evveno.android.app.AppConfig;

/** Answers an empty configuration. */
public class RemoteConfig {

    private final MutableLiveData<AppConfig> config = new MutableLiveData<>(new AppConfig(new HashMap<>()));

    public LiveData<AppConfig> getLiveConfig() {
        return config;
    }
}
