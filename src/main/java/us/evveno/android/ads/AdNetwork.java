/*
 * Base class for ad networks. It holds an AdFactory and a mutable list of AdExtension objects that
 * containers iterate over on ad events, and it finds or creates the fallback banner view with id
 * R.id.adBanner. Subclasses supply the name, init, and the creation of containers and
 * interstitials.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import us.evveno.android.calc.edu.R;

public abstract class AdNetwork {
    private final List<AdExtension> adExtensions = new ArrayList<AdExtension>();
    private final AdFactory adFactory;

    public AdNetwork(AdFactory adFactory) {
        this.adFactory = adFactory;
    }

    public abstract String getName();
    public abstract void init(Context context, AdUtils.AdConfig adConfig);

    public abstract AdContainer createAdContainer(View activityView);
    public abstract AdInterstitial createAdInterstitial(Context context);

    public void addAdExtension(AdExtension adExtension) {
        adExtensions.add(adExtension);
    }

    /**
     * Returns the live list, so changes made through it or through add and remove show up in the
     * loops that containers run over it.
     */
    public List<AdExtension> getAdExtensions() {
        return adExtensions;
    }

    public void removeAdExtension(AdExtension adExtension) {
        adExtensions.remove(adExtension);
    }

    public View findAdBanner(View activityView) {
        return activityView.findViewById(R.id.adBanner);
    }

    /**
     * Returns null when there is no factory or the factory yields nothing. The id is set so that a
     * later findAdBanner on the same container finds this view.
     */
    public View createAdBanner(ViewGroup container) {
        View adBanner = null;
        if (adFactory != null) {
            Context context = container.getContext();
            adBanner = adFactory.makeAdView(context);
        }
        if (adBanner != null) {
            adBanner.setId(R.id.adBanner);
        }
        return adBanner;
    }
}
