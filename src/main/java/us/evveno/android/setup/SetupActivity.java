/*
 * Steps the user through first-start setup by swapping one fragment at a time into the content
 * view. showStep picks the fragment for a step number and records that number, and the Next and
 * Back handlers move the number by one. The step is saved in onSaveInstanceState and read back on
 * recreation, where the fragment manager restores the shown fragment itself, so showStep runs only
 * on a fresh start. The skip-terms flag comes from the intent and is handed to the examples step.
 */
package us.evveno.android.setup;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import app.setup.DegreesSetupFragment;
import app.setup.ExpressionsSetupFragment;
import app.setup.KeyboardSetupFragment;
import app.setup.LocaleSetupFragment;
import app.setup.TermsSetupFragment;
import app.setup.WindowInsetsListener;

import cb.AppPrefs;
import util.PreferenceUtils;

/**
 * The first-start wizard: language (step 0), angle unit, keyboard, example expressions and terms.
 * Next on the last step stores "acceptedTerms" and closes the wizard; with SKIP_TERMS the
 * examples step is the last.
 */
public class SetupActivity extends AppCompatActivity {

    public static final String EXTRA_STEP = "us.evveno.android.setup.extra.STEP";
    public static final String EXTRA_SKIP_TERMS = "us.evveno.android.setup.extra.SKIP_TERMS";

    private int step;
    private boolean skipTerms;

    /**
     * Pads the view by the system bars' insets and returns CONSUMED, so views below it receive no
     * insets.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content draw behind the system bars; the insets listener set on the content
        // view next receives the bar sizes.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), new WindowInsetsListener());
        skipTerms = getIntent().getBooleanExtra(EXTRA_SKIP_TERMS, false);
        if (savedInstanceState != null) {
            // The fragment manager re-creates the shown fragment itself, so only the number is
            // restored and no new fragment is made.
            step = savedInstanceState.getInt(EXTRA_STEP);
        } else {
            showStep(getIntent().getIntExtra(EXTRA_STEP, 0));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_STEP, step);
    }

    private void showStep(int newStep) {
        Fragment fragment;
        // Any number above 3, not only 4, falls to the terms step.
        switch (newStep) {
            case 0:
                fragment = new LocaleSetupFragment();
                break;
            case 1:
                fragment = new DegreesSetupFragment();
                break;
            case 2:
                fragment = new KeyboardSetupFragment();
                break;
            case 3:
                fragment = new ExpressionsSetupFragment();
                Bundle args = new Bundle();
                args.putBoolean(EXTRA_SKIP_TERMS, skipTerms);
                fragment.setArguments(args);
                break;
            default:
                fragment = new TermsSetupFragment();
                break;
        }
        step = newStep;
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    public void onNextClick(View view) {
        // The last step is 3 when terms are skipped and 4 otherwise. For example, with skipTerms,
        // Next on step 3 stores today's date under acceptedTerms and closes the wizard.
        if (step >= (skipTerms ? 3 : 4)) {
            AppPrefs.getPreferences(this).edit().putString("acceptedTerms", PreferenceUtils.getToday()).apply();
            finish();
        } else {
            showStep(step + 1);
        }
    }

    public void onBackClick(View view) {
        // Back on step 0 does nothing.
        if (step > 0) {
            showStep(step - 1);
        }
    }
}
