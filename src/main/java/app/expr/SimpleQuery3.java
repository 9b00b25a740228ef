package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import us.evveno.android.lib.EntryDao;

/**
 * Stateless; runs EntryDao.selectAll on the database object passed to invoke.
 */
public final class SimpleQuery3 implements Function1
{
    @Override
    public final Object invoke(Object db) {
        return EntryDao.selectAll((SQLiteConnection) db);
    }
}
