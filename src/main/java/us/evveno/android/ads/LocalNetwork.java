/*
 * Fallback network named "local" that wraps an optional AdFactory. It binds a LocalContainer to
 * the view's adContainer child, offers no interstitial and needs no setup.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import us.evveno.android.calc.edu.R;

public class LocalNetwork extends AdNetwork {
    public LocalNetwork(AdFactory adFactory) {
        super(adFactory);
    }

    @Override
    public AdContainer createAdContainer(View view) {
        ViewGroup container = view.findViewById(R.id.adContainer);
        return new LocalContainer(this, container);
    }

    /**
     * AdUtils returns this null to callers without trying any further network.
     */
    @Override
    public AdInterstitial createAdInterstitial(Context ctx) {
        return null;
    }

    @Override
    public String getName() {
        return "local";
    }

    @Override
    public void init(Context context, AdUtils.AdConfig config) {

    }
}
