/*
 * Writes an Expression's toText output as UTF-8 bytes to the share stream; the activity argument
 * is not kept.
 */
package common;

import android.app.Activity;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import history.Expression;

import us.evveno.android.util.ShareContentProvider;

/** The expressions of a screen as plain text, one per line. */
public class TextShareSource implements ShareContentProvider.Source {

    private final Expression expression;

    public TextShareSource(Activity activity, Expression expression) {
        this.expression = expression;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // Adds no line breaks of its own; the line layout is whatever toText returns.
        out.write(expression.toText().getBytes(StandardCharsets.UTF_8));
    }
}
