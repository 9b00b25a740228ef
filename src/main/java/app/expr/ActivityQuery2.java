package app.expr;

import androidx.sqlite.SQLiteConnection;
import kotlin.jvm.functions.Function1;
import us.evveno.android.lib.EntryDao;

/**
 * Same captured pair as ActivityQuery, but running it calls EntryDao.updateEntry instead.
 */
public final class ActivityQuery2 implements Function1
{
    public final EntryDao owner;
    public final ConstantEntry arg;

    @Override
    public final Object invoke(Object db) {
        return EntryDao.updateEntry(this.owner, this.arg, (SQLiteConnection) db);
    }

    public ActivityQuery2(EntryDao owner, ConstantEntry arg) {
        this.owner = owner;
        this.arg = arg;
    }
}
