package app.expr;

/**
 * Captures dao and expression; running it returns the Integer from the dao's update adapter.
 */
public final class ExpressionUpdateQuery implements z7.l_2
{
    public final ExpressionDao dao;
    public final Expression expression;

    @Override
    public final Object j(Object db) {
        return ExpressionDao.updateRow(this.dao, this.expression, (a2.b_2) db);
    }

    public ExpressionUpdateQuery(ExpressionDao dao, Expression expression) {
        this.dao = dao;
        this.expression = expression;
    }
}
