/*
 * Carries the DAO and the entity into the update transaction, because updateRow needs the DAO's
 * private update adapter; invoke returns the boxed changed-row count.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class ExpressionUpdateQuery implements Function1
{
    public final ExpressionDao dao;
    public final Expression expression;

    @Override
    public final Object invoke(Object db) {
        return ExpressionDao.updateRow(this.dao, this.expression, (SQLiteConnection) db);
    }

    public ExpressionUpdateQuery(ExpressionDao dao, Expression expression) {
        this.dao = dao;
        this.expression = expression;
    }
}
