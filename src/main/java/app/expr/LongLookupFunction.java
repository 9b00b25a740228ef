package app.expr;

import app.functions.UnaryFunction;
import sqlite.DatabaseConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class LongLookupFunction implements UnaryFunction {
    public final long id;

    public LongLookupFunction(long id) {
        this.id = id;
    }

    /**
     * The argument must be a DatabaseConnection or the cast throws.
     */
    @Override
    public final Object invoke(Object obj) {
        return FunctionDaoImpl.loadById(this.id, (DatabaseConnection) obj);
    }
}
