/*
 * Stateless wrapper that runs EntryDao.selectAll on the connection passed to invoke.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import us.evveno.android.lib.EntryDao;

public final class SimpleQuery implements Function1
{
    @Override
    public final Object invoke(Object db) {
        return EntryDao.selectAll((SQLiteConnection) db);
    }
}
