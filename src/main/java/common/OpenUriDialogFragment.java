/*
 * Asks the user to confirm a link that arrived in the hosting activity's intent. OK passes the
 * intent's data and the activity's current expression to handleIntent. Cancel clears the data from
 * the intent, so the link is not handled later. The host must be a BaseActivity, or the cast
 * fails.
 */
package common;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import us.evveno.android.BaseActivity;
import us.evveno.android.calc.edu.R;

/**
 * Asks whether a link's expressions are added to the screen's rows; otherwise the link is
 * dropped.
 */
public class OpenUriDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BaseActivity activity = (BaseActivity) requireActivity();
        // The intent is read once when the dialog is created, so both buttons act on this same
        // Intent object.
        Intent intent = activity.getIntent();
        return new AlertDialog.Builder(activity)
                .setMessage(R.string.open_uri_message)
                .setPositiveButton(android.R.string.ok,
                        (d, w) -> activity.handleIntent(activity.getExpression(), intent, intent.getData(), false))
                .setNegativeButton(android.R.string.cancel, (d, w) -> intent.setData(null))
                .create();
    }
}
