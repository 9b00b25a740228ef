/*
 * Shows the upgrade screen and starts purchase, reward or store flows. launchUpgrade either opens
 * the store page or starts this activity with a step and a caller tag in the extras. The screen
 * has two panels: step 0 shows the offer form and step 1 shows licensing status and expiry.
 * setStep switches between them, and onSaveInstanceState keeps the step. The listener classes hold
 * the activity and call its static callbacks, which route clicks to tracking, the store, the
 * reward screen or closing.
 */
package us.evveno.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cb.AppPrefs;
import util.AppState;
import util.PreferenceUtils;

import app.handlers.UpgradeInsetsListener;
import app.handlers.UpgradeCancelClickListener;
import app.handlers.UpgradeStatusClickListener;
import app.handlers.UpgradeOkClickListener;
import app.handlers.UpgradeRewardClickListener;
import app.handlers.UpgradeBuyClickListener;

import java.text.DateFormat;
import java.util.Date;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import us.evveno.android.ads.AdUtils;
import us.evveno.android.calc.edu.R;
import us.evveno.android.reward.RewardActivity;

public class UpgradeActivity extends AppCompatActivity {
  private String caller;
  private View upgradeForm;
  private View upgradeStatus;
  /**
   * 0 for the offer form, 1 for the status panel; any other value hides both.
   */
  private int step;

  static void launchUpgrade(Context context) {
    if (PreferenceUtils.usesStoreUpgrade()) {
      CommonApplication.getAppStore().openAppDetailsPage(context, "us.evveno.android.calc.edu", "utm_source=app&utm_medium=menu&utm_campaign=menu_p1");
      CommonApplication.getTracker().trackEvent("Upgrade", "PRO", "click");
    } else {
      Intent upgradeIntent = new Intent(context, UpgradeActivity.class);
      // Premium users who are not on trial go straight to the status panel. Everyone else sees the
      // form, tagged with caller "menu_f1".
      if (PreferenceUtils.isPremium() && !PreferenceUtils.isTrial()) {
        upgradeIntent.putExtra("us.evveno.android.billing.extra.STEP", 1);
      } else {
        upgradeIntent.putExtra("us.evveno.android.billing.extra.CALLER", "menu_f1");
        CommonApplication.getTracker().trackEvent("upgrade", "upgrade_menu_click", "click");
      }
      context.startActivity(upgradeIntent);
    }
  }

  /**
   * upgradeForm and upgradeStatus must already be found before this runs.
   */
  private void setStep(int newStep) {
    boolean showForm = newStep == 0;
    boolean showStatus = newStep == 1;
    upgradeForm.setVisibility(showForm ? View.VISIBLE : View.GONE);
    upgradeStatus.setVisibility(showStatus ? View.VISIBLE : View.GONE);
    if (showStatus) {
      TextView statusText = upgradeStatus
          .findViewById(R.id.statusText);
      TextView expiresText = upgradeStatus
          .findViewById(R.id.expiresText);
      SharedPreferences prefs = AppPrefs.getPreferences(this);
      String status = AppPrefs.getStatus(prefs);
      // Statuses starting with "offline" or "active" count as active, so "offline" set at startup
      // shows as active.
      if (status.startsWith("offline") || status.startsWith("active")) {
        statusText.setText(R.string.active_text);
      } else if (status.equals("pending")) {
        statusText.setText(R.string.pending_text);
      } else {
        statusText.setText(R.string.free_text);
      }
      Date expires = PreferenceUtils.getExpirationDate();
      if (null != expires) {
        expiresText.setText(DateFormat.getDateInstance().format(expires));
        Date today = new Date();
        // A past expiration date replaces whatever status text was chosen above.
        if (today.after(expires))
          statusText.setText(R.string.expired_text);
      } else
        expiresText.setText(R.string.no_expiration_text);
    }
    step = newStep;
  }

  // Callbacks used by the click and inset listeners
  public static void onStatusClick(UpgradeActivity activity, View view) {
    activity.setStep(1);
  }

  public static void onBuyClick(UpgradeActivity activity, View view) {
    String medium;
    // A null caller or one not starting with "menu" counts as "banner". For caller "menu_f1" the
    // medium is "menu" and the campaign is "activity_menu_f1"; a null caller gives
    // "activity_null".
    if (activity.caller != null && activity.caller.startsWith("menu")) {
      medium = "menu";
    } else {
      medium = "banner";
    }
    CommonApplication.getTracker().trackEvent("upgrade", "buy_" + medium + "_click", "click");
    String referrer = "utm_source=app&utm_medium=" + medium + "&utm_campaign=activity_" + activity.caller;
    // Closes only when the store page actually opened, so a failure leaves the user on this
    // screen.
    if (CommonApplication.getAppStore().openAppDetailsPage(activity, "us.evveno.android.calc.edu", referrer)) {
      activity.finish();
    }
  }

