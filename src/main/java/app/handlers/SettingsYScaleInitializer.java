/*
 * A stateless hook that lets SettingsActivity attach its y-scale watcher to the EditText of an
 * EditTextPreference.
 */
package app.handlers;

import android.widget.EditText;

import androidx.preference.EditTextPreference;

import us.evveno.android.SettingsActivity;

/**
 * Each time the preference binds its EditText, attaches addYScaleWatcher.
 */
public final class SettingsYScaleInitializer implements EditTextPreference.OnBindEditTextListener {
    @Override
    public final void onBindEditText(EditText editText) {
        // This class keeps no reference to the EditText it is handed.
        SettingsActivity.addYScaleWatcher(editText);
    }
}
