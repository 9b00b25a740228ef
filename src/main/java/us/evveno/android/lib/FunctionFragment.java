/*
 * Lets the user create, edit or delete one function row of the library database. onViewCreated
 * reads the row id from the arguments, wires both buttons to one FunctionClickHandler, and for an
 * existing row (id above 0) observes it through a FunctionObserver that calls
 * handleFunctionChanged to fill the fields. handleFunctionClick routes taps to save or delete.
 * Both write through the function DAO and then pop the back stack. Subclasses can override
 * showFields, load, save or delete, and the function field carries the loaded row between load and
 * save.
 */
package us.evveno.android.lib;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;

import app.expr.FunctionClickHandler;
import app.expr.FunctionEntry;
import app.expr.FunctionObserver;
import us.evveno.android.common.R;

/**
 * Editor of a function (name, params, expression, description); the base of the constant and
 * saved-expression editors. Argument id is the row, -1 for a new item. Save refuses an empty name.
 */
public class FunctionFragment extends Fragment {
    /**
     * Row id taken from the arguments: -1 (the default) for a new item, and any value above 0 for
     * a stored row.
     */
    protected long id;
    protected EditText name;
    protected EditText subscript;
    protected EditText params;
    protected EditText expression;
    protected EditText description;
    protected View save;
    protected View delete;
    /**
     * Holds the row that handleFunctionChanged loaded, or a blank entry for a new item; save and
     * delete set its fields before passing it to the DAO.
     */
    private FunctionEntry function = new FunctionEntry();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.library_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        id = requireArguments().getLong("id", -1);
        name = view.findViewById(R.id.name);
        subscript = view.findViewById(R.id.subscript);
        params = view.findViewById(R.id.params);
        expression = view.findViewById(R.id.expression);
        description = view.findViewById(R.id.description);
        save = view.findViewById(R.id.save);
        delete = view.findViewById(R.id.delete);
        // For a new item this is the starting name that openEditor passed, for example a saved
        // expression's formula; for a stored row the loaded name replaces it once the observer
        // fires.
        name.setText(requireArguments().getString("name"));
        FunctionClickHandler handler = new FunctionClickHandler(this);
        save.setOnClickListener(handler);
        delete.setOnClickListener(handler);
        // Delete only applies to a stored row, so it is hidden for new items.
        delete.setVisibility(id > 0 ? View.VISIBLE : View.GONE);
        // showFields runs before load so that subclasses can show or hide fields first; the base
        // hides the subscript field, which is not used for functions.
        showFields();
        if (id > 0) {
            load();
        }
    }

    protected void showFields() {
        subscript.setVisibility(View.GONE);
    }

    protected void load() {
        LiveData data = LibraryDatabase.getInstance(requireContext()).functionDao().observeFunction(id);
        data.observe(getViewLifecycleOwner(), new FunctionObserver(this, data));
    }

    /** Fills the fields once from the stored function. */
    public static void handleFunctionChanged(FunctionFragment fragment, LiveData data, FunctionEntry function) {
        // Observers are removed first, so later database changes never overwrite what the user has
        // typed since; a null row leaves the fields as they are.
        data.removeObservers(fragment.getViewLifecycleOwner());
        if (function != null) {
            fragment.function = function;
            fragment.name.setText(function.name);
            fragment.params.setText(function.params);
            fragment.expression.setText(function.expression);
            fragment.description.setText(function.description);
        }
    }

    public static void handleFunctionClick(FunctionFragment fragment, View view) {
        if (view == fragment.save) {
            // text() returns null for blank or whitespace-only input, so a name of only spaces is
            // refused too; the error shows on the field and nothing is written.
            if (text(fragment.name) == null) {
                fragment.name.setError(fragment.getString(R.string.library_name_required));
                return;
            }
            fragment.save();
        } else if (view == fragment.delete) {
            fragment.delete();
        }
    }

    protected void save() {
        // For a new item the id -1 becomes 0; an id above 0 chooses update over insert below.
        function.id = Math.max(id, 0);
        function.name = text(name);
        function.params = text(params);
        function.expression = text(expression);
        function.description = text(description);
        function.modified = System.currentTimeMillis();
        FunctionDaoImpl dao = LibraryDatabase.getInstance(requireContext()).functionDao();
        if (id > 0) dao.updateFunction(function); else dao.insertFunction(function);
        close();
    }

    protected void delete() {
        // Only the id is set here; the other fields keep whatever was loaded.
        function.id = id;
        LibraryDatabase.getInstance(requireContext()).functionDao().deleteFunction(function);
        close();
    }

    protected void close() {
        getParentFragmentManager().popBackStack();
    }

    /** The field's text, or null when it is empty. */
    static String text(EditText field) {
        // Trimmed, so " x " is stored as "x".
        String text = field.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }
}
