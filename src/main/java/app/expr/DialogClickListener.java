/*
 * Links a dialog button press to ExpressionEditFragment.onDialogButton, passing the fragment, the
 * stored expression id, the dialog and the pressed button.
 */
package app.expr;

import android.content.DialogInterface;

import us.evveno.android.lib.ExpressionEditFragment;

public final class DialogClickListener implements DialogInterface.OnClickListener
{
    public final ExpressionEditFragment owner;
    public final long id;

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // The parameter named id is the button that was pressed; this.id is the stored expression
        // id.
        ExpressionEditFragment.onDialogButton(this.owner, this.id, dialog, id);
    }

    public DialogClickListener(ExpressionEditFragment owner, long id) {
        this.owner = owner;
        this.id = id;
    }
}
