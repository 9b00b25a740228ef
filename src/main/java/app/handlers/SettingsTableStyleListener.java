/*
 * Carries the context a table style change needs into SettingsActivity.onTableStyleChanged: the
 * shared preferences, four colour preferences and the activity, all fixed at construction. The
 * preference framework calls onPreferenceChange before it stores a new value, and this listener
 * only adds the captured references to that call. The colours reach the handler in primary,
 * secondary, tertiary, quaternary order, followed by the activity and then the changed preference
 * with its value.
 */
package app.handlers;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.Preference;

import us.evveno.android.SettingsActivity;
import us.evveno.android.preference.ColorPreference;

/**
 * Holds the preferences, four colour preferences and the activity, so a table style change can
 * update them together.
 */
public final class SettingsTableStyleListener implements Preference.OnPreferenceChangeListener {
    /**
     * Handed on as the first argument; this class never reads it or writes it itself.
     */
    public final SharedPreferences preferences;
    public final ColorPreference primaryColorPref;

    public final ColorPreference secondaryColorPref;

    public final ColorPreference tertiaryColorPref;

    /**
     * The fourth colour preference is the last one passed before the activity.
     */
    public final ColorPreference quaternaryColorPref;

    public final Activity activity;

    /**
     * Each parameter is stored as given, in declaration order.
     */
    public SettingsTableStyleListener(SharedPreferences preferences, ColorPreference primaryColorPref, ColorPreference secondaryColorPref, ColorPreference tertiaryColorPref, ColorPreference quaternaryColorPref, Activity activity) {
        this.preferences = preferences;
        this.primaryColorPref = primaryColorPref;
        this.secondaryColorPref = secondaryColorPref;
        this.tertiaryColorPref = tertiaryColorPref;
        this.quaternaryColorPref = quaternaryColorPref;
        this.activity = activity;
    }

    /**
     * The boolean from onTableStyleChanged decides whether the preference stores newValue; false
     * leaves the old value in place.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return SettingsActivity.onTableStyleChanged(this.preferences, this.primaryColorPref, this.secondaryColorPref, this.tertiaryColorPref, this.quaternaryColorPref, this.activity, preference, newValue);
    }
}
