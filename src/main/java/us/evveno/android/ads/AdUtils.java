/*
 * Loads ad-network settings from JSON and keeps them in static maps keyed by network name, then
 * builds ad containers and interstitials from them on demand. The startup Initializer parses a
 * bundled raw resource and preloads a network for each parsed config. Later AppConfig changes
 * reach initFromConfig through AppConfigObserver, which merges more JSON and may switch the
 * selected network. getAdNetwork creates and caches networks lazily, and the container and
 * interstitial getters fall back to the "local" network when the selected one yields nothing. Two
 * sizing helpers turn display metrics into banner heights in dp.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.JsonReader;
import android.view.View;

import util.AppState;
import util.BuildFlags;
import util.Log2;
import util.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import androidx.collection.LruCache;

import us.evveno.android.CommonApplication;
import us.evveno.android.app.AppConfig;
import us.evveno.android.common.R;

public class AdUtils {
    private static final String TAG = "AdsUtils";
    /**
     * Key of the selected network, used by the one-argument getters. The resource init sets it
     * without checks, while the string init sets it only when a network with that name is already
     * cached.
     */
    private static String adNetworkId;
    /**
     * Id of the last unit of type "rewarded" seen in any parse, across all networks; each later
     * parse overwrites it.
     */
    private static String rewardedId;

    public static final LruCache<Long, String> adapters = new LruCache<>(5);
    /**
     * Networks are stored under the name each one reports from getName(), but lookups use the
     * config key, so the two must match for the cache to hit.
     */
    private static final Map<String, AdNetwork> adNetworks = new HashMap<>();
    /**
     * Keyed by the top-level JSON key. A later parse replaces entries with the same key and keeps
     * the others.
     */
    private static final Map<String, AdConfig> adConfigs = new HashMap<>();

    /**
     * One ad slot. Fields absent from the JSON stay null or 0; getRewardedDays reads value as a
     * day count for the rewarded unit.
     */
    public static class AdUnit {
        public String type;
        public int minWidth;
        public int minHeight;
        public String id;
        public String rating;
        public int value;
    }

    /**
     * Per-network settings. factory holds a class name that getAdNetwork instantiates as an
     * AdFactory.
     */
    public static class AdConfig {
        public List<AdUnit> adUnits = new ArrayList<>();
        public String adNetwork;
        public String id;
        public String factory;
        public String rating;
    }

    /**
     * androidx.startup entry point that declares no dependencies; all the state it fills is static
     * in AdUtils.
     */
    public static class Initializer implements androidx.startup.Initializer<AdUtils> {

        @Override
        public AdUtils create(Context context) {
            String adNetworkId = context.getResources().getString(R.string.adNetworkId);
            // Test builds read the ads_test resource, and initFromConfig leaves test builds
            // untouched, so that resource stays in effect.
            AdUtils.init(context, BuildFlags.isTest ? R.raw.ads_test : R.raw.ads, adNetworkId);
            // The bundled resource is loaded first, and later config changes re-run initFromConfig
            // on top of it. The startup provider runs before Application.onCreate, so the
            // application is reached through the context.
            ((CommonApplication) context.getApplicationContext()).getLiveConfig().observeForever(new AppConfigObserver());

            return new AdUtils();
        }

        @Override
        public List<Class<? extends androidx.startup.Initializer<?>>> dependencies() {
            return Collections.emptyList();
        }

        /**
         * Either value may be missing; init(String, String) skips empty ones, so a partial remote
         * config changes only what it supplies.
         */
        public static void initFromConfig(AppConfig config) {
            String adNetworkId = config.getString("adNetworkId");
            String ads = config.getString("ads");

            if (!BuildFlags.isTest) {
                AdUtils.init(ads, adNetworkId);
            }
        }
    }

    public static AdConfig getAdConfig(String adNetwork) {
        return adConfigs.get(adNetwork);
    }

    public static AdContainer getAdContainer(View view) {
        return getAdContainer(view, adNetworkId);
    }

    /**
     * If the chosen network is missing or returns no container, a container from "local" is used
     * instead, and only in that case is AppState.adStatus set to -1. If "local" cannot be found or
     * built, an uncached LocalNetwork with no factory stands in.
     */
    private static AdContainer getAdContainer(View view, String adNetwork) {
        AdContainer adContainer = null;
        AdNetwork network = getAdNetwork(view.getContext(), adNetwork);
        if (network != null) {
            adContainer = network.createAdContainer(view);
        }
        if (adContainer == null) {
            network = getAdNetwork(view.getContext(), "local");
            if (network == null) {
                network = new LocalNetwork(null);
            }
            adContainer = network.createAdContainer(view);
            AppState.adStatus = -1;
        }
        return adContainer;
    }

    /**
     * Buckets the screen height in dp. For example, 640 px at density 2 is 320 dp and gives 32;
     * 1280 px at density 2 is 640 dp and gives 50; anything above 720 dp gives 90.
     */
    public static int getAdHeight(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        float dp = metrics.heightPixels / metrics.density;
        if (dp <= 400) {
            return 32;
        } else if (dp <= 720) {
            return 50;
        }
        return 90;
    }

    public static AdInterstitial getAdInterstitial(Context ctx) {
        return getAdInterstitial(ctx, adNetworkId);
    }

    /**
     * Uses the same fallback as containers but leaves adStatus alone. LocalNetwork creates no
     * interstitial, so callers must handle a null result.
     */
    private static AdInterstitial getAdInterstitial(Context ctx, String adNetwork) {
        AdNetwork network = getAdNetwork(ctx, adNetwork);
        AdInterstitial interstitial = null;
        if (network != null) {
            interstitial = network.createAdInterstitial(ctx);
        }
        if (interstitial == null) {
            network = getAdNetwork(ctx, "local");
            if (network == null) {
                network = new LocalNetwork(null);
            }
            interstitial = network.createAdInterstitial(ctx);
        }
        return interstitial;
    }

    /**
     * Returns null while the selected network has not been built.
     */
    public static AdNetwork getAdNetwork() {
        return adNetworks.get(adNetworkId);
    }

    /**
     * A null name defaults to "admob". On a cache miss, the factory is loaded by its class name
     * from the config; a load failure is printed and leaves the factory null. The network is then
     * initialised with the config and cached.
     */
    private static AdNetwork getAdNetwork(Context ctx, String adNetwork) {
        if (adNetwork == null) {
            adNetwork = "admob";
        }
        AdNetwork network = adNetworks.get(adNetwork);
        if (network == null) {
            AdConfig config = adConfigs.get(adNetwork);
            AdFactory factory = null;
            if (config != null && config.factory != null) {
                try {
                    // newInstance needs an accessible no-argument constructor on the factory
                    // class.
                    factory = (AdFactory) ctx.getClassLoader().loadClass(config.factory).newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if ("admob".equals(adNetwork) && config != null) {
                try {
                    // Resolved by name at runtime. If the class or its AdFactory constructor is
                    // absent, the exception is printed and network stays null.
                    Class<?> cls = ctx.getClassLoader().loadClass("us.evveno.android.ads.AdMobNetwork");
                    Constructor<?> constructor = cls.getConstructor(AdFactory.class);
                    network = (AdNetwork) constructor.newInstance(factory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("local".equals(adNetwork)) {
                network = new LocalNetwork(factory);
            }
            // Only "admob" and "local" are ever built. Any other key, or "admob" without a config,
            // returns null. config may be null when passed to init.
            if (network != null) {
                network.init(ctx, config);
                adNetworks.put(network.getName(), network);
                Log2.debug(TAG, "Created network: " + network.getClass() + "/" + factory);
            }
        }
        return network;
    }

    /**
     * Picks a height from width bands, caps it at min(90, 15% of screen height), then raises it to
     * at least 50. Example: 411×820 dp gives a cap of min(90, 123) = 90 and a last-band height of
     * round(411/320×50) = 64, so the result is 64. Landscape 800×360 dp gives a cap of 54; the
     * first band gives 99, which is capped to 54.
     */
    public static int getAdaptiveAdHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float widthInDp = metrics.widthPixels / metrics.density;
        int maxHeightInDp = Math.min(90, Math.round(0.15f * (metrics.heightPixels / metrics.density))); // [0-15%]
        int heightInDp;
        if (widthInDp > 655) // mHeight = 90 * width / 728 = width * 0.12
        {
            heightInDp = Math.round(widthInDp / 728f * 90f);
            heightInDp = Math.min(maxHeightInDp, heightInDp);
        } else if (widthInDp > 632) // mHeight = 81
        {
            heightInDp = 81;
            heightInDp = Math.min(maxHeightInDp, heightInDp);
        } else if (widthInDp > 526) // mHeight = 60 * width / 468 = width * 0.128
        {
            heightInDp = Math.round(widthInDp / 468f * 60f);
            heightInDp = Math.min(maxHeightInDp, heightInDp);
        } else if (widthInDp > 432) // mHeight = 68
        {
            heightInDp = 68;
            heightInDp = Math.min(maxHeightInDp, heightInDp);
        } else // mHeight = 50 * width / 320 = width * 0.156
        {
            heightInDp = Math.round(widthInDp / 320f * 50f);
            heightInDp = Math.min(maxHeightInDp, heightInDp);
        }
        return Math.max(heightInDp, 50);
    }

    /**
     * Returns the value of the first unit in the selected network's config whose id equals
     * rewardedId, or 0 when there is no config or no match.
     */
    public static int getRewardedDays() {
        AdConfig config = getAdConfig(adNetworkId);
        int days = 0;
        if (config != null) {
            for (AdUnit unit : config.adUnits) {
                if (unit.id.equals(rewardedId)) {
                    days = unit.value;
                    break;
                }
            }
        }
        return days;
    }

    public static String getRewardedId() {
        return rewardedId;
    }

    /**
     * If reading fails with an IOException, the error is printed and both preloading and the
     * setting of adNetworkId are skipped.
     */
    public static void init(Context context, int resId, String networkId) {
        try (InputStream is = context.getResources().openRawResource(resId)) {
            readAdConfigs(new InputStreamReader(is));
            init(context, networkId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a network for every config key, but only "admob" and "local" produce one. This path
     * has a Context for class loading; the string init only updates configs.
     */
    private static void init(Context context, String networkId) {

        adNetworkId = networkId;

        // preload ad networks
        for (AdConfig config : adConfigs.values()) {
            getAdNetwork(context, config.adNetwork);
        }
    }

    /**
     * Merges JSON into adConfigs without creating networks, so a remote network id naming a
     * network that was never built is ignored.
     */
    public static void init(String ads, String networkId) {
        try {
            if (!TextUtils.isEmpty(ads)) {
                readAdConfigs(new StringReader(ads));
            }
            if (!TextUtils.isEmpty(networkId) && adNetworks.containsKey(networkId)) {
                adNetworkId = networkId;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a '|'-separated list. Each entry is "type:minW:minH:id", "minW:minH:id" (taken as a
     * banner) or "rewarded:id"; other shapes are dropped. For example,
     * "banner:320:50:a|rewarded:r" gives one banner unit "a" and sets rewardedId to "r". The new
     * config replaces the stored one for adNetworkId.
     */
    private static void init(String networkId, String id, String ads) {

        if (!TextUtils.isEmpty(networkId)) {
            adNetworkId = networkId;
        }
        if (!TextUtils.isEmpty(ads)) {
            String[] adUnitStrings = ads.split("\\|");
            List<AdUnit> adUnits = new ArrayList<>();
            for (String adUnitString : adUnitStrings) {
                if (!TextUtils.isEmpty(adUnitString)) {
                    // An id that contains ':' changes the part count, so its entry is parsed
                    // differently or dropped.
                    String[] parts = adUnitString.split(":");
                    if (parts.length == 4) {
                        AdUnit unit = new AdUnit();
                        unit.type = parts[0];
                        // Sizes that are not numbers throw NumberFormatException, which is not
                        // caught here.
                        unit.minWidth = Integer.parseInt(parts[1]);
                        unit.minHeight = Integer.parseInt(parts[2]);
                        unit.id = parts[3];

                        adUnits.add(unit);
                    } else if (parts.length == 3) {
                        AdUnit unit = new AdUnit();
                        unit.type = "banner";
                        unit.minWidth = Integer.parseInt(parts[0]);
                        unit.minHeight = Integer.parseInt(parts[1]);
                        unit.id = parts[2];

                        adUnits.add(unit);
                    } else if (parts.length == 2) {
                        if ("rewarded".equals(parts[0])) {
                            rewardedId = parts[1];
                        }
                    }
                }
            }
            AdConfig config = new AdConfig();
            config.adNetwork = adNetworkId;
            config.adUnits = adUnits;

            adConfigs.put(config.adNetwork, config);
        }
        if (!TextUtils.isEmpty(id)) {
            // A newly created config has no units, so the check below always inserts the unit and
            // stores the config.
            AdConfig config = adConfigs.get(adNetworkId);
            if (config == null) {
                config = new AdConfig();
                config.adNetwork = adNetworkId;

            }
            // && binds tighter than ||, so the unit is inserted when the list is empty or its
            // first unit is neither a banner nor native.
            if (config.adUnits.size() == 0 || !"banner".equals(config.adUnits.get(0).type) && !"native".equals(config.adUnits.get(0).type)) {
                AdUnit unit = new AdUnit();
                unit.type = "banner";
                unit.minWidth = 0;
                unit.minHeight = 0;
                unit.id = id;

                config.adUnits.add(0, unit);

                adConfigs.put(adNetworkId, config);
            }
        }
    }

    /**
     * True when ads are allowed and a reward is active, or when the selected config gives the
     * rewarded unit a positive value.
     */
    public static boolean isRewardedAdsEnabled() {
        return (PreferenceUtils.isAdsAllowed() && PreferenceUtils.isRewardActive()) || (getRewardedDays() > 0);
    }

    /**
     * Beyond being enabled, the ads stay hidden only when the user is both subscribed and has an
     * active reward.
     */
    public static boolean isRewardedAdsVisible() {
        return isRewardedAdsEnabled() && (!PreferenceUtils.isSubscribed() || !PreferenceUtils.isRewardActive());
    }

    /**
     * Unknown keys are skipped with skipValue, so extra fields do not stop the parse. Every
     * rewarded unit found sets rewardedId as it is read.
     */
    private static AdConfig readAdConfig(String adNetwork, JsonReader reader) throws IOException {
        reader.beginObject();
        AdConfig config = new AdConfig();
        config.adNetwork = adNetwork;
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "adUnits":
                    reader.beginArray();
                    while (reader.hasNext()) {
                        AdUnit unit = readAdUnit(reader);
                        if ("rewarded".equals(unit.type)) {
                            rewardedId = unit.id;
                        }
                        config.adUnits.add(unit);
                    }
                    reader.endArray();
                    break;
                case "factory":
                    config.factory = reader.nextString();
                    break;
                case "id":
                    config.id = reader.nextString();
                    break;
                case "rating":
                    config.rating = reader.nextString();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return config;
    }

    /**
     * Expects one object that maps each network key to its config object, for example
     * {"local":{"adUnits":[...]}}.
     */
    private static void readAdConfigs(Reader reader) throws IOException {
        JsonReader jsonReader = new JsonReader(reader);
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            String adNetwork = jsonReader.nextName();
            AdConfig config = readAdConfig(adNetwork, jsonReader);
            adConfigs.put(adNetwork, config);
        }
        jsonReader.endObject();
    }

    /**
     * Integer fields use nextInt, which throws for values that are not integers.
     */
    private static AdUnit readAdUnit(JsonReader reader) throws IOException {
        reader.beginObject();
        AdUnit unit = new AdUnit();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "type":
                    unit.type = reader.nextString();
                    break;
                case "minWidth":
                    unit.minWidth = reader.nextInt();
                    break;
                case "minHeight":
                    unit.minHeight = reader.nextInt();
                    break;
                case "id":
                    unit.id = reader.nextString();
                    break;
                case "rating":
                    unit.rating = reader.nextString();
                    break;
                case "value":
                    unit.value = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
            }
        }
        reader.endObject();
        return unit;
    }


}
