/*
 * A stateless preference-change listener for the complex-numbers setting that leaves both the
 * handling and the verdict to SettingsActivity.
 */
package app.handlers;

import androidx.preference.Preference;

import us.evveno.android.SettingsActivity;

/**
 * Returns onComplexNumbersChanged's verdict on whether the preference stores the new value.
 */
public final class SettingsComplexNumbersListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The preference and its proposed value are passed on unchanged.
        return SettingsActivity.onComplexNumbersChanged(preference, newValue);
    }
}
