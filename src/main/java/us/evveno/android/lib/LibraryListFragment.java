/*
 * Lists one group of library items in a ListView and reacts to taps. onViewCreated picks the
 * LiveData query for the group; for group 2 the query is limited to a type when a "type" argument
 * is present. ListObserver2 passes each new list to handleListChanged, which keeps the items and
 * rebuilds the labels in the same order, so a tap position maps back to its item. The fragment
 * also follows the parent's back stack to track whether an editor is open and to refresh the
 * options menu.
 */
package us.evveno.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.List;

import app.expr.ConstantEntry;
import app.expr.Expression;
import app.expr.ExpressionEntry;
import app.expr.ExpressionObserver;
import app.expr.FunctionEntry;
import app.expr.ListObserver2;
import us.evveno.android.common.R;

/**
 * One page of the library: the constants (group 0), functions (1) or saved expressions (2) as a
 * list. A tap edits the item; with the action "open" it returns the saved expression's history,
 * with "save" it offers the item's name for the new one.
 */
public class LibraryListFragment extends Fragment implements AdapterView.OnItemClickListener,
        FragmentManager.OnBackStackChangedListener {
    /** The list has no search; isEditing holds while an item's editor is open. */
    public boolean isSearching;
    public boolean isEditing;
    private int group;
    private String action;
    /**
     * Kept in the adapter's order, so one position indexes both.
     */
    private List items = new ArrayList();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is built in code and given R.id.list so that onViewCreated can find it.
        ListView list = new ListView(inflater.getContext());
        list.setId(R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        group = args.getInt("group");
        action = args.getString("action");
        String type = args.getString("type");
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        ListView list = view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        LibraryDatabase db = LibraryDatabase.getInstance(requireContext());
        LiveData data = group == 0 ? db.constantDao().observeConstants()
                : group == 1 ? db.functionDao().observeFunctions()
                : type != null ? db.expressionDao().observeByType(type) : db.expressionDao().observeExpressions();
        data.observe(getViewLifecycleOwner(), new ListObserver2(this));
        // Registered here and removed in onDestroyView, so the listener lives exactly as long as
        // the view.
        getParentFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onDestroyView() {
        getParentFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onBackStackChanged() {
        // Any entry on the back stack counts as an open editor; with 0 entries the list itself is
        // showing.
        isEditing = getParentFragmentManager().getBackStackEntryCount() > 0;
        // The menu is rebuilt so that it can follow isEditing.
        requireActivity().invalidateOptionsMenu();
    }

    public static void handleListChanged(LibraryListFragment fragment, List list) {
        fragment.items = list;
        // The labels are cleared and refilled in full on every change.
        fragment.adapter.clear();
        for (Object item : list) {
            fragment.adapter.add(label(item));
        }
    }

    /** The item as the list shows it: g[0]=9.8, f(x), or the saved expression's name. */
    static String label(Object item) {
        if (item instanceof ConstantEntry) {
            ConstantEntry c = (ConstantEntry) item;
            // An empty or null subscript is left out: name "g", subscript "0" and expression "9.8"
            // give g[0]=9.8, and without the subscript g=9.8.
            boolean sub = c.subscript != null && c.subscript.length() > 0;
            return c.name + (sub ? "[" + c.subscript + "]" : "") + "=" + c.expression;
        }
        if (item instanceof FunctionEntry) {
            FunctionEntry f = (FunctionEntry) item;
            // Null params give "f()"; params "x, y" give f(x, y).
            return f.name + "(" + (f.params == null ? "" : f.params) + ")";
        }
        // Any other item is taken to be an ExpressionEntry and shown by its formula.
        return ((ExpressionEntry) item).formula;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        Object item = items.get(position);
        LibraryBaseActivity activity = (LibraryBaseActivity) requireActivity();
        long id = item instanceof ConstantEntry ? ((ConstantEntry) item).id
                : item instanceof FunctionEntry ? ((FunctionEntry) item).id : ((ExpressionEntry) item).id;
        if ("open".equals(action)) {
            // Observed with the fragment as owner; ExpressionObserver passes the result to
            // onExpressionFound, which finishes the activity.
            LiveData<Expression> expression = LibraryDatabase.getInstance(activity).expressionDao().observeExpression(id);
            expression.observe(this, new ExpressionObserver(activity));
        } else if ("save".equals(action)) {
            // "save" opens a new item (-1) whose starting name is the tapped item's formula.
            activity.openEditor(group, -1, ((ExpressionEntry) item).formula);
        } else {
            // Without an action, the tapped row itself is edited.
            activity.openEditor(group, id, null);
        }
    }

    /** Returns the opened expression's history to the screen that asked for it. */
    public static void onExpressionFound(FragmentActivity activity, Expression expression) {
        // A null expression or an activity that is already finishing sends nothing, so a second
        // emission cannot set the result again.
        if (expression != null && !activity.isFinishing()) {
            // The caller reads the expression from the "history" extra.
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra("history", expression.expression));
            activity.finish();
        }
    }
}
