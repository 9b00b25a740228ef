/*
 * Exposes three SQLite tables, constants, functions and expressions, as content URIs, each with a
 * collection path and a numeric single-row path. attachInfo stores the authority before the base
 * class calls onCreate, which builds the UriMatcher from it. Match codes 1, 3 and 5 are the
 * collections, and 2, 4 and 6 are their single rows. Queries read through DatabaseHelper with
 * projection maps that add computed columns, while inserts, updates and deletes go to
 * LibraryDatabase's writable database. Each write notifies the changed URI and refreshes Room's
 * invalidation tracker.
 */
package us.evveno.android.lib;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;

public class LibraryProvider extends ContentProvider {
    /**
     * Maps each column name a caller may request to the SQL it becomes; the maps add derived
     * formula, type and status columns.
     */
    private static HashMap<String, String> constantsProjectionMap;
    private DatabaseHelper dbHelper;
    private static HashMap<String, String> functionsProjectionMap;
    private static HashMap<String, String> expressionsProjectionMap;
    private UriMatcher uriMatcher;

    static {
        constantsProjectionMap = new HashMap<>();
        constantsProjectionMap.put("_id", "_id");
        constantsProjectionMap.put("name", "name");
        constantsProjectionMap.put("subscript", "subscript");
        constantsProjectionMap.put("expression", "expression");
        constantsProjectionMap.put("description", "description");
        constantsProjectionMap.put("modified", "modified");
        // For example, name g, subscript 0 and expression 9.8 give g[0]=9.8; an empty or NULL
        // subscript fails the LENGTH test and gives g=9.8.
        constantsProjectionMap.put("formula",
                "name||(CASE WHEN LENGTH(SUBSCRIPT) > 0 THEN '['||SUBSCRIPT||']' ELSE '' END)||'='||expression as formula");
        constantsProjectionMap.put("type", "'c' as type");
        constantsProjectionMap.put("status", "status");

        functionsProjectionMap = new HashMap<>();
        functionsProjectionMap.put("_id", "_id");
        functionsProjectionMap.put("name", "name");
        functionsProjectionMap.put("params", "params");
        functionsProjectionMap.put("expression", "expression");
        functionsProjectionMap.put("description", "description");
        functionsProjectionMap.put("modified", "modified");
        // For example, name f and params x give f(x); a NULL params makes the whole concatenation,
        // and so formula, NULL.
        functionsProjectionMap.put("formula", "name||'('||params||')' as formula");
        functionsProjectionMap.put("type", "'f' as type");
        functionsProjectionMap.put("status", "status");

        expressionsProjectionMap = new HashMap<>();
        expressionsProjectionMap.put("_id", "_id");
        expressionsProjectionMap.put("name", "name");
        expressionsProjectionMap.put("expression", "expression");
        expressionsProjectionMap.put("description", "description");
        expressionsProjectionMap.put("modified", "modified");
        // Expressions report their stored type and a fixed status of 0, while constants and
        // functions get the literal types c and f.
        expressionsProjectionMap.put("type", "type");
        expressionsProjectionMap.put("formula", "name as formula");
        expressionsProjectionMap.put("status", "0 as status");
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        // Must run before super.attachInfo, which calls onCreate, where the matcher is built from
        // this authority.
        LibraryContract.authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SupportSQLiteDatabase db = writableDatabase();
        int count;
        switch (this.uriMatcher.match(uri)) {
            case 1:
                count = db.delete("constants", where, whereArgs);
                break;
            case 2:
                // For constants/5 the path segments are constants and 5, so the clause is _id=5,
                // or _id=5 AND (name=?) with a caller's where. whereArgs bind only to that where,
                // and the # pattern admits only digits as the id.
                String whereClause = "_id=" + uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    whereClause += " AND (" + where + ')';
                }
                count = db.delete("constants", whereClause, whereArgs);
                break;
            case 3:
                count = db.delete("functions", where, whereArgs);
                break;
            case 4:
                String functionsWhereClause = "_id=" + uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    functionsWhereClause += " AND (" + where + ')';
                }
                count = db.delete("functions", functionsWhereClause, whereArgs);
                break;
            case 5:
                count = db.delete("expressions", where, whereArgs);
                break;
            case 6:
                String expressionsWhereClause = "_id=" + uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    expressionsWhereClause += " AND (" + where + ')';
                }
                count = db.delete("expressions", expressionsWhereClause, whereArgs);
                break;
            default:
                // Unmatched URIs throw before anything is deleted or notified.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The resolver notification reaches cursors registered on this URI or on an ancestor URI,
        // and refreshVersionsAsync makes Room recheck its tables.
        getContext().getContentResolver().notifyChange(uri, null);
        LibraryDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String contentType;
        switch (this.uriMatcher.match(uri)) {
            case 1:
                contentType = "vnd.android.cursor.dir/us.evveno.constant";
                break;
            case 2:
                contentType = "vnd.android.cursor.item/us.evveno.constant";
                break;
            case 3:
                contentType = "vnd.android.cursor.dir/us.evveno.function";
                break;
            case 4:
                contentType = "vnd.android.cursor.item/us.evveno.function";
                break;
            case 5:
                contentType = "vnd.android.cursor.dir/us.evveno.expression";
                break;
            case 6:
                contentType = "vnd.android.cursor.item/us.evveno.expression";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return contentType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        long rowID;
        Uri contentUri;
        // Only collection URIs accept inserts; single-row codes reach default and throw. Each
        // branch ends in break or a throw, so no case falls through to the next.
        switch (this.uriMatcher.match(uri)) {
            case 1:
                if (initialValues != null) {
                    // Copies the caller's values so the defaults added below don't change them;
                    // null values give an empty set that fails the name check.
                    values = new ContentValues(initialValues);
                } else {
                    values = new ContentValues();
                }
                // Name and expression are required. Modified defaults to the current time in
                // milliseconds and status to 0, while values the caller gave are kept.
                Long now = Long.valueOf(System.currentTimeMillis());
                if (!values.containsKey("name")) {
                    throw new IllegalArgumentException("Missing constant name");
                } else if (!values.containsKey("expression")) {
                    throw new IllegalArgumentException("Missing constant expression");
                } else {
                    if (!values.containsKey("modified")) {
                        values.put("modified", now);
                    }
                    if (!values.containsKey("status")) {
                        values.put("status", Integer.valueOf(0));
                    }
                    rowID = writableDatabase().insert("constants", SQLiteDatabase.CONFLICT_NONE, values);
                    // A row id of 0 or less counts as failure, and nothing is notified.
                    if (rowID <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                    contentUri = LibraryContract.Constants.getContentUri();
                    break;
                }
            case 3:
                if (initialValues != null) {
                    values = new ContentValues(initialValues);
                } else {
                    values = new ContentValues();
                }
                Long now2 = Long.valueOf(System.currentTimeMillis());
                if (!values.containsKey("name")) {
                    throw new IllegalArgumentException("Missing function name");
                } else if (!values.containsKey("expression")) {
                    throw new IllegalArgumentException("Missing function expression");
                } else {
                    if (!values.containsKey("modified")) {
                        values.put("modified", now2);
                    }
                    if (!values.containsKey("status")) {
                        values.put("status", Integer.valueOf(0));
                    }
                    rowID = writableDatabase().insert("functions", SQLiteDatabase.CONFLICT_NONE, values);
                    if (rowID <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                    contentUri = LibraryContract.Functions.getContentUri();
                    break;
                }
            case 5:
                if (initialValues != null) {
                    values = new ContentValues(initialValues);
                } else {
                    values = new ContentValues();
                }
                Long now3 = Long.valueOf(System.currentTimeMillis());
                if (!values.containsKey("name")) {
                    throw new IllegalArgumentException("Missing expression name");
                } else if (values.containsKey("expression")) {
                    if (!values.containsKey("type")) {
                        throw new IllegalArgumentException("Missing type expression");
                    }
                    if (!values.containsKey("modified")) {
                        values.put("modified", now3);
                    }
                    rowID = writableDatabase().insert("expressions", SQLiteDatabase.CONFLICT_NONE, values);
                    if (rowID <= 0) {
                        throw new SQLException("Failed to insert row into " + uri);
                    }
                    contentUri = LibraryContract.Expressions.getContentUri();
                    break;
                } else {
                    throw new IllegalArgumentException("Missing expression expression");
                }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The new row's URI, the table's content URI with the id appended (id 12 adds /12), is
        // both notified and returned.
        Uri newUri  = ContentUris.withAppendedId(contentUri, rowID);
        getContext().getContentResolver().notifyChange(newUri, null);
        LibraryDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
        return newUri;
    }

    @Override
    public boolean onCreate() {
        // NO_MATCH makes match return -1 for unknown URIs, which every switch sends to its default
        // branch.
        this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        this.uriMatcher.addURI(LibraryContract.authority, "constants", 1);
        this.uriMatcher.addURI(LibraryContract.authority, "constants/#", 2);
        this.uriMatcher.addURI(LibraryContract.authority, "functions", 3);
        this.uriMatcher.addURI(LibraryContract.authority, "functions/#", 4);
        this.uriMatcher.addURI(LibraryContract.authority, "expressions", 5);
        this.uriMatcher.addURI(LibraryContract.authority, "expressions/#", 6);
        // Only builds the helper; the database file opens on the first query.
        this.dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String orderBy;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (this.uriMatcher.match(uri)) {
            case 1:
                qb.setTables("constants");
                qb.setProjectionMap(constantsProjectionMap);
                // Without a sort order, constants sort by name then subscript; functions and
                // expressions below sort by name.
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "name ASC, subscript ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case 2:
                qb.setTables("constants");
                qb.setProjectionMap(constantsProjectionMap);
                // Single-row queries add the id from the last path segment and keep the caller's
                // order, which may be null.
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                orderBy = sortOrder;
                break;
            case 3:
                qb.setTables("functions");
                qb.setProjectionMap(functionsProjectionMap);
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "name ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case 4:
                qb.setTables("functions");
                qb.setProjectionMap(functionsProjectionMap);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                orderBy = sortOrder;
                break;
            case 5:
                qb.setTables("expressions");
                qb.setProjectionMap(expressionsProjectionMap);
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "name ASC";
                } else {
                    orderBy = sortOrder;
                }
                break;
            case 6:
                qb.setTables("expressions");
                qb.setProjectionMap(expressionsProjectionMap);
                qb.appendWhere("_id=" + uri.getLastPathSegment());
                orderBy = sortOrder;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A requested column is replaced by its mapped SQL, and a null projection selects every
        // mapped column.
        Cursor c = qb.query(this.dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, orderBy);
        // The cursor's observer includes descendants, so the row URI that insert notifies still
        // reaches a cursor opened on the collection URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Values pass through unchecked: unlike insert, no column is required and modified is not
        // stamped.
        SupportSQLiteDatabase db = writableDatabase();
        int count;
        switch (this.uriMatcher.match(uri)) {
            case 1:
                count = db.update("constants", SQLiteDatabase.CONFLICT_NONE, values, where, whereArgs);
                break;
            case 2:
                // Same id restriction as in delete, built from the second path segment.
                String whereClause = "_id=" + uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    whereClause += " AND (" + where + ')';
                }
                count = db.update("constants", SQLiteDatabase.CONFLICT_NONE, values, whereClause, whereArgs);
                break;
            case 3:
                count = db.update("functions", SQLiteDatabase.CONFLICT_NONE, values, where, whereArgs);
                break;
            case 4:
                String functionsWhereClause = "_id=" + uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    functionsWhereClause += " AND (" + where + ')';
                }
                count = db.update("functions", SQLiteDatabase.CONFLICT_NONE, values, functionsWhereClause, whereArgs);
                break;
            case 5:
                count = db.update("expressions", SQLiteDatabase.CONFLICT_NONE, values, where, whereArgs);
                break;
            case 6:
                String expressionsWhereClause = "_id=" + uri.getPathSegments().get(1);
                if (!TextUtils.isEmpty(where)) {
                    expressionsWhereClause += " AND (" + where + ')';
                }
                count = db.update("expressions", SQLiteDatabase.CONFLICT_NONE, values, expressionsWhereClause, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        LibraryDatabase.getInstance(getContext()).getInvalidationTracker().refreshVersionsAsync();
        return count;
    }

    /** Room's database: rows written here reach Room's observers once its tracker refreshes. */
    private SupportSQLiteDatabase writableDatabase() {
        return LibraryDatabase.getInstance(getContext()).getOpenHelper().getWritableDatabase();
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            // Version 9 of library.db: a lower stored version makes SQLiteOpenHelper call
            // onUpgrade on open, and a new file gets onCreate.
            super(context, "library.db", null, 9);
        }

        /** The version-9 schema; LibraryDatabase creates the same tables. */
        static final String[] SCHEMA = {
            "CREATE TABLE constants (_id INTEGER PRIMARY KEY,name TEXT,subscript TEXT,expression TEXT,description TEXT,modified INTEGER,status INTEGER NOT NULL DEFAULT 0,category TEXT,owner TEXT);",
            "CREATE TABLE functions (_id INTEGER PRIMARY KEY,name TEXT,params TEXT,expression TEXT,description TEXT,modified INTEGER,status INTEGER NOT NULL DEFAULT 0,category TEXT,owner TEXT);",
            "CREATE TABLE expressions (_id INTEGER PRIMARY KEY,name TEXT,expression TEXT,description TEXT,modified INTEGER,type TEXT);"
        };

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs the three CREATE TABLE statements in order.
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The steps are separate ifs, so an older database runs every later step in order.
            // Below version 2 all three tables are dropped and their data is lost; onCreate makes
            // the current schema, so no later step runs.
            if (oldVersion < 2) {
                db.execSQL("DROP TABLE IF EXISTS constants");
                db.execSQL("DROP TABLE IF EXISTS functions");
                db.execSQL("DROP TABLE IF EXISTS expressions");
                onCreate(db);
                return;
            }
            // Versions 2 and 3 drop the graphs table and add type to expressions.
            if (oldVersion < 4) {
                db.execSQL("DROP TABLE IF EXISTS graphs");
                db.execSQL("ALTER TABLE expressions ADD type TEXT");
            }
            // Rows without a type get e. A version-5 database also gets the column added here, and
            // an exception from either statement is ignored, so the later steps still run.
            if (oldVersion < 5) {
                db.execSQL("UPDATE expressions SET TYPE='e' WHERE TYPE IS NULL");
            } else if (oldVersion == 5) {
                try {
                    db.execSQL("ALTER TABLE expressions ADD type TEXT");
                    db.execSQL("UPDATE expressions SET TYPE='e' WHERE TYPE IS NULL");
                } catch (Exception e) {
                }
            }
            // For example, a version-6 database skips the earlier steps, runs this one, then the
            // version-8 and version-9 steps. Every existing constant row gets status 0.
            if (oldVersion < 7) {
                db.execSQL("ALTER TABLE constants ADD status INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE constants ADD category TEXT");
                db.execSQL("ALTER TABLE constants ADD owner TEXT");
                db.execSQL("UPDATE constants SET status=0");
            }
            if (oldVersion < 8) {
                db.execSQL("ALTER TABLE functions ADD status INTEGER NOT NULL DEFAULT 0");
                db.execSQL("ALTER TABLE functions ADD category TEXT");
                db.execSQL("ALTER TABLE functions ADD owner TEXT");
                db.execSQL("UPDATE functions SET status=0");
            }
            // Copies each function's args value into the new params column, then sets args to
            // NULL; the args column itself stays.
            if (oldVersion < 9) {
                db.execSQL("ALTER TABLE functions ADD params TEXT");
                db.execSQL("UPDATE functions SET params = args");
                db.execSQL("UPDATE functions SET args = NULL");
            }
        }
    }
}
