/*
 * Shows the language list from LanguageCatalog with the saved locale, or AppState.defaultLocale,
 * preselected. Tapping an entry applies that locale or resets it, saves the raw choice under
 * "locale" and restarts SetupActivity. The Next button goes through a LocaleNextClickListener,
 * which is built with this fragment and the root view. The locales field is filled only in
 * onViewCreated, and both findLanguageIndex and onItemClick read it, so they rely on that step
 * having run.
 */
package app.setup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.Fragment;

import cb.AppPrefs;
import util.AppState;

import java.util.List;

import us.evveno.android.calc.edu.R;
import us.evveno.android.setup.SetupActivity;

import xa.LanguageCatalog;
import xa.LanguageCatalog.LanguageItem;

public class LocaleSetupFragment extends Fragment implements AdapterView.OnItemClickListener
{
  /**
   * Holds LanguageItem entries in list order, so an adapter position is also an index here; it
   * stays null until onViewCreated.
   */
  private List locales;
  private ListView languageList;
  
  public LocaleSetupFragment() {
  }
  
  /**
   * Forwards the root view, not the clicked one; throws ClassCastException unless requireActivity() returns a
   * SetupActivity.
   */
  public static void handleNextClick(LocaleSetupFragment f, View view, View v) {
    ((SetupActivity) f.requireActivity()).onNextClick(view);
  }
  
  /**
   * Returns the index of the exact locale match, or else of the last entry
   * matching only the language part before '_', or -1.
   */
  private int findLanguageIndex(String s) {
    int i = -1;
    int k = 0;
    
    if (s == null || s.length() == 0) {
      return -1;
    }
    
    String str = null;
    // For "de_AT" the language part is "de"; for "de" there is no '_' and str stays null, so only
    // exact matches count.
    int m = s.indexOf('_');
    if (m != -1) {
      str = s.substring(0, m);
    }
    
    while (k < this.locales.size()) {
      LanguageItem item = (LanguageItem) this.locales.get(k);
      if (s.equals(item.getLocale())) {
        return k;
      }
      
      // The loop keeps going after a language-only hit, so a later "de" entry overwrites i, while
      // an exact "de_AT" match returns at once.
      if (str != null && str.equals(item.getLocale())) {
        i = k;
      }
      k++;
    }
    
    return i;
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.setup_language, container, false);
    languageList = view.findViewById(R.id.list);
    Button nextButton = view.findViewById(R.id.nextButton);
    nextButton.setOnClickListener(new LocaleNextClickListener(this, view));
    return view;
  }
  
  
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    FragmentActivity a = requireActivity();
    
    locales = LanguageCatalog.getLanguages(a);
    
    int layout = R.layout.select_dialog_singlechoice_material;
    
    ArrayAdapter adapter = new ArrayAdapter(a, layout, locales);
    languageList.setAdapter(adapter);
    languageList.setOnItemClickListener(this);
    
    languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    
    SharedPreferences prefs = AppPrefs.getPreferences(a);
    String s2 = AppPrefs.getLocale(prefs);
    String wanted;
    // A null or empty stored value falls back to the default locale.
    if (TextUtils.isEmpty(s2)) {
      wanted = AppState.defaultLocale;
    } else {
      wanted = s2;
    }
    
    int index = findLanguageIndex(wanted);
    // When nothing matches, the list is left with no row checked and no scroll.
    if (index != -1) {
      languageList.setItemChecked(index, true);
      languageList.setSelection(index);
    }
  }
  
  

  /**
   * Handle the language selection
   */
  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id)
  {
    final String locale = ((LanguageItem)locales.get(position)).getLocale();
    
    /* Set locale and restart the activity */
    FragmentActivity a = requireActivity();
    
    
    // Resets instead of setting when the choice is empty, equals the default, or is a prefix of
    // the default for which neither the full default nor its language part is in the list.
    if (TextUtils.isEmpty(locale)
        || locale.equals(AppState.defaultLocale)
        || (AppState.defaultLocale.startsWith(locale) && findLanguageIndex(AppState.defaultLocale) == -1)) {
      
      AppState.resetLocale(a);
    } else {
      AppState.setLocale(a, locale);
    }
    
    SharedPreferences prefs = AppPrefs.getPreferences(a);
    SharedPreferences.Editor ed = prefs.edit();
    // The raw choice is stored even when empty, so onViewCreated preselects it after the restart.
    ed.putString("locale", locale);
    ed.apply();
    
    Intent intent = new Intent(a, SetupActivity.class);
    // Copies the current intent's extras, so the restarted activity keeps the caller's arguments
    // before EXTRA_STEP is set to 1.
    Bundle extras = a.getIntent().getExtras();
    if (extras != null)
      intent.putExtras(extras);
    intent.putExtra(SetupActivity.EXTRA_STEP, 1);
    // CLEAR_TOP brings back an existing SetupActivity in the task rather than stacking a second
    // one on top.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    
    a.startActivity(intent);
  }
  
}
