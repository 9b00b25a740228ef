/*
 * Turns the table's rows into a CSV file that ExportTask writes and shares. writeTo asks the table
 * for the CSV text of the range held in startRow and rowCount, and the file is named after the
 * activity's title.
 */
package export;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import us.evveno.android.graph.Table2DView;

/**
 * Exports the rows startRow .. startRow + rowCount - 1 of the 2D table as CSV.
 */
public class CsvExporter extends ExportTask {
    private final Table2DView table;
    /**
     * Read by writeTo when execute runs, so startRow and rowCount must be set before then.
     */
    public long startRow;
    public int rowCount;

    public CsvExporter(Activity activity, Table2DView table) {
        super(activity);
        this.table = table;
    }

    public BigDecimal getStep() {
        return table.getStepY();
    }

    @Override
    protected void writeTo(FileOutputStream os) throws IOException {
        try {
            os.write(table.exportCsv(startRow, rowCount).getBytes(StandardCharsets.UTF_8));
        } finally {
            os.close();
        }
    }

    @Override
    public String getTitle() {
        return activity.getTitle() + ".csv";
    }

    @Override
    public String getType() {
        return "text/csv";
    }
}
