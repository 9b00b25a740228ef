/*
 * Carries the DAO and the entity into the insert transaction, because insertRow needs the DAO's
 * private insert adapter; invoke returns the new row id as a Long.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class ExpressionInsertQuery implements Function1
{
    public final ExpressionDao dao;
    public final Expression expression;

    @Override
    public final Object invoke(Object db) {
        return ExpressionDao.insertRow(this.dao, this.expression, (SQLiteConnection) db);
    }

    public ExpressionInsertQuery(ExpressionDao dao, Expression expression) {
        this.dao = dao;
        this.expression = expression;
    }
}
