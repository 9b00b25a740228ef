/*
 * Shows a locally built banner inside the ad container view. onCreate reuses a banner already in
 * the container, or has the network create one at full width and the adaptive height converted to
 * pixels. onStart and onResume then show or hide it based on a shared counter and the fullscreen
 * and dialog flags, writing status codes into AppState.adStatus. Pause and destroy do nothing.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import util.AppState;
import util.Log2;
import util.PreferenceUtils;

public class LocalContainer implements AdContainer {
    private static final String TAG = "LocalAds";
    private final AdNetwork network;
    private final ViewGroup container;

    /**
     * Null until onCreate runs, and it stays null if the network builds no banner.
     */
    private View adBanner = null;

    public LocalContainer(AdNetwork network, ViewGroup container) {
        this.network = network;
        this.container = container;
    }

    @Override
    public void onCreate() {
        Context context = container.getContext();
        int adHeightInDp = AdUtils.getAdaptiveAdHeight(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts dp to pixels; for example, 64 dp at density 2.625 gives round(168.0) = 168 px.
        int heightInPixels = Math.round(adHeightInDp * metrics.density);
        Log2.debug(TAG, "heightInPixels=" + heightInPixels + " x" + metrics.density);
        // Reusing an existing banner keeps a repeated onCreate on the same container from adding a
        // second one.
        adBanner = network.findAdBanner(container);
        if (adBanner == null) {
            adBanner = network.createAdBanner(container);
            if (adBanner != null) {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        heightInPixels);
                adBanner.setLayoutParams(layoutParams);
                container.addView(adBanner);
            }
        }

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        if (adBanner != null && adBanner.getVisibility() == View.VISIBLE) {
            int interval = AppState.interval;
            // Hides the banner only when the count equals twice the interval and no fullscreen or
            // dialog is showing; otherwise visibility is left as it is.
            if (PreferenceUtils.getCount(interval) == 2 * interval) {
                if (!AppState.isFullscreen && !AppState.isDialogShown) {
                    AppState.adStatus = 4;
                    adBanner.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        AppState.adStatus = 2;
        if (adBanner != null) {
            AppState.adStatus = 3;
            int interval = AppState.interval;
            if (PreferenceUtils.getCount(interval) == 2 * interval) {
                if (!AppState.isFullscreen && !AppState.isDialogShown) {
                    AppState.adStatus = 4;
                    adBanner.setVisibility(View.GONE);
                    return;
                }
            }
            AppState.adStatus = 5;
            adBanner.setVisibility(View.VISIBLE);
            // The banner is shown even under fullscreen or a dialog, and pendingRefresh records
            // that case.
            if (AppState.isFullscreen || AppState.isDialogShown) {
                AppState.pendingRefresh = true;
            }
        } else {
            AppState.adStatus = (adBanner == null) ? 6 : 7;
            if (AppState.isFullscreen || AppState.isDialogShown) {
                AppState.pendingRefresh = true;
            }
        }
    }
}
