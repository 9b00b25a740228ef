/*
 * The AdMob form of AdNetwork builds banner containers and interstitials from the "admob" entry of
 * AdUtils's ad config, and sets up the Mobile Ads SDK. createAdContainer falls back to a
 * LocalContainer unless the first configured unit is a banner. createAdInterstitial returns null
 * when no interstitial unit exists. init applies a content rating to the request configuration
 * before starting the SDK, and logs each adapter's status once initialization completes.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import us.evveno.android.calc.edu.R;
import util.Log2;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.AdapterStatus;

import java.util.Collections;
import java.util.Map;

public class AdMobNetwork extends AdNetwork {
    private static final String TAG = "AMNAds";

    public AdMobNetwork(AdFactory adFactory) {
        super(adFactory);
    }

    @Override
    public String getName() {
        return "admob";
    }

    @Override
    public AdContainer createAdContainer(View activityView) {
        AdContainer adContainer = null;
        ViewGroup container = activityView.findViewById(R.id.adContainer);
        AdUtils.AdConfig adConfig = AdUtils.getAdConfig(getName());
        // Only the first unit is checked for a banner, while interstitials scan all units; units
        // [interstitial, banner] give a LocalContainer but still find the interstitial.
        if (adConfig != null && adConfig.adUnits.size() > 0) {
            AdUtils.AdUnit adUnit = adConfig.adUnits.get(0);
            if ("banner".equals(adUnit.type)) {
                adContainer = new AdMobContainer(this, container, adUnit);
            }
        }
        // A missing config, an empty unit list or a non-banner first unit all lead to a
        // LocalContainer on the same view group.
        return adContainer != null ? adContainer : new LocalContainer(this, container);
    }

    @Override
    public AdInterstitial createAdInterstitial(Context context) {
        AdInterstitial adInterstitial = null;
        AdUtils.AdConfig adConfig = AdUtils.getAdConfig(getName());
        if (adConfig != null && adConfig.adUnits.size() > 0) {
            for (AdUtils.AdUnit adUnit : adConfig.adUnits) {
                if ("interstitial".equals(adUnit.type)) {
                    adInterstitial = new AdMobInterstitial(adUnit);
                    break;
                }
            }
        }
        return adInterstitial;
    }

    @Override
    public void init(Context context, AdUtils.AdConfig adConfig) {
        // The rating comes from the config, else from the first unit, and stays null if neither
        // has one.
        String rating = adConfig.rating;
        if (rating == null) {
            if (adConfig.adUnits.size() > 0) {
                rating = adConfig.adUnits.get(0).rating;
            }
        }
        RequestConfiguration.Builder requestConfigurationBuilder = new RequestConfiguration.Builder()
            .setTestDeviceIds(Collections.singletonList("YOUR_TEST_DEVICE_ID"));
        if (rating != null) {
            Log2.d(TAG, "Ad rating=" + rating);
            // "G" also marks requests as child-directed. Any non-null rating marks them under age
            // of consent and caps the maximum content rating at that value.
            if ("G".equals(rating)) {
                requestConfigurationBuilder.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE);
            }
            requestConfigurationBuilder.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE);
            requestConfigurationBuilder.setMaxAdContentRating(rating);
        }
        RequestConfiguration requestConfiguration = requestConfigurationBuilder
            .build();
        // The configuration is set before initialize, so it applies to requests from the start.
        MobileAds.setRequestConfiguration(requestConfiguration);
        // The callback only logs each adapter's key, state, latency and description.
        MobileAds.initialize(context, initializationStatus -> {
            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
            for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                AdapterStatus status = entry.getValue();
                Log2.d(TAG, "AdMob status=" + entry.getKey() + ":" + status.getInitializationState() +
                    ":" + status.getLatency() + ":" + status.getDescription());
            }
        });
    }
}
