/*
 * Loads and shows at most one AdMob interstitial at a time for a configured ad unit. load returns
 * early while an ad is held. show acts only when an ad is held and ads are not turned off by the
 * ad-free preference, unless forced or overridden. The held ad is set by the load callback and
 * cleared when the shown ad is dismissed or fails to show, which lets the next load proceed.
 */
package us.evveno.android.ads;

import android.app.Activity;
import android.content.Context;

import util.PreferenceUtils;
import util.Log2;
import util.AppState;

import com.PinkiePie;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobInterstitial implements AdInterstitial {
    private static final String TAG = "AMIAds";

    private final AdUtils.AdUnit adUnit;

    private InterstitialAd interstitialAd;

    AdMobInterstitial(AdUtils.AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public void load(Context context) {
        // A held ad blocks further loads until show's callback clears it.
        if (interstitialAd != null) {
            return;
        }
        // Same gate as the banner: the ad-free preference suppresses the load unless forceAds or
        // overrideAds is set.
        if (!PreferenceUtils.isAdFree() || AppState.forceAds || AppState.overrideAds) {
            AdRequest adRequest = new AdRequest.Builder().build();
            String adUnitId = adUnit.id;
            InterstitialAdLoadCallback interstitialAdLoadCallback = new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    // The qualified this is needed because the parameter shadows the field.
                    AdMobInterstitial.this.interstitialAd = interstitialAd;
                    Log2.d(TAG, "onLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log2.error(TAG, loadAdError.toString());
                    // No parameter shadows the name here, so this clears the outer field.
                    interstitialAd = null;
                }
            };
            PinkiePie.DianePie();
        }
    }

    @Override
    public void show(Activity activity) {
        // Both a held ad and the ad-free gate are required; otherwise the call only logs "Ad not
        // ready".
        if (interstitialAd != null &&
            (!PreferenceUtils.isAdFree() || AppState.forceAds || AppState.overrideAds)
        ) {
            // A new callback is set on every show; both dismissal and failure to show clear the
            // held ad so that load can fetch another.
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log2.d(TAG, "Ad was clicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    Log2.d(TAG, "Ad dismissed fullscreen content");
                    interstitialAd = null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log2.error(TAG, "Ad failed to show fullscreen content: " + adError);
                    interstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log2.d(TAG, "Ad recorded an impression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log2.d(TAG, "Ad showed fullscreen content");
                }
            });
            PinkiePie.DianePie();
        } else {
            Log2.d(TAG, "Ad not ready");
        }
    }
}
