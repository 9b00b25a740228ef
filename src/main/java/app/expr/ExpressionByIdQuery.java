package app.expr;

/**
 * Holds the id for a later queryById call; a missing row yields null.
 */
public final class ExpressionByIdQuery implements z7.l_2
{
    public final long id;

    @Override
    public final Object j(Object db) {
        return ExpressionDao.queryById(id, (a2.b_2) db);
    }

    public ExpressionByIdQuery(long id) {
        this.id = id;
    }
}
