/*
 * Packages the update of one FunctionEntry as a Function1, keeping the DAO and the entry until
 * invoke hands over the connection the update runs on.
 */
package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class FunctionUpdateQuery implements Function1 {
    /**
     * The fields are declared in a different order from the constructor's parameters, but the
     * constructor assigns by name, so the library is still the first argument.
     */
    public final FunctionEntry function;
    public final FunctionDaoImpl library;

    public FunctionUpdateQuery(FunctionDaoImpl library, FunctionEntry function) {
        this.library = library;
        this.function = function;
    }

    /**
     * Same shape as FunctionInsertQuery but routes to updateRow; the argument must be a
     * SQLiteConnection.
     */
    @Override
    public final Object invoke(final Object thread) {
        return FunctionDaoImpl.updateRow(this.library, this.function, (SQLiteConnection) thread);
    }
}
