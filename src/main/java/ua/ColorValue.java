/*
 * Holds one packed ARGB colour as an immutable int.
 */
package ua;

/**
 * A colour given to the formula renderer as one ARGB value.
 */
public class ColorValue {
    public final int argb;

    public ColorValue(int argb) {
        this.argb = argb;
    }
}
