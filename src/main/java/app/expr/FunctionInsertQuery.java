/*
 * Packages the insert of one FunctionEntry as a Function1, holding the DAO and the entry until
 * invoke supplies the connection the insert runs on.
 */
package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class FunctionInsertQuery implements Function1 {
    /**
     * The fields are declared in a different order from the constructor's parameters, but
     * assignment goes by name, so callers still pass the library first.
     */
    public final FunctionEntry function;
    public final FunctionDaoImpl library;

    public FunctionInsertQuery(FunctionDaoImpl library, FunctionEntry function) {
        this.library = library;
        this.function = function;
    }

    /**
     * Passes the stored library and function along; the argument must be a SQLiteConnection or
     * the cast throws.
     */
    @Override
    public final Object invoke(final Object thread) {
        return FunctionDaoImpl.insertRow(this.library, this.function, (SQLiteConnection) thread);
    }
}
