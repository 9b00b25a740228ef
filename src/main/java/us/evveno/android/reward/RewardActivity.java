/*
 * Shows the rewarded-video offer. The text names the number of days AdUtils gives, and a status
 * line reads "loading" while RewardedAd.load fetches the ad. The close button finishes the screen.
 * The load callback runs later on its own, and only its failure path changes what the user sees.
 */
package us.evveno.android.reward;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import us.evveno.android.R;
import us.evveno.android.ads.AdUtils;

/**
 * Offers ad-free days for watching a rewarded video. The days come only with a video that was
 * watched; while none loads, the screen says so and grants nothing.
 */
public class RewardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reward);
        setTitle(R.string.reward_title);

        TextView rewardText = findViewById(R.id.rewardText);
        rewardText.setText(getString(R.string.reward_text, AdUtils.getRewardedDays()));
        // Final so that the anonymous load callback can still reach it after onCreate has
        // returned.
        final TextView status = findViewById(R.id.rewardStatus);
        status.setText(R.string.reward_loading);
        findViewById(R.id.rewardCloseButton).setOnClickListener(view -> finish());

        RewardedAd.load(this, AdUtils.getRewardedId(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                // Replaces the loading text once the ad request has failed.
                status.setText(R.string.reward_none);
            }
        });
    }
}
