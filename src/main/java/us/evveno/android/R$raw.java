/*
 * Holds integer identifiers for the app's raw resources, one constant per resource; the private
 * constructor keeps the class from being instantiated.
 */
package us.evveno.android;

public final class R$raw {
  public static final int ads = 2131820544;

  public static final int ads_test = 2131820545;

  public static final int firebase_common_keep = 2131820546;

  public static final int firebase_crashlytics_keep = 2131820547;

  public static final int help = 2131820548;

  public static final int help_css = 2131820549;

  public static final int kbd_map4 = 2131820550;

  public static final int library = 2131820551;

  public static final int share = 2131820552;

  private R$raw() {}
}
