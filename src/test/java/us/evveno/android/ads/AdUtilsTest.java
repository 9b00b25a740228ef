/*
 * Tests AdUtils' choice of ad network and what it puts into CalcActivity's ad container. AdUtils
 * keeps loaded configs and networks in static maps, so forgetAds clears both by reflection before
 * a test loads its own JSON config. The config maps a network name to its settings, and the local
 * entry names UpgradeAdEvent as its factory. After init, starting CalcActivity and idling the
 * looper leaves one view from the chosen network in R.id.adContainer.
 */
package us.evveno.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.startup.InitializationProvider;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import util.AppState;

import us.evveno.android.CalcActivity;
import us.evveno.android.R;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    /**
     * The local network's config entry, spliced into the inline JSON configs below.
     */
    private static final String LOCAL = "\"local\":{\"factory\":\"us.evveno.android.ads.UpgradeAdEvent\"}";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Forgets the configs and networks loaded before (static state). */
    private static void forgetAds() throws Exception {
        // Both names are private static Map fields of AdUtils; a missing one fails with
        // NoSuchFieldException.
        for (String name : new String[]{"adConfigs", "adNetworks"}) {
            Field field = AdUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
    }

    private static ActivityController<CalcActivity> startCalc() {
        ActivityController<CalcActivity> controller = Robolectric.buildActivity(CalcActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static ViewGroup slot(CalcActivity activity) {
        return activity.findViewById(R.id.adContainer);
    }

    @Test
    public void localNetworkShowsTheHouseBannerWhichOpensTheStore() throws Exception {
        forgetAds();
        // Creating androidx-startup's InitializationProvider under the app's authority runs the
        // startup Initializers; the maps are cleared again right after the check, so that load
        // does not shape the rest of the test.
        Robolectric.setupContentProvider(InitializationProvider.class, "us.evveno.android.androidx-startup");
        assertEquals("admob", AdUtils.getAdNetwork().getName()); // loaded by the startup Initializer
        forgetAds();
        AppState.interval = 5; // nothing sets it in the app; at 0 the local banner hides on every start
        // Loads the bundled R.raw.ads config and asks for the local network.
        AdUtils.init(app, R.raw.ads, "local");
        ViewGroup slot = slot(startCalc().get());

        assertEquals(1, slot.getChildCount());
        View banner = slot.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Empties the queue, so the next started activity can only come from the banner click.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the calculator opened on its start
        }
        banner.performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=us.evveno.android.calc.edu"));
    }

    private static ActivityController<CalcActivity> startAdmobCalc() throws Exception {
        // Initialises from the bundled resource first, then clears the maps and loads an inline
        // config: admob with one banner unit, plus the local entry.
        AdUtils.init(RuntimeEnvironment.getApplication(), R.raw.ads, "admob");
        forgetAds();
        AdUtils.init("{\"admob\":{\"adUnits\":[{\"type\":\"banner\",\"id\":\"unit\"}]}," + LOCAL + "}", null);
        return startCalc();
    }

    @Test
    public void admobPutsItsAdViewInTheSlot() throws Exception {
        ActivityController<CalcActivity> controller = startAdmobCalc();

        ViewGroup slot = slot(controller.get());
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdView);
        controller.pause().stop().destroy();
    }

    @Test
    public void admobRebuildsAShrunkAdViewInTheSlotWithItsListener() throws Exception {
        ActivityController<CalcActivity> controller = startAdmobCalc();
        ViewGroup slot = slot(controller.get());
        AdView adView = (AdView) slot.getChildAt(0);

        // A 10 by 10 px layout, smaller than the ad, makes CalcActivity rebuild the AdView. After
        // idling, the slot again holds exactly one AdView, a new instance with a listener set.
        adView.layout(0, 0, 10, 10); // smaller than the ad
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, slot.getChildCount());
        AdView rebuilt = (AdView) slot.getChildAt(0);
        assertNotSame(adView, rebuilt);
        assertNotNull(rebuilt.getAdListener());
        controller.pause().stop().destroy();
    }

    @Test
    public void configWithoutAdmobFallsBackToLocal() throws Exception {
        AdUtils.init(app, R.raw.ads, "admob");
        forgetAds();
        // The config has only local while admob is asked for; the slot still gets one view, and
        // the container found from calcLayout is a LocalContainer.
        AdUtils.init("{" + LOCAL + "}", "admob");

        CalcActivity calc = startCalc().get();

        assertEquals(1, slot(calc).getChildCount()); // the local network's house banner
        assertTrue(AdUtils.getAdContainer(calc.findViewById(R.id.calcLayout)) instanceof LocalContainer);
    }
}
