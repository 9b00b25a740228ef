package us.evveno.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.Map;

import androidx.startup.InitializationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.AppState;

import us.evveno.android.R;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    private static final String LOCAL = "\"local\":{\"factory\":\"us.evveno.android.ads.UpgradeAdEvent\"}";

    private Activity activity;
    private FrameLayout screen;
    private FrameLayout slot;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        slot = new FrameLayout(activity);
        slot.setId(R.id.adContainer);
        screen.addView(slot);
        activity.setContentView(screen);
    }

    /** Forgets the configs and networks the app's start has loaded (static state). */
    private static void forgetAds() throws Exception {
        for (String name : new String[]{"adConfigs", "adNetworks"}) {
            Field field = AdUtils.class.getDeclaredField(name);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(null)).clear();
        }
    }

    private AdContainer start() {
        AdContainer container = AdUtils.getAdContainer(screen);
        container.onCreate();
        container.onStart();
        container.onResume();
        return container;
    }

    @Test
    public void localNetworkShowsTheHouseBannerWhichOpensTheStore() throws Exception {
        forgetAds();
        Robolectric.setupContentProvider(InitializationProvider.class, "us.evveno.android.androidx-startup");
        assertEquals("admob", AdUtils.getAdNetwork().getName()); // loaded by the startup Initializer
        forgetAds();
        AppState.interval = 5; // nothing sets it in the app; at 0 the local banner hides on every start
        AdUtils.init(activity, R.raw.ads, "local");
        start();

        assertEquals(1, slot.getChildCount());
        View banner = slot.getChildAt(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().startsWith("market://details?id=us.evveno.android.calc.edu"));
    }

    @Test
    public void admobLoadsNothingAndLeavesTheSlotEmpty() throws Exception {
        AdUtils.init(activity, R.raw.ads, "admob");
        forgetAds();
        AdUtils.init("{\"admob\":{\"adUnits\":[{\"type\":\"banner\",\"id\":\"unit\"}]}," + LOCAL + "}", null);
        AdContainer container = start();
        container.onPause();
        container.onDestroy();

        assertTrue(container instanceof AdMobContainer);
        assertEquals(0, slot.getChildCount());
        assertNull(AdUtils.getAdInterstitial(activity));
    }

    @Test
    public void configWithoutAdmobFallsBackToLocal() throws Exception {
        AdUtils.init(activity, R.raw.ads, "admob");
        forgetAds();
        AdUtils.init("{" + LOCAL + "}", "admob");
        AdContainer container = AdUtils.getAdContainer(screen);

        assertEquals(-1, AppState.adStatus);
        assertTrue(container instanceof LocalContainer);
        container.onCreate();
        assertEquals(1, slot.getChildCount());
    }
}
