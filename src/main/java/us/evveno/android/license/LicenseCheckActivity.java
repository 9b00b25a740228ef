/*
 * Runs a license check on screen and shows one of three panels: checking, offline or result.
 * onCreate picks the starting panel from the intent's step extra, from saved state, or falls back
 * to the result panel. startCheck shows the checking panel and starts ServerCheckTask on a new
 * thread, which gives an f_2 instance two callbacks tied to this activity. showResult and
 * showOffline store a license state string in AppPrefs, set result and switch panels, and step and
 * result are saved so they survive recreation.
 */
package us.evveno.android.license;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import util.PreferenceUtils;
import util.AppState;
import cb.AppPrefs;

import ra.f_2;
import ra.l_2;
import ra.m_2;
import ra.n_2;
import ra.o_2;

public class LicenseCheckActivity extends AppCompatActivity {

    /**
     * Each key serves both as an intent extra and as a saved-instance-state key.
     */
    private static final String EXTRA_RESULT = "us.evveno.android.license.extra.RESULT";
    private static final String EXTRA_STEP = "us.evveno.android.license.extra.STEP";

    /**
     * Step values compared by showStep to pick the visible panel; onCreate throws for any other
     * value.
     */
    private static final int STEP_CHECKING = 1;
    private static final int STEP_OFFLINE = 2;
    private static final int STEP_RESULT = 3;

    private View checkingView;
    private TextView statusText;
    private TextView offlineText;
    private View offlineView;
    private View resultView;
    private TextView messageText;
    /**
     * step is the panel currently shown and is kept in sync by showStep; result is 0 after
     * showResult and -1 after showOffline, and is restored from saved state.
     */
    private int step;
    private int result;

    /**
     * Runs off the main thread: f_2.j builds a key string from the device id and context, then
     * f_2.g gets the activity callback and a LicenseResultCallback with checkOnline false, so that
     * callback only saves the outcome and starts no LicenseCheckTask.
     */
    private final class ServerCheckTask implements Runnable {
        @Override
        public void run() {
            String deviceId = PreferenceUtils.getDeviceId();
            Context context = getApplicationContext();
            String publicKey = f_2.j(deviceId, context);
            f_2 lc = new f_2(context, publicKey);
            lc.g(new LicenseCheckActivityCallback(LicenseCheckActivity.this), new LicenseResultCallback(LicenseCheckActivity.this, false));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Content is drawn edge to edge, so the inset listener on the root below is what keeps it
        // clear of the navigation bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // When app state was never set up, the app is restarted and this screen closes before any
        // view is built.
        if (!AppState.initialized) {
            AppState.restart(this);
            finish();
            return;
        }

        setContentView(n_2.a);

        Toolbar toolbar = findViewById(m_2.a);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setTitle(o_2.a);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(l_2.a);
        }

        View root = findViewById(m_2.f);
        // apply the bottom inset as padding
        ViewCompat.setOnApplyWindowInsetsListener(root, (view, insets) -> {
            // Only the bottom padding is set, to the navigation bar height; returning CONSUMED
            // keeps child views from applying the same inset again.
            view.setPadding(0, 0, 0, insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        int defaultStep = STEP_RESULT;
        step = getIntent().getIntExtra(EXTRA_STEP, defaultStep);
        // Saved state overrides the intent extra: launched with step 1 but saved with step 2, the
        // screen reopens on the offline panel instead of starting a new check.
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt(EXTRA_STEP, step);
            result = savedInstanceState.getInt(EXTRA_RESULT, 0);
        }
        checkingView = findViewById(m_2.h);
        statusText = findViewById(m_2.d);
        offlineView = findViewById(m_2.i);
        offlineText = findViewById(m_2.e);
        resultView = findViewById(m_2.g);
        messageText = findViewById(m_2.c);

        // Two buttons close the screen and the one at m_2.k retries by starting a fresh check.
        findViewById(m_2.j).setOnClickListener(view -> finish());
        findViewById(m_2.k).setOnClickListener(view -> startCheck());
        findViewById(m_2.b).setOnClickListener(view -> finish());

        // The result step rebuilds the default message because no message text is saved; the
        // checking step starts a new check and thread; the offline step only switches panels
        // without setting offlineText; any other step value throws.
        switch (step) {
        case STEP_RESULT:
            showResult(null);
            break;
        case STEP_CHECKING:
            startCheck();
            break;
        case STEP_OFFLINE:
            showStep(step);
            break;
        default:
            throw new NullPointerException();
        }

    }

    /**
     * Opens the check once when the start flagged one (AppState.licenseCheckPending).
     */
    public static void startPending(Activity activity) {
        if (AppState.licenseCheckPending) {
            // The flag is cleared before launching, so repeated calls open the screen only once
            // per time the flag is set.
            AppState.licenseCheckPending = false;
            Intent intent = new Intent(activity, LicenseCheckActivity.class);
            intent.putExtra(EXTRA_STEP, STEP_CHECKING);
            activity.startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The Up arrow closes the screen the same way the close buttons do.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_STEP, step);
        outState.putInt(EXTRA_RESULT, result);
    }

    /**
     * A null message shows the fixed string o_2.d, otherwise the message is formatted into o_2.c;
     * this touches views, so it has to run on the main thread.
     */
    void showResult(String message) {
        SharedPreferences prefs = AppPrefs.getPreferences(this);
        AppPrefs.setLicenseState(prefs, "visible");
        result = 0;
        if (message == null) {
            messageText.setText(o_2.d);
        } else {
            Resources r = getResources();
            String text = r.getString(o_2.c, message);
            messageText.setText(text);
        }
        showStep(STEP_RESULT);
    }

    /**
     * Records the "offline" state and result -1, then shows the offline panel; like showResult it
     * touches views and needs the main thread.
     */
    void showOffline() {
        SharedPreferences prefs = AppPrefs.getPreferences(this);
        AppPrefs.setLicenseState(prefs, "offline");
        result = -1;
        offlineText.setText(o_2.e);
        showStep(STEP_OFFLINE);
    }

    /**
     * Exactly one panel is visible for a known step, and step is updated so onSaveInstanceState
     * stores the panel actually shown.
     */
    private void showStep(int index) {
        checkingView.setVisibility(index == STEP_CHECKING ? View.VISIBLE : View.GONE);
        offlineView.setVisibility(index == STEP_OFFLINE ? View.VISIBLE : View.GONE);
        resultView.setVisibility(index == STEP_RESULT ? View.VISIBLE : View.GONE);
        step = index;
    }

    /**
     * The panel switches before the thread starts so the user sees the checking state at once;
     * every call starts another thread, so quick retries can run checks side by side.
     */
    private void startCheck() {
        statusText.setText(o_2.b);
        showStep(STEP_CHECKING);

        new Thread(new ServerCheckTask()).start();
    }
}
