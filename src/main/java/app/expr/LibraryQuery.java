package app.expr;

import us.evveno.android.lib.EntryDao;
import us.evveno.android.lib.LibraryDatabase;

/**
 * Captures owner and listener so EntryDao.applyChange runs only when j is called with the
 * database.
 */
public final class LibraryQuery implements z7.l_2
{
    public final EntryDao owner;
    public final LibraryDatabase.ChangeListener listener;

    @Override
    public final Object j(Object db) {
        return EntryDao.applyChange(this.owner, this.listener, (a2.b_2) db);
    }

    public LibraryQuery(EntryDao owner, LibraryDatabase.ChangeListener listener) {
        this.owner = owner;
        this.listener = listener;
    }
}
