package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import us.evveno.android.lib.EntryDao;

/**
 * Captures owner and constant so EntryDao.deleteEntry runs only when invoke is called with the
 * database.
 */
public final class LibraryQuery implements Function1
{
    public final EntryDao owner;
    public final ConstantEntry constant;

    @Override
    public final Object invoke(Object db) {
        return EntryDao.deleteEntry(this.owner, this.constant, (SQLiteConnection) db);
    }

    public LibraryQuery(EntryDao owner, ConstantEntry constant) {
        this.owner = owner;
        this.constant = constant;
    }
}
