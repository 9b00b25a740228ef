/*
 * Click listener that holds a FunctionFragment and forwards every click, with the clicked view, to
 * the static FunctionFragment.handleFunctionClick.
 */
package app.expr;

import android.view.View;

import us.evveno.android.lib.FunctionFragment;

public final class FunctionClickHandler implements View.OnClickListener {
    public final FunctionFragment library;

    public FunctionClickHandler(FunctionFragment library) {
        this.library = library;
    }

    @Override
    public final void onClick(View view) {
        FunctionFragment.handleFunctionClick(this.library, view);
    }
}
