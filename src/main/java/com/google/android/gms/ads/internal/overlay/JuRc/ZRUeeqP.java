/*
 * Holds a further pool of public static String fields that are not final, and no methods. Each
 * value is constant only by convention, since code anywhere can reassign it and all readers share
 * the same static slot. The values range from format templates and error messages to short symbols
 * and key names, with no ordering or dependency among them.
 */
package com.google.android.gms.ads.internal.overlay.JuRc;

public class ZRUeeqP {
    public static String AdyYxnctVP = "Binder object is null.";
    public static String AojCTeappnQvPr = "Missing case: ";
    public static String BFrDmBobMvxoBN = "Expected at least one element";
    public static String BJzWGSdTP = "modified";
    public static String DXyyxwfzhnj = ". ErrorMessage = ";
    /**
     * Template with two %s slots, filled in argument order. Supplying fewer than two arguments
     * makes String.format throw MissingFormatArgumentException.
     */
    public static String FsjneFVNUxzpvZ = "Cancelling existing alarm with (workSpecId, systemId) (%s, %s)";
    public static String GgIeNQWTj = "tpv";
    public static String HEdVwo = "{";
    public static String IdLLoLtcm = "Use a non-transparent color for the default color as it will be used to finish ripple animations.";
    public static String KFwXX = "TLS_DH_anon_WITH_AES_256_CBC_SHA256";
    public static String KJetnRIAGE = "sqLiteDatabase";
    public static String MUhHWo = "QUEUING";
    public static String MhHRxXsN = "adapter.loadInterstitialAd";
    public static String OyfpcpSUt = "FAT";
    public static String PRsNFuWgR = "UNK";
    public static String QJMT = "}@";
    public static String QVJizNMScr = "^";
    public static String UGEmsyYSPaBXbf = "<=";
    public static String USJTpALKpUD = "GIONEE_WBL7519";
    public static String XCXZa = "The consent form has already been shown.";
    public static String XyZPfMmLxHjQEZ = "gads:topics_app_allowlist:enabled";
    public static String ZTlfdxgAI = "javascript";
    /**
     * Starts with a space so that it reads correctly when appended directly after a number.
     */
    public static String aNHhhOIfMGVpM = " deg";
    public static String aTZZyBeffRy = "android:changeBounds:clip";
    public static String azuwlcfJaBRjVYJ = "_id";
    public static String bWvRytsvxY = "index_of_child";
    public static String caKoKW = "user";
    public static String dkBdyP = "serviceResponseIntentKey";
    public static String iUgGhXJxd = "prepare=";
    public static String kbXTFdgemE = "Broadcasting new session: ";
    public static String kiDWobv = "com.google.android.gms.ads.internal.formats.client.IMediaContent";
    /**
     * Starts with a comma and a space and ends with an equals sign, so it joins a preceding field
     * to the value appended after it.
     */
    public static String lRAeKPhpY = ", country=";
    public static String moKcPdZP = "setCurrentScreen cannot be called while no activity active";
    public static String pJVCrmrqakXJovL = "gads:inspector:sdk_version_enabled";
    public static String tgywFl = "gads:mixed_content_never_allow:enabled";
    public static String ticzhdlbLx = "density";
    public static String utkKWFySJ = "connectivity";
    public static String yYLWtOeWaPlZR = "Invalid color parameter in playerBackground video GMSG.";

}
