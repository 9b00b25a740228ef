/*
 * Defers an update of one ConstantEntry until a caller supplies a connection through invoke,
 * keeping the DAO and the entry that were captured at construction.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import us.evveno.android.lib.EntryDao;

/**
 * Same captured pair as ConstantInsertQuery, but running it calls EntryDao.updateEntry instead.
 */
public final class ConstantUpdateQuery implements Function1
{
    public final EntryDao owner;
    public final ConstantEntry arg;

    /**
     * Returns updateEntry's result as is; the argument must be a SQLiteConnection, or the cast
     * throws before any update runs.
     */
    @Override
    public final Object invoke(Object db) {
        return EntryDao.updateEntry(this.owner, this.arg, (SQLiteConnection) db);
    }

    public ConstantUpdateQuery(EntryDao owner, ConstantEntry arg) {
        this.owner = owner;
        this.arg = arg;
    }
}
