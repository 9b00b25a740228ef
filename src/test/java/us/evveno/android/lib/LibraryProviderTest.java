/*
 * Drives LibraryProvider through a ContentResolver after registering it under its authority.
 * values builds ContentValues from alternating column names and values. formulas reads back only
 * the "formula" column, which shows constants as "name[subscript]=expression" and functions as
 * "name(params)". The tests cover insert, query, update and delete on collection and item URIs,
 * refusal of an insert without an expression, and a provider opened over an old version 1 database
 * that Room has just written to.
 */
package us.evveno.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibraryProviderTest {

    private static ContentValues values(String... pairs) {
        ContentValues v = new ContentValues();
        // Reads pairs two at a time, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < pairs.length; i += 2) {
            v.put(pairs[i], pairs[i + 1]);
        }
        return v;
    }

    private static List<String> formulas(ContentResolver resolver, Uri uri) {
        List<String> out = new ArrayList<>();
        // Try-with-resources closes the cursor even when an assertion fails.
        try (Cursor c = resolver.query(uri, new String[] {"formula"}, null, null, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void insertQueryUpdateDelete() {
        Robolectric.setupContentProvider(LibraryProvider.class, "us.evveno.android.library");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri constants = LibraryContract.Constants.getContentUri();
        Uri g = resolver.insert(constants, values("name", "g", "subscript", "0", "expression", "9.8"));
        Uri c = resolver.insert(constants, values("name", "c", "expression", "299792458"));
        resolver.insert(LibraryContract.Functions.getContentUri(), values("name", "f", "params", "x", "expression", "x^2"));

        // c is listed before g although g was inserted first, so the expected order is not
        // insertion order.
        assertEquals(List.of("c=299792458", "g[0]=9.8"), formulas(resolver, constants));
        assertEquals(List.of("f(x)"), formulas(resolver, LibraryContract.Functions.getContentUri()));

        // Updating through g's item URI changes exactly one row, and querying that item URI
        // returns just that row.
        assertEquals(1, resolver.update(g, values("expression", "9.81"), null, null));
        assertEquals(List.of("g[0]=9.81"), formulas(resolver, g));

        assertEquals(1, resolver.delete(c, null, null));
        assertEquals(List.of("g[0]=9.81"), formulas(resolver, constants));
        // g was the first row inserted into the empty table, so its URI ends in id 1.
        assertEquals(1, ContentUris.parseId(g));
    }

    @Test
    public void insertWithoutExpressionIsRefused() {
        Robolectric.setupContentProvider(LibraryProvider.class, "us.evveno.android.library");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(LibraryContract.Constants.getContentUri(), values("name", "k")));
        try (Cursor cursor = resolver.query(LibraryContract.Constants.getContentUri(), null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }

    @Test
    public void versionOneDatabaseIsRecreatedAndSeenByRoom() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Creates library.db by hand with an expressions table and user version 1 before Room
        // opens the file. Both Room and the provider must then cope with this old layout.
        android.database.sqlite.SQLiteDatabase old = context.openOrCreateDatabase("library.db", 0, null);
        old.execSQL("CREATE TABLE expressions (_id INTEGER PRIMARY KEY, name TEXT)");
        old.setVersion(1);
        old.close();

        app.expr.Expression saved = new app.expr.Expression();
        saved.name = "sum";
        saved.type = "e";
        LibraryDatabase.getInstance(context).expressionDao().insertExpression(saved);
        // The provider is registered after the Room insert and must return the row Room wrote, so
        // both use the same database.
        Robolectric.setupContentProvider(LibraryProvider.class, "us.evveno.android.library");
        assertEquals(List.of("sum"), formulas(context.getContentResolver(), LibraryContract.Expressions.getContentUri()));
    }
}
