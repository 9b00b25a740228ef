/*
 * Empties FileProvider's private static root cache by reflection, so the next FileProvider lookup
 * reads roots from the current test's folders.
 */
package us.evveno.android;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots it read in a static cache, while each Robolectric test has a data
 * folder of its own: tests that share files through it forget the roots first.
 */
public final class FileProviderRoots {
    private FileProviderRoots() {
    }

    public static void forget() throws ReflectiveOperationException {
        // The field is found by its private name; getDeclaredField throws NoSuchFieldException if
        // it is absent.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
