package app.expr;

import us.evveno.android.lib.EntryDao;

/**
 * Holds the id for EntryDao.selectById, run when j receives the database.
 */
public final class IdQuery implements z7.l_2
{
    public final long id;

    @Override
    public final Object j(Object db) {
        return EntryDao.selectById(this.id, (a2.b_2) db);
    }

    public IdQuery(long id) {
        this.id = id;
    }
}
