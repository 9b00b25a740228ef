package app.expr;

/**
 * Captures name and type for queryByNameAndType; returns null when no row matches.
 */
public final class ExpressionByNameQuery implements z7.l_2
{
    public final String name;
    public final String type;

    @Override
    public final Object j(Object db) {
        return ExpressionDao.queryByNameAndType(this.name, this.type, (a2.b_2) db);
    }

    public ExpressionByNameQuery(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
