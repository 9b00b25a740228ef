package app.expr;

import app.functions.UnaryFunction;
import sqlite.DatabaseConnection;

public final class DefaultLookupFunction implements UnaryFunction {
    public DefaultLookupFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.findDefault((DatabaseConnection) obj);
    }
}
