package app.expr;

/**
 * Holds the id whose row deleteRow removes when the query runs.
 */
public final class ExpressionDeleteQuery implements z7.l_2
{
    public final long id;

    @Override
    public final Object j(Object db) {
        return ExpressionDao.deleteRow(id, (a2.b_2) db);
    }

    public ExpressionDeleteQuery(long id) {
        this.id = id;
    }
}
