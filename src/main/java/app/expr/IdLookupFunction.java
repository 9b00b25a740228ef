package app.expr;

import app.functions.UnaryFunction;
import sqlite.DatabaseConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class IdLookupFunction implements UnaryFunction {
    public final long id;

    public IdLookupFunction(long id) {
        this.id = id;
    }

    /**
     * Uses findById, unlike LongLookupFunction's loadById; the argument must be a
     * DatabaseConnection.
     */
    @Override
    public final Object invoke(Object obj) {
        return FunctionDaoImpl.findById(this.id, (DatabaseConnection) obj);
    }
}
