/*
 * Dialog button listener that holds preferences, a PreferenceManager and one Preference, and on
 * each press hands all three, with the dialog and which value, to
 * SettingsActivity.onLicenseRemoved.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import us.evveno.android.SettingsActivity;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    public final SharedPreferences preferences;

    public final PreferenceManager dialogPreference;

    public final Preference preference;

    public SettingsDialogClickListener(SharedPreferences sharedPreferences, PreferenceManager dialogPreference, Preference preference) {
        this.preferences = sharedPreferences;
        this.dialogPreference = dialogPreference;
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // which is the pressed button or item index as DialogInterface reports it; what to do with
        // it is left to onLicenseRemoved.
        SettingsActivity.onLicenseRemoved(this.preferences, this.dialogPreference, this.preference, dialogInterface, which);
    }
}
