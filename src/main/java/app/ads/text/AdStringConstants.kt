/*
 * Holds string literals for the ads code as compile-time constants in one object: keys, labels,
 * separators, flag names and log or error messages. Each const val is inlined into the code that
 * reads it, so a changed value takes effect only after those callers are rebuilt. The object has
 * no state or behavior, and callers combine these values with other text themselves.
 */
package app.ads.text

object AdStringConstants {
    const val originKey = "origin"
    const val versionKey = "version"
    const val colonSeparator = ":"
    const val mediumTemplate = "medium_template"
    const val recentNavigation = "RECENT_NAVIGATION"
    const val integrityServiceName = "IntegrityService"
    const val firstColumnsNotInitialized = "FIRST_COLUMNS_NOT_INITIALIZED_YET"
    const val pcamJarName = "pcam.jar"
    const val enumType = "ENUM"
    /**
     * Starts with a comma and a space so it can be appended right after earlier fields when
     * building a descriptive string; blockingLabel follows the same pattern.
     */
    const val providerPackageLabel = ", mProviderPackage: "
    const val applicationBuildKey = "application_build"
    const val backEventKey = "backEvent"
    const val aes256CtrHmacAlgorithm = "AES256_CTR_HMAC_SHA256"
    const val dtsAudioMimeType = "audio/vnd.dts"
    const val cbrtFunction = "cbrt"
    const val blockingLabel = ", blocking = "
    const val clickPath = "/click"
    const val millisecondsUnit = "ms"
    const val sccValue = "scc"
    const val gadIdlessKey = "gad_idless"
    const val closeButtonFallbackMessage = "Close button resource not found, falling back to default."
    const val specializedHandlersError = "Runtime exception while getting specialized handlers"
    const val differentKeyCreatorMessage = "Different key creator for parameters class already inserted"
    const val pairKey = "pair"
    /**
     * Flag-style keys such as this one are split into segments by colons, the same character held
     * in colonSeparator.
     */
    const val batterySignalTimeoutKey = "gads:battery_signal_timeout_duration_in_ms"
    const val contentUrlHashesKey = "content_url_hashes"
    const val instanceName = "INSTANCE"
    /**
     * Holds minus one as text rather than as a number, so it matches only string comparisons.
     */
    const val negativeOne = "-1"
    const val playServicesInvalidError = "Google Play services is invalid. Cannot recover."
    const val resumeBeforeInvokeError = "call to 'resume' before 'invoke' with coroutine"
    const val localMeasurementMessage = "Using local app measurement service"
    const val thisReceiverName = "<this>"
    const val noSystemTlsMessage = "No System TLS: "
    const val iabVendorConsentsKey = "IABConsent_ParsedVendorConsents"
    const val instreamDestroyedMessage = "Instream ad can not be shown after destroy()."
    const val tcfLabel = "TCF"
    const val offlinePingScheduleError = "Failed to schedule offline ping sender."
    const val settingsQueryParamsMessage = "Settings query params were: "
    const val notMatrixExpressionMessage = "Not matrix expression"
    const val safeAtomicHelperError = "SafeAtomicHelper is broken!"
    const val reflectionInitError = "Unable to initialize via reflection."
    const val openSystemBrowserWithAraFlag = "gads:open_system_browser_with_ara_param:enabled"
    const val c2GoogleDomain = "c2.google."
    const val loadJavascriptEngineLockMessage = "loadJavascriptEngine > ADMOB_UI_HANDLER.postDelayed: Lock released"
}
