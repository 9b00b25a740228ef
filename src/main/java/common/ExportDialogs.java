/*
 * Builds the dialog for the table's CSV export. It shows two numeric fields for the first and last
 * x, prefilled with 0 and 100 steps. On OK it turns them into the exporter's start row and row
 * count. Rows sit on whole multiples of the exporter's step, so both bounds are rounded inward
 * onto that grid before execute runs.
 */
package common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;
import java.math.RoundingMode;

import export.CsvExporter;
import us.evveno.android.calc.edu.R;

/**
 * Asks for the x range of a CSV export (from, to) and runs the export on OK.
 */
public class ExportDialogs {

    public static Dialog createDialog(Activity activity, CsvExporter exporter) {
        BigDecimal step = exporter.getStep();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The default upper bound is step times 100; for example, step 0.1 gives "10.0".
        // toPlainString avoids exponent notation in the field.
        EditText from = field(activity, "0"), to = field(activity, step.multiply(BigDecimal.valueOf(100)).toPlainString());
        layout.addView(from);
        layout.addView(to);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.save_table_as_csv_menu)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    try {
                        // The start rounds up and the end rounds down, so both rows fall inside
                        // the typed range. Example with step 0.5: from 0.3 gives 0.6, which rounds
                        // up to row 1 (x 0.5). To 2.2 gives 4.4, which rounds down to row 4 (x
                        // 2.0). The count is then 4 - 1 + 1 = 4.
                        long first = new BigDecimal(from.getText().toString()).divide(step, 0, RoundingMode.CEILING).longValue();
                        long last = new BigDecimal(to.getText().toString()).divide(step, 0, RoundingMode.FLOOR).longValue();
                        exporter.startRow = first;
                        // If "to" is below "from", the count would be negative, so it is clamped
                        // to 0.
                        exporter.rowCount = (int) Math.max(0, last - first + 1);
                        exporter.execute();
                    } catch (RuntimeException e) {
                        // A failure such as an unparsable number or a zero step is shown as an
                        // error on the first field.
                        from.setError(e.getMessage());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static EditText field(Activity activity, String text) {
        EditText e = new EditText(activity);
        // Uses a signed decimal keyboard, so negative and fractional bounds can be typed.
        e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        e.setText(text);
        return e;
    }
}
