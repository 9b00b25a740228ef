/*
 * Integer identifiers of three raw resources, held as constants in a class that cannot be
 * instantiated.
 */
package us.evveno.android.licensing;

public final class R$raw {
    public static final int ads = 2131820544;
    public static final int ads_test = 2131820545;
    public static final int library = 2131820551;

    private R$raw() {
    }
}
