/*
 * Builds the entries for a language picker: a system-default entry with an empty code, then one
 * entry per locale code from a resource array, each shown by its own name in its own language.
 */
package xa;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import us.evveno.android.calc.edu.R;

/** The languages offered on the setup wizard's first step. */
public class LanguageCatalog {

    /**
     * Pairs a locale code with its display name, and toString returns the name, so an adapter that
     * renders items by toString shows it.
     */
    public static class LanguageItem {
        private final String locale;
        private final String name;

        LanguageItem(String locale, String name) {
            this.locale = locale;
            this.name = name;
        }

        public String getLocale() {
            return locale;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The system language first (empty locale), then the languages in R.array.setup_locales. */
    public static List<LanguageItem> getLanguages(Context context) {
        List<LanguageItem> list = new ArrayList<>();
        list.add(new LanguageItem("", context.getString(R.string.system_language)));
        for (String code : context.getResources().getStringArray(R.array.setup_locales)) {
            // A code such as "pt_BR" splits into language and country, and a code without an
            // underscore gives a language-only Locale.
            String[] parts = code.split("_");
            Locale l = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
            String name = l.getDisplayName(l);
            // The first character is uppercased with that locale's own rules, because display
            // names such as "français" begin in lower case.
            list.add(new LanguageItem(code, name.substring(0, 1).toUpperCase(l) + name.substring(1)));
        }
        return list;
    }
}
