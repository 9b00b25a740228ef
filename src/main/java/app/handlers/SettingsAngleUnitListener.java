/*
 * A preference-change listener for the angle unit that keeps no state and leaves the decision to
 * SettingsActivity.
 */
package app.handlers;

import androidx.preference.Preference;

import us.evveno.android.SettingsActivity;

/**
 * Returns onAngleUnitChanged's verdict on whether the new value is stored.
 */
public final class SettingsAngleUnitListener implements Preference.OnPreferenceChangeListener {
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Both the preference and its proposed value are passed on unchanged.
        return SettingsActivity.onAngleUnitChanged(preference, newValue);
    }
}
