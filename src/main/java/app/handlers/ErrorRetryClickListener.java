/*
 * Dialog button listener bound to one fragment; each press passes that fragment, the dialog and
 * the pressed button's which value to ErrorDialogFragment.onRetryClick.
 */
package app.handlers;

import android.content.DialogInterface;

import us.evveno.android.ErrorDialogFragment;

public final class ErrorRetryClickListener implements DialogInterface.OnClickListener {
    public final androidx.fragment.app.Fragment fragment;

    public ErrorRetryClickListener(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ErrorDialogFragment.onRetryClick(this.fragment, dialogInterface, which);
    }
}
