/*
 * Tests UpgradeActivity in its two entry modes. An intent whose billing STEP extra is 1 shows the
 * account status without the purchase form, while launchUpgrade from another activity opens the
 * offer form. Both tests read views by id after setup() and check that the buttons finish the
 * activity. In the offer mode, the buy option starts a store view whose referrer names the menu
 * campaign, and premium stays off.
 */
package us.evveno.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.evveno.android.calc.edu.R;

import util.PreferenceUtils;

@RunWith(RobolectricTestRunner.class)
public class UpgradeActivityTest {

    private static String text(UpgradeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void statusStepSaysFreeWithNoExpiry() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class)
                .putExtra("us.evveno.android.billing.extra.STEP", 1);
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();

        assertEquals(View.GONE, activity.findViewById(R.id.upgrade_form).getVisibility());
        assertEquals(activity.getString(R.string.free_text), text(activity, R.id.statusText));
        assertEquals(activity.getString(R.string.no_expiration_text), text(activity, R.id.expiresText));

        View root = activity.findViewById(R.id.upgrade);
        // An IME inset of 120 px at the bottom becomes the root's bottom padding.
        ViewCompat.dispatchApplyWindowInsets(root, new WindowInsetsCompat.Builder()
                .setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 120)).build());
        assertEquals(120, root.getPaddingBottom());

        activity.findViewById(R.id.okButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offerFromTheMenuOpensTheStoreAndBuysNothing() {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        // launchUpgrade only queues an intent on the plain Activity; the test then builds
        // UpgradeActivity from that intent itself.
        UpgradeActivity.launchUpgrade(menu);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.upgrade_form).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.statusButton).getVisibility());

        activity.findViewById(R.id.buyOption).performClick();
        // The referrer is Uri.encode of the utm parameters, so their = and & are percent-escaped
        // inside the single referrer value.
        assertEquals("market://details?id=us.evveno.android.calc.edu&referrer="
                + Uri.encode("utm_source=app&utm_medium=menu&utm_campaign=activity_menu_f1"),
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
        // Buy only opens the store, and no purchase is recorded.
        assertFalse(PreferenceUtils.isPremium());
    }
}
