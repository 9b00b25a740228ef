package app.expr;

import us.evveno.android.lib.EntryDao;

/**
 * Same captured pair as ActivityQuery, but running it calls EntryDao.updateEntry instead.
 */
public final class ActivityQuery2 implements z7.l_2
{
    public final EntryDao owner;
    public final LatitudeChangeListener arg;

    @Override
    public final Object j(Object db) {
        return EntryDao.updateEntry(this.owner, this.arg, (a2.b_2) db);
    }

    public ActivityQuery2(EntryDao owner, LatitudeChangeListener arg) {
        this.owner = owner;
        this.arg = arg;
    }
}
