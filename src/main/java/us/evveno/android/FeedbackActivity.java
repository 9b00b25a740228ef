/*
 * Runs the feedback form that sends the user's comments, an expression and a screenshot of the
 * previous screen. The opening screen first calls captureScreenshot, which leaves the image in the
 * static screenshot field for onCreate to show and for send to attach. The screen moves through
 * input, sending and a success or fail result, and showStep switches the visible panel and the
 * send menu item to match. send saves the comments to preferences and queues a SendTask, which
 * reports the outcome back through showStep and clears the saved text on success.
 */
package us.evveno.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import tasks.FeedbackTask;
import tasks.TaskQueue;

import cb.AppPrefs;
import util.AppState;
import util.Log2;

public class FeedbackActivity extends AppCompatActivity {
    public static final String EXTRA_EXPRESSION = "us.evveno.android.feedback.extra.EXPRESSION";
    public static final String EXTRA_STEP = "us.evveno.android.feedback.extra.STEP";
    public static final String EXTRA_RESULT = "us.evveno.android.feedback.extra.RESULT";
    public static final String EXTRA_REASON = "us.evveno.android.feedback.extra.REASON";

    public static final int STEP_INPUT = 0;
    public static final int STEP_SENDING = 1;
    public static final int STEP_SUCCESS = 2;
    public static final int STEP_FAIL = 3;

    /**
     * Static, so it is shared between the screen that captures it and the activity that later
     * reads it, and it lasts beyond any one activity instance.
     */
    public static Bitmap screenshot;

    private int step;
    private int result;
    private String reason;
    private String expression;

    private View inputView;
    private View sendingView;
    private View resultView;
    private TextView commentsView;

    /**
     * Non-null only while a send is queued or running; send() uses it to refuse a second send.
     */
    private SendTask sendTask;

