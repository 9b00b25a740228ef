package app.expr;

import app.functions.UnaryFunction;
import sqlite.DatabaseConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class QueryFunction implements UnaryFunction {
    public final FunctionEntry function;
    public final FunctionDaoImpl library;

    public QueryFunction(FunctionDaoImpl library, FunctionEntry function) {
        this.library = library;
        this.function = function;
    }

    /**
     * Passes the stored library and function along; the argument must be a DatabaseConnection or
     * the cast throws.
     */
    @Override
    public final Object invoke(final Object thread) {
        return FunctionDaoImpl.runQuery(this.library, this.function, (DatabaseConnection) thread);
    }
}
