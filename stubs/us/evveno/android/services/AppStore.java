// Stand-in for the app store client (store listing pages and purchases), which can't be had here.
package us.evveno.android.services;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens a store details page through an ACTION_VIEW intent; nothing is ever bought here. */
public class AppStore {

    public boolean openAppDetailsPage(Context context) {
        return openAppDetailsPage(context, context.getPackageName(), null);
    }

    public boolean openAppDetailsPage(Context context, String packageName, String referrer) {
        String uri = "market://details?id=" + packageName;
        if (referrer != null) {
            uri += "&referrer=" + Uri.encode(referrer);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
