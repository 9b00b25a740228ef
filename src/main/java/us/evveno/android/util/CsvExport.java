/*
 * Builds the menu click listener that opens the export dialog for a CsvExporter. The exporter's
 * step comes from the TableView, and its file content is the view's CSV for the rows that the
 * exporter's startRow and rowCount name. The listener returns true so the click counts as handled.
 */
package us.evveno.android.util;

import android.app.Activity;
import android.view.MenuItem;

import org.json.JSONException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import common.ExportDialogs;
import export.CsvExporter;
import us.evveno.android.graph.TableData;
import us.evveno.android.graph.TableView;

/**
 * The table screen's "save table as CSV" menu item: the range dialog of the 2D table, then the
 * rows of the TableView shared as a .csv file.
 */
public class CsvExport {

    public static MenuItem.OnMenuItemClickListener saveListener(Activity activity, TableView view, TableData data) {
        return item -> {
            ExportDialogs.createDialog(activity, new CsvExporter(activity, null) {
                @Override
                public BigDecimal getStep() {
                    return view.getStep();
                }

                @Override
                protected void writeTo(FileOutputStream os) throws IOException {
                    try {
                        os.write(view.exportCsv(data, startRow, rowCount).getBytes(StandardCharsets.UTF_8));
                    } catch (JSONException e) {
                        // writeTo may only throw IOException, so a JSON failure is wrapped in one.
                        throw new IOException(e);
                    } finally {
                        // The stream is closed here even when the write fails.
                        os.close();
                    }
                }
            }).show();
            return true;
        };
    }
}
