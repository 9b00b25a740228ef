/*
 * Edits or creates a saved expression row in the shared editor form, with the subscript and
 * parameter fields hidden. With a history argument, the expression text comes from that argument
 * and its field is hidden. save looks for another row with the same name and type and asks before
 * replacing it; on OK, store writes over that row's id, and otherwise it writes to this editor's
 * id. Afterwards a history save finishes the activity with RESULT_OK, and a plain edit closes.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.lifecycle.LiveData;

import app.expr.DialogClickListener;
import app.expr.Expression;
import app.expr.ExpressionDao;
import app.expr.LiveDataObserver;
import us.evveno.android.common.R;

/**
 * Editor of a saved expression: name and description. Started to save ("history" argument), it
 * stores the history under the name and type, asking before it replaces one of the same name and
 * type, and then closes the library.
 */
public class ExpressionEditFragment extends FunctionFragment {
    /**
     * Holds the loaded row, or a blank one for a new expression, so fields such as type survive a
     * save.
     */
    private Expression saved = new Expression();

    @Override
    protected void showFields() {
        subscript.setVisibility(View.GONE);
        params.setVisibility(View.GONE);
        if (history() != null) {
            expression.setVisibility(View.GONE);
        }
    }

    private String history() {
        return requireArguments().getString("history");
    }

    @Override
    protected void load() {
        LiveData data = LibraryDatabase.getInstance(requireContext()).expressionDao().observeExpression(id);
        data.observe(getViewLifecycleOwner(), new LiveDataObserver(this, data));
    }

    /**
     * The observer is removed on the first delivery, so the form is filled once and later database
     * changes leave the user's edits alone.
     */
    public static void onExpressionLoaded(ExpressionEditFragment fragment, LiveData data, Expression expression) {
        data.removeObservers(fragment.getViewLifecycleOwner());
        if (expression != null) {
            fragment.saved = expression;
            fragment.name.setText(expression.name);
            fragment.expression.setText(expression.expression);
            fragment.description.setText(expression.description);
        }
    }

    @Override
    protected void save() {
        saved.name = text(name);
        saved.description = text(description);
        saved.expression = history() != null ? history() : text(expression);
        // Only a new entry gets its type here, from the type argument or else "e"; a loaded entry
        // keeps its own type.
        if (saved.type == null) {
            String type = requireArguments().getString("type");
            saved.type = type != null ? type : "e";
        }
        Expression same = LibraryDatabase.getInstance(requireContext()).expressionDao().findExpression(saved.name, saved.type);
        // Finding its own row is not a clash. For example, editing row 5 without renaming it finds
        // row 5 and stores directly, while a match in row 7 asks before overwriting row 7.
        if (same != null && same.id != id) {
            new AlertDialog.Builder(requireContext())
                    .setMessage(getString(R.string.library_replace, saved.name))
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(this, same.id))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else {
            store(id);
        }
    }

    /** On OK, stores over the saved expression of the same name and type. */
    public static void onDialogButton(ExpressionEditFragment fragment, long id, DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            fragment.store(id);
        }
    }

    private void store(long rowId) {
        ExpressionDao dao = LibraryDatabase.getInstance(requireContext()).expressionDao();
        saved.id = Math.max(rowId, 0);
        saved.modified = System.currentTimeMillis();
        if (rowId > 0) dao.updateExpression(saved); else dao.insertExpression(saved);
        if (history() != null) {
            requireActivity().setResult(Activity.RESULT_OK);
            requireActivity().finish();
        } else {
            close();
        }
    }

    @Override
    protected void delete() {
        LibraryDatabase.getInstance(requireContext()).expressionDao().deleteExpression(id);
        close();
    }
}
