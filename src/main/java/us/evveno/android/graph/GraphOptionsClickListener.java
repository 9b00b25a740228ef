package us.evveno.android.graph;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Dialog button listener that holds the dialog's controls and flags. The flags are fixed when the
 * listener is built and are not re-read on click.
 */
public final class GraphOptionsClickListener implements DialogInterface.OnClickListener {
    public final Graph2DView graphView;
    public final CheckBox firstCheck;
    public final CheckBox secondCheck;
    public final EditText firstEdit;
    public final boolean firstFlag;
    public final EditText secondEdit;
    public final EditText thirdEdit;
    public final boolean secondFlag;
    public final EditText fourthEdit;

    public GraphOptionsClickListener(Graph2DView graphView,
                                     CheckBox firstCheck,
                                     CheckBox secondCheck,
                                     EditText firstEdit,
                                     boolean firstFlag,
                                     EditText secondEdit,
                                     EditText thirdEdit,
                                     boolean secondFlag,
                                     EditText fourthEdit) {
        this.graphView = graphView;
        this.firstCheck = firstCheck;
        this.secondCheck = secondCheck;
        this.firstEdit = firstEdit;
        this.firstFlag = firstFlag;
        this.secondEdit = secondEdit;
        this.thirdEdit = thirdEdit;
        this.secondFlag = secondFlag;
        this.fourthEdit = fourthEdit;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Argument order must match applyOptions exactly. Several EditText and boolean parameters
        // share a type, so a swap would still compile. i is the index of the pressed button.
        Graph2DView.applyOptions(graphView, firstCheck, secondCheck, firstEdit, firstFlag, secondEdit, thirdEdit,
                secondFlag, fourthEdit, dialogInterface, i);
    }
}
