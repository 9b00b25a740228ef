package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import us.evveno.android.lib.EntryDao;

/**
 * Holds the id for EntryDao.selectById, run when invoke receives the database.
 */
public final class IdQuery implements Function1
{
    public final long id;

    @Override
    public final Object invoke(Object db) {
        return EntryDao.selectById(this.id, (SQLiteConnection) db);
    }

    public IdQuery(long id) {
        this.id = id;
    }
}
