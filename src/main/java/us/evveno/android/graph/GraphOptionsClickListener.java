/*
 * Forwards a click on an options dialog button to the static Graph2DView.applyOptions. The
 * listener carries the graph view, the domain and parametric check boxes, four range text fields,
 * and two flags recorded when it was built. Only references are stored, so applyOptions sees the
 * widgets' contents at click time, not at construction. The dialog and the clicked button index
 * are passed through unchanged.
 */
package us.evveno.android.graph;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

public final class GraphOptionsClickListener implements DialogInterface.OnClickListener {
    public final Graph2DView graphView;
    public final CheckBox domainCheck;
    public final CheckBox paramCheck;
    public final EditText minEdit;
    public final boolean hasDomain;
    public final EditText maxEdit;
    public final EditText tMinEdit;
    public final boolean hasParam;
    public final EditText tMaxEdit;

    public GraphOptionsClickListener(Graph2DView graphView,
                                     CheckBox domainCheck,
                                     CheckBox paramCheck,
                                     EditText minEdit,
                                     boolean hasDomain,
                                     EditText maxEdit,
                                     EditText tMinEdit,
                                     boolean hasParam,
                                     EditText tMaxEdit) {
        this.graphView = graphView;
        this.domainCheck = domainCheck;
        this.paramCheck = paramCheck;
        this.minEdit = minEdit;
        this.hasDomain = hasDomain;
        this.maxEdit = maxEdit;
        this.tMinEdit = tMinEdit;
        this.hasParam = hasParam;
        this.tMaxEdit = tMaxEdit;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The argument order must match applyOptions exactly. The two booleans sit between
        // EditText arguments, so swapping two EditTexts would still compile but feed the wrong
        // field.
        Graph2DView.applyOptions(graphView, domainCheck, paramCheck, minEdit, hasDomain, maxEdit, tMinEdit,
                hasParam, tMaxEdit, dialogInterface, i);
    }
}
