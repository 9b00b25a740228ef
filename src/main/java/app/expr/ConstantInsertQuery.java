/*
 * Wraps one pending insert of a ConstantEntry as a Kotlin Function1, so whoever holds a database
 * connection can run it later by calling invoke with that connection.
 */
package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import us.evveno.android.lib.EntryDao;

/**
 * Captures owner and arg so EntryDao.insertEntry runs only when invoke is called.
 */
public final class ConstantInsertQuery implements Function1
{
    public final EntryDao owner;
    public final ConstantEntry arg;

    /**
     * Returns whatever insertEntry returns, unchanged; a non-SQLiteConnection argument throws
     * ClassCastException before insertEntry runs.
     */
    @Override
    public final Object invoke(Object db) {
        return EntryDao.insertEntry(this.owner, this.arg, (SQLiteConnection) db);
    }

    public ConstantInsertQuery(EntryDao owner, ConstantEntry arg) {
        this.owner = owner;
        this.arg = arg;
    }
}
