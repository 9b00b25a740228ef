/*
 * Carries a container and a new width and height, and when it runs passes all three to
 * AdMobContainer.resizeAdView.
 */
package us.evveno.android.ads;

/**
 * Posted to the AdView after a size change, so the view is rebuilt outside the layout pass.
 */
public final class AdViewResizer implements Runnable {
    private final AdMobContainer adContainer;
    /**
     * The sizes are kept as received; this class does not check or convert them.
     */
    private final int width;
    private final int height;

    public AdViewResizer(AdMobContainer adContainer, int width, int height) {
        this.adContainer = adContainer;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        AdMobContainer.resizeAdView(adContainer, width, height);
    }
}
