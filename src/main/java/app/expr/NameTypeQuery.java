package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;

/**
 * Captures name and type for ExpressionDao.queryByNameAndType, run when invoke receives the database.
 */
public final class NameTypeQuery implements Function1
{
    public final String name;
    public final String type;

    @Override
    public final Object invoke(Object p1) {
        return ExpressionDao.queryByNameAndType(this.name, this.type, (SQLiteConnection) p1);
    }

    public NameTypeQuery(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
