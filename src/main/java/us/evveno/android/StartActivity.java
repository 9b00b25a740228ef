/*
 * Runs the launch sequence, which ends in true and so always skips the usual start. Along the way
 * it sets the licensing status, loads and possibly verifies preferences, reopens the last
 * activity, and may show the rate-app screen. It then applies a start mode chosen by activation,
 * marks a pending license check when none is stored, and opens setup until terms are accepted.
 * runStartTasks refreshes the stored preferences.
 */
package us.evveno.android;

import android.content.Intent;
import android.content.SharedPreferences;

import cb.AppPrefs;
import util.AppState;
import util.BuildFlags;
import util.PreferenceUtils;
import core.ServiceCheck;

import startup.StartMode;

import app.handlers.BaseStartActivity;

import us.evveno.android.setup.SetupActivity;

public class StartActivity extends BaseStartActivity {

  @Override
  public boolean shouldSkipStart() {
    SharedPreferences prefs = AppPrefs.getPreferences(this);

    // The offline status is written before PreferenceUtils.load so the loaded state includes it.
    if (!AppPrefs.isVerified(prefs) || BuildFlags.forceOffline)
      AppPrefs.setStatus(prefs, "offline");
    PreferenceUtils.load(prefs);

    if (ServiceCheck.isAvailable(this, null))
      PreferenceUtils.verify(prefs, this);

    BaseActivity.openLastActivity(prefs, this, getIntent().getData());

    if (RateAppActivity.shouldShow(prefs) || BuildFlags.forceRateApp) {
      Intent intent = new Intent(this, RateAppActivity.class);
      startActivity(intent);
    }

    if (!PreferenceUtils.isActivated()) {
      StartMode.apply(this, 1, false);
    } else if (!BuildFlags.forceOffline) {
      StartMode.apply(this, 0, false);
    }

    if ((AppState.licensing.isEnabled() && PreferenceUtils.needsLicenseCheck()) || BuildFlags.forceLicenseCheck) {
      // Any stored "lcCheck" value counts as checked; only a missing key starts a new check.
      boolean licenseChecked = prefs.getString("lcCheck", null) != null;
      if (!licenseChecked || BuildFlags.forceLicenseCheck) {
        AppState.licenseCheckPending = true;
        AppState.licenseCheckDone = false;
      }
    }

    boolean acceptedTerms = (null != prefs.getString("acceptedTerms", null));
    if (!acceptedTerms || BuildFlags.forceSetup) {
      Intent intent = new Intent(this, SetupActivity.class);
      startActivity(intent);
    }

    return true;
  }

  @Override
  public void runStartTasks() {
    AppPrefs.refresh(AppPrefs.getPreferences(this), null);
  }

}
