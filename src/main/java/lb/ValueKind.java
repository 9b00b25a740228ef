package lb;

import sb.Value;

/** Whether a parsed value is a plain number or a quantity to convert before it is shown. */
public enum ValueKind {
    /**
     * Both kinds convert the same way, by returning the value's plain number from getNumber.
     */
    NUMERIC, CONVERTIBLE;

    public Value convert(ParsedValue value) {
        return value.getNumber();
    }
}
