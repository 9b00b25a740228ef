/*
 * Stores and reads Expression rows in the expressions table through Room. Each read and write
 * wraps a small Function1 query object around a static helper here. DBUtil.performBlocking or the
 * invalidation tracker later calls invoke with an open SQLiteConnection, and invoke runs the
 * helper. The observe methods return LiveData that re-runs its query whenever the expressions
 * table changes. Inserts and updates go through the adapters built in the constructor, and
 * insertRow and updateRow reach those adapters through the DAO instance passed to them.
 */
package app.expr;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteConnectionUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the expressions table. Each public call wraps a query object and hands it to
 * DBUtil.performBlocking; reads pass true, false and writes pass false, true.
 */
public final class ExpressionDao implements LibraryDao
{
    /**
     * Binds an Expression to the INSERT built in the constructor; insertRow uses it and gets the
     * new row id back.
     */
    private final EntityInsertAdapter<Expression> insertAdapter;

    /**
     * Binds an Expression to the UPDATE OR REPLACE built in the constructor; updateRow uses it and
     * gets the affected row count back.
     */
    private final EntityDeleteOrUpdateAdapter<Expression> updateAdapter;

    /**
     * Database that every blocking call and LiveData query here runs against.
     */
    private final RoomDatabase db;

    /**
     * Runs ExpressionDeleteQuery, the DELETE for expressionId; returns the rows removed.
     */
    @Override
    public final int deleteExpression(long expressionId) {
        // The false, true pair asks Room for a writable connection inside a transaction, so the
        // delete commits or rolls back as a unit before the Integer is unboxed.
        return ((Integer) DBUtil.performBlocking(this.db, false, true, new ExpressionDeleteQuery(expressionId))).intValue();
    }

    @Override
    public final androidx.lifecycle.LiveData observeExpressions() {
        // Room's invalidation tracker re-runs the lookup after each change to the expressions
        // table and posts the new result; the false means the query is not run inside a
        // transaction.
        return this.db.getInvalidationTracker().createLiveData(new String[] { "expressions" }, false, new DefaultLookupFunction());
    }

    @Override
    public final androidx.lifecycle.LiveData observeExpression(long id) {
        // Emits the row with this id, or null when there is none, since queryById yields null on
        // no match; it is re-queried on every change to the expressions table.
        return this.db.getInvalidationTracker().createLiveData(new String[] { "expressions" }, false, new ExpressionByIdQuery(id));
    }

    @Override
    public final androidx.lifecycle.LiveData observeByType(String type) {
        // Same observation as observeExpressions, but built around NameLookupFunction with this
        // type; each call builds a new LiveData.
        return this.db.getInvalidationTracker().createLiveData(new String[] { "expressions" }, false, new NameLookupFunction(type));
    }

    @Override
    public final Expression findExpression(String name, String type) {
        // Blocks the calling thread until the read finishes; returns null when no row has both
        // this name and this type.
        return (Expression) DBUtil.performBlocking(this.db, true, false, new ExpressionByNameQuery(name, type));
    }

    @Override
    public final List getAllExpressions() {
        // Returns the whole table as Expression objects with no sort, and blocks the same way
        // findExpression does.
        return (List) DBUtil.performBlocking(this.db, true, false, new ExpressionListQuery());
    }

    @Override
    public final long insertExpression(Expression expression) {
        // Returns the row id from insertAndReturnId. An id of 0 is bound as NULL through the
        // nullif in the INSERT, so an Expression left at the default id 0 never inserts the
        // literal key 0.
        return ((Long) DBUtil.performBlocking(this.db, false, true, new ExpressionInsertQuery(this, expression))).longValue();
    }

    @Override
    public final int updateExpression(Expression expression) {
        // Returns the rows changed by the UPDATE; 0 means no row had the entity's id.
        return ((Integer) DBUtil.performBlocking(this.db, false, true, new ExpressionUpdateQuery(this, expression))).intValue();
    }

    public static Long insertRow(ExpressionDao dao, Expression expression, SQLiteConnection db) {
        // Runs inside the transaction opened by insertExpression; the long is boxed to Long so it
        // can travel back through Function1.
        long _tmp = dao.insertAdapter.insertAndReturnId(db, expression);
        return _tmp;
    }

