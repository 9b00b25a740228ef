/*
 * AdFactory that builds the upgrade banner. It inflates a layout, crops the image when the slot is
 * relatively taller than the picture, and hands clicks to UpgradeClickListener, which opens the
 * store page.
 */
package us.evveno.android.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import util.Log2;

import us.evveno.android.CommonApplication;
import us.evveno.android.calc.edu.R;

public class UpgradeAdEvent implements AdFactory {
    private static final String TAG = "UpgradeAds";

    @Override
    public View makeAdView(final Context context) {
        Log2.debug(TAG, "makeAdView");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int heightInDp = AdUtils.getAdHeight(context);
        int widthInDp = Math.round(metrics.widthPixels / metrics.density);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = li.inflate(R.layout.adbanner, null);

        ImageView bannerView = view.findViewById(R.id.adBannerImage);
        Drawable drawable = bannerView.getDrawable();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Compares aspect ratios by cross-multiplying. A 360×90 dp slot with a 728×90 drawable
        // gives 90×728 = 65520 > 360×90 = 32400, so the image is cropped to fill. A 411×50 slot
        // with a 320×50 drawable gives 16000 < 20550, so the scale type is kept.
        if (heightInDp * intrinsicWidth > widthInDp * intrinsicHeight) {
            bannerView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        view.setOnClickListener(new UpgradeClickListener(context));

        return view;
    }

    /**
     * Logs a tracker event, then opens the store details page with a query string that tags the
     * banner campaign.
     */
    public static void openUpgradePage(Context context, View view) {
        CommonApplication.getTracker().trackEvent("Upgrade", "Options", "adclick");
        CommonApplication.getAppStore().openAppDetailsPage(context, "us.evveno.android.calc.edu", "utm_source=app&utm_medium=banner&utm_campaign=banner_int_g1");
    }
}
