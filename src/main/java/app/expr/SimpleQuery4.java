package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import us.evveno.android.lib.FunctionDaoImpl;

/**
 * Stateless; runs FunctionDaoImpl.selectAll on the database object passed to invoke.
 */
public final class SimpleQuery4 implements Function1
{
    @Override
    public final Object invoke(Object p1) {
        return FunctionDaoImpl.selectAll((SQLiteConnection) p1);
    }
}
