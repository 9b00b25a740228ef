/*
 * Runs an AdMob banner inside a host ViewGroup, with an optional fallback banner view that stands
 * in when no ad has loaded. onCreate sizes the fallback and the AdView and adds both to the
 * container. onStart and onResume decide whether to run or hide them, using the ad-free preference
 * and the AppState forceAds/overrideAds flags, while onPause and onDestroy pass lifecycle calls to
 * the AdView. The inner listener switches visibility between fallback, AdView and container
 * through the shared failed and hasAd flags, and forwards events to the network's extensions.
 * Layout changes of the AdView post a resize task, and resizeAdView rebuilds the AdView when its
 * ad size no longer fits.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import util.PreferenceUtils;
import util.BuildFlags;
import util.Log2;
import util.AppState;

import com.PinkiePie;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;

public class AdMobContainer implements AdContainer, View.OnLayoutChangeListener {
    private static final String TAG = "AMCAds";

    private final ViewGroup container;
    private final AdMobNetwork network;
    private final AdUtils.AdUnit adUnit;

    private final BannerAdListener adListener;

    /**
     * Fallback view, either found in the container or created by the network; stays null if
     * neither yields one.
     */
    private View adBanner;
    /**
     * resizeAdView replaces this with a new instance, so any other reference to the old view goes
     * stale.
     */
    private AdView adView;

    /**
     * Last AdView layout size in pixels; both start at 0, so the first non-empty layout always
     * posts a resize check.
     */
    private int width;
    private int height;

    /**
     * Set in onStart when ads are allowed and cleared in onResume when they are turned off;
     * resizeAdView re-arms the listener on a rebuilt view only while it is true.
     */
    private boolean autoLoad;

    /**
     * failed makes the visibility switch happen once per run of failures; hasAd stays true after
     * the first load, so a later failure no longer brings back the fallback.
     */
    private boolean failed = false;
    private boolean hasAd = false;

    private class BannerAdListener extends AdListener {
        @Override
        public void onAdFailedToLoad(LoadAdError error) {
            Log2.error(TAG, "Ad failed: " + error);
            // Fallback present and no ad loaded yet: show the fallback. Some view present
            // otherwise: leave visibility as it is. Neither view present: collapse the container
            // with GONE.
            if (!failed) {
                if (adBanner != null && !hasAd) {
                    adBanner.setVisibility(View.VISIBLE);
                } else if (adView != null || adBanner != null) {
                } else {
                    container.setVisibility(View.GONE);
                }
                failed = true;
            }
            // Extensions are notified on every failure, even repeats where visibility was already
            // handled.
            for (AdExtension adExtension : network.getAdExtensions()) {
                adExtension.onAdFailedToLoad();
            }
        }

        @Override
        public void onAdLoaded() {
            if (adView != null) {
                ResponseInfo responseInfo = adView.getResponseInfo();
                // Reduces the mediation adapter class name to its simple name, e.g. "a.b.XAdapter"
                // becomes "XAdapter"; a null name is logged as served by AdMob itself.
                String networkName = responseInfo != null ? responseInfo.getMediationAdapterClassName() : null;
                if (networkName == null) {
                    networkName = "AdMob";
                } else {
                    int last = networkName.lastIndexOf('.');
                    if (last != -1) {
                        networkName = networkName.substring(last + 1);
                    }
                }
                // Records the serving adapter, keyed by the load time in milliseconds.
                AdUtils.adapters.put(System.currentTimeMillis(), networkName);
                Log2.d(TAG, "Ad loaded: " + adView.getAdUnitId() + "/" + networkName);
            }
            // Undoes the failure state: the fallback goes INVISIBLE, so it keeps its space, while
            // the AdView and the container become visible.
            if (failed) {
                if (adBanner != null) {
                    adBanner.setVisibility(View.INVISIBLE);
                }
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
                container.setVisibility(View.VISIBLE);
                failed = false;
            }
            hasAd = true;
            Log2.verbose(TAG, "Ad loaded: adExtensions=" + network.getAdExtensions().size());
            // Runs once per registered extension; the extension itself is not passed.
            for (AdExtension adExtension : network.getAdExtensions()) {
                PinkiePie.DianePie();
            }
        }
    }

    /**
     * The screen width is converted to dp for the anchored adaptive size, e.g. 1080 px at density
     * 2.75 gives 392 dp.
     */
    public static AdSize getAdaptiveAdSize(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int adWidth = (int) (displayMetrics.widthPixels / displayMetrics.density);
        AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        if (BuildFlags.debug) {
            Log2.d(TAG, "Screen size: " + displayMetrics.widthPixels + "x" + displayMetrics.heightPixels +
                " / " + displayMetrics.density);
            Log2.d(TAG, "Adaptive Ad size: " + adSize + "{" + adSize.getWidth() + "x" + adSize.getHeight() +
                ",ah=" + adSize.isAutoHeight() + ",fw=" + adSize.isFullWidth() + "}");
        }
        return adSize;
    }

    AdMobContainer(AdMobNetwork network, ViewGroup container, AdUtils.AdUnit adUnit) {
        this.network = network;
        this.container = container;
        this.adUnit = adUnit;
        this.adListener = new BannerAdListener();
    }

    @Override
    public void onCreate() {
        Context context = container.getContext();
        AdSize adSize = getAdaptiveAdSize(context);

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int heightInPixels = adSize.getHeightInPixels(context);

        Log2.d(TAG, "Ad heightInPixels=" + heightInPixels + " x" + displayMetrics.density);

        // A fixed container height larger than the adaptive height wins, and the ad size height is
        // converted back to dp, e.g. 300 px at density 2.0 gives 150 dp. MATCH_PARENT and
        // WRAP_CONTENT are negative, so they never win.
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        if (layoutParams != null) {
            int layoutHeightInPixels = layoutParams.height;
            if (layoutHeightInPixels > heightInPixels) {
                Log2.d(TAG, "Adjusted heightInPixels=" + layoutHeightInPixels + " x" + displayMetrics.density);
                heightInPixels = layoutHeightInPixels;
                adSize = new AdSize(adSize.getWidth(), (int) (heightInPixels / displayMetrics.density));
            }
        }

        // Reuses a fallback already in the layout. Otherwise it creates one through the network
        // and adds it before the AdView, so it comes first in child order.
        adBanner = network.findAdBanner(container);
        if (adBanner == null) {
            adBanner = network.createAdBanner(container);
            if (adBanner != null) {
                ViewGroup.LayoutParams adBannerLayoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    heightInPixels
                );
                adBanner.setLayoutParams(adBannerLayoutParams);
                container.addView(adBanner);
            }
        }

        adView = createAdView(context, adSize);
        ViewGroup.LayoutParams adViewLayoutParams = new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            heightInPixels
        );
        adView.setLayoutParams(adViewLayoutParams);
        container.addView(adView);
        // Every layout change of the AdView is routed to onLayoutChange.
        adView.addOnLayoutChangeListener(this);
    }

    /**
     * Shared by onCreate and resizeAdView, so both set size and unit id the same way.
     */
    private AdView createAdView(Context context, AdSize adSize) {
        AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(adUnit.id);
        return adView;
    }

    private void loadAd() {
        Log2.d(TAG, "loadAd");
        // Sets status 5, then runs the failure path with tag "load" before attaching the listener
        // and building the request.
        AppState.adStatus = 5;
        adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "load", "", null, null));
        adView.setAdListener(adListener);
        AdRequest.Builder builder = new AdRequest.Builder();
        Log2.verbose(TAG, "loadAd: adExtensions=" + network.getAdExtensions().size());
        for (AdExtension adExtension : network.getAdExtensions()) {
            Bundle extras = adExtension.getExtras();
            if (extras != null) {
                // The raw Class cast lets each extension's runtime class act as the key for its
                // extras bundle.
                builder.addNetworkExtrasBundle((Class) adExtension.getClass(), extras);
            }
        }
        builder.build();
        PinkiePie.DianePie();
        // adsRequested is set only when ads are forced or overridden.
        if (AppState.forceAds || AppState.overrideAds) {
            AppState.adsRequested = true;
        }
    }

    @Override
    public void onStart() {
        // Status values are set in order: 2 on entry, 3 once an AdView exists, 4 when the ad-free
        // preference hides it, and 6 or 7 in the else branch.
        AppState.adStatus = 2;
        if (adView != null) {
            AppState.adStatus = 3;
            // forceAds or overrideAds override the ad-free preference; the same test appears in
            // onResume and in the interstitial.
            if (!PreferenceUtils.isAdFree() || AppState.forceAds || AppState.overrideAds) {
                PinkiePie.DianePie();
                autoLoad = true;
            } else {
                AppState.adStatus = 4;
                if (adBanner != null) {
                    adBanner.setVisibility(View.GONE);
                }
                adView.setVisibility(View.GONE);
                // The listener is cleared so that later callbacks do not change the visibility of
                // views hidden here.
                adView.setAdListener(null);
            }
        } else {
            AppState.adStatus = adView == null ? 6 : 7;
            if (AppState.forceAds || AppState.overrideAds) {
                // Runs the failure path with tag "start", which shows the fallback or collapses
                // the container.
                adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "start", "", null, null));
                if (adView != null) {
                    adView.setAdListener(adListener);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    PinkiePie.DianePie();
                    AppState.adsRequested = true;
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Acts only on a visible AdView; a view hidden in onStart stays off.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            // If the ad-free preference was turned on since onStart, the AdView is hidden and
            // autoLoad is cleared, so later resizes do not re-arm loading.
            if (PreferenceUtils.isAdFree() && !AppState.forceAds && !AppState.overrideAds) {
                AppState.adStatus = 4;
                if (adBanner != null) {
                    adBanner.setVisibility(View.GONE);
                }
                adView.setVisibility(View.GONE);
                adView.setAdListener(null);
                autoLoad = false;
            } else {
                adView.resume();
            }
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Compares against the last stored size; the resize task is posted, so it runs after the
        // current layout pass and not inside it.
        int newWidth = right - left;
        int newHeight = bottom - top;
        if (width != newWidth || height != newHeight) {
            Log2.d(TAG, "AdView width=" + width + " height=" + height + " newWidth=" + newWidth +
                " newHeight=" + newHeight);
            adView.post(new AdViewResizer(this, newWidth, newHeight));
        }
    }

    /**
     * Static, and takes the container explicitly. It rebuilds only when the current ad size in
     * pixels is larger than the new bounds; a larger layout keeps the old view.
     */
    public static void resizeAdView(AdMobContainer adContainer, int newWidth, int newHeight) {
        boolean resize = false;
        AdSize oldAdSize = adContainer.adView.getAdSize();
        Context newContext = adContainer.adView.getContext();
        int widthInPixels = oldAdSize == null ? 0 : oldAdSize.getWidthInPixels(newContext);
        int heightInPixels = oldAdSize == null ? 0 : oldAdSize.getHeightInPixels(newContext);
        Log2.d(TAG, "AdSize widthInPixels=" + widthInPixels + " heightInPixels=" + heightInPixels);
        // Example: 320x50 dp at density 2 is 640x100 px; a new layout of 600x100 is too narrow, so
        // a 300x50 dp size is built. A null old size counts as 0 and never triggers a rebuild.
        if (widthInPixels > newWidth || heightInPixels > newHeight) {
            resize = true;
        }
        if (resize) {
            float density = newContext.getResources().getDisplayMetrics().density;
            AdSize adSize = new AdSize((int) (newWidth / density), (int) (newHeight / density));

            // The old visibility is copied to the new view, so a hidden AdView stays hidden after
            // the rebuild.
            int visibility = adContainer.adView.getVisibility();
            adContainer.adView.destroy();
            adContainer.container.removeView(adContainer.adView);

            adContainer.adView = adContainer.createAdView(newContext, adSize);
            ViewGroup.LayoutParams adViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                newHeight
            );
            adContainer.adView.setLayoutParams(adViewLayoutParams);
            adContainer.adView.addOnLayoutChangeListener(adContainer);
            adContainer.adView.setVisibility(visibility);
            adContainer.container.addView(adContainer.adView);

            // The new view is armed only when autoLoad is set.
            if (adContainer.autoLoad) {
                if (adContainer.adView != null) {
                    adContainer.adView.setAdListener(adContainer.adListener);
                    PinkiePie.DianePie();
                } else {
                    adContainer.adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "layout", "", null, null));
                }
            }
        } else {
            Log2.d(TAG, "layout=ok");
        }
        // The size is stored even when no rebuild happens, so the same size does not post again.
        adContainer.width = newWidth;
        adContainer.height = newHeight;
    }

}
