/*
 * Opens RewardActivity when no video loads and checks that its status text shows the no-reward
 * message, that neither the reward nor ad-free flag is set, and that the close button finishes the
 * activity.
 */
package us.evveno.android.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.PreferenceUtils;

import us.evveno.android.R;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    @Test
    public void noVideoLoadsSoNoRewardIsGranted() {
        RewardActivity activity = Robolectric.buildActivity(RewardActivity.class).setup().get();

        TextView status = activity.findViewById(R.id.rewardStatus);
        assertEquals(activity.getString(R.string.reward_none), status.getText().toString());
        assertFalse(PreferenceUtils.isRewardActive());
        assertFalse(PreferenceUtils.isAdFree());
        activity.findViewById(R.id.rewardCloseButton).performClick();
        assertTrue(activity.isFinishing());
    }
}
