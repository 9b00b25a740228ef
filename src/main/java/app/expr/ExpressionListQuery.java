package app.expr;

/**
 * Stateless query that loads every expressions row when run against a database.
 */
public final class ExpressionListQuery implements z7.l_2
{
    @Override
    public final Object j(Object db) {
        return ExpressionDao.queryAll((a2.b_2) db);
    }
}
