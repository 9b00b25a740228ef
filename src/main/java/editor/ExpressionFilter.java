/*
 * An InputFilter that strips newline characters from inserted text, so pasted multi-line text
 * becomes one line.
 */
package editor;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an expression on one line: line breaks in the input are dropped.
 */
public class ExpressionFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String s = source.subSequence(start, end).toString();
        // Returning null keeps the inserted text unchanged, spans included. Text containing a
        // newline is replaced by a plain String without spans. Example: "1+\n2" becomes "1+2".
        return s.indexOf('\n') < 0 ? null : s.replace("\n", "");
    }
}
