/*
 * Reads and writes the functions table the way EntryDao handles constants, with params in the
 * place of subscript. The public methods run query objects through DBUtil.performBlocking, with
 * reads marked read-only and writes run in a transaction, or wrap them in LiveData from the
 * invalidation tracker. The static helpers run the SQL on a connection passed in, and query maps
 * result rows to new FunctionEntry objects using EntryDao's binding and column helpers.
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

import app.expr.FunctionUpdateQuery;
import app.expr.FunctionEntry;
import app.expr.IdLookupFunction;
import app.expr.FunctionInsertQuery;
import app.expr.ResultMapper;
import app.expr.SimpleQuery5;
import app.expr.FunctionDeleteQuery;

/**
 * Data access for the functions table (the library's functionDao), in the same form as EntryDao.
 */
public final class FunctionDaoImpl {
    private final RoomDatabase db;

    /**
     * The id binds to parameter 1 and the fields to 2 to 7; nullif(?, 0) writes NULL into _id in
     * place of a literal 0.
     */
    private final EntityInsertAdapter<FunctionEntry> insertAdapter = new EntityInsertAdapter<FunctionEntry>() {
        @Override
        protected String createQuery() {
            return "INSERT OR ABORT INTO `functions` (`_id`,`name`,`params`,`expression`,`description`,`modified`,`status`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
        }

        @Override
        protected void bind(SQLiteStatement statement, FunctionEntry entity) {
            statement.bindLong(1, entity.id);
            bindFields(statement, entity, 2);
        }
    };

    /**
     * The fields fill parameters 1 to 6 in SET order, and the id fills parameter 7 of the WHERE
     * clause.
     */
    private final EntityDeleteOrUpdateAdapter<FunctionEntry> updateAdapter = new EntityDeleteOrUpdateAdapter<FunctionEntry>() {
        @Override
        protected String createQuery() {
            return "UPDATE OR ABORT `functions` SET `name` = ?,`params` = ?,`expression` = ?,`description` = ?,`modified` = ?,`status` = ? WHERE `_id` = ?";
        }

        @Override
        protected void bind(SQLiteStatement statement, FunctionEntry entity) {
            bindFields(statement, entity, 1);
            statement.bindLong(7, entity.id);
        }
    };

    private final EntityDeleteOrUpdateAdapter<FunctionEntry> deleteAdapter = new EntityDeleteOrUpdateAdapter<FunctionEntry>() {
        @Override
        protected String createQuery() {
            return "DELETE FROM `functions` WHERE `_id` = ?";
        }

        @Override
        protected void bind(SQLiteStatement statement, FunctionEntry entity) {
            statement.bindLong(1, entity.id);
        }
    };

    public FunctionDaoImpl(RoomDatabase db) {
        this.db = db;
    }

    public List getAllFunctions() {
        return (List) DBUtil.performBlocking(db, true, false, new ResultMapper());
    }

    /** All functions sorted by name, updated on every change of the table. */
    public LiveData observeFunctions() {
        // Runs the query again whenever the functions table is invalidated; false means the query
        // does not run in a transaction.
        return db.getInvalidationTracker().createLiveData(new String[] { "functions" }, false, new SimpleQuery5());
    }

    public LiveData observeFunction(long id) {
        return db.getInvalidationTracker().createLiveData(new String[] { "functions" }, false, new IdLookupFunction(id));
    }

    /**
     * Returns the new row id, and blocks the calling thread until the transaction ends.
     */
    public long insertFunction(FunctionEntry function) {
        return (Long) DBUtil.performBlocking(db, false, true, new FunctionInsertQuery(this, function));
    }

    /**
     * Returns how many rows were changed, which is 0 when no row has the entry's id.
     */
    public int updateFunction(FunctionEntry function) {
        return (Integer) DBUtil.performBlocking(db, false, true, new FunctionUpdateQuery(this, function));
    }

    public int deleteFunction(FunctionEntry function) {
        return (Integer) DBUtil.performBlocking(db, false, true, new FunctionDeleteQuery(this, function));
    }

    /**
     * Runs the insert adapter on the connection given; the caller owns the connection and its
     * transaction.
     */
    public static Long insertRow(FunctionDaoImpl dao, FunctionEntry function, SQLiteConnection db) {
        return dao.insertAdapter.insertAndReturnId(db, function);
    }

    public static Integer updateRow(FunctionDaoImpl dao, FunctionEntry function, SQLiteConnection db) {
        return dao.updateAdapter.handle(db, function);
    }

    public static Integer deleteRow(FunctionDaoImpl dao, FunctionEntry function, SQLiteConnection db) {
        return dao.deleteAdapter.handle(db, function);
    }

    /** One function, or null when no row has this id. */
    public static FunctionEntry findById(long id, SQLiteConnection db) {
        // Binds the id as the only parameter and returns the first row found.
        List<FunctionEntry> list = query(db, "SELECT * FROM functions WHERE _id = ?", id);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List selectAll(SQLiteConnection db) {
        return query(db, "SELECT * FROM functions", null);
    }

    /**
     * Unlike the constants list, sorting is by name alone, so rows with the same name come back in
     * no set order.
     */
    public static List selectSorted(SQLiteConnection db) {
        return query(db, "SELECT * FROM functions ORDER BY name ASC", null);
    }

    /**
     * Binds name, params, expression, description, modified and status to consecutive parameters
     * from index onward: 2 to 7 for the insert, 1 to 6 for the update.
     */
    private static void bindFields(SQLiteStatement statement, FunctionEntry entity, int index) {
        EntryDao.bindText(statement, index, entity.name);
        EntryDao.bindText(statement, index + 1, entity.params);
        EntryDao.bindText(statement, index + 2, entity.expression);
        EntryDao.bindText(statement, index + 3, entity.description);
        statement.bindLong(index + 4, entity.modified);
        statement.bindLong(index + 5, entity.status);
    }

    /**
     * With a null id the SQL must have no parameter. Each step builds a fresh entry, and the
     * statement is closed in finally even if a column lookup throws.
     */
    private static List<FunctionEntry> query(SQLiteConnection db, String sql, Long id) {
        SQLiteStatement statement = db.prepare(sql);
        try {
            if (id != null) statement.bindLong(1, id);
            List<FunctionEntry> result = new ArrayList<>();
            while (statement.step()) {
                FunctionEntry item = new FunctionEntry();
                item.id = EntryDao.getLong(statement, "_id");
                item.name = EntryDao.getText(statement, "name");
                item.params = EntryDao.getText(statement, "params");
                item.expression = EntryDao.getText(statement, "expression");
                item.description = EntryDao.getText(statement, "description");
                item.modified = EntryDao.getLong(statement, "modified");
                // status narrows from long to int.
                item.status = (int) EntryDao.getLong(statement, "status");
                result.add(item);
            }
            return result;
        } finally {
            statement.close();
        }
    }
}
