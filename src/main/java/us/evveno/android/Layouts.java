package us.evveno.android;

/**
 * Layout ids under the names the table screen uses.
 */
public class Layouts {
    public static final int table = R.layout.table;
}
