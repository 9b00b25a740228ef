package app.expr;

import kotlin.jvm.functions.Function1;
import androidx.sqlite.SQLiteConnection;
import us.evveno.android.lib.FunctionDaoImpl;

public final class ResultMapper implements Function1 {
    public ResultMapper() {
    }

    /**
     * Expects a SQLiteConnection argument; anything else fails the cast.
     */
    @Override
    public final Object invoke(Object obj) {
        return FunctionDaoImpl.selectAll((SQLiteConnection) obj);
    }
}
