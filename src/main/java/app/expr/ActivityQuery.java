package app.expr;

import us.evveno.android.lib.EntryDao;

/**
 * Captures owner and arg so EntryDao.insertEntry runs only when j is called.
 */
public final class ActivityQuery implements z7.l_2
{
    public final EntryDao owner;
    public final LatitudeChangeListener arg;

    @Override
    public final Object j(Object db) {
        return EntryDao.insertEntry(this.owner, this.arg, (a2.b_2) db);
    }

    public ActivityQuery(EntryDao owner, LatitudeChangeListener arg) {
        this.owner = owner;
        this.arg = arg;
    }
}
