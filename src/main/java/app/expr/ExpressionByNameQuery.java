/*
 * Defers ExpressionDao.queryByNameAndType until invoke receives the connection; findExpression
 * hands it to DBUtil.performBlocking and casts the result back to Expression.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class ExpressionByNameQuery implements Function1
{
    public final String name;
    public final String type;

    @Override
    public final Object invoke(Object db) {
        return ExpressionDao.queryByNameAndType(this.name, this.type, (SQLiteConnection) db);
    }

    public ExpressionByNameQuery(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
