/*
 * A click listener for going back from TermsSetupFragment; it carries the owning fragment and a
 * view to a static handler.
 */
package app.setup;

import android.view.View;

/**
 * Forwards the root view given at construction, not the clicked view, to handleBackClick.
 */
public final class TermsBackClickListener implements View.OnClickListener
{
  
  public TermsBackClickListener(TermsSetupFragment owner, View view) {
    this.owner = owner;
    this.view = view;
  }
  
  @Override
  public final void onClick(View view)
  {
    // The captured view comes before the clicked one in the call.
    TermsSetupFragment.handleBackClick(owner, this.view, view);
  }
  
  /**
   * Declared after the methods, but still final and set only in the constructor.
   */
  public final TermsSetupFragment owner;
  public final View view;
}
