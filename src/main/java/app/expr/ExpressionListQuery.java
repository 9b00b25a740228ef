/*
 * Stateless wrapper that runs ExpressionDao.queryAll on the connection passed to invoke.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class ExpressionListQuery implements Function1
{
    @Override
    public final Object invoke(Object db) {
        return ExpressionDao.queryAll((SQLiteConnection) db);
    }
}
