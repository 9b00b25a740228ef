/*
 * Carries the context a calculator style change needs into SettingsActivity.onCalcStyleChanged:
 * the shared preferences, three colour preferences and the activity, all fixed at construction.
 * The preference framework calls onPreferenceChange before it stores a new value, and this
 * listener adds only the captured references to that call.
 */
package app.handlers;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.preference.Preference;

import us.evveno.android.SettingsActivity;
import us.evveno.android.preference.ColorPreference;

/**
 * Holds the preferences, three colour preferences and the activity, so a calculator style change
 * can update them together.
 */
public final class SettingsCalcStyleListener implements Preference.OnPreferenceChangeListener {
    /**
     * Handed on as the first argument; this class never reads it or writes it itself.
     */
    public final SharedPreferences preferences;
    /**
     * The colour preferences go to the handler in primary, secondary, tertiary order, the same
     * order the constructor takes them.
     */
    public final ColorPreference primaryColorPref;
    public final ColorPreference secondaryColorPref;

    public final ColorPreference tertiaryColorPref;

    /**
     * Handed to the handler after the colour preferences and before the changed preference.
     */
    public final Activity activity;

    /**
     * Each parameter is stored as given; sharedPreferences is kept in the field named preferences.
     */
    public SettingsCalcStyleListener(SharedPreferences sharedPreferences, ColorPreference primaryColorPref, ColorPreference secondaryColorPref, ColorPreference tertiaryColorPref, Activity activity) {
        this.preferences = sharedPreferences;
        this.primaryColorPref = primaryColorPref;
        this.secondaryColorPref = secondaryColorPref;
        this.tertiaryColorPref = tertiaryColorPref;
        this.activity = activity;
    }

    /**
     * The boolean from onCalcStyleChanged decides whether the preference stores newValue; false
     * keeps the old one.
     */
    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        return SettingsActivity.onCalcStyleChanged(preferences, primaryColorPref, secondaryColorPref, tertiaryColorPref, activity, preference, newValue);
    }
}
