/*
 * Shows a prompt asking the user to rate the app and keeps the answer in the rateState preference
 * as a prefix plus a count or today's date. shouldShow reads that value to decide whether to
 * prompt, and the OK, later, never and back actions each log an event and rewrite the value. The
 * OK action goes through show, which opens the app store page and records a click.
 */
package us.evveno.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cb.AppPrefs;
import util.Log2;
import util.PreferenceUtils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import androidx.core.view.WindowCompat;

public class RateAppActivity extends AppCompatActivity {

    /**
     * Static so other screens can send the user to the store as well; name goes into the event, so
     * ok logs rateapp_ok_click.
     */
    public static void show(Context context, String name) {
        CommonApplication.getAppStore().openAppDetailsPage(context);
        CommonApplication.getTracker().trackEvent("rateapp", "rateapp_" + name + "_click", "click");
        SharedPreferences.Editor editor = AppPrefs.get(context).edit();
        editor.putString("rateState", "click" + PreferenceUtils.getToday());
        editor.apply();
    }

    public static void onLaterClick(RateAppActivity activity, View view) {
        activity.recordLater(view);
    }

    public static void onNeverClick(RateAppActivity activity, View view) {
        activity.recordNever(view);
    }

    public static void onOkClick(RateAppActivity activity, View view) {
        activity.onOkClicked(view);
    }

    private static void saveRateState(SharedPreferences prefs, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("rateState", value);
        editor.apply();
    }

    /**
     * A missing value is set to count0 and a count value is rewritten with its parsed number,
     * using 0 when parsing fails; both return false. A later value returns true once at least 7
     * days lie between its date and now in either direction, so a date 10 days back shows the
     * prompt and one 3 days back does not. An unreadable later date resets to count0 and returns
     * false, and never, click or any other value returns false.
     */
    public static boolean shouldShow(SharedPreferences prefs) {
        boolean result = false;
        String s = prefs.getString("rateState", null);
        if (s == null) {
            saveRateState(prefs, "count0");
        } else if (s.startsWith("count")) {
            int count = 0;
            try {
                count = Integer.parseInt(s.substring(5));
            } catch (Exception e) {
            }
            saveRateState(prefs, "count" + count);
        } else if (s.startsWith("later")) {
            long diff;
            try {
                Calendar calendar = PreferenceUtils.parseDate(s.substring(5));
                diff = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - calendar.getTimeInMillis());
                Log2.d("Rate", "Days: " + diff);
                diff = Math.abs(diff);
            } catch (Exception e) {
                saveRateState(prefs, "count0");
                return false;
            }
            if (diff >= 7) {
                result = true;
            }
        }
        return result;
    }

    private void onOkClicked(View view) {
        show(this, "ok");
        finish();
    }

    /**
     * A null view means the back button, which is logged as its own event but otherwise counts as
     * a later answer.
     */
    private void recordLater(View view) {
        CommonApplication.getTracker()
                .trackEvent("rateapp", view == null ? "rateapp_back_click" : "rateapp_later_click", "click");
        setRateState("later" + PreferenceUtils.getToday());
        finish();
    }

    private void recordNever(View view) {
        CommonApplication.getTracker().trackEvent("rateapp", "rateapp_never_click", "click");
        setRateState("never" + PreferenceUtils.getToday());
        finish();
    }

    private void setRateState(String state) {
        saveRateState(AppPrefs.get(this), state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        setContentView(R.layout.rate_app);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.rate_app_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        }

        Button laterButton = findViewById(R.id.laterButton);
        laterButton.setOnClickListener(view -> onLaterClick(this, view));

        Button neverButton = findViewById(R.id.neverButton);
        neverButton.setOnClickListener(view -> onNeverClick(this, view));

        Button okButton = findViewById(R.id.okButton);
        okButton.setOnClickListener(view -> onOkClick(this, view));

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                recordLater(null);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The close icon finishes without changing rateState, so the next check sees the same
        // value as before.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
