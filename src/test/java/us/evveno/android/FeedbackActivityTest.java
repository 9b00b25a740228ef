/*
 * Tests the feedback screen against a local ProjectServer that is started before and stopped after
 * each test. A sent comment must reach the server with its expression and a screenshot, and must
 * not be offered again. A failed send must show the fail message and the address it tried, and
 * keep the comment for the next opening.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ProjectServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private ProjectServer server;

    @Before
    public void setUp() throws Exception {
        server = ProjectServer.start(ProjectServer.PORT);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Opens feedback from the calculator's menu, as the user does. */
    private static FeedbackActivity openFromMenu(String expression) {
        // The calculator's feedback menu item starts an intent carrying the current expression,
        // and that intent is used to build FeedbackActivity.
        CalcActivity calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
        ((TextView) calc.findViewById(R.id.exprText)).setText(expression);
        shadowOf(calc).clickMenuItem(R.id.menuFeedback);
        Intent intent = shadowOf(calc).getNextStartedActivity();
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    /**
     * Builds the activity directly from an intent with the expression extra, without going through
     * the calculator.
     */
    private FeedbackActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class);
        intent.putExtra(FeedbackActivity.EXTRA_EXPRESSION, "sin(x)/x");
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
    }

    private static void send(FeedbackActivity activity, String comments) throws InterruptedException {
        ((TextView) activity.findViewById(R.id.comments)).setText(comments);
        // Sending is asynchronous, so the loop waits up to 200 times 50 ms, idling the main
        // looper, until the result view is visible. A timeout does not fail here; the assertions
        // that follow do.
        shadowOf(activity).clickMenuItem(R.id.send);
        View result = activity.findViewById(R.id.feedbackResult);
        for (int i = 0; i < 200 && result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sendsFeedbackToTheServer() throws Exception {
        FeedbackActivity activity = openFromMenu("sin(x)/x");
        send(activity, "Plots too slowly");

        // The first feedback entry the server stored holds the fields sent.
        Map<String, String> received = server.getFeedback().get(0);
        assertEquals("sin(x)/x", received.get("expression"));
        assertEquals("Plots too slowly", received.get("comments"));
        assertTrue(received.containsKey("screenshot"));
        assertEquals(activity.getString(R.string.feedback_result_success),
                ((TextView) activity.findViewById(R.id.result)).getText().toString());
        // a sent comment is not offered again
        assertEquals("", ((TextView) open().findViewById(R.id.comments)).getText().toString());
    }

    @Test
    public void failureShowsTheReasonAndKeepsTheComments() throws Exception {
        // Stopping the server before the send makes it fail to connect.
        server.stop();
        FeedbackActivity activity = open();
        send(activity, "Crashes");

        assertEquals(activity.getString(R.string.feedback_result_fail),
                ((TextView) activity.findViewById(R.id.result)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.resultDetails)).getText().toString().contains("127.0.0.1"));
        // A new instance opens with the unsent comment restored.
        assertEquals("Crashes", ((TextView) open().findViewById(R.id.comments)).getText().toString());
    }
}
