/*
 * Holds a type string; invoke casts its argument to SQLiteConnection and returns
 * ExpressionDao.queryByType for that type.
 */
package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class NameLookupFunction implements Function1 {
    public final String type;

    public NameLookupFunction(String type) {
        this.type = type;
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.queryByType(this.type, (SQLiteConnection) obj);
    }
}
