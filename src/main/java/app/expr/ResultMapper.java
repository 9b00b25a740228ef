package app.expr;

import app.functions.UnaryFunction;
import sqlite.DatabaseConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class ResultMapper implements UnaryFunction {
    public ResultMapper() {
    }

    /**
     * Expects a DatabaseConnection argument; anything else fails the cast.
     */
    @Override
    public final Object invoke(Object obj) {
        return FunctionDaoImpl.mapResult((DatabaseConnection) obj);
    }
}