    public static Expression queryByNameAndType(String name, String type, SQLiteConnection db) {
        // LIMIT 1 makes the first matching row win if several share a name and type; with no ORDER
        // BY, which row comes first is not fixed.
        SQLiteStatement _statement = db.prepare("SELECT * FROM expressions WHERE name = ? AND type = ? LIMIT 1");
        try {
            Expression _result;
            // A null name or type binds NULL, and name = NULL is never true in SQL, so such a
            // lookup always returns null.
            if (name == null) {
                _statement.bindNull(1);
            } else _statement.bindText(1, name);
            if (type == null) {
                _statement.bindNull(2);
            } else _statement.bindText(2, type);
            // Indexes are found by column name once, before stepping, so the column order of
            // SELECT * does not matter; a missing column throws.
            final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "_id");
            final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "name");
            final int _cursorIndexOfExpression = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "expression");
            final int _cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "description");
            final int _cursorIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "modified");
            final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "type");
            // step() runs at most once here; false means no match, and the method returns null.
            if (_statement.step()) {
                _result = new Expression();
                _result.id = _statement.getLong(_cursorIndexOfId);
                // Text columns keep NULL as null, while id and modified are read with getLong and
                // no null check.
                if (_statement.isNull(_cursorIndexOfName)) _result.name = null; else _result.name = _statement.getText(_cursorIndexOfName);
                if (_statement.isNull(_cursorIndexOfExpression)) _result.expression = null; else _result.expression = _statement.getText(_cursorIndexOfExpression);
                if (_statement.isNull(_cursorIndexOfDescription)) _result.description = null; else _result.description = _statement.getText(_cursorIndexOfDescription);
                _result.modified = _statement.getLong(_cursorIndexOfModified);
                if (_statement.isNull(_cursorIndexOfType)) _result.type = null; else _result.type = _statement.getText(_cursorIndexOfType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The finally block closes the statement on a normal return and on any exception
            // thrown while binding or reading.
            _statement.close();
        }
    }

    public static List querySorted(SQLiteConnection db) {
        // name is returned as formula and status is the constant 0, so every ExpressionEntry built
        // here has status 0; rows come sorted by name, ascending.
        final String _sql = "SELECT _id, name as formula, description, type, 0 as status FROM expressions ORDER BY name ASC";
        SQLiteStatement _statement = db.prepare(_sql);
        try {
            final List<ExpressionEntry> _result = new ArrayList<ExpressionEntry>();
            while (_statement.step()) {
                final ExpressionEntry _item;
                _item = new ExpressionEntry();
                // Positional indexes 0 to 4 follow the order of the SELECT list, so changing that
                // list means changing these indexes too.
                _item.id = _statement.getLong(0);
                if (_statement.isNull(1)) _item.formula = null; else _item.formula = _statement.getText(1);
                if (_statement.isNull(2)) _item.description = null; else _item.description = _statement.getText(2);
                if (_statement.isNull(3)) _item.type = null; else _item.type = _statement.getText(3);
                _item.status = (int) (_statement.getLong(4));
                _result.add(_item);
            }
            return _result;
        } finally {
            _statement.close();
        }
    }

    public static List queryByType(String type, SQLiteConnection db) {
        // Same mapping and sort as querySorted, limited to one type; a null type binds NULL and so
        // matches no rows.
        final String _sql = "SELECT _id, name as formula, description, type, 0 as status FROM expressions WHERE type = ? ORDER BY name ASC";
        SQLiteStatement _statement = db.prepare(_sql);
        try {
            int _argIndex = 1;
            if (type == null) _statement.bindNull(_argIndex); else _statement.bindText(_argIndex, type);
            final List<ExpressionEntry> _result = new ArrayList<ExpressionEntry>();
            while (_statement.step()) {
                final ExpressionEntry _item;
                _item = new ExpressionEntry();
                _item.id = _statement.getLong(0);
                if (_statement.isNull(1)) _item.formula = null; else _item.formula = _statement.getText(1);
                if (_statement.isNull(2)) _item.description = null; else _item.description = _statement.getText(2);
                if (_statement.isNull(3)) _item.type = null; else _item.type = _statement.getText(3);
                _item.status = (int) (_statement.getLong(4));
                _result.add(_item);
            }
            return _result;
        } finally {
            _statement.close();
        }
    }

    public static Integer updateRow(ExpressionDao dao, Expression expression, SQLiteConnection db) {
        // handle returns the adapter's affected row count, which is cast to Integer for Function1;
        // this runs inside the transaction opened by updateExpression.
        Object _tmp = dao.updateAdapter.handle(db, expression);
        return (Integer) _tmp;
    }

    /**
     * Binds the id as parameter 1 and executes the DELETE; the Integer returned comes from
     * SQLiteConnectionUtil.getTotalChangedRows, not from the statement.
     */
    public static Integer deleteRow(long expressionId, SQLiteConnection db) {
        final String _sql = "DELETE FROM expressions WHERE _id = ?";
        SQLiteStatement _statement = db.prepare(_sql);
        try {
            int _argIndex = 1;
            _statement.bindLong(_argIndex, expressionId);
            // A DELETE returns no result row, so a single step() runs it to completion and its
            // boolean is not needed.
            _statement.step();
            // Example: an id with no matching row gives 0 here, because nothing was deleted.
            Object _tmp = SQLiteConnectionUtil.getTotalChangedRows(db);
            return (Integer) _tmp;
        } finally {
            _statement.close();
        }
    }

    public static List queryAll(SQLiteConnection db) {
        // Returns every row as an Expression with no ORDER BY, so the list order is whatever
        // SQLite yields; an empty table gives an empty list, not null.
        final String _sql = "SELECT * FROM expressions";
        SQLiteStatement _statement = db.prepare(_sql);
        try {
            final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "_id");
            final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "name");
            final int _cursorIndexOfExpression = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "expression");
            final int _cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "description");
            final int _cursorIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "modified");
            final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "type");
            final List<Expression> _result = new ArrayList<Expression>();
            while (_statement.step()) {
                final Expression _item;
                _item = new Expression();
                _item.id = _statement.getLong(_cursorIndexOfId);
                if (_statement.isNull(_cursorIndexOfName)) _item.name = null; else _item.name = _statement.getText(_cursorIndexOfName);
                if (_statement.isNull(_cursorIndexOfExpression)) _item.expression = null; else _item.expression = _statement.getText(_cursorIndexOfExpression);
                if (_statement.isNull(_cursorIndexOfDescription)) _item.description = null; else _item.description = _statement.getText(_cursorIndexOfDescription);
                _item.modified = _statement.getLong(_cursorIndexOfModified);
                if (_statement.isNull(_cursorIndexOfType)) _item.type = null; else _item.type = _statement.getText(_cursorIndexOfType);
                _result.add(_item);
            }
            return _result;
        } finally {
            _statement.close();
        }
    }

    public static List emptyList() {
        // Collections.emptyList returns an immutable list, so adding to the result throws
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    public static Expression queryById(long expressionId, SQLiteConnection db) {
        // Returns null when no row has this id, through the same single step() check as
        // queryByNameAndType.
        final String _sql = "SELECT * FROM expressions WHERE _id = ?";
        SQLiteStatement _statement = db.prepare(_sql);
        try {
            int _argIndex = 1;
            _statement.bindLong(_argIndex, expressionId);
            final int _cursorIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "_id");
            final int _cursorIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "name");
            final int _cursorIndexOfExpression = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "expression");
            final int _cursorIndexOfDescription = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "description");
            final int _cursorIndexOfModified = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "modified");
            final int _cursorIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_statement, "type");
            final Expression _result;
            if (_statement.step()) {
                _result = new Expression();
                _result.id = _statement.getLong(_cursorIndexOfId);
                if (_statement.isNull(_cursorIndexOfName)) _result.name = null; else _result.name = _statement.getText(_cursorIndexOfName);
                if (_statement.isNull(_cursorIndexOfExpression)) _result.expression = null; else _result.expression = _statement.getText(_cursorIndexOfExpression);
                if (_statement.isNull(_cursorIndexOfDescription)) _result.description = null; else _result.description = _statement.getText(_cursorIndexOfDescription);
                _result.modified = _statement.getLong(_cursorIndexOfModified);
                if (_statement.isNull(_cursorIndexOfType)) _result.type = null; else _result.type = _statement.getText(_cursorIndexOfType);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _statement.close();
        }
    }

    public ExpressionDao(RoomDatabase db) {
        // The adapters hold only SQL text and binding code; insertRow and updateRow use them later
        // with whatever connection Room supplies.
        insertAdapter = new EntityInsertAdapter<Expression>() {
            @Override
            protected final String createQuery() {
                // nullif(?, 0) turns a bound id of 0 into NULL and passes any other id through,
                // e.g. id 0 gives NULL and id 12 gives 12; OR ABORT makes a constraint clash fail
                // the statement.
                return "INSERT OR ABORT INTO `expressions` (`_id`,`name`,`expression`,`description`,`modified`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            protected final void bind(SQLiteStatement statement, Expression entity) {
                // Parameter numbers 1 to 6 follow the column list of the INSERT, and nullable
                // strings bind NULL explicitly.
                statement.bindLong(1, entity.id);
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.name);
                }
                if (entity.expression == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.expression);
                }
                if (entity.description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.description);
                }
                statement.bindLong(5, entity.modified);
                if (entity.type == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.type);
                }
            }

        };
        this.updateAdapter = new EntityDeleteOrUpdateAdapter<Expression>() {
            @Override
            protected final String createQuery() {
                // OR REPLACE means a uniqueness clash during the update removes the clashing row
                // instead of failing; SET _id binds the same id as the WHERE, so the key stays the
                // same.
                return "UPDATE OR REPLACE `expressions` SET `_id` = ?,`name` = ?,`expression` = ?,`description` = ?,`modified` = ?,`type` = ? WHERE `_id` = ?";
            }

            protected void bind(SQLiteStatement statement, Expression entity) {
                // Parameters 1 to 6 follow the SET list, and parameter 7 fills the WHERE.
                statement.bindLong(1, entity.id);
                if (entity.name == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindText(2, entity.name);
                }
                if (entity.expression == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindText(3, entity.expression);
                }
                if (entity.description == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindText(4, entity.description);
                }
                statement.bindLong(5, entity.modified);
                if (entity.type == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindText(6, entity.type);
                }
                // the WHERE clause matches on the original id
                statement.bindLong(7, entity.id);
            }
        };
        this.db = db;
    }
}
