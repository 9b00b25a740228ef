/*
 * Holds the settings one calculation reads. The no-argument constructor gives radians, the
 * automatic number style and complex form, default format options and visual editing on. The
 * preferences constructor overrides only the three modes, each falling back to its default on an
 * unknown value. Getters return the fields as they are, so a FormatOptions object that is handed
 * out is shared, not copied.
 */
package paging;

import java.math.RoundingMode;
import java.util.Locale;

import android.content.SharedPreferences;

/**
 * The settings of a calculation: angle unit, number style, complex form and the rounding and
 * grouping of results. Stored preference values are the lower-case enum names.
 */
public class GraphConstants {
    public enum ComplexMode {
        AUTO, RECT, POLAR;

        public static ComplexMode parse(String text) {
            return parseEnum(ComplexMode.class, text, AUTO);
        }
    }

    public enum NumberStyle {
        AUTO, BINARY, DECIMAL, ENGINEERING, HEXADECIMAL, OCTAL, SCIENTIFIC;

        public static NumberStyle parse(String text) {
            return parseEnum(NumberStyle.class, text, AUTO);
        }
    }

    public enum TrigMode {
        DEGREES, RADIANS;

        public static TrigMode parse(String text) {
            return parseEnum(TrigMode.class, text, RADIANS);
        }
    }

    public enum TextEncoding { NONE, UTF }

    /**
     * Rounding and grouping of results ("roundingEnabled", "roundingMode" (halfUp …),
     * "roundingPrecision" significant digits, "roundingDecimal" decimals with 17 = off,
     * "groupingSeparator").
     */
    public static class FormatOptions {
        public boolean roundingEnabled;
        public RoundingMode roundingMode = RoundingMode.HALF_UP;
        /**
         * These defaults hold until setFormatOptions replaces the whole object.
         */
        public int roundingPrecision = 16;
        public int roundingDecimal = 17;
        public String groupingSeparator = "";
    }

    private TrigMode trigMode = TrigMode.RADIANS;
    private NumberStyle numberStyle = NumberStyle.AUTO;
    private ComplexMode complexMode = ComplexMode.AUTO;
    private FormatOptions formatOptions = new FormatOptions();
    private boolean visualEditing = true;

    public GraphConstants() {
    }

    /** Reads "trigMode", "numberFormat" and "complexNumbers" from the preferences. */
    public GraphConstants(SharedPreferences sp) {
        trigMode = TrigMode.parse(sp.getString("trigMode", "radians"));
        numberStyle = NumberStyle.parse(sp.getString("numberFormat", "auto"));
        complexMode = ComplexMode.parse(sp.getString("complexNumbers", "auto"));
    }

    /**
     * Upper-cases with Locale.US so that a stored "radians" still matches RADIANS under locales
     * with special case rules, such as Turkish. Any failure, including an unknown name or null
     * text, returns otherwise: "grads" gives the default.
     */
    static <E extends Enum<E>> E parseEnum(Class<E> type, String text, E otherwise) {
        try {
            return Enum.valueOf(type, text.toUpperCase(Locale.US));
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    public TrigMode getTrigMode() {
        return trigMode;
    }

    /**
     * Sets the same field that getTrigMode reads.
     */
    public void setAngleMode(TrigMode mode) {
        trigMode = mode;
    }

    public NumberStyle getNumberStyle() {
        return numberStyle;
    }

    public void setNumberStyle(NumberStyle style) {
        numberStyle = style;
    }

    public ComplexMode getComplexMode() {
        return complexMode;
    }

    public void setComplexNumbers(ComplexMode mode) {
        complexMode = mode;
    }

    public FormatOptions getFormatOptions() {
        return formatOptions;
    }

    /**
     * Stores the given reference, so later changes the caller makes to that object show through.
     */
    public void setFormatOptions(FormatOptions options) {
        formatOptions = options;
    }

    /** How complex results are shown. */
    public ComplexMode getDisplayMode() {
        return complexMode;
    }

    /** How numbers are shown. */
    public NumberStyle getResultFormat() {
        return numberStyle;
    }

    public boolean isVisualEditing() {
        return visualEditing;
    }

    public void setVisualEditing(boolean visualEditing) {
        this.visualEditing = visualEditing;
    }
}
