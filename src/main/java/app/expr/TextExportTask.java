/*
 * Export task that writes the library as text, taking the string LibraryExporter.exportJson builds
 * for the activity, and names the file after the activity title.
 */
package app.expr;

import android.app.Activity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;

import export.ExportTask;

public class TextExportTask extends ExportTask
{
    @Override
    protected void writeTo(FileOutputStream os) throws IOException, JSONException
    {
        // Closing the writer at the end of the try also flushes it and closes os; the writer uses
        // the platform default charset.
        try (OutputStreamWriter osw = new OutputStreamWriter(os)) {
            osw.write(LibraryExporter.exportJson(activity));
        }
    }

    @Override
    public String getTitle()
    {
        // Example: a title of Library gives the name Library.txt.
        return activity.getTitle() + ".txt";
    }

    @Override
    public String getType()
    {
        return "text/plain";
    }

    public TextExportTask(Activity act)
    {
        super(act);
    }
}
