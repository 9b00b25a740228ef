/*
 * Packages the deletion of one FunctionEntry as a Function1, holding the FunctionDaoImpl and the
 * entry until invoke receives the connection to run it on.
 */
package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class FunctionDeleteQuery implements Function1 {
    /**
     * Both fields are final and set only in the constructor, so each instance always deletes the
     * same entry through the same library.
     */
    public final FunctionDaoImpl library;
    public final FunctionEntry function;

    public FunctionDeleteQuery(FunctionDaoImpl library, FunctionEntry function) {
        this.library = library;
        this.function = function;
    }

    /**
     * Runs the DELETE of the function; the argument must be a SQLiteConnection or the cast throws.
     */
    @Override
    public final Object invoke(final Object thread) {
        return FunctionDaoImpl.deleteRow(this.library, this.function, (SQLiteConnection) thread);
    }
}
