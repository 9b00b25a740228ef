/*
 * Shows a ListPreference as an inline spinner in place of a dialog. The adapter is filled with the
 * entry labels at construction and again in setEntries. onBindView attaches it to the spinner and
 * preselects the current value. A spinner pick is mapped to the matching entry value and saved if
 * the change listener accepts it. Clicking the preference opens the spinner.
 */
package us.evveno.android.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import us.evveno.android.common.R;

public class DropDownPreference extends ListPreference {

    private final ArrayAdapter adapter;
    private Spinner spinner;
    private Context context;

    public DropDownPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before createAdapter, which builds the adapter with this context.
        this.context = context;
        this.adapter = createAdapter();
        refreshEntries();
    }

    private void refreshEntries() {
        adapter.clear();
        if (getEntries() != null) {
            for (CharSequence entry : getEntries()) {
                adapter.add(entry.toString());
            }
        }
    }

    /**
     * Scans from the end, so with duplicate values the last match wins. Returns -1 for a null
     * value, for null entry values, or when nothing matches.
     */
    public int findValueIndex(String value) {
        CharSequence[] values = getEntryValues();
        if (value != null && values != null) {
            for (int i = values.length - 1; i >= 0; i--) {
                if (values[i].equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }


    public ArrayAdapter createAdapter() {
        return new ArrayAdapter<>(context,
                android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public void notifyChanged() {
        super.notifyChanged();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBindView(View view) {
        this.spinner = view.findViewById(R.id.spinner);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(itemSelectedListener);
        // Preselecting fires the listener below, but the value equals the current one, so nothing
        // is saved.
        spinner.setSelection(findValueIndex(getValue()));
        super.onBindView(view);
    }

    @Override
    public void onClick() {
        // Needs onBindView to have run first, since that is where spinner is set.
        spinner.performClick();
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        refreshEntries();
    }

    @Override
    public void setValueIndex(int index) {
        // Sets the value directly, without calling the change listener.
        setValue(getEntryValues()[index].toString());
    }

    private final AdapterView.OnItemSelectedListener itemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position >= 0) {
                        String value = getEntryValues()[position].toString();
                        if (!value.equals(getValue())) {
                            if (callChangeListener(value)) {
                                setValue(value);
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };

}
