package app.expr;

/**
 * Captures dao and expression; the result is the Long returned by insertRow.
 */
public final class ExpressionInsertQuery implements z7.l_2
{
    public final ExpressionDao dao;
    public final Expression expression;

    @Override
    public final Object j(Object db) {
        return ExpressionDao.insertRow(this.dao, this.expression, (a2.b_2) db);
    }

    public ExpressionInsertQuery(ExpressionDao dao, Expression expression) {
        this.dao = dao;
        this.expression = expression;
    }
}
