/*
 * Settings screens get their list summaries from getEntry, which maps a stored value to its shown
 * entry through the list's own values. initLocales fills the language list from LanguageCatalog
 * and sets the first summary. Each listener updates the summary, applies the change where there is
 * one (locale, theme), and returns true so the preference stores the new value. applyTheme is
 * shared by ThemeChangeListener and the application's start-up.
 */
package settings;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import java.util.List;

import util.AppState;

/**
 * Helpers of the settings screens: the language list, the change listeners that keep list summaries
 * current, and the day/night theme.
 */
public class SettingsHelper {

    /** The shown entry of a value, or null when the list does not hold it. */
    public static CharSequence getEntry(ListPreference lp, String value) {
        // findIndexOfValue gives -1 for a value the list does not hold, so null is returned and
        // the summary is left empty.
        int i = lp.findIndexOfValue(value);
        return i < 0 ? null : lp.getEntries()[i];
    }

    /** Fills the list with the languages of the setup wizard; the system language is "". */
    public static void initLocales(ListPreference lp) {
        List<xa.LanguageCatalog.LanguageItem> languages = xa.LanguageCatalog.getLanguages(lp.getContext());
        CharSequence[] entries = new CharSequence[languages.size()];
        CharSequence[] values = new CharSequence[languages.size()];
        // Entries and values are parallel arrays: entry i is the language's display text and value
        // i its locale code, so getEntry maps back by index.
        for (int i = 0; i < entries.length; i++) {
            entries[i] = languages.get(i).toString();
            values[i] = languages.get(i).getLocale();
        }
        lp.setEntries(entries);
        lp.setEntryValues(values);
        String value = lp.getValue();
        // A list that has never been set has a null value; it is read as "", the system language,
        // so the summary shows that entry.
        lp.setSummary(getEntry(lp, value == null ? "" : value));
    }

    /** Shows the chosen entry, formatted with resId when it is not 0. */
    public static class ListSummaryListener implements Preference.OnPreferenceChangeListener {
        private final Context context;
        private final int resId;

        public ListSummaryListener(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            CharSequence entry = getEntry((ListPreference) p, newValue.toString());
            // With resId 0 the entry is shown bare; otherwise it fills the argument of that format
            // string.
            p.setSummary(resId != 0 ? context.getString(resId, entry) : entry);
            return true;
        }
    }

    /** Shows the new value formatted with resId. */
    public static class FormatSummaryListener implements Preference.OnPreferenceChangeListener {
        private final Context context;
        private final int resId;

        public FormatSummaryListener(Context context, int resId) {
            this.context = context;
            this.resId = resId;
        }

        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            // Never casts to ListPreference, so it works on any preference; the raw value, not a
            // list entry, fills the format.
            p.setSummary(context.getString(resId, newValue.toString()));
            return true;
        }
    }

    /** Applies the chosen language ("" = the system's) and shows the screen again in it. */
    public static class LocaleChangeListener implements Preference.OnPreferenceChangeListener {
        private final Activity activity;

        public LocaleChangeListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            String locale = newValue.toString();
            // An empty value means the system language, so the locale is reset rather than set to
            // "".
            if (TextUtils.isEmpty(locale)) {
                AppState.resetLocale(activity);
            } else {
                AppState.setLocale(activity, locale);
            }
            p.setSummary(getEntry((ListPreference) p, locale));
            // recreate rebuilds the activity so its resources are loaded again under the new
            // locale.
            activity.recreate();
            return true;
        }
    }

    /** Day, night or the system's mode, as the "theme" setting names it. */
    public static void applyTheme(String theme) {
        // Any value other than "dark" or "light", null included, follows the system, as when the
        // "theme" setting was never saved.
        AppCompatDelegate.setDefaultNightMode("dark".equals(theme) ? AppCompatDelegate.MODE_NIGHT_YES
                : "light".equals(theme) ? AppCompatDelegate.MODE_NIGHT_NO
                : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Switches between dark, light and the system's night mode. */
    public static class ThemeChangeListener implements Preference.OnPreferenceChangeListener {
        @Override
        public boolean onPreferenceChange(Preference p, Object newValue) {
            String theme = newValue.toString();
            applyTheme(theme);
            // The summary comes from the new value, since the preference stores it only after this
            // returns true.
            p.setSummary(getEntry((ListPreference) p, theme));
            return true;
        }
    }
}