    /**
     * Pads the bottom of the view by the keyboard inset and consumes the insets.
     */
    public static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsets) {

        // Left, top and right padding are forced to 0, overriding any padding from the layout, and
        // the bottom padding drops back to 0 when the ime inset is 0 with the keyboard hidden.
        view.setPadding(0, 0, 0,
                windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom);

        // Consuming the insets keeps the child views from applying them again.
        return WindowInsetsCompat.CONSUMED;
    }

    public static void closeOnClick(FeedbackActivity activity, View view) {
        activity.finish();
    }

    /**
     * Called by the screen that opens feedback, just before it starts this activity.
     */
    public static void launch(Activity activity) {
        // It only stores the screenshot; starting the activity is left to the caller.
        captureScreenshot(activity);
    }

    public static void captureScreenshot(Activity activity) {
        View rootView = activity.getWindow().getDecorView();
        // A decor view that has not been laid out has height 0 and cannot back a bitmap, so the
        // field is cleared and no stale image from an earlier capture is shown.
        if (rootView.getHeight() > 0) {
            // The bitmap matches the window at 4 bytes per pixel, so a 1080 x 2400 window takes
            // 10,368,000 bytes.
            Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
            rootView.draw(new Canvas(bitmap));
            screenshot = bitmap;
        } else {
            screenshot = null;
        }
    }

    private void showStep(int step) {
        boolean showInput = step == STEP_INPUT;
        boolean showSending = step == STEP_SENDING;
        boolean showSuccess = step == STEP_SUCCESS;
        boolean showFail = step == STEP_FAIL;

        // Exactly one panel is visible for steps 0 to 3, with success and fail sharing the result
        // panel; any other value hides all three.
        inputView.setVisibility(showInput ? View.VISIBLE : View.GONE);
        sendingView.setVisibility(showSending ? View.VISIBLE : View.GONE);
        resultView.setVisibility(showSuccess || showFail ? View.VISIBLE : View.GONE);

        TextView textView = findViewById(R.id.result);
        TextView detailsText = findViewById(R.id.resultDetails);
        if (showSuccess) {
            textView.setText(R.string.feedback_result_success);
            detailsText.setText("");
        } else if (showFail) {
            textView.setText(R.string.feedback_result_fail);
            detailsText.setText(reason != null ? reason : "");
        }

        this.step = step;
        // Rebuilds the menu so onPrepareOptionsMenu shows the send item only in the input step.
        invalidateOptionsMenu();
    }

    private void send() {
        // Guards against a double tap on send, or onCreate resending while a task from this
        // instance is still pending.
        if (sendTask != null) {
            return;
        }

        showStep(STEP_SENDING);
        String comments = commentsView.getText().toString();
        // The field stays disabled for the rest of this instance, so the text cannot change after
        // it has been captured.
        commentsView.setEnabled(false);

        // remember the comments
        SharedPreferences.Editor editor = AppPrefs.get(this).edit();
        // The text is stored before sending so onCreate can put it back into the form when the
        // page is opened again; a successful send clears it.
        editor.putString("feedbackComments", comments);
        editor.apply();

        sendTask = new SendTask(new FeedbackTask(expression, comments, screenshot, null, this));
        // The task reports back to the UI thread through runOnUiThread and showStep.
        TaskQueue.execute(sendTask);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // When the app state is not set up, the app is restarted and this screen closes before any
        // view exists, so no later code here may run.
        if (!AppState.initialized) {
            AppState.restart(this);
            finish();
            return;
        }

        setContentView(R.layout.feedback);

        Toolbar toolbar = findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.feedback_title);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        View rootView = findViewById(R.id.feedbackLayout);

        ViewCompat.setOnApplyWindowInsetsListener(rootView, FeedbackActivity::applyWindowInsets);

        Intent data = getIntent();
        // The step comes from the intent, defaulting to input, and a saved instance state
        // overrides it; the expression is always reread from the intent.
        step = data.getIntExtra(EXTRA_STEP, STEP_INPUT);
        expression = data.getStringExtra(EXTRA_EXPRESSION);
        if (savedInstanceState != null) {
            step = savedInstanceState.getInt(EXTRA_STEP, step);
            result = savedInstanceState.getInt(EXTRA_RESULT, 0);
            reason = savedInstanceState.getString(EXTRA_REASON);
        }

        inputView = findViewById(R.id.feedbackInput);
        sendingView = findViewById(R.id.feedbackSending);
        resultView = findViewById(R.id.feedbackResult);

        if (expression != null) {
            TextView textView = findViewById(R.id.expression);
            textView.setText(expression);
        }

        if (screenshot != null) {
            ImageView imageView = findViewById(R.id.screenshot);
            imageView.setImageBitmap(screenshot);
            imageView.setAdjustViewBounds(true);
            // Caps the preview at a third of the image's own height, so a 2400-pixel-tall capture
            // shows at most 800 pixels tall.
            imageView.setMaxHeight(screenshot.getHeight() / 3);
        }

        commentsView = findViewById(R.id.comments);
        SharedPreferences prefs = AppPrefs.get(this);
        // Brings back text saved by an earlier send that did not succeed, or an empty field when
        // none is stored.
        String commentsStr = prefs.getString("feedbackComments", "");
        commentsView.setText(commentsStr);

        Button closeButton = findViewById(R.id.okButton);
        closeButton.setOnClickListener(view -> closeOnClick(this, view));

        // A screen recreated in the sending step starts the send again, because the new instance
        // has no SendTask of its own.
        if (step == STEP_SENDING) {
            send();
        } else {
            showStep(step);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem sendMenuItem = menu.findItem(R.id.send);
        // The send item is visible and pinned to the toolbar only in the input step.
        if (step == STEP_INPUT) {
            sendMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            sendMenuItem.setVisible(true);
        } else {
            sendMenuItem.setVisible(false);

        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.feedback, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.send) {
            send();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The expression is not saved here because onCreate reads it from the intent again.
        outState.putInt(EXTRA_STEP, step);
        outState.putInt(EXTRA_RESULT, result);
        outState.putString(EXTRA_REASON, reason);
    }

    /**
     * Inner class so it can read and write the activity's reason, sendTask and views directly.
     */
    public class SendTask implements Runnable {
        private final FeedbackTask task;
        private boolean success;

        SendTask(FeedbackTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            Log2.d("FeedbackActivity", "Starting send...");
            try {
                task.run();
                success = task.isSuccessful();
                // Sets reason before the step changes, so showStep can print it on the fail panel.
                reason = task.getReason();
                if (success) {
                    AppPrefs.get(FeedbackActivity.this).edit().remove("feedbackComments").apply();
                }
            } finally {
                Log2.d("FeedbackActivity", "Finished send = " + success);
                // If task.run throws, success stays false and the fail step is shown, and the
                // exception still leaves run once this block ends.
                runOnUiThread(() -> showStep(success ? STEP_SUCCESS : STEP_FAIL));

                // Clearing the field lets send() run again.
                sendTask = null;
            }
        }
    }
}
