/*
 * Defers ExpressionDao.queryById for one id until invoke receives an open SQLiteConnection; yields
 * null when no row matches.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class ExpressionByIdQuery implements Function1
{
    public final long id;

    @Override
    public final Object invoke(Object db) {
        return ExpressionDao.queryById(id, (SQLiteConnection) db);
    }

    public ExpressionByIdQuery(long id) {
        this.id = id;
    }
}