  /**
   * Pads the bottom by the keyboard height so the form stays above it. Returning CONSUMED stops
   * the insets from reaching child views.
   */
  public static WindowInsetsCompat onApplyInsets(View view, WindowInsetsCompat insets) {
    view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.ime()).bottom);
    return WindowInsetsCompat.CONSUMED;
  }

  public static void onOkClick(UpgradeActivity activity, View view) {
    activity.close(view);
  }

  public static void onRewardClick(UpgradeActivity activity, View view) {
    CommonApplication.getTracker().trackEvent("reward", "reward_option_click", "click");
    activity.startActivity(new Intent(activity, RewardActivity.class));
    activity.finish();
  }

  /**
   * Unlike onOkClick, this records a cancel event before closing.
   */
  public static void onCancelClick(UpgradeActivity activity, View view) {
    activity.cancel(view);
  }

  private void close(View view) {
    finish();
  }

  private void cancel(View view) {
    CommonApplication.getTracker().trackEvent("upgrade", "upgrade_cancel", "cancel");
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Drawing edge to edge is what sends the keyboard insets to the listener set on the upgrade
    // view.
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

    // Without initialized app state the screen cannot be built, so the app restarts and this
    // instance closes.
    if (!AppState.initialized) {
      AppState.restart(this);
      finish();
      return;
    }

    setContentView(R.layout.upgrade);
    Toolbar toolbar = findViewById(R.id.app_toolbar);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (null != actionBar) {
      actionBar.setTitle(R.string.upgrade_name);
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeAsUpIndicator(R.drawable.abc_ic_clear_material);
    }

    View upgrade = findViewById(R.id.upgrade);
    ViewCompat.setOnApplyWindowInsetsListener(upgrade, new UpgradeInsetsListener());

    Intent intent = getIntent();
    step = intent.getIntExtra("us.evveno.android.billing.extra.STEP", 0);
    caller = intent.getStringExtra("us.evveno.android.billing.extra.CALLER");

    // A saved step overrides the intent's step after recreation; the same key is written in
    // onSaveInstanceState.
    if (null != savedInstanceState)
      step = savedInstanceState.getInt("us.evveno.android.billing.extra.STEP", step);

    upgradeForm = findViewById(R.id.upgrade_form);

    Button cancelButton = findViewById(R.id.cancelButton);
    cancelButton.setOnClickListener(new UpgradeCancelClickListener(this));

    if (PreferenceUtils.hasStatus()) {
      Button statusButton = findViewById(R.id.statusButton);
      statusButton.setVisibility(View.VISIBLE);
      statusButton.setOnClickListener(new UpgradeStatusClickListener(this));
    }

    Button okButton = findViewById(R.id.okButton);
    okButton.setOnClickListener(new UpgradeOkClickListener(this));

    boolean rewardsEnabled = AdUtils.isRewardedAdsEnabled();
    Button rewardOption = findViewById(R.id.rewardOption);
    if (rewardsEnabled) {
      rewardOption.setText(getString(R.string.reward_option_text, Integer.toString(AdUtils.getRewardedDays())));
      rewardOption.setVisibility(View.VISIBLE);
      rewardOption.setOnClickListener(new UpgradeRewardClickListener(this));
    } else {
      rewardOption.setVisibility(View.GONE);
    }

    Button buyOption = findViewById(R.id.buyOption);
    buyOption.setOnClickListener(new UpgradeBuyClickListener(this));

    upgradeStatus = findViewById(R.id.upgrade_status);

    // setStep runs only after both panels are looked up, because it changes the visibility of
    // both.
    setStep(step);
    if (step == 0) {
      SharedPreferences prefs = AppPrefs.getPreferences(this);
      SharedPreferences.Editor editor = prefs.edit();
      // Each time the offer form opens, the current license state is stored under "uplo".
      editor.putString("uplo", PreferenceUtils.getLicenseState());
      editor.apply();

      if (rewardsEnabled)
        CommonApplication.getTracker().trackEvent("reward", "reward_option_view", "show");
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Respond to the action bar's Up/Home button
        finish();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("us.evveno.android.billing.extra.STEP", step);
  }
}
