/*
 * Carries the context a graph style change needs into SettingsActivity.onGraphStyleChanged: the
 * shared preferences, two colour preferences, a theme preference and the activity, all fixed at
 * construction. The framework calls onPreferenceChange before it stores the value, and this class
 * only adds the captured references to that call.
 */
package app.handlers;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.Preference;

import us.evveno.android.SettingsActivity;
import us.evveno.android.preference.ColorPreference;

/**
 * Holds the preferences, both colour preferences, the theme preference and the activity, so a
 * graph style change can reach them all.
 */
public final class SettingsGraphStyleListener implements Preference.OnPreferenceChangeListener {
    /**
     * Handed on as the first argument; this class does not read it itself.
     */
    public final SharedPreferences preferences;
    public final ColorPreference primaryColorPref;

    /**
     * The accent colour goes to the handler second, after the primary colour.
     */
    public final ColorPreference accentColorPref;

    /**
     * A plain Preference rather than a ColorPreference, so the handler gets the general type here.
     */
    public final Preference themePref;

    public final Activity activity;

    /**
     * Each parameter is stored as given; sharedPreferences is kept in the field named preferences.
     */
    public SettingsGraphStyleListener(SharedPreferences sharedPreferences, ColorPreference primaryColorPref, ColorPreference accentColorPref, Preference themePref, Activity activity) {
        this.preferences = sharedPreferences;
        this.primaryColorPref = primaryColorPref;
        this.accentColorPref = accentColorPref;
        this.themePref = themePref;
        this.activity = activity;
    }

    /**
     * The returned boolean decides whether the preference keeps the new value; false rejects the
     * change.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return SettingsActivity.onGraphStyleChanged(this.preferences, this.primaryColorPref, this.accentColorPref, this.themePref, this.activity, preference, newValue);
    }
}
