/*
 * Collects string constants for shared core code as compile-time values in one object. It is
 * separate from the ads object, which keeps its own colonSeparator with the same value, so
 * changing one leaves the other as it is. Entries range from keys and state names to SQL, a date
 * pattern and message templates. Values are inlined at each use, so edits reach only rebuilt
 * callers.
 */
package app.core.text

object CoreStringConstants {
    const val rwloValue = "rwlo"
    const val threadContextCastMessage = "null cannot be cast to non-null type kotlinx.coroutines.ThreadContextElement<kotlin.Any?>"
    const val queuedState = "QUEUED"
    /**
     * A digit kept as text, so it equals only the string eight and not the number.
     */
    const val eightValue = "8"
    const val openSubpageType = "OPEN_SUBPAGE"
    const val mPiKey = "m:pi"
    const val sslSocketName = "sslSocket"
    const val timestampMillisKey = "timestamp_millis"
    const val placeholderSurfaceName = "PlaceholderSurface"
    const val errorKey = "error"
    const val rtbSignalsError = "Error generating signals for RTB"
    const val levelKey = "level"
    /**
     * Contains exactly one %s placeholder, so formatting it needs exactly one argument.
     */
    const val workerReuseMessage = "Received an already-used Worker %s; WorkerFactory should return new instances"
    const val sqValue = "sq"
    /**
     * Stored as a dotted string, so comparing it with another version needs string handling or
     * parsing, not numeric comparison.
     */
    const val sdkVersion = "21.0.0"
    const val startActivityUnknownContextMessage = "AdUtil.startActivityWithUnknownContext"
    const val updateSuffix = " update"
    const val polarName = "polar"
    const val closeParenSeparator = "): "
    /**
     * The quoted T and Z are printed as literal characters, so the trailing Z is always written
     * as-is and does not come from the formatter's time zone; SSS gives three millisecond digits.
     */
    const val iso8601DateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
    const val startedAtLabel = ", startedAt="
    /**
     * Ends with a colon and a space so the caller can append the detail; lengthTooLargeMessage
     * uses the same ending.
     */
    const val codedOutputOverflowMessage = "CodedOutputStream was writing to a flat byte array and ran out of space.: "
    const val yearToken = "y"
    const val cachedSrcKey = "cachedSrc"
    const val integerType = "INTEGER"
    const val watsonName = "watson"
    const val invalidationTrackerClosedMessage = "Cannot run invalidation tracker. Is the db closed?"
    const val abortAction = "abort"
    const val dumpDumpableFlag = "--dump-dumpable"
    const val colonSeparator = ":"
    const val zzasKey = "zzas"
    const val jsExtension = "js"
    const val zzdKey = "zzd"
    /**
     * IF NOT EXISTS lets this statement run against a database that already has the table without
     * failing.
     */
    const val roomMasterTableSql = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)"
    const val lengthTooLargeMessage = "Length too large: "
    const val nonagonRewardedVideoFlag = "gads:nonagon:rewardedvideo:enabled"
    const val playServicesAvailableLabel = ", isGooglePlayServicesAvailable="
    const val startYKey = "startY"
    const val nameKey = "name"
    const val mobileAdsDomain = "mobileads.google.com"
    const val replaceAction = "replace"
    const val campaignIdKey = "campaign_id"
    const val closeBracket = "]"
    /**
     * Opens with a space and a parenthesis and ends with a fragment marker, so the caller appends
     * an error code to point at that entry.
     */
    const val integrityErrorCodeDocPrefix = " (https://developer.android.com/google/play/integrity/reference/com/google/android/play/core/integrity/model/IntegrityErrorCode.html#"
    const val measurementEnabledFromApiKey = "measurement_enabled_from_api"
    const val wrongAesEaxUrlError = "Wrong type URL in call to AesEaxProtoSerialization.parseKey"
    const val configValueDeltaPrefix = "ConfigValue{delta="
    const val offlinePingsDbName = "AdMobOfflineBufferedPings.db"
}
