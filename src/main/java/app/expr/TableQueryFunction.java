package app.expr;

import app.functions.UnaryFunction;
import sqlite.DatabaseConnection;
import us.evveno.android.lib.FunctionDaoImpl;
import us.evveno.android.lib.LibraryDatabase;

public final class TableQueryFunction implements UnaryFunction {
    public final FunctionDaoImpl library;
    public final LibraryDatabase.Table table;

    public TableQueryFunction(FunctionDaoImpl library, LibraryDatabase.Table table) {
        this.library = library;
        this.table = table;
    }

    /**
     * Carries a table rather than a function entry; the argument must be a DatabaseConnection or
     * the cast throws.
     */
    @Override
    public final Object invoke(final Object thread) {
        return FunctionDaoImpl.runTableQuery(this.library, this.table, (DatabaseConnection) thread);
    }
}
