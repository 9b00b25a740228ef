/*
 * Defers ExpressionDao.deleteRow for one id; invoke returns the boxed count of deleted rows, which
 * deleteExpression unboxes.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class ExpressionDeleteQuery implements Function1
{
    public final long id;

    @Override
    public final Object invoke(Object db) {
        return ExpressionDao.deleteRow(id, (SQLiteConnection) db);
    }

    public ExpressionDeleteQuery(long id) {
        this.id = id;
    }
}
