/*
 * Passes its argument, cast to SQLiteConnection, to ExpressionDao.querySorted and returns the
 * result; any other argument type fails the cast.
 */
package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;

public final class DefaultLookupFunction implements Function1 {
    public DefaultLookupFunction() {
    }

    @Override
    public final Object invoke(Object obj) {
        return ExpressionDao.querySorted((SQLiteConnection) obj);
    }
}
