/*
 * Shows the terms screen with termsPaidText filled from the paid_version_text string, rendered as
 * HTML. Next and Back get listeners built with this fragment and the root view. The static
 * handlers send that root view, not the clicked one, on to SetupActivity.
 */
package app.setup;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import us.evveno.android.calc.edu.R;
import us.evveno.android.setup.SetupActivity;

public class TermsSetupFragment extends Fragment
{
  
  public TermsSetupFragment() {
  }
  
  @Override
  public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.setup_terms, container, false);
    TextView text = view.findViewById(R.id.termsPaidText);
    Resources res = container.getResources();
    // The string resource is parsed as HTML, so any markup in it is rendered as styled text.
    text.setText(Html.fromHtml(res.getString(R.string.paid_version_text)));
    Button nextButton = view.findViewById(R.id.nextButton);
    nextButton.setOnClickListener(new TermsNextClickListener(this, view));
    Button backButton = view.findViewById(R.id.backButton);
    backButton.setOnClickListener(new TermsBackClickListener(this, view));
    return view;
  }
  
  /**
   * Throws ClassCastException unless requireActivity() returns a SetupActivity; the clicked view is ignored.
   */
  public static void handleBackClick(TermsSetupFragment f, View view, View v) {
    ((SetupActivity) f.requireActivity()).onBackClick(view);
  }
  
  /**
   * Same casting rule as handleBackClick; the clicked view is ignored and the root view goes to
   * onNextClick.
   */
  public static void handleNextClick(TermsSetupFragment f, View view, View v) {
    ((SetupActivity) f.requireActivity()).onNextClick(view);
  }
}
