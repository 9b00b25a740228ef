/*
 * Reads and writes the constants table through Room's blocking and observable entry points. The
 * public methods hand query objects to DBUtil.performBlocking, where the flags mark reads as
 * read-only and run writes in a transaction, or to the invalidation tracker for LiveData. The
 * static helpers run the SQL on a connection passed in. The three adapters hold the statement text
 * and bind an entity's fields to numbered parameters, and query maps each result row back into a
 * new ConstantEntry.
 */
package us.evveno.android.lib;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import app.expr.ConstantInsertQuery;
import app.expr.ConstantUpdateQuery;
import app.expr.ConstantEntry;
import app.expr.IdQuery;
import app.expr.LibraryQuery;
import app.expr.SimpleQuery;
import app.expr.SimpleQuery2;

/**
 * Data access for the constants table (the library's constantDao). Reads pass true, false and
 * writes false, true to DBUtil.performBlocking; lists are LiveData over the constants table.
 */
public final class EntryDao {
    private final RoomDatabase db;

    /**
     * The id goes in as parameter 1 and the six other fields as 2 to 7; nullif(?, 0) turns id 0
     * into NULL, so a new entry with id 0 does not insert a literal 0 key.
     */
    private final EntityInsertAdapter<ConstantEntry> insertAdapter = new EntityInsertAdapter<ConstantEntry>() {
        @Override
        protected String createQuery() {
            return "INSERT OR ABORT INTO `constants` (`_id`,`name`,`subscript`,`expression`,`description`,`modified`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, ConstantEntry entity) {
            statement.bindLong(1, entity.id);
            bindFields(statement, entity, 2);
        }
    };

    /**
     * The fields fill parameters 1 to 6 in SET order, and the id fills parameter 7 of the WHERE
     * clause.
     */
    private final EntityDeleteOrUpdateAdapter<ConstantEntry> updateAdapter = new EntityDeleteOrUpdateAdapter<ConstantEntry>() {
        @Override
        protected String createQuery() {
            return "UPDATE OR ABORT `constants` SET `name` = ?,`subscript` = ?,`expression` = ?,`description` = ?,`modified` = ?,`status` = ? WHERE `_id` = ?";
        }

        @Override
        protected void bind(SQLiteStatement statement, ConstantEntry entity) {
            bindFields(statement, entity, 1);
            statement.bindLong(7, entity.id);
        }
    };

    private final EntityDeleteOrUpdateAdapter<ConstantEntry> deleteAdapter = new EntityDeleteOrUpdateAdapter<ConstantEntry>() {
        @Override
        protected String createQuery() {
            return "DELETE FROM `constants` WHERE `_id` = ?";
        }

        @Override
        protected void bind(SQLiteStatement statement, ConstantEntry entity) {
            statement.bindLong(1, entity.id);
        }
    };

    public EntryDao(RoomDatabase db) {
        this.db = db;
    }

    public List getAllConstants() {
        return (List) DBUtil.performBlocking(db, true, false, new SimpleQuery());
    }

    /** All constants sorted by name and subscript, updated on every change of the table. */
    public LiveData observeConstants() {
        // The false argument asks for LiveData that does not run its query in a transaction; the
        // query runs again whenever the constants table is invalidated.
        return db.getInvalidationTracker().createLiveData(new String[] { "constants" }, false, new SimpleQuery2());
    }

    public LiveData observeConstant(long id) {
        return db.getInvalidationTracker().createLiveData(new String[] { "constants" }, false, new IdQuery(id));
    }

    public long insertConstant(ConstantEntry constant) {
        return (Long) DBUtil.performBlocking(db, false, true, new ConstantInsertQuery(this, constant));
    }

    public int updateConstant(ConstantEntry constant) {
        return (Integer) DBUtil.performBlocking(db, false, true, new ConstantUpdateQuery(this, constant));
    }

    public int deleteConstant(ConstantEntry constant) {
        return (Integer) DBUtil.performBlocking(db, false, true, new LibraryQuery(this, constant));
    }

    /**
     * Inserts on the given connection and returns the new row id, which for a zero id is the one
     * the database chose.
     */
    public static Long insertEntry(EntryDao dao, ConstantEntry constant, SQLiteConnection db) {
        return dao.insertAdapter.insertAndReturnId(db, constant);
    }

    /**
     * Returns the count of rows changed, which is 0 when no row has the entity's id.
     */
    public static Integer updateEntry(EntryDao dao, ConstantEntry constant, SQLiteConnection db) {
        return dao.updateAdapter.handle(db, constant);
    }

    public static Integer deleteEntry(EntryDao dao, ConstantEntry constant, SQLiteConnection db) {
        return dao.deleteAdapter.handle(db, constant);
    }

    /** One constant, or null when no row has this id. */
    public static ConstantEntry selectById(long id, SQLiteConnection db) {
        // The id is the only bound parameter, and the first row found is returned.
        List<ConstantEntry> list = query(db, "SELECT * FROM constants WHERE _id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List selectAll(SQLiteConnection db) {
        return query(db, "SELECT * FROM constants", null);
    }

    public static List selectSorted(SQLiteConnection db) {
        return query(db, "SELECT * FROM constants ORDER BY name ASC, subscript ASC", null);
    }

    /**
     * Binds the six non-id fields to consecutive parameters from index onward, in column order:
     * name, subscript, expression, description, modified, status. The insert starts at index 2 and
     * the update at 1.
     */
    private static void bindFields(SQLiteStatement statement, ConstantEntry entity, int index) {
        bindText(statement, index, entity.name);
        bindText(statement, index + 1, entity.subscript);
        bindText(statement, index + 2, entity.expression);
        bindText(statement, index + 3, entity.description);
        statement.bindLong(index + 4, entity.modified);
        statement.bindLong(index + 5, entity.status);
    }

    /**
     * A null string is bound as SQL NULL rather than passed to bindText.
     */
    static void bindText(SQLiteStatement statement, int index, String value) {
        if (value == null) statement.bindNull(index); else statement.bindText(index, value);
    }

    /**
     * Looks the column up by name, throwing when the result has no such column, and maps SQL NULL
     * back to null.
     */
    static String getText(SQLiteStatement statement, String column) {
        int index = androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, column);
        return statement.isNull(index) ? null : statement.getText(index);
    }

    /**
     * Uses the same column lookup as getText, but without a null check.
     */
    static long getLong(SQLiteStatement statement, String column) {
        return statement.getLong(androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow(statement, column));
    }

    /**
     * A null id means the SQL has no parameter; otherwise the id fills parameter 1. Steps through
     * every result row, builds a new entry for each, and closes the statement in finally even when
     * reading throws.
     */
    private static List<ConstantEntry> query(SQLiteConnection db, String sql, Long id) {
        SQLiteStatement statement = db.prepare(sql);
        try {
            if (id != null) statement.bindLong(1, id);
            List<ConstantEntry> result = new ArrayList<>();
            while (statement.step()) {
                ConstantEntry item = new ConstantEntry();
                item.id = getLong(statement, "_id");
                item.name = getText(statement, "name");
                item.subscript = getText(statement, "subscript");
                item.expression = getText(statement, "expression");
                item.description = getText(statement, "description");
                item.modified = getLong(statement, "modified");
                // status is read as a long and narrowed to int.
                item.status = (int) getLong(statement, "status");
                result.add(item);
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
