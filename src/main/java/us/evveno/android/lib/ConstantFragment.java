/*
 * Edits one constant row through the shared editor form, with the parameter field hidden. load
 * observes the row only once: the first delivery removes the observer and fills the fields, so
 * later database changes never overwrite what the user types. save copies the fields back and
 * inserts or updates by id, and delete removes the row by id.
 */
package us.evveno.android.lib;

import android.view.View;

import androidx.lifecycle.LiveData;

import app.expr.ConstantEntry;
import app.expr.ConstantObserver;

/** Editor of a constant: name, subscript, expression, description. */
public class ConstantFragment extends FunctionFragment {
    private ConstantEntry constant = new ConstantEntry();

    @Override
    protected void showFields() {
        params.setVisibility(View.GONE);
    }

    @Override
    protected void load() {
        LiveData data = LibraryDatabase.getInstance(requireContext()).constantDao().observeConstant(id);
        data.observe(getViewLifecycleOwner(), new ConstantObserver(this, data));
    }

    public static void handleConstantChanged(ConstantFragment fragment, LiveData data, ConstantEntry constant) {
        data.removeObservers(fragment.getViewLifecycleOwner());
        if (constant != null) {
            fragment.constant = constant;
            fragment.name.setText(constant.name);
            fragment.subscript.setText(constant.subscript);
            fragment.expression.setText(constant.expression);
            fragment.description.setText(constant.description);
        }
    }

    @Override
    protected void save() {
        // A non-positive id is stored as 0, for example -1 becomes 0, and the insert's nullif(?,
        // 0) binds that 0 as NULL instead of a literal key.
        constant.id = Math.max(id, 0);
        constant.name = text(name);
        constant.subscript = text(subscript);
        constant.expression = text(expression);
        constant.description = text(description);
        constant.modified = System.currentTimeMillis();
        EntryDao dao = LibraryDatabase.getInstance(requireContext()).constantDao();
        if (id > 0) dao.updateConstant(constant); else dao.insertConstant(constant);
        close();
    }

    @Override
    protected void delete() {
        constant.id = id;
        LibraryDatabase.getInstance(requireContext()).constantDao().deleteConstant(constant);
        close();
    }
}
