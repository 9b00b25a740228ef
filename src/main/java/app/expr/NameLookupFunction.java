package app.expr;

import app.functions.UnaryFunction;
import sqlite.DatabaseConnection;

public final class NameLookupFunction implements UnaryFunction {
    public final String name;

    public NameLookupFunction(String name) {
        this.name = name;
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.findByName(this.name, (DatabaseConnection) obj);
    }
}
