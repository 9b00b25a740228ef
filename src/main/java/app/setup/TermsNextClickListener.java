/*
 * A click listener for going forward from TermsSetupFragment; it carries the owning fragment and a
 * view to a static handler.
 */
package app.setup;

import android.view.View;

/**
 * Forwards the root view given at construction, not the clicked view.
 */
public final class TermsNextClickListener implements View.OnClickListener
{
  public TermsNextClickListener(TermsSetupFragment owner, View view) {
    this.owner = owner;
    this.view = view;
  }
  
  @Override
  public final void onClick(View view)
  {
    // The captured view comes before the clicked one in the call.
    TermsSetupFragment.handleNextClick(owner, this.view, view);
  }
  
  public final TermsSetupFragment owner;
  public final View view;
}
