package app.expr;

import app.functions.UnaryFunction;
import sqlite.DatabaseConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class CountFunction implements UnaryFunction {
    public final FunctionEntry function;
    public final FunctionDaoImpl library;

    public CountFunction(FunctionDaoImpl library, FunctionEntry function) {
        this.library = library;
        this.function = function;
    }

    /**
     * Same shape as QueryFunction but routes to runCount; the argument must be a
     * DatabaseConnection.
     */
    @Override
    public final Object invoke(final Object thread) {
        return FunctionDaoImpl.runCount(this.library, this.function, (DatabaseConnection) thread);
    }
}
