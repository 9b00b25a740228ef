/*
 * Loads a drawable by resource id with the given theme through AndroidX
 * ResourcesCompat.getDrawable.
 */
package graphics;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

public class DrawableLoader {

    public static Drawable load(Resources resources, int id, Resources.Theme theme) {
        return ResourcesCompat.getDrawable(resources, id, theme);
    }
}
