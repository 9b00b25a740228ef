/*
 * Returns value when it is non-null, otherwise defaultValue; throws NullPointerException only when
 * both are null.
 */
package app.handlers;

import java.util.Objects;

public abstract class NullFallbacks {
    public static Object coalesce(Object value, Object defaultValue) {
        return value != null ? value : Objects.requireNonNull(defaultValue, "defaultObj");
    }
}
