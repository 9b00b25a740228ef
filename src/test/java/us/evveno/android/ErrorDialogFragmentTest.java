/*
 * Tests the error dialog two ways. From the calculator, a syntax error's report is sent to a local
 * ProjectServer and must arrive with the expression, a stack trace and a screenshot. With a bare
 * ErrorInfo shown from a test host activity, the dialog offers only close and retry. The server is
 * started on a fixed port and stopped in finally, so later tests can bind the port again.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import cb.ErrorInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ProjectServer;

@RunWith(RobolectricTestRunner.class)
public class ErrorDialogFragmentTest {

    /**
     * The host must implement RetryListener, and the counter records each retry callback the
     * dialog delivers.
     */
    public static class Host extends AppCompatActivity implements ErrorDialogFragment.RetryListener {
        int retries;

        @Override
        public void onRetry() {
            retries++;
        }
    }

    private static AlertDialog show(Host host, ErrorInfo error) {
        ErrorDialogFragment f = ErrorDialogFragment.newInstance(error, host.getWindow().getDecorView());
        f.show(host.getSupportFragmentManager(), null);
        // Showing commits the fragment asynchronously, so idling the looper is what creates the
        // dialog before getDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) f.getDialog();
    }

    @Test
    public void sendReportFromTheCalculatorReachesTheServerWithTheStack() throws Exception {
        ProjectServer server = ProjectServer.start(ProjectServer.PORT);
        try {
            CalcActivity calc = Robolectric.buildActivity(CalcActivity.class).setup().get();
            ((TextView) calc.findViewById(R.id.exprText)).setText("2+");
            shadowOf(Looper.getMainLooper()).idle();
            calc.findViewById(R.id.errorFab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The last fragment in the manager is taken to be the error dialog just opened.
            AlertDialog dialog = (AlertDialog) ((DialogFragment) calc.getSupportFragmentManager().getFragments()
                    .get(calc.getSupportFragmentManager().getFragments().size() - 1)).getDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The report arrives asynchronously, so the test polls up to 200 times, 50 ms apart,
            // before reading the first one.
            for (int i = 0; i < 200 && server.getReports().isEmpty(); i++) {
                Thread.sleep(50);
            }
            Map<String, String> report = server.getReports().get(0);
            assertEquals("2+", report.get("expression"));
            // A tab followed by "at " marks a frame line of a Java stack trace.
            assertTrue(report.get("stack"), report.get("stack").contains("\tat "));
            assertTrue(report.containsKey("screenshot"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void errorWithoutCauseClosesOrRetries() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        AlertDialog dialog = show(host, new ErrorInfo("Not found"));
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // With only a message, the positive button is missing or not visible, and the negative
        // button reads "close".
        assertTrue(positive == null || positive.getVisibility() != android.view.View.VISIBLE);
        assertEquals(host.getString(R.string.close), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The neutral click calls onRetry on the host exactly once.
        assertEquals(1, host.retries);
    }
}
