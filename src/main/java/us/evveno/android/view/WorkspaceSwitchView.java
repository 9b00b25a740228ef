/*
 * Builds one numbered TextView per workspace and marks the selected one bold. A tap first marks
 * its own button, then tells the listener. setMaxWorkspaces rebuilds all buttons and reapplies the
 * kept selection, so it may run before or after setSelected.
 */
package us.evveno.android.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of numbered buttons, one per workspace; the selected one is bold. A tap tells the
 * listener the workspace (1 to max).
 */
public class WorkspaceSwitchView extends LinearLayout {
    private Listener listener;
    private int selected;

    /**
     * Calc and Graph each take one name of the event; the other name passes it on.
     */
    public interface Listener {
        /**
         * By default the workspace number goes on as the page number, so an implementer overrides
         * whichever of the two names it handles.
         */
        default void setWorkspace(int workspace) {
            setCurrentPage(workspace);
        }

        default void setCurrentPage(int page) {
        }
    }

    public WorkspaceSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setWorkspaceChangeListener(Listener listener) {
        this.listener = listener;
    }

    public void setMaxWorkspaces(int max) {
        removeAllViews();
        for (int i = 1; i <= max; i++) {
            TextView button = new TextView(getContext());
            button.setText(String.valueOf(i));
            button.setGravity(Gravity.CENTER);
            // A minimum width of 40 dp, converted to pixels.
            button.setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
            final int workspace = i;
            button.setOnClickListener(v -> {
                setSelected(workspace);
                if (listener != null) {
                    listener.setWorkspace(workspace);
                }
            });
            addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // A selection outside 1..max leaves every button normal.
        setSelected(selected);
    }

    public void setSelected(int workspace) {
        selected = workspace;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(null, i + 1 == workspace ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
