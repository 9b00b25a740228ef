package app.expr;

import us.evveno.android.lib.EntryDao;

/**
 * Captures name and type for EntryDao.selectByNameAndType, run when j receives the database.
 */
public final class NameTypeQuery implements z7.l_2
{
    public final String name;
    public final String type;

    @Override
    public final Object j(Object p1) {
        return EntryDao.selectByNameAndType(this.name, this.type, (a2.b_2) p1);
    }

    public NameTypeQuery(String name, String type) {
        this.name = name;
        this.type = type;
    }
}
